/*
 * Result of a forgotten-password request; it records the caller's request id and tags itself with
 * PlatformCmd.userForgetPassword.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserForgetPasswordResult extends PlatformResult {

    public UserForgetPasswordResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userForgetPassword;
    }

}
