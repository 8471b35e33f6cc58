/*
 * Asks the server whether a newer build of the game exists, then sends the player either to a
 * download prompt or to the login screen. doInBackground builds a JSON body from the shared
 * SDKAppService game and agent ids plus the installed version code, sends it through ApiClient and
 * returns the parsed ResultCode. onPostExecute runs on the UI thread, dismisses the loading dialog
 * and chooses the next screen. Any outcome other than code 0 with a non-empty url, including a
 * null result, ends at showUiLogin, so a failed check still lets the player log in.
 */
package com.game.sdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.LoadingDialogUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * CLASS:获取游戏最新版本号异步网络请求类
 */
public class GetLatestVersionTask extends AsyncTask<Void, Void, ResultCode> {
    /**
     * context serves the version lookup and the ApiClient instance, while activity is what
     * YXFSDKManager uses to show the next screen.
     */
    private Context context;
    private Activity activity;

    public GetLatestVersionTask(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        // Runs on the worker thread, so the blocking network call below stays off the UI thread.
        return requestLatestVersion(params);
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        handleLatestVersionResult(resultCode);
    }

    /**
     * Returns null when building the JSON body throws or when ApiClient yields null, and the
     * handler treats both the same as a failed check.
     */
    protected ResultCode requestLatestVersion(Void... params) {
        ResultCode resultCode = null;
        try {
            JSONObject object = new JSONObject();
            object.put("gameid", SDKAppService.gameid);
            object.put("agent", SDKAppService.agentid);
            // The installed version code is sent so the server can compare it with its latest one.
            String vCode = VersionUtil.getVersionCode(context);
            LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----vCode = "
                    + vCode);
            object.put("currentVersion", vCode);
            LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----jsonStr = "
                    + object);
            resultCode = ApiClient.getInstance(context).getLatestVersion(object.toString());
            if (resultCode != null) {
                LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----code = "
                        + resultCode.code);
                LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----msg = "
                        + resultCode.message);
                LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----code.latestVersion = "
                        + resultCode.latestVersion);
                LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----code.method = "
                        + resultCode.method);
                LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----code.url = "
                        + resultCode.url);
            }
            return resultCode;
        } catch (JSONException e) {
            // A JSONException from put leaves resultCode null, which later routes to login.
            e.printStackTrace();
        }
        return resultCode;
    }

    protected void handleLatestVersionResult(ResultCode resultCode) {
        // Calls AsyncTask's own base onPostExecute, since the overriding method delegates here.
        super.onPostExecute(resultCode);
        try {
            // Wrapped so that an exception while dismissing the dialog cannot stop the navigation
            // below.
            LoadingDialogUtil.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resultCode == null) {
            // 请求失败,直接进入登录界面
            YXFSDKManager.getInstance(activity).showUiLogin();
        } else {
            // Example: code 0 with url "" goes to login, code 0 with a non-empty url opens the
            // download dialog with that url and method.
            if (resultCode.code == 0) {
                if (resultCode.url == null
                        || "".equals(resultCode.url)) {
                    // 不需要更新
                    YXFSDKManager.getInstance(
                            activity).showUiLogin();
                } else {
                    // 需要更新
                    YXFSDKManager.getInstance(
                            activity).showDownApkDialog(
                            activity, resultCode.url, resultCode.method);
                }
            } else {
                // A non-zero code is not treated as an update, so login proceeds.
                YXFSDKManager.getInstance(activity).showUiLogin();
            }
        }
    }

}
