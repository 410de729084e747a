/*
 * Builds a paged request for a device's share list; the header takes the id and paging values, and
 * the body takes the session key and device id.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceShareListRequest extends BaseRequest {

    public Body body;

    public UserDeviceShareListRequest(int request_id, String session_key, String device_id, int page, int page_size) {
        super(Cmd.USER_DEVICE_SHARE_LIST, request_id, page, page_size);

        body = new Body();

        body.session_key = session_key;
        body.device_id = device_id;
    }

    private class Body {

        public String session_key;
        public String device_id;
    }

}
