/*
 * Shows a paged, pull-to-refresh list of cars and starts a drive session when the user taps one.
 * Pages are requested through CarViewModel.getCarList and come back through carListLiveData, where
 * the observer appends the records and advances page. loadData(true) resets page to 1, so the next
 * result replaces the list. A tap runs status checks, may take a payment first, then calls
 * driveCar; the answer arrives on carPayResult and opens CarControlActivity for the car stored at
 * tap time. The fragment also fetches the current city over HTTP, shows an unread-message badge
 * fed by the IM client, runs a one-image banner, and reloads on start, when shown and on a
 * TopicPublishSuccessEvent.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.PublishRecordActivity;
import com.ralneria.coolplay.activity.ui.car.adapter.CarListAdapter;
import com.ralneria.coolplay.activity.ui.topic.CarViewModel;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.domain.CarRecord;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.im.conversation.SystemNotifyConversation;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomBarBadge;
import com.ralneria.coolplay.widget.addressChoose.AddressChooseDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarListFragment extends BaseFragment implements AddressChooseDialog.AddressChooseInterface {

    private static final String TAG = "CarListFragment";

    private Banner banner;
    private RecyclerView rv_carList;

    private TextView tv_city;
    private LinearLayout ll_addressSelect;
    private ViewGroup rl_search;
    private ImageView iv_notify;
    private BottomBarBadge badge;

    /**
     * Passed to CarListAdapter, and tap positions are looked up in it, so it must hold the rows
     * the adapter shows.
     */
    private List<Car> carList = new ArrayList<>();
    private CarListAdapter carListAdapter;
    private int margin;
    private SmartRefreshLayout refreshLayout;
    private CarViewModel mViewModel;
    private boolean isFirst = true;
    /**
     * Page size: a response with fewer than 10 records marks the end of the list.
     */
    private int size = 10;
    /**
     * Next page to request, starting at 1. It advances only when a result arrives, not when a
     * request is sent.
     */
    private int page = 1;
    private User user;
    /**
     * Set either from the HTTP city lookup or from the address dialog.
     */
    private String city;
    protected InputMethodManager inputMethodManager;
    private ProgressBar progressBar;
    /**
     * Car last tapped. The carPayResult observer reads it, so a tap must come before each result.
     */
    private Car car;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are built together here, so the adapter always starts bound to the
        // same list that clear() and tap lookups use.
        carList = new ArrayList<>();
        carListAdapter = new CarListAdapter(carList);
        margin = Utils.dpToPx(6, getContext());
        // Scoped to this fragment, so the ViewModel and its LiveData outlive view recreation but
        // not the fragment.
        mViewModel = ViewModelProviders.of(this).get(CarViewModel.class);
        // The observers use the fragment as owner, so LiveData delivers only once the fragment is
        // started. By then onViewCreated has set refreshLayout, which the observers call.
        observe();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        //监听消息数量（未读数）
        IMSClientBootstrap.getInstance().addImListener(new IMSClientBootstrap.ImListener() {
            @Override
            public void onUnreadCountChange(int count) {
                // Any count above zero shows the badge and zero hides it; the text is set in both
                // cases.
                if (count > 0) {
                    badge.setVisibility(View.VISIBLE);
                } else {
                    badge.setVisibility(View.GONE);
                }
                badge.setText("" + count);
            }
        });
        // Logged-in user, whose id is compared with each car's owner id to decide whether payment
        // is needed.
        user = UserProfileManager.getInstance().getLoginUserInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_list, container, false);
    }

    /**
     * Reloads from page 1 each time the fragment becomes visible again.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rv_carList = view.findViewById(R.id.rl_live_room_list);
        tv_city = view.findViewById(R.id.tv_city);
        rv_carList.setLayoutManager(new LinearLayoutManager(mContext));
        rv_carList.setAdapter(carListAdapter);
        carListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Kept in a field because the drive result arrives later through carPayResult.
                car = carList.get(position);

                // Offline cars and cars with status 2 (maintenance, per the toast) are rejected
                // before any payment or request.
                if(car.getOnLineStatus() == 0) {
                    ToastUtil.show("处于离线状态不能使用");
                    return;
                }
                if(car.getStatus() == 2) {
                    ToastUtil.show("处于维护状态不能使用");
                    return;
                }

                // Only cars with status 0 that the user does not own require payment first. The
                // owner, and any car with another status, go straight to driveCar with an empty
                // order string.
                if(car.getStatus() == 0) {
                    if(car.getUserId().equals(user.getuId())) {
                        mViewModel.driveCar(car, 1, "");
                    }else{
                        //支付完成后解锁车辆
                        new PayUtils(car.getPrice(), mContext, new PayUtils.InteractionListener() {
                            // driveCar runs only after PayUtils reports prepared order info, which
                            // is passed along as the third argument.
                            @Override
                            public void onPrepareComplete(String orderInfo) {
                              mViewModel.driveCar(car, 1, orderInfo);
                            }
                        });
                    }
                }else{
                    mViewModel.driveCar(car, 1, "");
                }
            }
        });
        // When the user picks a region, the dialog calls back into pickAddress on this fragment.
        view.findViewById(R.id.ll_address_select).setOnClickListener(v -> {
            AddressChooseDialog addressChooseDialog = new AddressChooseDialog(getContext(), false);
            addressChooseDialog.setAddressChooseListener(this);
            addressChooseDialog.show();
        });
        badge = view.findViewById(R.id.badge);
        iv_notify = view.findViewById(R.id.iv_notify);

        iv_notify.setOnClickListener((v) -> {
            ConversationService conversationService = SocketClient.getInstance().getConversationService();
            // If there is no active conversation service, the tap does nothing.
            if (conversationService != null) {
                conversationService.getNotifyConversation(SystemNotifyConversation.TYPE_SYSTEM).openConversation(mContext);
            }
        });
        //获取当前城市
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        // These dispatcher limits apply only to this client, which is built fresh for the single
        // city request.
        okHttpClient.dispatcher().setMaxRequests(100);
        okHttpClient.dispatcher().setMaxRequestsPerHost(10);
        Request cityRequest = new Request.Builder()
                .url("https://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY")
                .build();
        // enqueue runs the request on OkHttp's worker threads, so these callbacks must not touch
        // views directly.
        okHttpClient.newCall(cityRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
                // On failure the list is still loaded, via loadData(false), which keeps the
                // current page rather than resetting it to 1.
                loadData(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    // The body is read once as a string and parsed as a JSON object whose city
                    // field holds the name.
                    String result = body.string();
                    Log.e(TAG, "syncRequest: " + result);
                    JSONObject json = JSONObject.parseObject(result);
                    String city = json.getString("city");
                    // An empty or missing city leaves both the field and the label unchanged.
                    if (!TextUtils.isEmpty(city)) {
                        CarListFragment.this.city = city;
                        // post moves the label update onto the main thread.
                        tv_city.post(new Runnable() {
                            @Override
                            public void run() {
                                tv_city.setText(city);
                            }
                        });
                    }
                }
            }
        });
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rl_search = view.findViewById(R.id.rl_search);
        progressBar = view.findViewById(R.id.progress_bar);
        banner = view.findViewById(R.id.banner);
        String url = "https://cdn.example/default-image/jizha_bg.png";
        List<String> list = new ArrayList<>();
        list.add(url);
        // Banner items are path strings; each one is cast to String and handed to
        // GlideLoadUtils.glideLoad.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                GlideLoadUtils.glideLoad(context, (String) path, imageView);
            }
        });
        // The banner always holds a single fixed image.
        banner.update(list);
        banner.start();
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show("敬请期待");
            }
        });
        // Must run before any list result is delivered, since the list observer calls
        // refreshLayout.
        initRefreshView(view);
    }

    //初始化刷新视图
    void initRefreshView(View root) {
        refreshLayout = root.findViewById(R.id.refresh_layout);
        // Pull-down refresh reloads page 1, while pull-up load-more requests whatever page
        // currently holds.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
    }

    /**
     * Requests the page held in page, restarting from 1 when refresh is true. For example, after
     * two full pages page is 3: load-more asks for page 3, while a refresh asks for page 1 and its
     * result replaces the list.
     */
    private void loadData(boolean refresh) {
        if (refresh) {
            page = 1;
        }
        isFirst = false;
        // The result arrives later on carListLiveData, not as a return value.
        mViewModel.getCarList(page, size, "");
    }


    /*  AddressChooseDialog回调方法   **/
    @Override
    public void pickAddress(String province, String pickedCity, String county) {
        // Only the city is kept; province and county are ignored.
        this.city = pickedCity;
        tv_city.setText(pickedCity);
    }

    private void observe() {
        //车辆列表
        mViewModel.carListLiveData.observe(this, carListData -> {
            //加载完成
            refreshLayout.finishRefresh();
            // Both indicators are finished before the null check, so a null result still ends the
            // loading animation.
            refreshLayout.finishLoadMore();
            if (carListData == null) {
                return;
            }

            // A short page, such as 4 records when size is 10, turns off further load-more.
            if (carListData.getRecords().size() < size) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // A result for page 1 replaces the list; results for later pages are appended.
            if (page == 1) {
                carList.clear();
                carListAdapter.notifyDataSetChanged();
            }
            carListAdapter.addData(carListData.getRecords());
            //下一页
            page++;
        });
        //支付结果
        mViewModel.carPayResult.observe(this, new Observer<CarRecord>() {
            // For a non-null record, the remaining time is the record's creation time plus its
            // minutes in milliseconds, minus now. For example, a 30-minute record created 10
            // minutes ago gives 1,800,000 − 600,000 = 1,200,000 ms, and an expired record gives a
            // negative value.
            @Override
            public void onChanged(CarRecord carRecord) {
                if(carRecord == null) {
                    //没有记录时以游客身份进入
                    CarControlActivity.guest(mContext, car);
                }
                else{
                    //剩余驾驶时间（单位：毫秒）
                    car.driveTime = carRecord.getCreated().getTime() + carRecord.getTime() * 60 * 1000 - System.currentTimeMillis();
                    // The record id and trid are copied onto the car before CarControlActivity is
                    // started with it.
                    car.setRecordId(carRecord.getId());
                    car.setTrid(carRecord.getTrid());
                    CarControlActivity.start(mContext, car);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from page 1, so coming back from CarControlActivity refreshes the
        // list.
        loadData(true);
    }

    /**
     * Receives posted events because the fragment registered in onCreate; each event reloads page
     * 1.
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
