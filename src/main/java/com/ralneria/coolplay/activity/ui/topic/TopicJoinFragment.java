/*
 * Shows the users who joined the topic held by the shared view model, paging them in with
 * pull-to-refresh and load-more. The fragment keeps the paging cursor next and a list it hands to
 * the adapter; each page response either replaces that list when next is empty or is appended to
 * it, and then the cursor moves to the response's own next. Refresh clears the cursor before
 * asking again, load-more sends the stored one, and an empty next in a response marks the end of
 * the data.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.TopicJoinUserAdapter;
import com.ralneria.coolplay.bean.TopicJoinUserListData;
import com.ralneria.coolplay.bean.UserData;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.easeui.widget.MyTitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TopicJoinFragment extends BaseFragment {

    private TopicJoinViewModel mViewModel;
    private RecyclerView rv_joinUsers;
    /**
     * Paging cursor: null or empty means the next response is treated as a first page; otherwise
     * it is the cursor of the page being loaded.
     */
    private String next;
    private TopicJoinUserAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Handed to the adapter and then changed in place, each change followed by
     * notifyDataSetChanged.
     */
    private List<UserData> dataList = new ArrayList<>();

    public static TopicJoinFragment newInstance() {
        return new TopicJoinFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to the activity so it shares the topic set by the host. The
        // observer is tied to this fragment's lifecycle: it first runs once the fragment starts,
        // after onViewCreated, and goes with the fragment.
        mViewModel = new ViewModelProvider(getActivity()).get(TopicJoinViewModel.class);
        // A page left from an earlier list would be taken for this one's first page, so it is
        // dropped; the null only stops the indicators.
        mViewModel.userListLiveData.setValue(null);
        adapter = new TopicJoinUserAdapter(getContext(), dataList);
        mViewModel.userListLiveData.observe(this, new Observer<TopicJoinUserListData>() {
            @Override
            public void onChanged(TopicJoinUserListData data) {
                if (data == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                // 停止刷新
                if (TextUtils.isEmpty(next)) {
                    refreshLayout.finishRefresh();
                    if (TextUtils.isEmpty(data.getNext())) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else if (TextUtils.isEmpty(data.getNext())) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }

                if (TextUtils.isEmpty(next)) {
                    dataList.clear();
                    dataList.addAll(data.getList());
                    adapter.notifyDataSetChanged();
                } else {
                    dataList.addAll(data.getList());
                    adapter.notifyDataSetChanged();
                }
                // Stored after the list update so the branches above see the cursor of the request
                // just answered; an empty value here makes the following response count as a first
                // page.
                next = data.getNext();
            }
        });

        // The first request goes out with next still null, so its response replaces the list.
        mViewModel.getTopicJoinUsers(next);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_join_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rv_joinUsers = view.findViewById(R.id.rv_join_users);
        MyTitleBar title_bar = view.findViewById(R.id.title_bar);
        TextView tv_join_count = view.findViewById(R.id.tv_join_count);
        rv_joinUsers.setAdapter(adapter);
        rv_joinUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        // topic must already be set on the shared view model by the host, since it is read here
        // without a check.
        title_bar.setTitle(mViewModel.topic.getTitle());
        // Appending an empty string makes the count a String, so setText does not take the int as
        // a resource id.
        tv_join_count.setText(mViewModel.topic.getNumberOfJoin() + "");
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing the cursor makes the observer replace the list and call finishRefresh
                // for this response.
                next = "";
                mViewModel.getTopicJoinUsers(next);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mViewModel.getTopicJoinUsers(next);
            }
        });

    }
}
