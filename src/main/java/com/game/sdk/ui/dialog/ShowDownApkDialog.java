/*
 * Offers a game package download when the dialog is shown over the full screen. Cancel dismisses
 * the dialog and logs out through YXFSDKManager.LoginOut(true). Confirm dismisses it and then
 * picks one of two routes. When downloadType is "0" and write-storage permission is granted, it
 * downloads in-app through ApiClient.downloadApk; otherwise it opens the download page for
 * downloadUrl.
 */
package com.game.sdk.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DisplayUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class ShowDownApkDialog extends Dialog {

    Context context;
    Button cancelButton,confirmButton;
    Activity activity;
    /**
     * Used by both routes: as the file source for an in-app download, or as the page to open.
     */
    String downloadUrl;
    /**
     * The in-app route is taken only when this equals "0"; any other value, including null, opens
     * the download page.
     */
    public String downloadType;
    public int mode = 0;

    /**
     * All download details come through this constructor; the single-argument one leaves
     * downloadUrl and downloadType null.
     */
    public ShowDownApkDialog(@NonNull Context context, @StyleRes int themeResId, int mode,final Activity activity,
                             final String downloadUrl, final String downloadType) {
        super(context, themeResId);
        this.context = context;
        this.mode = mode;
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.downloadType = downloadType;
    }

    public ShowDownApkDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no context the layout is never set, so the buttons stay unwired.
        if (context == null) {
            LogUtil.getInstance("-----ShowVertifyDialog-----").d("onCreate-----ShowVertifyDialog========= ");
            return;
        }
        //加载布局
        setContentView(ResourceUtil.getResId(context, "layout", "yxf_dialog_downapk"));
        //点击外部不消失属性
        if (mode == 0) {
            setCanceledOnTouchOutside(false);
        }
        // The window is sized to the screen measured from activity, which the single-argument
        // constructor sets only when the context is an Activity.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DisplayUtil.getScreenWidth(activity);
        wl.height = DisplayUtil.getScreenHeight(activity);
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        cancelButton = findViewById(ResourceUtil.getResId(context, "id", "btn_no"));
        confirmButton = findViewById(ResourceUtil.getResId(context, "id", "btn_yes"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining the download ends the session through LoginOut(true).
                dismiss();
                YXFSDKManager.getInstance(activity).LoginOut(true);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before either route starts, so a permission check that
                // fails still closes it.
                dismiss();
                if("0".equals(downloadType)){
                    // The in-app download runs only if write-storage permission is already
                    // granted; it is never requested here, and without it the code falls back to
                    // the download page.
                    if(ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED){
                        // The parts are joined with no separators. For example, game id "12" and
                        // package "com.x" give FILE_PATH_DOWN + "12com.xyxf.apk".
                        String downAddress = Constants.FILE_PATH_DOWN + SDKAppService.gameid +
                                context.getPackageName() + "yxf.apk";
                        LogUtil.getInstance("-----ShowVertifyDialog-----").d("downAddress : "+downAddress);
                        ApiClient.getInstance(context).downloadApk(downloadUrl,downAddress,activity,activity);
                    }else{//没有授予权限
                        ApiClient.getInstance(context).openDownloadPage(context,downloadUrl);
                    }
                }else{
                    ApiClient.getInstance(context).openDownloadPage(context,downloadUrl);
                }

            }
        });
    }
}
