/*
 * Common header that the request classes extend: a command name, a request id and paging values,
 * held in public fields beside each subclass's own body. The four constructors all chain into the
 * last one, which fills any omitted id or paging value with 0. The nested Cmd holds the command
 * strings that subclasses pass to super.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.http.request.param.HttpParam;

public abstract class BaseRequest implements HttpParam {

    public String cmd;
    /**
     * Stays 0 when a constructor without an id is used; an Integer.MIN_VALUE argument is also
     * stored as 0.
     */
    public int    request_id;
    /**
     * Stays 0 unless a paging constructor is used; for example, (cmd, 2, 20) gives page 2,
     * page_size 20 and request_id 0.
     */
    public int page;

    public int page_size;


    /**
     * Chains through the three-int constructor, so request_id, page and page_size all end up 0.
     */
    public BaseRequest(String cmd) {
        this(cmd, 0, 0);
    }

    /**
     * @param cmd 消息的command名称，相当于消息的类型
     */
    public BaseRequest(String cmd, int request_id) {
        // Chains with page and page_size set to 0.
        this(cmd, request_id, 0, 0);
    }

    /**
     * In this (cmd, int, int) form the ints are page and page_size, not request_id and page;
     * request_id is fixed at 0.
     */
    public BaseRequest(String cmd, int page, int page_size) {
        this(cmd, 0, page, page_size);
    }

    /**
     * Every other constructor ends here, so the id rule below applies to all of them.
     */
    public BaseRequest(String cmd, int request_id, int page, int page_size) {

        // Integer.MIN_VALUE is mapped to 0, so the header never holds that value; for example,
        // (cmd, MIN_VALUE, 1, 10) yields request_id 0, page 1, page_size 10.
        if (request_id == Integer.MIN_VALUE) {
            request_id = 0;
        }

        this.cmd = cmd;
        this.request_id = request_id;
        this.page = page;
        this.page_size = page_size;
    }

    /**
     * String constants that subclasses pass to the BaseRequest constructors; the chosen string is
     * what ends up in cmd.
     */
    public static class Cmd {

        public static final String USER_LOGOUT                        = "UserLogout";
        public static final String USER_AUTH                          = "UserAuth";
        public static final String USER_HB                            = "UserHb";

        public static final String USER_REG                           = "UserReg";
        public static final String USER_REG_CHECK                     = "UserRegCheck";
        public static final String USER_INFO                          = "UserInfo";
        public static final String USER_EDIT                          = "UserEdit";
        public static final String USER_SET_PHOTO                     = "UserSetPhoto";
        public static final String USER_SET_SIGN                      = "UserSetSign";
        /**
         * The constant name says FORGOT while its string is "UserForgetPwd"; cmd holds the string.
         */
        public static final String USER_FORGOT_PASSWORD               = "UserForgetPwd";
        public static final String USER_FORGOT_PASSWORD_CHECK         = "UserForgetPwdCheck";

        public static final String USER_DEVICE_LIST                   = "UserDeviceList";
        public static final String USER_DEVICE_ADD                    = "UserDeviceAdd";
        public static final String USER_DEVICE_DEL                    = "UserDeviceDel";
        public static final String USER_DEVICE_EDIT                   = "UserDeviceEdit";

        public static final String USER_DEVICE_GET_RECORD_INFO        = "UserDeviceGetRecordInfo";
        public static final String USER_DEVICE_SERVICES_APPLY         = "UserDeviceServicesApply";
        public static final String USER_DEVICE_SERVICES_GET           = "UserDeviceServicesGet";

        public static final String USER_GET_LIKE                      = "UserGetLike";
        public static final String USER_SET_LIKE_NAME                 = "UserSetLikeName";
        public static final String USER_SET_LIKE                      = "UserSetLike";

        public static final String DEVICE_INFO                        = "DeviceInfo";
        public static final String DEVICE_CHECK_IS_ADDED              = "DeviceCheckIsAdded";

        public static final String USER_DEVICE_SHARE_LIST             = "UserDeviceShareList";
        public static final String USER_DEVICE_SHARE                  = "UserDeviceShare";
        public static final String USER_DEVICE_SHARE_DEL              = "UserDeviceShareDel";

        public static final String USER_RECORD_LIST                   = "UserRecordList";

        public static final String PUSH_SET_READ                      = "PushSetRead";
        public static final String GET_PUSH_LIST                      = "GetPushList";

        public static final String RECORD_SET                         = "RecordSet";
        public static final String RECORD_GET                         = "RecordGet";

    }
}
