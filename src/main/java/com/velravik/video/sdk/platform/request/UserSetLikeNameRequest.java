/*
 * Builds a request that sets like_name; the body holds the session key and like_name, and a null
 * like_name is stored as null.
 */
package com.velravik.video.sdk.platform.request;

public class UserSetLikeNameRequest extends BaseRequest {

    public Body body;

    public UserSetLikeNameRequest(int request_id, String session_key, String like_name) {
        super(Cmd.USER_SET_LIKE_NAME, request_id);

        body = new Body();

        body.session_key = session_key;
        body.like_name = like_name;
    }

    private class Body {

        public String session_key;
        public String like_name;

    }

}
