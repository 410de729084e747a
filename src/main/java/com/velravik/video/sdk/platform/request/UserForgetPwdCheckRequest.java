/*
 * Builds the second step of password recovery: the body holds the user name, the check code and
 * the new password, all stored as given.
 */
package com.velravik.video.sdk.platform.request;

public class UserForgetPwdCheckRequest extends BaseRequest {
    public Body body;

    public UserForgetPwdCheckRequest(int request_id, String user_name, String check_code, String new_pass) {
        super(Cmd.USER_FORGOT_PASSWORD_CHECK, request_id);

        body = new Body();
        body.user_name = user_name;
        body.check_code = check_code;
        body.new_pass = new_pass;
    }

    private class Body {
        public String user_name;
        public String check_code;
        public String new_pass;
    }
}
