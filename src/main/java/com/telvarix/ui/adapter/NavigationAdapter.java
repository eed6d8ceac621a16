/*
 * Drives a navigation drawer list from NavigationItemAdapter entries, drawing header rows and
 * selectable item rows from two layouts. getViewTypeCount and getItemViewType make ListView
 * recycle a row only into a row of the same kind. getView relies on this when it picks the layout
 * at inflation and later reuses the holder from the tag. Headers are disabled, so they take no
 * clicks, and resetarCheck clears every selection marker and redraws.
 */
package com.telvarix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telvarix.R;
import com.view.TelvarixTextViewRegular;
import com.view.IconTextView;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

    private final List<NavigationItemAdapter> mList;
    private final Context mcontext;

    public NavigationAdapter(Context context, List<NavigationItemAdapter> items) {
        mList = items;
        mcontext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NavigationItemAdapter getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and items type 1; ListView requires both values to stay below
        // getViewTypeCount's 2.
        return !getItem(position).isHeader ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader;
    }

    public void resetarCheck() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).checked = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationItemAdapter mCurrent = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is chosen only when inflating; a recycled view already has the right
            // layout because its view type matches.
            int id = (mCurrent.isHeader) ? R.layout.navigation_header_title : R.layout.navigation_item_counter;
            View v = LayoutInflater.from(mcontext).inflate(id, null);
            holder.title = v.findViewById(R.id.title);
            holder.counter = v.findViewById(R.id.counter);
            holder.icon = v.findViewById(R.id.icon);
            holder.viewNavigation = v.findViewById(R.id.viewNavigation);
            holder.colorLinear = v.findViewById(R.id.ns_menu_row);
            v.setTag(holder);
            convertView = v;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The two layouts need not contain every id, so absent children are null in the holder and
        // are skipped.
        if (holder.title != null)
            holder.title.setText(mCurrent.title);
        if (holder.counter != null) {
            // Zero or negative counts hide the badge; NavigationList passes -1 when a row has no
            // counter.
            if (mCurrent.counter > 0) {
                holder.counter.setVisibility(View.VISIBLE);
                holder.counter.setText(String.valueOf(mCurrent.counter));
            } else {
                holder.counter.setVisibility(View.GONE);
            }
        }
        if (holder.icon != null) {
            // An icon value of 0 hides the icon view.
            if (mCurrent.icon != 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setText(mCurrent.icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }
        // viewNavigation is used here without a null check, so the item layout must contain it;
        // the checked flag decides whether the selection marker shows.
        if (!mCurrent.isHeader) {
            if (mCurrent.checked) {
                holder.viewNavigation.setVisibility(View.VISIBLE);
            } else {
                holder.viewNavigation.setVisibility(View.GONE);
            }
            convertView.setBackgroundResource(R.drawable.bg_navigation_selector_list_item);
        }
        return convertView;
    }

    class ViewHolder {
        public TelvarixTextViewRegular title;
        TelvarixTextViewRegular counter;
        public IconTextView icon;
        View viewNavigation;
        LinearLayout colorLinear;
    }

}
