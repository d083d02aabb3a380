/*
 * Settings screen that wires each row of its layout to an action: logging in or out, opening
 * account settings, a privacy web page, clearing the image cache, checking for an app update and
 * starting a chat with customer service. The two server lookups go through RetrofitManager's
 * UserService and answer asynchronously in Retrofit callbacks, which log failures and show a
 * system_busy toast. Login state is read from Helper on each click rather than cached. The logout
 * button label is set once at creation and afterwards changed only by the EventBus subscriber.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.UpdateManager;
import com.ralneria.coolplay.activity.AccountSettingActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.WebActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideCatchUtil;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SettingsFragment";

    private TextView tv_cacheSize;
    private ViewGroup rl_clearCache;
    private Button logoutBtn;
    private ProgressBar progressBar;
    private TextView tv_version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.em_fragment_conversation_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView returned the inflated layout, and every
        // lookup below relies on that.
        logoutBtn = getView().findViewById(R.id.btn_logout);
        progressBar = getView().findViewById(R.id.progress_bar);
        tv_version = getView().findViewById(R.id.tv_version);
        rl_clearCache = getView().findViewById(R.id.rl_clear_cache);
        tv_cacheSize = getView().findViewById(R.id.tv_cache_size);
        // The size text is read once at creation and refreshed only after a clear from this
        // screen.
        tv_cacheSize.setText(GlideCatchUtil.getInstance().getCacheSize());
        getView().findViewById(R.id.rl_contact).setOnClickListener(this);
        getView().findViewById(R.id.rl_verify).setOnClickListener(this);
        getView().findViewById(R.id.rl_account).setOnClickListener(this);
        // The privacy row has its own listener instead of a case in onClick, and passes the page
        // address and title to WebActivity as extras.
        getView().findViewById(R.id.rl_to_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), WebActivity.class)
                        .putExtra("url", "http://www.app.example/privacy_01.html")
                        .putExtra("title", "《隐私政策》"));
            }
        });
        getView().findViewById(R.id.rl_update).setOnClickListener(this);

        logoutBtn.setOnClickListener(this);

        // Only the logged-out case changes the label here; otherwise the layout's own text stays
        // until onLoginSuccess sets it.
        if (!Helper.getInstance().isLoggedIn()) {
            logoutBtn.setText("立即登录");
        }
        rl_clearCache.setOnClickListener(this);
        tv_version.setText(getVersionName());

        // Registered here and unregistered in onDestroy, so the subscription lasts from activity
        // creation until destruction. Until then, each UserInfoChangeEvent relabels the logout
        // button. A recreated view finds the subscription still there.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The break inside the if keeps a logged-in user from falling through to the immediate
            // logout() below, so for them logout happens only from the dialog's confirm. A
            // logged-out user, whose button carries the login label, goes straight to logout(),
            // which ends by starting LoginActivity.
            case R.id.btn_logout://退出登录
                if (Helper.getInstance().isLoggedIn()) {
                    ConfirmDialog dialog = new ConfirmDialog(mContext, "提示", "确认退出登录吗？", true);
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void confirm() {
                            logout();
                        }
                    });
                    dialog.show();
                    break;
                }
                logout();
                break;
            case R.id.rl_account:
                if (!Helper.getInstance().isLoggedIn()) {
                    LoginActivity.startActivity(mContext, "");
                    return;
                }
                startActivity(new Intent(mContext, AccountSettingActivity.class));
                break;
            case R.id.rl_contact://联系客服
                contactCustomerService();
                break;
            case R.id.rl_clear_cache:
                GlideCatchUtil.getInstance().clearImageAllCache();
                // The size is read again 1500 ms later rather than right after the clear call, so
                // the label shows whatever has been removed by then; the toast appears at the same
                // moment.
                rl_clearCache.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_cacheSize.setText(GlideCatchUtil.getInstance().getCacheSize());
                        showToast("缓存清理完毕");
                    }
                }, 1500);
                break;
            case R.id.rl_update:
                checkVersion();
                break;
            // Requires login like the account row, then builds a SendAuth request with the
            // userinfo scope and a fixed state string and sends it through the SDK's API object.
            case R.id.rl_wx_auth: {
                //微信登录
                if (!Helper.getInstance().isLoggedIn()) {
                    LoginActivity.startActivity(mContext, "");
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "", true);
                api.registerApp("");
                SendAuth.Req request = new SendAuth.Req();
                request.scope = "snsapi_userinfo";
                request.state = "wechat_sdk_demo_test";
                api.sendReq(request);
            }
            break;
            default:
                break;
        }
    }

    private void checkVersion() {
        UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
        // Asks the server for the latest version and hands the data to UpdateManager, which
        // decides whether to prompt; no version comparison happens here. A missing or empty data
        // object ends silently, with no toast.
        userService.getVersion().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "获取版本失败：" + result.getMsg());
                        showToast(getString(R.string.system_busy));
                        return;
                    }
                    JSONObject versionData = (JSONObject) result.getData();
                    if (versionData == null || versionData.size() == 0) {
                        return;
                    }
                    Log.d(TAG, "获取版本信息完成：" + versionData);
                    int version = versionData.getInteger("version");
                    String updateLog = versionData.getString("updateLog");
                    String apkUrl = versionData.getString("apk_url");
                    // getBooleanValue returns a primitive, so an absent force_update becomes
                    // false.
                    Boolean forceUpdate = versionData.getBooleanValue("force_update");
                    UpdateManager updateManager = new UpdateManager(version,
                            apkUrl, updateLog, forceUpdate, getActivity());
                    // UpdateManager reports its messages through this callback, which routes them
                    // to the fragment's toast helper.
                    updateManager.setInteractionInterface(new UpdateManager.InteractionInterface() {
                        @Override
                        public void showToast(String tip) {
                            SettingsFragment.this.showToast_v1(tip);
                        }
                    });
                    updateManager.checkUpdate();
                } else {
                    Log.e(TAG, "获取版本失败：" + response.message());
                    showToast_v1(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "获取版本失败：" + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });
    }

    /**
     * 退出登录
     */
    void logout() {
        // The login check comes before Helper.logout() so that it reads the state from before the
        // call. Only a real logout finishes the app's open activities; a logged-out user just gets
        // LoginActivity started.
        if (Helper.getInstance().isLoggedIn()) {
            MyApplication.getInstance().finishActivities();
        }
        Helper.getInstance().logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    private String getVersionName() {
        try {
            // Any exception, including a missing package entry, falls back to the
            // can_not_find_version_name string, so the version label always gets some text.
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }

    /**
     * 联系客服
     */
    void contactCustomerService() {
        // Connectivity is checked before the progress bar is shown, so an offline tap only
        // produces a toast; both callbacks hide the bar again.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
        userService.customerService().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    // A server-side error is only logged, with no toast, unlike the transport
                    // errors handled below.
                    if (result.isError()) {
                        Log.d(TAG, "onResponse: " + result.getMsg());
                        return;
                    }
                    JSONObject data = (JSONObject) result.getData();
                    User user = data.toJavaObject(User.class);
                    // The returned account is stored locally with type -1 through insertOrReplace,
                    // so a repeat tap overwrites the row with the same key instead of adding
                    // another. The whole User object is then passed to ChatActivity as
                    // chatTargetInfo.
                    user.setType(-1);
                    DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                    startActivity(new Intent(getActivity(), ChatActivity.class)
                            .putExtra("chatTargetInfo", user));
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(getString(R.string.system_busy));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated. Without it the bus would keep a
        // reference to the destroyed fragment and keep delivering events to onLoginSuccess.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLoginSuccess(UserInfoChangeEvent event) {
        // Any UserInfoChangeEvent sets the label to the logout text; the event's contents are not
        // read.
        logoutBtn.setText("退出登录");
    }
}
