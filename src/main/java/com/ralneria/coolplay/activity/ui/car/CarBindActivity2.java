/*
 * Hosts CameraWifiConfigFragment for the Wi-Fi step, storing the "topic" car extra in the
 * activity-scoped CarPublishViewModel that the fragment reads, and adding the fragment only on
 * first creation.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;

public class CarBindActivity2 extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_publish_activity2);

        CarPublishViewModel viewModel = ViewModelProviders.of(this).get(CarPublishViewModel.class);
        // Reassigned from the intent on every creation, including after a configuration change.
        viewModel.car = getIntent().getParcelableExtra("topic");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CameraWifiConfigFragment.newInstance())
                    .commitNow();
        }
    }


}
