/*
 * Draws a two-state switch as a pill-shaped track with a white round thumb at the left or right
 * end, recoloured by state, and flips the state on each click. performClick goes through
 * setChecked, which updates the flag, redraws and only then calls the listener, and does so only
 * on an actual change.
 */
package com.minovel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb. A click toggles it. setChecked, like a
 * click, tells the listener whenever the value changes.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton v, boolean isChecked);
    }

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public void setChecked(boolean checked) {
        // Returning on an unchanged value keeps the listener silent, so setting the same value
        // again from inside onCheckedChanged does not recurse.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener already sees the new
        // value.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 52 by 32 dp plus padding; resolveSize lets an exact or smaller
        // parent spec win.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(
                resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Padding can leave no drawing area, and then nothing is drawn.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        float radius = rect.height() / 2f;
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The thumb radius is half the track height less a twelfth of it: a 64 px track gives
        // radius 32, inset about 5.3 and thumb about 26.7, centred 32 px in from the active end.
        float inset = rect.height() / 12f;
        float thumb = radius - inset;
        float cx = checked ? rect.right - radius : rect.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), thumb, paint);
    }
}
