/*
 * Wraps one ProgressDialog: show() creates and displays it, and dismiss() closes the one from the
 * latest show().
 */
package com.bellevex.juniorstrong.MyViews;

import android.app.ProgressDialog;
import android.content.Context;

/** 加载中遮罩对话框 */
public class DialogMask {
    private ProgressDialog dialog;

    public void show(Context context, String message) {
        dialog = ProgressDialog.show(context, null, message);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
