/*
 * Serves as the base for the app's fragments. onAttach caches the context, the screen density and
 * height, and the input method service, and the helpers below depend on those. It offers toasts
 * and snackbars, hiding the keyboard, a transparent status bar, and one progress dialog that is
 * reused for loading.
 */
package com.ralneria.coolplay.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.R;

/**
 * Base of the app's fragments and dialog fragments.
 */
public class BaseFragment extends DialogFragment {

    /**
     * This is set in onAttach and is null before that, so the toast and dialog helpers must only
     * run once the fragment is attached.
     */
    protected Context mContext;
    /**
     * Pixels per dp, taken from the display metrics of the attached context.
     */
    protected float density;
    protected int screenHeight;
    protected InputMethodManager inputMethodManager;
    /**
     * The dialog is created on its first show and then kept; hideProgressDialog dismisses it but
     * does not clear it, so later shows reuse the same instance.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenHeight = metrics.heightPixels;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /** A message shown at the given view. */
    public void showToast(View anchor, String text) {
        Snackbar.make(anchor, text, Snackbar.LENGTH_SHORT).show();
    }

    /** A message in the middle of the screen. */
    public void showToast_v1(String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Lets the content draw under a transparent status bar. */
    public void setupStartBar() {
        Window window = getActivity().getWindow();
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE keeps
        // the insets steady while the system bars show and hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void showLoadingDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    public void hideLoadingDialog() {
        hideProgressDialog();
    }

    protected void showProgressDialog(String message) {
        // setCanceledOnTouchOutside(false) keeps a tap beside the dialog from closing it while a
        // load is still running.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        // A second call while the dialog is showing only changes its message, so overlapping loads
        // never stack two dialogs.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        // If no dialog has ever been shown, this does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
