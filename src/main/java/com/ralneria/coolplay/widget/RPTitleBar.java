/*
 * Restyles the MyTitleBar it extends: red background, white back text and title, a small subtitle
 * pinned to the bottom center, and an image added to the right area. The subtitle text comes from
 * the XML attribute; the two setters toggle the subtitle and the whole right area.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

/**
 * The red packet screens' title bar: MyTitleBar in white on red, with a subtitle below the title
 * (attribute titleBarSubTitle) and an image action on the right.
 */
public class RPTitleBar extends MyTitleBar {

    protected TextView subTitleView;

    public RPTitleBar(Context context) {
        this(context, null);
    }

    public RPTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int white = getResources().getColor(R.color.white);
        setBackgroundResource(R.color.rp_top_red_color);
        ((TextView) leftLayout.getChildAt(0)).setTextColor(white);
        titleView.setTextColor(white);

        subTitleView = new TextView(context);
        subTitleView.setTextColor(white);
        subTitleView.setTextSize(11);
        // Hidden even when the attribute sets text; callers show it with setSubTitleVisibility.
        subTitleView.setVisibility(GONE);
        LayoutParams subTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subTitleParams.addRule(ALIGN_PARENT_BOTTOM);
        subTitleParams.addRule(CENTER_HORIZONTAL);
        addView(subTitleView, subTitleParams);

        ImageView rightImage = new ImageView(context);
        rightImage.setImageResource(R.drawable.rp_random_icon);
        rightLayout.addView(rightImage);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RPTitleBar);
            // A missing attribute gives null, which leaves the subtitle empty; recycle then
            // returns the TypedArray.
            subTitleView.setText(array.getString(R.styleable.RPTitleBar_titleBarSubTitle));
            array.recycle();
        }
    }

    public void setSubTitleVisibility(int visibility) {
        subTitleView.setVisibility(visibility);
    }

    public void setRightImageLayoutVisibility(int visibility) {
        // Hides the whole right area, image included.
        rightLayout.setVisibility(visibility);
    }
}
