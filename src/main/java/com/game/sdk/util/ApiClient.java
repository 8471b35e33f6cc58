/*
 * Talks to the platform server and downloads update packages. Each named request posts a JSON
 * string to baseUrl plus a path, and parse turns the JSON reply into a ResultCode; any network or
 * JSON error returns null, so callers run these off the UI thread and check for null. copy moves
 * bytes for both requests and downloads, and reports percentage progress to a ShowDowningDialog on
 * the UI thread when one is given. downloadApk writes the file on the thread pool, then hands it
 * to the system installer through FileProvider.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.YXFUserInfo;
import com.game.sdk.ui.dialog.ShowDowningDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 
 * CLASS:平台服务器接口, 地址取自游戏 meta-data YXF_SERVER_URL
 */
public class ApiClient {
    /**
     * Created once; the Context of the first getInstance call fixes baseUrl for the rest of the
     * process.
     */
    private static ApiClient instance;
    private String baseUrl;

    /**
     * Reads YXF_SERVER_URL from the host's meta-data; on NameNotFoundException baseUrl stays null.
     */
    private ApiClient(Context context) {
        try {
            baseUrl = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("YXF_SERVER_URL"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Each endpoint is only a path name; all of them share post's timeouts, UTF-8 encoding and
     * null-on-failure result.
     */
    public ResultCode verifyIdentity(String jsonStr) {
        return post("verify", jsonStr);
    }

    public ResultCode getLatestVersion(String jsonStr) {
        return post("version", jsonStr);
    }

    public ResultCode getMemkey(String jsonStr) {
        return post("memkey", jsonStr);
    }

    public ResultCode getRedPointStatus(String jsonStr) {
        return post("redPoint", jsonStr);
    }

    public ResultCode sendCode(String jsonStr) {
        return post("sendCode", jsonStr);
    }

    public ResultCode loginPhone(String jsonStr) {
        return post("login", jsonStr);
    }

    /** 无返回或返回的不是JSON时为null */
    private ResultCode post(String path, String jsonStr) {
        try {
            // The address is baseUrl, a slash, then the path; for example, "memkey" gives baseUrl
            // + "/memkey".
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/" + path).openConnection();
            // Ten seconds each for connecting and for reading; a timeout raises IOException, and
            // the method returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // Encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(jsonStr.getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply ends as null.
            // Passing length 0 and a null dialog turns progress off, and copy closes the input
            // stream.
            copy(conn.getInputStream(), body, 0, null, null);
            // A body that is not a JSON object, or that lacks an integer code, throws
            // JSONException, which also gives null.
            return parse(new JSONObject(body.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            LogUtil.getInstance("-----ApiClient-----").d(path + " 请求失败 : " + e);
            return null;
        }
    }

    /**
     * Only code is required, since getInt throws if it is absent or not a number. The strings fall
     * back to null, and the nested user and the game list stay null when missing.
     */
    private static ResultCode parse(JSONObject object) throws JSONException {
        ResultCode resultCode = new ResultCode();
        resultCode.code = object.getInt("code");
        resultCode.message = object.optString("msg", null);
        resultCode.latestVersion = object.optString("latestVersion", null);
        resultCode.method = object.optString("method", null);
        resultCode.url = object.optString("url", null);
        resultCode.memkey = object.optString("memkey", null);
        resultCode.status = object.optString("status", null);
        resultCode.acc = object.optString("acc", null);
        resultCode.pwd = object.optString("pwd", null);
        JSONObject user = object.optJSONObject("yxfUserInfo");
        if (user != null) {
            resultCode.yxfUserInfo = new YXFUserInfo();
            resultCode.yxfUserInfo.uid = user.optString("uid", null);
            resultCode.yxfUserInfo.nickname = user.optString("nickname", null);
            resultCode.yxfUserInfo.headImg = user.optString("headImg", null);
            resultCode.yxfUserInfo.memkey = user.optString("memkey", null);
            // optBoolean without a default gives false when the field is absent, so a missing
            // field counts as unverified.
            resultCode.yxfUserInfo.verified = user.optBoolean("verified");
        }
        JSONArray games = object.optJSONArray("gameUserList");
        if (games != null) {
            // Order follows the JSON array; LoginQuickResultActivity uses element 0.
            resultCode.gameUserList = new ArrayList<GameUserInfo>();
            for (int i = 0; i < games.length(); i++) {
                GameUserInfo gameUser = new GameUserInfo();
                // Each element must be an object, otherwise getJSONObject throws and the whole
                // reply becomes null.
                gameUser.gameUserid = games.getJSONObject(i).optString("gameUserid", null);
                gameUser.gameUsername = games.getJSONObject(i).optString("gameUsername", null);
                resultCode.gameUserList.add(gameUser);
            }
        }
        return resultCode;
    }

    /** 复制流; dialog不为空时按总长度length更新下载进度 */
    private static void copy(InputStream in, OutputStream out, int length, Activity activity,
                             final ShowDowningDialog dialog) throws IOException {
        // Reads in 8 KB chunks and writes only the n bytes actually read.
        byte[] buffer = new byte[8192];
        int total = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            total += n;
            // Progress needs a dialog and a positive length. getContentLength gives -1 when the
            // size is unknown, which turns progress off. activity is used only when dialog is
            // non-null, so post can pass null for both.
            if (dialog != null && length > 0) {
                // The long multiply avoids int overflow past about 21 MB. With length 40000, the
                // first 8192 bytes give 819200 / 40000 = 20 percent.
                final int progress = (int) (total * 100L / length);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.updateProgress(progress);
                    }
                });
            }
        }
        // Only the input stream is closed here; the caller closes out.
        in.close();
    }

    /** 下载安装包到path, 显示进度, 完成后交给系统安装 */
    public void downloadApk(final String url, final String path, final Context context, final Activity activity) {
        // Created and shown on the calling thread, so downloadApk is called from the UI thread.
        final ShowDowningDialog dialog = new ShowDowningDialog(activity,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar, 0, activity);
        dialog.show();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                boolean ok;
                try {
                    // Creates missing parent folders; path needs a parent directory for
                    // getParentFile to return one.
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    OutputStream out = new FileOutputStream(file);
                    copy(conn.getInputStream(), out, conn.getContentLength(), activity, dialog);
                    out.close();
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
                // Copied into a final variable so the UI-thread Runnable can read the outcome.
                final boolean downloaded = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed on both outcomes, before the toast or the install.
                        dialog.dismiss();
                        if (!downloaded) {
                            ToastUtil.showToast(context, "下载失败");
                            return;
                        }
                        // The authority is the host package name plus ".fileprovider";
                        // getUriForFile succeeds only if the host manifest declares a FileProvider
                        // with that authority.
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // The read grant lets the installer open the content URI; NEW_TASK is
                        // needed because context may not be an Activity.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, typically a browser; NEW_TASK allows a
     * non-Activity context.
     */
    public void openDownloadPage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
