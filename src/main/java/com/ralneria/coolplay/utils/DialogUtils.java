package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.ralneria.coolplay.R;

/**
 * A loading indicator switched by one call: the first call turns it on, the next one off. A window
 * can only be shown on an Activity; on any other context (such as the application) only the state
 * is switched.
 */
public class DialogUtils {

    private static boolean loading;
    private static ProgressDialog dialog;

    public static void loadingDialog(Context context) {
        loading = !loading;
        if (loading) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.loading));
                dialog.setCancelable(false);
                dialog.show();
            }
        } else if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
