/*
 * Result of a login request, tagged with PlatformCmd.userLogin, that carries the request id and an
 * optional Session.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;

public class UserLoginResult extends PlatformResult {

    private Session session;
    
    /**
     * Chains to the two-argument constructor with null, so getSession returns null for results
     * built this way.
     */
    public UserLoginResult(int requestId) {
        this(requestId, null);
    }
    
    public UserLoginResult(int requestId, Session session) {
        super();
        this.requestId = requestId;
        this.reqCmd = PlatformCmd.userLogin;
        this.session = session;
    }

    public Session getSession() {
        return this.session;
    }
}
