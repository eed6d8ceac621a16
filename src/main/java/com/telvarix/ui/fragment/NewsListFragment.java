/*
 * Loads news groups from the server into a spinner and, when a group is picked, loads that group's
 * news into a list whose rows open NewsActivity. onActivityCreated binds the views and starts
 * GetNewsOfGroup(). Its success callback fills the spinner and attaches the selection listener
 * that calls GetNewsOfGroup(int). That call's result goes to initNewsList, which shows either the
 * list or the no-data message. Both fetches check connectivity first; when offline they show
 * NotConnectedDialog and repeat the same call once it is dismissed without cancelling.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.News;
import com.telvarix.data.model.NewsGroup;
import com.telvarix.data.rest.ContentRestService;
import com.telvarix.data.rest.interfaces.NewsReady;
import com.telvarix.ui.activities.NewsActivity;
import com.telvarix.ui.adapter.CustomNewsAdapter;
import com.telvarix.ui.adapter.CustomNewsGroupSpinnerAdapter;
import com.telvarix.util.Telvarix;
import com.view.TelvarixTextViewBold;
import com.view.dialog.NotConnectedDialog;
import com.view.widget.RestorableListView;

import java.util.ArrayList;

public class NewsListFragment extends Fragment {
    /**
     * Message text shown in place of the list when the chosen group has no news.
     */
    private TelvarixTextViewBold txvMessage;
    /**
     * Filled by initNewsList; its adapter is replaced on every group load that returns news.
     */
    private RestorableListView LstNews;
    private Spinner spinnerNewsGroup;
    /**
     * Application context set in onActivityCreated; both error toasts use it instead of the
     * activity.
     */
    private Context mContext;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without an attached activity there is nothing to look up views in, so no loading starts.
        if (getActivity() == null) return;
        mContext = getActivity().getApplicationContext();
        // The list and message are looked up through the activity's view hierarchy, while the
        // spinner below is looked up in this fragment's own view.
        LstNews = getActivity().findViewById(R.id.lstNews);
        txvMessage = getActivity().findViewById(R.id.txvMessage);

        // The group callback writes to spinnerNewsGroup, so without the fragment's view no fetch
        // is started.
        if (getView() == null) return;
        spinnerNewsGroup = getView().findViewById(R.id.spinnerNewsGroup);

        // Starts only the group fetch; news is requested later, from the spinner's selection
        // listener.
        GetNewsOfGroup();

    }

    /**
     * عملیات دریافت گروه های خبری از سرور
     */
    private void GetNewsOfGroup() {

        //اگر متصل بودیم
        if (Telvarix.IsConnected(getActivity())) {
            //دریافت گروه از سرور
            new ContentRestService(getActivity()).getNewsGroup(
                    new ContentRestService.NewsGroupReady() {

                        //در صورت دریافت
                        public void onNewsGroupReady(ArrayList<NewsGroup> result) {

                            // Each successful group fetch replaces the spinner's adapter with one
                            // built on the received groups.
                            spinnerNewsGroup.setAdapter(new CustomNewsGroupSpinnerAdapter(getActivity(), result));
                            spinnerNewsGroup.setSelection(0);
                            // Each selected group triggers a fresh news request for that group's
                            // ID, and its result replaces what the list currently shows.
                            spinnerNewsGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    // Items come from CustomNewsGroupSpinnerAdapter and are cast
                                    // to NewsGroup; its ID is what the news request sends.
                                    NewsGroup newsGroup = (NewsGroup) parent.getItemAtPosition(position);
                                    GetNewsOfGroup(newsGroup.ID);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }

                        public void success(String title) {

                        }

                        public void error(int errorCode) {
                            // A failed group fetch leaves the spinner unchanged and only shows a
                            // long toast; no retry follows.
                            Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void unAuthorized() {

                        }

                    }
            );
        } else {

            //نمایش پیغام عدم اتصال و تلاش دوباره پس از بسته شدن آن
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Retries only when the dialog was not cancelled; if still offline, the retry
                    // opens a new dialog, so the cycle repeats until the connection returns or the
                    // user cancels.
                    if (!notConnectedDialog.getIsCancel()) GetNewsOfGroup();
                }
            });
        }
    }

    /**
     * عملیات دریافت خبرهای هر گروه از سرور
     *
     * @param groupID شماره گروه خبر
     */
    private void GetNewsOfGroup(final int groupID) {

        //اگر متصل بودیم
        if (Telvarix.IsConnected(getActivity())) {
            //دریافت خبرها از سرور
            new ContentRestService(getActivity()).getNewsOfGroup(
                    new NewsReady() {

                        //در صورت دریافت
                        public void onNewsReady(ArrayList<News> result) {

                            // The received list, which may be null or empty, decides whether the
                            // list or the message is shown.
                            initNewsList(result);
                        }


                        public void success(String title) {

                        }

                        public void error(int errorCode) {
                            // Same toast as the group fetch; the list keeps whatever the
                            // previously loaded group showed.
                            Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void unAuthorized() {

                        }

                    }, groupID
            );
        } else {

            //نمایش پیغام عدم اتصال و تلاش دوباره پس از بسته شدن آن
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // groupID is final so this listener can repeat the request for the same group
                    // after the dialog closes.
                    if (!notConnectedDialog.getIsCancel()) GetNewsOfGroup(groupID);
                }
            });
        }
    }

    /**
     * تکمیل لیست خبرها
     *
     * @param result خبرهای دریافتی
     */
    private void initNewsList(ArrayList<News> result) {

        // A null or empty result hides the list and shows the no-data message instead; the spinner
        // stays while there is another group to pick.
        if (result != null && result.size() > 0) {
            //Listview ba News por shavad CustomNewsAdapter az in adapet estefade shode ast
            LstNews.setAdapter(new CustomNewsAdapter(getActivity(), result));
            // Showing the list and hiding the message undoes the no-data state an earlier empty
            // group may have left.
            LstNews.setVisibility(View.VISIBLE);
            txvMessage.setVisibility(View.GONE);

            // The click listener is set again with each new adapter and reads the clicked row's
            // News from the adapter at that position.
            LstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    //khabare entekhab shode
                    News item = (News) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), NewsActivity.class);//NewsActivity baraye namayesh khabar va matn an
                    // NewsActivity receives the news ID under "item" and its title under "title".
                    intent.putExtra("item", item.ID);
                    intent.putExtra("title", item.Title);
                    startActivity(intent);
                }
            });

        } else {

            /*Set not Visible after fetch ***/
            if (spinnerNewsGroup.getCount() < 2)
                spinnerNewsGroup.setVisibility(View.GONE);
            // The list is hidden, not cleared, so its old adapter stays attached until a group
            // with news arrives.
            LstNews.setVisibility(View.GONE);
            txvMessage.setVisibility(View.VISIBLE);
            txvMessage.setText(R.string.no_data_for_display);

        }
    }
}
