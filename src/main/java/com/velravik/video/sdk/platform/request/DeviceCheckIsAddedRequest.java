/*
 * Builds a paged request that checks whether devices are added. The header takes the id and paging
 * values, and the body takes the session key and the caller's device id list. The list reference
 * itself is stored, so later changes to that list show in the body.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class DeviceCheckIsAddedRequest extends BaseRequest {

    public Body body;

    public DeviceCheckIsAddedRequest(int request_id, String session_key, List<String> device_ids, int page, int page_size) {
        super(Cmd.DEVICE_CHECK_IS_ADDED, request_id, page, page_size);

        body = new Body();

        body.session_key = session_key;
        body.device_ids = device_ids;
    }

    private class Body {

        public String       session_key;
        public List<String> device_ids;

    }
}
