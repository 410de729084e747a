/*
 * Base for request results: it keeps the request id and command that subclass constructors fill
 * in, and the two getters read them back.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class PlatformResult {

    // 请求id
    protected int       requestId;
    // 请求命令
    protected PlatformCmd  reqCmd;

    public int getRequestId() {
        return requestId;
    }
    
    public PlatformCmd getRequestCommand() {
        return this.reqCmd;
    }
    
}
