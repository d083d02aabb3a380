/*
 * Builds a vertical, centered pair of small dark labels; init sets the hour label and formats the
 * price.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;

import java.math.BigDecimal;

/**
 * One cell of the hourly price grid: the hour above, the price below.
 */
public class TimeAndPriceView extends LinearLayout {

    private final TextView tv_time;
    private final TextView tv_price;

    public TimeAndPriceView(Context context) {
        this(context, null);
    }

    public TimeAndPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 4 dp above and below, converted to pixels.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        tv_time = new TextView(context);
        tv_price = new TextView(context);
        tv_time.setTextColor(getResources().getColor(R.color.text_dark));
        tv_price.setTextColor(getResources().getColor(R.color.text_dark));
        tv_time.setTextSize(12);
        tv_price.setTextSize(12);
        addView(tv_time);
        addView(tv_price);
    }

    public void init(String label, BigDecimal price) {
        tv_time.setText(label);
        // Null shows nothing; stripTrailingZeros drops trailing zeros and toPlainString avoids
        // exponent notation, so 12.50 shows "12.5" and 100.00 shows "100" rather than "1E+2".
        tv_price.setText(price == null ? "" : price.stripTrailingZeros().toPlainString());
    }
}
