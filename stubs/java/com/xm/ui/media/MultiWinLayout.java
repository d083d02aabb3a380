/**
 * Stand-in for the camera SDK's multi-window video layout; the SDK's video rendering can't be had
 * here. A FrameLayout whose setViewCount(n) makes n empty FrameLayout windows, tiled in a grid
 * (columns = ceil(sqrt(n))); tapping a window selects it.
 */
package com.xm.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MultiWinLayout extends FrameLayout {
    private int selectedId;

    public MultiWinLayout(Context context) {
        super(context);
    }

    public MultiWinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup[] setViewCount(int count) {
        removeAllViews();
        selectedId = 0;
        ViewGroup[] windows = new ViewGroup[Math.max(count, 0)];
        for (int i = 0; i < windows.length; i++) {
            final int id = i;
            FrameLayout window = new FrameLayout(getContext());
            window.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedId = id;
                }
            });
            addView(window, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            windows[i] = window;
        }
        return windows;
    }

    /** Index of the selected window, 0 until another one is tapped. */
    public int getSelectedId() {
        return selectedId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = getChildCount();
        if (n <= 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cols = columns(n);
        int rows = (n + cols - 1) / cols;
        for (int i = 0; i < n; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / cols, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / rows, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int n = getChildCount();
        if (n <= 1) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int cols = columns(n);
        int rows = (n + cols - 1) / cols;
        int cellW = (right - left) / cols;
        int cellH = (bottom - top) / rows;
        for (int i = 0; i < n; i++) {
            int x = (i % cols) * cellW;
            int y = (i / cols) * cellH;
            getChildAt(i).layout(x, y, x + cellW, y + cellH);
        }
    }

    private static int columns(int n) {
        return (int) Math.ceil(Math.sqrt(n));
    }
}
