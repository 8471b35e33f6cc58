/*
 * Keeps at most one progress dialog in a static field. show closes any previous dialog first, and
 * dismissLoading closes the current one and does nothing when none is up.
 */
package com.game.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 
 * CLASS:加载中对话框
 */
public class LoadingDialogUtil {
    private static ProgressDialog dialog;

    public static void show(Context context, String msg) {
        dismissLoading();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Back cannot dismiss it, so every path that shows it must end in dismissLoading or
        // another show.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
