/*
 * Fills the shared confirm layout with the privacy policy title, text and an agree label, then
 * wires its two buttons.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneria.coolplay.R;

/**
 * Asks for consent to the privacy policy. Confirm calls the listener; cancel cancels the dialog.
 */
public class PrivacyPolicyDialog extends Dialog {

    /**
     * May be set any time before the agree button is tapped; it is read only then.
     */
    private ConfirmListener confirmListener;

    public PrivacyPolicyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.privacy_policy_title);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.privacy_policy_content);
        ((TextView) findViewById(R.id.btn_confirm)).setText(R.string.agree);
        // cancel, unlike dismiss, also triggers any cancel listener set on the dialog, so a caller
        // can tell refusal from consent.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Closes first, then calls the listener; with none set, agreeing only closes the
            // dialog.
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
