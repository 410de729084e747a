/*
 * Runs the platform Session API against a PlatformServer started fresh for each test and stopped
 * after it. It covers registration with its check code, login, profile fields and photo, adding
 * and favouriting a device, a second login forcing the first off, and the state query's failure
 * reply. Requests report through Reply, and each wait idles the main looper until exactly one
 * callback arrives. ok requires code 0, while run returns whatever command code the server gave.
 */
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
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.Session.OnSessionErrorStateListener.SessionErrorState;
import com.velravik.video.sdk.platform.entity.UserInfo;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.DeviceGetListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;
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
    static final String PASS = "abc123456";

    PlatformServer server;

    /** Records the one callback of a request, which arrives through the main looper. */
    static class Reply implements platformResultHandler {
        PlatformResult result;
        /**
         * -1 stays the code when the reply is an HttpException, since onOtherFailure sets only
         * error.
         */
        int code = -1;
        HttpException error;
        boolean done;

        public void onSuccess(PlatformResult r) { result = r; code = 0; done = true; }
        public void onCommandExecFailure(PlatformResult r, int c) { result = r; code = c; done = true; }
        public void onOtherFailure(PlatformResult r, HttpException e) { result = r; error = e; done = true; }

        Reply await() throws InterruptedException {
            // Up to 500 rounds of idling and 20 ms sleeps, about 10 seconds, before failing with
            // "no reply".
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!done) Thread.sleep(20);
            }
            assertTrue("no reply", done);
            return this;
        }

        /**
         * A transport error fails here, so a returned code is always the command's own result.
         */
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
        // A new server per test, so accounts, devices and sessions never carry over between tests.
        server = new PlatformServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void register(String user, String pass) throws InterruptedException {
        ok(r -> Session.userRegist(0, user, pass, UserType.EMAIL, "8A001401", r));
        // lastCode gives back the check code the server issued for this user on registration, and
        // registration is only complete once it is sent.
        ok(r -> Session.userRegistCheck(1, user, server.lastCode(user), r));
    }

    static Session login(String user, String pass) throws InterruptedException {
        Reply r = ok(h -> Session.userLogin(1, user, pass, null, null, h));
        Session s = ((UserLoginResult) r.result).getSession();
        // Login also installs the session globally, and Velravik.getSession must return that very
        // object.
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

    @Test
    public void profileAndLike() throws Exception {
        register("me@example.com", PASS);
        Session s = login("me@example.com", PASS);
        // Arbitrary bytes that are only compared after a round trip; NO_WRAP keeps the Base64 text
        // on one line.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};
        ok(r -> s.userSetLikeName(1, "Me", r));
        ok(r -> s.userSetSign(1, "hello", r));
        ok(r -> s.userSetPhoto(1, Base64.encodeToString(photo, Base64.NO_WRAP), r));
        Reply info = ok(r -> Session.userGetInfo(1, "me@example.com", r));
        UserInfo u = ((UserGetInfoResult) info.result).getUserInfo();
        assertEquals("me@example.com", u.getUserName());
        assertEquals("Me", u.getLikeName());
        assertEquals("hello", u.getSign());
        // The photo URL returned in the profile serves exactly the bytes that were uploaded.
        try (InputStream in = new URL(u.getPhotoUrl()).openStream()) {
            assertTrue(Arrays.equals(photo, in.readAllBytes()));
        }

        ok(r -> s.deviceAdd(2, CAM1, "cam", r));
        ok(r -> s.userSetLike(1, CAM1, CollectionType.COLLECT, r));
        // Favouriting shows both as the collection type on the owner's device and as the device's
        // entry in the ATTENTION list.
        assertEquals(CollectionType.COLLECT, list(s, GetType.MINE).get(0).getCollectionType());
        assertEquals(Arrays.asList(CAM1), ids(list(s, GetType.ATTENTION)));
    }

    @Test
    public void secondLoginForcesFirstOff() throws Exception {
        register("twice@example.com", PASS);
        // An empty user name is refused locally, with false and no request sent.
        assertFalse(Session.userLogin(1, "", PASS, null, null, new Reply()));
        Session first = login("twice@example.com", PASS);
        List<SessionErrorState> states = new ArrayList<>();
        first.setOnSessionErrorListener(states::add);
        Session second = login("twice@example.com", PASS);
        assertNotSame(first, second);

        // After the second login, the first session's next request gets 331, and its error
        // listener hears forcedOff exactly once.
        assertEquals(331, run(r -> first.deviceGetList(1, GetType.MINE, 1, 30, r)));
        assertEquals(Arrays.asList(SessionErrorState.forcedOff), states);
        // Once forced off, the first session refuses new requests locally until it logs in again.
        assertFalse(first.deviceGetList(1, GetType.MINE, 1, 30, new Reply()));

        // Logging in again takes the account back, so now it is the second session that gets 331.
        ok(r -> first.userReLogin(0, null, null, r));
        assertTrue(list(first, GetType.MINE).isEmpty());
        assertEquals(331, run(r -> second.deviceGetList(1, GetType.MINE, 1, 30, r)));

        ok(r -> first.userLogout(0, r));
        // After logout the session refuses requests locally again.
        assertFalse(first.deviceGetList(1, GetType.MINE, 1, 30, new Reply()));
    }

    @Test
    public void failedStateQueryAnswersAsAStateQuery() throws Exception {
        register("state@example.com", PASS);
        Session first = login("state@example.com", PASS);
        login("state@example.com", PASS);
        Reply r = new Reply();
        assertTrue(first.deviceGetState(1, Arrays.asList(CAM1), 1, 2, r));
        assertEquals(331, r.code());
        // Even when the request fails, the result names deviceGetState as its command, so handlers
        // can route it by command.
        assertEquals(PlatformCmd.deviceGetState, r.result.getRequestCommand());
    }
}
