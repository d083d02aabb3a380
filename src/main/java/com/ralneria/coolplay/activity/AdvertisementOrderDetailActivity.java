package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The advert order detail screen, opened from a balance statement line with the line's target id.
 */
public class AdvertisementOrderDetailActivity extends BaseActivity {

    public static void startActivity(Context context, String targetId) {
        context.startActivity(new Intent(context, AdvertisementOrderDetailActivity.class).putExtra("targetId", targetId));
    }
}
