/*
 * Drives a one-tap phone-number login through the gateway auth SDK's PhoneNumberAuthHelper and
 * passes the resulting token to LoginPresenterImpl, for which this class is the
 * LoginConstrack.View. init must run first: it stores the activity, creates the helper and token
 * listener, configures the auth page, registers click handling, requests a token, and only then
 * creates the presenter. On success, showLoginSuccess posts a user-info event, restarts the socket
 * session and closes the auth page. A token failure other than a back press opens LoginDialog
 * instead.
 */
package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.ralneria.coolplay.contrack.LoginConstrack;
import com.ralneria.coolplay.contrack.LoginPresenterImpl;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.widget.LoginDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginManager implements LoginConstrack.View {

    private static final String TAG = "OneKeyLogin";

    private Activity activity;

    private TokenResultListener mTokenResultListener;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private BaseUIConfig mUIConfig;
    private LoginPresenterImpl presenter;


    public void init(Activity activity) {
        this.activity = activity;
        String authSDKinfo = "YOUR_AUTH_SDK_INFO";
        // The string passed here becomes the SDK's auth info through setAuthSDKInfo.
        sdkInit(authSDKinfo);
        // BaseUIConfig receives the helper, so sdkInit must run before this line.
        mUIConfig = BaseUIConfig.init(activity, mPhoneNumberAuthHelper);
        oneKeyLogin();
        presenter = new LoginPresenterImpl(this, activity);
    }

    public void sdkInit(String secretInfo) {
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet ret = TokenRet.fromJson(s);
                    if ("600001".equals(ret.getCode())) {
                        //唤起授权页成功
                        Log.i("TAG", "唤起授权页成功：" + s);
                    }
                    // 600000 hands the token to the presenter, which init assigns after requesting
                    // the token, so this path relies on the callback arriving after init returns.
                    // The listener is then cleared from the helper.
                    if ("600000".equals(ret.getCode())) {
                        //获取token成功
                        Log.i("TAG", "获取token成功");
                        oneKeyLogin(ret.getToken());
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e(TAG, "获取token失败：" + s);
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // 700000 is the back-button code, per the click handler's comment. Any other
                    // failure code opens LoginDialog as an alternative login. If parsing fails, no
                    // dialog is shown, but the listener is still cleared.
                    if (!"700000".equals(tokenRet.getCode())){
                        LoginDialog dialog = new LoginDialog(activity);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        // Uses the activity field, which init sets before calling this method. SDK logging is
        // switched on.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(secretInfo);
    }

    private void oneKeyLogin() {
        mUIConfig.configAuthPage();
        // Click codes: 700000 closes the auth page, 700002 checks the agreement checkbox, and the
        // other listed codes do nothing.
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {

            @Override
            public void onClick(String code, Context context, String jsonString) {
                try {
                    switch (code) {
                        case "700000":
                            Log.e(TAG, "点击了授权页默认返回按钮");
                            //监听到点击了授权页的默认返回按钮
                            mPhoneNumberAuthHelper.quitLoginPage();
                            break;
                        case "700001":
                            Log.e(TAG, "点击了授权页默认切换其他登录方式");
                            //监听到点击了授权页默认切换其他登录方式
                            break;
                        case "700002":
                            // For 700002, jsonString is JSON with an isChecked flag. A JSON error is
                            // dropped without feedback.
                            JSONObject object = new JSONObject(jsonString);
                            // Shows a toast asking the user to accept the agreement when the
                            // checkbox was not ticked.
                            if (!object.getBoolean("isChecked")) {
                                //监听到点击一键登录按钮时复选框未选中
                                ToastUtil.show("请同意用户及隐私协议");
                            }
                            break;
                        case "700003":
                            break;
                        case "700004":
                            break;
                    }
                } catch (JSONException e) {
                }
            }
        });

        // Starts the token request with a timeout of 5000 passed to the SDK. The result arrives in
        // mTokenResultListener.
        getLoginToken(5000);
    }

    public void getLoginToken(int timeOut) {
        mPhoneNumberAuthHelper.getLoginToken(activity, timeOut);
    }

    public void accelerateLoginPage(int timeOut) {
        // The pre-fetch outcome is only logged; it does not change any state here.
        mPhoneNumberAuthHelper.accelerateLoginPage(timeOut, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Log.e(TAG, "预取号成功: " + s);
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                Log.e(TAG, "预取号失败：" + ", " + ret);
            }
        });
    }

    private void oneKeyLogin(String token) {
        presenter.oneKeyLogin(token);
    }

    @Override
    public void setPresenter(LoginConstrack.Presenter presenter) {

    }

    @Override
    public void showProgressDialog(String message) {

    }

    @Override
    public void dismissProgressDialog() {

    }

    @Override
    public void showToast(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void showLoginSuccess() {
        // The socket client logs out and back in so the connection picks up the newly logged-in
        // user. The auth page is closed last.
        EventBus.getDefault().post(new UserInfoChangeEvent());
        SocketClient.getInstance().logout();
        SocketClient.getInstance().login();

        ToastUtil.show("一键登录成功");
        mPhoneNumberAuthHelper.quitLoginPage();
    }

    @Override
    public void setLoginButtonStatus(boolean status) {
        // Ignores status and always hides the SDK's loading indicator.
        mPhoneNumberAuthHelper.hideLoginLoading();
    }

    @Override
    public void setSendMobileCodeButtonStatus(boolean status) {

    }

    @Override
    public void setSendMobileCodeButtonText(String message) {

    }

    @Override
    public void showRetrievePassWord() {

    }

    @Override
    public void showSendMobileCodeFail() {

    }

    @Override
    public void showPasswordError() {

    }

    public interface OneKeyLoginCallBack {
        void onGetToken(String token);
    }
}
