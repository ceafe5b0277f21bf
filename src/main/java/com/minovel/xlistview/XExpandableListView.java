/*
 * Turns an expandable list into a pull-to-refresh list: a non-selectable header view wraps an
 * inner layout whose height, starting at 0, is the visible pull. onTouchEvent grows or shrinks
 * that height from finger movement while the list is at its top. On release it either snaps the
 * header to the threshold and calls onRefresh, or collapses it, and stopRefresh closes it again.
 * The refreshing flag and lastY (-1 between gestures) carry state across calls, and a listener
 * must be set before any pull passes the threshold.
 */
package com.minovel.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An ExpandableListView with pull to refresh: pulling down at the top of the list opens a header;
 * releasing it once it is taller than the threshold calls IXListViewListener.onRefresh(), and the
 * header stays open until stopRefresh(). Loading more by pulling up is never enabled.
 */
public class XExpandableListView extends ExpandableListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger distance is divided by this, so the header opens more slowly than the finger moves.
     */
    private static final float PULL_RATIO = 1.8f;

    private final LinearLayout headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final int threshold;
    private IXListViewListener listener;
    private boolean refreshing;
    private float lastY = -1;

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp in pixels: at density 2 the threshold is 120 px.
        threshold = (int) (60 * density);

        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setTextColor(Color.GRAY);
        headerHint.setGravity(Gravity.CENTER);
        headerTime = new TextView(context);
        headerTime.setTextColor(Color.GRAY);
        headerTime.setTextSize(12);
        headerTime.setGravity(Gravity.CENTER);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);

        LinearLayout header = new LinearLayout(context);
        // Height 0 hides the header until a pull; its pull height is kept in these layout params,
        // not in a measured size.
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Only ever called with false; pull-up loading is not implemented. */
    public void setPullLoadEnable(boolean enable) {
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setRefreshTime(long time) {
        headerTime.setText("Last update: "
                + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time)));
    }

    private int headerHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        height = Math.max(0, height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        if (lp.height == height) {
            return;
        }
        lp.height = height;
        headerContent.setLayoutParams(lp);
        // While refreshing, the hint keeps the refreshing text at any height; otherwise it tells
        // whether letting go now would refresh.
        if (refreshing) {
            headerHint.setText("Refreshing...");
        } else {
            headerHint.setText(height > threshold ? "Release to refresh" : "Pull down to refresh");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A move with no down seen here starts measuring from itself, so its dy is 0.
            if (lastY == -1) {
                lastY = ev.getRawY();
            }
            // Each move adds (int)(dy / 1.8), truncated per move: a 10 px move adds 5.
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // This runs only at the top of the list, and only when the header is already open or
            // the finger moves down; pushing up on an open header shrinks it.
            if (getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
                setHeaderHeight(headerHeight() + (int) (dy / PULL_RATIO));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastY = -1;
            if (headerHeight() > 0) {
                // A refresh starts only on UP, never on CANCEL, and only past the threshold;
                // refreshing is set before resizing so the hint shows the refreshing text.
                if (!refreshing && headerHeight() > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    setHeaderHeight(threshold);
                    listener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                } else {
                    // During a refresh, any release puts the header back at exactly the threshold
                    // height.
                    setHeaderHeight(threshold);
                }
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }
}
