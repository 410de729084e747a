/*
 * Builds a user-info request keyed by user name rather than session key; page and page_size stay
 * 0.
 */
package com.velravik.video.sdk.platform.request;

public class UserInfoRequest extends BaseRequest {

    public Body body;

    public UserInfoRequest(int request_id, String user_name) {
        super(Cmd.USER_INFO, request_id);

        body = new Body();

        body.user_name = user_name;

    }

    public class Body {

        public String user_name;

    }

}
