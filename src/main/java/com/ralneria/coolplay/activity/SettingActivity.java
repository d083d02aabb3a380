/*
 * Shows a settings screen: it puts SettingsFragment into the fragment_container layout and wires
 * the title bar's left button to close the activity. The fragment is added only on the first
 * creation, so a recreated activity keeps the restored fragment and does not add a second one.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.SettingsFragment;
import com.ralneria.easeui.widget.MyTitleBar;

public class SettingActivity extends BaseActivity {

    private MyTitleBar titleBar;
    RelativeLayout fragment_container;
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        fragment_container = findViewById(R.id.fragment_container);

        // A new instance is made on every onCreate, but on recreation it is never added; the one
        // on screen is the restored fragment.
        settingsFragment = new SettingsFragment();
        // The fragment is added on the first onCreate into the container found above; a recreated
        // activity keeps the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, settingsFragment).commit();
        }


        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
