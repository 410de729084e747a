/*
 * Result of a set-photo request; it records the caller's request id and tags itself with
 * PlatformCmd.userSetPhoto.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class UserSetPhotoResult extends PlatformResult {

    public UserSetPhotoResult(int requestId) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userSetPhoto;
    }

}
