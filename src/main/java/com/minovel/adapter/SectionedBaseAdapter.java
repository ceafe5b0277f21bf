/*
 * Flattens sections into one list: each section takes one header row and then its items. A
 * subclass supplies section counts, items and views per section. The final BaseAdapter methods
 * translate a flat position into a section and an in-section index. Each lookup walks the sections
 * from the start, so its cost grows with the number of sections.
 */
package com.minovel.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over sections: each section is one header row followed by its items. Subclasses
 * describe the sections; this class maps them to flat list positions.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * For example, sections of 2 and 3 items give (1 + 2) + (1 + 3) = 7 rows.
     */
    @Override
    public final int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += 1 + getCountForSection(s);
        }
        return count;
    }

    /** The section that the flat list position lies in. */
    public final int getSectionForPosition(int position) {
        // With sections of 2 and 3 items, rows 0–2 belong to section 0 and rows 3–6 to section 1.
        // A position at or past the total returns -1.
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int end = start + 1 + getCountForSection(s);
            if (position < end) {
                return s;
            }
            start = end;
        }
        return -1;
    }

    /** The index within its section of the item at the flat position; -1 for a header row. */
    public final int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int end = start + 1 + getCountForSection(s);
            if (position < end) {
                // The header sits at start, so it yields -1. Position 4 in the example gives 4 - 3
                // - 1 = 0, the first item of section 1.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public final boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // Header rows have no item. The subclass's getItem is called only for real item indexes.
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? -1 : getItemId(section, inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        // The two type values are 0 and 1, which fits the BaseAdapter rule that types lie in
        // 0..getViewTypeCount() - 1.
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }
}
