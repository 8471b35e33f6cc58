/*
 * Sets up each Robolectric test. One account server is started lazily and kept in a static field.
 * Before each test the package meta-data is pointed at that server, the version code is set to 2,
 * and the SDK's static login state is cleared. A bare Activity is then created as the game.
 * Helpers drive the flow: showLogin records each login callback in logins, startNext waits for the
 * next started activity and builds it from its intent, and waitFor pumps the main looper until a
 * condition holds, so that answers from the server's threads reach the UI. loginByPhone and
 * enterAsNewPlayer chain these helpers into the login paths that tests build on.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.game.sdk.domain.LogincallBack;
import com.game.sdk.ui.dialog.ShowBodyIdentityDialog;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginQuickResultActivity;
import com.game.sdk.util.ApiClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platform.AccountServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A plain game activity with the SDK's meta-data pointing at the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /** one per sandbox, like the SDK's own static state */
    protected static AccountServerStandIn server;
    protected Application app;
    protected Activity game;
    /**
     * Each LogincallBack the SDK delivers to showLogin's listener, in order; tests clear it to
     * count only later logins.
     */
    protected final List<LogincallBack> logins = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            // Port 0 takes any free port; the server isn't stopped here, so later tests reuse it
            // and its accounts.
            server = new AccountServerStandIn(0, 2);
        }
        app = RuntimeEnvironment.getApplication();
        // Repeated before each test because an earlier test may have pointed the SDK at a dead
        // port.
        pointServerAt(server.url());
        setVersionCode(2);
        // The SDK keeps these in static fields that outlive a test, so a previous test's user or
        // setting would otherwise carry over.
        SDKAppService.isAutomatic = false;
        SDKAppService.yxfUserInfo = null;
        // A plain Activity, created, started and resumed, acts as the game that owns the SDK's
        // dialogs.
        game = Robolectric.setupActivity(Activity.class);
    }

    /** the stand-in's latest version is 2: below it an update is offered */
    protected void setVersionCode(int versionCode) {
        // Robolectric's package info is mutable, so this changes the version code the SDK reads
        // from the PackageManager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    /** the meta-data YXF_SERVER_URL, read anew by a new ApiClient */
    protected void pointServerAt(String url) throws Exception {
        Bundle metaData = new Bundle();
        // The whole meta-data bundle is replaced, so the game id and agent have to be set again on
        // every call.
        metaData.putInt("YXF_GAMEID", 7);
        metaData.putString("YXF_AGENT", "agent1");
        metaData.putString("YXF_SERVER_URL", url);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // Clears ApiClient's private static field by reflection, so the next client is built anew
        // and reads the new URL instead of keeping the old server.
        Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static String deadServerUrl() throws Exception {
        // Binds a free port and closes it at once, leaving a port with nothing listening, so
        // requests there fail to connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    protected void showLogin() {
        YXFSDKManager.getInstance(game).showLogin(game, logins::add);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to ten seconds; each round runs the main looper's pending tasks, such as
        // results posted from network threads, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start is seen
        // once; the array carries it out of the lambda.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected <T extends Activity> T startNext(Class<T> type) throws Exception {
        Intent intent = nextStarted();
        // Fails the test if the next start is a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the activity with the same intent, so its extras reach onCreate.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** showLogin, then an SMS code and login on the phone screen that the SDK opens */
    protected LoginPhoneActivity loginByPhone(String phone) throws Exception {
        showLogin();
        LoginPhoneActivity screen = startNext(LoginPhoneActivity.class);
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.btn_get_code).performClick();
        // Reset so that the wait below can't be met by a toast left over from an earlier send.
        ShadowToast.reset();
        // Chooses SMS in the code dialog that get-code opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sms).performClick();
        waitForToast("验证码已发送");
        // The server keeps the last code sent to each phone, so the test reads it instead of
        // receiving an SMS.
        type(screen, R.id.et_code, server.codes.get(phone));
        // Doesn't wait for the answer; callers wait for the next screen or toast.
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    /** a new phone's first login through "enter game"; returns the identity dialog shown on the game */
    protected ShowBodyIdentityDialog enterAsNewPlayer(String phone) throws Exception {
        loginByPhone(phone);
        // A new phone leads to the account result screen, and entering the game from it shows the
        // identity dialog.
        startNext(LoginQuickResultActivity.class).findViewById(R.id.btn_enter).performClick();
        return (ShowBodyIdentityDialog) ShadowDialog.getLatestDialog();
    }

    /** fills the identity dialog and submits it */
    protected static void verify(Dialog identity, String name, String cardNo) {
        ((EditText) identity.findViewById(R.id.username_edt)).setText(name);
        ((EditText) identity.findViewById(R.id.identity_edt)).setText(cardNo);
        // Submits without waiting; callers wait for the toast that follows.
        identity.findViewById(R.id.btn_login).performClick();
    }
}
