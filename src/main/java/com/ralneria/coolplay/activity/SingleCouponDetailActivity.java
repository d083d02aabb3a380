/*
 * Hosts one SingleCouponDetailFragment in the window content and hands it the launching Intent; a
 * launcher passes the coupon id and the sender flag.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralneria.coolplay.fragment.SingleCouponDetailFragment;

/**
 * The one-to-one red packet detail screen. Started with "couponId" and "isSender", or with the
 * Coupon itself under "EXTRA_INFO_COUPON".
 */
public class SingleCouponDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SingleCouponDetailFragment.newInstance(getIntent())).commit();
        }
    }

    public static void startActivity(Context context, String couponId, boolean isSender) {
        context.startActivity(new Intent(context, SingleCouponDetailActivity.class)
                .putExtra("couponId", couponId)
                .putExtra("isSender", isSender));
    }
}
