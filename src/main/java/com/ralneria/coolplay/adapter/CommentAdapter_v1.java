/*
 * Shows a post's comments as one flat list in which top comments and the replies loaded for them
 * sit side by side, each reply directly under its top comment or under the replies before it.
 * loadChildComment asks PostService for a page of one top comment's replies and inserts them into
 * the shared list. hideChildCommentV1 removes that run of rows again. bindChildToggle chooses
 * between the two from the top comment's nextPage and displayChildComments state. Both methods
 * change the caller's list in place and notify the exact rows they touch.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.PostViewModel;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post. Top comments (type 0) can show their replies right below them; the
 * replies shown are rows of the same list, each pointing to its top comment through
 * parentComment. The post comes from the fragment's activity-scoped PostViewModel.
 */
public class CommentAdapter_v1 extends RecyclerView.Adapter<CommentAdapter_v1.ViewHolder> {

    /**
     * View types. Only a null or 0 comment type maps to TYPE_ROOT; every other type maps to
     * TYPE_CHILD.
     */
    private static final int TYPE_ROOT = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * The limit sent with each request for replies.
     */
    private static final int PAGE_SIZE = 20;

    private final Context context;
    /**
     * The caller's list, which loadChildComment and hideChildCommentV1 change in place. Other
     * changes to it need their own notify call.
     */
    private final List<Comment> comments;
    /**
     * Supplies the activity for the shared PostViewModel, and isAdded tells whether an answer that
     * arrives late is still wanted.
     */
    private final Fragment fragment;
    /**
     * May stay null; every click handler checks it before calling.
     */
    private CommentClickListener listener;

    public CommentAdapter_v1(Context context, List<Comment> comments, Fragment fragment) {
        this.context = context;
        this.comments = comments;
        this.fragment = fragment;
    }

    public void setCommentClickListener(CommentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the next page of root's replies (the first when its nextPage is empty) and shows them
     * after the replies already shown.
     */
    public void loadChildComment(Comment root) {
        // The model is scoped to the activity, so it is the instance the post screen holds. Its
        // post must already be set, because post.id is read while the request is built.
        PostViewModel viewModel = ViewModelProviders.of(fragment.requireActivity()).get(PostViewModel.class);
        ArrayMap<String, Object> params = new ArrayMap<>();
        // An empty nextPage means the first page, so no "next" is sent.
        if (!TextUtils.isEmpty(root.getNextPage())) {
            params.put("next", root.getNextPage());
        }
        params.put("top_comment_id", root.getId());
        params.put("limit", PAGE_SIZE);
        RetrofitManager.getInstance().createRequest(PostService.class).getComments(viewModel.post.id, params).enqueue(new HttpCallBack<CommentListData>() {
            @Override
            public void onSuccess(CommentListData data) {
                // The position is looked up again when the answer arrives, because rows may have
                // been added or removed while the request ran. The page is dropped if root has
                // left the list (-1) or the fragment is detached.
                int rootPosition = comments.indexOf(root);
                if (!fragment.isAdded() || rootPosition < 0) {
                    return;
                }
                // A missing body or list becomes an empty page. Root is then still marked as
                // expanded, and its nextPage is reset to "".
                List<Comment> page = data == null || data.list == null ? new ArrayList<>() : data.list;
                for (Comment child : page) {
                    child.setParentComment(root);
                    // Type 1 makes getItemViewType draw these rows as replies. Type 2 is kept so
                    // that onBindViewHolder can show the "reply to" name.
                    if (child.getType() == null || child.getType() == 0) {
                        child.setType(1);
                    }
                }
                // Skips past replies already shown for root, compared by reference. Example: root
                // at 3 with replies at 4 and 5 gives insertAt 6, so the new page follows the old
                // one.
                int insertAt = rootPosition + 1;
                while (insertAt < comments.size() && comments.get(insertAt).getParentComment() == root) {
                    insertAt++;
                }
                comments.addAll(insertAt, page);
                // The root keeps its own copy of what is shown. hideChildCommentV1 later uses that
                // list to find the rows to remove.
                root.getChildCommentList().addAll(page);
                // A null next becomes "", so the toggle then offers to hide the replies instead of
                // loading more.
                root.setNextPage(data == null || data.next == null ? "" : data.next);
                root.setDisplayChildComments(true);
                notifyItemRangeInserted(insertAt, page.size());
                // Rebinds the root row so its toggle text matches the new nextPage and display
                // state.
                notifyItemChanged(rootPosition);
            }

            @Override
            public void onError(int code, String msg) {
                // On failure only a message is shown; root's state and the list stay as they were.
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Takes the shown replies of root (those of children right below rootPosition) out of the list
     * and marks root as collapsed. children itself is left as it is.
     */
    public void hideChildCommentV1(List<Comment> children, Comment root, int rootPosition) {
        // Removes the unbroken run of rows just below rootPosition that are in children (by
        // equals). Example: rootPosition 3, rows 4 and 5 in children, row 6 not: end is 6, and
        // rows 4 to 5 are removed. rootPosition must be root's current position.
        int start = rootPosition + 1;
        int end = start;
        while (end < comments.size() && children.contains(comments.get(end))) {
            end++;
        }
        comments.subList(start, end).clear();
        notifyItemRangeRemoved(start, end - start);
        root.setDisplayChildComments(false);
        notifyItemChanged(rootPosition);
    }

    @Override
    public int getItemViewType(int position) {
        Integer type = comments.get(position).getType();
        // Type 2 and any other non-zero value count as a reply row.
        return type == null || type == 0 ? TYPE_ROOT : TYPE_CHILD;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ROOT ? R.layout.item_post_comment : R.layout.item_post_child_comment;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        boolean isRoot = getItemViewType(position) == TYPE_ROOT;
        // "X reply to Y" applies only to reply rows of type 2 that name a target. All other rows
        // show just the author's name.
        if (!isRoot && comment.getType() == 2 && !TextUtils.isEmpty(comment.getToNick())) {
            holder.tv_nick.setText(context.getString(R.string.comment_reply_to, comment.getFromNick(), comment.getToNick()));
        } else {
            holder.tv_nick.setText(comment.getFromNick());
        }
        holder.tv_content.setText(comment.getContent());
        holder.tv_created.setText(comment.createdAt);
        GlideLoadUtils.glideLoadCirclePicture(context, comment.getFromAvatar(), holder.iv_avatar);

        // The author is built from the comment's own fields (see author), not loaded from
        // elsewhere.
        holder.iv_avatar.setOnClickListener(v -> {
            if (listener != null) {
                listener.avatarClick(author(comment));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                // Positions are read at click time, not taken from the bind, because inserts and
                // removals shift rows without rebinding them.
                listener.commentItemLongClick(holder.getAdapterPosition());
            }
            return true;
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (isRoot) {
                listener.commentItemClick(comment, holder.getAdapterPosition());
            } else {
                // The reply's parentComment is the top comment that loadChildComment set on it.
                listener.childCommentItemClick(comment.getParentComment(), comment.getId(), holder.getAdapterPosition(), author(comment));
            }
        });

        if (isRoot) {
            bindChildToggle(holder, comment);
        }
    }

    /** Root rows: "show N replies", "show more replies" or "hide replies". */
    private void bindChildToggle(ViewHolder holder, Comment root) {
        // Without replies the toggle is hidden, and no click handler is set.
        if (root.getChildSize() <= 0) {
            holder.tv_childToggle.setVisibility(View.GONE);
            return;
        }
        holder.tv_childToggle.setVisibility(View.VISIBLE);
        boolean more = !TextUtils.isEmpty(root.getNextPage());
        if (!root.isDisplayChildComments()) {
            // Collapsed: shows the reply count. Expanded with more pages: "more". Expanded and
            // complete: "hide".
            holder.tv_childToggle.setText(context.getString(R.string.comment_show_replies, root.getChildSize()));
        } else if (more) {
            holder.tv_childToggle.setText(R.string.comment_more_replies);
        } else {
            holder.tv_childToggle.setText(R.string.comment_hide_replies);
        }
        holder.tv_childToggle.setOnClickListener(v -> {
            // A tap loads when root is collapsed or has more pages; otherwise it hides the
            // replies.
            if (!root.isDisplayChildComments() || !TextUtils.isEmpty(root.getNextPage())) {
                loadChildComment(root);
            } else {
                // The rows are removed before the child list is cleared, because the list is what
                // identifies them. Clearing it and resetting nextPage makes the next expand start
                // again from the first page.
                hideChildCommentV1(root.getChildCommentList(), root, holder.getAdapterPosition());
                root.getChildCommentList().clear();
                root.setNextPage("");
            }
        });
    }

    /**
     * Only uid, name and avatar are filled, from the comment's "from" fields.
     */
    private static User author(Comment comment) {
        User user = new User(comment.getFromUid());
        user.setUsername(comment.getFromNick());
        user.setAvatar(comment.getFromAvatar());
        return user;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_avatar;
        final TextView tv_nick;
        final TextView tv_content;
        final TextView tv_created;
        final TextView tv_childToggle;

        ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_nick = itemView.findViewById(R.id.tv_nick);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_created = itemView.findViewById(R.id.tv_created);
            tv_childToggle = itemView.findViewById(R.id.tv_child_toggle);
        }
    }

    public interface CommentClickListener {
        /** Leave reply mode. */
        void clearCommentTarget();

        void commentItemLongClick(int position);

        /** A top comment was tapped: reply to it. */
        void commentItemClick(Comment comment, int position);

        void removeCommentPraise(Comment comment, int position);

        void addCommentPraise(Comment comment, int position);

        /**
         * Gets the User built by author, which carries only uid, name and avatar.
         */
        void avatarClick(User user);

        /** A reply was tapped: reply to it (childId) under its top comment (rootComment). */
        void childCommentItemClick(Comment rootComment, String childId, int position, User user);
    }
}
