/*
 * Builds the first step of password recovery; the body carries only the user name, with no session
 * key.
 */
package com.velravik.video.sdk.platform.request;

public class UserForgetPwdRequest extends BaseRequest {

    public Body   body;

    public UserForgetPwdRequest(int request_id, String user_name) {
        super(Cmd.USER_FORGOT_PASSWORD, request_id);

        body = new Body();
        body.user_name = user_name;
    }

    private class Body {
        public String user_name;
    }
}
