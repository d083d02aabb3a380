package com.ralneria.coolplay.utils;

import android.content.Context;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.PayPasswordDialog;

/**
 * Gets a payment ready as soon as it is built. An amount within the login user's password-free
 * limit is ready at once with an empty password; a larger one asks for the pay password first.
 * Without a pay password (limit -1) the user is told to set one and the listener is not called.
 */
public class PayUtils {

    public PayUtils(double amount, Context context, InteractionListener listener) {
        Integer payLimit = UserProfileManager.getInstance().getPayLimit();
        if (payLimit == null || payLimit == -1) {
            new ConfirmDialog(context, "提示", context.getString(R.string.pay_pwd_not_set)).show();
            return;
        }
        if (amount <= payLimit) {
            listener.onPrepareComplete("");
            return;
        }
        PayPasswordDialog dialog = new PayPasswordDialog(context, PayPasswordDialog.MODE_VERIFY);
        dialog.setOnConfirmListener(listener::onPrepareComplete);
        dialog.show();
    }

    public interface InteractionListener {
        /** The pay password, empty when the amount needs none. */
        void onPrepareComplete(String payPassword);
    }
}
