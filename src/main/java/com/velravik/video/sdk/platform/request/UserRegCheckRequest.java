/*
 * Builds the registration check request; the body pairs the user name with its active code, and
 * there is no session key or paging.
 */
package com.velravik.video.sdk.platform.request;

public class UserRegCheckRequest extends BaseRequest {

    public Body body;

    public UserRegCheckRequest(int request_id, String user_name, String active_code) {
        super(Cmd.USER_REG_CHECK, request_id);

        body = new Body();

        body.user_name = user_name;
        body.active_code = active_code;
    }

    private class Body {

        public String user_name;
        public String active_code;

    }

}
