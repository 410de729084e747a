/*
 * Builds a paged request whose body holds only the session key; paging is in the header.
 */
package com.velravik.video.sdk.platform.request;

public class UserGetLikeRequest extends BaseRequest {

    public Body body;

    public UserGetLikeRequest(int request_id, String session_key, int page, int page_size) {
        super(Cmd.USER_GET_LIKE, request_id, page, page_size);

        body = new Body();

        body.session_key = session_key;
    }

    private class Body {

        public String session_key;

    }

}
