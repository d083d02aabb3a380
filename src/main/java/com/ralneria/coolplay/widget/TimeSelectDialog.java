/*
 * Shows a dialog fragment in which a TimeSelectorView picks times and a read-only summary field
 * echoes the chosen list. Each change from the selector is stored in timeList. An empty selection
 * makes the confirm row unclickable; a non-empty one makes it clickable. Confirm hands the stored
 * list to the optional confirm listener, and cancel calls the optional cancel listener. Both close
 * the dialog. onStart sizes the window to nearly the full screen width once the dialog exists.
 */
package com.ralneria.coolplay.widget;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralneria.coolplay.R;

import java.util.List;

/**
 * 选择时间的DialogFragment
 */
public class TimeSelectDialog extends DialogFragment {
    private static final String TAG = "TimeSelectDialog";
    private TextView tv_confirm;
    private View rl_confirm;
    private View rl_cancel;
    private EditText et_input;
    private TextView tv_title;

    /**
     * The title goes into the arguments bundle, so it is still available when the fragment is
     * recreated.
     */
    public static TimeSelectDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title",title);
        TimeSelectDialog fragment = new TimeSelectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, onCreateView skips the title and the layout's default text stays.
     */
    public static TimeSelectDialog newInstance() {
        return new TimeSelectDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //定义dialog风格
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_time_select_dialog, container, false);
        tv_title = root.findViewById(R.id.tv_title);
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            tv_title.setText(title);
        }
        et_input = root.findViewById(R.id.et_donation_amount);
        // Places the cursor after any existing text in the field.
        et_input.setSelection(et_input.getText().length());
        tv_confirm = root.findViewById(R.id.tv_confirm);

        rl_confirm = root.findViewById(R.id.rl_confirm);
        rl_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // Passes the same list object the selector last delivered; the list is not
                    // copied.
                    confirmListener.confirm(timeList);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
        // This must follow setOnClickListener, which makes the view clickable again. Confirm stays
        // off until a time is chosen.
        rl_confirm.setClickable(false);
        TimeSelectorView timeSelector = root.findViewById(R.id.time_selector);
        timeSelector.setOnChangeTimeListener(new TimeSelectorView.OnChangeTimeListener() {
            @Override
            public void onScrollStateChange(boolean isScrolling) {
            }

            @Override
            public void onChangeTime(boolean isScrolling, List<Integer> timeList) {
                TimeSelectDialog.this.timeList = timeList;
                // An empty selection both disables confirm and clears the summary.
                if (timeList.size() != 0) {
                    // The summary uses List.toString, so two values 9 and 30 appear as "[9, 30]".
                    et_input.setText(timeList.toString());
                    rl_confirm.setClickable(true);
                } else {
                    rl_confirm.setClickable(false);
                    et_input.setText("");
                }

            }
        });
        rl_cancel = root.findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.cancel();
                    dismiss();
                } else {
                    dismiss();
                }

            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is set up in onStart rather than onCreateView, because by then the dialog and
        // its window exist.
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Leaves a 20 dp margin across the screen width; at density 3 on a 1080-pixel screen, for
        // example, the width is 1020 pixels.
        params.width = (int) (dm.widthPixels - 20 * dm.density);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public interface ConfirmListener {
        void confirm(List<Integer> timeList);
    }

    private ConfirmListener confirmListener;
    /**
     * Holds the last list from the selector; it stays null until the selector reports a change.
     */
    private List<Integer> timeList;

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public interface CancelListener {
        void cancel();
    }

    private CancelListener cancelListener;

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }
}
