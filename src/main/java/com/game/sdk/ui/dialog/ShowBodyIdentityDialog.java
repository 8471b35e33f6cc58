/*
 * Shows a real-name check dialog that collects a name and an ID card number and sends them for
 * verification. Text watchers on both fields keep the submit button enabled only while the name is
 * non-empty and the trimmed card number is at least 18 characters. Submitting starts
 * IdentityVerifyTask, which posts the current user's id, card number and name through ApiClient
 * off the main thread. On a result code of 0 it reports login through YXFSDKManager.LoginSuccess
 * with mode 2 and closes the dialog. The close icon reports the same login result without any
 * verification.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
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
 * 实名认证
 */
public class ShowBodyIdentityDialog extends Dialog{
    /**
     * Used to resolve resources by name, show toasts and reach ApiClient; onCreate builds nothing
     * when it is null.
     */
    Context context;
    ImageView closeView;
    EditText nameEdit,identityEdit;
    Button loginButton;
    Activity activity;
    public int mode = 0;

    /**
     * The activity passed here is the one handed to YXFSDKManager for the login report; mode is
     * only stored.
     */
    public ShowBodyIdentityDialog(@NonNull Context context, @StyleRes int themeResId, int mode, Activity activity) {
        super(context, themeResId);
        this.context = context;
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The activity is derived from the context, so it stays null unless the context is itself an
     * Activity.
     */
    public ShowBodyIdentityDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Both watchers re-evaluate the same rule on every edit, so whichever field changes last
     * decides the button state. For example, a 17-character card number keeps the button disabled,
     * and an 18th character enables it once a name is present.
     */
    private void bindTextWatchers() {
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before, int count) {
              // Here s is the name, tested untrimmed, so a name of only spaces counts as filled;
              // the card number is trimmed and must be longer than 17 characters.
              if (("".equals(s.toString())) || ("".equals(identityEdit.getText().toString().trim())) ||
                      identityEdit.getText().toString().trim().length()<=17) {
                  disableSubmit();
              } else {
                  enableSubmit();
              }
            }
        });

        this.identityEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before, int count) {
                // Here s is the card number, trimmed before the length test, while the name is
                // read untrimmed.
                if (("".equals(s.toString())) || ("".equals(nameEdit.getText().toString())) ||
                        s.toString().trim().length()<=17) {
                    disableSubmit();
                } else {
                    enableSubmit();
                }
            }
        });
    }

    /**
     * The enabled look is a red drawable looked up by name with dark text, so the resource must
     * exist in the host package.
     */
    private void enableSubmit() {
        loginButton.setEnabled(true);
        loginButton.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "yxf_lin_shape_red"));
        loginButton.setTextColor(Color.parseColor("#35280B"));
    }

    /**
     * The disabled look pairs a gray drawable with white text.
     */
    private void disableSubmit() {
        loginButton.setEnabled(false);
        loginButton.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "yxf_bt_in_gray"));
        loginButton.setTextColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a context no resource id can be resolved, so the layout and views are left unset
        // and the listeners are never attached.
        if (context == null) {
            LogUtil.getInstance("-----ShowBodyIdentityDialog-----").d("身份认证-----ShowBodyIdentityDialog========= ");
            return;
        }
        setContentView(ResourceUtil.getResId(context, "layout", "yxf_dialog_identity"));
        setCanceledOnTouchOutside(false);

        YXFSDKManager.getInstance(activity).getDialogWindow(this,20);
        closeView = findViewById(ResourceUtil.getResId(context, "id", "iv_finish"));
        nameEdit = findViewById(ResourceUtil.getResId(context, "id", "username_edt"));
        identityEdit = findViewById(ResourceUtil.getResId(context, "id", "identity_edt"));
        loginButton = findViewById(ResourceUtil.getResId(context, "id", "btn_login"));

        // Watchers are bound only after all three views are found, because their callbacks read
        // nameEdit, identityEdit and loginButton.
        bindTextWatchers();
        //关闭
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing counts as finishing the flow: it reports login with the same mode 2 used
                // after a successful check, then dismisses.
                YXFSDKManager.getInstance(activity).LoginSuccess(activity,2,
                        SDKAppService.logincallBack);
                dismiss();
            }
        });
        //确定
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = nameEdit.getText().toString().trim();
                final String cardNo = identityEdit.getText().toString().trim();
                //判断姓名和身份证号是否为空
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cardNo)) {
                    ToastUtil.showToast(context, "姓名和身份证号码不能为空");
                } else {
                    if (cardNo.length() < 18) {
                        ToastUtil.showToast(context, "身份证长度不正确");
                    } else {
                        // The loading dialog opened here is closed in showResult whatever the
                        // result.
                        LoadingDialogUtil.show(context, "正在认证，请稍候...");
                        // The AsyncTask is started from a thread-pool worker rather than directly
                        // inside the click handler.
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                new IdentityVerifyTask(name, cardNo).execute();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * doInBackground delegates to requestVerify, and onPostExecute delegates to showResult.
     */
    private class IdentityVerifyTask extends AsyncTask<Void,Void,ResultCode>{

       /**
        * Hold the trimmed values captured at click time, so later edits to the fields do not
        * change the request.
        */
       String realName,cardNo;

        private IdentityVerifyTask(String realName, String cardNo) {
            this.realName = realName;
            this.cardNo = cardNo;
        }

        /**
         * Builds a JSON body with userId, cardNo and realName and passes it as a string to
         * ApiClient.verifyIdentity. It returns null if building the JSON throws or if the client
         * returns null.
         */
        protected ResultCode requestVerify(Void... params){
            ResultCode resultCode = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", SDKAppService.yxfUserInfo.uid);
                jsonObject.put("cardNo", cardNo);
                jsonObject.put("realName", realName);

                LogUtil.getInstance("-----ShowBodyIdentityDialog-----").d("jsonObject=" + jsonObject);
                resultCode = ApiClient.getInstance(context).verifyIdentity(jsonObject.toString());
                if (resultCode != null) {
                    LogUtil.getInstance("-----ShowBodyIdentityDialog-----").d("身份认证-----code = " +resultCode.code);
                    LogUtil.getInstance("-----ShowBodyIdentityDialog-----").d("身份认证-----msg = " + resultCode.message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resultCode;
        }

        /**
         * A null result shows the generic request-failed message, code 0 shows success, reports
         * login with mode 2 and dismisses, and any other code shows the server's message.
         */
        protected void showResult(ResultCode resultCode){
            super.onPostExecute(resultCode);
            try {
                // Any exception from closing the loading dialog is printed and ignored, so the
                // result is still handled.
                LoadingDialogUtil.dismissLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(resultCode == null){
                ToastUtil.showToast(context, MessageConstants.REQUEST_FAILED_MSG);
                return;
            }else if(resultCode.code == 0){
                ToastUtil.showToast(context, MessageConstants.VERIFY_SUCCESS);
                YXFSDKManager.getInstance(activity).LoginSuccess(activity,2,
                        SDKAppService.logincallBack);
                dismiss();
            }else {
                ToastUtil.showToast(context, resultCode.message);
            }
        }

        @Override
        protected ResultCode doInBackground(Void... voids) {
            return requestVerify();
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            showResult(resultCode);
        }
    }
}
