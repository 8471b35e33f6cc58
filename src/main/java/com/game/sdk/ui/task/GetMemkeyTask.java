/*
 * Requests a memkey for the selected game account and finishes the login flow with it. The
 * constructor keeps an earlier login response plus credentials; doInBackground takes the game user
 * from SDKAppService during automatic login, otherwise from the first entry of that response's
 * gameUserList, adds the response's uid and calls ApiClient.getMemkey. onPostExecute writes the
 * returned memkey into the earlier response, then opens the quick-login result screen, or saves
 * the login through YXFSDKManager. On failure it clears the automatic-login flag and opens phone
 * login, or shows a toast. The static SDKAppService fields isAutomatic, gameUserInfo and
 * yxfUserInfo are both read and written here.
 */
package com.game.sdk.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginQuickResultActivity;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.LoadingDialogUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MessageConstants;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * CLASS:获取Memkey异步网络请求类
 */
public class GetMemkeyTask extends AsyncTask<Void, Void, ResultCode> {
    private Activity activity;
    /**
     * Earlier login response; it must carry yxfUserInfo, and a non-empty gameUserList when login
     * is not automatic, and it receives the memkey before being forwarded.
     */
    private ResultCode resultCode;
    private String phone;
    /**
     * phone, code, acc and pwd are only passed on as extras to the quick-login result screen.
     */
    private String code;
    private String acc;
    private String pwd;
    /**
     * Chooses the quick-login branch after a successful memkey request.
     */
    private boolean quickLogin;

    public GetMemkeyTask(Activity activity, ResultCode resultCode,
            String phone, String code, String acc, String pwd,
            boolean isQuickLogin) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.phone = phone;
        this.code = code;
        this.acc = acc;
        this.pwd = pwd;
        this.quickLogin = isQuickLogin;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        return requestMemkey(params);
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        handleMemkeyResult(resultCode);
    }

    protected ResultCode requestMemkey(Void... params) {
        // This local shadows the field: the local holds the memkey response, while this.resultCode
        // stays the earlier login response.
        ResultCode resultCode = null;
        try {
            JSONObject object = new JSONObject();
            // Automatic login reuses the saved account in SDKAppService.gameUserInfo, otherwise
            // the first listed game user is taken.
            if (SDKAppService.isAutomatic) { //自动登录
                object.put("gameUserid", SDKAppService.gameUserInfo.gameUserid);
                object.put("gameUsername", SDKAppService.gameUserInfo.gameUsername);
            } else {
                object.put("gameUserid", this.resultCode.gameUserList.get(0).gameUserid);
                object.put("gameUsername", this.resultCode.gameUserList.get(0).gameUsername);
            }
            // The uid comes from the earlier response in both branches.
            object.put("userId", this.resultCode.yxfUserInfo.uid);
            LogUtil.getInstance("-----GetMemkeyAsyTask-----").d("获取memkey-----jsonStr = " + object);
            resultCode = ApiClient.getInstance(activity).getMemkey(object.toString());
            if (resultCode != null) {
                LogUtil.getInstance("-----GetMemkeyAsyTask-----").d("获取memkey-----code = " + resultCode.code);
                LogUtil.getInstance("-----GetMemkeyAsyTask-----").d("获取memkey-----msg = " + resultCode.message);
                // The memkey value itself is masked in logs.
                LogUtil.getInstance("-----GetMemkeyAsyTask-----").d("获取memkey-----code.memkey = "
                        + (resultCode.memkey != null ? "***" : null));
            }
        } catch (JSONException e) {
            // A JSONException makes the task return null, which the handler treats as a failed
            // login.
            e.printStackTrace();
        }
        return resultCode;
    }

    protected void handleMemkeyResult(ResultCode resultCode) {
        super.onPostExecute(resultCode);
        try {
            LoadingDialogUtil.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resultCode == null) {
            // 登录失败
            if (SDKAppService.isAutomatic) {
                // Cleared so the next attempt goes through manual phone login instead of retrying
                // automatic login.
                SDKAppService.isAutomatic = false;
                Intent intent = new Intent(activity, LoginPhoneActivity.class);
                // NEW_TASK lets the login screen start from an activity whose task may be ending.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                ToastUtil.showToast(activity, MessageConstants.REQUEST_FAILED_MSG);
            }
        } else {
            if (resultCode.code == 0) {
                // 登录成功
                this.resultCode.yxfUserInfo.memkey = resultCode.memkey;
                LogUtil.getInstance("-----GetMemkeyAsyTask-----").d("获取memkey-----resultCode.yxfUserInfo.memkey = "
                        + (this.resultCode.yxfUserInfo.memkey != null ? "***" : null));
                if (quickLogin) {
                    // 快速登录
                    Intent intent = new Intent(activity, LoginQuickResultActivity.class);
                    intent.putExtra("acc", acc);
                    intent.putExtra("pwd", pwd);
                    intent.putExtra("code", code);
                    intent.putExtra("phone", phone);
                    // The whole earlier response, memkey included, goes as an extra, which
                    // putExtra only accepts as Serializable or Parcelable.
                    intent.putExtra("ResultCode", this.resultCode);
                    activity.startActivity(intent);
                    // Finished so that Back does not return to this screen.
                    activity.finish();
                } else {
                    // 普通登录
                    if (!SDKAppService.isAutomatic) {
                        // 保存本次登录的游戏账号和用户信息
                        SDKAppService.gameUserInfo = this.resultCode.gameUserList.get(0);
                        SDKAppService.yxfUserInfo = this.resultCode.yxfUserInfo;
                        YXFSDKManager.getInstance(activity).saveLoginSuccessData(activity, 2);
                        activity.finish();
                    } else {
                        YXFSDKManager.getInstance(activity).saveLoginSuccessData(activity, 2);
                    }
                }
            } else {
                // 登录失败
                if (SDKAppService.isAutomatic) {
                    SDKAppService.isAutomatic = false;
                    Intent intent = new Intent(activity, LoginPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } else {
                    // The server's message explains the non-zero code.
                    ToastUtil.showToast(activity, resultCode.message);
                }
            }
        }
    }
}
