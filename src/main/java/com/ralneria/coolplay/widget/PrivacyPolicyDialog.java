package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ralneria.coolplay.R;

/**
 * Asks for consent to the privacy policy. Confirm calls the listener; cancel cancels the dialog.
 */
public class PrivacyPolicyDialog extends Dialog {

    private ConfirmListener confirmListener;

    public PrivacyPolicyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirmListener();
            }
        });
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirmListener();
    }
}
