/*
 * Shows one coupon, passed through newInstance, as a dialog, picking its title, greeting and
 * buttons from the coupon's type and status, and on open sends a receive request through Retrofit.
 * onCreate reads the coupon and its target user from the arguments, initViewsAndEvents lays out
 * the starting state, and onClick starts one of two receive calls depending on type. Each response
 * either redraws the dialog into a final state in place, or stores the new balance in
 * UserProfileManager, reports to the listener, opens a details screen and dismisses. The optional
 * listener, set by the host, is how the caller learns of status changes, expiry and completed
 * receipts.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MultipleCouponDetailActivity;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.redpacketui.ui.base.RPBaseDialogFragment;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedPacketDialogFragment extends RPBaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle key for the Parcelable coupon written by newInstance and read back in onCreate.
     */
    private static final String ARGS_RED_PACKET_INFO = "red_packet_info";


    private TextView mTvGreeting;
    private TextView mTvTitle;
    private Button mBtnOpen;
    private TextView mTvCheckLucky;
    private View mAvatarView;
    private User targetUser;
    private Coupon coupon;
    private String TAG = RedPacketDialogFragment.class.getSimpleName();

    /**
     * Optional; every call site null-checks it, so a dialog without a listener still works but its
     * host hears nothing.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The coupon travels in the arguments bundle, which onCreate reads, so create the dialog
     * through this method.
     */
    public static RedPacketDialogFragment newInstance(Coupon coupon) {
        RedPacketDialogFragment fragment = new RedPacketDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_RED_PACKET_INFO, coupon);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.rp_open_packet_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments or no coupon, targetUser stays null and initViewsAndEvents skips
            // the avatar and name.
            coupon = getArguments().getParcelable(ARGS_RED_PACKET_INFO);
            if (coupon != null) {
                targetUser = coupon.getTargetUser();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAvatarView is assigned in initViewsAndEvents, so that must have run first. Only the top
        // margin is replaced, with marginTop; left, right and bottom keep their values.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mAvatarView.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
    }


    @Override
    protected View getLoadingTargetView(View contentView) {
        return contentView.findViewById(R.id.target_layout);
    }

    @Override
    protected void initViewsAndEvents(View contentView, Bundle savedInstanceState) {
        ImageView ivOpenBg = contentView.findViewById(R.id.iv_open_bg);
        mBtnOpen = contentView.findViewById(R.id.btn_open_money);
        View layoutClosed = contentView.findViewById(R.id.layout_closed);
        TextView tvUserName = contentView.findViewById(R.id.tv_username);
        mTvGreeting = contentView.findViewById(R.id.tv_greeting);
        mAvatarView = contentView.findViewById(R.id.layout_avatar);
        ImageView ivAvatar = contentView.findViewById(R.id.iv_avatar);
        mTvTitle = contentView.findViewById(R.id.tv_open_title);
        mTvCheckLucky = contentView.findViewById(R.id.tv_check_lucky);
        mTvCheckLucky.setOnClickListener(this);

        // Without a target user the avatar and name stay as the layout defines them.
        if (targetUser != null) {
            GlideLoadUtils.glideLoad(mContext, targetUser.getAvatar(), ivAvatar, R.drawable.tx_default_avatar_1);
            tvUserName.setText(targetUser.getUsername());
        }

        layoutClosed.setOnClickListener(this);
        mBtnOpen.setOnClickListener(this);

        // Type and status are read without null checks, so the coupon must carry both. Types 2 and
        // 3 share one table: status 0 shows the open button and greeting, 1 the received view, -1
        // the expired view, 2 the emptied view. Type 1 handles only 0 and -1; any other
        // combination leaves the layout's own visibilities.
        Integer status = coupon.getStatus();
        //【1】一对多发的红包
        if (coupon.getType().intValue() == 2 || coupon.getType().intValue() == 3) {
            if (coupon.getType().intValue() == 3) {
                mTvTitle.setText(R.string.title_random_money);
            } else if (coupon.getType().intValue() == 2) {
                mTvTitle.setText(R.string.send_you_money);
            }
            //【1.1】未领取
            if (status.intValue() == 0) {
                mTvCheckLucky.setVisibility(View.INVISIBLE);
                mBtnOpen.setVisibility(View.VISIBLE);
                mTvGreeting.setText(coupon.getGreeting());
            } else if (status.intValue() == 1) {
                hadReceive();
            } else if (status.intValue() == -1) {
                //过期、已领完、和已领取的红包都不需要显示领取按钮
                onCouponExpired();
            } else if (status.intValue() == 2) {
                onCouponRemainZero();
            }

            //【2】一对一发送的红包
        } else if (coupon.getType().intValue() == 1) {
            // A type 1 coupon never shows the details link, whatever its status.
            mTvCheckLucky.setVisibility(View.INVISIBLE);
            //【2.1】未领取
            if (status.intValue() == 0) {
                mBtnOpen.setVisibility(View.VISIBLE);
                mTvGreeting.setText(coupon.getGreeting());

                //【2.2】已过期
            } else if (status.intValue() == -1) {
                mBtnOpen.setVisibility(View.GONE);
                mTvTitle.setVisibility(View.INVISIBLE);
                mTvGreeting.setText(R.string.money_expired_str);
            }
        }
    }

    /**
     * 红包已过期
     */
    private void onCouponExpired() {
        // Also reached from the 1017 branch of both receive callbacks, after the coupon's status
        // is set to -1.
        mTvTitle.setVisibility(View.INVISIBLE);
        mTvGreeting.setText(R.string.money_expired_str);
        mTvCheckLucky.setVisibility(View.INVISIBLE);
        mBtnOpen.setVisibility(View.GONE);
    }


    /**
     * Shared by status 1 at setup and response code 8000. The details link stays visible; only
     * type 2 gets the replacement text, type 3 keeps its current text.
     */
    private void hadReceive() {
        mTvTitle.setVisibility(View.INVISIBLE);
        mTvCheckLucky.setVisibility(View.VISIBLE);
        mTvGreeting.setText("你已经领取了该红包");
        if (coupon.getType().intValue() == 2) {
            mTvCheckLucky.setText("看看领取详情");
        }
        mBtnOpen.setVisibility(View.GONE);
    }

    /**
     * 领完了
     */
    private void onCouponRemainZero() {
        // Same layout as hadReceive except the greeting; reached from status 2 at setup or
        // response code 8001.
        mTvTitle.setVisibility(View.INVISIBLE);
        mTvCheckLucky.setVisibility(View.VISIBLE);
        mTvGreeting.setText(R.string.money_is_out);
        if (coupon.getType().intValue() == 2) {
            mTvCheckLucky.setText("看看领取详情");
        }
        mBtnOpen.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtil judges too close to the previous one, before any branch runs.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_open_money:
                // Loading shows and the button is disabled before any request so a second tap
                // cannot send another; the error and failure branches in the callbacks re-enable
                // it.
                showLoading();
                mBtnOpen.setClickable(false);
                if (coupon.getType().intValue() == 1) {
                    // Only type 1 requires a non-temporary user here; types 2 and 3 go straight to
                    // the request.
                    if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())) {
                        hideLoading();
                        mBtnOpen.setClickable(true);
                        LoginActivity.startActivity(getActivity(), "领取红包需要先登录");
                        return;
                    }
                    receiveCoinCoupon(coupon);
                } else if (coupon.getType().intValue() == 2 || coupon.getType().intValue() == 3) {
                    receivedMultipleCoupon();
                }

                break;
            case R.id.layout_closed:
                dismiss();
                break;
            case R.id.tv_check_lucky:
                //查看手气
                Intent intent = new Intent(getActivity(), MultipleCouponDetailActivity.class);
                // Sends only the parent coupon; dismissAllowingStateLoss lets the dialog close
                // even if its state has already been saved.
                intent.putExtra("EXTRA_INFO_COUPON", coupon);
                startActivity(intent);
                dismissAllowingStateLoss();
                break;

            default:
                break;
        }
    }

    private void receivedMultipleCoupon() {
        // Posts the parent coupon; the callback decides whether the dialog redraws in place or
        // hands off to the details screen.
        RetrofitManager.getInstance().createRequest(CouponService.class).receiveMultipleCoupon(coupon).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Loading is hidden before any branch, so every outcome, early returns included,
                // clears it.
                hideLoading();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "接收一对多红包出错：" + response.message());
                    mBtnOpen.setClickable(true);
                    return;
                }

                // For 1017 the local coupon becomes -1 and the listener hears onCouponExpire
                // before onStatusChange(-1). 8000 and 8001 redraw to the received or emptied view
                // and report 1 or 2 without changing the coupon's own status field. 1015 and any
                // other code show the busy snackbar on the open button.
                if (result.isError()) {
                    mBtnOpen.setClickable(true);
                    Log.e(TAG, "接收一对多红包出错：" + result.getMsg());
                    int code = result.getCode();
                    if (code == 1015) {
                        showToast(mBtnOpen, mContext.getString(R.string.system_busy));

                    } else if (code == 1017) {
                        coupon.setStatus(-1);

                        if (mListener != null) {
                            mListener.onCouponExpire(coupon);
                        }
                        onCouponExpired();
                        if (mListener != null) {
                            mListener.onStatusChange(-1);
                        }

                    } else if (code == 8000) {
                        hadReceive();
                        if (mListener != null) {
                            mListener.onStatusChange(1);
                        }

                    } else if (code == 8001) {
                        onCouponRemainZero();
                        if (mListener != null) {
                            mListener.onStatusChange(2);
                        }
                    } else {
                        showToast(mBtnOpen, mContext.getString(R.string.system_busy));
                    }
                    return;
                }

                Log.d(TAG, "接收一对多红包完成");

                //领取红包完成
                //领取到的是子红包
                JSONObject data = (JSONObject) result.getData();
                // Success data is read as a JSONObject with balance, childCoupon and isEmpty; the
                // balance goes straight into UserProfileManager.
                Double balance = data.getDouble("balance");
                Coupon childCoupon = data.getObject("childCoupon", Coupon.class);
                Boolean isEmpty = data.getBoolean("isEmpty");

                UserProfileManager.getInstance().setUserBalance(balance);
                // Copies the parent's target user onto the child coupon before the listener and
                // details screen receive it.
                childCoupon.setTargetUser(coupon.getTargetUser());


                if (mListener != null) {
                    mListener.onReceiveCouponComplete(childCoupon, isEmpty);
                }

                // A dialog closed before the answer opens no details screen.
                if (!isAdded()) return;
                // Details get both the parent and the child coupon under separate keys, unlike the
                // tv_check_lucky path, which sends only the parent.
                Intent intent = new Intent(getContext(), MultipleCouponDetailActivity.class);
                intent.putExtra("EXTRA_INFO_COUPON", coupon)
                        .putExtra("EXTRA_INFO_CHILD_COUPON", childCoupon);
                startActivity(intent);
                dismiss();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A network failure leaves the dialog as it is, with loading hidden and the button
                // clickable again for a retry.
                hideLoading();
                mBtnOpen.setClickable(true);
                Log.e(TAG, "接收一对多红包出错：" + t.getMessage());
            }
        });
    }
    /**
     * onClick passes the dialog's own coupon field, so the status changes below alter that same
     * object.
     */
    private void receiveCoinCoupon(Coupon coupon) {
        RetrofitManager.getInstance().createRequest(CouponService.class).receiveSingleCoupon(coupon).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoading();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "接收一对一红包出错：" + response.message());
                    mBtnOpen.setClickable(true);
                    return;
                }

                if (result.isError()) {
                    mBtnOpen.setClickable(true);
                    Log.e(TAG, "接收一对一红包出错：" + result.getMsg());
                    int code = result.getCode();
                    // Handles 1004 (busy), 1017 (expired) and 1018 (receiver mismatch); any other
                    // code shows busy. Each shows its state or message and stops.
                    if (code == 1004) {
                        showToast(mContext.getString(R.string.system_busy));
                        return;

                    } else if (code == 1017) {
                        coupon.setStatus(-1);

                        if (mListener != null) {
                            mListener.onCouponExpire(coupon);
                        }
                        // Unlike the types 2 and 3 path, expiry here sends onCouponExpire but no
                        // onStatusChange.
                        onCouponExpired();
                        return;

                    } else if (code == 1018) {
                        showToast(mContext.getString(R.string.fund_coupon_target_user_mismatching));
                        return;
                    }
                    showToast(mContext.getString(R.string.system_busy));
                    return;
                }

                Log.d(TAG, "接收一对一红包完成");
                //领取红包完成
                BigDecimal newBalance = (BigDecimal) result.getData();
                if (newBalance == null) {
                    return;
                }

                UserProfileManager.getInstance().setUserBalance(newBalance.doubleValue());
                // Marked received before the listener runs, so the listener and the details screen
                // both see status 1; isEmpty is always false on this path.
                coupon.setStatus(1);
                if (mListener != null) {
                    mListener.onReceiveCouponComplete(coupon, false);
                }

                if (!isAdded()) return;
                Intent intent = new Intent(getContext(), SingleCouponDetailActivity.class);
                intent.putExtra("EXTRA_INFO_COUPON", coupon);
                startActivity(intent);
                dismiss();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                hideLoading();
                mBtnOpen.setClickable(true);
                Log.e(TAG, "接收一对一红包出错：" + t.getMessage());
            }
        });
    }

    private void receiveFundCoupon(JSONObject data) {
        RetrofitManager.getInstance().createRequest(AliService.class).receiveFundCoupon(data).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

            }
        });
    }


    private void showToast(View view, String msg) {
        // Long-duration Snackbar anchored on the given view.
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * onStatusChange receives -1, 1 or 2, only from the types 2 and 3 path; onCouponExpire gets
     * the coupon already set to -1; onReceiveCouponComplete gets the child coupon and isEmpty for
     * types 2 and 3, or the same coupon with status 1 and false for type 1.
     */
    public interface OnFragmentInteractionListener {
        void onStatusChange(Integer newStatus);

        void onCouponExpire(Coupon coupon);

        void onReceiveCouponComplete(Coupon coupon, boolean isEmpty);
    }
}
