/*
 * Shows one multi-share red packet coupon: a header with sender, greeting, amount and status, plus
 * a paged list of who received shares. The coupon arrives as an intent extra, either the parent
 * coupon or the child share the viewer grabbed, and its parent id keys every request. loadData
 * fetches pages of 10 from CouponService into couponList, which the adapter shares. A page 1
 * response may also carry the parent coupon, and setHeaderViews redraws the header from it. The
 * fields page, hasNextPage and couponList link pull-to-refresh and load-more: a refresh resets
 * page to 1, and page only advances after a non-empty page arrives.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MultipleCouponReceiverItemAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultipleCouponDetailActivity extends BaseActivity {
    private static final String TAG = "MultipleCouponDetailAct";
    /**
     * Holds the sender. It fills the header name and avatar and decides isSender in
     * setHeaderViews.
     */
    private User targetUser;
    private Toolbar toolbar;
    private TextView tvUserName;
    private TextView tvGreeting;
    private TextView tvMoneyStatus;
    private TextView tvMoneyAmount;
    private ImageView ivAvatar;
    private TextView tvMoneyUse;
    private ImageView ivGroupIcon;
    private ProgressBar progressBar;
    private MaterialSmoothRefreshLayout refreshLayout;
    private Coupon parentCoupon;
    private Coupon childCoupon;
    /**
     * Identifies the packet whose receive records are listed. While it is null, loadData returns
     * before building a request.
     */
    private String parentCouponId;
    /**
     * Set from the latest response; onLoadingMore only requests more while it is true.
     */
    private boolean hasNextPage;
    private MultipleCouponReceiverItemAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place instead of being
     * replaced.
     */
    private ArrayList<Coupon> couponList = new ArrayList<>();
    /**
     * The 1-based number of the next page to request.
     */
    private int page = 1;


    /**
     * Only the parent coupon is put in the extras, so when started this way childCoupon stays null
     * and the "you grabbed" line is hidden.
     */
    public static void startActivity(Context context, Coupon coupon) {
        Intent intent = new Intent(context, MultipleCouponDetailActivity.class);
        intent.putExtra("EXTRA_INFO_COUPON", coupon);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_multiple_coupon_detail_layout);
        initViewsAndEvents();
    }

    protected void initViewsAndEvents() {
        // 父红包
        parentCoupon = getIntent().getParcelableExtra("EXTRA_INFO_COUPON");
        // 子红包，即抢到的红包
        childCoupon = getIntent().getParcelableExtra("EXTRA_INFO_CHILD_COUPON");

        // The parent coupon wins when both extras exist. With only a child, the sender and parent
        // id come from the child. With neither, parentCouponId stays null and nothing loads.
        if (parentCoupon != null) {
            targetUser = parentCoupon.getTargetUser(); // 这里是发红包人
            parentCouponId = parentCoupon.getId();
        } else if (childCoupon != null) {
            targetUser = childCoupon.getTargetUser();
            parentCouponId = childCoupon.getParentId();
        }
        RecyclerView recyclerView = findViewById(R.id.money_detail_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MultipleCouponReceiverItemAdapter(this, couponList);
        recyclerView.setAdapter(mAdapter);

        initView();
        initRefreshLayout();
        // isFirst makes this load use the centre progress bar rather than the refresh layout's
        // indicator.
        loadData(true, false);
    }

    @Override
    protected void setStatusDark() {
        // Paints the status bar with the red header colour resource, which needs the
        // system-bar-backgrounds flag set first.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.rp_top_red_color));
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        tvUserName = findViewById(R.id.tv_money_sender);
        tvGreeting = findViewById(R.id.tv_greeting);
        tvMoneyStatus = findViewById(R.id.tv_money_status);
        tvMoneyAmount = findViewById(R.id.tv_money_amount);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvMoneyUse = findViewById(R.id.tv_money_use);
        ivGroupIcon = findViewById(R.id.iv_group_random);
        progressBar = findViewById(R.id.progress_bar);
        refreshLayout = findViewById(R.id.refresh_layout);

        // The name and avatar can be shown straight from the intent. Amounts and status wait for
        // the page 1 response.
        if (targetUser != null) {
            tvUserName.setText(targetUser.getUsername());
            GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), ivAvatar, R.drawable.tx_default_avatar_1);
        }
    }

    private void initRefreshLayout() {
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A refresh restarts at page 1 and passes isRefresh, so the old rows are cleared
                // only once new rows arrive.
                page = 1;
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                if (hasNextPage) {
                    // Still on page 1 after a failed refresh: that page replaces the list.
                    loadData(false, page == 1);
                } else {
                    // With no next page the indicator is stopped at once so load-more does not
                    // hang.
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    private void loadData(boolean isFirst, boolean isRefresh) {
        // On the first load no refresh indicator is running, so only the toast is shown.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        if (parentCouponId == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The page size is fixed at 10 per request.
        params.put("page", page);
        params.put("size", 10);
        params.put("couponId", parentCouponId);
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        RetrofitManager.getInstance().createRequest(CouponService.class).getMultipleCouponReceivedRecord(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Each load stops the indicator it started: the progress bar for the first load,
                // otherwise the refresh layout.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "获取红包记录出错：" + response.message());
                    showToast(getString(R.string.system_busy));
                    // The error view replaces the list only on page 1. A failed later page keeps
                    // the rows already shown.
                    if (page == 1) {
                        mAdapter.showErrorView();
                    }
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "获取红包记录出错：" + result.getMsg());
                    showToast(getString(R.string.system_busy));
                    if (page == 1) {
                        mAdapter.showErrorView();
                    }
                    return;
                }
                JSONObject data = (JSONObject) result.getData();
                // Only page 1 replaces parentCoupon and redraws the header, so a refresh also
                // updates counts, balance and status.
                if (page == 1) {
                    if (data.containsKey("parentCoupon")) {
                        parentCoupon = data.getObject("parentCoupon", Coupon.class);
                        setHeaderViews();
                    }
                }

                JSONObject pageInfo = data.getJSONObject("pageInfo");
                Log.d(TAG, "onResponse: " + pageInfo.toString());
                pageInfo.getInteger("total");
                hasNextPage = pageInfo.getBoolean("hasNextPage");
                // When the last page is reached, the footer switches to NoMoreDataFooter after
                // 2000 ms.
                if (!hasNextPage) {
                    refreshLayout.postDelayed(() -> refreshLayout.setFooterView(new NoMoreDataFooter(MultipleCouponDetailActivity.this)), 2000);
                }
                List<Coupon> dataList = pageInfo.getJSONArray("list").toJavaList(Coupon.class);
                // Example: page 1 returns 10 coupons, they are appended and page becomes 2, so the
                // next load-more asks for page 2. An empty page leaves page unchanged, and on page
                // 1 it shows the no-data view.
                if (dataList.size() != 0) {
                    // The list is cleared only when the refresh returned rows, so an empty refresh
                    // keeps the old list.
                    if (isRefresh) {
                        couponList.clear();
                    }
                    couponList.addAll(dataList);
                    mAdapter.showNormalView();
                    page++;
                } else {
                    if (page == 1) {
                        mAdapter.showNoDataView();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Mirrors onResponse: stop the matching indicator, and show the error view only
                // for page 1.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                if (page == 1) {
                    mAdapter.showErrorView();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Runs only after parentCoupon has been assigned from page 1 data. It reads targetUser for the
     * sender check.
     */
    private void setHeaderViews() {
        tvGreeting.setText(parentCoupon.getGreeting());
        tvMoneyAmount.setVisibility(View.VISIBLE);
        tvMoneyAmount.setText(String.format("￥%s", Utils.moneyFormat(parentCoupon.getAmount())));
        // The viewer's own share is shown only when a child coupon was passed. INVISIBLE keeps the
        // line's space in the layout.
        if (childCoupon != null) {
            tvMoneyUse.setVisibility(View.VISIBLE);
            tvMoneyUse.setText("你抢到 ￥" + childCoupon.getAmount() + "，已存入账户余额");
        } else {
            tvMoneyUse.setVisibility(View.INVISIBLE);
        }
        // Only type 3 shows rp_random_icon; every other type hides the icon entirely.
        if (parentCoupon.getType() != 3) {
            ivGroupIcon.setVisibility(View.GONE);
        } else {
            ivGroupIcon.setVisibility(View.VISIBLE);
            ivGroupIcon.setBackgroundResource(R.drawable.rp_random_icon);
        }
        // For statuses other than 0, -1 and 2, the content stays empty and the status line is
        // blank.
        String content = "";
        // The viewer is treated as the sender when their uId matches targetUser's.
        boolean isSender = TextUtils.equals(UserProfileManager.getInstance().getLoginUserInfo().getuId(), targetUser.getuId());
        Integer receivedCount = parentCoupon.getReceivedCount();
        switch (parentCoupon.getStatus()) {
            // Example: totalCount 10 and receivedCount 4 give 4 received and 6 remaining. Only the
            // sender's text also includes the remaining balance.
            case 0:
                content = isSender ? String.format(getString(R.string.group_money_available_sender), Utils.numberFormat(receivedCount), Utils.numberFormat(parentCoupon.getTotalCount() - receivedCount), Utils.moneyFormat(parentCoupon.getBalance())) :
                        String.format(getString(R.string.group_money_available_receiver), Utils.numberFormat(receivedCount), Utils.numberFormat(parentCoupon.getTotalCount() - receivedCount));
                break;
            case -1:
                // For the sender this line is forced visible to report the returned balance, even
                // when no child share was shown above.
                if (isSender) {
                    tvMoneyUse.setVisibility(View.VISIBLE);
                    tvMoneyUse.setText(String.format("剩余%s元已返回账户余额", Utils.moneyFormat(parentCoupon.getBalance())));
                }
                content = String.format(getString(R.string.group_money_expired), "" + receivedCount, "" + (parentCoupon.getTotalCount() - receivedCount), Utils.moneyFormat(parentCoupon.getBalance()));
                break;
            case 2:
                // The text shows the total count and the time span between the created and updated
                // times.
                content = String.format(getString(R.string.group_money_unavailable_rand_sender), "" + parentCoupon.getTotalCount(), DateUtils.getTimeSpanWithMillis(parentCoupon.getCreated(), parentCoupon.getUpdated()));
                break;
        }
        tvMoneyStatus.setText(content);
    }
}
