/*
 * Base for the app's screens. onCreate stores the activity as context and colours the status bar,
 * and subclasses pick white by overriding isStatusBarWhite. It also gives helpers for toasts, a
 * snackbar, hiding the keyboard and one loading dialog per screen, built when first shown and then
 * reused.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The same object as this, set in onCreate, for code that wants a Context field.
     */
    protected Context context;
    /**
     * Null until the first showLoadingDialog; after that the same dialog is reused.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setStatusDark();
    }

    /** Colours the status bar: white with dark icons where isStatusBarWhite, else the app colour. */
    protected void setStatusDark() {
        // The base returns false, so only subclasses that override isStatusBarWhite get the white
        // bar.
        if (isStatusBarWhite()) {
            getWindow().setStatusBarColor(Color.WHITE);
            // The light status bar flag draws dark icons, which stay visible on the white bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    protected boolean isStatusBarWhite() {
        return false;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** A message shown at the given view. */
    public void showToast(View anchor, String text) {
        Snackbar.make(anchor, text, Snackbar.LENGTH_SHORT).show();
    }

    /** A message in the middle of the screen. */
    public void showToast_v1(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            // Nothing to hide when no view has focus, so the manager is only fetched once a
            // focused view's window token is known.
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Guards against showing the dialog twice when loads overlap.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Before the first show there is no dialog, so the call does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** The title bar's back button, set in layouts as onClick. */
    public void back(View view) {
        finish();
    }
}
