package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The recharge detail screen, opened from a balance statement line with the line's target id.
 */
public class RechargeDetailActivity extends BaseActivity {

    public static void startActivity(Context context, String targetId) {
        context.startActivity(new Intent(context, RechargeDetailActivity.class).putExtra("targetId", targetId));
    }
}
