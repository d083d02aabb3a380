/*
 * Shows one row per notice with its text and time. A tap passes the row's current position to
 * onMessageRead, and a long press passes the message to onItemLongClick. getText builds the text
 * of a contact invite that has no content from its JSON extra.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.DateUtils;

import java.util.List;

/**
 * One row per notice: its text and time. A tap marks it read, a long press asks to delete it.
 */
public class SystemNotifyAdapter extends RecyclerView.Adapter<SystemNotifyAdapter.ViewHolder> {

    /** Sub type of a contact invite notice, whose extra is the Contact as JSON. */
    public static final int SUB_TYPE_CONTACT_INVITE = 1;

    private final Context context;
    private final List<Message> messageList;
    private final NotifyMessageInteractionListener listener;

    public SystemNotifyAdapter(Context context, List<Message> messageList, NotifyMessageInteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_system_notify, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Message message = messageList.get(position);
        holder.tv_content.setText(getText(message));
        holder.tv_time.setText(message.getCreated() == null ? "" : DateUtils.getTimestampString(message.getCreated()));
        // The position is read at tap time, and the listener decides what marking as read means.
        holder.itemView.setOnClickListener(v -> listener.onMessageRead(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(message);
            return true;
        });
    }

    /** The notice's text; a contact invite kept on this device has none and is told from its extra. */
    private String getText(Message message) {
        // Content is used as it stands when it is non-empty, when the message is not an invite, or
        // when there is no extra.
        if (!TextUtils.isEmpty(message.getContent()) || message.getSubType() != SUB_TYPE_CONTACT_INVITE || message.getExtra() == null) {
            return message.getContent();
        }
        // fastjson reads the extra into a Contact.
        Contact contact = JSONObject.parseObject(message.getExtra(), Contact.class);
        User user = contact.getUser();
        // Username is preferred, then phone; with no user the name is empty.
        String name = user == null ? "" : user.getUsername() != null ? user.getUsername() : user.getPhone();
        return context.getString(R.string.contact_invite_notice, name, contact.getInviteMessage());
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_content;
        final TextView tv_time;

        ViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
