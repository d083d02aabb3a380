/*
 * Runs the network and Alipay SDK work for the account settings screen and publishes the binding
 * state through aliAuth. Binding is a chain: getAuthUrl fetches an auth string, and authAlipay
 * runs the SDK's AuthTask on a new thread. On status "9000" it sends the returned auth code to
 * updateUserInfo, then posts true and asks Helper to reload the user. unbindAliPay sends the same
 * update without a code, and clearAccount deletes the account, logs out and returns to login. In
 * every request, a server error is shown as a toast, while a failed HTTP call or empty body shows
 * nothing.
 */
package com.ralneria.coolplay.activity.ui.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.domain.AuthData;
import com.ralneria.coolplay.domain.AuthResult;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountViewModel extends ViewModel {
    private static final String TAG = "AccountViewModel";
    /**
     * Observed by AccountSettingFragment. Written with postValue, which works from any thread, and
     * left empty until the first successful bind or unbind.
     */
    MutableLiveData<Boolean> aliAuth = new MutableLiveData<>();

    /**
     * The context must be an Activity: authAlipay casts it for AuthTask, so any other Context
     * fails on the worker thread.
     */
    public void getAuthUrl(Context context) {
        RetrofitManager.getInstance().createRequest(AliService.class).getAuthUrlv1().enqueue(new HttpCallBack<AuthData>() {
            @Override
            public void onSuccess(AuthData result) {
                authAlipay(result.getAuthInfo(), context);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    private void authAlipay(String authInfo, Context context) {
        // authV2 blocks until the user finishes or leaves the Alipay flow, so it runs on the new
        // thread started below instead of the caller's thread.
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 1.构造AuthTask 对象
                AuthTask authTask = new AuthTask((Activity) context);
                // 2.调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);
                AuthResult authResult = new AuthResult(result, true);
                String resultStatus = result.get("resultStatus");
                Log.i(TAG, "run: 支付宝响应状态码:" + resultStatus);
                // Only "9000" continues to the server call; every other status is just logged, so
                // the user sees no message and aliAuth keeps its value.
                switch (resultStatus) {
                    case "9000":
                        Log.i(TAG, "请求处理成功");

                        Map<String, Object> param = new HashMap<>();
                        // getUserID is parsed with Integer.valueOf, so a non-numeric id throws
                        // before the request is sent.
                        param.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
                        param.put("alipay_code", authResult.getAuthCode());
                        // "T" asks the server to bind using alipay_code. unbindAliPay sends "F"
                        // with no code to remove the binding.
                        param.put("alipay_operate", "T");
                        RetrofitManager.getInstance().createRequest(UserService.class).updateUserInfo(param).enqueue(new Callback<CommonResult>() {
                            @Override
                            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                CommonResult updateResult = response.body();
                                if (!response.isSuccessful() || updateResult == null) return;
                                if (updateResult.isError()) {
                                    ToastUtil.show(updateResult.getMsg());
                                    return;
                                }
                                ToastUtil.show("绑定支付宝完成");
                                // Flips the fragment's button to the blue "unbind" style, then
                                // reloads the user profile through Helper.
                                aliAuth.postValue(true);
                                Helper.getInstance().getUserInfo(Integer.valueOf(UserProfileManager.getInstance().getUserID()));
                            }

                            @Override
                            public void onFailure(Call<CommonResult> call, Throwable t) {

                            }
                        });
                        break;
                    case "6002"://6002	网络连接出错
                        Log.e(TAG, "网络连接出错");
                        break;
                    case "4000"://4000	系统异常
                        Log.e(TAG, "系统异常");
                        break;
                    // 用户中途取消
                    case "6001":
                        Log.e(TAG, "用户中途取消");
                        break;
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

    /**
     * Takes the uid from getLoginUserInfo().getuId(), not from getUserID as the bind path does;
     * sends no alipay_code.
     */
    public void unbindAliPay() {
        Map<String, Object> param = new HashMap<>();
        param.put("uid", Integer.valueOf(UserProfileManager.getInstance().getLoginUserInfo().getuId()));
        param.put("alipay_operate", "F");
        RetrofitManager.getInstance().createRequest(UserService.class).updateUserInfo(param).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) return;
                if (result.isError()) {
                    ToastUtil.show(result.getMsg());
                    return;
                }
                ToastUtil.show("解绑支付宝完成");
                // Returns the fragment's button to the orange "bind" style.
                aliAuth.postValue(false);
                Helper.getInstance().getUserInfo(Integer.valueOf(UserProfileManager.getInstance().getLoginUserInfo().getuId()));
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

            }
        });
    }

    /**
     * The id goes out under the key "user_id", unlike the "uid" key the Alipay updates use.
     */
    public void clearAccount(Context context) {
        Map<String, Object> param = new HashMap<>();
        param.put("user_id", Integer.valueOf(UserProfileManager.getInstance().getLoginUserInfo().getuId()));
        RetrofitManager.getInstance().createRequest(UserService.class).clearAccount(param).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) return;
                if (result.isError()) {
                    ToastUtil.show(result.getMsg());
                    return;
                }
                ToastUtil.show("注销账号完成");
                // Order matters: the session is logged out first, then the open activities are
                // finished, and only then is LoginActivity started with the caller's context.
                Helper.getInstance().logout();
                MyApplication.getInstance().finishActivities();
                LoginActivity.startActivity(context, true);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

            }
        });
    }
}
