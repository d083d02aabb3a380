/*
 * Shows a paged, pull-to-refresh list of cars and handles the buttons on each row. onCreate builds
 * the adapter and its child-click handler, gets CarViewModel and starts observing its car list.
 * onViewCreated wires up the RecyclerView and the refresh layout, then requests the first page.
 * Every reload goes through loadData, which asks the view model for a page; the observer adds each
 * result and advances page, so both share that counter. Pull-down, becoming visible again, a
 * successful unbind or delete, and a TopicPublishSuccessEvent all reload from page 1.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.car.adapter.MyCarListAdapter;
import com.ralneria.coolplay.activity.ui.topic.CarViewModel;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CarService;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyCarListFragment extends BaseFragment {
    private static final String TAG = "MyCarListFragment";

    /**
     * onCreate replaces this list and hands the new instance to the adapter; the click handlers
     * look rows up here by adapter position.
     */
    private List<Car> carList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;

    private CarViewModel mViewModel;

    private MyCarListAdapter carListAdapter;
    private RecyclerView rv_carList;
    private ProgressBar progressBar;
    protected InputMethodManager inputMethodManager;
    private int margin;
    private Car targetCar;
    private boolean isFirst = true;

    /**
     * size is the page size, and page is the next page to request; observe increments page after
     * each non-null result, and loadData(true) resets it to 1.
     */
    private int size = 10;
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        carList = new ArrayList<>();
        carListAdapter = new MyCarListAdapter(carList);
        // Only these child view ids fire the listener below; any other view in the row gets no
        // child click.
        carListAdapter.addChildClickViewIds(R.id.tv_unbind, R.id.tv_edit, R.id.btn_driver, R.id.tv_drive_record,
                R.id.tv_share);
        // position is the adapter position at click time; the unbind paths read carList at that
        // position again only when the dialog is confirmed.
        carListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.tv_share:
                    // Copies the car's id to the clipboard as plain text, then shows a dialog
                    // about it.
                    ClipboardManager clipboard = ContextCompat.getSystemService(getContext(), ClipboardManager.class);

                    String text = carList.get(position).getId();

                    ClipData clip = ClipData.newPlainText("Label", text);
                    clipboard.setPrimaryClip(clip);

                    new ConfirmDialog(mContext, "提示", "设备id已经复制，请粘贴并分享给你朋友", true).show();

                    break;
                case R.id.tv_drive_record:
                    getContext().startActivity(new Intent(getContext(), DriveRecordActivity.class).putExtra("topic", carList.get(position)));
                    break;
                case R.id.tv_unbind:
                    // The owner unbinds the device; anyone else only removes it from their own list
                    if(carList.get(position).getUserId().equals(UserProfileManager.getInstance().getUserID())){
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "提示", "解绑后该设备将处于待绑定状态，其他人可以对该设备进行绑定,请谨慎操作", true);
                        confirmDialog.setConfirmListener(() -> unbind(position));
                        confirmDialog.show();
                    } else {
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "提示", "确定要删除这个设备吗", true);
                        confirmDialog.setConfirmListener(() -> guestUnBindCar(position));
                        confirmDialog.show();
                    }
                    break;
                case R.id.tv_edit:
                    CarBindActivity1.start(getContext(), carList.get(position));
                    break;
                case R.id.btn_driver:
                    CarControlActivity.start(mContext, carList.get(position));
                    break;
            }
        });

        margin = Utils.dpToPx(6, getContext());
        // The view model is scoped to this fragment, and it has to exist before observe subscribes
        // to its carListLiveData.
        mViewModel = ViewModelProviders.of(this).get(CarViewModel.class);
        observe();
    }

    /**
     * Owner path: sends the car at position to unbindCar and, on success, reloads from page 1 so
     * the list matches the server; on error it only shows the returned message.
     */
    private void unbind(int position) {
        RetrofitManager.getInstance()
                .createRequest(CarService.class)
                .unbindCar(carList.get(position))
                .enqueue(new HttpCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtil.show("解绑完成");
                        loadData(true);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.show(msg);
                    }
                });
    }

    /**
     * Non-owner path: the same flow as unbind, but it calls guestUnBindCar and shows a different
     * toast on success.
     */
    private void guestUnBindCar(int position) {
        RetrofitManager.getInstance()
                .createRequest(CarService.class)
                .guestUnBindCar(carList.get(position))
                .enqueue(new HttpCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtil.show("删除设备完成");
                        loadData(true);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.show(msg);
                    }
                });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_car_list, container, false);
    }

    /**
     * Reloads from page 1 each time the fragment becomes visible after being hidden; hiding it
     * does nothing.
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
        rv_carList = view.findViewById(R.id.rl_live_room_list);
        rv_carList.setLayoutManager(new LinearLayoutManager(mContext));

        rv_carList.setAdapter(carListAdapter);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        progressBar = view.findViewById(R.id.progress_bar);

        initRefreshView(view);

        // The first request uses the initial field values, page 1 and size 10, so the first result
        // clears the list before rows are added.
        mViewModel.getMyCarList(page, size);

    }

    /**
     * Pull-down calls loadData(true) and pull-up calls loadData(false); both results arrive
     * through the observer set up in observe.
     */
    void initRefreshView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableHeaderTranslationContent(true);//content跟随头部
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
    }

    /**
     * true restarts at page 1; false fetches the current page, which observe has already advanced
     * to the next one.
     */
    private void loadData(boolean refresh) {
        // Resetting to 1 makes observe clear the list when this page arrives, rather than
        // appending to it.
        if (refresh) {
            page = 1;
        }
        this.isFirst = false;
        mViewModel.getMyCarList(page, size);
    }

    /**
     * Handles every page result. It stops both refresh indicators first, so a null result does not
     * leave them spinning. It then marks the end of the data when fewer than size records came
     * back: with size 10, 7 records means no more pages. Page 1 replaces the list and later pages
     * are appended. page is incremented last, so the next load-more asks for the following page.
     */
    private void observe() {
        mViewModel.carListLiveData.observe(this, data -> {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            if (data == null) {
                return;
            }
            if (data.getRecords().size() < size) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (page == 1) {
                carList.clear();
                carListAdapter.notifyDataSetChanged();
            }
            carListAdapter.addData(data.getRecords());
            page++;
        });
    }

    /**
     * Any TopicPublishSuccessEvent posted on the default EventBus reloads from page 1; the
     * subscription lasts from onCreate to onDestroy.
     */
    @Subscribe
    public void refresh(TopicPublishSuccessEvent topicPublishSuccessEvent) {
        loadData(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
