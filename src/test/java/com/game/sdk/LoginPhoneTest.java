/*
 * Drives the SDK's phone login screen under Robolectric against the in-memory account server set
 * up in SdkTestBase. Each test opens the screen through showLogin, types into its fields and
 * clicks its buttons. It then checks toasts, dialogs, started activities and the codes the server
 * recorded. The tests cover local input checks, the choice between SMS and voice codes, a wrong
 * code, an unreachable server, a new phone's first login through the account result screen, and a
 * second login of an already verified phone, which reaches the login callback with no further
 * screen.
 */
package com.game.sdk;

import android.app.Dialog;
import android.widget.TextView;

import com.game.sdk.ui.dialog.ShowBodyIdentityDialog;
import com.game.sdk.ui.dialog.ShowVertifyDialog;
import com.game.sdk.ui.dialog.ShowVertifyVoiceDialog;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginQuickResultActivity;
import com.game.sdk.util.MessageConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginPhoneTest extends SdkTestBase {

    /**
     * Opens the SDK login flow on the game activity and returns the phone screen it starts;
     * startNext fails the test if a different activity is started first.
     */
    private LoginPhoneActivity phoneScreen() throws Exception {
        showLogin();
        return startNext(LoginPhoneActivity.class);
    }

    @Test
    public void badPhoneOrEmptyFieldOnlyToasts() throws Exception {
        LoginPhoneActivity screen = phoneScreen();
        // Seven digits is too short for a phone number, so asking for a code must only toast, at
        // once and without waiting, and must open no code dialog.
        type(screen, R.id.et_phone, "1380000");
        screen.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShowVertifyDialog);
        // A valid number with an empty code field must stop at the empty-field toast before any
        // request.
        type(screen, R.id.et_phone, "13800000010");
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号和验证码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceCodeIsAskedThenSent() throws Exception {
        LoginPhoneActivity screen = phoneScreen();
        type(screen, R.id.et_phone, "13800000011");
        screen.findViewById(R.id.btn_get_code).performClick();
        // The dialog opened by get-code offers SMS or voice; choosing voice must close it and open
        // a confirmation dialog, with no code requested yet.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btn_voice).performClick();
        assertFalse(choice.isShowing());
        Dialog voice = ShadowDialog.getLatestDialog();
        assertTrue(voice instanceof ShowVertifyVoiceDialog);
        assertNull(server.codes.get("13800000011"));
        voice.findViewById(R.id.btn_yes).performClick();
        waitForToast("验证码已发送");
        // The server records a six-digit code for a phone only when sendCode succeeds, so this
        // proves that the confirmation sent the request.
        assertEquals(6, server.codes.get("13800000011").length());
        // A choice dialog built directly on the screen must also dismiss itself when SMS is
        // clicked.
        Dialog plain = new ShowVertifyDialog(screen);
        plain.show();
        plain.findViewById(R.id.btn_sms).performClick();
        assertFalse(plain.isShowing());
    }

    @Test
    public void wrongCodeToastsServerMessage() throws Exception {
        LoginPhoneActivity screen = phoneScreen();
        type(screen, R.id.et_phone, "13800000012");
        // No code was sent to this phone, so the server's exact comparison fails for any code; its
        // message is toasted and the screen stays open.
        type(screen, R.id.et_code, "12345x");
        screen.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");
        assertFalse(screen.isFinishing());
        // pointServerAt also drops the cached ApiClient, so the next request goes to a closed port
        // and must end in the SDK's request-failed message.
        pointServerAt(deadServerUrl());
        screen.findViewById(R.id.btn_login).performClick();
        waitForToast(MessageConstants.REQUEST_FAILED_MSG);
    }

    @Test
    public void firstLoginShowsNewAccountThenEntersGame() throws Exception {
        LoginPhoneActivity screen = loginByPhone("13800000013");
        // A phone the server hasn't seen gets a new account whose login answer carries acc and
        // pwd, so the SDK finishes the phone screen and opens the result screen.
        LoginQuickResultActivity result = startNext(LoginQuickResultActivity.class);
        assertTrue(screen.isFinishing());
        String acc = ((TextView) result.findViewById(R.id.tv_acc)).getText().toString();
        assertTrue(acc, acc.matches("账号: yxf\\d+"));
        assertTrue(((TextView) result.findViewById(R.id.tv_pwd)).getText().toString().length() > "密码: ".length());
        // Entering the game finishes the result screen and shows the identity dialog over the
        // game.
        result.findViewById(R.id.btn_enter).performClick();
        assertTrue(result.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowBodyIdentityDialog);
        // substring(4) drops the four-character label, leaving the game username, which must match
        // the uid the SDK stored on login.
        assertEquals("yxf" + SDKAppService.yxfUserInfo.uid, acc.substring(4));
    }

    @Test
    public void knownVerifiedPhoneIsReportedAtOnce() throws Exception {
        // A first login and identity check mark this phone's account verified on the server.
        verify(enterAsNewPlayer("13800000014"), "李四", "440304199001011233");
        waitForToast(MessageConstants.VERIFY_SUCCESS);
        // Drops the callback from the first login, so that the checks below see only the second
        // login.
        logins.clear();
        // the same player on another device: nothing saved
        app.getSharedPreferences("yxf_login", 0).edit().clear().commit();
        // The account already exists, so the server sends no acc or pwd and no result screen is
        // expected.
        LoginPhoneActivity screen = loginByPhone("13800000014");
        waitFor(() -> logins.size() == 1);
        assertTrue(screen.isFinishing());
        assertEquals(2, logins.get(0).type);
        assertEquals("yxf" + SDKAppService.yxfUserInfo.uid, logins.get(0).username);
    }
}
