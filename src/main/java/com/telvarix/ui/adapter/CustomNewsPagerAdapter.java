/*
 * Renders each News item of a list as one ViewPager page and opens NewsActivity for it on tap. The
 * pager calls instantiateItem to inflate a fresh page view, fill in the title, the optional
 * summary and the image, and add the view to the container. The view itself is the page key, so
 * isViewFromObject compares by identity and destroyItem removes that same view. The clickable flag
 * is read at tap time, so setClickable also affects pages that already exist.
 */
package com.telvarix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.News;
import com.telvarix.ui.activities.NewsActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomNewsPagerAdapter extends PagerAdapter {
    private List<News> Data;
    private Context mContext;
    LayoutInflater inflater;
    private int NumberOfPages;

    private boolean clickable = true;

    public CustomNewsPagerAdapter(Context context, List<News> data) {
        mContext = context;
        // The page count is taken once here, so later additions to or removals from the list do
        // not change getCount.
        this.NumberOfPages = data.size();
        this.Data = data;
        // With a null context the inflater stays null, and instantiateItem cannot inflate pages.
        if (mContext != null)
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public int getCount() {
        return NumberOfPages;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, final int position) {
        // Each page is a newly inflated view rather than a recycled one, so a skipped image load
        // cannot leave an old picture behind.
        View itemView = inflater.inflate(R.layout.news_pager_list_item, null);
        ((ViewPager) container).addView(itemView, 0);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                if (clickable) {
                    Intent intent = new Intent(mContext, NewsActivity.class);
                    intent.putExtra("item", Data.get(position).ID);
                    intent.putExtra("title", Data.get(position).Title);
                    // Starting an activity from a context that is not an Activity requires a new
                    // task, so this flag is needed when mContext is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
        ViewHolder viewHolder = new ViewHolder(itemView);

        viewHolder.txvNewsTitle.setText(Data.get(position).Title);
        // A null summary hides the field entirely, while an empty string still shows it.
        if (Data.get(position).Summary != null) {
            viewHolder.txvNewsSummary.setText(Data.get(position).Summary);
            viewHolder.txvNewsSummary.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txvNewsSummary.setVisibility(View.GONE);
        }
        String imageUrl = Data.get(position).getImageURL();
        if (imageUrl != null && !imageUrl.equals(""))
            Picasso.with(itemView.getContext()).load(imageUrl)
                    .placeholder(R.drawable.picasso_loading_animation)
                    .error(R.drawable.no_image)
                    .into(viewHolder.imgNews);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of news_pager_list_item to be a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public static class ViewHolder {
        ImageView imgNews;
        TextView txvNewsTitle;
        TextView txvNewsSummary;

        public ViewHolder(View view) {
            txvNewsTitle = view.findViewById(R.id.txvNewsTitle);
            txvNewsSummary = view.findViewById(R.id.txvNewsSummary);
            imgNews = view.findViewById(R.id.imgNews);
        }
    }
}
