/*
 * Applies the app's title, button text, primary colour and privacy-policy link to the one-key
 * login page of the given PhoneNumberAuthHelper. configAuthPage must be called on an instance that
 * init returns.
 */
package com.ralneria.coolplay.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.ralneria.coolplay.R;

/**
 * The look of the one-key login page.
 */
public class BaseUIConfig {

    /**
     * The page opened from the privacy-policy link on the login page.
     */
    private static final String PRIVACY_URL = "http://www.app.example/privacy_01.html";

    private final Activity activity;
    private final PhoneNumberAuthHelper authHelper;

    private BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        this.activity = activity;
        this.authHelper = authHelper;
    }

    /**
     * The constructor is private, so this is the only way to get an instance.
     */
    public static BaseUIConfig init(Activity activity, PhoneNumberAuthHelper authHelper) {
        return new BaseUIConfig(activity, authHelper);
    }

    /** Title, button text, app colours and the privacy policy link of the login page. */
    public void configAuthPage() {
        // The same primary colour is used for both the navigation bar and the status bar.
        int primary = ContextCompat.getColor(activity, R.color.colorPrimary);
        // setPrivacyState(false) starts the privacy agreement as not yet accepted on the page.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavText(activity.getString(R.string.one_key_login))
                .setNavColor(primary)
                .setStatusBarColor(primary)
                .setLogBtnText(activity.getString(R.string.one_key_login_button))
                .setAppPrivacyOne(activity.getString(R.string.privacy_policy_title), PRIVACY_URL)
                .setPrivacyState(false)
                .create());
    }
}
