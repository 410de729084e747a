/*
 * Builds a registration request with the user name, password, numeric user type and core_code in
 * the body.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.UserType;

public class UserRegRequest extends BaseRequest {

    public Body body;

    public UserRegRequest(int request_id, String user_name, String user_pass, UserType user_type,
                          String core_code) {
        super(Cmd.USER_REG, request_id);

        body = new Body();

        body.user_name = user_name;
        body.user_pass = user_pass;
        // The user type is stored as its getNum() value; a null user_type throws
        // NullPointerException here.
        body.user_type = user_type.getNum();
        body.core_code = core_code;
    }

    private class Body {

        public String user_name;
        public String user_pass;
        public int    user_type;
        public String core_code;

    }

}
