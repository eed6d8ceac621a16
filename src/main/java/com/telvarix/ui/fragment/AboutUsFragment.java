/*
 * Fetches the organization's details from a REST service when the view is created and shows its
 * About HTML in a WebView. onCreateView inflates the layout, keeps the WebView and then starts the
 * request. The callback parses the reply string with Gson into an Organization and loads its About
 * field. onAttach stores the context that the error callback needs for its toast; if no context
 * has been stored yet, the error is dropped without a message.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Organization;
import com.telvarix.data.rest.InstitueRestService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AboutUsFragment extends Fragment {

    private Context mContext;
    private WebView webView;

    public AboutUsFragment() {
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // The WebView must be assigned before GetAboutUs runs, because the details callback writes
        // into this field.
        webView = rootView.findViewById(R.id.webView);
        GetAboutUs();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the error callback, which checks it for null before showing a toast.
        this.mContext = context;
    }

    private void GetAboutUs() {
        new InstitueRestService(getActivity()).GetOrganizationDetails(new InstitueRestService.OrganizationDetails() {

            @Override
            public void error(int errorCode) {
                if (mContext != null)
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.invalid_data),
                            Toast.LENGTH_LONG).show();
            }

            @Override
            public void onOrganizationDetailsReady(String data) {
                Gson gson = new Gson();
                // The TypeToken yields the Organization type for Gson.
                Type type = new TypeToken<Organization>() {
                }.getType();
                Organization organization = gson.fromJson(data, type);
                // Given as text with its charset, so a '%' or '#' in the HTML is shown as it is.
                webView.loadDataWithBaseURL(null, organization.About, "text/html", "UTF-8", null);
            }

            // The success and unAuthorized callbacks are left empty; only error and the details
            // callback act.
            @Override
            public void success(String data) {
            }

            @Override
            public void unAuthorized() {
            }
        });

    }
}
