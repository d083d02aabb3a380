/*
 * Text and button setup waits for onCreate, which runs on the first show, so the values given to
 * the constructors and to setContentGravity must be in place before then. Both buttons dismiss the
 * dialog first and only then call their listener, which is read at click time.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.coolplay.R;

/**
 * A title, a message and a confirm button, with a cancel button where asked.
 */
public class ConfirmDialog extends Dialog {

    private final String title;
    private final String message;
    private final String confirmText;
    private final String cancelText;
    private final boolean showCancel;
    /**
     * -1 means the layout's own gravity is kept.
     */
    private int contentGravity = -1;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public ConfirmDialog(Context context, String title, String message) {
        this(context, title, message, false);
    }

    public ConfirmDialog(Context context, String title, String message, boolean showCancel) {
        // The button texts come from string resources.
        this(context, title, message, context.getString(R.string.confirm), context.getString(R.string.cancel), showCancel);
    }

    public ConfirmDialog(Context context, String title, String message, String confirmText, String cancelText, boolean showCancel) {
        super(context);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.showCancel = showCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        // Stretches the window to the screen's full width, with height set by content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        TextView content = findViewById(R.id.tv_content);
        content.setText(message);
        // Applied only in onCreate, so setting it after the first show has no effect.
        if (contentGravity != -1) {
            content.setGravity(contentGravity);
        }
        Button confirm = findViewById(R.id.btn_confirm);
        confirm.setText(confirmText);
        // Dismissing before the callback lets the listener open another dialog without this one
        // staying on top; with no listener the click only closes.
        confirm.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.confirm();
            }
        });
        Button cancel = findViewById(R.id.btn_cancel);
        cancel.setText(cancelText);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no room.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) {
                cancelListener.cancel();
            }
        });
    }

    public void setContentGravity(int gravity) {
        contentGravity = gravity;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface ConfirmListener {
        void confirm();
    }

    public interface CancelListener {
        void cancel();
    }
}
