/*
 * Asks the user to choose between receiving a verification code by SMS or by voice, in a
 * full-screen dialog. Each choice calls the matching SendVerifyListener method, then dismisses.
 * The cancel icon only dismisses. With no listener, as with the single-argument constructor, both
 * buttons just close the dialog.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.util.DisplayUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class ShowVertifyDialog extends Dialog {

    /**
     * Only mode 0 blocks dismissal by an outside tap.
     */
    public int mode = 0;
    Context context;
    Button smsButton,voiceButton;
    ImageView cancelView;
    /**
     * May be null; each button checks before calling it.
     */
    SendVerifyListener listener;
    Activity activity;

    public ShowVertifyDialog(@NonNull Context context, @StyleRes int themeResId, int mode,
                             final Activity activity, final SendVerifyListener listener) {
        super(context, themeResId);
        this.context = context;
        this.mode = mode;
        this.activity = activity;
        this.listener = listener;
    }

    public ShowVertifyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no context nothing is inflated, so no button is wired.
        if (context == null) {
            LogUtil.getInstance("-----ShowVertifyDialog-----").d("onCreate-----ShowVertifyDialog========= ");
            return;
        }
        //加载布局
        setContentView(ResourceUtil.getResId(context, "layout", "yxf_dialog_vertify"));
        //点击外部不消失属性
        if (mode == 0) {
            setCanceledOnTouchOutside(false);
        }
        // Sizes the window to the screen measured from activity, which is null unless it was
        // passed in or the context is an Activity.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.getScreenWidth(activity);
        wl.height = DisplayUtil.getScreenHeight(activity);
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        smsButton = findViewById(ResourceUtil.getResId(context, "id", "btn_sms"));
        voiceButton = findViewById(ResourceUtil.getResId(context, "id", "btn_voice"));
        cancelView = findViewById(ResourceUtil.getResId(context, "id", "iv_cancel"));


        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                if (listener != null) listener.clickSms();
                dismiss();
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.clickVoice();
                dismiss();

            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling notifies no listener.
                dismiss();
            }
        });
    }
}
