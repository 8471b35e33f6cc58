/*
 * Robolectric run of the whole flow as a host game sees it. It starts a local account server,
 * writes the meta-data the SDK reads, and launches a game screen that calls showLogin. It then
 * idles the main looper until the SDK starts some activity, prints which one, and stops the
 * server.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import platform.AccountServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, run by "mvn test -Dtest=ExampleGame": the platform stand-in from stubs/, the game's
 * meta-data pointing at it, and a plain game screen that calls showLogin.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Called from onCreate, so the version check starts as soon as setupActivity creates
            // the screen; the listener only prints the reported user and type.
            YXFSDKManager.getInstance(this).showLogin(this, new OnLoginListener() {
                @Override
                public void loginSuccess(LogincallBack logincallBack) {
                    System.out.println("game: logged in as " + logincallBack.username + " (type " + logincallBack.type + ")");
                }
            });
        }
    }

    @Test
    public void run() throws Exception {
        AccountServerStandIn server = new AccountServerStandIn(0, 1);
        // Sends android.util.Log output, including LogUtil lines, to the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // Stored as an int; the manager's String.valueOf turns it into "1".
        metaData.putInt("YXF_GAMEID", 1);
        metaData.putString("YXF_AGENT", "example");
        metaData.putString("YXF_SERVER_URL", server.url());
        // Must be in place before setupActivity, because the manager and ApiClient each read the
        // meta-data once, when first created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        Robolectric.setupActivity(GameActivity.class);
        Intent opened = null;
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all. Each pass idles the
        // main looper so results posted from background threads run, and the loop stops at the
        // first started activity.
        for (int i = 0; i < 500 && opened == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("game: the SDK opened " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
        server.stop();
    }
}
