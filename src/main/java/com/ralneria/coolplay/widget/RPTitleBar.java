package com.ralneria.coolplay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;

/**
 * The red packet screens' title bar: a back button on the left, the title with a subtitle below it
 * in the middle, and an image action on the right. Title and subtitle come from the titleBarTitle
 * and titleBarSubTitle attributes.
 */
public class RPTitleBar extends RelativeLayout {

    protected LinearLayout leftLayout;
    protected TextView titleView;
    protected TextView subTitleView;
    protected LinearLayout rightImageLayout;

    public RPTitleBar(Context context) {
        this(context, null);
    }

    public RPTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        int white = getResources().getColor(R.color.white);
        setBackgroundResource(R.color.rp_top_red_color);
        setMinimumHeight((int) (48 * density));

        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(padding, 0, padding, 0);
        TextView backView = new TextView(context);
        backView.setText(R.string.back);
        backView.setTextColor(white);
        leftLayout.addView(backView);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_START);
        addView(leftLayout, leftParams);
        leftLayout.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextColor(white);
        titleView.setTextSize(17);
        titleLayout.addView(titleView);
        subTitleView = new TextView(context);
        subTitleView.setTextColor(white);
        subTitleView.setTextSize(11);
        subTitleView.setVisibility(GONE);
        titleLayout.addView(subTitleView);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleLayout, titleParams);

        rightImageLayout = new LinearLayout(context);
        rightImageLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightImageLayout.setPadding(padding, 0, padding, 0);
        ImageView rightImage = new ImageView(context);
        rightImage.setImageResource(R.drawable.rp_random_icon);
        rightImageLayout.addView(rightImage);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        addView(rightImageLayout, rightParams);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RPTitleBar);
            titleView.setText(array.getString(R.styleable.RPTitleBar_titleBarTitle));
            subTitleView.setText(array.getString(R.styleable.RPTitleBar_titleBarSubTitle));
            array.recycle();
        }
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setSubTitleVisibility(int visibility) {
        subTitleView.setVisibility(visibility);
    }

    public void setRightImageLayoutVisibility(int visibility) {
        rightImageLayout.setVisibility(visibility);
    }
}
