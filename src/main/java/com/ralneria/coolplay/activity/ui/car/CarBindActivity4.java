/*
 * Hosts CarBindBillingFragment, storing the car from the "topic" extra in the activity-scoped
 * CarPublishViewModel and adding the fragment only when there is no saved state.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;

public class CarBindActivity4 extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_publish_activity2);

        CarPublishViewModel viewModel = ViewModelProviders.of(this).get(CarPublishViewModel.class);
        viewModel.car = getIntent().getParcelableExtra("topic");

        // A null saved state means first creation; after recreation the fragment manager restores
        // the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CarBindBillingFragment.newInstance())
                    .commitNow();
        }
    }


}
