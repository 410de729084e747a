/*
 * Builds a request that marks a device with an integer active value; the body holds the session
 * key, device id and active.
 */
package com.velravik.video.sdk.platform.request;

public class UserSetLikeRequest extends BaseRequest {

    public Body body;

    public UserSetLikeRequest(int request_id, String session_key, String device_id, int active) {
        super(Cmd.USER_SET_LIKE, request_id);

        body = new Body();

        body.session_key = session_key;
        body.device_id = device_id;
        body.active = active;
    }

    private class Body {

        public String session_key;
        public String device_id;
        public int    active;

    }

}
