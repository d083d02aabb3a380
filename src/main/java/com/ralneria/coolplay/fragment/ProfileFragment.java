/*
 * Shows the logged-in user's name and circular avatar, switches between a login prompt and the
 * edit controls by login state, and routes taps on the profile rows to other screens.
 * onActivityCreated finds the views and fills them. It then registers for a local broadcast with
 * action "ACTION_HEAD_LOAD" and for EventBus UserInfoChangeEvent, and onDestroy removes both
 * registrations. The header is redrawn from UserProfileManager on that broadcast, on the event, on
 * an OK result from ProfileActivity and on refresh(). Only the event also re-runs the login check,
 * so the other paths change text and avatar but not which controls are visible.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChangeActivity;
import com.ralneria.coolplay.activity.IntroduceActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.ProfileActivity;
import com.ralneria.coolplay.activity.PublishRecordActivity;
import com.ralneria.coolplay.activity.SettingActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人信息
 *
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    //~ ui
    private TextView tv_login, tv_userName, tv_fans_num, tv_follow_num;
    private ImageView img_icon;
    private View editView;

    private String TAG = "ProfileFragment";

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;

    private Context appContext;

    /**
     * Last user read by showUserInfo; each redraw replaces it, and the user-info row hands this
     * cached object to UserProfileActivity.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager attaches the view; the getView() calls in
        // initView return this inflated layout.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initView needs the view from onCreateView, and the broadcast and EventBus
        // registrations made here are matched by the unregister calls in onDestroy.
        initView();
        initBroadCast();
        EventBus.getDefault().register(this);
    }

    protected void initView() {
        img_icon = getView().findViewById(R.id.img_icon);
        tv_userName = getView().findViewById(R.id.tv_user_nick);
        tv_fans_num = getView().findViewById(R.id.tv_fans_num);
        tv_follow_num = getView().findViewById(R.id.tv_follow_num);
        tv_login = getView().findViewById(R.id.tv_login);

        // showUserInfo touches only the name and icon views, so it can run before editView is
        // assigned.
        showUserInfo();
        editView = getView().findViewById(R.id.iv_edit_user_info);
        // Must follow the editView lookup, since it sets that view's visibility.
        checkUserLogin();

        getView().findViewById(R.id.rl_topic_record).setOnClickListener(this);
        getView().findViewById(R.id.rl_collection).setOnClickListener(this);
        getView().findViewById(R.id.rl_join).setOnClickListener(this);
        getView().findViewById(R.id.rl_company_info).setOnClickListener(this);
        getView().findViewById(R.id.rl_setting).setOnClickListener(this);
        getView().findViewById(R.id.rl_user_info).setOnClickListener(this);
        editView.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        getView().findViewById(R.id.rl_wallet).setOnClickListener(this);
        /* 头像区点击进入个人信息编辑界面 */
        getView().findViewById(R.id.img_icon).setOnClickListener(this);
        getView().findViewById(R.id.tv_user_nick).setOnClickListener(this);
    }

    /**
     * Logged out: login prompt visible, edit icon and name hidden; logged in: the reverse. Runs at
     * init and on UserInfoChangeEvent only.
     */
    private void checkUserLogin() {
        if (!Helper.getInstance().isLoggedIn()) {
            tv_login.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
            tv_userName.setVisibility(View.GONE);
        } else {
            tv_login.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);
            tv_userName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the login user on each call. Username wins over nickname; if both are null the text
     * view keeps what it showed before, while the avatar is reloaded every time.
     */
    private void showUserInfo() {
        user = UserProfileManager.getInstance().getLoginUserInfo();

        if (user.getUsername() != null) {
            tv_userName.setText(user.getUsername());
        } else if (user.getNickname() != null) {
            tv_userName.setText(user.getNickname());
        }
        GlideLoadUtils.glideLoadCirclePicture(getActivity(), user.getAvatar(), img_icon);
    }

    /**
     * The receiver only redraws name and avatar. It is registered on the application context's
     * LocalBroadcastManager, so only in-process broadcasts with this action reach it, and it stays
     * registered until onDestroy.
     */
    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showUserInfo();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_HEAD_LOAD");
        broadcastManager = LocalBroadcastManager.getInstance(requireContext().getApplicationContext());
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results redraw; the request code is not checked, and all three ProfileActivity
        // launches in onClick use 0.
        if (resultCode == Activity.RESULT_OK) {
            showUserInfo();
        }
    }

    @Override
    public void onClick(View view) {
        // Wallet and collection send logged-out users to LoginActivity first; avatar, edit icon
        // and nickname all open ProfileActivity for a result so its OK return refreshes the
        // header.
        int id = view.getId();
        if (id == R.id.rl_wallet) {
            boolean isLoggedIn = Helper.getInstance().isLoggedIn();
            if (!isLoggedIn) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            startActivity(new Intent(mContext, ChangeActivity.class));
        } else if (id == R.id.rl_user_info) {
            getActivity().startActivity(new Intent(getActivity(), UserProfileActivity.class).putExtra("chatTargetInfo", user));
        } else if (id == R.id.img_icon) {
            startActivityForResult(new Intent(getActivity(), ProfileActivity.class), 0);
        } else if (id == R.id.iv_edit_user_info) {//编辑个人信息
            startActivityForResult(new Intent(getActivity(), ProfileActivity.class), 0);
        } else if (id == R.id.tv_login) {
            LoginActivity.startActivity(mContext, false);
        } else if (id == R.id.tv_user_nick) {//编辑个人信息
            startActivityForResult(new Intent(getActivity(), ProfileActivity.class), 0);
        } else if (id == R.id.rl_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.rl_topic_record) {
            PublishRecordActivity.startActivity(getActivity());
        } else if (id == R.id.rl_join) {
            ToastUtil.show("敬请期待");

        } else if (id == R.id.rl_collection) {
            if (!Helper.getInstance().isLoggedIn()) {
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivity(login);
            } else {
                ToastUtil.show("敬请期待！");
            }

        } else if (id == R.id.rl_company_info) {
            startActivity(new Intent(mContext, IntroduceActivity.class));

        }
    }

    private boolean isTempUser() {
        return Utils.isTempUser(user);
    }

    /**
     * Lets a host redraw name and avatar without re-checking login state.
     */
    public void refresh() {
        showUserInfo();
    }

    @Subscribe
    public void userInfoChange(UserInfoChangeEvent event) {
        checkUserLogin();
        showUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same manager and receiver created in initBroadCast.
        broadcastManager.unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }
}
