/*
 * Phone-number login screen. The get-code button checks the number and opens ShowVertifyDialog
 * with this activity passed in; the listener methods end in sendCode with type "sms" or "voice".
 * The login button posts phone, code, game id and agent. request runs each ApiClient call on the
 * shared thread pool and posts the result back to the UI thread, toasting a network failure when
 * the reply is null. A reply with code 0 continues in GetMemkeyTask with the phone, the code and
 * the returned account.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.ui.dialog.ShowVertifyDialog;
import com.game.sdk.ui.dialog.ShowVertifyVoiceDialog;
import com.game.sdk.ui.task.GetMemkeyTask;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.LoadingDialogUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MessageConstants;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ThreadPoolUtil;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号+验证码登录
 */
public class LoginPhoneActivity extends Activity implements SendVerifyListener {
    private static final int DIALOG_THEME = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
    /**
     * Read at click time and trimmed before use.
     */
    EditText phoneEdit, codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_login_phone"));
        phoneEdit = findViewById(ResourceUtil.getResId(this, "id", "et_phone"));
        codeEdit = findViewById(ResourceUtil.getResId(this, "id", "et_code"));
        //获取验证码
        findViewById(ResourceUtil.getResId(this, "id", "btn_get_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly eleven digits after trimming: " 12345678901 " passes, while ten digits
                // or a leading "+" fail.
                if (!phoneEdit.getText().toString().trim().matches("\\d{11}")) {
                    ToastUtil.showToast(LoginPhoneActivity.this, "请输入正确的手机号");
                } else {
                    new ShowVertifyDialog(LoginPhoneActivity.this, DIALOG_THEME, 0,
                            LoginPhoneActivity.this, LoginPhoneActivity.this).show();
                }
            }
        });
        //登录
        findViewById(ResourceUtil.getResId(this, "id", "btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    @Override
    public void clickSms() {
        sendCode("sms");
    }

    @Override
    public void clickVoice() {
        // A voice code needs a second dialog; sendCode("voice") runs only from yesVoice, and this
        // activity is passed to that dialog too.
        new ShowVertifyVoiceDialog(this, DIALOG_THEME, 0, this, this).show();
    }

    @Override
    public void yesVoice() {
        sendCode("voice");
    }

    /** 后台请求, 结果交给UI线程 */
    private void request(final String path, final JSONObject object, final Callback callback) {
        // Logs the full JSON body, phone and code included, before sending.
        LogUtil.getInstance("-----LoginPhoneActivity-----").d(path + "-----jsonStr = " + object);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because the HttpURLConnection calls block; the client
                // reads its server address from meta-data on first use.
                ApiClient client = ApiClient.getInstance(LoginPhoneActivity.this);
                // Any path other than "login" goes to sendCode, so only these two paths mean
                // anything here.
                final ResultCode resultCode = "login".equals(path) ? client.loginPhone(object.toString())
                        : client.sendCode(object.toString());
                // Results go back to the UI thread because toasts, dialogs and the callbacks touch
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // null means no reply, a non-JSON reply, or one without a code. The
                        // loading dialog is closed, a network toast is shown, and callback is not
                        // called.
                        if (resultCode == null) {
                            LoadingDialogUtil.dismissLoading();
                            ToastUtil.showToast(LoginPhoneActivity.this, MessageConstants.REQUEST_FAILED_MSG);
                        } else {
                            callback.onResult(resultCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives only non-null results, always on the UI thread.
     */
    private interface Callback {
        void onResult(ResultCode resultCode);
    }

    /**
     * Sends the trimmed phone text without checking it again; the reply's message is toasted
     * whatever its code.
     */
    private void sendCode(String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("phone", phoneEdit.getText().toString().trim());
            object.put("type", type);
            request("sendCode", object, new Callback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    ToastUtil.showToast(LoginPhoneActivity.this, resultCode.message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void login() {
        final String phone = phoneEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();
        // Only emptiness is checked here; the eleven-digit rule applies only to the get-code
        // button.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, "手机号和验证码不能为空");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("phone", phone);
            object.put("code", code);
            // gameid and agentid come from the manager's constructor. If they are null,
            // JSONObject.put with a null value removes the key instead of sending it.
            object.put("gameid", SDKAppService.gameid);
            object.put("agent", SDKAppService.agentid);
            // Shown before the request. Both failure paths below dismiss it, while the success
            // path leaves it up for the next step.
            LoadingDialogUtil.show(this, "正在登录...");
            request("login", object, new Callback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    // A non-zero code is a refusal: the server's message is toasted and the screen
                    // stays open for another try.
                    if (resultCode.code != 0) {
                        LoadingDialogUtil.dismissLoading();
                        ToastUtil.showToast(LoginPhoneActivity.this, resultCode.message);
                    } else {
                        // The last flag is true only when the reply has a non-empty acc; acc and
                        // pwd are passed as returned, possibly null.
                        new GetMemkeyTask(LoginPhoneActivity.this, resultCode, phone, code,
                                resultCode.acc, resultCode.pwd, !TextUtils.isEmpty(resultCode.acc)).execute();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
