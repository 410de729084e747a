/*
 * Result of a set-like request; it records the caller's request id and tags itself with
 * PlatformCmd.userSetLike.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserSetLikeResult extends PlatformResult {

    public UserSetLikeResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userSetLike;
    }

}
