/*
 * Shows one institute's name, HTML introduction and image. When the host intent carries a JSON
 * "institue" extra, it is parsed and shown at once. Otherwise the ID is read from the data URI's
 * query parameter named by R.string.institue_param and fetched through InstitueRestService. The
 * text views are bound in onCreateView, while the image view is looked up in the activity's layout
 * in onActivityCreated, so initView depends on both having run. When offline, a NotConnectedDialog
 * retries the same ID if it is dismissed without cancelling.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatro.view.htmlTextView.HtmlTextView;
import com.telvarix.R;
import com.telvarix.data.model.Institue;
import com.telvarix.data.rest.InstitueRestService;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.view.CircularImageView;
import com.view.dialog.NotConnectedDialog;

public class InstitueFragment extends Fragment {

    private Context mContext;
    private CircularImageView imgInstitue;
    private TextView txvInstituteTitle;
    private HtmlTextView txvInstituteIntro;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_institute, container, false);

        // Without an activity the view is returned with its text fields unbound; onActivityCreated
        // returns early in the same case, so initView is never reached.
        if (getActivity() == null) {
            return view;
        }

        mContext = getActivity().getApplicationContext();
        txvInstituteTitle = view.findViewById(R.id.txvInstituteTitle);
        txvInstituteIntro = view.findViewById(R.id.txvInstituteIntro);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Gson gson = new Gson();

        if (getActivity() == null) {
            return;
        }

        // With neither extras nor a link the fragment stops here. Without the "institue" extra (a
        // link has no extras at all) the institute comes from the URI below.
        if (getActivity().getIntent().getExtras() == null && getActivity().getIntent().getData() == null) {
            return;
        }

        String data = getActivity().getIntent().getStringExtra("institue");
        // This is looked up in the activity's hierarchy, not the fragment's, and can therefore be
        // null; initView checks for that.
        imgInstitue = getActivity().findViewById(R.id.imgInstitue);
        if (data != null) {
            Institue institue = gson.fromJson(data, Institue.class);
            initView(institue);
        } else {
            Uri dataUri = getActivity().getIntent().getData();
            if (dataUri != null) {
                // The parameter name comes from a string resource. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                String code = dataUri.getQueryParameter(getString(R.string.institue_param));
                if (code != null) {
                    getInstitue(Integer.parseInt(code));
                }
            }
        }
    }

    /**
     * The text fields must already be bound by onCreateView; both calling paths are reached only
     * after that step has bound them.
     */
    private void initView(Institue institue) {
        txvInstituteIntro.setHtmlFromString(institue.Introduction, true);
        txvInstituteTitle.setText(institue.Name);
        // An image is requested only when the view exists and the URL is non-empty. Picasso shows
        // the loading placeholder first and no_image if the load fails.
        if (imgInstitue != null && institue.getImageURL() != null &&
                !institue.getImageURL().equals("")) {
            Picasso.with(mContext).load(institue.getImageURL()).
                    placeholder(R.drawable.picasso_loading_animation)
                    .error(R.drawable.no_image).into(imgInstitue);
        }
    }

    /**
     * On success the fetched institute goes through the same initView as the extra path. A
     * dismissal of the offline dialog without cancelling calls this again with the same ID.
     */
    private void getInstitue(final int instituteID) {
        if (Telvarix.IsConnected(getActivity())) {
            InstitueRestService restService = new InstitueRestService(getActivity());
            restService.getInstitue(new InstitueRestService.InstitueReady() {
                @Override
                public void onInstitueReady(Institue institue) {
                    initView(institue);
                }

                @Override
                public void error(int code) {
                    // Any error code gives the same invalid-data toast, using the application
                    // context kept in onCreateView.
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result) {

                }

                @Override
                public void unAuthorized() {

                }
            }, instituteID);
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();

            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (!notConnectedDialog.getIsCancel()) {
                        getInstitue(instituteID);
                    }

                }
            });
        }
    }
}
