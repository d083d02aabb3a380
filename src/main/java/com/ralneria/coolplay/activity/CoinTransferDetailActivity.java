package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.domain.CoinTransfer;

/**
 * The transfer detail screen, opened from a balance statement line with the transfer.
 */
public class CoinTransferDetailActivity extends BaseActivity {

    public static void startActivity(Context context, CoinTransfer transfer) {
        context.startActivity(new Intent(context, CoinTransferDetailActivity.class).putExtra("coinTransfer", transfer));
    }
}
