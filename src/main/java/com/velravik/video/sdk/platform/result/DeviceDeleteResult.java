/*
 * Result of a device delete request; it records the caller's request id and tags itself with
 * PlatformCmd.deviceDelete.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class DeviceDeleteResult extends PlatformResult {

    public DeviceDeleteResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.deviceDelete;
    }

}
