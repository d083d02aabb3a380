/*
 * A login dialog that collects a phone number and an SMS code, passes them to a
 * LoginPresenterImpl, and serves as that presenter's view. onCreate must run before anything else,
 * because it builds the presenter and looks up every widget that the listeners and callbacks
 * touch. Text watchers restyle the login button whenever either field changes. sendMobileCode and
 * login validate the input before calling the presenter. The presenter answers through the View
 * methods: showLoginSuccess posts UserInfoChangeEvent, restarts the socket session and dismisses
 * the dialog.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.contrack.LoginConstrack;
import com.ralneria.coolplay.contrack.LoginPresenterImpl;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class LoginDialog extends AlertDialog implements LoginConstrack.View {

    private Context context;
    private EditText et_phone;
    private EditText et_code;
    private TextView btn_login;
    private TextView tv_sent_code;
    private CheckBox cb_agreement;

    private LoginConstrack.Presenter presenter;

    public LoginDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in the constructor, so it stays null until the dialog is first
        // created. setPresenter ignores its argument, so this is the only presenter the dialog
        // uses.
        presenter = new LoginPresenterImpl(this, context);
        setContentView(R.layout.dialog_login);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Truncating cast: on a display 1080 pixels wide the dialog gets 864.
        getWindow().getAttributes().width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);// 宽度设置为屏幕的0.8
        // AlertDialog windows can carry this flag, which stops the input method from showing over
        // them. Clearing it lets the keyboard appear for the two edit fields.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 编辑框获取焦点后弹出软键盘

        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.password);
        btn_login = findViewById(R.id.btn_login);
        tv_sent_code = findViewById(R.id.tv_sent_code);
        tv_sent_code.setOnClickListener(v -> sendMobileCode());
        cb_agreement = findViewById(R.id.cb_agreement);
        View ll_protocol = findViewById(R.id.ll_protocol);
        // performClick toggles the checkbox as if it were tapped, so the whole protocol row acts
        // as a larger hit area for the agreement box.
        ll_protocol.setOnClickListener(v -> cb_agreement.performClick());
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        et_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showKeyboard(et_phone);
            }
        });
        et_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showKeyboard(et_code);
            }
        });
        initTextChangeListener();
    }

    private void initTextChangeListener() {
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Red text marks a phone number rejected earlier. The first edit restores the
                // normal colour.
                if (et_phone.getCurrentTextColor() == Color.RED) {
                    et_phone.setTextColor(context.getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Arguments go in checkInput's order, code first and then phone. Swapping them
                // would run the mobile-number check on the code.
                checkInput(et_code.getText().toString(), s.toString());
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Red here comes from showPasswordError. Typing clears it.
                if (et_code.getCurrentTextColor() == Color.RED) {
                    et_code.setTextColor(context.getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput(s.toString(), et_phone.getText().toString());
            }
        });
    }

    /**
     * Changes only the button's drawable and text colour, not its enabled state, which is why
     * login() repeats every check. Example: code "1234", a phone that passes checkMobileNum, and
     * the box checked give the enabled background with white text. Any empty field or an unchecked
     * box gives grey.
     */
    private void checkInput(String code, String phone) {
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone) && Utils.checkMobileNum(phone) && cb_agreement.isChecked()) {
            btn_login.setBackground(context.getDrawable(R.drawable.tx_btn_bg_enable_true));
            btn_login.setTextColor(context.getResources().getColor(R.color.white, null));
        } else {
            btn_login.setBackground(context.getDrawable(R.drawable.tx_btn_bg_enable_false));
            btn_login.setTextColor(context.getResources().getColor(R.color.color999999, null));
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendMobileCode() {
        // Clears an earlier error colour before re-checking, so a number that now passes is no
        // longer shown in red.
        if (et_phone.getCurrentTextColor() == Color.RED) {
            et_phone.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        String telPhone = et_phone.getText().toString();
        // An empty number is reported through the hint and a shake animation, with no toast. A
        // malformed number below gets a toast and red text as well.
        if (TextUtils.isEmpty(telPhone)) {
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone, context);
            return;
        }
        if (!Utils.checkMobileNum(telPhone)) {
            ToastUtil.show(context.getString(R.string.phone_number_type_error));
            et_phone.setTextColor(Color.RED);
            Utils.editViewValueErrorAnimate(et_phone, context);
            return;
        }
        // Emptying the code field fires its watcher, which greys the login button until a new code
        // is typed.
        et_code.setText("");
        presenter.sendMobileCode(telPhone);
    }

    /**
     * 用验证码登录
     */
    private void login() {
        // Both values are trimmed here, whereas sendMobileCode sends the untrimmed phone text.
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone, context);
            return;
        }
        if (!Utils.checkMobileNum(phone)) {
            btn_login.setEnabled(true);
            et_phone.setTextColor(Color.RED);
            ToastUtil.show("输入的手机号格式有误，请重新输入");
            Utils.editViewValueErrorAnimate(et_phone, context);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            et_code.setHint("验证码不能为空");
            Utils.editViewValueErrorAnimate(et_code, context);
            return;
        }
        // Only this final check blocks on the agreement box. The checks above stop at the first
        // field that fails, phone before code.
        if (!cb_agreement.isChecked()) {
            ToastUtil.show("请阅读并同意用户协议及隐私政策");
            return;
        }

        User user = new User();
        user.setPhone(phone);
        // Integer.parseInt throws NumberFormatException for a code with non-digits or one beyond
        // int range, and it drops leading zeros: "0123" is sent as 123.
        presenter.loginByMobileCode(user, Integer.parseInt(code));
    }

    @Override
    public void setPresenter(LoginConstrack.Presenter presenter) {

    }

    @Override
    public void showToast(String tips) {
        ToastUtil.show(tips);
    }

    @Override
    public void showLoginSuccess() {
        // The event is posted before the socket work. logout runs before login, so the socket
        // session is restarted after the login succeeds.
        EventBus.getDefault().post(new UserInfoChangeEvent());
        SocketClient.getInstance().logout();
        SocketClient.getInstance().login();

        // Hides the keyboard before dismissing, so it does not stay open over the screen
        // underneath.
        Utils.hideKeyboard(et_code);
        ToastUtil.show("绑定手机号成功");
        dismiss();
    }

    @Override
    public void showPasswordError() {
        et_code.setTextColor(Color.RED);
    }

    @Override
    public void showRetrievePassWord() {

    }

    @Override
    public void showSendMobileCodeFail() {

    }

    @Override
    public void setLoginButtonStatus(boolean enable) {
        btn_login.setEnabled(enable);
    }

    @Override
    public void setSendMobileCodeButtonText(String text) {
        tv_sent_code.setText(text);
    }

    @Override
    public void setSendMobileCodeButtonStatus(boolean enable) {
        // Changes only the clickable flag, not the enabled state, so the label keeps its look
        // while taps are ignored.
        tv_sent_code.setClickable(enable);
    }

    @Override
    public void showProgressDialog(String msg) {

    }

    @Override
    public void dismissProgressDialog() {

    }
}
