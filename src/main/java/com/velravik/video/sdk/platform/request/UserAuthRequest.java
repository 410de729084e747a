/*
 * Builds the login request: a header with the auth command and id, and a body with the
 * credentials, device id, numeric app type, language and location.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.AppType;

public class UserAuthRequest extends BaseRequest {

    public Body body;

    public UserAuthRequest(int request_id, String user_name, String user_pass, String app_device_id, AppType app_type,
                           String app_lang, String location) {
        super(Cmd.USER_AUTH, request_id);

        // A null device id, language or location becomes an empty string, so these body fields are
        // never null; user_name and user_pass are stored as given.
        if (app_device_id == null) {
            app_device_id = "";
        }
        if (app_lang == null) {
            app_lang = "";
        }
        if (location == null) {
            location = "";
        }

        body = new Body();

        body.user_name = user_name;
        body.user_pass = user_pass;
        body.app_device_id = app_device_id;
        // The app type is stored as its getNum() value; a null app_type throws
        // NullPointerException here.
        body.app_type = app_type.getNum();
        body.app_lang = app_lang;
        body.location = location;
    }

    private class Body {

        public String user_name;
        public String user_pass;
        public String app_device_id;
        public int    app_type;
        public String app_lang;
        public String location;

    }

}
