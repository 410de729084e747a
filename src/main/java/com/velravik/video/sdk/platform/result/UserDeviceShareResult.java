/*
 * Result of a device share request; it records the caller's request id and tags itself with
 * PlatformCmd.userDeviceShare.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserDeviceShareResult extends PlatformResult {

    public UserDeviceShareResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userDeviceShare;
    }

}
