/*
 * Shows a full-screen download progress dialog with a progress bar and a percentage label. The
 * caller shows it and then feeds it progress through updateProgress. Both views are looked up in
 * onCreate, so updates work only after the dialog has been created.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.util.DisplayUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class ShowDowningDialog extends Dialog {
    Context context;
    ProgressBar progressBar;
    Activity activity;
    TextView tipText;
    /**
     * Only mode 0 makes the dialog ignore outside taps.
     */
    public int mode = 0;

    /**
     * The activity is used only to measure the screen for the window size.
     */
    public ShowDowningDialog(@NonNull Context context, @StyleRes int themeResId, int mode, Activity activity) {
        super(context, themeResId);
        this.context = context;
        this.mode = mode;
        this.activity = activity;
    }

    public ShowDowningDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    /**
     * The label is integer percent of the bar's max, computed before the bar itself is updated.
     * For example, max 100 and progress 45 give "45%", and max 200 and progress 45 give "22%". The
     * bar's max must be non-zero, and the views must already exist from onCreate.
     */
    public void updateProgress(int progress){
        this.tipText.setText(progress * 100 / progressBar.getMax() + "%");
        this.progressBar.setProgress(progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no context the views stay null, and updateProgress cannot be used.
        if (context == null) {
            LogUtil.getInstance("-----ShowVertifyDialog-----").d("onCreate-----ShowVertifyDialog========= ");
            return;
        }
        //加载布局
        setContentView(ResourceUtil.getResId(context, "layout", "yxf_dialog_downing"));
        //点击外部不消失属性
        if (mode == 0) {
            setCanceledOnTouchOutside(false);
        }
        // Stretches the window to the screen size measured from activity and centres it.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.getScreenWidth(activity);
        wl.height = DisplayUtil.getScreenHeight(activity);
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        tipText = findViewById(ResourceUtil.getResId(context, "id", "tv_tip_content"));
        progressBar = findViewById(ResourceUtil.getResId(context, "id", "progressBar"));

    }
}
