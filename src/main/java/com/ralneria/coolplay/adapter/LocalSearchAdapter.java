package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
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
        User user = conversation.getToUser();
        String name = user == null ? null : (user.getNickname() != null ? user.getNickname() : user.getUsername());
        holder.tv_name.setText(name != null ? name : conversation.getCId());
        int count = conversation.getMessages().size();
        if (count == 1) {
            holder.tv_content.setText(conversation.getMessages().get(0).getContent());
        } else if (count > 1) {
            holder.tv_content.setText(context.getString(R.string.local_search_message_count, count));
        } else {
            holder.tv_content.setText("");
        }
        holder.itemView.setOnLongClickListener(v -> {
            listener.onLongClick(holder.getAdapterPosition(), conversation);
            return true;
        });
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
