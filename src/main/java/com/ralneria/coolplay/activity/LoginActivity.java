package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The login screen.
 */
public class LoginActivity extends BaseActivity {

    /** Opens the login screen with a hint saying why it is needed. */
    public static void startActivity(Context context, String hint) {
        context.startActivity(new Intent(context, LoginActivity.class).putExtra("hint", hint));
    }

    /** Opens the login screen; with newTask, as the only screen left. */
    public static void startActivity(Context context, boolean newTask) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }
}
