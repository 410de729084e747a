/*
 * Result of a device state request, tagged with PlatformCmd.deviceGetState, that carries the
 * request id and an optional list of DeviceState entries.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceState;

import java.util.List;

public class DeviceGetStateResult extends PlatformResult {

    private List<DeviceState> list;
    
    /**
     * Sets only the id and command and leaves list null; the two-argument constructor chains here
     * first and then stores the list.
     */
    public DeviceGetStateResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.deviceGetState;
    }

    public DeviceGetStateResult(int requestId, List<DeviceState> list) {
        this(requestId);
        this.list = list;
    }
    
    public List<DeviceState> getDeviceState() {
        return this.list;
    }
}
