package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralneria.coolplay.R;

/**
 * A user's card: avatar, name, follow and fan counts, donations, gender and area, with buttons to
 * message, follow and open the home page. Its fields are bound by UserDetailsDialog_ViewBinding.
 */
public class UserDetailsDialog extends Dialog {

    TextView usernameView;
    TextView tv_follow;
    TextView tv_fans_num;
    TextView tv_follow_num;
    TextView tv_donationAmount;
    TextView tv_gender;
    TextView tv_area;
    ImageView iv_avatar;

    public UserDetailsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_details);
        ButterKnife.bind(this);
    }

    void onAvatarBtnClick() {
    }

    void onMessageBtnClick() {
    }

    void onFollowBtnClick() {
    }

    void onUserHomePageClick() {
    }
}
