/*
 * Drives a wallet screen that shows the logged-in user's balance and deposit, refreshes them from
 * the server, and routes taps to statements, recharge, withdrawal, customer chat and pay-password
 * management. The screen reads the user cached in UserProfileManager. syncUserInfo replaces that
 * cache from the server, then redraws the balance and the pay rows through setPayUi. Pay-password
 * flows pass PayPasswordDialog callbacks into Retrofit calls, and the fields oldPayPassword and
 * originalPayLimit carry values between those steps. Withdrawal needs a bound Alipay account.
 * Without one, the screen requests an auth string, runs AuthTask on a new thread, posts the result
 * to mHandler, sends a bind request and finally syncs again.
 */
package com.ralneria.coolplay.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BalanceStatementActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.DepositStatementActivity;
import com.ralneria.coolplay.activity.RechargeRecordActivity;
import com.ralneria.coolplay.activity.RetrievePayPasswordActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.AuthData;
import com.ralneria.coolplay.domain.AuthResult;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.PayPasswordDialog;
import com.ralneria.coolplay.widget.RechargeDialogFragment;
import com.ralneria.coolplay.widget.WithdrawDialogFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used both as the request code checked in onActivityResult and as the code the recharge
     * dialog's success callback passes when it calls onActivityResult directly.
     */
    public static final int REQUEST_CODE_RECHARGE = 1;
    /**
     * The message "what" value that authAlipay's worker thread uses to post a successful SDK
     * result; mHandler handles only this value.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private static final String TAG = "ChangeFragment";
    private View line_four;
    private View line_5;

    private View line_6;

    /**
     * Written only by setPayUi (true when the cached pay limit is not -1). onClick reads it to
     * choose between changing an existing pay password and setting a first one.
     */
    private boolean haveLimit;

    /**
     * Holds the current password from the verify dialog until the reset dialog's callback builds
     * the request map, because the second callback runs later and has no other way to reach it.
     */
    private String oldPayPassword;
    /**
     * The limit from the cached profile. It is set in initViewsAndEvents and read again each time
     * replacePayLimit opens, so an unchanged submission can be detected without a request.
     */
    private Integer originalPayLimit;
    /**
     * The default constructor binds this Handler to the looper of the thread that builds the
     * fragment. The AuthTask result therefore arrives on that thread, where the views and the bind
     * request are handled.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // AuthResult parses the raw map that AuthTask returned; the worker thread
                    // posts the map only when its resultStatus was "9000".
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.i(TAG, "handleMessage: 授权成功");
                        // The auth code from the SDK is exchanged with the server for a binding;
                        // see bindAliPay for how the local profile is then updated.
                        bindAliPay(authResult.getAuthCode());
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private TextView tv_customerService;
    private TextView tv_deposit;
    private TextView tv_enable;
    private TextView tv_totalBalance;
    private TextView tv_withdraw;
    private TextView tv_changeDetails;
    private TextView tv_disable;
    private TextView tv_managePayWord;
    private TextView tv_managePayLimit;
    private TextView tv_retrievePayPassword;

    private ImageView iv_hide;
    private ImageView iv_show;

    private ProgressBar progressBar;

    private SmartRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_fragment_change, container, false);
        // All view lookups, listeners and the first sync run here, so every field view is set
        // before any callback can use it.
        initViewsAndEvents(view);
        return view;
    }

    /**
     * Annotated for API 23 because the color lookup reached through syncUserInfo uses the
     * two-argument getColor overload, which needs that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initViewsAndEvents(View view) {
        tv_deposit = view.findViewById(R.id.tv_deposit);
        progressBar = view.findViewById(R.id.progress_bar);
        tv_changeDetails = view.findViewById(R.id.tv_change_details);
        tv_disable = view.findViewById(R.id.tv_disable);
        tv_managePayWord = view.findViewById(R.id.tv_manage_pay_pwd);
        tv_managePayLimit = view.findViewById(R.id.tv_manage_pay_limit);

        tv_enable = view.findViewById(R.id.tv_enable);
        tv_withdraw = view.findViewById(R.id.tv_withdraw);
        tv_totalBalance = view.findViewById(R.id.tv_change_balance);
        tv_retrievePayPassword = view.findViewById(R.id.tv_retrieve_pay_password);
        tv_customerService = view.findViewById(R.id.tv_customer_service);
        line_four = view.findViewById(R.id.line_four);
        line_5 = view.findViewById(R.id.line_5);
        line_6 = view.findViewById(R.id.line_6);

        iv_hide = view.findViewById(R.id.iv_hide);
        iv_show = view.findViewById(R.id.iv_show);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableHeaderTranslationContent(true);
        // Pull-to-refresh re-runs the same server sync; every path in syncUserInfo calls
        // finishRefresh so the header always closes.
        refreshLayout.setOnRefreshListener(layout -> {
            syncUserInfo();
        });
        // The hide icon shows the amounts in plain text: it swaps itself for the show icon and
        // removes the masking transformation from the three amount views.
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                iv_hide.setVisibility(View.INVISIBLE);
                iv_show.setVisibility(View.VISIBLE);
                tv_totalBalance.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                tv_enable.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                tv_disable.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        // The reverse toggle applies the password transformation, so the balance and limits show
        // as dots until the hide icon is tapped again.
        iv_show.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.INVISIBLE);
                iv_hide.setVisibility(View.VISIBLE);
                tv_totalBalance.setTransformationMethod(PasswordTransformationMethod.getInstance());
                tv_enable.setTransformationMethod(PasswordTransformationMethod.getInstance());
                tv_disable.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // The first render uses the cached profile, so amounts appear at once before the network
        // sync below can overwrite them.
        User user = UserProfileManager.getInstance().getLoginUserInfo();
        tv_totalBalance.setText(Utils.moneyFormat(user.getBalance()));
        Double deposit = user.getDeposit();
        // A null or zero deposit hides the row entirely rather than showing a zero amount; for
        // example, 0.0 → GONE, 50.0 → "保证金 " plus the formatted amount.
        if (deposit == null || deposit == 0) {
            tv_deposit.setVisibility(View.GONE);
        } else {
            tv_deposit.setText("保证金 " + Utils.moneyFormat(deposit));
        }

        tv_changeDetails.setOnClickListener(this);
        tv_managePayWord.setOnClickListener(this);
        tv_enable.setOnClickListener(this);
        tv_withdraw.setOnClickListener(this);
        tv_managePayLimit.setOnClickListener(this);
        tv_retrievePayPassword.setOnClickListener(this);
        tv_customerService.setOnClickListener(this);

        view.findViewById(R.id.tv_deposit_statement).setOnClickListener(this);
        view.findViewById(R.id.tv_balance_statement).setOnClickListener(this);
        view.findViewById(R.id.tv_manage_pay_limit).setOnClickListener(this);
        // The back area closes the whole host activity, not just this fragment.
        view.findViewById(R.id.left_layout).setOnClickListener(v -> getActivity().finish());
        // Seeds the limit used by the limit dialog before the user can open it.
        originalPayLimit = UserProfileManager.getInstance().getLoginUserInfo().getPayLimit();
        view.findViewById(R.id.right_layout).setOnClickListener(this);
        view.findViewById(R.id.tv_recharge).setOnClickListener(this);
        // Shapes the pay rows from the cached limit so they are right even if the sync fails or
        // the device is offline.
        setPayUi();

        //从服务器获取用户信息，同步本地用户信息
        syncUserInfo();
    }

    /**
     * When offline, shows a toast and closes the refresh header without a request. Otherwise it
     * posts the stored token and, on an OK result, replaces the cached user with the server copy
     * before redrawing. A failed or non-OK response only logs, so the screen keeps showing cached
     * values.
     */
    public void syncUserInfo() {

        if (!Helper.getInstance().isNetworkConnected()) {
            ToastUtil.show(mContext.getString(R.string.network_anomalies));
            refreshLayout.finishRefresh();
            return;
        }
        JSONObject data = new JSONObject();
        data.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());

        RetrofitManager.getInstance().createRequest(UserService.class).syncUserInfo(data).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Closed before any result check so that error returns below still end the refresh
                // animation.
                refreshLayout.finishRefresh();
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "同步用户信息失败:" + response.message());
                    return;
                }
                if (commonResult.isOK()) {
                    Log.i(TAG, "同步用户信息完成");
                    // The payload is expected as a JSON object holding a "userInfo" entry mapped
                    // straight to User.
                    JSONObject user_data = (JSONObject) commonResult.getData();
                    User user = user_data.getObject("userInfo", User.class);
                    // Saving first means setPayUi and later flows read the fresh limit and Alipay
                    // account from the profile manager.
                    UserProfileManager.getInstance().saveLoginUserInfo(user);
                    tv_totalBalance.setText(user.getBalance() + "");
                    //可以提现了，解锁提现按钮
                    if (user.getBalance().compareTo(0d) > 0) {
                        tv_withdraw.setEnabled(true);
                        tv_withdraw.setTextColor(mContext.getResources().getColor(R.color.white, null));
                    }
                    // Re-applied because the server copy may carry a different pay limit, which
                    // flips the password row between "set" and "manage" modes.
                    setPayUi();

                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                refreshLayout.finishRefresh();
                Log.e(TAG, "同步用户信息失败:" + t.getMessage());
            }
        });
    }

    /**
     * Reads the cached limit and toggles the pay rows. A value of -1 selects the first-time
     * "设置支付密码" label and hides the limit row and line_5. Any other value shows the manage label,
     * the limit row, the retrieve-password row and their divider lines. The else branch changes
     * only those views, so the other rows keep the visibility they already had.
     */
    private void setPayUi() {
        int payLimit = UserProfileManager.getInstance().getLoginUserInfo().getPayLimit();
        // -1 is the only value treated as no pay password; 0 or any positive limit counts as
        // having one.
        haveLimit = payLimit != -1;
        if (haveLimit) {
            tv_managePayWord.setText(R.string.wallet_manage_pay_pwd);
            line_6.setVisibility(View.VISIBLE);
            line_5.setVisibility(View.VISIBLE);
            tv_retrievePayPassword.setVisibility(View.VISIBLE);
            line_four.setVisibility(View.VISIBLE);
            tv_managePayLimit.setVisibility(View.VISIBLE);
        } else {
            tv_managePayWord.setText("设置支付密码");
            tv_managePayLimit.setVisibility(View.GONE);
            line_5.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each statement or record entry only starts its activity. Customer service, the pay limit
        // and the pay password run their own flows below. Withdraw and recharge open dialog
        // fragments whose callbacks sync the balance afterwards.
        switch (v.getId()) {
            case R.id.right_layout:
                startActivity(new Intent(mContext, BalanceStatementActivity.class));
                break;
            case R.id.tv_balance_statement:
                startActivity(new Intent(getActivity(), BalanceStatementActivity.class));
                break;

            case R.id.tv_change_details:
                startActivity(new Intent(getContext(), RechargeRecordActivity.class));
                break;

            case R.id.tv_customer_service: {
                contactCustomerService();
            }
            break;
            case R.id.tv_deposit_statement:
                startActivity(new Intent(getActivity(), DepositStatementActivity.class));
                break;
            case R.id.tv_manage_pay_limit:
                replacePayLimit();
                break;
            case R.id.tv_manage_pay_pwd: {
                // Same row, two flows: haveLimit from the last setPayUi decides whether the old
                // password must be verified first.
                if (haveLimit) {
                    replacePayPassword();
                } else {
                    setUpPayPassword();
                }
            }
            break;
            case R.id.tv_retrieve_pay_password:
                startActivity(new Intent(getContext(), RetrievePayPasswordActivity.class));
                break;
            case R.id.tv_withdraw:
                // checkIsAuthAlipay returns true after showing its binding prompt when no Alipay
                // account is stored, which stops the withdraw dialog from opening.
                if (checkIsAuthAlipay()) break;
                WithdrawDialogFragment withdrawDialogFragment = WithdrawDialogFragment.newInstance();
                withdrawDialogFragment.show(getFragmentManager(), "withdraw");
                // The listener is attached after show(); the dialog's success callback can only
                // fire after user input, so it is in place by then.
                withdrawDialogFragment.setOnFragmentInteractionListener(new WithdrawDialogFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onWithdrawSuccess(double amount) {

                        new ConfirmDialog(getActivity(), "提示", "提现申请已提交完成，请注意提现成功通知").show();
                        // The server balance is re-read after a withdrawal request so the shown
                        // amount reflects the pending deduction.
                        syncUserInfo();
                    }
                });
                break;
            case R.id.tv_recharge:
                RechargeDialogFragment rechargeDialogFragment = RechargeDialogFragment.newInstance();
                rechargeDialogFragment.show(getFragmentManager(), "recharge");
                rechargeDialogFragment.setOnFragmentInteractionListener(new RechargeDialogFragment.OnFragmentInteractionListener() {
                    @Override
                    public void showToast(String msg) {
                        ChangeFragment.this.showToast(msg);
                    }

                    @Override
                    public void onRechargeSuccess(Double money) {
                        rechargeDialogFragment.dismiss();
                        // Recharge success reuses the activity-result path with a RESULT_OK intent
                        // carrying the amount, so both entry points end in the same sync.
                        onActivityResult(REQUEST_CODE_RECHARGE, Activity.RESULT_OK, new Intent().putExtra("money", money));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 更换支付密码
     */
    private void replacePayPassword() {
        // MODE_VERIFY asks only for the current pay password. The new password comes from a second
        // dialog in MODE_RESET, which also returns a limit.
        PayPasswordDialog dialog = new PayPasswordDialog(getActivity(), PayPasswordDialog.MODE_VERIFY);
        dialog.show();
        dialog.setOnConfirmListener(new PayPasswordDialog.OnConfirmListener() {

            @Override
            public void onCommit(String password) {
                // Kept in a field so the nested reset callback can pair it with the new password.
                oldPayPassword = password;
                PayPasswordDialog newPasswordDialog = new PayPasswordDialog(getActivity(), PayPasswordDialog.MODE_RESET);
                newPasswordDialog.show();
                newPasswordDialog.setOnSetPasswordListener(new PayPasswordDialog.OnSetPassWordListener() {
                    @Override
                    public void onCommit(String password, int limit) {
                        Map<String, Object> info = new HashMap<>();
                        info.put("oldPayPassword", oldPayPassword);
                        info.put("newPayPassword", password);
                        // The request carries only the two passwords; the callback's limit and
                        // originalPayLimit are passed as arguments, and the map holds no limit.
                        resetPayPassword(limit, info, originalPayLimit);
                    }

                });
            }
        });
    }

    /**
     * 更改额度
     */
    private void replacePayLimit() {
        // Refreshed from the profile each time so a limit saved by an earlier change is the
        // baseline for this comparison.
        originalPayLimit = UserProfileManager.getInstance().getLoginUserInfo().getPayLimit();
        PayPasswordDialog dialog = new PayPasswordDialog(getActivity(), PayPasswordDialog.MODE_LIMIT, originalPayLimit);
        dialog.show();
        dialog.setOnSetPasswordListener((payPassword, limit) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("payPassword", payPassword);
            info.put("payLimit", limit);

            // Both sides are compared as int values. For example, original 500 and entered 500
            // shows the "not modified" toast and sends nothing, while 500 → 1000 goes on to the
            // request.
            if (limit == originalPayLimit) {
                showToast_v1("免密额度未修改！");
                return;
            }
            setPasswordFreePayLimit(info);
        });
    }

    /**
     * Sends the pay password and the new limit. On success it stores the limit in the profile so
     * later comparisons and setPayUi use it. On an error result only code 1024 gets a
     * wrong-password toast; other codes are only logged. A transport failure hides the progress
     * bar and only logs.
     */
    void setPasswordFreePayLimit(Map<String, Object> info) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).setPasswordFreePaymentLimit(info).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getMsg());
                    // Other error codes end here silently apart from the log line.
                    if (1024 == commonResult.getCode())
                        showToast("修改失败,支付密码错误!");
                    return;
                }
                // The limit was put into the map as an autoboxed int, so the cast back to Integer
                // matches what replacePayLimit stored.
                UserProfileManager.getInstance().setPayLimit((Integer) info.get("payLimit"));
                Log.d(TAG, "onResponse: 修改免密码支付额度成功");
                showToast("修改免密码支付额度成功");
                return;
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Sends the old and new passwords from the map. Success changes nothing locally apart from a
     * toast. Result code 1024 reports a wrong original password, other error codes are only
     * logged, and a network failure only hides the progress bar and logs.
     */
    void resetPayPassword(int limit, Map<String, Object> info, Integer originalLimit) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).modifyPayPassword(info).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getMsg());
                    if (1024 == commonResult.getCode())
                        showToast("原支付密码错误");

                    return;
                }
                Log.d(TAG, "onResponse: 修改支付密码完成");
                showToast("修改支付密码完成");
                return;
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * 设置支付密码
     */
    void setUpPayPassword() {
        // MODE_NEW collects a new password and an initial password-free limit in a single dialog,
        // since there is no old password to check.
        PayPasswordDialog dialog = new PayPasswordDialog(getActivity(), PayPasswordDialog.MODE_NEW);
        dialog.show();

        dialog.setOnSetPasswordListener(new PayPasswordDialog.OnSetPassWordListener() {
            @Override
            public void onCommit(String password, int limit) {
              savePayPassword(password,limit);

            }
        });
    }

    /**
     * Sends a User holding only payLimit and payPassword. It makes no connectivity check and shows
     * no progress bar, so feedback comes from toasts alone. Code 1023 reports that a password
     * already exists; other error codes only log.
     */
    void savePayPassword(String password, int limit) {

        // A fresh User is built instead of reusing the cached profile, so the request body has
        // only the two fields set here.
        final User user = new User();
        user.setPayLimit(limit);
        user.setPayPassword(password);

        RetrofitManager.getInstance().createRequest(UserService.class).setPayPassword(user).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getMsg());
                    if (commonResult.getCode() == 1023)
                        showToast("已经设置过支付密码了");
                    return;
                }
                Log.d(TAG, "onResponse: 支付密码设置完成");
                showToast("支付密码设置完成");
                // Runs only after the server accepts: only the stored limit changes.
                UserProfileManager.getInstance().setPayLimit(limit);
                // With the new limit cached, setPayUi switches the row to manage mode; for
                // example, limit 200 makes haveLimit true and shows the limit row.
                setPayUi();
                return;
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                showToast(getString(R.string.system_busy));
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });


    }

    /**
     * Returns true and shows a confirm prompt when the cached Alipay account is empty; confirming
     * starts the authorization chain, cancelling just closes the prompt. Returns false when an
     * account exists, letting the caller continue with the withdrawal.
     */
    private boolean checkIsAuthAlipay() {
        if (TextUtils.isEmpty(UserProfileManager.getInstance().getLoginUserInfo().getAliAccount())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("提醒");
            dialog.setMessage(getString(R.string.ali_uid_is_empty));
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    JSONObject data = new JSONObject();
                    data.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
                    // The auth-info request carries no body. An error result with code 1004 shows
                    // the login-expired toast, other errors only log, and a transport failure is
                    // ignored.
                    RetrofitManager.getInstance().createRequest(AliService.class).getAuthUrlv1().enqueue(new Callback<CommonResult1<AuthData>>() {
                        @Override
                        public void onResponse(Call<CommonResult1<AuthData>> call, Response<CommonResult1<AuthData>> response) {
                            CommonResult1<AuthData> commonResult = response.body();
                            if (!response.isSuccessful() || commonResult == null) {
                                Log.e(TAG, "获取授权链接出错 " + response.message());
                                return;
                            }
                            if (commonResult.isError()) {
                                Log.e(TAG, "获取授权链接出错 " + commonResult.getMsg());
                                if (commonResult.getCode() == 1004) {
                                    showToast(getString(R.string.login_expire));
                                }
                                return;
                            }
                            final String urlStr = commonResult.getData().getAuthInfo();
                            Log.d(TAG, "获取授权链接完成 " + urlStr);
                            // The auth string from the server is what the Alipay SDK consumes to
                            // start its authorization screen.
                            authAlipay(urlStr);
                        }

                        @Override
                        public void onFailure(Call<CommonResult1<AuthData>> call, Throwable t) {
                        }
                    });

                }

            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            dialog.create().show();
            return true;
        }
        return false;
    }

    /**
     * Runs the SDK authorization on a new thread because authV2 blocks until the user finishes,
     * and a blocking call on the UI thread would freeze the screen.
     */
    private void authAlipay(final String authInfo) {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // The activity is captured when the worker runs, so the fragment must still be
                // attached at that moment.
                AuthTask authTask = new AuthTask(getActivity());
                Map<String, String> resultMap = authTask.authV2(authInfo, true);

                String result = resultMap.get("result");
                String resultStatus = resultMap.get("resultStatus");

                // Only status "9000" is forwarded to mHandler for binding; every other status is
                // just logged, so cancellation or errors leave the account unbound without any
                // on-screen message.
                switch (resultStatus) {
                    case "9000":
                        Log.i(TAG, "请求处理成功" + result);
                        Log.i(TAG, resultMap.toString());
                        Message msg = new Message();
                        msg.what = SDK_AUTH_FLAG;
                        msg.obj = resultMap;
                        // sendMessage hands the map to the handler's thread, where it is parsed
                        // again and result_code is checked too before binding.
                        mHandler.sendMessage(msg);
                        break;
                    case "4000":
                        Log.e(TAG, "系统异常");
                        break;
                    case "6001":
                        Log.e(TAG, "用户中途取消");
                        break;
                    case "6002":
                        Log.e(TAG, "网络连接出错");
                        break;
                    default:
                        Log.e(TAG, "其他错误");
                        break;
                }

            }
        };

        // 在子线程中发起授权，结果通过 mHandler 回到主线程
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }


    /**
     * Binds the authorized account on the server. On success, the returned account name is stored
     * locally so later checks see a non-empty account, and the user is synced for its Alipay info.
     */
    private void bindAliPay(String auth_code) {

        // The server expects the SDK's auth code under the key "auth_code".
        Map<String, String> map = new HashMap<>();
        map.put("auth_code", auth_code);

        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(AliService.class).bindAliPay(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);

                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "绑定支付宝出错 " + response.message());

                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, "绑定支付宝出错 " + commonResult.getMsg());
                    if (commonResult.getCode() == 1004) {
                        showToast(getString(R.string.login_expire));
                    } else if (commonResult.getCode().equals(Constant.RETURN_HTTP_STATUS_ALI_USER_EXIST)) {
                        progressBar.setVisibility(View.GONE);
                        showToast(commonResult.getMsg());
                    }
                    return;
                }
                Log.d(TAG, "绑定支付宝完成 ");

                // The payload here is the bound account name as a plain string; storing it makes
                // the next checkIsAuthAlipay call return false.
                String ali_account = (String) commonResult.getData();
                UserProfileManager.getInstance().setLoginUserAliAccount(ali_account);
                showToast(tv_withdraw, "绑定成功");
                // A full sync follows so the rest of the cached profile matches the server after
                // binding.
                syncUserInfo();

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                showToast(tv_withdraw, "系统错误");
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the recharge request code is handled; any other code only reaches the superclass
        // call above.
        switch (requestCode) {
            case REQUEST_CODE_RECHARGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The credited balance is read back from the server.
                    Log.i("recharge", "充值成功");
                    syncUserInfo();
                }
                break;
        }
    }

    /**
     * Asks the server for the support account, saves it locally as a User with type -1 using
     * insertOrReplace, and opens a chat with it. Repeating the tap therefore overwrites the stored
     * row instead of adding a duplicate. Errors show a busy toast, except error results, which are
     * only logged.
     */
    void contactCustomerService() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }


        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).customerService().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                progressBar.setVisibility(View.GONE);
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(tv_customerService, getString(R.string.system_busy));
                    return;
                }
                if (commonResult.isError()) {
                    Log.d(TAG, "onResponse: " + commonResult.getMsg());
                    return;
                }

                // The payload is a JSON object converted straight into a User for the chat target.
                User user = ((JSONObject) commonResult.getData()).toJavaObject(User.class);

                user.setType(-1);
                // Persisted before the chat starts so the chat screen can find this user in the
                // local database.
                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);

                // The same User object goes to the chat as the "chatTargetInfo" extra.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("chatTargetInfo", user));
                return;
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(tv_customerService, getString(R.string.system_busy));
            }
        });
    }


}
