/*
 * Sets up the dialog frame shared by the red packet dialogs and leaves the content to subclasses.
 * onCreateView inflates the subclass layout, keeps its loading target and then calls
 * initViewsAndEvents. onStart sizes the window, and showLoading and hideLoading toggle one spinner
 * that is made on first use.
 */
package com.ralneria.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ralneria.coolplay.R;

/**
 * Base of the red packet dialogs: a frameless window 80% of the screen wide, whose content comes
 * from getContentViewLayoutID and is set up in initViewsAndEvents. Loading shows a spinner in the
 * middle of getLoadingTargetView, which must be a FrameLayout. marginTop is the top margin of the
 * sender's avatar.
 */
public abstract class RPBaseDialogFragment extends DialogFragment {

    protected Context mContext;
    protected int marginTop;
    private View loadingTarget;
    private ProgressBar loadingView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // marginTop is 40 dp in pixels, for example 120 at density 3. It is set here because it
        // needs the context's resources.
        marginTop = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is created, so that it applies to that
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.RPDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getContentViewLayoutID(), container, false);
        // The target is taken before initViewsAndEvents so a subclass can already call showLoading
        // while it sets up.
        loadingTarget = getLoadingTargetView(contentView);
        initViewsAndEvents(contentView, savedInstanceState);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The size is set in onStart, once the dialog's window exists. A screen 1080 pixels
            // wide gives a window 864 pixels wide, as tall as its content.
            getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected abstract int getContentViewLayoutID();

    protected abstract View getLoadingTargetView(View contentView);

    protected abstract void initViewsAndEvents(View contentView, Bundle savedInstanceState);

    public void showLoading() {
        // The spinner is made only on first use. When the target is not a FrameLayout, no spinner
        // is made and both loading methods do nothing.
        if (loadingView == null && loadingTarget instanceof FrameLayout) {
            loadingView = new ProgressBar(mContext);
            ((FrameLayout) loadingTarget).addView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
