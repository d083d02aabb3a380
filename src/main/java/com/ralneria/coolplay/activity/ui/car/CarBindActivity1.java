/*
 * Hosts CarBindFragment for the first binding step, copying the car passed under the "topic" extra
 * into the activity-scoped CarPublishViewModel so the fragment can read it. The fragment is added
 * only on first creation, since after recreation the fragment manager restores it, and start
 * builds the intent with the same key.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.Car;

public class CarBindActivity1 extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_publish_activity2);

        CarPublishViewModel viewModel = ViewModelProviders.of(this).get(CarPublishViewModel.class);
        viewModel.car = getIntent().getParcelableExtra("topic");

        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CarBindFragment.newInstance())
                    .commitNow();
        }
    }


    public static void start(Context context, Car car) {
        context.startActivity(new Intent(context, CarBindActivity1.class)
                .putExtra("topic", car));
    }
}
