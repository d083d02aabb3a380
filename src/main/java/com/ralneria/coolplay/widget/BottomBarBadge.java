/*
 * Styles itself fully in code, so it works with or without layout attributes.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralneria.coolplay.R;

/**
 * A small round badge with a count in white on red, placed over an icon.
 */
public class BottomBarBadge extends AppCompatTextView {

    public BottomBarBadge(Context context) {
        this(context, null);
    }

    public BottomBarBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        // A radius far above half the badge's height rounds the ends fully, giving a circle for
        // one digit and a pill for longer counts.
        background.setCornerRadius(100);
        background.setColor(getResources().getColor(R.color.badge_red));
        setBackground(background);
        setTextColor(getResources().getColor(R.color.white));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // Horizontal padding of 4 dp and a minimum width of 16 dp keep a single digit from making
        // the badge narrower than it is tall.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setMinWidth((int) (16 * getResources().getDisplayMetrics().density));
    }
}
