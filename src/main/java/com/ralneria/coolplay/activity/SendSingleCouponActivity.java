/*
 * Hosts SendSinglePacketFragment for sending a coupon to the user passed as "targetUser", but only
 * when "redPacketType" is 1. The activity listens to the fragment. When a coupon payment succeeds,
 * it returns the Coupon under "coupon" with RESULT_OK and closes. The title bar's left button
 * hides the keyboard and closes without a result, and setStatusDark colours the status bar with
 * the rp_top_red_color resource.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.SendSinglePacketFragment;
import com.ralneria.coolplay.widget.RPTitleBar;

public class SendSingleCouponActivity extends BaseActivity{
    private RPTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_single_coupon);
        initViewsAndEvents();
    }

    @Override
    protected void setStatusDark(){
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.rp_top_red_color));
    }

    protected void initViewsAndEvents(){
        // If the extra is absent this is null, and that null is what newInstance receives.
        User target = getIntent().getParcelableExtra("targetUser");
        // Only type 1 adds the fragment, and only once: a recreated activity takes back the
        // restored one. A missing extra defaults to 0, which leaves the container empty.
        int redPacketType = getIntent().getIntExtra("redPacketType", 0);
        if(redPacketType == 1){
            SendSinglePacketFragment singlePacketFragment = (SendSinglePacketFragment) getSupportFragmentManager().findFragmentById(R.id.money_fragment_container);
            if (singlePacketFragment == null) {
                singlePacketFragment = SendSinglePacketFragment.newInstance(target);
                getSupportFragmentManager().beginTransaction().add(R.id.money_fragment_container, singlePacketFragment)
                        .commit();
            }
            // Set on the fragment instance right after commit, or on the restored one, before any
            // payment can finish, so the callback is in place when it fires.
            singlePacketFragment.setInteractionListener(getInteractionListener());
        }
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏软键盘
                hideSoftKeyboard();
                finish();
            }
        });
        setSubTitle(mTitleBar);
        mTitleBar.setRightImageLayoutVisibility(View.GONE);
    }

    /**
     * Each call builds a new listener; it finishes the activity with the coupon only on a
     * successful payment.
     */
    private SendSinglePacketFragment.OnFragmentInteractionListener getInteractionListener(){
        return new SendSinglePacketFragment.OnFragmentInteractionListener(){
            @Override
            public void onPayFundCouponSuccess(Coupon coupon) {
                setResult(RESULT_OK, new Intent().putExtra("coupon", coupon));
                finish();
            }

            @Override
            public void showToast(String msg) {

            }
        };
    }

    private void setSubTitle(RPTitleBar mTitleBar) {
        // The null guard covers a layout without a title_bar view; when one is present, the two
        // calls leave the subtitle visible.
        if (mTitleBar == null) {
            return;
        }
        mTitleBar.setSubTitleVisibility(View.GONE);
            mTitleBar.setSubTitleVisibility(View.VISIBLE);
    }
}
