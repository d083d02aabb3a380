/*
 * Shows one coupon's detail, taken either from a Coupon passed in the arguments or from a server
 * lookup by its id. initViewsAndEvents reads the arguments and decides whether the logged-in user
 * sent the coupon. It then either renders at once or calls getCouponFromService, whose callback
 * replaces couponInfo, isSender and targetUser before rendering. showCoupon splits into a sender
 * view, which adds claim status and receiver details through setView, and a receiver view, which
 * shows the amount and a wallet line. The one click action opens CouponRecordActivity.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.CouponRecordActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 单个优惠券详情页
 */
public class SingleCouponDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SingleCouponDetailFragment";

    private ProgressBar progressBar;
    private ImageView mIvSenderAvatar; //红包发送者头像
    private TextView mTvSender;   //红包发送者
    private TextView mTvGreeting;      //发送人的祝福语
    private TextView mTvMoneyAmount;    //红包总金额
    private TextView mTvMoneyUse;
    private TextView tvCheckRecords;
    private TextView mTvMoneyStatus;    //红包领取状态
    private View statusLayout;

    private TextView mTvTime;     //领取的时间，存在未领取的情况，所以可以为空
    private TextView mTvItemAmount;    //红包金额，存在未领取的情况，所以可以为空
    private View receiverInfoLayout;
    private ImageView mIvReceiverAvatar; //领取用户的头像，存在未领取的情况，所以可以为空
    private TextView mTvReceiver;   //领取的人，存在未领取的情况，所以可以为空

    private Coupon couponInfo; //红包基本信息对象；

    private boolean isSender;   //是否是发送者
    private String couponId;    //优惠券ID
    private User myUser, targetUser; //登陆用户对象、对方用户对象

    public SingleCouponDetailFragment() {
    }

    /**
     * Copies the launching intent's extras as the arguments; initViewsAndEvents reads
     * EXTRA_INFO_COUPON, couponId and isSender from them.
     */
    public static SingleCouponDetailFragment newInstance(Intent intent) {
        SingleCouponDetailFragment fragment = new SingleCouponDetailFragment();
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_fragment_single_packet_detail, container, false);
        initViewsAndEvents(view);
        return view;
    }


    protected void initViewsAndEvents(View view) {
        if (getArguments() != null) {
            couponInfo = getArguments().getParcelable("EXTRA_INFO_COUPON");
            // When a Coupon is passed, its own id overrides the couponId extra and the isSender
            // extra is later replaced by a uId comparison. The extra therefore matters only when
            // no Coupon is given, where it picks the endpoint in getCouponFromService.
            couponId = getArguments().getString("couponId");
            isSender = getArguments().getBoolean("isSender");
            if (couponInfo != null) {
                couponId = couponInfo.getId();
                targetUser = couponInfo.getTargetUser();
            }
        }
        myUser = UserProfileManager.getInstance().getLoginUserInfo();
        progressBar = view.findViewById(R.id.progress_bar);
        ImageView ivBg = view.findViewById(R.id.iv_detail_bg);
        mIvSenderAvatar = view.findViewById(R.id.iv_avatar);
        ImageView ivGroupRandom = view.findViewById(R.id.iv_group_random);
        mTvSender = view.findViewById(R.id.tv_money_sender);
        mTvGreeting = view.findViewById(R.id.tv_greeting);
        mTvMoneyAmount = view.findViewById(R.id.tv_money_amount);
        mTvMoneyUse = view.findViewById(R.id.tv_money_use);
        tvCheckRecords = view.findViewById(R.id.tv_check_records);
        mTvMoneyStatus = view.findViewById(R.id.tv_money_status);
        statusLayout = view.findViewById(R.id.status_layout);
        receiverInfoLayout = view.findViewById(R.id.layout_item);
        mIvReceiverAvatar = view.findViewById(R.id.iv_item_avatar_icon);
        mTvReceiver = view.findViewById(R.id.tv_money_to_user);
        mTvTime = view.findViewById(R.id.tv_time);
        mTvItemAmount = view.findViewById(R.id.tv_item_money_amount);

        tvCheckRecords.setOnClickListener(this);

        if (couponInfo == null) { //没有从外界传过来红包数据，则从网络获取然后填充数据
            getCouponFromService(couponId);
        } else {
            // Example: a passed coupon whose uId equals the login user's uId is always refetched,
            // since the sender view needs receiver info. A receiver whose coupon already carries
            // targetUser renders with no request at all.
            isSender = TextUtils.equals(myUser.getuId(), couponInfo.getuId());
            if (isSender) {
                getCouponFromService(couponId);
                return;
            }
            if (targetUser == null) {
                getCouponFromService(couponId);
            } else {
                showCoupon();
            }
        }
    }

    private void showCoupon() {
        // The amount headline is filled the same way in both branches. The sender branch first
        // makes receiverInfoLayout INVISIBLE, and setView reveals it only for status 1. The
        // receiver branch hides both the status and receiver layouts and shows the wallet line
        // instead.
        mTvGreeting.setText(couponInfo.getGreeting());
        if (isSender) {
            showCouponSenderInfo(myUser);
            //如果是发红包
            mTvMoneyStatus.setVisibility(View.VISIBLE); //设置显示红包领取状态
            receiverInfoLayout.setVisibility(View.INVISIBLE); //隐藏那个发时间金额等布局
            mTvMoneyAmount.setText(String.format(
                    getString(R.string.detail_money_sign), couponInfo.getAmount().toString()));
            statusLayout.setVisibility(View.VISIBLE);
            mTvMoneyUse.setVisibility(View.GONE);
            tvCheckRecords.setVisibility(View.GONE);
            setView();
        } else {
            showCouponSenderInfo(targetUser);
            statusLayout.setVisibility(View.GONE);
            receiverInfoLayout.setVisibility(View.GONE);
            mTvMoneyUse.setVisibility(View.VISIBLE);
            mTvMoneyAmount.setText(String.format(
                    getString(R.string.detail_money_sign), couponInfo.getAmount().toString()));
            mTvMoneyUse.setText(getResources().getString(R.string.money_save_in_wallet));
        }
    }

    private void showCouponSenderInfo(User senderUser) {
        // A null user leaves name and avatar at their layout defaults; otherwise the avatar URL is
        // loaded with tx_default_avatar_1 passed to the loader.
        if (senderUser==null) return;
        mTvSender.setText(senderUser.getUsername());
        GlideLoadUtils.glideLoad(getActivity(), senderUser.getAvatar(),
                mIvSenderAvatar, R.drawable.tx_default_avatar_1);
    }

    private void getCouponFromService(String couponId) {
        progressBar.setVisibility(View.VISIBLE);
        CouponService couponService = RetrofitManager.getInstance()
                .createRequest(CouponService.class);

        Call<CommonResult> call;
        // The endpoint follows isSender as it stands at call time: senders ask for receiver info,
        // everyone else for sender info.
        if (isSender) {
            call = couponService.getCouponAndReceiverInfo(couponId);
        } else {
            call = couponService.getCouponAndSenderInfo(couponId);
        }
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The bar is hidden before any isAdded check. The toasts and showCoupon are
                // guarded because getResources and getString need the fragment to still be
                // attached when the callback arrives.
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "获取优惠卷详情出错：" + result.getMsg());
                        // Error code 1004 is the one case that shows the login_expire toast; every
                        // other server error is only logged.
                        if (result.getCode() == 1004 && isAdded()) {
                            showToast(getResources().getString(R.string.login_expire));
                        }
                        return;
                    }
                    Object data = result.getData();
                    if (data != null) {
                        JSONObject couponJson = (JSONObject) data;
                        Log.d(TAG, "获取优惠卷详情完成" + couponJson.toString());
                        // The response replaces any passed coupon entirely, and isSender is
                        // recomputed from it. A wrong isSender extra therefore affects only which
                        // endpoint was queried, not how the result is shown.
                        couponInfo = couponJson.toJavaObject(Coupon.class);
                        isSender = TextUtils.equals(myUser.getuId(), couponInfo.getuId());
                        targetUser = couponInfo.getTargetUser();
                        if (isAdded())
                            showCoupon();
                    } else {
                        // With no data the progress bar is gone but the views stay unfilled.
                        Log.e(TAG, "onResponse: 返回信息为空，没有找到红包信息  couponId:" + couponId);
                    }
                } else {
                    Log.e(TAG, "获取优惠卷详情出错：" + response.message());
                    if (isAdded())
                        showToast(getResources().getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
                if (isAdded())
                    showToast(getResources().getString(R.string.system_busy));
            }
        });
    }

    private void setView() {
        // Reached only from the sender branch. Status 0 keeps the receiver row hidden and picks
        // fund_coupon_not_receive for type 0, coin_coupon_not_receive otherwise. Example: status 1
        // with type 0 shows the receiver's avatar and name, the time, the formatted amount and
        // fund_coupon_received. Any other status changes nothing here, so the row stays INVISIBLE
        // from showCoupon.
        if (couponInfo.getStatus() == 0) {
            receiverInfoLayout.setVisibility(View.GONE);
            if (couponInfo.getType() == 0) {
                mTvMoneyStatus.setText(String.format(getResources().getString(
                        R.string.fund_coupon_not_receive), couponInfo.getAmount().toString()));
            } else {
                //金币红包逻辑
                mTvMoneyStatus.setText(String.format(getResources().getString(
                        R.string.coin_coupon_not_receive), couponInfo.getAmount().toString()));
            }
        } else if (couponInfo.getStatus() == 1) {
            receiverInfoLayout.setVisibility(View.VISIBLE);
            if (targetUser != null) {
                GlideLoadUtils.glideLoad(getActivity(), targetUser.getAvatar(),
                        mIvReceiverAvatar, R.drawable.tx_default_avatar_1);
                mTvReceiver.setText(targetUser.getUsername());
            }
            // The update time is preferred, with the creation time used when it is null.
            if (couponInfo.getUpdated() != null) {
                mTvTime.setText(DateUtils.getTimestampString(couponInfo.getUpdated()));
            } else {
                mTvTime.setText(DateUtils.getTimestampString(couponInfo.getCreated()));
            }
            // The receiver row formats the amount with Utils.moneyFormat, while the headline and
            // status texts use the amount's toString().
            mTvItemAmount.setText(String.format(getString(R.string.detail_money_sign),
                    Utils.moneyFormat(couponInfo.getAmount())));
            if (couponInfo.getType() == 0) {
                mTvMoneyStatus.setText(String.format(getResources().getString(
                        R.string.fund_coupon_received), couponInfo.getAmount().toString()));
            } else {
                //金币红包逻辑
                mTvMoneyStatus.setText(String.format(getResources().getString(
                        R.string.coin_coupon_received), couponInfo.getAmount().toString()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_records:
                // Opens the records list without extras, so it does not depend on this coupon's
                // data.
                startActivity(new Intent(getActivity(), CouponRecordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
