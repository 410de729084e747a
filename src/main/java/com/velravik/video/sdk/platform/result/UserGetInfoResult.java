/*
 * Result of a user info request, tagged with PlatformCmd.userGetInfo, that carries the request id
 * and an optional UserInfo.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.UserInfo;

public class UserGetInfoResult extends PlatformResult {

    private UserInfo userInfo;
    
    /**
     * Chains to the two-argument constructor with null, so getUserInfo returns null for results
     * built this way.
     */
    public UserGetInfoResult(int requestId) {
        this(requestId, null);
    }
    
    public UserGetInfoResult(int requestId, UserInfo userInfo) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userGetInfo;
        this.userInfo = userInfo;
        
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

}
