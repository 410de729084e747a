/*
 * Result of a logout request; it records the caller's request id and tags itself with
 * PlatformCmd.userLogout.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserLogoutResult extends PlatformResult {

    public UserLogoutResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userLogout;
    }

}
