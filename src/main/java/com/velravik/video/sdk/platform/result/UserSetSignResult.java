/*
 * Result of a set-sign request; it records the caller's request id and tags itself with
 * PlatformCmd.userSetSign.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserSetSignResult extends PlatformResult {

    public UserSetSignResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userSetSign;
    }

}
