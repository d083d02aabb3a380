/*
 * Runs two requests through RetrofitManager's UserService and turns each answer into View calls.
 * sendMobileCode disables the send button and shows a dialog. On success it starts a countdown
 * that keeps the button disabled until the countdown ends; any other answer re-enables the button
 * at once. register posts the phone and code, and re-enables the register button whatever the
 * outcome. The countdown state is one int field stepped by one main-looper Handler.
 */
package com.ralneria.coolplay.contrack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds a phone number to the logged-in user for UpdateUserInfoActivity: sends a binding code to
 * the phone (with a 60-second resend countdown), then binds the phone with that code.
 */
public class UpdateUserInfoPresenterImpl implements RegisterContrack.Presenter {

    private final RegisterContrack.View view;
    private final Context context;
    /**
     * Bound to the main looper so each countdown tick can update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the resend countdown; every tick of startCount reads and lowers this one
     * field.
     */
    private int count;

    public UpdateUserInfoPresenterImpl(RegisterContrack.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void sendMobileCode(String phone) {
        // Disabled before the request, so a second code cannot be asked for while one is in
        // flight.
        view.setSendMobileCodeButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.mobile_code_sending));
        RetrofitManager.getInstance().createRequest(UserService.class).sendBindingMobileCode(phone).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.dismissProgressDialog();
                CommonResult result = response.body();
                // A non-2xx status or empty body takes the same path as a network failure: the
                // dialog closes, the button is enabled and system_busy is shown.
                if (!response.isSuccessful() || result == null) {
                    onFailure(call, null);
                    return;
                }
                // On success the button stays disabled; startCount enables it again once the
                // countdown reaches 0.
                if (result.isOK()) {
                    view.showSendMobileCodeSuccess();
                    view.showToast(context.getString(R.string.SMScode_sended));
                    startCount();
                    return;
                }
                // Every non-OK result re-enables the button before a message is chosen by code.
                view.setSendMobileCodeButtonStatus(true);
                switch (result.getCode()) {
                    case 0:
                        // Code 0 shows the remain-time message, built from the string form of the
                        // result's data.
                        view.showToast(context.getString(R.string.send_mobile_code_remain_time, String.valueOf(result.getData())));
                        break;
                    case 2:
                        view.showSendMobileCodeFail();
                        view.showToast(context.getString(R.string.phone_number_engaged));
                        break;
                    case 10010:
                        view.showSendMobileCodeFail();
                        view.showToast(context.getString(R.string.phone_number_type_error));
                        break;
                    default:
                        // Codes not listed above show the server's own message.
                        view.showToast(result.getMsg());
                        break;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                view.dismissProgressDialog();
                view.setSendMobileCodeButtonStatus(true);
                view.showToast(context.getString(R.string.system_busy));
            }
        });
    }

    private void startCount() {
        // Example: the ticks show 60, 59, and so on down to 1, one second apart. At 0 the button
        // shows the resend text and is enabled, about 60 s after the first tick.
        count = 60;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    // Post-decrement shows the value before it is lowered, so the first tick shows
                    // 60 and the last number shown is 1.
                    view.setSendMobileCodeButtonText(count-- + "");
                    // Re-posts itself a second later until count reaches 0.
                    handler.postDelayed(this, 1000);
                } else {
                    view.setSendMobileCodeButtonText(context.getString(R.string.re_send_mobile_code));
                    view.setSendMobileCodeButtonStatus(true);
                }
            }
        });
    }

    @Override
    public void register(User user, String mobileCode) {
        Map<String, String> params = new HashMap<>();
        // The phone comes from user.getPhone and the code is sent exactly as passed in.
        params.put("phone", user.getPhone());
        params.put("mobileCode", mobileCode);
        view.setRegisterButtonStatus(false);
        view.showProgressDialog(context.getString(R.string.loading));
        RetrofitManager.getInstance().createRequest(UserService.class).bindPhone(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                view.dismissProgressDialog();
                // Re-enabled before the body is checked, so every answer frees the button.
                view.setRegisterButtonStatus(true);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    view.showToast(context.getString(R.string.system_busy));
                } else if (result.isOK()) {
                    view.showRegisterSuccess();
                } else {
                    view.showRegisterFail();
                    view.showToast(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                view.dismissProgressDialog();
                view.setRegisterButtonStatus(true);
                view.showToast(context.getString(R.string.system_busy));
            }
        });
    }
}
