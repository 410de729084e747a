/*
 * Builds a paged device-list request; the header carries the id and paging, and the body carries
 * the session key and get_type as a number.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.GetType;

public class UserDeviceListRequest extends BaseRequest {

    public Body body;

    public UserDeviceListRequest(int request_id, String session_key, GetType get_type, int page, int page_size) {
        super(Cmd.USER_DEVICE_LIST, request_id, page, page_size);

        body = new Body();

        // getNum() is called on the enum, so a null get_type throws NullPointerException before
        // the session key is set.
        body.get_type = get_type.getNum();
        body.session_key = session_key;
    }

    private class Body {

        public String session_key;
        public int    get_type;

    }

}
