/*
 * Lets a user enter a phone number and an SMS code, checks them, and hands them to the presenter
 * to send a code or submit the update. The presenter calls back through the View methods. Button
 * text and enabled state are changed via runOnUiThread, error states turn fields red, and success
 * returns RESULT_OK after syncing user info. The two text watchers restyle the submit button after
 * every edit. An image picked under request code 9527 is passed to UCrop, which crops it and
 * writes it to the avatar path built in onCreate.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.contrack.RegisterContrack;
import com.ralneria.coolplay.contrack.UpdateUserInfoPresenterImpl;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.map.GaodeLocationClient;
import com.ralneria.coolplay.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class UpdateUserInfoActivity extends BaseRegisterActivity<RegisterContrack.Presenter> implements RegisterContrack.View{

    private static final String TAG = "UpdateUserInfoActivity";
    private Button btn_register;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_password;
    EditText et_mobileCode;
    private ProgressDialog progressDialog;
    Context context;
    Bitmap bitmap;
    Button btn_sendMobileCode;
    List<Uri> selectedPhotos;
    private ImageView iv_show;
    private ImageView iv_hide;
    private String phone;
    GaodeLocationClient location;
    /**
     * Destination for the cropped avatar. onCreate builds it from the Helper base path plus the
     * avatar_name string, and onActivityResult passes it to UCrop.
     */
    String path="";
    /**
     * Checked in onRequestPermissionsResult; results under any other code are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatauserinfo);
        // Must be set before initProgressDialog and the click handlers, which all pass context on.
        context=this;
        path= Helper.getInstance().getBasePath()+ File.separator+getString(R.string.avatar_name);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        btn_sendMobileCode=findViewById(R.id.btn_send_mobile_code);
        et_mobileCode=findViewById(R.id.et_mobile_code);
        btn_register = findViewById(R.id.btn_register);
        iv_hide = findViewById(R.id.iv_hide);
        iv_show = findViewById(R.id.iv_show);
        // Runs after both EditTexts are found, because each watcher reads the other field when it
        // calls checkInput.
        initTextChangeListener();
        // Only one of iv_hide and iv_show is made visible by these two listeners, so each tap
        // swaps the icon and the masking together.
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_hide.setVisibility(View.INVISIBLE);
                iv_show.setVisibility(View.VISIBLE);
                //显示为普通文本
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                //将光标定位到文字末尾
                et_password.setSelection(et_password.getText().length());
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.INVISIBLE);
                iv_hide.setVisibility(View.VISIBLE);
                //显示为密文文本
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                //将光标定位到文字末尾
                et_password.setSelection(et_password.getText().length());
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
            }
        });

        btn_sendMobileCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation mirrors the first two checks in updateUserInfo. An empty number only
                // gets a hint and a shake, while a malformed one is also turned red.
                String phoneNumber=et_phone.getText().toString();
                if (TextUtils.isEmpty(phoneNumber))
                {
                    et_phone.setHint("手机号不能为空");
                    Utils.editViewValueErrorAnimate(et_phone,context);
                    // Left padding is set to 90dp converted to pixels, for example 270px on a
                    // density-3 screen.
                    et_phone.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
                    return;
                }

                if (!Utils.checkMobileNum(phoneNumber))
                {
                    showToast(btn_sendMobileCode, getString(R.string.phone_number_type_error));
                    et_phone.setTextColor(Color.RED);
                    Utils.editViewValueErrorAnimate(et_phone,context);
                    et_phone.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
                    return;
                }

                // Clearing the code fires the code watcher, so checkInput runs with an empty code
                // and gives the submit button its disabled look until a new code is typed.
                et_mobileCode.setText("");
                presenter.sendMobileCode(phoneNumber);

            }
        });
        // Created last in onCreate. showProgressDialog and dismissProgressDialog need it to be
        // non-null.
        initProgressDialog();
    }

    /**
     * 设置监听器
     */
    private void initTextChangeListener()
    {
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Red is set by showSendMobileCodeFail or by a failed format check. Any edit
                // restores the normal colour.
                if (et_phone.getCurrentTextColor()== Color.RED)
                {
                    et_phone.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the other field's current text, so both watchers judge the same code and
                // phone pair.
                checkInput(et_mobileCode.getText().toString(),s.toString());
            }
        });

        et_mobileCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Undoes the red set by showRegisterFail as soon as the code is edited.
                if (et_mobileCode.getCurrentTextColor()== Color.RED)
                {
                    et_mobileCode.setTextColor(getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput(s.toString(),et_phone.getText().toString());
            }
        });
    }

    /**
     * 检查各项输入是否合法
     */
    private void checkInput(String mobileCode,String mobilePhone) {
        // Only the background and text colour change here. Enabling the button is left to
        // setRegisterButtonStatus, so updateUserInfo repeats these checks.
        if( !TextUtils.isEmpty(mobileCode) && !TextUtils.isEmpty(mobilePhone)
                && Utils.checkMobileNum(mobilePhone)) {
            // Reached only when the code is non-empty and the phone is non-empty and passes
            // checkMobileNum.
            btn_register.setBackground(getDrawable(R.drawable.tx_btn_bg_enable_true));
            btn_register.setTextColor(getResources().getColor(R.color.white,null));
        }else {
            btn_register.setBackground(getDrawable(R.drawable.tx_btn_bg_enable_false));
            btn_register.setTextColor(getResources().getColor(R.color.color999999,null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cropping starts only for RESULT_OK, request 9527 and a non-null intent. UCrop reports
        // back under request code 9528.
        if (resultCode == RESULT_OK) {
            if (requestCode==9527){
                if (data != null) {
                    selectedPhotos = Collections.singletonList(data.getData());
                    //对图片进行裁剪
                    UCrop.Options options = new UCrop.Options();
                    options.setCircleDimmedLayer(true);
                    options.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.common_top_bar_blue, null));
                    options.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.common_black, null));
                    // Crops to a 1:1 ratio with output capped at 480x480 and writes the result to
                    // path.
                    UCrop.of(selectedPhotos.get(0), Uri.parse(path))
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(480, 480)
                            .withOptions(options)
                            .start(UpdateUserInfoActivity.this, 9528);
                }

            }

        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void setPresenter(RegisterContrack.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRegisterSuccess() {
        // The result is set before finish so the caller receives RESULT_OK. syncUserInfo runs
        // while this activity still exists.
        setResult(RESULT_OK);
        Helper.getInstance().syncUserInfo();
        finish();
    }

    @Override
    public void showRegisterFail() {
        // Marks the code as rejected. The code watcher clears the colour on the next edit.
        et_mobileCode.setTextColor(Color.RED);
    }

    @Override
    public void setSendMobileCodeButtonText(final String text) {
        // Posting to the UI thread lets the presenter update the button from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_sendMobileCode.setText(text);
            }
        });
    }

    @Override
    public void showSendMobileCodeSuccess() {
        return;
    }

    @Override
    public void showValueEmpty(int value) {

    }

    @Override
    public void showSendMobileCodeFail()
    {
        et_phone.setTextColor(Color.RED);
    }

    @Override
    public void showToast(String toastTxt) {
        // Toasts from the presenter are anchored on the submit button.
        super.showToast(btn_register,toastTxt);
    }

    @Override
    public void showProgressDialog(String message) {
        // Relies on initProgressDialog having run in onCreate.
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    @Override
    public void setSendMobileCodeButtonStatus(final boolean status) {
        // Posted to the UI thread like the button text, so the presenter can toggle sending from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_sendMobileCode.setEnabled(status);
            }
        });
    }

    @Override
    public void setRegisterButtonStatus(boolean status) {
        btn_register.setEnabled(status);
    }

    @Override
    public void showRetrievePassWord() {

    }

    /**
     * 初始化进度条
     */
    public void initProgressDialog(){
        // Spinner style. It cannot be dismissed by touching outside it, so it stays until
        // dismissProgressDialog runs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The results array can be empty if the request was interrupted, so it is checked
            // before index 0 is read.
            if (grantResults.length >= 1) {
                int grantLocationPermission = grantResults[0];
                // Only the first result is examined. A denial produces a toast pointing the user
                // to the permission settings.
                boolean locationGranted =(grantLocationPermission == PackageManager.PERMISSION_GRANTED);
                if (!locationGranted) {
                    showToast("请到设置-权限管理中开启");
                }
            }
        }
    }


    @Override
    RegisterContrack.Presenter initPresenter() {
        // Supplies the presenter that sendMobileCode and register are called on, passing this
        // activity for both constructor arguments.
        return new UpdateUserInfoPresenterImpl(this,this);
    }

    /**
     * Checks run in order: empty phone, then phone format, then empty code. The first failure
     * stops the method. Unlike the send-code path, a format failure here does not reset the
     * padding.
     */
    public void updateUserInfo(){
        hideSoftKeyboard();
        String mobileCode = et_mobileCode.getText().toString().trim();
        phone = et_phone.getText().toString().trim();

        if (TextUtils.isEmpty(phone))
        {
            et_phone.setHint("手机号不能为空");
            Utils.editViewValueErrorAnimate(et_phone,context);
            et_phone.setPadding(Utils.dpToPx(90, context), 0, 0, 0);
            return;
        }
        if (!Utils.checkMobileNum(phone))
        {
            showToast(btn_register, getString(R.string.phone_number_type_error));
            et_phone.setTextColor(Color.RED);
            Utils.editViewValueErrorAnimate(et_phone,context);
            return;
        }
        if (TextUtils.isEmpty(mobileCode))
        {
            et_mobileCode.setHint("验证码不能为空");
            Utils.editViewValueErrorAnimate(et_mobileCode,context);
            return;
        }

        // The User carries only the phone number. The SMS code is passed to register separately.
        User user=new User();
        user.setPhone(phone);

        presenter.register(user,mobileCode);
    }
}
