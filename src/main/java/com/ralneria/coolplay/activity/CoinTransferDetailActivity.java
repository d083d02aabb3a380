/*
 * Shows one coin transfer from the coinTransfer extra as one formatted line in the shared
 * statement detail layout.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.easeui.widget.MyTitleBar;

/**
 * The transfer detail screen, opened from a balance statement line with the transfer: amount, time,
 * direction (in when the receiver is set) and id, plainly.
 */
public class CoinTransferDetailActivity extends BaseActivity {

    public static void startActivity(Context context, CoinTransfer transfer) {
        // Passes the transfer itself as a Parcelable, so the screen needs no server request.
        context.startActivity(new Intent(context, CoinTransferDetailActivity.class).putExtra("coinTransfer", transfer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_detail);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.coin_transfer_detail_title));
        // Read without a null check, so the extra must be set, as startActivity does.
        CoinTransfer transfer = getIntent().getParcelableExtra("coinTransfer");
        TextView tv_detail = findViewById(R.id.tv_detail);
        // Fills statement_detail with four values in order: the amount through moneyFormat, the
        // creation time, in or out, and the transfer id. The direction is in when gettId is
        // non-null and out otherwise.
        tv_detail.setText(getString(R.string.statement_detail, Utils.moneyFormat(transfer.getAmount()),
                DateUtils.getTimestampString(transfer.getCreated()),
                getString(transfer.gettId() != null ? R.string.coin_transfer_in : R.string.coin_transfer_out), transfer.getId()));
    }
}
