/*
 * Robolectric tests of the login flow against a local server, driven through SdkTestBase helpers.
 * They cover the update offer and its decline or download, phone login with identity verification,
 * the red-point badge, and automatic login from a saved account, including a saved uid of
 * "unknown". Outcomes are read from started intents, the latest dialog, toasts, and the list of
 * logins the game received.
 */
package com.game.sdk;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.ui.dialog.ShowBodyIdentityDialog;
import com.game.sdk.ui.dialog.ShowDownApkDialog;
import com.game.sdk.ui.dialog.ShowLoginAnimDialog;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.MessageConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFlowTest extends SdkTestBase {

    /**
     * Sets version code 1 before showLogin, waits until the latest dialog is the download dialog,
     * and returns it.
     */
    private ShowDownApkDialog updateOffered() throws Exception {
        setVersionCode(1);
        showLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowDownApkDialog);
        return (ShowDownApkDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void upToDateOrNoReplyGoesToPhoneLogin() throws Exception {
        // With the default version code the check leads straight to phone login. The second half
        // shows an unreachable server leads there too, even with version code 1.
        showLogin();
        startNext(LoginPhoneActivity.class);
        pointServerAt(deadServerUrl());
        setVersionCode(1);
        showLogin();
        startNext(LoginPhoneActivity.class);
    }

    @Test
    public void declinedUpdateEndsGame() throws Exception {
        // btn_no must finish the game activity.
        updateOffered().findViewById(R.id.btn_no).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void confirmedUpdateDownloadsAndOpensInstaller() throws Exception {
        // With storage permission the package is downloaded to FILE_PATH_DOWN and the installer is
        // started; the 40000-byte size checks that the whole body was written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        updateOffered().findViewById(R.id.btn_yes).performClick();
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(40000, new File(Constants.FILE_PATH_DOWN + "7com.game.sdkyxf.apk").length());
    }

    @Test
    public void confirmedUpdateWithoutPermissionOpensBrowser() throws Exception {
        // Without the permission, the started intent carries the download URL itself.
        updateOffered().findViewById(R.id.btn_yes).performClick();
        assertEquals(server.url() + "/download/game.apk", nextStarted().getDataString());
    }

    @Test
    public void acceptedIdentityReportsLoginAndRedPoint() throws Exception {
        // A fresh phone login gives an unverified user, so the identity dialog is what appears.
        ShowBodyIdentityDialog identity = enterAsNewPlayer("13800000001");
        verify(identity, "张三", "11010519491231002X");
        waitForToast(MessageConstants.VERIFY_SUCCESS);
        // Exactly one report, typed 2 as a phone login, with a memkey.
        assertEquals(1, logins.size());
        assertEquals(2, logins.get(0).type);
        assertNotNull(logins.get(0).memkey);
        // The badge appears only after the report, so the test waits for it; it shows the server's
        // count of 1.
        waitFor(() -> game.getWindow().getDecorView().findViewWithTag("yxf_red_point") != null);
        assertEquals("1", ((TextView) game.getWindow().getDecorView().findViewWithTag("yxf_red_point")).getText());
    }

    @Test
    public void identityRefusalsOnlyToastAndCloseStillReports() throws Exception {
        ShowBodyIdentityDialog identity = enterAsNewPlayer("13800000002");
        // An empty name or a short id number is refused locally with an immediate toast; a wrong
        // id needs a server round trip, hence waitForToast.
        verify(identity, "", "11010519491231002X");
        assertEquals("姓名和身份证号码不能为空", ShadowToast.getTextOfLatestToast());
        verify(identity, "张三", "1101051949");
        assertEquals("身份证长度不正确", ShadowToast.getTextOfLatestToast());
        verify(identity, "张三", "110105194912310021");
        waitForToast("身份信息不正确");
        // An unreachable server gives the network toast but keeps the dialog open and reports
        // nothing.
        pointServerAt(deadServerUrl());
        verify(identity, "张三", "11010519491231002X");
        waitForToast(MessageConstants.REQUEST_FAILED_MSG);
        assertTrue(identity.isShowing());
        assertTrue(logins.isEmpty());
        // Closing the dialog with iv_finish still reports the login, as type 2.
        identity.findViewById(R.id.iv_finish).performClick();
        assertEquals(2, logins.get(0).type);
    }

    @Test
    public void savedAccountLogsInAutomatically() throws Exception {
        // The first login saves the account, so the next showLogin finds it and shows the welcome
        // animation.
        enterAsNewPlayer("13800000003");
        showLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowLoginAnimDialog);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals("玩家0003", ((TextView) welcome.findViewById(R.id.tv_name1)).getText().toString());
        // a tap on the welcome switches to phone login
        welcome.findViewById(R.id.ll_login_anim1).performClick();
        assertEquals(LoginPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        showLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() != welcome && ShadowDialog.getLatestDialog() instanceof ShowLoginAnimDialog);
        Dialog again = ShadowDialog.getLatestDialog();
        // After 3.5 s of main-looper time the second panel is visible; 1.5 s later the dialog has
        // closed and the login has been reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_login_anim2).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(again.isShowing());
        // One report in total, of type 1, with userId equal to "g" plus the platform uid as the
        // server returns it.
        assertEquals(1, logins.size());
        assertEquals(1, logins.get(0).type);
        assertEquals("g" + SDKAppService.yxfUserInfo.uid, logins.get(0).userId);
        assertNotNull(logins.get(0).memkey);
    }

    @Test
    public void failedAutomaticLoginOpensPhoneLogin() throws Exception {
        // commit writes synchronously, so the saved uid exists before showLogin. The test expects
        // the automatic attempt to fall back to phone login with isAutomatic cleared.
        app.getSharedPreferences("yxf_login", 0).edit().putString("uid", "unknown").commit();
        showLogin();
        startNext(LoginPhoneActivity.class);
        assertFalse(SDKAppService.isAutomatic);
    }
}
