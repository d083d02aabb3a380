/*
 * Builds the single-recipient red-packet send screen. It checks the typed amount live against the
 * minimum and single-packet limits, turns the amount fields red with a popup on bad input, and
 * enables the send button only for an in-range amount. Pressing send re-checks the amount, builds
 * a coin Coupon for the logged-in user and the target, and hands it to PayUtils, whose callback
 * posts it with an optional pay password through CouponService. A successful response updates the
 * stored balance and passes the completed coupon to the registered listener. A second path
 * requests an Ali order string and confirms it with a signature check before notifying the same
 * listener.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.redpacketui.callback.GreetingTextWatcher;
import com.ralneria.redpacketui.ui.fragment.SendPacketBaseFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendSinglePacketFragment extends SendPacketBaseFragment {

    /**
     * Log tag used by every network callback below.
     */
    static String TAG =SendSinglePacketFragment.class.getSimpleName();

    /**
     * Receives the paid coupon; it may be null, and each success callback then skips the
     * notification.
     */
    private OnFragmentInteractionListener interactionListener;
    private EditText mEtGreeting;
    private EditText mEtMoneyAmount;
    private TextView mTvMoneyAmount;
    /**
     * Trimmed amount text captured when send is pressed; verifyParams and the Coupon built in
     * onClick both parse this same value.
     */
    private String mMoneyAmount;
    private Button mBtnPutMoney;
    private TextView mTvAmount;
    private TextView mTvMoneyUnit;
    /**
     * Greeting captured at click time, falling back to the hint. The success callbacks read the
     * field when the response arrives, so a later click overwrites what an earlier pending request
     * attaches.
     */
    private String greeting;


    /**
     * Packs the recipient into the argument bundle under the "targetUser" key.
     */
    public static SendSinglePacketFragment newInstance(User toUser) {
        SendSinglePacketFragment fragment = new SendSinglePacketFragment();
        Bundle args = new Bundle();
        args.putParcelable("targetUser",toUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.rp_fragment_single_chat_packet;
    }

    @Override
    protected void initViewsAndEvents(View rootView, Bundle savedInstanceState) {
        super.initViewsAndEvents(rootView, savedInstanceState);
        mEtGreeting = rootView.findViewById(R.id.et_greetings);
        // The first preset greeting becomes the hint, and onClick sends this hint text when the
        // user leaves the greeting empty.
        mEtGreeting.setHint(mGreetingArray[0]);
        mBtnPutMoney = rootView.findViewById(R.id.btn_single_put_money);
        mBtnPutMoney.setOnClickListener(this);
        rootView.findViewById(R.id.btn_layout).setOnClickListener(this);
        // Send stays disabled until onTextChanged sees an amount within the limits.
        enableButton(false);
        mTvAmount = rootView.findViewById(R.id.tv_money_amount);
        mTvMoneyUnit = rootView.findViewById(R.id.tv_money_unit);
        mEtMoneyAmount = rootView.findViewById(R.id.et_money_amount);
        mTvMoneyAmount = rootView.findViewById(R.id.tv_money);
        // Popups anchor to the host activity's title bar, so the activity layout must contain
        // R.id.title_bar; every showPopupWindow call here uses this parent.
        mPopupParent = getActivity().findViewById(R.id.title_bar);
        initPopupWindow();
        mEtGreeting.addTextChangedListener(new GreetingTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
        // The display shows zero until a parsable non-zero amount is typed.
        mTvMoneyAmount.setText(getString(R.string.rp_str_amount_zero));

        // 失去焦点时校验金额
        mEtMoneyAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On blur, only a lone "." or text that parses to zero gets the error popup; limit
                // errors were already shown while typing, and text Double.valueOf rejects is only
                // logged.
                if(!hasFocus) {
                    String amount = mEtMoneyAmount.getText().toString();
                    if (!TextUtils.isEmpty(amount)) {
                        if (amount.length() == 1 && amount.indexOf(".") == 0) {
                            enableButton(false);

                            setAmountRedColor();
                            showPopupWindow(mPopupParent, mTvPopupMsg, getString(R.string.input_money_error));
                        } else {
                            try {
                                double inputAmount = Double.valueOf(amount);
                                if (inputAmount == 0) {
                                    enableButton(false);
                                    setAmountRedColor();
                                    showPopupWindow(mPopupParent, mTvPopupMsg, getString(R.string.input_money_error));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        mEtMoneyAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit first resets all four amount views to black, so red from a previous
                // error clears unless the new text is flagged again below.
                mEtMoneyAmount.setTextColor(ContextCompat.getColor(mContext, R.color.rp_text_black));
                mTvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.rp_text_black));
                mTvMoneyUnit.setTextColor(ContextCompat.getColor(mContext, R.color.rp_text_black));
                mTvMoneyAmount.setTextColor(ContextCompat.getColor(mContext, R.color.rp_text_black));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text resets the display to zero and clears any popup without showing an
                // error.
                if (s.length() == 0) {
                    mTvMoneyAmount.setText(getString(R.string.rp_str_amount_zero));
                    enableButton(false);
                    hidePopupWindow();
                } else if(s.length() == 1 && s.toString().indexOf(".") == 0){
                    enableButton(false);
                    hidePopupWindow();
                } else {
                    try {
                        double inputAmount = Double.valueOf(s.toString());
                        int index = s.toString().indexOf(".");
                        // Zero amounts return early and never reach the limit checks. Only a
                        // fraction of exactly "00" shows the error: "0.00" splits to ["0","00"]
                        // and turns red, while "0.0" or "0." stays silent with send disabled.
                        if (inputAmount == 0){
                            if (index >= 0 && s.length() > 2) {
                                String[] arr = s.toString().split("\\.");
                                if (arr.length == 2 && arr[1].equals("00")) {
                                    mTvMoneyAmount.setText(getString(R.string.rp_str_amount_zero));
                                    mTvMoneyAmount.setTextColor(ContextCompat.getColor(mContext, R.color.rp_text_black));
                                    enableButton(false);
                                    setAmountRedColor();
                                    showPopupWindow(mPopupParent, mTvPopupMsg, mContext.getString(R.string.input_money_error));
                                } else {
                                    hidePopupWindow();
                                    mTvMoneyAmount.setText(getString(R.string.rp_str_amount_zero));
                                    enableButton(false);
                                }
                            } else {
                                hidePopupWindow();
                                // The zero display and disabled button here depend on
                                // getStartZeroNumber returning less than 9; at 9 the previous
                                // display and button state are kept.
                                if (getStartZeroNumber(s.toString()) < 9) {
                                    mTvMoneyAmount.setText(getString(R.string.rp_str_amount_zero));
                                    enableButton(false);
                                }
                            }
                            return;
                        } else if (index < 0 && s.toString().startsWith("0")) {
                            // Integer text with a leading zero, a value of at least 1 and a
                            // getStartZeroNumber of 9 returns without any limit check, leaving
                            // button and display as they were.
                            if (inputAmount >= 1 && getStartZeroNumber(s.toString()) == 9) {
                                return;
                            }
                        }

                        // Below the minimum the display keeps its previous text but is tinted red,
                        // next to the popup naming the minimum.
                        if (inputAmount < mMinLimit) {
                            enableButton(false);

                            setAmountRedColor();
                            mTvMoneyAmount.setTextColor(ContextCompat.getColor(mContext, R.color.rp_money_red_light));
                            String msg = String.format(getString(R.string.input_money_limited_minimum), getNumberLimit(mMinLimit));
                            showPopupWindow(mPopupParent, mTvPopupMsg, msg);
                        } else if (inputAmount > mSingleLimit) {
                            enableButton(false);

                            setAmountRedColor();
                            mTvMoneyAmount.setText(String.format("￥%s", Utils.moneyFormat(inputAmount)));
                            String msg = String.format(mContext.getString(R.string.input_money_limited_max), getNumberLimit(mSingleLimit));
                            showPopupWindow(mPopupParent, mTvPopupMsg, msg);
                        } else {
                            // 大于最小值并且不超过单个上限
                            enableButton(true);
                            mTvMoneyAmount.setText(String.format("￥%s", Utils.moneyFormat(inputAmount)));
                            hidePopupWindow();
                        }
                    } catch (NumberFormatException e) {
                        // Text that Double.valueOf rejects is only logged; the button and popup
                        // keep their last state.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes one character per call. The deletion edits the Editable again, so the
                // watcher reruns and revalidates the shortened text.
                String text = s.toString();
                int index = text.indexOf(".");
                if (index < 0) {
                    // 限制整数的位数
                    if (text.length() - 1 > 8) {
                        s.delete(9, 10);
                    }
                } else {
                    // 限制小数点后面的位数
                    if (text.length() - index - 1 > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }
            }
        });

    }

    /**
     * Reddens the input, label and unit and disables send; the amount display TextView is tinted
     * separately by the callers that need it.
     */
    private void setAmountRedColor() {
        // 数量异常
        enableButton(false);
        mEtMoneyAmount.setTextColor(ContextCompat.getColor(mContext, R.color.rp_money_red_light));
        mTvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.rp_money_red_light));
        mTvMoneyUnit.setTextColor(ContextCompat.getColor(mContext, R.color.rp_money_red_light));
    }

    private void enableButton(boolean enable) {
        mBtnPutMoney.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the two ids below are checked independently.
        super.onClick(v);
        if (v.getId() == R.id.btn_single_put_money) {
            // When ClickUtil.isFastClick reports a repeat tap, the tap is dropped before any field
            // is read or payment starts.
            if (ClickUtil.isFastClick()) return;
            hideSoftKeyboard();
            mMoneyAmount = mEtMoneyAmount.getText().toString().trim();
            greeting = mEtGreeting.getText().toString().trim();
            // verifyParams returns true for invalid input, so true here aborts the send.
            if (verifyParams()) {
                return;
            }
            if (TextUtils.isEmpty(greeting)) {
                greeting = mEtGreeting.getHint().toString();
            }
            // 金币
            Coupon coupon = new Coupon();
            // Sender id comes from the logged-in profile and recipient id from targetUser; the
            // coupon's id and expiry stay empty until the server response fills them.
            coupon.setAmount(Double.valueOf(mMoneyAmount));
            coupon.setuId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
            coupon.settId(targetUser.getuId());
            coupon.setType(1);
            preparePay(coupon);

        }
        // Each tap fills the greeting with the next preset and wraps after the last: with three
        // presets the index runs 0, 1, 2, then resets, so the fourth tap shows the first again.
        if (v.getId() == R.id.btn_layout) {
            String text;
            if (mArrayIndex < mGreetingArray.length) {
                text = mGreetingArray[mArrayIndex];
                mArrayIndex++;
            } else {
                mArrayIndex = 0;
                text = mGreetingArray[mArrayIndex];
                mArrayIndex++;
            }
            mEtGreeting.setText(text);
        }
    }

    /**
     * PayUtils gets the amount and the activity; its callback forwards the pay password it
     * supplies, together with the same coupon, to sendCoinCoupon.
     */
    private void preparePay(Coupon coupon) {
        new PayUtils(coupon.getAmount(), getActivity(), payPassword -> {
                sendCoinCoupon(coupon, payPassword);
          }
        );
    }

    /**
     * The loading shown here is hidden in both the response and failure callbacks. Retrofit on
     * Android delivers these callbacks on the main thread, so they can touch views directly.
     */
    private void sendCoinCoupon(Coupon coupon,String payPassword) {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // The payPassword key is omitted when the password is null or empty, so the request then
        // carries only the coupon.
        if(!TextUtils.isEmpty(payPassword)) params.put("payPassword", payPassword);
        params.put("coupon", coupon);
        RetrofitManager.getInstance().createRequest(CouponService.class).sendSingleCoupon(params).enqueue(new Callback<CommonResult>() {

            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoading();
                CommonResult result = response.body();
                // A non-2xx status or a missing body ends with the generic busy toast.
                if (!response.isSuccessful() ||result == null ) {
                    Log.e(TAG, "发金币红包出错：" + response.message());
                    showToast( mContext.getString(R.string.system_busy) );
                    return;
                }

                if (result.isError()) {
                    // 处理错误码
                    Log.e(TAG, "发金币红包出错：" + result.getMsg());
                    // Only 7001 gets its own message; 1015, 1016 and every other code share the
                    // busy toast because default sits in the same branch.
                    int code = result.getCode();
                    switch (code) {
                        case 1015:
                        case 1016:
                        default:
                            //系统繁忙，请稍后再试
                            showToast( mContext.getString(R.string.system_busy));
                            break;
                        case 7001:
                            //余额不足
                            showToast(mContext.getString(R.string.balance_not_enough));
                            break;
                    }
                } else {
                    Log.d(TAG, "发金币红包完成");
                    // data is cast to a fastjson JSONObject, so the response converter must
                    // produce that type; balance, expiryDate and couponId are read from it.
                    JSONObject data = (JSONObject) result.getData();
                    double balance = data.getDouble("balance");
                    Date expiryDate = data.getDate("expiryDate");
                    // The balance is stored even when no listener is set; greeting and status 0
                    // are added only when one is.
                    UserProfileManager.getInstance().setUserBalance(balance);
                    String couponId = data.getString("couponId");
                    coupon.setId(couponId);
                    coupon.setExpiryDate(expiryDate);
                    if (interactionListener != null) {
                        coupon.setGreeting(greeting);
                        coupon.setStatus(0);
                        interactionListener.onPayFundCouponSuccess(coupon);
                    }
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Transport failures show the same busy toast as server errors.
                hideLoading();
                Log.e(TAG, "发红包出错：" + t.getMessage());
                showToast( mContext.getString(R.string.system_busy));

            }
        });

    }

    /**
     * Checks connectivity before showing loading, so an offline call returns with only a toast.
     * The order string returned by getCouponUrl becomes the coupon id and is then confirmed by
     * validateSign.
     */
    private void sendAliFundCoupon(Coupon coupon, JSONObject params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(mContext, mContext.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();

        RetrofitManager.getInstance().createRequest(AliService.class).getCouponUrl(params).enqueue(new Callback<CommonResult>() {

            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoading();
                CommonResult result = response.body();
                // Unlike the coin path, failures here are only logged and show no toast.
                if (!response.isSuccessful() ||result == null ) {
                    Log.e(TAG, "发红包请求链接出错：" + response.message());
                    return;
                }

                if (result.isError()) {
                    // 处理错误码
                    Log.e(TAG, "发红包请求链接出错：" + result.getMsg());
                    int code = result.getCode();
                    // Every code lands in the same empty branch, so error responses end silently
                    // after logging.
                    switch (code) {
                        case 1015:
                        case 1016:
                        default:

                            break;
                    }
                } else {
                    // data is cast to String; this order string is also the argument validateSign
                    // sends.
                    String orderStr = (String) result.getData();
                    coupon.setId(orderStr);

                    //第二次同步check
                    validateSign(orderStr, coupon);
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                hideLoading();
                Log.e(TAG, "发红包出错：" + t.getMessage());
            }
        });
    }

    /**
     * This second request neither shows nor hides loading. On success the listener gets the coupon
     * with its greeting, but unlike sendCoinCoupon, no status or expiry is set here.
     */
    private void validateSign(String orderStr, Coupon coupon) {
        RetrofitManager.getInstance().createRequest(AliService.class).aliCouponValidateSign(orderStr).enqueue(new Callback<CommonResult>() {

            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                CommonResult result = response.body();
                if (!response.isSuccessful() ||result == null ) {
                    Log.e(TAG, "发红包同步验证出错：" + response.message());
                    return;
                }

                if (result.isError()) {
                    // 处理错误码
                    Log.e(TAG, "发红包同步验证出错：" + result.getMsg());
                    int code = result.getCode();
                    // Code 1016 shows the refund notice; every code stops without notifying the
                    // listener.
                    switch (code) {
                        case 1016:
                            //同步验证不成功
                            showToast("红包支付验证出错，如果扣款，24小时内会退回");
                            return;
                        case 1015:
                        default:
                            return;
                    }
                }
                // Reached only when the body is present and not flagged as an error.
                Log.i(TAG, "发红包同步验证完成："+ result.getMsg());
                if (interactionListener != null) {
                    coupon.setGreeting(greeting);
                    interactionListener.onPayFundCouponSuccess(coupon);
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A network failure here is logged only.
                Log.e(TAG, "发红包同步验证出错：" + t.getMessage());
            }
        });
    }

    /**
     * Returns true, after showing its popup, when the amount is empty, at or below zero, or above
     * mSingleLimit. mMinLimit is not checked here; below-minimum text keeps the button disabled
     * through onTextChanged.
     */
    private boolean verifyParams() {
        if (TextUtils.isEmpty(mMoneyAmount)) {
            showPopupWindow(mPopupParent, mTvPopupMsg, mContext.getString(R.string.input_money_amount));
            return true;
        } else if (Double.valueOf(mMoneyAmount) <= 0) {
            showPopupWindow(mPopupParent, mTvPopupMsg, mContext.getString(R.string.input_money_error));
            return true;
        } else if (Double.valueOf(mMoneyAmount) > mSingleLimit) {
            String msg = String.format(mContext.getResources().getString(R.string.input_money_limited_max), getNumberLimit(mSingleLimit));
            showPopupWindow(mPopupParent, mTvPopupMsg, msg);
            return true;
        }
        return false;
    }


    /**
     * The listener is read when a response arrives, not when the request is sent, so it must be
     * set before payment completes for success to be reported.
     */
    public void setInteractionListener(OnFragmentInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Implemented by the host to receive paid coupons; onPayFundCouponSuccess gets the coupon only
     * after the server accepts it and its id has been filled in.
     */
    public interface OnFragmentInteractionListener {
        void onPayFundCouponSuccess(Coupon coupon);
        void showToast(String msg);
    }

}
