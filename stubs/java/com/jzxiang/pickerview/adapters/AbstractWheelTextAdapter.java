/** Stand-in for the jzxiang picker's text adapter, which is not served here: makes one TextView per item. */
package com.jzxiang.pickerview.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jzxiang.pickerview.config.PickerConfig;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    private PickerConfig config = new PickerConfig();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setConfig(PickerConfig config) {
        this.config = config;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The view for item index, reusing convertView when it is a TextView. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.mWheelTVSize);
        view.setText(getItemText(index));
        return view;
    }
}
