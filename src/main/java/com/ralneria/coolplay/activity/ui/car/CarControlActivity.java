package com.ralneria.coolplay.activity.ui.car;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.Car;

/**
 * Remote control of one car. start opens it as the driver, guest as a watcher.
 */
public class CarControlActivity extends BaseActivity {

    public static void start(Context context, Car car) {
        context.startActivity(new Intent(context, CarControlActivity.class)
                .putExtra("car", car));
    }

    public static void guest(Context context, Car car) {
        context.startActivity(new Intent(context, CarControlActivity.class)
                .putExtra("car", car)
                .putExtra("guest", true));
    }
}
