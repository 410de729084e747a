/*
 * Result of a device share delete request; it records the caller's request id and tags itself with
 * PlatformCmd.userDeviceShareDel.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserDeviceShareDelResult extends PlatformResult {

    public UserDeviceShareDelResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userDeviceShareDel;
    }

}
