package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.R;

/**
 * The withdrawal detail screen, opened from a balance statement line with the line's target id.
 */
public class WithdrawDetailActivity extends StatementDetailActivity {

    public static void startActivity(Context context, String targetId) {
        context.startActivity(new Intent(context, WithdrawDetailActivity.class).putExtra("targetId", targetId));
    }

    @Override
    protected int statementType() {
        return 1;
    }

    @Override
    protected int titleRes() {
        return R.string.withdraw_detail_title;
    }
}
