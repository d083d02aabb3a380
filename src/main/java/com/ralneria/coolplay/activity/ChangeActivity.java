package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.fragment.ChangeFragment;

/**
 * The wallet screen, started with a plain Intent. ChangeFragment brings its own title bar.
 */
public class ChangeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChangeFragment()).commit();
        }
    }
}
