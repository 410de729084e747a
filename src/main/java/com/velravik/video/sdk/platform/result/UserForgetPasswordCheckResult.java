/*
 * Result of a forgotten-password check request; it records the caller's request id and tags itself
 * with PlatformCmd.userForgetPasswordCheck.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserForgetPasswordCheckResult extends PlatformResult {

    public UserForgetPasswordCheckResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userForgetPasswordCheck;
    }

}
