/*
 * Result of a re-login request; it records the caller's request id and tags itself with
 * PlatformCmd.userReLogin.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserReLoginResult extends PlatformResult {

    public UserReLoginResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userReLogin;
    }

}
