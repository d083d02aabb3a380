package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.fragment.BalanceStatementFragment;

/**
 * The balance statement screen, started with a plain Intent. BalanceStatementFragment brings its
 * own title bar.
 */
public class BalanceStatementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, BalanceStatementFragment.newInstance()).commit();
        }
    }
}
