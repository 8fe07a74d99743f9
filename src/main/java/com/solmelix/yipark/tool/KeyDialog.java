/*
 * Shows a bottom-anchored, undimmed dialog whose keys are rebuilt whenever the bound EditText goes
 * from empty to non-empty or back. An empty field gets province abbreviation rows, any other
 * content gets digit and letter rows, and every layout ends with a delete and done row. show
 * records the instance in a static field, and showKeyboard later binds that instance to a field
 * and redraws it, so show has to run before showKeyboard for keys to reach a field. Key clicks go
 * through input and delete, which edit the field's Editable in place.
 */
package com.solmelix.yipark.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solmelix.yipark.R;

/**
 * 车牌键盘：屏幕底部的对话框。先选省份简称，再输入字母和数字，最多 8 位。
 */
public class KeyDialog extends Dialog {

    /**
     * showKeys cuts this into slices of PROVINCES_PER_ROW characters, and each character becomes
     * one key.
     */
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    /**
     * Each string becomes one row and each character one key; the longest row has ten keys,
     * matching the row weight sum of 10.
     */
    private static final String[] LETTER_ROWS = {"1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
    private static final int PROVINCES_PER_ROW = 8;
    /**
     * Once the field holds this many characters, input ignores further keys.
     */
    private static final int MAX_LENGTH = 8;

    /**
     * 最近显示的键盘，由 showKeyboard 绑定到输入框
     */
    private static KeyDialog lastShown;

    /**
     * Holds every key row; showKeys empties and refills it on each layout change.
     */
    private final LinearLayout keyRows;
    /**
     * Stays null until showKeyboard binds a field; while it is null, input and delete return
     * without doing anything.
     */
    private EditText target;

    private KeyDialog(Context context) {
        super(context);
        // Must be requested before setContentView, because window features cannot be added once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_key_dialog_layout, null);
        keyRows = (LinearLayout) view.findViewById(R.id.id_key_rows);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D1D5DB")));
        window.setGravity(Gravity.BOTTOM);
        // Full width and only as tall as the key rows, so the keyboard sits along the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // target is still null here, so the first layout is always the province rows.
        showKeys();
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public KeyDialog create() {
            return new KeyDialog(mContext);
        }
    }

    @Override
    public void show() {
        super.show();
        // Recorded after super.show so a later showKeyboard call finds this instance.
        lastShown = this;
    }

    /**
     * 把最近显示的键盘绑定到输入框，并收起系统键盘
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // If no dialog has been shown yet, the system keyboard is still hidden but no field is
        // bound.
        if (lastShown != null) {
            lastShown.target = editText;
            // Redraws for the new field's content; for example, a field already holding "京A" gets
            // the letter rows.
            lastShown.showKeys();
        }
    }

    /**
     * 输入框为空时显示省份简称，否则显示数字和字母
     */
    private void showKeys() {
        keyRows.removeAllViews();
        if (target == null || target.getText().length() == 0) {
            for (int i = 0; i < PROVINCES.length(); i += PROVINCES_PER_ROW) {
                // Math.min trims the last slice, so the 31 province characters give rows of 8, 8,
                // 8 and 7 keys.
                addRow(PROVINCES.substring(i, Math.min(i + PROVINCES_PER_ROW, PROVINCES.length())));
            }
        } else {
            for (String row : LETTER_ROWS) {
                addRow(row);
            }
        }
        // Delete and done each weigh 5 of the row's 10, so together they fill the row.
        LinearLayout row = newRow();
        Button delete = newKey("删除", 5);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        row.addView(delete);
        Button done = newKey("完成", 5);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        row.addView(done);
        keyRows.addView(row);
    }

    private void addRow(String keys) {
        LinearLayout row = newRow();
        for (int i = 0; i < keys.length(); i++) {
            // Copied into a final local so each listener keeps its own key text.
            final String key = String.valueOf(keys.charAt(i));
            Button button = newKey(key, 1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input(key);
                }
            });
            row.addView(button);
        }
        keyRows.addView(row);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        // A weight-1 key takes a tenth of the width, so a 10-key row is full and the 7-key ZXCVBNM
        // row stays centred with gaps on both sides.
        row.setWeightSum(10);
        return row;
    }

    private Button newKey(String text, float weight) {
        // Converts dp to pixels; at density 2.0 a key is 96 px tall with 4 px margins.
        float density = getContext().getResources().getDisplayMetrics().density;
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(16);
        // Clearing both minimum widths lets a zero-width weighted key shrink below the default
        // Button width.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * density), weight);
        int margin = (int) (2 * density);
        params.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(params);
        return button;
    }

    private void input(String key) {
        if (target == null) {
            return;
        }
        Editable text = target.getText();
        if (text.length() >= MAX_LENGTH) {
            return;
        }
        // Appends at the end whatever the cursor position, and setSelection then moves the cursor
        // after the new character.
        text.append(key);
        target.setSelection(text.length());
        // Only the first character switches the layout from provinces to letters; later keys leave
        // the rows as they are.
        if (text.length() == 1) {
            showKeys();
        }
    }

    private void delete() {
        if (target == null) {
            return;
        }
        Editable text = target.getText();
        if (text.length() > 0) {
            // Always removes the last character, wherever the cursor sits.
            text.delete(text.length() - 1, text.length());
            target.setSelection(text.length());
            // The field is empty again, so the province rows come back.
            if (text.length() == 0) {
                showKeys();
            }
        }
    }
}
