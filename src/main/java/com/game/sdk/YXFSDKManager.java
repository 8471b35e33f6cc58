/*
 * Drives login for the host game. showLogin records the game activity and listener, shows a
 * loading dialog and starts GetLatestVersionTask. showUiLogin either resumes a saved account from
 * SharedPreferences or opens phone login. saveLoginSuccessData stores the account and picks the
 * next step, and LoginSuccess hands a LogincallBack to the game and then starts GetRedPointTask;
 * showRedPointView draws SDKAppService.redNoticesCount. Every step reads or writes SDKAppService,
 * so showLogin must run first to set the activity and listener, and both user objects must be set
 * before saving or reporting.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.YXFUserInfo;
import com.game.sdk.ui.dialog.ShowBodyIdentityDialog;
import com.game.sdk.ui.dialog.ShowDownApkDialog;
import com.game.sdk.ui.dialog.ShowLoginAnimDialog;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.task.GetLatestVersionTask;
import com.game.sdk.ui.task.GetMemkeyTask;
import com.game.sdk.ui.task.GetRedPointTask;
import com.game.sdk.util.DisplayUtil;
import com.game.sdk.util.LoadingDialogUtil;
import com.game.sdk.util.LogUtil;

/**
 * 
 * CLASS:SDK入口, 游戏调用 showLogin 开始登录
 */
public class YXFSDKManager {
    /**
     * SharedPreferences file holding the last logged-in account; saveLoginSuccessData writes it
     * and showUiLogin reads it.
     */
    private static final String PREFS = "yxf_login";
    /**
     * Tag used to find the badge view again, so repeated calls reuse it instead of adding another.
     */
    private static final String RED_POINT_TAG = "yxf_red_point";
    private static final int DIALOG_THEME = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
    private static YXFSDKManager instance;
    /** 游戏的Activity, SDK的对话框都显示在它上面 */
    private Activity activity;

    private YXFSDKManager(Activity activity) {
        this.activity = activity;
        try {
            // Host manifest meta-data; String.valueOf turns whatever type is stored into text, so
            // an integer game id of 1 becomes "1".
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            SDKAppService.gameid = String.valueOf(metaData.get("YXF_GAMEID"));
            SDKAppService.agentid = String.valueOf(metaData.get("YXF_AGENT"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the instance. The activity argument is used only on the first call; later
     * calls return the existing instance and ignore it, and showLogin replaces the stored
     * activity.
     */
    public static synchronized YXFSDKManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new YXFSDKManager(activity);
        }
        return instance;
    }

    /** 游戏调用: 先检查更新, 再进入登录 */
    public void showLogin(Activity activity, OnLoginListener listener) {
        // Replaces the stored activity so dialogs, startActivity and finish target the screen that
        // is asking to log in now.
        this.activity = activity;
        SDKAppService.logincallBack = listener;
        // The dialog stays up until a later dismissLoading, or until another show replaces it.
        LoadingDialogUtil.show(activity, "正在检查更新...");
        new GetLatestVersionTask(activity, activity).execute();
    }

    /** 有保存的账号时自动登录, 否则进入手机登录 */
    public void showUiLogin() {
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Only the presence of "uid" decides; the other keys are read with a null default, so a
        // partly written entry gives null fields rather than an error.
        if (sp.contains("uid")) {
            YXFUserInfo userInfo = new YXFUserInfo();
            userInfo.uid = sp.getString("uid", null);
            userInfo.nickname = sp.getString("nickname", null);
            userInfo.headImg = sp.getString("headImg", null);
            GameUserInfo gameUserInfo = new GameUserInfo();
            gameUserInfo.gameUserid = sp.getString("gameUserid", null);
            gameUserInfo.gameUsername = sp.getString("gameUsername", null);
            SDKAppService.yxfUserInfo = userInfo;
            SDKAppService.gameUserInfo = gameUserInfo;
            // saveLoginSuccessData reads this flag to show the welcome animation instead of the
            // identity dialog.
            SDKAppService.isAutomatic = true;
            ResultCode resultCode = new ResultCode();
            resultCode.yxfUserInfo = userInfo;
            // Only the user is passed; phone, code, account and password are null and the flag is
            // false, unlike the call in LoginPhoneActivity.
            new GetMemkeyTask(activity, resultCode, null, null, null, null, false).execute();
        } else {
            // Cleared so that a later saveLoginSuccessData takes the identity branch or the
            // direct-report branch.
            SDKAppService.isAutomatic = false;
            activity.startActivity(new Intent(activity, LoginPhoneActivity.class));
        }
    }

    public void showDownApkDialog(Activity activity, String url, String method) {
        new ShowDownApkDialog(activity, DIALOG_THEME, 0, activity, url, method).show();
    }

    /** 对话框宽度为屏幕宽度减去两边的margin, 居中 */
    public void getDialogWindow(Dialog dialog, int margin) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Uses the stored activity's screen, not the dialog's; for a 1080-pixel-wide screen and a
        // margin of 60 the width is 1080 - 120 = 960 pixels.
        params.width = DisplayUtil.getScreenWidth(activity) - 2 * margin;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /** 保存登录账号, 然后显示登录动画、实名认证或直接通知游戏 */
    public void saveLoginSuccessData(Activity caller, int type) {
        // Needs SDKAppService.yxfUserInfo and gameUserInfo to be non-null. apply writes in the
        // background, and these are the keys showUiLogin reads back.
        caller.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", SDKAppService.yxfUserInfo.uid)
                .putString("nickname", SDKAppService.yxfUserInfo.nickname)
                .putString("headImg", SDKAppService.yxfUserInfo.headImg)
                .putString("gameUserid", SDKAppService.gameUserInfo.gameUserid)
                .putString("gameUsername", SDKAppService.gameUserInfo.gameUsername)
                .apply();
        // Branch order matters. An automatic login skips the identity check even when verified is
        // false. Only a manual login with an unverified user gets the identity dialog, and only a
        // verified manual login reports at once. The dialogs open on the stored game activity, not
        // on caller.
        if (SDKAppService.isAutomatic) {
            new ShowLoginAnimDialog(activity, DIALOG_THEME, activity).show();
        } else if (!SDKAppService.yxfUserInfo.verified) {
            new ShowBodyIdentityDialog(activity, DIALOG_THEME, 0, activity).show();
        } else {
            // type reaches the game only on this path; the two dialog branches do not receive it.
            LoginSuccess(activity, type, SDKAppService.logincallBack);
        }
    }

    /** 通知游戏登录成功, type: 1 自动登录, 2 手机登录 */
    public void LoginSuccess(Activity activity, int type, OnLoginListener listener) {
        // Built from the shared state, so both user objects must be non-null when this runs.
        LogincallBack logincallBack = new LogincallBack();
        logincallBack.userId = SDKAppService.gameUserInfo.gameUserid;
        logincallBack.username = SDKAppService.gameUserInfo.gameUsername;
        logincallBack.memkey = SDKAppService.yxfUserInfo.memkey;
        logincallBack.type = type;
        LogUtil.getInstance("-----YXFSDKManager-----").d("登录成功-----userId = " + logincallBack.userId
                + " type = " + type);
        // The game is notified first; the red-point request starts only after loginSuccess
        // returns.
        listener.loginSuccess(logincallBack);
        new GetRedPointTask(activity, activity).execute();
    }

    /** 游戏界面右上角的红点, 显示未读公告数 */
    public void showRedPointView() {
        // Looks the badge up by tag in the decor view, so a second call updates the existing badge
        // instead of adding another one.
        TextView redPoint = activity.getWindow().getDecorView().findViewWithTag(RED_POINT_TAG);
        if (redPoint == null) {
            redPoint = new TextView(activity);
            redPoint.setTag(RED_POINT_TAG);
            redPoint.setBackgroundColor(Color.RED);
            redPoint.setTextColor(Color.WHITE);
            redPoint.setPadding(12, 4, 12, 4);
            // TOP|END gravity in FrameLayout params puts the badge in the top-right corner over
            // the game's content.
            activity.addContentView(redPoint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        redPoint.setText(String.valueOf(SDKAppService.redNoticesCount));
        // A count of 0 or less hides the badge; for example, a count of 3 shows "3" and a count of
        // 0 is GONE.
        redPoint.setVisibility(SDKAppService.redNoticesCount > 0 ? View.VISIBLE : View.GONE);
    }

    /** 清除登录用户; exit 为 true 时结束游戏 */
    public void LoginOut(boolean exit) {
        // Only the in-memory state is cleared. The account saved under "yxf_login" stays, so a
        // later showUiLogin still finds "uid" and logs in automatically.
        SDKAppService.yxfUserInfo = null;
        SDKAppService.gameUserInfo = null;
        SDKAppService.isAutomatic = false;
        if (exit) {
            // Finishes the stored activity, which is the one last passed to showLogin or to the
            // constructor.
            activity.finish();
        }
    }
}
