/*
 * Shows a paged list of drive records for the car held in the activity's CarViewModel. Each
 * request passes the page number, the page size and the car id to the ViewModel. The observer
 * appends each returned page to the list and advances the page counter. Pulling down, showing the
 * fragment again and a TopicPublishSuccessEvent on EventBus all reload from page 1. Pulling up
 * requests the next page. Tapping an item's track view opens TrackActivity with the car's terminal
 * id and the record's track id.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TrackActivity;
import com.ralneria.coolplay.activity.ui.car.adapter.DriverRecordAdapter;
import com.ralneria.coolplay.activity.ui.topic.CarViewModel;
import com.ralneria.coolplay.bean.DriverRecordListData;
import com.ralneria.coolplay.domain.CarRecord;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.utils.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DriverRecordListFragment extends BaseFragment {

    private static final String TAG = "DriverRecordListFragment";
    private CarViewModel mViewModel;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_recordList;
    protected InputMethodManager inputMethodManager;

    /**
     * The observer clears this list directly, and the track click handler reads it by position.
     */
    private List<CarRecord> driveRecordList = new ArrayList<>();

    private DriverRecordAdapter recordAdapter;

    /**
     * Page size. A response with fewer records than this is treated as the last page.
     */
    private int size = 10;
    /**
     * Next 1-based page to request. Refresh resets it to 1, and the observer increments it after
     * each response.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so refresh can receive events for the whole life of the
        // fragment.
        EventBus.getDefault().register(this);

        driveRecordList = new ArrayList<>();
        recordAdapter = new DriverRecordAdapter(driveRecordList);
        recordAdapter.addChildClickViewIds(R.id.tv_track);
        recordAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_track) {
                // A record with either no track id or no location has no track to show, so only a
                // toast appears.
                if (driveRecordList.get(position).getTrid() == null || driveRecordList.get(position).getLocation() == null) {
                    ToastUtil.show("没有定位数据");
                } else {
                    startActivity(new Intent(getContext(), TrackActivity.class)
                            .putExtra("terminalId", mViewModel.car.getTid())
                            .putExtra("trackId", driveRecordList.get(position).getTrid()));
                }
            }
        });
        // This uses the activity scope to get the same instance DriveRecordActivity filled with
        // the car. It must be set before observe() and before onViewCreated reads car.
        mViewModel = ViewModelProviders.of(getActivity()).get(CarViewModel.class);
        observe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_list, container, false);
    }


    /**
     * Reloads from page 1 whenever the fragment becomes visible again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            loadData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rv_recordList = view.findViewById(R.id.rl_live_room_list);
        rv_recordList.setLayoutManager(new LinearLayoutManager(mContext));
        rv_recordList.setAdapter(recordAdapter);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        initRefreshView(view);
        // The first load uses the current page directly, which is 1 on a fresh fragment, so the
        // observer clears and fills the list.
        mViewModel.getDriverRecordList(page, size, mViewModel.car.getId());
    }

    void initRefreshView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
    }

    /**
     * A refresh resets page to 1 so the observer replaces the rows. Load-more keeps the page the
     * observer already advanced. For example, after two pages have loaded, page is 3, so load-more
     * asks for page 3.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        mViewModel.getDriverRecordList(page, size, mViewModel.car.getId());
    }

    private void observe() {
        // The fragment is the lifecycle owner, so updates arrive only while it is started.
        mViewModel.driverRecordListData.observe(this, new Observer<DriverRecordListData>() {
            @Override
            public void onChanged(DriverRecordListData data) {
                // Both indicators are stopped before the null check, so the spinner ends even when
                // a request yields no data.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (data == null) {
                    return;
                }
                if (data.getRecords().size() < size) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // page still holds the number that was requested, since it only advances below. A
                // value of 1 means a refresh, so the old rows are dropped before appending.
                if (page == 1) {
                    driveRecordList.clear();
                    recordAdapter.notifyDataSetChanged();
                }
                recordAdapter.addData(data.getRecords());
                // For example, once page 1 arrives, page becomes 2 and the next load-more requests
                // page 2.
                page++;
            }
        });
    }

    /**
     * Any TopicPublishSuccessEvent reloads the list from the first page.
     */
    @Subscribe
    public void refresh(TopicPublishSuccessEvent event) {
        loadData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
