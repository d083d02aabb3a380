/*
 * Lets a user reset the payment password after proving the login password. commit first checks the
 * typed login password on the device: it must not be empty and must have at least 6 characters
 * after trimming. It then passes the password to checkPassword, which posts it to UserService. If
 * the server accepts it, showKeyBoardDialog opens a PayPasswordDialog in reset mode, and its
 * onCommit sends the new payment password, plus the pay limit if changed, to retrievePayPassword.
 * Server error codes become dialogs and reveal the customer-service link, which fetches the
 * service account and opens a chat with it.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.PayPasswordDialog;
import com.ralneria.coolplay.widget.RPTitleBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrievePayPasswordActivity extends BaseActivity {

    private static final String TAG = "RetrievePayPasswordActi";
    private RPTitleBar mTitleBar;
    /**
     * Set only by commit; holds the trimmed login password, and checkPassword gets the value
     * through a new User rather than this field.
     */
    private String password;

    private EditText et_password;
    private ImageView iv_hide;
    private ImageView iv_show;
    private Button btn_commit;
    private ProgressBar progressBar;
    private TextView tv_customer_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pay_password);

        initViewsAndEvents();
    }

    protected void initViewsAndEvents() {
        progressBar = findViewById(R.id.progress_bar);
        et_password = findViewById(R.id.et_password);
        iv_hide = findViewById(R.id.iv_hide);
        iv_show = findViewById(R.id.iv_show);
        btn_commit = findViewById(R.id.btn_commit);
        tv_customer_service = findViewById(R.id.tv_customer_service);
        // iv_hide and iv_show swap visibility on each tap, so only one is visible and its tap
        // chooses the next mode: this one shows the text as plain, iv_show masks it again.
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_hide.setVisibility(View.INVISIBLE);
                iv_show.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_password.getText();
                // Selection.setSelection needs a Spannable; the check skips the cursor move if the
                // text is not one.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.INVISIBLE);
                iv_hide.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_password.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Red text is set only by commit (too short) and by checkPassword (code 1002), so
                // the first edit after either error returns the text to the normal colour.
                if (et_password.getCurrentTextColor() == Color.RED) {
                    et_password.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        tv_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCustomerServiceUserInfo();
            }
        });
    }

    /**
     * 获取客服的信息
     */
    void getCustomerServiceUserInfo() {
        // The network check runs before the spinner appears, so an offline tap leaves no spinner
        // showing.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).customerService().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Both callbacks hide the spinner first, so it clears on success, error body and
                // transport failure alike.
                progressBar.setVisibility(View.INVISIBLE);
                final CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    // The data field is cast to a fastjson JSONObject and mapped onto User, so
                    // this path expects the server to return the account as a JSON object.
                    JSONObject jsonObject = (JSONObject) result.getData();
                    User toChatUser = jsonObject.toJavaObject(User.class);
                    toChatUser.setType(-1);
                    // 数据库存这个用户的信息
                    DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(toChatUser);
                    startActivity(new Intent(RetrievePayPasswordActivity.this, ChatActivity.class).putExtra("chatTargetInfo", toChatUser));
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(tv_customer_service, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(tv_customer_service, getString(R.string.system_busy));
            }
        });
    }

    private void commit() {
        // 隐藏软键盘
        hideSoftKeyboard();
        // Surrounding spaces are dropped before the checks, e.g. "  abc12 " becomes "abc12", 5
        // characters, and is rejected below.
        password = et_password.getText().toString().trim();
        // An empty field shows the error as a hint inside the field instead of a toast, then
        // shakes the field and resets its left padding.
        if (TextUtils.isEmpty(password)) {
            et_password.setHint("密码不能为空");
            Utils.editViewValueErrorAnimate(et_password, this);
            et_password.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            return;
        }
        // Passwords of 1 to 5 characters turn the text red; the TextWatcher clears that on the
        // next edit.
        if (password.length() < 6) {
            et_password.setTextColor(Color.RED);
            showToast(btn_commit, "密码不足6位");
            Utils.editViewValueErrorAnimate(et_password, this);
            et_password.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
            return;
        }

        // Only the password is set on this User, so the request body carries no other account
        // fields.
        User user = new User();
        user.setPassword(password);
        checkPassword(user);
    }

    /**
     * 请求后台校验登录密码
     */
    private void checkPassword(User user) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance().createRequest(UserService.class).checkPassWord(user).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.INVISIBLE);
                final CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    // 如果后台校验失败返回错误信息
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getMsg());
                        // For code 1002 the data holds the attempts left; with null data only the
                        // red text marks the error.
                        if (result.getCode().intValue() == 1002) {
                            et_password.setTextColor(Color.RED);
                            if (result.getData() != null) {
                                Integer rest = (Integer) result.getData();
                                // A count such as 3 reports three tries left; 0 warns that the
                                // next wrong entry locks the account.
                                if (rest.intValue() != 0) {
                                    if (!tv_customer_service.isShown()) {
                                        tv_customer_service.setVisibility(View.VISIBLE);
                                    }
                                    ConfirmDialog dialog = new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", "登录密码错误，还可以尝试" + rest + "次");
                                    dialog.show();
                                } else {
                                    if (!tv_customer_service.isShown()) {
                                        tv_customer_service.setVisibility(View.VISIBLE);
                                    }
                                    ConfirmDialog dialog = new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", "登录密码连续错误超过限制，再次错误将锁定账户");
                                    dialog.show();
                                }
                            }
                            //判断登录密码修改是否超过24小时限制
                        } else if (result.getCode().intValue() == 1027) {
                            if (!tv_customer_service.isShown()) {
                                tv_customer_service.setVisibility(View.VISIBLE);
                            }
                            ConfirmDialog dialog = new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", "该账户在24小时内修改过登录密码，为保护账户安全，禁止通过登录密码重置支付密码");
                            dialog.show();
                         //登录错误次数超过限制，进行登录限制
                        } else if (result.getCode().intValue() == 1028) {
                            if (!tv_customer_service.isShown()) {
                                tv_customer_service.setVisibility(View.VISIBLE);
                            }
                            // For code 1028 the data is the lockout time left in minutes, which
                            // expire formats as hours and minutes.
                            Integer data = (Integer) result.getData();
                            String hint = expire(data);
                            ConfirmDialog dialog = new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", hint);
                            dialog.show();
                        }
                        // Error codes other than 1002, 1027 and 1028 are only logged and show no
                        // dialog.
                        return;
                    }
                    Log.d(TAG, "onResponse: 密码校验通过");
                    showKeyBoardDialog();
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(btn_commit, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                showToast(btn_commit, getString(R.string.system_busy));
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * 重置支付密码
     */
    private void retrievePayPassword(User user) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).replacePayPassword(user).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.INVISIBLE);
                final CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    // A server-side error here is only logged; the spinner is already hidden and
                    // the activity stays open.
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getMsg());
                    } else {
                        Log.d(TAG, "onResponse: 支付密码重置完成");
                        // onCommit sets the limit only when it differs from the cached one, so a
                        // non-null value means a new limit was accepted and the local profile is
                        // updated to match.
                        if (user.getPayLimit() != null) {
                            UserProfileManager.getInstance().setPayLimit(user.getPayLimit());
                        }
                        final ConfirmDialog dialog = new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", "支付密码重置完成");
                        // The activity closes only when the user confirms the success dialog.
                        dialog.setConfirmListener(() -> finish());
                        dialog.show();
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(btn_commit, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                showToast(btn_commit, getString(R.string.system_busy));
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * 弹出输入支付密码键盘框框
     */
    void showKeyBoardDialog() {
        // The cached limit is both the dialog's starting value and the baseline that onCommit
        // compares against.
        Integer originalPayLimit = UserProfileManager.getInstance().getPayLimit();
        PayPasswordDialog dialog = new PayPasswordDialog(this, PayPasswordDialog.MODE_RESET, originalPayLimit.intValue());
        // 接口回调 获取密码设置的密码
        dialog.setOnSetPasswordListener(new PayPasswordDialog.OnSetPassWordListener() {
            @Override
            public void onCommit(String password, int payLimit) {
                User user = new User();
                user.setPayPassword(password);
                // With a cached limit of 500, returning 500 leaves payLimit unset, while returning
                // 1000 sends 1000 to the server.
                if(payLimit != originalPayLimit.intValue()){
                    user.setPayLimit(payLimit);
                }
                retrievePayPassword(user);
            }
        });
        dialog.show();
    }

    /**
     * 计算时间
     * @param originalTime  剩余时间，单位分钟
     */
    private String expire(int originalTime){
        // Integer division splits the minutes, e.g. 135 gives 2 hours and 15 minutes, and 59 gives
        // 0 hours and 59 minutes.
        int hour = originalTime / 60;
        int minute = originalTime % 60;
        return String.format("输入的登录密码错误次数超过限制，为保护账户安全，还有%d 小时%d分钟后才能重试", hour, minute);
    }
}
