/*
 * Draws a two-state switch itself: a pill-shaped track colored primary or gray and a white circle
 * at the right or left end. A click flips checked through setChecked, which redraws and notifies
 * only when the value really changes.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralneria.coolplay.R;

/**
 * An on/off switch: a rounded track with a round thumb, left when off and right when on. A click
 * toggles it; the listener hears every change of state.
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> setChecked(!checked));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener never hears a repeat;
        // calls from code notify just as clicks do.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48×28 dp by default; resolveSize keeps an exact size from the parent and caps
        // the default at an at-most limit.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // Half the height, used both as the track's corner radius and as the thumb's center
        // offset.
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(getResources().getColor(checked ? R.color.colorPrimary : R.color.gray));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(getResources().getColor(R.color.white));
        // The thumb is 3 px smaller than half the height, e.g. at 84 px high: radius 39, centered
        // at x 42 when off or w − 42 when on.
        canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
