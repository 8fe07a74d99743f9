/*
 * Keeps the system soft keyboard off one field of one activity, so a custom key dialog can take
 * its place.
 */
package com.solmelix.yipark.tool;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 让输入框不弹出系统键盘（改用车牌键盘）
 */
public class KeyboardUtil {

    private final EditText mEditText;
    private final Activity mActivity;

    public KeyboardUtil(EditText editText, Activity activity) {
        mEditText = editText;
        mActivity = activity;
    }

    /**
     * 隐藏系统键盘，并让该输入框获得焦点时不再弹出
     */
    public void hideSoftInputMethod() {
        // This mode applies to the whole activity window, not just this field.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Focusing the field no longer opens the soft keyboard.
        mEditText.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
