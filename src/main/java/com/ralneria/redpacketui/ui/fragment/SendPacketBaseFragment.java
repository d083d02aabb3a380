/*
 * Shared base for the fragments that send a red packet. It keeps the receiver, the greetings and
 * the amount limits for subclasses, and gives them an error popup, a loading dialog, a toast and
 * keyboard hiding. Subclasses call initPopupWindow before showPopupWindow, and any override of
 * initViewsAndEvents must call super so that mGreetingArray is loaded.
 */
package com.ralneria.redpacketui.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.User;

import java.math.BigDecimal;

/**
 * Base of the send-red-packet screens. It reads the receiver from the "targetUser" argument, loads
 * the preset greetings, holds the amount limits (in yuan) and shows input errors in a popup below
 * mPopupParent. Content comes from getContentViewLayoutID and is set up in initViewsAndEvents.
 */
public abstract class SendPacketBaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    /**
     * targetUser stays null when the fragment has no arguments or no targetUser entry.
     */
    protected User targetUser;
    protected String[] mGreetingArray;
    /** The next greeting the change button shows; 0 is the field's hint. */
    protected int mArrayIndex = 1;
    protected View mPopupParent;
    protected TextView mTvPopupMsg;
    /**
     * These are the smallest amount and the largest amount one packet may hold; getNumberLimit
     * turns them into text for messages.
     */
    protected double mMinLimit = 0.01;
    protected double mSingleLimit = 200;
    private PopupWindow mPopupWindow;
    private ProgressDialog loadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetUser = getArguments().getParcelable("targetUser");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getContentViewLayoutID(), container, false);
        initViewsAndEvents(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The popup and the loading dialog are closed while the window still exists, so neither
        // outlives the view.
        hidePopupWindow();
        hideLoading();
        super.onDestroyView();
    }

    protected abstract int getContentViewLayoutID();

    protected void initViewsAndEvents(View rootView, Bundle savedInstanceState) {
        mGreetingArray = getResources().getStringArray(R.array.rp_greeting_array);
    }

    /** Any tap closes the error popup. */
    @Override
    public void onClick(View v) {
        hidePopupWindow();
    }

    protected void initPopupWindow() {
        mTvPopupMsg = new TextView(mContext);
        mTvPopupMsg.setBackgroundResource(R.color.wallet_orange);
        mTvPopupMsg.setTextColor(getResources().getColor(R.color.white));
        mTvPopupMsg.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mTvPopupMsg.setPadding(padding, padding, padding, padding);
        // mTvPopupMsg is the view this popup shows, and it is the one a subclass passes to
        // showPopupWindow to change the message.
        mPopupWindow = new PopupWindow(mTvPopupMsg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void showPopupWindow(View parent, TextView textView, String msg) {
        if (textView != null) {
            // The text is updated even when the popup is already showing, so a new error replaces
            // the old one in place.
            textView.setText(msg);
        }
        // The popup is shown only from an anchor attached to a window, because showing it from a
        // detached view fails. Before initPopupWindow has run, nothing shows.
        if (mPopupWindow != null && parent != null && !mPopupWindow.isShowing() && parent.getWindowToken() != null) {
            mPopupWindow.showAsDropDown(parent);
        }
    }

    protected void hidePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /** How many zeros the text starts with: "0005" gives 3. */
    protected int getStartZeroNumber(String text) {
        int count = 0;
        // Counting stops at the first other character, so "" gives 0 and "0.5" gives 1.
        while (count < text.length() && text.charAt(count) == '0') {
            count++;
        }
        return count;
    }

    /** A limit as shown in messages: 200.0 gives "200", 0.01 gives "0.01". */
    protected String getNumberLimit(double limit) {
        // stripTrailingZeros turns 200.0 into 2E+2, so toPlainString is needed to print it without
        // an exponent.
        return BigDecimal.valueOf(limit).stripTrailingZeros().toPlainString();
    }

    protected void hideSoftKeyboard() {
        // The keyboard is hidden through the focused view's window, so nothing is hidden when no
        // view has focus.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showLoading() {
        // One dialog is made on first use and reused. Taps outside it don't close it, and a second
        // call while it is showing does nothing.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mContext);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
