/*
 * The screen is the view half of a login presenter. It checks the phone, the code or password and
 * the agreement, then hands a User to LoginPresenterImpl. The presenter calls back through the
 * LoginConstrack.View methods to enable buttons, count down the code button's text, show or hide
 * the progress dialog and report success. passwordMode picks which secret field is shown and read.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.contrack.LoginConstrack;
import com.ralneria.coolplay.contrack.LoginPresenterImpl;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The login screen: phone and SMS code, or phone and password, or Alipay. The agreement must be
 * ticked first. A successful login tells the screens, logs the IM socket in again and closes,
 * opening the home screen when no home screen is left under it.
 */
public class LoginActivity extends BaseActivity implements LoginConstrack.View {

    private EditText et_phone;
    private EditText et_code;
    private EditText et_password;
    private TextView tv_sent_code;
    private TextView btn_login;
    private TextView tv_switch_mode;
    private TextView tv_alipay_login;
    private CheckBox cb_agreement;
    private View ll_code;
    private ProgressDialog progressDialog;
    /**
     * False shows the SMS code row, true the password field; switchMode flips it.
     */
    private boolean passwordMode;
    /**
     * Made in onCreate with this screen as its view, so setPresenter has nothing to store.
     */
    private LoginPresenterImpl presenter;

    /** Opens the login screen with a hint saying why it is needed. */
    public static void startActivity(Context context, String hint) {
        // The hint extra shows above the form when it is non-empty.
        context.startActivity(new Intent(context, LoginActivity.class).putExtra("hint", hint));
    }

    /** Opens the login screen; with newTask, as the only screen left. */
    public static void startActivity(Context context, boolean newTask) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (newTask) {
            // NEW_TASK with CLEAR_TASK ends every other screen, so the login screen is the only
            // one left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        presenter = new LoginPresenterImpl(this, this);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        tv_sent_code = findViewById(R.id.tv_sent_code);
        btn_login = findViewById(R.id.btn_login);
        tv_switch_mode = findViewById(R.id.tv_switch_mode);
        tv_alipay_login = findViewById(R.id.tv_alipay_login);
        cb_agreement = findViewById(R.id.cb_agreement);
        ll_code = findViewById(R.id.ll_code);
        String hint = getIntent().getStringExtra("hint");
        if (!TextUtils.isEmpty(hint)) {
            TextView tv_hint = findViewById(R.id.tv_hint);
            tv_hint.setText(hint);
            tv_hint.setVisibility(View.VISIBLE);
        }
        // Tapping the agreement row toggles the checkbox, as tapping the box itself does.
        findViewById(R.id.ll_protocol).setOnClickListener(v -> cb_agreement.performClick());
        tv_sent_code.setOnClickListener(v -> sendMobileCode());
        btn_login.setOnClickListener(v -> login());
        tv_switch_mode.setOnClickListener(v -> switchMode());
        // Alipay login checks only the agreement; no phone is needed.
        tv_alipay_login.setOnClickListener(v -> {
            if (checkAgreement()) {
                presenter.alipayAuthUrl();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void switchMode() {
        passwordMode = !passwordMode;
        // The two fields are shown in turn, and the button label names the other mode.
        ll_code.setVisibility(passwordMode ? View.GONE : View.VISIBLE);
        et_password.setVisibility(passwordMode ? View.VISIBLE : View.GONE);
        tv_switch_mode.setText(passwordMode ? R.string.account_login_by_code : R.string.account_login_by_password);
    }

    /** Empty or malformed numbers are refused before anything is sent. */
    private String checkedPhone() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone, this);
            return null;
        }
        if (!Utils.checkMobileNum(phone)) {
            ToastUtil.show(getString(R.string.phone_number_type_error));
            Utils.editViewValueErrorAnimate(et_phone, this);
            return null;
        }
        return phone;
    }

    /**
     * Shows a toast when unticked and returns the checkbox state either way.
     */
    private boolean checkAgreement() {
        if (!cb_agreement.isChecked()) {
            ToastUtil.show("请阅读并同意用户协议及隐私政策");
        }
        return cb_agreement.isChecked();
    }

    private void sendMobileCode() {
        String phone = checkedPhone();
        if (phone != null) {
            // Clears any old code before a new one is requested.
            et_code.setText("");
            presenter.sendMobileCode(phone);
        }
    }

    private void login() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        // Reads the password field in password mode and the code field otherwise.
        EditText secret = passwordMode ? et_password : et_code;
        String value = secret.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            secret.setHint(passwordMode ? "密码不能为空" : "验证码不能为空");
            Utils.editViewValueErrorAnimate(secret, this);
            return;
        }
        // The agreement is checked after the fields, so field errors show first.
        if (!checkAgreement()) {
            return;
        }
        User user = new User();
        user.setPhone(phone);
        if (passwordMode) {
            user.setPassword(value);
            presenter.login(user);
        } else {
            // The code is sent as an int, so leading zeros drop: for example "0123" is sent as
            // 123.
            presenter.loginByMobileCode(user, Integer.parseInt(value));
        }
    }

    @Override
    public void setPresenter(LoginConstrack.Presenter presenter) {
    }

    @Override
    public void showToast(String message) {
        ToastUtil.show(message);
    }

    @Override
    public void showLoginSuccess() {
        dismissProgressDialog();
        EventBus.getDefault().post(new UserInfoChangeEvent());
        // Logging out before logging in makes the socket reconnect with the token from this login.
        SocketClient.getInstance().logout();
        SocketClient.getInstance().login();
        ToastUtil.show(getString(R.string.account_login_success));
        // RESULT_OK lets a caller that started this screen for a result know the login succeeded.
        setResult(RESULT_OK);
        // After logout or account deletion this is the only screen left: the app goes on at home.
        if (!MyApplication.getInstance().containsActivity(MainActivity.class)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void showPasswordError() {
    }

    @Override
    public void showRetrievePassWord() {
    }

    @Override
    public void showSendMobileCodeFail() {
    }

    @Override
    public void setLoginButtonStatus(boolean enable) {
        // Both login routes are turned on or off together while a request runs.
        btn_login.setEnabled(enable);
        tv_alipay_login.setEnabled(enable);
    }

    @Override
    public void setSendMobileCodeButtonText(String text) {
        tv_sent_code.setText(text);
    }

    @Override
    public void setSendMobileCodeButtonStatus(boolean enable) {
        tv_sent_code.setEnabled(enable);
    }

    @Override
    public void showProgressDialog(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Dismisses only a dialog that is showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
