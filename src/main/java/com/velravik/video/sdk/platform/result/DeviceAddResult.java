/*
 * Result of a device add request; it records the caller's request id and tags itself with
 * PlatformCmd.deviceAdd.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class DeviceAddResult extends PlatformResult {

    public DeviceAddResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.deviceAdd;
    }

}
