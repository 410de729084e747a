/*
 * Result of a password change request; it records the caller's request id and tags itself with
 * PlatformCmd.userModifyPassword.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserModifyPasswordResult extends PlatformResult {

    public UserModifyPasswordResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userModifyPassword;
    }

}
