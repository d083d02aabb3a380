/*
 * Shows a centered dialog with a title, a text field and confirm and cancel actions. The title is
 * stored at construction and applied in onCreate, once the layout exists. Confirm passes the
 * field's raw text, which may be empty, to the optional confirm listener. Cancel calls the
 * optional cancel listener. Both actions close the dialog whether or not a listener is set.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ralneria.coolplay.R;

public class StringInputDialog extends AlertDialog {
    private static final String TAG = "StringInputDialog";
    private TextView tv_confirm;
    private TextView tv_errorMsg;
    private View rl_confirm;
    private View rl_cancel;
    private EditText et_input;
    private TextView tv_title;
    private String title;
    /**
     * The title is only stored here, because the title view does not exist until onCreate sets the
     * content.
     */
    public StringInputDialog(@NonNull Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_string_input_dialog);
        // A transparent window background lets the layout's own background shape show without the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Makes the window 80% of the screen width; on a 1080-pixel-wide screen, for example, that
        // is 864 pixels.
        params.width = (int) (dm.widthPixels * 0.8);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(this.title);
        // The field is looked up by the et_donation_amount id that the layout uses.
        et_input = findViewById(R.id.et_donation_amount);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_errorMsg = findViewById(R.id.tv_error_msg);
        rl_confirm = findViewById(R.id.rl_confirm);

        //点击确定
        rl_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed, without trimming or checks, so the listener must
                // handle empty input.
                if (confirmListener != null) {
                    confirmListener.confirm(et_input.getText().toString());
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        //点击删除图标
        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon only clears the field and leaves the dialog open.
                et_input.setText("");
            }
        });

        //点击取消
        rl_cancel = findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.cancel();
                    dismiss();
                } else {
                    dismiss();
                }

            }
        });
    }

    /**
     * 确认监听
     */
    public interface ConfirmListener {
        void confirm(String text);
    }

    /**
     * Optional; set it before the dialog is shown so a confirm tap reaches it.
     */
    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public interface CancelListener {
        void cancel();
    }

    private CancelListener cancelListener;

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }
}
