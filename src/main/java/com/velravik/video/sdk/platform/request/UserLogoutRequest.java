/*
 * Builds a logout request whose body holds only the session key; page and page_size stay 0.
 */
package com.velravik.video.sdk.platform.request;

public class UserLogoutRequest extends BaseRequest {

    public Body body;

    public UserLogoutRequest(int request_id, String session_key) {
        super(Cmd.USER_LOGOUT, request_id);

        body = new Body();

        body.session_key = session_key;

    }

    public class Body {

        public String session_key;

    }

}
