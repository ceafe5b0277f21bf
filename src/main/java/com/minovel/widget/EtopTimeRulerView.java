/*
 * Draws one day as a strip of equal slots, grey where no value is loaded, with tick marks below
 * and an hour label every three hours. A touch maps the finger's x position to a slot. When the
 * indicator status is 0 or 1 and a day is loaded, that slot takes the status and the view redraws.
 * Each touch also reports the slot's hour to the listener. The slot count comes from
 * setScaleIndex, or from the length of a non-empty day passed afterwards.
 */
package com.minovel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 24-hour ruler of equal slots, each painted comfortable (value 0) or economic (value 1). While
 * an indicator status (0 or 1) is set, touching or dragging across the ruler paints the slots under
 * the finger with it. The edited day is a copy; getCurrentData returns it.
 */
public class EtopTimeRulerView extends View {

    public interface OnPossionChangedListener {
        void onPossionChanged(int hourOfday);
    }

    private static final int COLOR_COMFORTABLE = 0xFFFFA726;
    private static final int COLOR_ECONOMIC = 0xFF42A5F5;
    private static final int COLOR_EMPTY = 0xFFE0E0E0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int[] data;
    private int slotCount = 24;
    /**
     * -1 means touches paint nothing and only report the hour.
     */
    private int indicatorStatus = -1;
    private OnPossionChangedListener onPossionChangedListener;

    public EtopTimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnPossinChangedListener(OnPossionChangedListener listener) {
        onPossionChangedListener = listener;
    }

    /** 4: half-hour slots (48 a day); 3: one-hour slots (24 a day). */
    public void setScaleIndex(int scaleIndex) {
        slotCount = scaleIndex == 4 ? 48 : 24;
        invalidate();
    }

    /** Shows one day: one value a slot, 0 comfortable, 1 economic. */
    public void setTimePartList(int[] timePart) {
        // Cloning means edits made by touch never reach the caller's array; getCurrentData hands
        // out this copy itself.
        data = timePart == null ? null : timePart.clone();
        if (data != null && data.length > 0) {
            // A null or empty day leaves the previous slot count in place.
            slotCount = data.length;
        }
        invalidate();
    }

    /** The day as edited, or null when the ruler shows no day. */
    public int[] getCurrentData() {
        return data;
    }

    /** Clears the ruler: no day is shown until setTimePartList. */
    public void initTimePart() {
        data = null;
        invalidate();
    }

    /** -1 none (touches only report the hour), 0 comfortable, 1 economic. */
    public int getIndicatorStatus() {
        return indicatorStatus;
    }

    public void setIndicatorStatus(int indicatorStatus) {
        this.indicatorStatus = indicatorStatus;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wrapped height is 72 dp plus vertical padding, covering the 32 dp bar and the ticks
        // and labels beneath it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (72 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float rulerLeft() {
        // A 12 dp inset on each side leaves room for the labels centred on the ruler's two ends.
        return getPaddingLeft() + 12 * density;
    }

    private float rulerWidth() {
        return getWidth() - getPaddingRight() - 12 * density - rulerLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = rulerLeft();
        float width = rulerWidth();
        if (width <= 0) {
            return;
        }
        float top = getPaddingTop() + 4 * density;
        float barBottom = top + 32 * density;
        float slotWidth = width / slotCount;
        for (int i = 0; i < slotCount; i++) {
            int color = COLOR_EMPTY;
            // Slots beyond the end of data stay grey, and any value other than 1 paints as
            // comfortable.
            if (data != null && i < data.length) {
                color = data[i] == 1 ? COLOR_ECONOMIC : COLOR_COMFORTABLE;
            }
            paint.setColor(color);
            canvas.drawRect(left + i * slotWidth, top, left + (i + 1) * slotWidth, barBottom, paint);
        }
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= slotCount; i++) {
            float x = left + i * slotWidth;
            // A tick falls on a whole hour when i * 24 divides evenly by slotCount. With 48 slots,
            // i = 6 gives 144 / 48 = 3, a long tick labelled 3; i = 5 gives 120, which is not a
            // multiple of 48, so a short tick.
            boolean hour = i * 24 % slotCount == 0;
            float length = (hour ? 8 : 4) * density;
            canvas.drawLine(x, barBottom, x, barBottom + length, paint);
            int h = i * 24 / slotCount;
            if (hour && h % 3 == 0) {
                canvas.drawText(String.valueOf(h), x, barBottom + 22 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            // Up, cancel and other actions let the parent intercept again, ending the lock taken
            // on down.
            getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float width = rulerWidth();
        if (width <= 0) {
            return true;
        }
        // For example, with 24 slots across 480 px starting at x = 30, a touch at x = 150 gives
        // 120 / 20 = slot 6. Touches past either end clamp to the first or last slot.
        int slot = (int) ((event.getX() - rulerLeft()) / (width / slotCount));
        slot = Math.max(0, Math.min(slotCount - 1, slot));
        // Only a real change repaints, so dragging within one slot does not invalidate again.
        if (indicatorStatus >= 0 && data != null && slot < data.length && data[slot] != indicatorStatus) {
            data[slot] = indicatorStatus;
            invalidate();
        }
        if (onPossionChangedListener != null) {
            // The listener gets an hour, not a slot: slot 13 of 48 gives 13 * 24 / 48 = 6.
            onPossionChangedListener.onPossionChanged(slot * 24 / slotCount);
        }
        return true;
    }
}
