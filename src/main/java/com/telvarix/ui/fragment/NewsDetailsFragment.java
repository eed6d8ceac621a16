/*
 * Shows one news item's HTML body in a WebView, fetched from the server by the integer "item"
 * extra of the host activity's intent. The request starts in onActivityCreated, once the view
 * exists. When offline, a not-connected dialog is shown, and every dismissal that is not a cancel
 * retries the whole request.
 */
package com.telvarix.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.News;
import com.telvarix.data.rest.ContentRestService;
import com.telvarix.data.rest.interfaces.NewsReady;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Telvarix;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class NewsDetailsFragment extends Fragment {

    private WebView webNewsDetails;


    public NewsDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The WebView is looked up here rather than in onCreateView, so it is bound before
        // GetNewsDetails uses it.
        webNewsDetails = getView().findViewById(R.id.webNewsDetails);

        GetNewsDetails();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void GetNewsDetails() {

        if (Telvarix.IsConnected(getActivity())) {
            Bundle extras = getActivity().getIntent().getExtras();
            // Bundle.getInt returns 0 when "item" is absent.
            int Id = extras.getInt("item");
            new ContentRestService(getActivity()).getNewsByID(new NewsReady() {
                @Override
                public void onNewsReady(ArrayList<News> list) {

                    // Only the first returned item is shown. Relative links in the body resolve
                    // against the base address from ServerAddress.of.
                    webNewsDetails.loadDataWithBaseURL(ServerAddress.of("http://v2.learning-portal.example/"), list.get(0).Body, "text/html", "UTF-8", null);

                }

                @Override
                public void success(String s) {

                }

                @Override
                public void error(int erroCode) {
                    // An error that arrives after the fragment is detached is dropped, because
                    // getString needs an attached context.
                    if (getActivity() == null)
                        return;
                    Toast.makeText(getContext(), getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unAuthorized() {

                }
            }, Id);

        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Retrying calls GetNewsDetails again, so a still-offline device shows a new
                    // dialog each time until the user cancels.
                    if (!notConnectedDialog.getIsCancel()) {
                        GetNewsDetails();
                    }
                }
            });

        }
    }

}
