package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.R;

/**
 * The advert order detail screen, opened from a balance statement line with the line's target id.
 */
public class AdvertisementOrderDetailActivity extends StatementDetailActivity {

    public static void startActivity(Context context, String targetId) {
        context.startActivity(new Intent(context, AdvertisementOrderDetailActivity.class).putExtra("targetId", targetId));
    }

    @Override
    protected int statementType() {
        return 8;
    }

    @Override
    protected int titleRes() {
        return R.string.advertisement_order_detail_title;
    }
}
