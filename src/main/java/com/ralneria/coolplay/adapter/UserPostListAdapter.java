/*
 * Binds a caller-owned list of Post to rows inflated from item_user_post. Each row shows the
 * content text and one line formatted from user_post_counts with the creation time, like count and
 * comment count. Taps and long presses go to the InteractionListener given to the constructor. The
 * adapter calls that listener without a null check, so one must be supplied.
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
import com.ralneria.coolplay.domain.Post;

import java.util.List;

/**
 * One row per post of a user's home page: its text, time and counts.
 */
public class UserPostListAdapter extends RecyclerView.Adapter<UserPostListAdapter.ViewHolder> {

    private final Context context;
    private final List<Post> posts;
    private final InteractionListener listener;

    public UserPostListAdapter(Context context, List<Post> posts, InteractionListener listener) {
        this.context = context;
        this.posts = posts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Post post = posts.get(position);
        holder.tv_content.setText(post.content);
        holder.tv_counts.setText(context.getString(R.string.user_post_counts, post.createdAt, post.likeCount, post.commentCount));
        // Listeners are set again on each bind, so a recycled row reports the post now bound to
        // it, not an earlier one.
        holder.itemView.setOnClickListener(v -> listener.onPostClick(post));
        holder.itemView.setOnLongClickListener(v -> {
            // The position is read at press time rather than captured at bind, so it follows moves
            // made since. RecyclerView gives NO_POSITION (-1) while the row awaits a layout
            // update.
            listener.onPostLongClick(post, holder.getAdapterPosition());
            // Returning true consumes the long press, so no plain click fires after it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_content;
        final TextView tv_counts;

        ViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_counts = itemView.findViewById(R.id.tv_counts);
        }
    }

    public interface InteractionListener {
        void onPostClick(Post post);

        void onPostLongClick(Post post, int position);
    }
}
