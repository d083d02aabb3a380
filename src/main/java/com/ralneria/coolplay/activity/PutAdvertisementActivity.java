/*
 * Loads the offer list and the highest-price record for one live room, lets the user choose a time
 * slot by date dialog or hour selector, and submits an offer with an amount and a deposit. The
 * chosen slot, the typed amount and the loaded record all feed a MaxPriceRecordView, whose status
 * callback enables or disables the offer button. Both network calls go through Retrofit, and on
 * every outcome their callbacks hide the progress bar and either close the refresh indicator or
 * re-enable the button.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.appbar.AppBarLayout;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.AdvertisementOfferAdapter;
import com.ralneria.coolplay.domain.AdvertisementOffer;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AdvertService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.widget.AdvertisementDateChooseDialog;
import com.ralneria.coolplay.widget.MaxPriceRecordView;
import com.ralneria.coolplay.widget.TimeSelectorView;
import com.ralneria.easeui.widget.MyTitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bidding for an advert slot. Its fields are bound by PutAdvertisementActivity_ViewBinding.
 */
public class PutAdvertisementActivity extends BaseActivity {

    private static final String TAG = "PutAdvertisement";

    /**
     * Package-visible fields filled by ButterKnife.bind in onCreate; they are unset before that
     * call.
     */
    AppBarLayout appBarLayout;
    TextView tv_liveRoomTitle;
    MaterialSmoothRefreshLayout refreshLayout;
    RecyclerView rv_offer;
    ProgressBar progressBar;
    EditText et_offerAmount;
    EditText et_deposit;
    Button btn_offer;
    TextView tv_startDate;
    TimeSelectorView time_selector;
    MyTitleBar titleBar;
    /**
     * Looked up with findViewById rather than through the binding.
     */
    private MaxPriceRecordView maxPriceView;

    /**
     * Live room id from the extra, sent with both the list query and the offer.
     */
    private String rId;
    /**
     * startDate stays null until a slot is chosen, and offer() refuses to submit while it is null;
     * setTime is the only writer and sets both dates together.
     */
    private Date startDate;
    private Date stopDate;
    /**
     * Shared with the adapter, so it is changed in place and the adapter is notified; it is never
     * replaced.
     */
    private final List<AdvertisementOffer> offerList = new ArrayList<>();
    private AdvertisementOfferAdapter adapter;

    /** Opens the bidding for the live room rId. */
    public static void startActivity(Context context, String rId) {
        context.startActivity(new Intent(context, PutAdvertisementActivity.class).putExtra("rId", rId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_advertisement);
        ButterKnife.bind(this);
        rId = getIntent().getStringExtra("rId");
        maxPriceView = findViewById(R.id.max_price_view);
        // The offer button follows the view's status, so it can only be tapped while the view
        // reports true.
        maxPriceView.setListener(status -> btn_offer.setEnabled(status));

        adapter = new AdvertisementOfferAdapter(this, offerList);
        rv_offer.setLayoutManager(new LinearLayoutManager(this));
        rv_offer.setAdapter(adapter);
        // Only pull-to-refresh is used; load-more is disabled, and if reached it just completes
        // the indicator.
        refreshLayout.setDisableLoadMore(true);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                loadData();
            }

            @Override
            public void onLoadingMore() {
                refreshLayout.refreshComplete();
            }
        });

        tv_startDate.setOnClickListener(v -> {
            AdvertisementDateChooseDialog dialog = AdvertisementDateChooseDialog.newInstance();
            // The dialog hands a start and stop pair to setTime, the same path the hour selector
            // takes.
            dialog.setOnDateChooseListener(this::setTime);
            dialog.show(getSupportFragmentManager(), "DateChooseDialog");
        });
        time_selector.setOnChangeTimeListener(new TimeSelectorView.OnChangeTimeListener() {
            @Override
            public void onScrollStateChange(boolean isScrolling) {
            }

            @Override
            public void onChangeTime(boolean isScrolling, List<Integer> timeList) {
                // Changes while the wheel is still moving, and an empty selection, are ignored;
                // only a settled, non-empty selection sets a slot.
                if (isScrolling || timeList.isEmpty()) {
                    return;
                }
                // The hours are taken on the chosen start day, or on the day of the earliest start.
                Calendar day = Calendar.getInstance();
                day.setTime(startDate != null ? startDate : minStartDate());
                // That day with the hour cleared is the base the selected hours are added to.
                day.set(Calendar.HOUR_OF_DAY, 0);
                Date start = DateUtils.addHour(day.getTime(), timeList.get(0));
                // The slot runs from the first selected hour to the end of the last one: hours 9,
                // 10 and 11 on day D give 09:00 to 12:00 on D.
                Date stop = DateUtils.addHour(day.getTime(), timeList.get(timeList.size() - 1) + 1);
                // A start before the earliest allowed one is rejected with a toast, and the
                // previous slot is kept.
                if (start.before(minStartDate())) {
                    showToast_v1(getString(R.string.put_advertisement_time_error));
                    return;
                }
                setTime(start, stop);
            }
        });
        et_offerAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Each edit re-evaluates the max-price view with the typed amount.
                    maxPriceView.generateMaxRecord(new BigDecimal(s.toString()));
                } catch (NumberFormatException e) {
                    Log.d(TAG, "afterTextChanged: " + s);
                }
            }
        });
        // The first load shows the progress bar; later refreshes show the pull indicator instead.
        progressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    /** The earliest start: the whole hour an hour from now, as the date dialog allows. */
    private Date minStartDate() {
        Calendar calendar = Calendar.getInstance();
        // At 14:25 this gives 15:25, and the zeroing below truncates it to 15:00.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The single place that stores the slot, shows it as MM-dd HH:mm in the label and passes it to
     * the max-price view.
     */
    private void setTime(Date start, Date stop) {
        startDate = start;
        stopDate = stop;
        tv_startDate.setText(getString(R.string.put_advertisement_time,
                DateUtils.dateToString(start, "MM-dd HH:mm"), DateUtils.dateToString(stop, "MM-dd HH:mm")));
        maxPriceView.generateMaxRecord(start, stop);
    }

    private void loadData() {
        // Replaces the whole list on success; used for the first load and for every
        // pull-to-refresh.
        RetrofitManager.getInstance().createRequest(AdvertService.class).getOfferList(rId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.refreshComplete();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null || result.isError()) {
                    // A failed status with a body shows the server message; a missing body shows
                    // the generic busy text.
                    showToast_v1(result == null ? getString(R.string.system_busy) : result.getMsg());
                    return;
                }
                // The data is read as a JSON object with title, list and maxPriceRecord keys.
                JSONObject data = (JSONObject) result.getData();
                tv_liveRoomTitle.setText(data.getString("title"));
                // Cleared before adding, so a refresh does not duplicate rows.
                offerList.clear();
                offerList.addAll(data.getJSONArray("list").toJavaList(AdvertisementOffer.class));
                adapter.notifyDataSetChanged();
                // The record is set up from the server data before generateMaxRecord redraws it.
                maxPriceView.init(data.getJSONObject("maxPriceRecord"));
                maxPriceView.generateMaxRecord();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
                refreshLayout.refreshComplete();
                showToast_v1(getString(R.string.system_busy));
            }
        });
    }

    /**
     * Submits the current slot, amount and deposit as one offer; the inputs are checked first,
     * then the login.
     */
    void offer() {
        String amount = et_offerAmount.getText().toString();
        String deposit = et_deposit.getText().toString();
        // A missing slot or an empty field stops here; stopDate is not checked because it is
        // always set together with startDate.
        if (startDate == null || TextUtils.isEmpty(amount) || TextUtils.isEmpty(deposit)) {
            showToast_v1(getString(R.string.put_advertisement_input_error));
            return;
        }
        // A guest is sent to login instead of submitting.
        if (!Helper.getInstance().isLoggedIn()) {
            LoginActivity.startActivity(this, "出价需要先登录");
            return;
        }
        // Kept in a local so the max-price view can be refreshed with the same value after
        // success.
        BigDecimal offerAmount = new BigDecimal(amount);
        Map<String, Object> params = new HashMap<>();
        params.put("rId", rId);
        params.put("offerAmount", offerAmount);
        params.put("deposit", new BigDecimal(deposit));
        params.put("startTime", startDate);
        params.put("endTime", stopDate);
        // Disabled until the call ends either way, which blocks double submits.
        btn_offer.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(AdvertService.class).offer(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                btn_offer.setEnabled(true);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    showToast_v1(getString(R.string.system_busy));
                    return;
                }
                // A server error shows the server's message, while a transport or empty-body
                // failure shows the busy text.
                if (result.isError()) {
                    showToast_v1(result.getMsg());
                    return;
                }
                JSONObject data = (JSONObject) result.getData();
                // The new offer goes to the top and the list scrolls there, so it shows without a
                // reload.
                offerList.add(0, data.getObject("offer", AdvertisementOffer.class));
                adapter.notifyItemInserted(0);
                rv_offer.scrollToPosition(0);
                maxPriceView.refreshMaxPriceRecord(offerAmount);
                maxPriceView.generateGreyOfferRecordView();
                // The balance returned by the server replaces the stored user balance.
                UserProfileManager.getInstance().setUserBalance(data.getBigDecimal("balance").doubleValue());
                showToast_v1(getString(R.string.put_advertisement_success));
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
                btn_offer.setEnabled(true);
                showToast_v1(getString(R.string.system_busy));
            }
        });
    }
}
