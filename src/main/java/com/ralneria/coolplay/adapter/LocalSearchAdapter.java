/*
 * Shows one row per conversation that a local search found: the other party's name, then either
 * the one matching message or a count of matches. Names and messages get their search keyword
 * coloured by highlight. When the conversation carries no user, the user is looked up in the local
 * database by conversation id.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.conversation.Conversation;

import java.util.List;

/**
 * One row per conversation found by a local search: who it is with, and the matching message or
 * how many messages match.
 */
public class LocalSearchAdapter extends RecyclerView.Adapter<LocalSearchAdapter.ViewHolder> {

    private final Context context;
    private final List<Conversation> conversationList;
    private final InteractionListener listener;

    public LocalSearchAdapter(Context context, List<Conversation> conversationList, InteractionListener listener) {
        this.context = context;
        this.conversationList = conversationList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_local_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Conversation conversation = conversationList.get(position);
        // A conversation may come without a user. The stored user with its id then gives the name,
        // or the id itself is shown if none is stored.
        User user = conversation.getToUser();
        if (user == null) {
            // Found by its messages alone: the user, when kept, names the row.
            user = DBManager.getInstance().getDaoSession().getUserDao().load(conversation.getCId());
        }
        // Username is preferred, then nickname. The highlight keyword is taken from the user
        // object, so a loaded user may carry none.
        String name = user == null ? null : (user.getUsername() != null ? user.getUsername() : user.getNickname());
        holder.tv_name.setText(highlight(name != null ? name : conversation.getCId(), user == null ? null : user.getHighlightKeyWord()));
        int count = conversation.getMessages().size();
        // One match shows the message with its keyword coloured. Several show only the count. None
        // clears the text, so a recycled row shows nothing stale.
        if (count == 1) {
            Message message = conversation.getMessages().get(0);
            holder.tv_content.setText(highlight(message.getContent(), message.getHighlightKeyWord()));
        } else if (count > 1) {
            holder.tv_content.setText(context.getString(R.string.local_search_message_count, count));
        } else {
            holder.tv_content.setText("");
        }
        // Rows react only to a long press, and the listener gets the position at press time. The
        // listener must not be null.
        holder.itemView.setOnLongClickListener(v -> {
            listener.onLongClick(holder.getAdapterPosition(), conversation);
            return true;
        });
    }

    /** The text with each occurrence of the keyword in the app's colour. */
    private CharSequence highlight(String text, String keyword) {
        // A null text is returned as null, and an empty keyword leaves the text plain.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        int color = context.getResources().getColor(R.color.colorPrimary);
        // Each search restarts after the end of the last match, so matches never overlap. Example:
        // "aaa" with "aa" colours only 0 to 2, since the next search from 2 finds nothing.
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public int getItemCount() {
        return conversationList.size();
    }

    public interface InteractionListener {
        void onLongClick(int position, Conversation conversation);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_name;
        final TextView tv_content;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
