/*
 * Shows another user's profile, where that user arrives as a parcelable extra under
 * "chatTargetInfo". The name and a circular avatar are filled in from that user, and the toolbar
 * background fades in as the app bar collapses. A one-tab ViewPager hosts a UserPostListFragment.
 * The user id is handed over by setting it on the activity-scoped PostViewModel before the pager
 * adapter is attached.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.PostViewModel;
import com.ralneria.coolplay.activity.ui.topic.UserPostListFragment;
import com.ralneria.coolplay.adapter.MyCollectionActivityListAdapter;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 个人主页
 */
public class UserProfileActivity extends BaseActivity {

    private static final String TAG = "UserProfileActivity";
    private List<Topic> topicList=new ArrayList<>();
    //话题适配器
    private MyCollectionActivityListAdapter topicAdapter;
    //页码
    private int page=1;
    //每页大小
    private int size=6;
    private User user;
    private boolean hasNextPage;
    private TextView tv_userName;
    /**
     * The extra key must match the one read in onCreate.
     */
    public static void startActivity(Context context,User user){
        context.startActivity(new Intent(context, UserProfileActivity.class)
                .putExtra("chatTargetInfo",user));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        StatusBarCompat.translucentStatusBar(this,true);
        // Both showUserInfo and initViewPage dereference user, so this screen needs the extra to
        // be present.
        user = getIntent().getParcelableExtra("chatTargetInfo");
        context=this;
        //头像
        img_icon = findViewById(R.id.img_icon);
        //用户昵称
        tv_userName = findViewById(R.id.tv_user_nick);
        tv_title = findViewById(R.id.tv_title);
        tab_bar = findViewById(R.id.tab_bar);
        topicAdapter = new MyCollectionActivityListAdapter(context,topicList);
        // Called after tv_userName, tv_title and img_icon are found, since it writes to all three.
        showUserInfo();

        toolbar = findViewById(R.id.toolbar);
        // 添加监听器，判断appbar偏移动态设置toolba背景色透明度
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The alpha follows the collapse fraction. For example, an offset of -150 with a
                // scroll range of 300 gives 0.5, which becomes alpha 128, so the toolbar is clear
                // when expanded and opaque when fully collapsed.
                float percent=Math.abs(verticalOffset*1.0f)/appBarLayout.getTotalScrollRange();
                int alpha=Math.round(percent*255);
                toolbar.getBackground().setAlpha(alpha);
            }
        });
        initViewPage();
    }

    @Override
    protected void setStatusDark()
    {

    }

    /**
     * 改写后为浅色（白色）主题，需要设置为深色
     */
    protected boolean isStatusBarWhite()
    {
        return true;
    }
    private TabLayout tab_bar;
    private ViewPager vp_container;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ImageView img_icon;
    private TextView tv_title;

    private void initViewPage() {
        vp_container = findViewById(R.id.vp_container);
        //无论ViewPage怎么花式滑动，都change该警察指示
        vp_container.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_bar));
        //无论点击TabLayout的那个菜单选项，都会跟着change这个大哥
        tab_bar.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vp_container));
        // UserPostListFragment.newInstance takes no arguments. The target id is instead set on
        // this activity-scoped model before the adapter is attached and creates the fragment.
        PostViewModel postViewModel = ViewModelProviders.of(this).get(PostViewModel.class);
        postViewModel.targetUserId=user.getuId();
        tab_bar.addTab(tab_bar.newTab().setText(R.string.user_posts_tab));
        // Only the visible page is resumed. The page count of 1 matches the single tab added
        // above, so the two must change together.
        vp_container.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return UserPostListFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    /**
     * 展示用户信息
     */
    private void showUserInfo() {

        // The username takes precedence. The title is set only in the nickname fallback, and if
        // both are null the name view keeps its layout text.
        if (user.getUsername()!=null){
            tv_userName.setText(user.getUsername());

        }else if(user.getNickname()!=null) {
            tv_userName.setText(user.getNickname());
            tv_title.setText(user.getNickname()+"的发布");
        }
        //设置圆形头像
        GlideLoadUtils.glideLoadCirclePicture(context,user.getAvatar(),img_icon);
    }
}
