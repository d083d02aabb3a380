/*
 * Shows another user's card in a dialog. onCreate asks the server for the card of userId, and
 * request's callback either shows a toast for an error or passes the data to showCard, which fills
 * the views and stores user and attention. The message, follow and home page buttons act only once
 * user is set, so taps before the first answer do nothing. Following reuses request, so the answer
 * to an add or remove call redraws the whole card, including the follow label, from the server's
 * state.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A user's card: avatar, name, follow and fan counts, donations, gender and area, with buttons to
 * message, follow and open the home page. Its fields are bound by UserDetailsDialog_ViewBinding.
 */
public class UserDetailsDialog extends Dialog {

    private static final String TAG = "UserDetailsDialog";

    TextView usernameView;
    TextView tv_follow;
    TextView tv_fans_num;
    TextView tv_follow_num;
    TextView tv_donationAmount;
    TextView tv_gender;
    TextView tv_area;
    ImageView iv_avatar;

    /**
     * userId is sent as tId in every request. user is the profile from the last answer, and
     * attention records whether the viewer already follows that user.
     */
    private final String userId;
    private User user;
    private boolean attention;

    /** The card of the user with the id userId. */
    public UserDetailsDialog(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_details);
        // Binding has to follow setContentView, because the views are looked up in the layout just
        // set. The request is sent only after binding, so showCard never runs with unbound fields.
        ButterKnife.bind(this);
        request(RetrofitManager.getInstance().createRequest(UserService.class).getUserInfo_v1(target()));
    }

    /**
     * Every call of this dialog sends the same single parameter, tId: the card lookup and both
     * follow calls.
     */
    private Map<String, Object> target() {
        Map<String, Object> params = new HashMap<>();
        params.put("tId", userId);
        return params;
    }

    /** Every call here answers the card: {userInfo, followNum, fansNum, donationAmount, attention}. */
    private void request(Call<CommonResult> call) {
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // An HTTP error, an empty body and a result flagged as an error all stop here.
                // Only a missing body falls back to the generic busy text; otherwise the toast
                // shows the server's own message.
                if (!response.isSuccessful() || result == null || result.isError()) {
                    Toast.makeText(getContext(), result == null ? getContext().getString(R.string.system_busy) : result.getMsg(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showCard((JSONObject) result.getData());
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                Toast.makeText(getContext(), R.string.system_busy, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCard(JSONObject data) {
        user = data.getObject("userInfo", User.class);
        // The username is shown, or the nickname when the username is null.
        usernameView.setText(user.getUsername() != null ? user.getUsername() : user.getNickname());
        GlideLoadUtils.glideLoadCirclePicture(getContext(), user.getAvatar(), iv_avatar);
        // With a null gender the label keeps its layout text. A gender of 1 shows 女 and any other
        // value shows 男.
        if (user.getGender() != null) {
            tv_gender.setText(user.getGender().equals(1) ? "女" : "男");
        }
        tv_area.setText(user.getArea());
        // Missing counts read as 0, and a missing attention flag reads as false, so the label then
        // offers to follow.
        tv_follow_num.setText(String.valueOf(data.getIntValue("followNum")));
        tv_fans_num.setText(String.valueOf(data.getIntValue("fansNum")));
        tv_donationAmount.setText(Utils.moneyFormat(data.getBigDecimal("donationAmount")));
        attention = data.getBooleanValue("attention");
        // The label follows the server's flag, so after a follow call succeeds the button reads
        // unfollow, and after an unfollow it reads follow again.
        tv_follow.setText(attention ? R.string.user_details_unfollow : R.string.user_details_follow);
    }

    /**
     * A tap on the avatar opens the same home page as the home page button.
     */
    void onAvatarBtnClick() {
        onUserHomePageClick();
    }

    void onMessageBtnClick() {
        if (user == null) {
            return;
        }
        // The whole User goes to the chat screen as the chatTargetInfo extra, and the dialog
        // closes once that screen has been asked to start.
        getContext().startActivity(new Intent(getContext(), ChatActivity.class).putExtra("chatTargetInfo", user));
        dismiss();
    }

    void onFollowBtnClick() {
        if (user == null) {
            return;
        }
        // A guest is sent to the login screen with the reason text, and the server is not called.
        if (!Helper.getInstance().isLoggedIn()) {
            LoginActivity.startActivity(getContext(), "关注需要先登录");
            return;
        }
        UserService service = RetrofitManager.getInstance().createRequest(UserService.class);
        // attention picks the call: a followed user is unfollowed and any other user is followed.
        // Both calls answer with the card, which showCard then applies.
        request(attention ? service.removeAttention(target()) : service.addAttention(target()));
    }

    void onUserHomePageClick() {
        if (user == null) {
            return;
        }
        UserProfileActivity.startActivity(getContext(), user);
        dismiss();
    }
}
