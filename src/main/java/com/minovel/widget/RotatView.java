package com.minovel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial: draws one image turned by a degree about its centre. The degree is measured clockwise
 * from 12 o'clock, and 0 shows the image as drawn. Dragging turns the image to point at the finger
 * and reports each new degree to the DegreeListener. The degree stays continuous while turning:
 * past 0 counter-clockwise it goes negative, past 360 it goes on growing, so a listener can take
 * values beyond its own sweep as the nearest end.
 */
public class RotatView extends View {

    public interface DegreeListener {
        void onDegree(float degree);
    }

    private Drawable drawable;
    private float degree;
    private DegreeListener degreeListener;

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDegreeChange(DegreeListener listener) {
        degreeListener = listener;
    }

    public void setRotatDrawableResource(int resId) {
        drawable = getContext().getDrawable(resId);
        requestLayout();
        invalidate();
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int h = drawable == null ? 0 : drawable.getIntrinsicHeight();
        setMeasuredDimension(
                resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int size = Math.min(getWidth() - left - getPaddingRight(), getHeight() - top - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = left + (getWidth() - left - getPaddingRight()) / 2f;
        float cy = top + (getHeight() - top - getPaddingBottom()) / 2f;
        drawable.setBounds((int) (cx - size / 2f), (int) (cy - size / 2f),
                (int) (cx + size / 2f), (int) (cy + size / 2f));
        canvas.save();
        canvas.rotate(degree, cx, cy);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Keep a drawer or a scrolling parent from taking the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            turnTo(event.getX(), event.getY());
            return true;
        case MotionEvent.ACTION_MOVE:
            turnTo(event.getX(), event.getY());
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        default:
            return true;
        }
    }

    private void turnTo(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        if (dx == 0 && dy == 0) {
            return;
        }
        // atan2(dx, -dy) is 0 at 12 o'clock and grows clockwise (screen y points down). Of the
        // equivalent angles a + k * 360, the one nearest the current degree is taken.
        float a = (float) Math.toDegrees(Math.atan2(dx, -dy));
        float d = a + 360f * Math.round((degree - a) / 360f);
        if (d == degree) {
            return;
        }
        degree = d;
        invalidate();
        if (degreeListener != null) {
            degreeListener.onDegree(degree);
        }
    }
}
