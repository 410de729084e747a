/*
 * Result of a device edit request; it records the caller's request id and tags itself with
 * PlatformCmd.deviceEdit.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class DeviceEditResult extends PlatformResult {

    public DeviceEditResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.deviceEdit;
    }

}
