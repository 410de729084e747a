/*
 * Result of a device share list request, tagged with PlatformCmd.userDeviceShareList, that carries
 * the request id, the device id asked about and an optional list of share user names.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

import java.util.List;

public class UserDeviceShareListResult extends PlatformResult {

    private String deviceId;
    
    private List<String> shareList;
    
    /**
     * Passes a null share list on, so getShareList returns null when this constructor is used; the
     * device id is still stored.
     */
    public UserDeviceShareListResult(int requestId, String deviceId) {
        this(requestId, deviceId, null);
    }

    public UserDeviceShareListResult(int requestId, String deviceId, List<String> shareList) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userDeviceShareList;
        this.deviceId = deviceId;
        this.shareList = shareList;
    }

    public String getDeviceId() {
        return this.deviceId;
    }
    
    public List<String> getShareList() {
        return this.shareList;
    }

}
