/*
 * Result of a set-like-name request; it records the caller's request id and tags itself with
 * PlatformCmd.userSetLikeName.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserSetLikeNameResult extends PlatformResult {

    public UserSetLikeNameResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userSetLikeName;
    }

}
