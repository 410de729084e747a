/*
 * Builds an account-edit request that carries only the session key and the new password, with no
 * paging.
 */
package com.velravik.video.sdk.platform.request;

public class UserEditRequest extends BaseRequest {

    public Body body;

    public UserEditRequest(int request_id, String session_key,
                           String new_pass) {
        super(Cmd.USER_EDIT, request_id);
        body = new Body();
        body.session_key = session_key;
        body.new_pass = new_pass;
    }

    private class Body {
        public String session_key;
        public String new_pass;
    }
}
