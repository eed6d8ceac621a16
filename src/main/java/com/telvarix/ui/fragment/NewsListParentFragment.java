/*
 * Base fragment that inflates the news-list layout, binds the list, message text and spinner in
 * onCreateView, and offers initNewsList to show received news or a no-data message. The spinner is
 * hidden in both branches of initNewsList, so this shows one list without a group picker.
 * initNewsList reads the fields bound in onCreateView, so it must run after the view is created.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.telvarix.R;
import com.telvarix.data.model.News;
import com.telvarix.ui.activities.NewsActivity;
import com.telvarix.ui.adapter.CustomNewsAdapter;
import com.view.TelvarixTextViewBold;
import com.view.widget.RestorableListView;

import java.util.ArrayList;

/**
 * لیست خبرها
 */
public class NewsListParentFragment extends Fragment {
    protected TelvarixTextViewBold txvMessage;//متنی که در مرکز صفحه ظاهر میشود
    protected Spinner spinnerNewsGroup;
    protected RestorableListView LstNews;//لیست اخبار
    protected Context mContext;
    protected boolean isLoad;
    /**
     * Inflated root, kept so the child views are found in it rather than in the activity.
     */
    protected View view;
    protected boolean isCalled = false;

    /**
     * ساخت نمای فرگمنت و یافتن اجزای آن
     *
     * @param inflater           سازنده نما
     * @param container          صفحه فضای فرگمنت
     * @param savedInstanceState حالت از قبل ذخیره شده آن است
     * @return نمای فرگمنت باز گردانده میشود
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news_list, container, false);

        // getActivity() is dereferenced here, so the fragment must be attached when its view is
        // created.
        mContext = getActivity().getApplicationContext();
        LstNews = view.findViewById(R.id.lstNews);
        txvMessage = view.findViewById(R.id.txvMessage);
        spinnerNewsGroup = view.findViewById(R.id.spinnerNewsGroup);

        return view;
    }

    /**
     * لود خبرها در لیست
     *
     * @param result خبرهای دریافتی
     */
    protected void initNewsList(ArrayList<News> result) {


        if (result != null && result.size() > 0) {
            CustomNewsAdapter adapter = new CustomNewsAdapter(getActivity(), result);
            adapter.notifyDataSetChanged();
            // A new adapter is built for each result; rows open NewsActivity with the news ID
            // under "item" and the title under "title".
            LstNews.setAdapter(adapter);
            LstNews.setVisibility(View.VISIBLE);
            txvMessage.setVisibility(View.GONE);
            spinnerNewsGroup.setVisibility(View.GONE);

            LstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    News item = (News) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    intent.putExtra("item", item.ID);
                    intent.putExtra("title", item.Title);
                    startActivity(intent);
                }
            });

        } else {

            /*Set not Visible after fetch ***/
            spinnerNewsGroup.setVisibility(View.GONE);
            // A null or empty result hides the list and shows the no_data_for_display text
            // instead.
            LstNews.setVisibility(View.GONE);
            txvMessage.setVisibility(View.VISIBLE);
            txvMessage.setText(R.string.no_data_for_display);

        }
    }
}
