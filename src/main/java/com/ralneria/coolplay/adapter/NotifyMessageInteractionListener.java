package com.ralneria.coolplay.adapter;

import com.ralneria.coolplay.domain.Message;

/**
 * What a notice list tells its screen.
 */
public interface NotifyMessageInteractionListener {
    void onMessageRead(int position);

    void onItemLongClick(Message message);
}
