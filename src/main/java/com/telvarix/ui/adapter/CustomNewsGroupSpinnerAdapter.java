/*
 * Feeds a Spinner from a list of NewsGroup that it holds by reference, not as a copy. getView
 * draws the closed spinner and getDropDownView draws each open row, both through bind with a
 * different platform layout.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarix.data.model.NewsGroup;

import java.util.ArrayList;

/**
 * Spinner rows for the news groups, showing each group's name. getItem returns the NewsGroup.
 */
public class CustomNewsGroupSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<NewsGroup> data;

    public CustomNewsGroupSpinnerAdapter(Activity activity, ArrayList<NewsGroup> data) {
        this.data = data;
        if (activity != null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public NewsGroup getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the group's own ID rather than its position, so the selected item id equals the
        // NewsGroup's ID.
        return data.get(position).ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reuses convertView when one is given and otherwise inflates the layout; both platform
     * layouts contain text1, and Name is rewritten on every call so a recycled row never keeps an
     * old name.
     */
    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        View row = convertView;
        if (row == null)
            row = inflater.inflate(layout, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(data.get(position).Name);
        return row;
    }
}
