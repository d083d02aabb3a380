/*
 * Shows the account settings screen: the Alipay binding button, the phone row and account
 * deletion. onActivityCreated binds the views and registers with EventBus. It then gets an
 * AccountViewModel and reads the logged-in user from UserProfileManager. The Alipay button's first
 * look comes from that user; after that it follows the view model's aliAuth LiveData. Alipay and
 * deletion clicks go to the view model, with unbinding and deletion first confirmed in a
 * ConfirmDialog. A UserInfoChangeEvent reloads the user and redraws the phone row, and onDestroy
 * unregisters from EventBus.
 */
package com.ralneria.coolplay.activity.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.UpdateUserInfoActivity;
import com.ralneria.coolplay.domain.AuthData;
import com.ralneria.coolplay.domain.AuthResult;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountSettingFragment extends BaseFragment {
    private static final String TAG = "AccountSettingFragment";
    @BindView(R.id.tv_we_chat_auth)
    TextView tv_we_chat_auth;
    @BindView(R.id.tv_ali_auth)
    TextView tv_ali_auth;
    @BindView(R.id.tv_ali_account)
    TextView tv_ali_account;
    @BindView(R.id.tv_clear_account)
    TextView tv_clearAccount;
    @BindView(R.id.tv_set_phone)
    TextView tv_set_phone;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    private AccountViewModel mViewModel;
    /**
     * Snapshot of the profile, taken in onActivityCreated and replaced only in userInfoChange; the
     * Alipay click handler picks bind or unbind from this object, not from the button's current
     * look.
     */
    private User loginUserInfo;

    public static AccountSettingFragment newInstance() {
        return new AccountSettingFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_setting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because getView() returns the layout inflated
        // there, so every @BindView field is set before the code below touches it.
        ButterKnife.bind(this, getView());
        // EventBus throws if the same subscriber is registered twice, so the guard keeps a second
        // pass through onActivityCreated from failing; onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Scoped to this fragment, so the view model and its aliAuth value outlive a configuration
        // change of the fragment's view.
        mViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        // Sets the starting look of the button, because aliAuth holds no value until a bind or
        // unbind succeeds and the observer below stays silent until then.
        if (!TextUtils.isEmpty(loginUserInfo.getAliAccount())) {
            tv_ali_auth.setBackgroundResource(R.drawable.tx_btn_bg_blue_stroke);
            tv_ali_auth.setTextColor(mContext.getColor(R.color.btn_blue_pressed));
            tv_ali_auth.setText("解绑");
            tv_ali_account.setText(loginUserInfo.getAliPayInfo().getNickname());
        }
        // The view model only posts true after a successful bind and false after a successful
        // unbind; true gives the blue "unbind" style, false the orange "bind" style.
        mViewModel.aliAuth.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bound) {
                if (bound) {
                    tv_ali_auth.setBackgroundResource(R.drawable.tx_btn_bg_blue_stroke);
                    tv_ali_auth.setTextColor(mContext.getColor(R.color.btn_blue_pressed));
                    tv_ali_auth.setText("解绑");
                } else {
                    tv_ali_auth.setBackgroundResource(R.drawable.tx_btn_bg_orange_stroke);
                    tv_ali_auth.setTextColor(mContext.getColor(R.color.orange_1));
                    tv_ali_auth.setText("绑定");
                }
            }
        });
        setPhone();
        tv_we_chat_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_clearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog dialog = new ConfirmDialog(mContext, "提示"
                        , "帐号注销是不可恢复的操作，请你仔细考虑谨慎操作，操作前务必审慎阅读、充分理解以下内容。如你有任何疑问、意见和建议，可联系后台反馈，云帆科技将给予你必要的协助。\n" +
                        "1帐号成功注销后，你将无法登录、使用该帐号(即使你使用相同的手机号码或微信帐号注册并使用唣喳活动)(包括但不限于以下所列)，将视为你自愿放弃。\n" +
                        "a该帐号将无法登录和使用，帐号的全部个人资料和历史信息将无法找回。\n" +
                        "b该帐号下发布的活动，参与的活动，收藏的活动无法继续使用且无法恢复。\n" +
                        "c该帐号下的收益都将被清空，无法继续使用且无法恢复。", true);
                // On confirm, clearAccount sends the deletion request; only a successful reply
                // logs out and moves to the login screen.
                dialog.setConfirmListener(() -> mViewModel.clearAccount(mContext));
                dialog.setContentGravity(Gravity.START);
                dialog.show();
            }
        });
        tv_ali_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing AliPayInfo or an empty user_id counts as "not bound" and starts the
                // bind flow; any other value asks to confirm unbinding first.
                if (loginUserInfo.getAliPayInfo() == null || TextUtils.isEmpty(loginUserInfo.getAliPayInfo().getUser_id())) {
                    getAuthUrl();
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(mContext, "提示"
                            , "解除绑定后，将影响提现功能的正常使用", true);
                    dialog.setConfirmListener(() -> mViewModel.unbindAliPay());
                    dialog.show();
                }
            }
        });
    }

    /**
     * With a phone number, shows it and a "modify" label and returns without adding a listener;
     * with none, shows an orange "bind" label that opens UpdateUserInfoActivity. Runs on create
     * and again on each UserInfoChangeEvent.
     */
    private void setPhone() {
        if (!TextUtils.isEmpty(loginUserInfo.getPhone())) {
            tv_phone.setText(loginUserInfo.getPhone());
            tv_set_phone.setText("修改");
            return;
        }
        tv_set_phone.setText("绑定");
        tv_set_phone.setTextColor(mContext.getColor(R.color.orange_1));
        tv_set_phone.setBackground(mContext.getDrawable(R.drawable.kw_bg_send_code));
        tv_set_phone.setOnClickListener(v -> {
            startActivity(new Intent(mContext, UpdateUserInfoActivity.class));
        });
    }

    /**
     * Guests go to LoginActivity and the request is skipped; logged-in users start the bind flow
     * in the view model, which fetches the auth string and runs the Alipay SDK.
     */
    public void getAuthUrl() {
        if (!Helper.getInstance().isLoggedIn()) {
            LoginActivity.startActivity(mContext, "");
            return;
        }
        mViewModel.getAuthUrl(mContext);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void getAuthUrl(String targetId) {
        RetrofitManager.getInstance().createRequest(AliService.class).getAuthUrlv1().enqueue(new Callback<CommonResult1<AuthData>>() {
            @Override
            public void onResponse(Call<CommonResult1<AuthData>> call, Response<CommonResult1<AuthData>> response) {
                CommonResult1<AuthData> result = response.body();
                if (!response.isSuccessful() || result == null) {
                    return;
                }
                if (result.isError()) {
                    if (result.getCode() == 1004) {
                        ToastUtil.show(R.string.login_expire);
                    }
                    return;
                }
                AuthData authData = result.getData();
                authAlipay(authData.getAuthInfo());
            }

            @Override
            public void onFailure(Call<CommonResult1<AuthData>> call, Throwable t) {

            }
        });
    }

    private void authAlipay(String authInfo) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 1.构造AuthTask 对象
                AuthTask authTask = new AuthTask(AccountSettingFragment.this.getActivity());
                // 2.调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);
                String resultStatus = result.get("resultStatus");
                Log.i(TAG, "run: 支付宝响应状态码:" + resultStatus);
                switch (resultStatus) {
                    case "9000":
                        Log.i(TAG, "请求处理成功");
                        AuthResult authResult = new AuthResult(result, true);

                        Map<String, Object> param = new HashMap<>();
                        param.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
                        param.put("alipay_code", authResult.getAuthCode());
                        param.put("alipay_operate", "T");
                        RetrofitManager.getInstance().createRequest(UserService.class).updateUserInfo(param).enqueue(new Callback<CommonResult>() {
                            @Override
                            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                CommonResult updateResult = response.body();
                                if (!response.isSuccessful() || updateResult == null) return;
                                if (updateResult.isError()) {
                                    showToast_v1(updateResult.getMsg());
                                    return;
                                }
                                showToast_v1("绑定支付宝完成");
                            }

                            @Override
                            public void onFailure(Call<CommonResult> call, Throwable t) {
                                showToast_v1(getString(R.string.system_busy));
                            }
                        });
                        break;
                    // 网络连接错误
                    case "6002":
                        Log.e(TAG, "网络连接出错");
                        break;
                    // 系统异常
                    case "4000":
                        Log.e(TAG, "系统异常");
                        break;
                    // 用户中途取消
                    case "6001":
                        Log.e(TAG, "用户中途取消");
                        break;
                    // 其他失败原因
                    default:
                        Log.e(TAG, "其他错误");
                        break;
                }
            }
        };
        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so EventBus stops delivering
        // UserInfoChangeEvent to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void userInfoChange(UserInfoChangeEvent changeEvent) {
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        setPhone();
    }
}
