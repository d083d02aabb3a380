/*
 * Builds a white title bar in code from three children of this RelativeLayout: a back area at the
 * start, a centred title and a text area at the end. The two side areas are padded LinearLayouts
 * that fill the bar's height, so taps anywhere in that height reach them. Their texts can come
 * from XML attributes or later from the setters, and the side listener setters replace what a tap
 * does.
 */
package com.ralneria.easeui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;

/**
 * A title bar: a back button on the left, the title in the middle, an optional action on the
 * right. The title comes from the titleBarTitle attribute or setTitle.
 */
public class MyTitleBar extends RelativeLayout {

    public TextView titleView;
    protected LinearLayout leftLayout;
    protected LinearLayout rightLayout;
    protected TextView rightTitleView;

    public MyTitleBar(Context context) {
        this(context, null);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp of side padding and a 48 dp minimum height are converted to pixels by the screen
        // density; at density 3 these are 36 and 144 pixels.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setBackgroundResource(R.color.white);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));

        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(padding, 0, padding, 0);
        TextView backView = new TextView(context);
        backView.setText(R.string.back);
        backView.setTextColor(getResources().getColor(R.color.text_dark));
        leftLayout.addView(backView);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The start and end rules place the back area on the right and the action on the left in
        // right-to-left layouts.
        leftParams.addRule(ALIGN_PARENT_START);
        addView(leftLayout, leftParams);
        // By default, a tap on the back area acts like the system back key when the bar sits in an
        // Activity, and does nothing otherwise. setLeftLayoutClickListener replaces this
        // behaviour.
        leftLayout.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.text_dark));
        titleView.setTextSize(17);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(padding, 0, padding, 0);
        rightTitleView = new TextView(context);
        rightTitleView.setTextColor(getResources().getColor(R.color.colorPrimary));
        rightLayout.addView(rightTitleView);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        addView(rightLayout, rightParams);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyTitleBar);
            // A missing attribute reads as null, which a TextView shows as empty text. The array
            // is recycled once it has been read.
            titleView.setText(array.getString(R.styleable.MyTitleBar_titleBarTitle));
            rightTitleView.setText(array.getString(R.styleable.MyTitleBar_titleBarRightTitle));
            array.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightTitle(String title) {
        rightTitleView.setText(title);
    }

    /**
     * The area is returned so callers can show, hide or fill it themselves.
     */
    public View getRightLayout() {
        return rightLayout;
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }
}
