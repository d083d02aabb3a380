/*
 * Shows one row per topic with its title and how many have joined.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Topic;

import java.util.List;

/**
 * One row per topic: its title and how many have joined.
 */
public class MyCollectionActivityListAdapter extends RecyclerView.Adapter<MyCollectionActivityListAdapter.ViewHolder> {

    private final Context context;
    private final List<Topic> topics;

    public MyCollectionActivityListAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Topic topic = topics.get(position);
        holder.tv_title.setText(topic.getTitle());
        Integer joined = topic.getNumberOfJoin();
        // A missing join count is shown as 0.
        holder.tv_join_count.setText(context.getString(R.string.topic_join_count, joined == null ? 0 : joined));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_title;
        final TextView tv_join_count;

        ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_join_count = itemView.findViewById(R.id.tv_join_count);
        }
    }
}
