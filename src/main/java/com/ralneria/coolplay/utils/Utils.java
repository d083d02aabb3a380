/*
 * Small stateless helpers for screens: network state, unit conversion, keyboard control, input
 * checks, error shaking, money text and user and statement lookups.
 */
package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.domain.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Anchored at both ends, so "1381234567" (ten digits) and "138123456789" (twelve) both fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dpToPx(int dp, Context context) {
        // Scales by the screen density: 8 dp at density 2.0 gives 16 px, truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The status bar's height in pixels, 0 when the system names none. */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showKeyboard(EditText editText) {
        // The field takes focus first, since the keyboard is shown for the focused view.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean checkMobileNum(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** Shakes the field to show its value is wrong. */
    public static void editViewValueErrorAnimate(EditText editText, Context context) {
        // Moves the field up to 8 dp sideways; CycleInterpolator(3) makes it swing back and forth
        // three times within the 400 ms.
        TranslateAnimation shake = new TranslateAnimation(0, dpToPx(8, context), 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));
        editText.startAnimation(shake);
        editText.requestFocus();
    }

    /** Two decimals, no grouping, so the text parses back as a number. */
    public static String moneyFormat(BigDecimal money) {
        // HALF_UP rounds 2.345 to "2.35"; toPlainString avoids exponent forms such as "1E+3".
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String moneyFormat(double money) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 stays 2.675
        // and rounds to "2.68" rather than carrying the binary error.
        return moneyFormat(BigDecimal.valueOf(money));
    }

    public static String numberFormat(int number) {
        return String.valueOf(number);
    }

    /** A guest: someone using the app without an account of their own. */
    public static boolean isTempUser(User user) {
        // A null user or a missing type also counts as a guest.
        return user == null || user.getType() == null || user.getType() == -1;
    }

    /** The picture shown beside a balance statement line. */
    public static String getIconUrl(Statement statement) {
        return statement.getIcon();
    }
}
