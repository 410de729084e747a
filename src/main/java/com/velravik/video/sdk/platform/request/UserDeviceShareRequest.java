/*
 * Builds a share request whose body nests the device id, user name and integer action in a Share
 * object beside the session key; there is no paging.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceShareRequest extends BaseRequest {

    public Body body;

    public UserDeviceShareRequest(int request_id, String session_key, String device_id, String user_name, int action) {
        super(Cmd.USER_DEVICE_SHARE, request_id);

        body = new Body();

        body.session_key = session_key;
        body.share.device_id = device_id;
        body.share.user_name = user_name;
        body.share.action = action;
    }

    private class Share {

        public String device_id;
        public String user_name;
        public int    action;

    }

    private class Body {

        public String session_key;
        public Share  share;

        /**
         * Share is created here, before the outer constructor writes body.share fields; without it
         * those writes would throw NullPointerException.
         */
        public Body() {
            this.share = new Share();
        }
    }

}
