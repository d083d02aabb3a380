/*
 * Shows the introduction layout with the app's installed version name, and closes when the title
 * bar's left side is tapped.
 */
package com.ralneria.coolplay.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

/**
 * The introduction of the company and the app.
 */
public class IntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        ((MyTitleBar) findViewById(R.id.title_bar)).setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String versionName;
        try {
            // The version name comes from this app's package info. If the package is not found, a
            // fixed resource text is used instead.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = getString(R.string.can_not_find_version_name);
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.profile_version, versionName));
    }
}
