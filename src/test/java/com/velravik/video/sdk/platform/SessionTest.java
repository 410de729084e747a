package com.velravik.video.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.velravik.platform.standin.PlatformServer;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.CollectionType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.Session.OnSessionErrorStateListener.SessionErrorState;
import com.velravik.video.sdk.platform.entity.UserInfo;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.DeviceGetListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.velravik.video.sdk.platform.result.UserDeviceShareListResult;
import com.velravik.video.sdk.platform.result.UserGetInfoResult;
import com.velravik.video.sdk.platform.result.UserLoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    static final String CAM1 = "A1B2C3D4E5F60718293A4B5C6D7E8F01";
    static final String CAM4_OFFLINE = "A1B2C3D4E5F60718293A4B5C6D7E8F04";
    static final String CAM5_OWNED = "A1B2C3D4E5F60718293A4B5C6D7E8F05";
    static final String PASS = "abc123456";

    PlatformServer server;

    /** Records the one callback of a request, which arrives through the main looper. */
    static class Reply implements platformResultHandler {
        PlatformResult result;
        int code = -1;
        HttpException error;
        boolean done;

        public void onSuccess(PlatformResult r) { result = r; code = 0; done = true; }
        public void onCommandExecFailure(PlatformResult r, int c) { result = r; code = c; done = true; }
        public void onOtherFailure(PlatformResult r, HttpException e) { result = r; error = e; done = true; }

        Reply await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!done) Thread.sleep(20);
            }
            assertTrue("no reply", done);
            return this;
        }

        int code() throws InterruptedException { await(); assertEquals(null, error); return code; }
    }

    interface Call { boolean send(Reply r); }

    static int run(Call call) throws InterruptedException {
        Reply r = new Reply();
        assertTrue("not sent", call.send(r));
        return r.code();
    }

    static Reply ok(Call call) throws InterruptedException {
        Reply r = new Reply();
        assertTrue("not sent", call.send(r));
        assertEquals(0, r.code());
        return r;
    }

    @Before
    public void setUp() throws Exception {
        Velravik.initialize(RuntimeEnvironment.getApplication());
        server = new PlatformServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void register(String user, String pass) throws InterruptedException {
        ok(r -> Session.userRegist(0, user, pass, UserType.EMAIL, "8A001401", r));
        ok(r -> Session.userRegistCheck(1, user, server.lastCode(user), r));
    }

    static Session login(String user, String pass) throws InterruptedException {
        Reply r = ok(h -> Session.userLogin(1, user, pass, null, null, h));
        Session s = ((UserLoginResult) r.result).getSession();
        assertSame(s, Velravik.getSession());
        return s;
    }

    static List<Device> list(Session s, GetType type) throws InterruptedException {
        Reply r = ok(h -> s.deviceGetList(1, type, 1, 30, h));
        return ((DeviceGetListResult) r.result).getDeviceList();
    }

    static List<String> ids(List<Device> devices) {
        List<String> ids = new ArrayList<>();
        for (Device d : devices) ids.add(d.getDeviceId());
        return ids;
    }

    static List<String> shareUsers(Session s, String id) throws InterruptedException {
        Reply r = ok(h -> s.userDeviceShareList(2, id, 1, 30, h));
        return ((UserDeviceShareListResult) r.result).getShareList();
    }

    @Test
    public void registerActivateAndLogIn() throws Exception {
        String user = "new@example.com";
        ok(r -> Session.userRegist(0, user, PASS, UserType.EMAIL, "8A001401", r));
        assertEquals(313, run(r -> Session.userLogin(1, user, PASS, null, null, r)));
        assertEquals(317, run(r -> Session.userRegistCheck(1, user, "x", r)));
        ok(r -> Session.userRegistCheck(1, user, server.lastCode(user), r));
        assertEquals(311, run(r -> Session.userRegist(0, user, PASS, UserType.EMAIL, "8A001401", r)));

        assertFalse(Session.userLogin(1, "", PASS, null, null, new Reply()));
        assertEquals(314, run(r -> Session.userLogin(1, user, "wrong-pass", null, null, r)));
        assertEquals(301, run(r -> Session.userLogin(1, "nobody@example.com", PASS, null, null, r)));
        assertEquals(user, login(user, PASS).getUsername());
    }

    @Test
    public void forgotAndChangePassword() throws Exception {
        String user = "forgot@example.com";
        register(user, PASS);
        assertEquals(301, run(r -> Session.userForgetPassword(1, "nobody@example.com", r)));
        ok(r -> Session.userForgetPassword(1, user, r));
        assertEquals(317, run(r -> Session.userForgetPasswordCheck(2, user, "newpass123", "x", r)));
        ok(r -> Session.userForgetPasswordCheck(2, user, "newpass123", server.lastCode(user), r));
        assertEquals(314, run(r -> Session.userLogin(1, user, PASS, null, null, r)));

        Session s = login(user, "newpass123");
        ok(r -> s.userModifyPassword(1, "changed123", r));
        ok(r -> s.userLogout(0, r));
        assertEquals(314, run(r -> Session.userLogin(1, user, "newpass123", null, null, r)));
        login(user, "changed123");
    }

    @Test
    public void addListRenameDeleteCamera() throws Exception {
        register("cams@example.com", PASS);
        Session s = login("cams@example.com", PASS);
        ok(r -> s.deviceAdd(2, CAM1, "love_watch01", r));
        assertEquals(1213, run(r -> s.deviceAdd(2, CAM1, "again", r)));
        assertEquals(1215, run(r -> s.deviceAdd(2, CAM4_OFFLINE, "off", r)));
        assertEquals(1210, run(r -> s.deviceAdd(2, CAM5_OWNED, "other", r)));
        assertEquals(1211, run(r -> s.deviceAdd(2, "FFFF", "none", r)));

        List<Device> mine = list(s, GetType.MINE);
        assertEquals(Arrays.asList(CAM1), ids(mine));
        assertEquals("love_watch01", mine.get(0).getLikeName());
        assertEquals("cams@example.com", mine.get(0).getOwnerName());
        assertEquals(OnlineType.ONLINE, mine.get(0).getOnline());

        ok(r -> s.deviceEdit(2, CAM1, "porch", r));
        assertEquals("porch", list(s, GetType.MINE).get(0).getLikeName());
        ok(r -> s.deviceDelete(1, CAM1, r));
        assertTrue(list(s, GetType.MINE).isEmpty());
        assertEquals(1208, run(r -> s.deviceDelete(1, CAM1, r)));
    }

    @Test
    public void shareListAndCancel() throws Exception {
        register("guest@example.com", PASS);
        Session owner = login("owner@example.com", "owner123456");
        ok(r -> owner.userDeviceShare(3, CAM5_OWNED, ShareActionType.ADD_PRIVATE_SHARE, "Guest@example.com", r));
        assertEquals(215, run(r -> owner.userDeviceShare(3, CAM5_OWNED, ShareActionType.ADD_PRIVATE_SHARE, "guest@example.com", r)));
        assertEquals(301, run(r -> owner.userDeviceShare(3, CAM5_OWNED, ShareActionType.ADD_PRIVATE_SHARE, "nobody@example.com", r)));
        assertEquals(Arrays.asList(CAM5_OWNED), ids(list(owner, GetType.SHARE_WITH_OTHERS)));
        assertEquals(Arrays.asList("guest@example.com"), shareUsers(owner, CAM5_OWNED));

        Session guest = login("guest@example.com", PASS);
        List<Device> shared = list(guest, GetType.SHARE_WITH_ME);
        assertEquals(Arrays.asList(CAM5_OWNED), ids(shared));
        assertEquals("owner@example.com", shared.get(0).getOwnerName());
        ok(r -> guest.userDeviceShareDel(4, CAM5_OWNED, r));
        assertTrue(list(guest, GetType.SHARE_WITH_ME).isEmpty());
        assertTrue(shareUsers(owner, CAM5_OWNED).isEmpty());

        ok(r -> owner.userDeviceShare(3, CAM5_OWNED, ShareActionType.ADD_PRIVATE_SHARE, "guest@example.com", r));
        ok(r -> owner.userDeviceShare(3, CAM5_OWNED, ShareActionType.CANCEL_SHARE, "guest@example.com", r));
        assertTrue(list(owner, GetType.SHARE_WITH_OTHERS).isEmpty());
    }

    @Test
    public void profileAndLike() throws Exception {
        register("me@example.com", PASS);
        Session s = login("me@example.com", PASS);
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};
        ok(r -> s.userSetLikeName(1, "Me", r));
        ok(r -> s.userSetSign(1, "hello", r));
        ok(r -> s.userSetPhoto(1, Base64.encodeToString(photo, Base64.NO_WRAP), r));
        Reply info = ok(r -> Session.userGetInfo(1, "me@example.com", r));
        UserInfo u = ((UserGetInfoResult) info.result).getUserInfo();
        assertEquals("me@example.com", u.getUserName());
        assertEquals("Me", u.getLikeName());
        assertEquals("hello", u.getSign());
        try (InputStream in = new URL(u.getPhotoUrl()).openStream()) {
            assertTrue(Arrays.equals(photo, in.readAllBytes()));
        }

        ok(r -> s.deviceAdd(2, CAM1, "cam", r));
        ok(r -> s.userSetLike(1, CAM1, CollectionType.COLLECT, r));
        assertEquals(CollectionType.COLLECT, list(s, GetType.MINE).get(0).getCollectionType());
        assertEquals(Arrays.asList(CAM1), ids(list(s, GetType.ATTENTION)));
    }

    @Test
    public void secondLoginForcesFirstOff() throws Exception {
        register("twice@example.com", PASS);
        Session first = login("twice@example.com", PASS);
        List<SessionErrorState> states = new ArrayList<>();
        first.setOnSessionErrorListener(states::add);
        Session second = login("twice@example.com", PASS);
        assertNotSame(first, second);

        assertEquals(331, run(r -> first.deviceGetList(1, GetType.MINE, 1, 30, r)));
        assertEquals(Arrays.asList(SessionErrorState.forcedOff), states);
        assertFalse(first.deviceGetList(1, GetType.MINE, 1, 30, new Reply()));

        ok(r -> first.userReLogin(0, null, null, r));
        assertTrue(list(first, GetType.MINE).isEmpty());
        assertEquals(331, run(r -> second.deviceGetList(1, GetType.MINE, 1, 30, r)));

        ok(r -> first.userLogout(0, r));
        assertFalse(first.deviceGetList(1, GetType.MINE, 1, 30, new Reply()));
    }
}
