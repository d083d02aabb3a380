package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.R;

/**
 * The recharge detail screen, opened from a balance statement line with the line's target id.
 */
public class RechargeDetailActivity extends StatementDetailActivity {

    public static void startActivity(Context context, String targetId) {
        context.startActivity(new Intent(context, RechargeDetailActivity.class).putExtra("targetId", targetId));
    }

    @Override
    protected int statementType() {
        return 0;
    }

    @Override
    protected int titleRes() {
        return R.string.recharge_detail_title;
    }
}
