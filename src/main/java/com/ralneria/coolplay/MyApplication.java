/*
 * Keeps the app-wide state that other code reaches statically: the application instance, its
 * context and the server clock offset. onCreate sets the instance and context first, then sets up
 * preferences before checking for a stored login token, because the check reads that token through
 * PreferenceManager. A stored token starts the IM socket login at launch. Lifecycle callbacks keep
 * a list of live activities, which finishActivities and containsActivity read. The static block
 * installs the default pull-to-refresh header and footer when the class loads, so they are in
 * place before any refresh layout is built.
 */
package com.ralneria.coolplay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.PlainRefreshFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * Null until onCreate runs; Helper and other static callers read it from here.
     */
    public static Context applicationContext;
    /**
     * The server's clock less this device's, in milliseconds.
     */
    public static long timeOffset;
    /**
     * Holds activities in creation order: each is added when created and removed when destroyed,
     * so it lists those created and not yet destroyed.
     */
    private final List<Activity> activities = new ArrayList<>();

    static {
        // The app's refresh layouts name no header or footer of their own: these plain ones serve.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            TextView header = new TextView(context);
            header.setGravity(Gravity.CENTER);
            header.setText(R.string.refresh_pull_down);
            // The TextView shows the pull-down text, and the wrapper turns it into a refresh
            // header.
            return new RefreshHeaderWrapper(header);
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new PlainRefreshFooter(context, null));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and context are set before anything below, since the login check and socket
        // login can reach them through static calls.
        instance = this;
        applicationContext = getApplicationContext();
        // Must run before isLoggedIn, which reads the stored token through PreferenceManager.
        PreferenceManager.init(this);
        // A stored token counts as a session, so the IM socket logs in again at start without a
        // new login.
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
        // Loops over a copy, so a removal by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public boolean containsActivity(Class<?> activityClass) {
        for (Activity activity : activities) {
            // Only an exact class match counts; a subclass of activityClass does not.
            if (activity.getClass() == activityClass) {
                return true;
            }
        }
        return false;
    }
}
