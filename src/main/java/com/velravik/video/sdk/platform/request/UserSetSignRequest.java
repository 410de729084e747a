/*
 * Builds a request whose body carries the session key and the sign text, stored as given with no
 * conversion.
 */
package com.velravik.video.sdk.platform.request;

public class UserSetSignRequest extends BaseRequest {

    public Body body;

    public UserSetSignRequest(int request_id, String session_key, String sign_text) {
        super(Cmd.USER_SET_SIGN, request_id);
        body = new Body();
        body.session_key = session_key;
        body.sign_text = sign_text;
    }

    private class Body {
        public String session_key;
        public String sign_text;
    }
}
