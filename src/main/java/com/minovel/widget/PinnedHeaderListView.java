/*
 * A ListView for sectioned adapters. Row clicks are turned into a section number plus a position
 * within the section, using the adapter. After the rows are drawn, the current section's header is
 * drawn again on top of them. That header view is kept between frames and handed back to the
 * adapter for reuse. It slides upward as the next section's header row comes within its height.
 */
package com.minovel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minovel.adapter.SectionedBaseAdapter;

/**
 * A list over a SectionedBaseAdapter. The header of the topmost section stays pinned at the top
 * until the next header pushes it away, and clicks are reported as (section, position in section).
 */
public class PinnedHeaderListView extends ListView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }

    private View pinnedHeader;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter must be a SectionedBaseAdapter, or this cast fails.
                SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
                int section = adapter.getSectionForPosition(position);
                // Header rows go to onSectionClick. Every other row goes to onItemClick with its
                // position counted within its section.
                if (adapter.isSectionHeader(position)) {
                    listener.onSectionClick(parent, view, section, id);
                } else {
                    listener.onItemClick(parent, view, section,
                            adapter.getPositionInSectionForPosition(position), id);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        // A header row already at the very top needs no copy over it.
        if (adapter.isSectionHeader(first) && getChildAt(0).getTop() >= 0) {
            return;
        }
        // The section of the first visible row decides which header is pinned.
        int section = adapter.getSectionForPosition(first);
        // Passing the previous header view lets the adapter reuse it instead of inflating a new
        // one every frame.
        pinnedHeader = adapter.getSectionHeaderView(section, pinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The header is never added as a child, so it has to be measured and laid out by hand
        // before drawing.
        pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());

        // The next section's header pushes the pinned one up as it reaches it.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (adapter.isSectionHeader(first + i)) {
                int top = getChildAt(i).getTop();
                // For example, a header row 30 px from the top with a 48 px pinned header gives an
                // offset of -18, so the pinned header is drawn 18 px higher and meets the incoming
                // one.
                if (top < pinnedHeader.getMeasuredHeight()) {
                    offset = top - pinnedHeader.getMeasuredHeight();
                }
                // Only the first header row below the top row matters.
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
