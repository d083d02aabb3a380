/*
 * Builds a SmartRefreshLayout footer from a single centered gray TextView hosted by
 * SimpleComponent; it starts with the load-more text, and setNoMoreData swaps between the two
 * strings.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * A plain pull-up footer for SmartRefreshLayout: one line, "load more", or "no more" once a list
 * has reached its end.
 */
public class PlainRefreshFooter extends SimpleComponent implements RefreshFooter {

    private final TextView tv_text;

    public PlainRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        tv_text = new TextView(context);
        tv_text.setGravity(Gravity.CENTER);
        tv_text.setTextColor(context.getResources().getColor(R.color.gray));
        tv_text.setText(R.string.refresh_load_more);
        // Full width and 48 dp high, e.g. 144 px at density 3.
        addView(tv_text, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        tv_text.setText(noMoreData ? R.string.refresh_no_more : R.string.refresh_load_more);
        // Returning true tells the layout this footer shows the no-more state itself.
        return true;
    }
}
