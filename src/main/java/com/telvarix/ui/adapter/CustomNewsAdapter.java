/*
 * Binds a list of news items to rows showing a title, an optional summary and an image loaded by
 * Picasso. Inflated rows are reused through a ViewHolder kept in each row's tag.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomNewsAdapter extends BaseAdapter {

    public Resources res;
    private ArrayList<News> data;
    private LayoutInflater inflater;

    /**
     * With a null activity no inflater is made, and getView then hands back convertView untouched.
     */
    public CustomNewsAdapter(Activity activity, ArrayList<News> data) {
        this.data = data;

        if (activity != null) {
            inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        }
    }

    public int getCount() {
        // An empty list gives no rows, so getView is never asked for one.
        return data.size() <= 0 ? 0 : data.size();
    }

    public Object getItem(int position) {
        // Returns null for a null or empty list instead of indexing into it.
        if (data == null || data.size() == 0)
            return null;
        else
            return data.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View newsView = convertView;
        ViewHolder holder;

        // Check Service is Available or not
        if (inflater != null) {
            if (convertView == null) {

                newsView = inflater.inflate(R.layout.news_list_item, parent, false);
                holder = new CustomNewsAdapter.ViewHolder(newsView);
                newsView.setTag(holder);
            } else
                holder = (CustomNewsAdapter.ViewHolder) newsView.getTag();

            if (data.size() > 0) {
                holder.txvTitle.setText(data.get(position).Title);
                // A null summary hides the view, so a recycled row does not keep the previous
                // item's summary.
                if (data.get(position).Summary != null) {
                    holder.txvSummary.setText(data.get(position).Summary);
                    holder.txvSummary.setVisibility(View.VISIBLE);
                } else {
                    holder.txvSummary.setVisibility(View.GONE);
                }
                // An image is requested only for a non-empty URL. Picasso shows the loading
                // animation while it loads and no_image if it fails. Without a URL the recycled
                // row's image and pending load are cleared.
                if (data.get(position).getImageURL() != null && !data.get(position).getImageURL().equals("")) {

                    Picasso.with(newsView.getContext())
                            .load(data.get(position).getImageURL())
                            .placeholder(R.drawable.picasso_loading_animation)
                            .error(R.drawable.no_image)
                            .into(holder.imgNews);
                } else {
                    Picasso.with(newsView.getContext()).cancelRequest(holder.imgNews);
                    holder.imgNews.setImageDrawable(null);
                }
            }
        }
        return newsView;
    }

    /**
     * Every row has id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the title, summary and image views of an inflated row so that rebinding skips the view
     * lookups.
     */
    public static class ViewHolder {

        TextView txvTitle;
        TextView txvSummary;
        ImageView imgNews;

        public ViewHolder(View view) {

            txvTitle = view.findViewById(R.id.txvNewsTitle);
            txvSummary = view.findViewById(R.id.txvNewsSummary);
            imgNews = view.findViewById(R.id.imgNews);
        }
    }
}
