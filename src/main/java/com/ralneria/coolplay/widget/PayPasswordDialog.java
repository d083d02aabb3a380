/*
 * Builds the pay password dialog from its layout, labels it by mode, and on confirm checks the
 * input before handing it to the one listener that fits the mode. The password must be exactly six
 * digits after trimming; outside mode 1 the limit field must also hold a whole number. Invalid
 * input marks the field and keeps the dialog open; valid input dismisses it first, then calls the
 * listener.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneria.coolplay.R;

/**
 * Asks for the 6-digit pay password. Modes: 0 set a new password and the password-free limit,
 * 1 enter the current password, 2 set a new password and limit (after a check), 3 enter the
 * password and change the limit. Mode 1 answers through OnConfirmListener, the others through
 * OnSetPassWordListener. A limit of -1 leaves the limit field empty, otherwise it is prefilled.
 */
public class PayPasswordDialog extends Dialog {

    public static final int MODE_NEW = 0;
    public static final int MODE_VERIFY = 1;
    public static final int MODE_RESET = 2;
    public static final int MODE_LIMIT = 3;

    /**
     * Set in the constructor and read only in onCreate; it decides the title, whether the limit
     * row shows, and which listener answers.
     */
    private final int mode;
    private final int limit;
    private OnConfirmListener onConfirmListener;
    private OnSetPassWordListener onSetPasswordListener;

    public PayPasswordDialog(Context context, int mode) {
        this(context, mode, -1);
    }

    public PayPasswordDialog(Context context, int mode, int limit) {
        super(context);
        this.mode = mode;
        this.limit = limit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_password);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = findViewById(R.id.tv_title);
        EditText etPassword = findViewById(R.id.et_pay_password);
        EditText etLimit = findViewById(R.id.et_pay_limit);
        // Modes 0 and 2 get the new-password title; 1, 3 and any other value get the
        // enter-password title.
        boolean newPassword = mode == MODE_NEW || mode == MODE_RESET;
        title.setText(newPassword ? R.string.pay_pwd_new : R.string.pay_pwd_input);
        if (mode == MODE_VERIFY) {
            findViewById(R.id.ll_pay_limit).setVisibility(View.GONE);
        } else if (limit >= 0) {
            etLimit.setText(String.valueOf(limit));
        }

        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String password = etPassword.getText().toString().trim();
            // Checked on the trimmed text: " 123456 " passes, while "12345" or "12a456" fails.
            if (!password.matches("\\d{6}")) {
                etPassword.setError(getContext().getString(R.string.pay_pwd_error));
                return;
            }
            if (mode == MODE_VERIFY) {
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onCommit(password);
                }
                return;
            }
            String limitText = etLimit.getText().toString().trim();
            if (TextUtils.isEmpty(limitText)) {
                etLimit.setError(getContext().getString(R.string.pay_limit_error));
                return;
            }
            int newLimit;
            try {
                // Text that parseInt rejects, such as "1.5" or a number past the int range, takes
                // the catch branch below.
                newLimit = Integer.parseInt(limitText);
            } catch (NumberFormatException e) {
                etLimit.setError(getContext().getString(R.string.pay_limit_error));
                return;
            }
            // Dismissed before the call, so the listener may open another dialog; with no listener
            // set, confirm only closes.
            dismiss();
            if (onSetPasswordListener != null) {
                onSetPasswordListener.onCommit(password, newLimit);
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
    }

    public void setOnSetPasswordListener(OnSetPassWordListener listener) {
        onSetPasswordListener = listener;
    }

    public interface OnConfirmListener {
        void onCommit(String password);
    }

    public interface OnSetPassWordListener {
        void onCommit(String password, int limit);
    }
}
