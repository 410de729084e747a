/*
 * Builds a request whose body carries the session key and photo_str, stored as given with no
 * conversion.
 */
package com.velravik.video.sdk.platform.request;

public class UserSetPhotoRequest extends BaseRequest {

    public Body body;

    public UserSetPhotoRequest(int request_id, String session_key, String photo_str) {
        super(Cmd.USER_SET_PHOTO, request_id);
        body = new Body();
        body.session_key = session_key;
        body.photo_str = photo_str;
    }

    private class Body {
        public String session_key;
        public String photo_str;
    }
}
