/*
 * Sends an SMS code to the logged-in user's phone, then submits that code with a new password to
 * change it. Each request disables the button that started it until the response or failure
 * callback enables it again. Results appear as toasts anchored on the save button, and only a
 * successful change closes the screen.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Resets the login password: a code is sent by SMS to the bound phone, then the code and the new
 * password are submitted together.
 */
public class ReplacePassWordActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_SMSCode, et_password;
    private Button btn_save, btn_sendSMSCode;
    /**
     * Read once in onCreate from the login profile and used for the label, the code request and
     * the change request.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_password);
        ((MyTitleBar) findViewById(R.id.title_bar)).setLeftLayoutClickListener(v -> finish());
        et_SMSCode = findViewById(R.id.et_mobile_code);
        et_password = findViewById(R.id.et_password);
        btn_save = findViewById(R.id.btn_save);
        btn_sendSMSCode = findViewById(R.id.btn_send_mobile_code);
        phoneNumber = UserProfileManager.getInstance().getLoginUserInfo().getPhone();
        ((TextView) findViewById(R.id.tv_phone_number)).setText(getString(R.string.profile_code_sent_to, phoneNumber));
        btn_sendSMSCode.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons and dispatches on view id.
        if (v.getId() == R.id.btn_send_mobile_code) {
            sendSMSCode();
        } else if (v.getId() == R.id.btn_save) {
            replacePassword();
        }
    }

    private void sendSMSCode() {
        // Disabled only while the request is pending; both callbacks enable it again, and no
        // countdown is kept here.
        btn_sendSMSCode.setEnabled(false);
        RetrofitManager.getInstance().createRequest(UserService.class).sendMobileCode(phoneNumber).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                btn_sendSMSCode.setEnabled(true);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    showToast(btn_save, getString(R.string.system_busy));
                } else if (result.getCode() == 0) {
                    showToast(btn_save, String.format(getString(R.string.send_mobile_code_remain_time), result.getData()));
                } else if (result.isError()) {
                    showToast(btn_save, result.getMsg());
                } else {
                    showToast(btn_save, getString(R.string.SMScode_sended));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                btn_sendSMSCode.setEnabled(true);
                showToast(btn_save, getString(R.string.system_busy));
            }
        });
    }

    private void replacePassword() {
        // Hides the keyboard before the checks, so it is down whether or not they pass.
        hideSoftKeyboard();
        String code = et_SMSCode.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        // An empty code is signalled through the field's hint rather than by a toast.
        if (TextUtils.isEmpty(code)) {
            et_SMSCode.setHint("验证码不能为空");
            return;
        }
        // Length is counted after trimming, so "  abc  " counts 3 and is rejected; six characters
        // or more pass.
        if (password.length() < 6) {
            showToast(btn_save, getString(R.string.profile_password_too_short));
            return;
        }
        // Stays disabled until the change request answers or fails.
        btn_save.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        // The profile phone, the code and the new password go together in one request.
        params.put("phone", phoneNumber);
        params.put("mobileCode", code);
        params.put("password", password);
        RetrofitManager.getInstance().createRequest(UserService.class).modifyPassword(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                btn_save.setEnabled(true);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    showToast(btn_save, getString(R.string.system_busy));
                } else if (result.isError()) {
                    showToast(btn_save, result.getMsg());
                } else {
                    // On success the toast is shown and the screen closes.
                    showToast_v1(getString(R.string.profile_password_reset));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                btn_save.setEnabled(true);
                showToast(btn_save, getString(R.string.system_busy));
            }
        });
    }
}
