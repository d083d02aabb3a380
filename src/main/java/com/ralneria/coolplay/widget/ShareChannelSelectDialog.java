/*
 * Builds a full-width dialog anchored to the bottom, with two share choices and a cancel row; each
 * choice closes the dialog and then calls its own listener method, while cancel only closes it.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ralneria.coolplay.R;

/**
 * Asks where to share: a WeChat chat or WeChat Moments. Sits at the bottom of the screen.
 */
public class ShareChannelSelectDialog extends Dialog {

    /**
     * Given at construction and fixed; both choice rows call it.
     */
    private final InteractionListener listener;

    public ShareChannelSelectDialog(Context context, InteractionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_channel_select);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the window to the screen bottom; the line above makes it full width.
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_share_wechat).setOnClickListener(v -> {
            dismiss();
            listener.weChat();
        });
        findViewById(R.id.tv_share_moments).setOnClickListener(v -> {
            dismiss();
            // The moments row calls weChatFriend, while the chat row above calls weChat.
            listener.weChatFriend();
        });
        findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dismiss());
    }

    public interface InteractionListener {
        /** Share to WeChat Moments. */
        void weChatFriend();

        /** Share to a WeChat chat. */
        void weChat();
    }
}
