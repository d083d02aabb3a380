package com.ralneria.coolplay.widget.datechoose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Makes a wheel's item views from an item layout holding a TextView. Every text view it makes is
 * kept in getTextViews, so a caller can restyle them; the current item starts large, the others
 * small.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private final int itemResourceId;
    private final int itemTextResourceId;
    private final int currentItem;
    private final int maxTextSize;
    private final int minTextSize;
    private final ArrayList<View> textViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResourceId, int itemTextResourceId,
                                       int currentItem, int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResourceId = itemResourceId;
        this.itemTextResourceId = itemTextResourceId;
        this.currentItem = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The view of item index, reusing cachedView when given. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            TextView textView = view.findViewById(itemTextResourceId);
            textView.setTextSize(index == currentItem ? maxTextSize : minTextSize);
            textViews.add(textView);
        }
        TextView textView = view.findViewById(itemTextResourceId);
        textView.setText(getItemText(index));
        return view;
    }

    /** The text views made so far. */
    public ArrayList<View> getTextViews() {
        return textViews;
    }
}
