/*
 * Builds an add-device request with no paging; the body holds the session key, the device id and
 * like_name.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceAddRequest extends BaseRequest {

    public Body body;

    public UserDeviceAddRequest(int request_id, String session_key, String device_id, String like_name) {
        super(Cmd.USER_DEVICE_ADD, request_id);

        body = new Body();

        body.session_key = session_key;
        body.device_id = device_id;
        body.like_name = like_name;
        // A null like_name is overwritten with an empty string after the assignment, so the body
        // field is never null.
        if (like_name == null) {
            body.like_name = "";
        }

    }

    private class Body {

        public String session_key;
        public String device_id;
        public String like_name;

    }

}
