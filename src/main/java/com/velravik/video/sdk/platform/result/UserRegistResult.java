/*
 * Result of a registration request; it records the caller's request id and tags itself with
 * PlatformCmd.userRegist.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserRegistResult extends PlatformResult {

    public UserRegistResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userRegist;
    }

}
