// A stand-in for the Velravik platform server: accounts, login sessions, cameras and shares held in
// memory, and the rules of each command the SDK posts. Cameras come from /cameras.json; each owner
// named there exists from the start, activated, with the password owner123456.
package com.velravik.platform.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Platform {

    public static final String PRESET_OWNER_PASSWORD = "owner123456";

    static final int OK = 0;
    static final int BAD_PARAM = 100;
    static final int BAD_JSON = 104;
    static final int UNKNOWN_CMD = 105;
    static final int SESSION_EXPIRED = 201;
    static final int ALREADY_SHARED = 215;
    static final int USER_NOT_EXIST = 301;
    static final int ALREADY_REGISTERED = 311;
    static final int NOT_ACTIVATED = 313;
    static final int WRONG_PASSWORD = 314;
    static final int WRONG_CODE = 317;
    static final int FORCED_OFF = 331;
    static final int DEVICE_NOT_FOUND = 1208;
    static final int DEVICE_OF_OTHER = 1210;
    static final int DEVICE_UNKNOWN = 1211;
    static final int DEVICE_ALREADY_MINE = 1213;
    static final int DEVICE_OFFLINE = 1215;

    static final int ONLINE = 1;
    static final int OFFLINE = 2;
    static final int SHARE_NONE = 0;
    static final int SHARE_PRIVATE = 2;
    static final int SHARE_ADD = 1;
    static final int SHARE_CANCEL = 2;

    /** A key with no request for this long (20 missed heartbeats) is expired. */
    static final long SESSION_IDLE_MS = 10 * 60 * 1000L;

    static class Reply {
        final int code;
        JsonElement codeMsg;
        JsonElement body;
        int count;

        Reply(int code) {
            this.code = code;
        }

        static Reply error(int code, String message) {
            Reply r = new Reply(code);
            r.codeMsg = new com.google.gson.JsonPrimitive(message);
            return r;
        }
    }

    static class Account {
        final String name;
        final String userId;
        String password;
        boolean active;
        String activeCode;
        String checkCode;
        String likeName = "";
        String sign = "";
        byte[] photo;

        Account(String name, String userId, String password) {
            this.name = name;
            this.userId = userId;
            this.password = password;
        }
    }

    static class Login {
        final Account account;
        boolean forcedOff;
        long lastSeen;

        Login(Account account, long now) {
            this.account = account;
            this.lastSeen = now;
        }
    }

    static class Camera {
        String deviceId;
        String sn;
        int deviceType;
        int channelNum;
        boolean online;
        String ip;
        Account owner;
        String likeName = "";
        final Set<Account> sharedWith = new LinkedHashSet<>();
        final Set<Account> likedBy = new HashSet<>();
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Login> logins = new HashMap<>();
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private int nextUserId = 100001;

    public Platform(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        loadCameras();
    }

    private void loadCameras() {
        InputStream in = Platform.class.getResourceAsStream("/cameras.json");
        if (in == null) {
            throw new IllegalStateException("/cameras.json is not on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Camera c = new Camera();
                c.deviceId = o.get("device_id").getAsString();
                c.sn = str(o, "sn");
                c.deviceType = o.has("device_type") ? o.get("device_type").getAsInt() : 1;
                c.channelNum = o.has("channel_num") ? o.get("channel_num").getAsInt() : 1;
                c.online = o.has("online") && o.get("online").getAsBoolean();
                c.ip = str(o, "ip");
                String owner = str(o, "owner");
                if (!owner.isEmpty()) {
                    Account a = accounts.get(normalize(owner));
                    if (a == null) {
                        a = newAccount(normalize(owner), PRESET_OWNER_PASSWORD);
                        a.active = true;
                    }
                    c.owner = a;
                    c.likeName = c.sn;
                }
                cameras.put(c.deviceId, c);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Names of the accounts that exist from the start (owners named in cameras.json). */
    public synchronized List<String> presetAccounts() {
        return new ArrayList<>(accounts.keySet());
    }

    /** Switches a camera on or off as the platform sees it, as unplugging it would. */
    public synchronized void setOnline(String deviceId, boolean online) {
        Camera c = cameras.get(deviceId);
        if (c != null) {
            c.online = online;
        }
    }

    /** The activation or check code last issued to the user, or null. */
    public synchronized String lastCode(String user) {
        return lastCodes.get(normalize(user));
    }

    synchronized byte[] photo(String userId) {
        Account a = accountsById.get(userId);
        return a == null ? null : a.photo;
    }

    synchronized Reply handle(String cmd, JsonObject body, int page, int pageSize) {
        if (body == null) {
            body = new JsonObject();
        }
        switch (cmd) {
            case "UserReg": return userReg(body);
            case "UserRegCheck": return userRegCheck(body);
            case "UserForgetPwd": return userForgetPwd(body);
            case "UserForgetPwdCheck": return userForgetPwdCheck(body);
            case "UserAuth": return userAuth(body);
            case "UserInfo": return userInfo(body);
            default: break;
        }
        Login login = logins.get(str(body, "session_key"));
        long now = System.currentTimeMillis();
        if (login == null) {
            return Reply.error(SESSION_EXPIRED, "session expired");
        }
        if (login.forcedOff) {
            return Reply.error(FORCED_OFF, "logged in elsewhere");
        }
        if (now - login.lastSeen > SESSION_IDLE_MS) {
            logins.remove(str(body, "session_key"));
            return Reply.error(SESSION_EXPIRED, "session expired");
        }
        login.lastSeen = now;
        Account me = login.account;
        switch (cmd) {
            case "UserHb": return new Reply(OK);
            case "UserLogout":
                logins.remove(str(body, "session_key"));
                return new Reply(OK);
            case "UserEdit": return userEdit(me, body);
            case "UserSetLikeName": return userSetLikeName(me, body);
            case "UserSetSign": return userSetSign(me, body);
            case "UserSetPhoto": return userSetPhoto(me, body);
            case "UserDeviceAdd": return userDeviceAdd(me, body);
            case "UserDeviceList": return userDeviceList(me, body, page, pageSize);
            case "UserDeviceEdit": return userDeviceEdit(me, body);
            case "UserDeviceDel": return userDeviceDel(me, body);
            case "DeviceCheckIsAdded": return deviceCheckIsAdded(me, body, page, pageSize);
            case "UserDeviceShare": return userDeviceShare(me, body);
            case "UserDeviceShareList": return userDeviceShareList(me, body, page, pageSize);
            case "UserDeviceShareDel": return userDeviceShareDel(me, body);
            case "UserSetLike": return userSetLike(me, body);
            default: return Reply.error(UNKNOWN_CMD, "unknown command " + cmd);
        }
    }

    // ---- accounts

    private Reply userReg(JsonObject b) {
        String name = normalize(str(b, "user_name"));
        String pass = str(b, "user_pass");
        if (name.isEmpty() || pass.isEmpty() || str(b, "core_code").isEmpty()) {
            return Reply.error(BAD_PARAM, "user_name, user_pass and core_code are required");
        }
        Account a = accounts.get(name);
        if (a != null && a.active) {
            return Reply.error(ALREADY_REGISTERED, "user already registered");
        }
        if (a == null) {
            a = newAccount(name, pass);
        }
        a.password = pass;
        a.activeCode = issueCode(name, "activation");
        return new Reply(OK);
    }

    private Reply userRegCheck(JsonObject b) {
        Account a = accounts.get(normalize(str(b, "user_name")));
        if (a == null) {
            return Reply.error(USER_NOT_EXIST, "user does not exist");
        }
        if (a.active) {
            return Reply.error(ALREADY_REGISTERED, "user already activated");
        }
        if (a.activeCode == null || !a.activeCode.equals(str(b, "active_code"))) {
            return Reply.error(WRONG_CODE, "wrong activation code");
        }
        a.active = true;
        a.activeCode = null;
        return new Reply(OK);
    }

    private Reply userForgetPwd(JsonObject b) {
        Account a = activeAccount(str(b, "user_name"));
        if (a == null) {
            return Reply.error(USER_NOT_EXIST, "user does not exist");
        }
        a.checkCode = issueCode(a.name, "password check");
        return new Reply(OK);
    }

    private Reply userForgetPwdCheck(JsonObject b) {
        Account a = activeAccount(str(b, "user_name"));
        if (a == null) {
            return Reply.error(USER_NOT_EXIST, "user does not exist");
        }
        if (a.checkCode == null || !a.checkCode.equals(str(b, "check_code"))) {
            return Reply.error(WRONG_CODE, "wrong check code");
        }
        String pass = str(b, "new_pass");
        if (pass.isEmpty()) {
            return Reply.error(BAD_PARAM, "new_pass is required");
        }
        a.password = pass;
        a.checkCode = null;
        return new Reply(OK);
    }

    private Reply userAuth(JsonObject b) {
        Account a = accounts.get(normalize(str(b, "user_name")));
        if (a == null) {
            return Reply.error(USER_NOT_EXIST, "user does not exist");
        }
        if (!a.active) {
            return Reply.error(NOT_ACTIVATED, "user not activated");
        }
        if (!a.password.equals(str(b, "user_pass"))) {
            return Reply.error(WRONG_PASSWORD, "wrong password");
        }
        for (Login l : logins.values()) {
            if (l.account == a) {
                l.forcedOff = true;
            }
        }
        String key = hex(16);
        logins.put(key, new Login(a, System.currentTimeMillis()));
        JsonObject msg = new JsonObject();
        msg.addProperty("session_key", key);
        msg.addProperty("user_id", a.userId);
        Reply r = new Reply(OK);
        r.codeMsg = msg;
        return r;
    }

    private Reply userInfo(JsonObject b) {
        Account a = activeAccount(str(b, "user_name"));
        if (a == null) {
            return Reply.error(USER_NOT_EXIST, "user does not exist");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("user_name", a.name);
        msg.addProperty("like_name", a.likeName);
        msg.addProperty("sign_text", a.sign);
        msg.addProperty("photo_url", a.photo == null ? "" : baseUrl + "photo/" + a.userId);
        Reply r = new Reply(OK);
        r.codeMsg = msg;
        return r;
    }

    private Reply userEdit(Account me, JsonObject b) {
        String pass = str(b, "new_pass");
        if (pass.isEmpty()) {
            return Reply.error(BAD_PARAM, "new_pass is required");
        }
        me.password = pass;
        return new Reply(OK);
    }

    private Reply userSetLikeName(Account me, JsonObject b) {
        me.likeName = str(b, "like_name");
        return new Reply(OK);
    }

    private Reply userSetSign(Account me, JsonObject b) {
        me.sign = str(b, "sign_text");
        return new Reply(OK);
    }

    private Reply userSetPhoto(Account me, JsonObject b) {
        try {
            byte[] photo = Base64.getMimeDecoder().decode(str(b, "photo_str"));
            if (photo.length == 0) {
                return Reply.error(BAD_PARAM, "photo_str is empty");
            }
            me.photo = photo;
            return new Reply(OK);
        } catch (IllegalArgumentException e) {
            return Reply.error(BAD_PARAM, "photo_str is not base64");
        }
    }

    // ---- cameras

    private Reply userDeviceAdd(Account me, JsonObject b) {
        Camera c = cameras.get(str(b, "device_id"));
        if (c == null) {
            return Reply.error(DEVICE_UNKNOWN, "unknown device");
        }
        if (c.owner == me) {
            return Reply.error(DEVICE_ALREADY_MINE, "device already added");
        }
        if (c.owner != null) {
            return Reply.error(DEVICE_OF_OTHER, "device added by another user");
        }
        if (!c.online) {
            return Reply.error(DEVICE_OFFLINE, "device offline");
        }
        c.owner = me;
        String likeName = str(b, "like_name");
        c.likeName = likeName.isEmpty() ? c.sn : likeName;
        return new Reply(OK);
    }

    private Reply userDeviceList(Account me, JsonObject b, int page, int pageSize) {
        int getType = b.has("get_type") ? b.get("get_type").getAsInt() : 0;
        if (getType < 1 || getType > 5 || page < 1 || pageSize < 1) {
            return Reply.error(BAD_PARAM, "get_type 1-5, page and page_size from 1");
        }
        List<Camera> found = new ArrayList<>();
        for (Camera c : cameras.values()) {
            boolean in;
            switch (getType) {
                case 1: in = c.owner == me; break;
                case 2: in = c.sharedWith.contains(me); break;
                case 4: in = c.likedBy.contains(me); break;
                case 5: in = c.owner == me && !c.sharedWith.isEmpty(); break;
                default: in = false; break;
            }
            if (in) {
                found.add(c);
            }
        }
        JsonArray list = new JsonArray();
        for (Camera c : page(found, page, pageSize)) {
            JsonObject o = new JsonObject();
            o.addProperty("sn", c.sn);
            o.addProperty("device_id", c.deviceId);
            o.addProperty("device_type", c.deviceType);
            o.addProperty("ipaddr", c.ip);
            o.addProperty("channel_num", c.channelNum);
            o.addProperty("location", "");
            o.addProperty("online", c.online ? ONLINE : OFFLINE);
            o.addProperty("share_type", c.sharedWith.isEmpty() ? SHARE_NONE : SHARE_PRIVATE);
            o.addProperty("like_name", c.likeName);
            o.addProperty("is_like", c.likedBy.contains(me) ? 1 : 0);
            o.addProperty("owner_like_name", c.owner == null ? "" : c.owner.likeName);
            o.addProperty("owner_name", c.owner == null ? "" : c.owner.name);
            o.addProperty("get_type", getType);
            list.add(o);
        }
        Reply r = new Reply(OK);
        r.codeMsg = list;
        r.count = found.size();
        return r;
    }

    private Reply userDeviceEdit(Account me, JsonObject b) {
        Camera c = cameras.get(str(b, "device_id"));
        Reply denied = checkOwner(me, c);
        if (denied != null) {
            return denied;
        }
        c.likeName = str(b, "like_name");
        return new Reply(OK);
    }

    private Reply userDeviceDel(Account me, JsonObject b) {
        Camera c = cameras.get(str(b, "device_id"));
        Reply denied = checkOwner(me, c);
        if (denied != null) {
            return denied;
        }
        c.owner = null;
        c.likeName = "";
        c.sharedWith.clear();
        c.likedBy.clear();
        return new Reply(OK);
    }

    private Reply deviceCheckIsAdded(Account me, JsonObject b, int page, int pageSize) {
        List<String> ids = new ArrayList<>();
        if (b.has("device_ids") && b.get("device_ids").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("device_ids")) {
                ids.add(e.getAsString());
            }
        }
        if (ids.isEmpty() || page < 1 || pageSize < 1) {
            return Reply.error(BAD_PARAM, "device_ids, page and page_size are required");
        }
        JsonArray list = new JsonArray();
        for (String id : page(ids, page, pageSize)) {
            Camera c = cameras.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("device_id", id);
            Account owner = c == null ? null : c.owner;
            o.addProperty("owner_like_name", owner == null ? "" : owner.likeName);
            o.addProperty("owner_name", owner == null ? "" : owner.name);
            o.addProperty("is_added", owner == null ? 0 : owner == me ? 1 : 2);
            o.addProperty("online", c != null && c.online ? ONLINE : OFFLINE);
            list.add(o);
        }
        Reply r = new Reply(OK);
        r.body = list;
        r.count = ids.size();
        return r;
    }

    private Reply userDeviceShare(Account me, JsonObject b) {
        JsonObject share = b.has("share") && b.get("share").isJsonObject() ? b.getAsJsonObject("share") : new JsonObject();
        Camera c = cameras.get(str(share, "device_id"));
        Reply denied = checkOwner(me, c);
        if (denied != null) {
            return denied;
        }
        Account user = activeAccount(str(share, "user_name"));
        if (user == null) {
            return Reply.error(USER_NOT_EXIST, "user does not exist");
        }
        int action = share.has("action") ? share.get("action").getAsInt() : 0;
        if (action == SHARE_ADD) {
            if (user == me) {
                return Reply.error(BAD_PARAM, "cannot share with yourself");
            }
            if (!c.sharedWith.add(user)) {
                return Reply.error(ALREADY_SHARED, "already shared with this user");
            }
            return new Reply(OK);
        }
        if (action == SHARE_CANCEL) {
            if (!c.sharedWith.remove(user)) {
                return Reply.error(DEVICE_NOT_FOUND, "not shared with this user");
            }
            return new Reply(OK);
        }
        return Reply.error(BAD_PARAM, "action must be 1 or 2");
    }

    private Reply userDeviceShareList(Account me, JsonObject b, int page, int pageSize) {
        Camera c = cameras.get(str(b, "device_id"));
        Reply denied = checkOwner(me, c);
        if (denied != null) {
            return denied;
        }
        if (page < 1 || pageSize < 1) {
            return Reply.error(BAD_PARAM, "page and page_size from 1");
        }
        List<String> names = new ArrayList<>();
        for (Account a : c.sharedWith) {
            names.add(a.name);
        }
        JsonArray users = new JsonArray();
        for (String n : page(names, page, pageSize)) {
            users.add(n);
        }
        JsonObject o = new JsonObject();
        o.addProperty("device_id", c.deviceId);
        o.add("share_users", users);
        JsonArray list = new JsonArray();
        list.add(o);
        Reply r = new Reply(OK);
        r.body = list;
        r.count = names.size();
        return r;
    }

    private Reply userDeviceShareDel(Account me, JsonObject b) {
        Camera c = cameras.get(str(b, "device_id"));
        if (c == null) {
            return Reply.error(DEVICE_UNKNOWN, "unknown device");
        }
        if (!c.sharedWith.remove(me)) {
            return Reply.error(DEVICE_NOT_FOUND, "device is not shared with you");
        }
        return new Reply(OK);
    }

    private Reply userSetLike(Account me, JsonObject b) {
        Camera c = cameras.get(str(b, "device_id"));
        if (c == null) {
            return Reply.error(DEVICE_UNKNOWN, "unknown device");
        }
        int active = b.has("active") ? b.get("active").getAsInt() : -1;
        if (active == 1) {
            c.likedBy.add(me);
        } else if (active == 0) {
            c.likedBy.remove(me);
        } else {
            return Reply.error(BAD_PARAM, "active must be 0 or 1");
        }
        return new Reply(OK);
    }

    /** Null when the camera is the caller's own; otherwise the refusal. */
    private Reply checkOwner(Account me, Camera c) {
        if (c == null) {
            return Reply.error(DEVICE_UNKNOWN, "unknown device");
        }
        if (c.owner == null) {
            return Reply.error(DEVICE_NOT_FOUND, "device not added");
        }
        if (c.owner != me) {
            return Reply.error(DEVICE_OF_OTHER, "device added by another user");
        }
        return null;
    }

    // ---- helpers

    private Account newAccount(String name, String password) {
        Account a = new Account(name, String.valueOf(nextUserId++), password);
        accounts.put(name, a);
        accountsById.put(a.userId, a);
        return a;
    }

    private Account activeAccount(String name) {
        Account a = accounts.get(normalize(name));
        return a != null && a.active ? a : null;
    }

    private String issueCode(String name, String what) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        lastCodes.put(name, code);
        System.out.println("[platform] " + what + " code for " + name + ": " + code);
        return code;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x));
        }
        return sb.toString();
    }

    private static <T> List<T> page(List<T> all, int page, int pageSize) {
        long from = (long) (page - 1) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + pageSize));
    }

    static String normalize(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
