/*
 * Builds a loading dialog from a layout and leaves show and dismiss to the caller.
 */
package com.solmelix.yipark.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.solmelix.yipark.R;

/**
 * 加载中对话框
 */
public class ProgressDialogUtil {

    /**
     * 返回一个“加载中”对话框，由调用者 show 和 dismiss。
     * Dialog.dismiss 在非主线程调用时会自己 post 到对话框的主线程执行。
     */
    public static AlertDialog returnProgressDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(LayoutInflater.from(context).inflate(R.layout.fragment_progress_dialog_layout, null))
                .create();
        // Touching outside no longer closes it; cancelable is left unchanged, so Back still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
