/*
 * Asks the user to confirm a voice verification call. Yes calls SendVerifyListener.yesVoice and
 * dismisses; No only dismisses. Unlike its sibling dialogs, it keeps its window at the default
 * size, set by the theme.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;

import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class ShowVertifyVoiceDialog extends Dialog {

    public int mode = 0;
    Context context;
    /**
     * May be null, which makes Yes behave like No.
     */
    SendVerifyListener listener;
    Button yesButton,noButton;
    Activity activity;

    public ShowVertifyVoiceDialog(@NonNull Context context, @StyleRes int themeResId, int mode,
                                  final Activity activity, final SendVerifyListener listener) {
        super(context, themeResId);
        this.context = context;
        this.mode = mode;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Unlike the sibling dialogs, this constructor does not set activity, so it stays null.
     */
    public ShowVertifyVoiceDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a context the layout is never set and neither button is wired.
        if (context == null) {
            LogUtil.getInstance("-----ShowVertifyVoiceDialog-----").d("onCreate-----ShowVertifyVoiceDialog========= ");
            return;
        }
        //加载布局
        setContentView(ResourceUtil.getResId(context, "layout", "yxf_dialog_vertify_voice"));
        //点击外部不消失属性
        if (mode == 0) {
            setCanceledOnTouchOutside(false);
        }

        noButton = findViewById(ResourceUtil.getResId(context, "id", "btn_no"));
        yesButton = findViewById(ResourceUtil.getResId(context, "id", "btn_yes"));


        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dialog closes.
                if (listener != null) listener.yesVoice();
                dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
