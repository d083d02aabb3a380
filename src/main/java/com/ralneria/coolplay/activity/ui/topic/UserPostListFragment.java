/*
 * Fills a RecyclerView from PostViewModel.postListLiveData and uses next as the paging cursor: a
 * refresh clears it and load-more sends it. Each result either replaces the list or is appended,
 * depending on whether next was empty when the result arrived. Deletions come back through
 * deletePostSuccess with the removed row's position.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.UserPostListAdapter;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the user whose home page this is (PostViewModel.targetUserId, set by the
 * activity), page by page. A post opens its detail; the author may delete one by long press.
 */
public class UserPostListFragment extends BaseFragment implements UserPostListAdapter.InteractionListener {

    private PostViewModel mViewModel;
    private SmartRefreshLayout refreshLayout;
    private UserPostListAdapter adapter;
    /**
     * Shared with the adapter by reference; it is changed here and the adapter is then notified.
     */
    private final List<Post> postList = new ArrayList<>();
    /** Cursor of the page asked for last; empty for the first page. */
    private String next;

    public static UserPostListFragment newInstance() {
        return new UserPostListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_post_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(getActivity()).get(PostViewModel.class);
        RecyclerView rv_posts = view.findViewById(R.id.rv_posts);
        adapter = new UserPostListAdapter(mContext, postList, this);
        rv_posts.setLayoutManager(new LinearLayoutManager(mContext));
        rv_posts.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(layout -> {
            // Clearing the cursor makes the observer treat the coming result as a first page and
            // replace the list.
            next = null;
            mViewModel.getPostList(next, mViewModel.targetUserId);
        });
        refreshLayout.setOnLoadMoreListener(layout -> mViewModel.getPostList(next, mViewModel.targetUserId));

        mViewModel.postListLiveData.observe(getViewLifecycleOwner(), data -> {
            // Null is a failed load: both indicators stop and the list stays.
            if (data == null || data.getList() == null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                return;
            }
            // An empty cursor means this result answers a first-page request. For example, a first
            // load with next null returns a page whose next is abc, so the list is replaced and
            // next becomes abc; a load-more then sends abc, and its page is appended.
            if (TextUtils.isEmpty(next)) {
                refreshLayout.finishRefresh();
                postList.clear();
            }
            // An empty cursor from the server marks the last page and turns load-more off.
            if (TextUtils.isEmpty(data.getNext())) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
            postList.addAll(data.getList());
            adapter.notifyDataSetChanged();
            // Updated last, because the checks above still need the cursor of the request that
            // produced this result.
            next = data.getNext();
        });
        mViewModel.deletePostSuccess.observe(getViewLifecycleOwner(), position -> {
            // intValue selects List.remove(int) by index; remove(Object) would instead look for an
            // Integer in a list of posts.
            postList.remove(position.intValue());
            adapter.notifyItemRemoved(position);
        });
        // First load; for a new fragment next is null, so the result is handled as a first page.
        mViewModel.getPostList(next, mViewModel.targetUserId);
    }

    @Override
    public void onPostClick(Post post) {
        PostDetailActivity.startActivity(mContext, post.id);
    }

    @Override
    public void onPostLongClick(Post post, int position) {
        // Only the logged-in author, whose user id equals the post's uid as a string, gets the
        // delete dialog; confirming passes the row position so the deletion can report it back.
        if (Helper.getInstance().isLoggedIn() && String.valueOf(post.uid).equals(UserProfileManager.getInstance().getUserID())) {
            ConfirmDialog dialog = new ConfirmDialog(mContext, "提示", getString(R.string.user_post_delete), true);
            dialog.setConfirmListener(() -> mViewModel.deletePost(post, position));
            dialog.show();
        }
    }
}
