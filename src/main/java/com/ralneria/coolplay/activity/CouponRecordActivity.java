package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.fragment.BalanceStatementFragment;

/**
 * The red packet record screen, started with a plain Intent: the balance statements, where the
 * filter picks out red packets.
 */
public class CouponRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, BalanceStatementFragment.newInstance()).commit();
        }
    }
}
