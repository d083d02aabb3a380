package com.ralneria.coolplay;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in session and what the app asks of the device.
 */
public class Helper {

    private static Helper instance;
    private boolean loginSuccess;

    public static synchronized Helper getInstance() {
        if (instance == null) {
            instance = new Helper();
        }
        return instance;
    }

    public boolean isNetworkConnected() {
        return Utils.isNetworkConnected(MyApplication.applicationContext);
    }

    /** Logged in while a token is stored. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(PreferenceManager.getInstance().getCurrentUserToken());
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    /** Tells the server, then forgets the user here whatever it answers. */
    public void logout() {
        String token = PreferenceManager.getInstance().getCurrentUserToken();
        RetrofitManager.getInstance().createRequest(UserService.class)
                .logout(Collections.singletonMap("token", token)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
            }
        });
        com.ralneria.coolplay.im.SocketClient.getInstance().logout();
        PreferenceManager.getInstance().removeCurrentUserInfo();
        PreferenceManager.getInstance().setType(-1);
        loginSuccess = false;
        EventBus.getDefault().post(new UserInfoChangeEvent());
    }

    /** Reloads the login user from the server and tells the screens. */
    public void syncUserInfo() {
        String token = PreferenceManager.getInstance().getCurrentUserToken();
        RetrofitManager.getInstance().createRequest(UserService.class)
                .syncUserInfo(Collections.singletonMap("token", token)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isOK()) {
                    JSONObject data = (JSONObject) response.body().getData();
                    saveUser(data.getObject("userInfo", User.class));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
            }
        });
    }

    /** Reloads the user with this id from the server; the login user is stored again. */
    public void getUserInfo(Integer uid) {
        RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo(uid).enqueue(new HttpCallBack<User>() {
            @Override
            public void onSuccess(User data) {
                if (data != null && String.valueOf(uid).equals(UserProfileManager.getInstance().getUserID())) {
                    saveUser(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private void saveUser(User user) {
        if (user.getToken() == null) {
            user.setToken(PreferenceManager.getInstance().getCurrentUserToken());
        }
        UserProfileManager.getInstance().saveLoginUserInfo(user);
        EventBus.getDefault().post(new UserInfoChangeEvent());
    }

    /** A folder of the app's own for files it makes. */
    public String getBasePath() {
        File dir = MyApplication.applicationContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = MyApplication.applicationContext.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Keeps what a guest session left in the IM store before the login user replaces it. The IM
     * store has nothing of its own to keep yet.
     */
    public void cacheTempUserMessageAndConversation() {
    }

    /**
     * Forgets state cached for the previous session before a new login is applied. Helper caches
     * nothing per session besides the login flag, which the login has just set, so this keeps it.
     */
    public void reset() {
    }

    /** True when the user is kept on this device as a normal (type 0) contact. */
    public boolean isNormalContact(String uId) {
        if (uId == null) {
            return false;
        }
        User user = com.ralneria.coolplay.dao.DBManager.getInstance().getDaoSession().getUserDao().load(uId);
        return user != null && Integer.valueOf(0).equals(user.getType());
    }
}
