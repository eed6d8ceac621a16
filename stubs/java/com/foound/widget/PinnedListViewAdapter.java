// Stand-in for the PinnedListView library's adapter: a sectioned list adapter. Subclasses bind
// the rows (getAmazingView) and say which section each row is in; getView marks the first row of
// each section so it shows its header, and PinnedListView asks configurePinnedHeader to fill the
// header pinned at the top.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class PinnedListViewAdapter extends BaseAdapter implements SectionIndexer {

    /** Binds the row at position, recycling convertView when it is not null. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Shows the row's own section header when displaySectionHeader is true, hides it otherwise. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** Fills the pinned header for the section of position; alpha (0..255) fades it out. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /** Paging hook of the sectioned list; this stand-in loads no pages, so it is never asked. */
    protected abstract void onNextPageRequested(int page);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        if (view != null) {
            bindSectionHeader(view, position, isSectionStart(position));
        }
        return view;
    }

    /** True when position is the first row of its section. */
    boolean isSectionStart(int position) {
        int section = getSectionForPosition(position);
        return section >= 0 && getPositionForSection(section) == position;
    }
}
