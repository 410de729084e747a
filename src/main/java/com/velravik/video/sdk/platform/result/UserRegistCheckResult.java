/*
 * Result of a registration check request; it records the caller's request id and tags itself with
 * PlatformCmd.userRegistCheck.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserRegistCheckResult extends PlatformResult {

    public UserRegistCheckResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userRegistCheck;
    }

}
