/*
 * Runs the login screen's four sign-in paths: phone and password, phone and SMS code, a one-key
 * access token, and Alipay authorization. Each path posts a Retrofit request. A response that is
 * not an error goes to analysisResult, which stores the user and the global settings and then
 * calls showLoginSuccess on the view. Failure branches re-enable the login button, usually hide
 * the progress dialog and show a toast. The Alipay path is chained: alipayAuthUrl fetches the auth
 * info, AuthTask runs on a new thread, mHandler receives the result, and status 9000 leads to
 * aliAuthLogin. A sent SMS code starts a 60-second countdown driven by the main-looper handler.
 */
package com.ralneria.coolplay.contrack;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MLOC;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.AuthData;
import com.ralneria.coolplay.domain.AuthResult;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.HttpEncryptUtil;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.SystemUtil;
import com.ralneria.coolplay.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenterImpl implements LoginConstrack.Presenter
{
    /**
     * Shared tag between the auth worker thread, which sets it as Message.what, and mHandler,
     * which switches on it. Any other value falls through to the default case and is dropped.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private int loginToAliTryCount = 0;
    private LoginConstrack.View view;
    private Context context;
    /**
     * Built lazily on the first startCount call and then reused. Because it is one instance,
     * removeCallbacks and postDelayed always refer to the same pending countdown.
     */
    private Runnable countdownRunnable;
    /**
     * Bound to the main looper, so each countdown tick touches the send-code button on the UI
     * thread whatever thread called startCount.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the SMS resend countdown. startCount sets it and the countdown runnable
     * decrements it once per tick.
     */
    private int count;
    private int passwordErrorCount;
    private static final String TAG = "LoginPresenterImpl";

    // 通过handler切换到主线程
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // Status 4000 paired with result code 1005 or 202, 6001 and 6002 are told to the
                    // user; only 9000 is sent to the server as a granted authorization, and any
                    // other status just lets the user try again.
                    if (TextUtils.equals(resultStatus, "4000") && TextUtils.equals(authResult.getResultCode(), "1005")) {
                        // 支付宝账户已冻结
                        Toast.makeText(context, "支付宝账户已经冻结", Toast.LENGTH_SHORT).show();
                        view.setLoginButtonStatus(true);

                    }else if (TextUtils.equals(resultStatus, "4000") && TextUtils.equals(authResult.getResultCode(), "202")) {
                        //系统异常
                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                        view.setLoginButtonStatus(true);

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 取消登录
                        Log.i(TAG, "handleMessage: 用户取消了授权登录操作");
                        view.setLoginButtonStatus(true);

                    }  else if (TextUtils.equals(resultStatus, "6002")) {
                        // 网络连接错误
                        Toast.makeText(context, "网络连接出错", Toast.LENGTH_SHORT).show();
                        view.setLoginButtonStatus(true);
                    }else if (TextUtils.equals(resultStatus, "9000")) {

                        // The auth code is forwarded to aliAuthLogin, and that server response
                        // decides whether the login succeeds.
                        view.showProgressDialog("登录中...");
                        String authCode = authResult.getAuthCode();
                        Log.i(TAG, "支付宝登录授权成功:" + authCode);
                        Map<String, String> params = new HashMap<>();
                        params.put("auth_code", authCode);
                        // 清空token
                        UserProfileManager.getInstance().setUserToken("");
                        aliAuthLogin(params);
                    } else {
                        view.setLoginButtonStatus(true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The context is used for toasts, string resources and network checks. In the Alipay path it
     * is also cast to Activity, so it must be one if that path is used.
     */
    public LoginPresenterImpl(LoginConstrack.View view, Context context)
    {
        this.view = view;
        this.context = context;
    }

    @Override
    public void start()
    {
    }

    @Override
    public void login(final User loginUser)
    {
        if (!Utils.isNetworkConnected(context))
        {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", loginUser.getPhone());
        String encryptedPsw = "";
        try
        {

            // If encryption throws, the stack trace is printed and encryptedPsw keeps its initial
            // empty string. The request is still sent, with an empty password field.
            encryptedPsw = HttpEncryptUtil.appEncrypt(loginUser.getPassword(), HttpEncryptUtil.PUBLIC_KEY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        jsonObject.put("password", encryptedPsw);
        // app_code and platform go out as the integer 1 here, while oneKeyLogin and
        // loginByMobileCode send platform as the string "android".
        jsonObject.put("app_code", 1);
        jsonObject.put("platform", 1);
        // The button is disabled and the progress dialog shown before enqueue. Every failure
        // branch below restores both. On success, analysisResult hides the dialog only when data
        // is null; otherwise it calls showLoginSuccess and leaves the dialog to the view.
        view.setLoginButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.logining));
        RetrofitManager.getInstance().createRequest(UserService.class)
                .passwordLogin(jsonObject).enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, final Response<CommonResult> response)
                    {
                        CommonResult commonResult = response.body();
                        // Retrofit gives a null body for non-2xx responses, so both checks are
                        // needed before commonResult can be read safely.
                        if (response.isSuccessful() && commonResult != null)
                        {
                            // 判断错误码
                            if (commonResult.isError())
                            {
                                view.dismissProgressDialog();
                                view.setLoginButtonStatus(true);
                                Log.e(TAG, "login:" + commonResult.getCode() + commonResult.getMsg());
                                view.showToast(commonResult.getMsg());
                            } else
                            {
                                analysisResult(commonResult, loginUser);
                            }
                        } else
                        {
                            view.dismissProgressDialog();
                            view.setLoginButtonStatus(true);
                            Log.e(TAG, response.code() + response.message());
                            view.showToast(context.getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t)
                    {
                        view.dismissProgressDialog();
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        view.showToast(context.getString(R.string.system_busy));
                        view.setLoginButtonStatus(true);
                    }
                });
    }

    /**
     * 一键登录
     *
     * @param token
     */
    public void oneKeyLogin(String token)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("app_code", 1);
        params.put("access_token", token);
        RetrofitManager.getInstance().createRequest(UserService.class)
                .fastLogin(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, final Response<CommonResult> response)
            {
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null)
                {
                    // 判断错误码
                    if (commonResult.isError())
                    {
                        view.setLoginButtonStatus(true);
                        Log.e(TAG, "login:" + commonResult.getCode() + commonResult.getMsg());
                        view.showToast(commonResult.getMsg());
                    } else
                    {
                        analysisResult(commonResult, null);
                    }
                } else
                {
                    view.setLoginButtonStatus(true);
                    Log.e(TAG, response.code() + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t)
            {
                view.setLoginButtonStatus(true);
            }
        });
    }

    /**
     * Applies a successful login response. When data is present, it caches and then resets Helper
     * state, syncs the clock offset, stores the user with type 0, updates the resource prefixes
     * and the live host, and tells the view. The login flag is set after the null-data check, so
     * it stays unset when that early return puts the view back to idle. loginUser is never
     * read, so callers may pass null.
     */
    private void analysisResult(CommonResult commonResult, final User loginUser)
    {
        if (commonResult.getData() == null)
        {
            view.dismissProgressDialog();
            view.setLoginButtonStatus(true);
            return;
        }
        Helper.getInstance().setLoginSuccess(true);

        Helper.getInstance().cacheTempUserMessageAndConversation();
        Helper.getInstance().reset();
        // The cast assumes the converter produced a fastjson JSONObject for data. Any other type
        // would throw ClassCastException here.
        final JSONObject data = (JSONObject) commonResult.getData();
        if(data.containsKey("serviceTime")){
            long serviceTime = data.getLong("serviceTime");
            // For example, a serviceTime of 1,000,500 with a local clock of 1,000,000 gives a
            // timeOffset of 500. Adding the offset to local time then gives the server's time. If
            // the key is absent, the previous offset is kept.
            MyApplication.timeOffset = serviceTime - System.currentTimeMillis();
        }
        Log.d(TAG, data.toString());
        // Assumes userInfo is present. The next line calls a method on the result without a null
        // check.
        User user = data.getObject("userInfo", User.class);
        // Clears the stored Alipay account only when the incoming user has none. When the user has
        // one, nothing here writes it directly.
        if (TextUtils.isEmpty(user.getAliAccount()))
        {
            UserProfileManager.getInstance().setLoginUserAliAccount("");
        }
        Log.i(TAG, "userInfo: "+user);
        // Type 0 is written to both the user object and the preferences so the two agree after
        // saveLoginUserInfo.
        user.setType(0);
        PreferenceManager.getInstance().setType(0);
        UserProfileManager.getInstance().saveLoginUserInfo(user);
        // 获取资源文件域名
        if (data.containsKey("topic_video_pre"))
        {
            String videoUrlHead = data.getString("topic_video_pre");
            AliOssService.TOPIC_VIDEO_PRE_URL = videoUrlHead;
        }
        if (data.containsKey("topic_image_pre"))
        {
            String imageUrlHead = data.getString("topic_image_pre");
            AliOssService.TOPIC_IMAGE_PRE_URL = imageUrlHead;
        }

        //得到live_host
        if (data.containsKey("live_host")) {
            String live_host = data.getString("live_host");
            // As with the prefixes, the live host is reset only when the server sends live_host.
            MLOC.resetLiveHost(live_host);
        }

        view.showLoginSuccess();
    }

    @Override
    public void alipayAuthUrl()
    {
        view.setLoginButtonStatus(false);
        RetrofitManager.getInstance().createRequest(AliService.class)
                .getAuthUrlv1().enqueue(new Callback<CommonResult1<AuthData>>() {
            @Override
            public void onResponse(Call<CommonResult1<AuthData>> call, final Response<CommonResult1<AuthData>> response) {
                CommonResult1<AuthData> commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    // 判断错误码
                    if (commonResult.isError()) {

                        Log.e(TAG, "获取授权链接出错 " + commonResult.getMsg());
                        view.setLoginButtonStatus(true);
                        view.showToast(commonResult.getMsg());

                    } else {
                        // Assumes that a response which is not an error always carries data. The
                        // local is effectively final so the runnable below can capture it.
                        String aliPayAuthUrl = commonResult.getData().getAuthInfo();
                        Log.d(TAG, "支付宝登录授权链接:"+aliPayAuthUrl);
                        Runnable authRunnable = new Runnable() {

                            @Override
                            public void run() {
                                //构造AuthTask 对象
                                AuthTask authTask = new AuthTask((Activity) context);
                                //调用授权接口，获取授权结果
                                Map<String, String> result = authTask.authV2(aliPayAuthUrl, true);
                                Log.i(TAG, "run: 支付宝响应状态码:"+result.get("resultStatus"));
                                Log.i(TAG, "run: 支付宝响应数据:"+result.get("result"));
                                Message msg = new Message();
                                msg.what = SDK_AUTH_FLAG;
                                msg.obj = result;
                                // Hands the raw result map to mHandler, which builds the
                                // AuthResult and reacts on its own thread.
                                mHandler.sendMessage(msg);

                            }
                        };
                        // 在子线程执行
                        Thread authThread = new Thread(authRunnable);
                        authThread.start();
                    }
                } else {
                    view.dismissProgressDialog();
                    view.setLoginButtonStatus(true);
                    Log.e(TAG, "授权链接错误"+response.message());
                    view.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult1<AuthData>> call, Throwable t) {
                view.dismissProgressDialog();
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.showToast(context.getString(R.string.system_busy));
                view.setLoginButtonStatus(true);
            }
        });
    }

    @Override
    public void loginByMobileCode(final User loginUser, int mobileCode)
    {
        if (!Utils.isNetworkConnected(context))
        {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("phone", loginUser.getPhone());
        arrayMap.put("mobileCode", "" + mobileCode);
        arrayMap.put("device_id", SystemUtil.getDeviceId(context));
        arrayMap.put("platform", "android");
        view.setLoginButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.logining));
        RetrofitManager.getInstance().createRequest(UserService.class)
                .mobileCodeLogin(arrayMap).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, final Response<CommonResult> response)
            {
                // The dialog is hidden first on every response, so the branches below only restore
                // the button and report. On success the dialog is already gone before
                // analysisResult runs.
                view.dismissProgressDialog();
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null)
                {
                    // 判断错误码
                    if (commonResult.isError())
                    {
                        view.setLoginButtonStatus(true);
                        Log.e(TAG, "login:" + commonResult.getCode() + commonResult.getMsg());
                        view.showToast(commonResult.getMsg());
                    } else
                    {
                        analysisResult(commonResult, loginUser);
                    }
                } else
                {
                    view.setLoginButtonStatus(true);
                    Log.e(TAG, response.code() + response.message());
                    view.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t)
            {
                view.dismissProgressDialog();
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.showToast(context.getString(R.string.system_busy));
                view.setLoginButtonStatus(true);
            }
        });
    }

    @Override
    public void sendMobileCode(String phone)
    {
        view.showProgressDialog(context.getString(R.string.mobile_code_sending));
        view.setSendMobileCodeButtonStatus(false);
        RetrofitManager.getInstance().createRequest(UserService.class)
                .sendMobileCode(phone).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response)
            {
                view.dismissProgressDialog();
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null)
                {
                    // Success here is tested with isOK, while the login callbacks test isError.
                    // Only an OK result starts the countdown.
                    if (commonResult.isOK())
                    {
                        view.showToast(context.getString(R.string.SMScode_sended));
                        startCount();
                    } else
                    {
                        view.setSendMobileCodeButtonStatus(true);
                        view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                        Log.e(TAG, "onResponse: " + commonResult.getMsg());
                        view.showToast(commonResult.getMsg());
                    }
                } else
                {
                    view.setSendMobileCodeButtonStatus(true);
                    view.showToast(context.getString(R.string.system_busy));
                    view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t)
            {
                view.dismissProgressDialog();
                view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.showToast(context.getString(R.string.system_busy));
                view.setSendMobileCodeButtonStatus(true);
            }
        });
    }

    /**
     * With count at 60, the first post runs at once and shows "60", then reposts every second down
     * to "1". About 60 seconds after the start, count reaches 0 and the button is restored with
     * the resend text and re-enabled.
     */
    public void startCount()
    {
        count = 60;
        // Reusing the single runnable keeps at most one instance to remove. A repeat call still
        // resets count to 60 and posts it again.
        if (countdownRunnable == null)
        {
            countdownRunnable = new Runnable() {
                @Override
                public void run()
                {
                    if (count > 0)
                    {
                        view.setSendMobileCodeButtonText(count + "");
                        count--;
                        handler.postDelayed(countdownRunnable, 1000);
                    } else
                    {
                        // Drops any pending posts of this runnable. The chain already stops here
                        // because no new postDelayed is made once count is 0.
                        handler.removeCallbacks(countdownRunnable);
                        view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                        view.setSendMobileCodeButtonStatus(true);
                    }
                }
            };
        }
        handler.post(countdownRunnable);
    }

    /**
     * Sends the Alipay auth code to the server. A response that is not an error goes through
     * analysisResult with a null user, like oneKeyLogin.
     */
    private void aliAuthLogin(Map<String, String> params)
    {
        Log.i(TAG, "调用服务器端的授权登录接口");
        RetrofitManager.getInstance().createRequest(AliService.class)
                .aliAuthLogin(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, final Response<CommonResult> response)
            {
                // Dismissing first covers every response branch, including the progress dialog
                // opened in mHandler's 9000 case. The error branch shows no toast, only a log line
                // and a re-enabled button.
                view.dismissProgressDialog();
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null)
                {
                    // 判断错误码
                    if (commonResult.isError())
                    {
                        Log.e(TAG, "支付宝授权登录出错" + commonResult.getMsg());
                       view.dismissProgressDialog();
                        view.setLoginButtonStatus(true);

                    } else
                    {
                        Log.i(TAG, "onResponse:支付宝授权登录成功");
                        analysisResult(commonResult, null);
                    }
                } else
                {
                    view.dismissProgressDialog();
                    view.setLoginButtonStatus(true);
                    Log.e(TAG, "支付宝授权登录错误"+response.message());
                    view.showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t)
            {
                Log.e(TAG, "onFailure: " + t.getMessage());
                view.dismissProgressDialog();
                view.setLoginButtonStatus(true);
                view.showToast(context.getString(R.string.system_busy));
            }
        });
    }



    private void loginIM(User user, String im_pwd)
    {

    }



    // 参数是分钟
    private String expire(int time)
    {
        int minutes = time % 60;
        int hours = time / 60;
        return String.format("连续登录错误次数超过限制，还有%d 小时%d分钟后才能重新登录，也可以通过手机号重置密码立即登录", hours, minutes);
    }
}
