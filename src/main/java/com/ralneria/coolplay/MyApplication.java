package com.ralneria.coolplay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ralneria.coolplay.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication instance;
    public static Context applicationContext;
    /**
     * The server's clock less this device's, in milliseconds.
     */
    public static long timeOffset;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        PreferenceManager.init(this);
        if (Helper.getInstance().isLoggedIn()) {
            com.ralneria.coolplay.im.SocketClient.getInstance().login();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void finishActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public boolean containsActivity(Class<?> activityClass) {
        for (Activity activity : activities) {
            if (activity.getClass() == activityClass) {
                return true;
            }
        }
        return false;
    }
}
