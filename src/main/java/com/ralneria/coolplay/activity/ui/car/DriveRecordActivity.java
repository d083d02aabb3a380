/*
 * Shows the drive records of one car. The car comes from the intent's "topic" extra and is stored
 * in the activity-scoped CarViewModel, and the record list fragment then reads it from there.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ui.topic.CarViewModel;
import com.ralneria.easeui.widget.MyTitleBar;

public class DriveRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_record);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("驾驶记录");
        CarViewModel carViewModel = ViewModelProviders.of(this).get(CarViewModel.class);
        // The car must be set before the fragment is added, because the fragment's onViewCreated
        // reads mViewModel.car.getId() for its first request.
        carViewModel.car = getIntent().getParcelableExtra("topic");
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing list, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new DriverRecordListFragment())
                    .commitNow();
        }
    }
}
