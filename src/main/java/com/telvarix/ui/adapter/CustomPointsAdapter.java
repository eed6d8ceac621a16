/*
 * Shows a list of Point in simple_list_item_1 rows, writing each Point's Point text into text1.
 * The list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarix.data.model.Point;

import java.util.ArrayList;

/**
 * List rows for a session's points, one text row per point.
 */
public class CustomPointsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Point> data;

    public CustomPointsAdapter(Activity activity, ArrayList<Point> data) {
        this.data = data;
        if (activity != null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text is rewritten, so no old point text
        // stays on screen.
        View row = convertView;
        if (row == null)
            row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(data.get(position).Point);
        return row;
    }
}
