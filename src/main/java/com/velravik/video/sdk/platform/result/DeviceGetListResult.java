/*
 * Result of a device list request, tagged with PlatformCmd.deviceGetList, that carries the request
 * id and an optional list of Device entries.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Device;

import java.util.List;

public class DeviceGetListResult extends PlatformResult {

    private List<Device> list;

    /**
     * Chains to the two-argument constructor with a null list, so getDeviceList then returns null
     * rather than an empty list.
     */
    public DeviceGetListResult(int requestId) {
        this(requestId, null);
    }

    public DeviceGetListResult(int requestId, List<Device> list) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.deviceGetList;
        this.list = list;
    }

    public List<Device> getDeviceList() {
        return this.list;
    }
    
}
