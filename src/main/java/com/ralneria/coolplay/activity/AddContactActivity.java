/*
 * Screen for finding another user by phone number and sending them a contact invitation. The
 * search box feeds onSearch, which checks the text and calls searchContact. A successful server
 * lookup fills targetUser and shows it through showTargetUserInfo; targetUser can also arrive
 * preset in the chatTargetInfo extra. addContact checks login state and the target, then
 * sendInviteMessage posts the invitation with an optional reason and a location flag and, on
 * success, records a local system-notify message. Both network calls are asynchronous Retrofit
 * calls whose callbacks dismiss their progress dialog first.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.SystemNotifyAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.conversation.SystemNotifyConversation;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.SearchView;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加联系人页面
 */
public class AddContactActivity extends BaseActivity {
    private static final String TAG = "AddContactActivity";
    private static final int QUERY_FAILURE = 0;
    private static final int QUERY_SUCCESS_HAVE_NO_ONE = 1;
    private static final int QUERY_SUCCESS_GET_IT = 2;

    private SearchView searchView;
    private LinearLayout searchedUserLayout;
    private TextView nameText;
    private ImageView avatar;
    private EditText et_reason;
    private CheckBox cb_location;
    private ProgressDialog progressDialog;
    /**
     * The user found by search or passed in through the intent; addContact refuses to go on while
     * it is null, and only a successful search replaces it.
     */
    private User targetUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        searchedUserLayout = findViewById(R.id.ll_user);
        nameText = findViewById(R.id.tv_nick);
        avatar = findViewById(R.id.avatar);
        et_reason = findViewById(R.id.et_reason);
        cb_location = findViewById(R.id.cb_location);
        searchView = findViewById(R.id.search_view);
        searchView.setListener(new SearchView.InteractionListener() {
            @Override
            public void onSearch(String text) {
                // The empty check comes before the format check, so each case gets its own prompt.
                if (TextUtils.isEmpty(text)) {
                    showToast_v1("请输入要查找的电话号码");
                    return;
                }
                if(!Utils.checkMobileNum(text)){
                    showToast_v1("请输入11位电话号码");
                    return;
                }
                searchContact(text);
            }

            @Override
            public void onTextChange(String text) {

            }
        });
        // Opening with a chatTargetInfo extra skips the search and shows that user at once.
        if(getIntent().hasExtra("chatTargetInfo")){
            targetUser = getIntent().getParcelableExtra("chatTargetInfo");
            showTargetUserInfo();
        }
    }

    /**
     * 查询好友
     */
    public void searchContact(String phone) {
        hideSoftKeyboard();
        // The network check happens before any dialog is shown, so an offline tap only shows a
        // toast.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Hides the previous result while the new query runs; INVISIBLE keeps the layout's space,
        // and targetUser keeps its old value.
        if(searchedUserLayout.isShown()){
            searchedUserLayout.setVisibility(View.INVISIBLE);
        }
        final ProgressDialog pd = new ProgressDialog(AddContactActivity.this);
        // Touching outside cannot dismiss the dialog; only the two callbacks below dismiss it.
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在查找...");
        pd.show();
        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(UserService.class).searchContact(phone);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                pd.dismiss();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    // Any server-level error is shown as the not-found or hidden message, whatever
                    // the error code.
                    if (result.isError()) {
                        showToast(searchView,"该号码没有注册或者对方已经开启隐身模式");
                        return;
                    }
                    // Assumes the converter delivers data as a fastjson JSONObject; any other type
                    // throws ClassCastException here.
                    JSONObject jsonObject = (JSONObject) result.getData();
                    targetUser = jsonObject.toJavaObject(User.class);
                    showTargetUserInfo();
                } else {
                    Log.d(TAG, response.code() + response.message());
                    showToast(searchView, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                pd.dismiss();
                showToast(searchView, getString(R.string.system_busy));
            }
        });
    }

    /**
     * Shows the username when it is set and falls back to the phone number otherwise.
     */
    public void showTargetUserInfo() {
        searchedUserLayout.setVisibility(View.VISIBLE);
        if (targetUser.getUsername() != null) {
            nameText.setText(targetUser.getUsername());
        } else {
            nameText.setText(targetUser.getPhone());
        }
        if (targetUser != null) {
            GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), avatar,
                    R.drawable.fx_icon_camera);
        }
    }

    /**
     * 添加contact
     *
     * @param view
     */
    public void addContact(View view) {
        hideSoftKeyboard();
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        // A temporary user is sent to the login screen with a prompt instead of sending an
        // invitation.
        if (Utils.isTempUser(loginUserInfo)) {
            LoginActivity.startActivity(AddContactActivity.this, "添加联系人需要先登录");
            return;
        }
        if (targetUser == null) {
            showToast_v1("请先查找要添加的联系人");
            return;
        }
        // Inviting oneself is rejected by comparing uId values.
        if (loginUserInfo.getuId().equals(targetUser.getuId())) {
            showToast(view, getString(R.string.not_add_myself));
            return;
        }
        // Helper decides whether the target is already a normal contact; if so, no request is
        // sent.
        if (Helper.getInstance().isNormalContact(targetUser.getuId())) {
            showToast(view, getString(R.string.This_user_is_already_your_friend));
            return;
        }
        Contact contact = new Contact();
        // The location choice is sent as the string "1" when checked and "0" otherwise.
        if (cb_location.isChecked()) {
            contact.setTLocation("1");
        } else {
            contact.setTLocation("0");
        }

        sendInviteMessage(contact);
    }

    private void sendInviteMessage(final Contact contact) {
        // Kept in a field because the callbacks below dismiss it; each invite creates a new one.
        progressDialog = new ProgressDialog(AddContactActivity.this);
        String send_a_request = getResources().getString(R.string.Is_sending_a_request);

        progressDialog.setMessage(send_a_request);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String reason = et_reason.getText().toString();
        // An empty reason is replaced by the default invite text from resources.
        if (TextUtils.isEmpty(reason)) {
            reason = getResources().getString(R.string.default_invite_message);
        }
        contact.setInviteMessage(reason);
        contact.settId(targetUser.getuId());
        Call<CommonResult> call = RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .sendInviteMessage(contact);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressDialog.dismiss();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    // Code 1007 gets its own message with data inserted as a number of days. It is
                    // checked before the generic error branch, which would otherwise show the
                    // server's own message.
                    if (result.isError() && result.getCode() == 1007) {
                        showToast(searchView, "对方已经拒绝您的添加联系人请求," + result.getData().toString()+"天后可再次添加");
                        return;
                    }
                    if (result.isError()) {
                        showToast(searchView, result.getMsg());
                        return;
                    }
                    // Data may be absent; the success toast still shows, only without the local
                    // record.
                    if (result.getData() != null) {
                        JSONObject object = (JSONObject) result.getData();
                        Contact addedContact = object.toJavaObject(Contact.class);
                        User user = addedContact.getUser();
                        Message message = new Message();
                        // The added contact's user is the sender and the logged-in user the
                        // receiver; the message is typed as a system-notify task with the
                        // contact-invite subtype, and extra carries the whole contact as JSON.
                        message.setId(IDUtils.genOrderItemId());
                        message.setFromId(user.getuId());
                        message.setToId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                        message.setType(SystemNotifyConversation.TYPE_TASK);
                        message.setSubType(SystemNotifyAdapter.SUB_TYPE_CONTACT_INVITE);
                        message.setExtra(JSONObject.toJSONString(addedContact));
                        message.setVisible(1);
                        message.setCreated(new Date());
                        IMSClientBootstrap.getInstance().sendLocalMessage(message);
                    }
                    showToast(searchView, getString(R.string.send_invite_message_seccess));
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(searchView, getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressDialog.dismiss();
                showToast(searchView, getString(R.string.system_busy));
            }
        });
    }

    /**
     * Closes the screen without any further checks.
     */
    @Override
    public void back(View v) {
        finish();
    }
}
