/*
 * Fetches the organization details and shows their help HTML in a WebView. Loading starts in
 * onActivityCreated, and the JSON reply is parsed with Gson into an Organization whose Help field
 * is rendered. Without a connection, a dialog is shown that retries on dismiss unless it reports
 * that it was cancelled, and a request error shows a toast.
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
import android.webkit.WebView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Organization;
import com.telvarix.data.rest.InstitueRestService;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.view.dialog.NotConnectedDialog;

import java.lang.reflect.Type;

public class HelpFragment extends Fragment {

    private WebView webView;
    private Context mContext;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is set here because onCreateView returned the inflated layout.
        webView = getView().findViewById(R.id.webView);
        mContext = getActivity().getApplicationContext();

        GetHelp();
    }

    /**
     * Issues one request per call; the retry from the no-connection dialog calls this method
     * again, which can show the dialog again if the device is still offline.
     */
    private void GetHelp() {
        if (Telvarix.IsConnected(getActivity())) {
            new InstitueRestService(getActivity()).GetOrganizationDetails(new InstitueRestService.OrganizationDetails() {
                @Override
                public void success(String message) {

                }

                @Override
                public void onOrganizationDetailsReady(String result) {
                    Gson gson = new Gson();
                    // The TypeToken gives Gson the target type; for a plain class this is
                    // equivalent to Organization.class.
                    Type classType = new TypeToken<Organization>() {

                    }.getType();
                    Organization organization = gson.fromJson(result, classType);

                    // Given as text with its charset, so a '%' or '#' in the HTML is shown as it
                    // is.
                    webView.loadDataWithBaseURL(null, organization.Help, "text/html", "UTF-8", null);
                }

                @Override
                public void error(int errorCode) {
                    // Uses the saved application context rather than the fragment's activity, so
                    // the toast does not depend on the fragment still being attached.
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unAuthorized() {
                    // An unauthorized response sends the user to sign in, unless the user has left.
                    if (getActivity() == null)
                        return;
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();

            // Dismissing without cancelling restarts the whole request.
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel())
                        GetHelp();
                }
            });
        }
    }
}
