/*
 * Binds a list of UserData, held by reference rather than copied, to RecyclerView rows built from
 * item_topic_join_user. Each bind puts the nickname in the text view and hands the avatar URL to
 * GlideLoadUtils, which draws it as a circle. The caller changes the list and then notifies the
 * adapter.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.bean.UserData;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

/**
 * One row per user who joined a topic: avatar and name.
 */
public class TopicJoinUserAdapter extends RecyclerView.Adapter<TopicJoinUserAdapter.ViewHolder> {

    private final Context context;
    /**
     * Read on every bind and count, so the caller must keep it non-null.
     */
    private final List<UserData> users;

    public TopicJoinUserAdapter(Context context, List<UserData> users) {
        this.context = context;
        this.users = users;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent so the layout params resolve, but not attached, because
        // RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_join_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserData user = users.get(position);
        holder.tv_name.setText(user.getNickname());
        GlideLoadUtils.glideLoadCirclePicture(context, user.getAvatar(), holder.iv_avatar);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up the two views once per row, so recycled rows skip findViewById when rebound.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_avatar;
        final TextView tv_name;

        ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
