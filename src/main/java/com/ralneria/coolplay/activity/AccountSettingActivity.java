/*
 * Shows the account settings fragment in the layout's fragment container.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.main.AccountSettingFragment;

/**
 * Hosts the account settings: bound phone, Alipay binding, account deletion.
 */
public class AccountSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy. commitNow attaches it before
        // onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, AccountSettingFragment.newInstance())
                    .commitNow();
        }
    }
}
