/*
 * Lets the logged-in user change their name. The field is prefilled from the stored profile with
 * the cursor at the end. Saving sends a User that carries only the new username to the user
 * service asynchronously. On success the local profile is updated, a UserInfoChangeEvent is posted
 * on the EventBus so other screens can refresh, and the activity closes.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.easeui.widget.MyTitleBar;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyUserNickActivity extends BaseActivity {
    private static final String TAG = ModifyUserNickActivity.class.getSimpleName();
    public final static String PHONE_NUMBER = "phoneNumber";
    Button btn_save;
    EditText et_userNick;
    MyTitleBar titleBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nick_modify);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            //返回上一个activity
               finish();
            }
        });
        initView();
    }

    private void initView() {
        btn_save = findViewById(R.id.btn_save);
        et_userNick = findViewById(R.id.et_phone_number);

        // Saving is only ever started from this button, so the request below runs once per tap.
        btn_save.setOnClickListener(v -> updateUserNick());
        User me = UserProfileManager.getInstance().getLoginUserInfo();
        // The username is preferred and the nickname is only a fallback when the username is null.
        et_userNick.setText(me.getUsername() != null ? me.getUsername() : me.getNickname());
        Editable editable = et_userNick.getText();
        // EditText normally keeps its text as a Spannable; moving the selection to its length puts
        // the cursor after the current name, so typing appends.
        if (editable instanceof Spannable) {
            Selection.setSelection(editable, editable.length());
        }

    }


    /**
     * 更新昵称
     */
    private void updateUserNick() {
        hideSoftKeyboard();
        final String newUserNick = this.et_userNick.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty and no request is
        // sent.
        if (TextUtils.isEmpty(newUserNick)) {
            et_userNick.setHint("昵称不能为空");
            return;
        }
        // The loading dialog opened here is closed at the start of both onResponse and onFailure,
        // so it never outlives the call.
        showLoadingDialog();
        // Only the username is set, so the request body carries just the new name.
        User user=new User();
        user.setUsername(newUserNick);

        RetrofitManager.getInstance().createRequest(UserService.class).updateUserInfo(user).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideLoadingDialog();
                CommonResult result = response.body();
                // A non-2xx status and an empty body get the same generic busy toast.
                if (!response.isSuccessful() || result == null) {
                    showToast(btn_save, getString(R.string.system_busy));
                    return;
                }

                // HTTP succeeded but the server flagged an error, so its own message is shown
                // instead.
                if (result.isError()) {
                    Log.e(TAG, "更新信息出错" + result.getMsg());
                    ModifyUserNickActivity.this.showToast_v1(result.getMsg());
                    return;
                }
                ModifyUserNickActivity.this.showToast_v1("更新昵称完成");
                // The local profile is updated before the event is posted, so subscribers that
                // read UserProfileManager already see the new name.
                UserProfileManager.getInstance().setUserNick(newUserNick);
                EventBus.getDefault().post(new UserInfoChangeEvent());
                finish();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                hideLoadingDialog();
                showToast(btn_save, getString(R.string.system_busy));
            }
        });
    }

}
