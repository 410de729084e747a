/*
 * Builds a delete-device request: the header has the delete command and id, and the body has the
 * session key and device id; page and page_size stay 0.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceDelRequest extends BaseRequest {

    public Body body;

    public UserDeviceDelRequest(int request_id, String session_key, String device_id) {
        super(Cmd.USER_DEVICE_DEL, request_id);

        body = new Body();

        body.session_key = session_key;
        body.device_id = device_id;

    }

    private class Body {

        public String session_key;
        public String device_id;

    }

}
