/*
 * Shows every institution in a grid, loading the list at most once per fragment instance under
 * normal use. The load starts either in onCreateView, when the fragment is created with an
 * activity, or in setUserVisibleHint when it becomes visible first; isLoad and isInitialized
 * together stop the second path from repeating it. A non-empty result fills rvInstitutions through
 * a GridLayoutManager of rowSpan columns, and a null or empty result switches to txvEmpty.
 * Offline, a NotConnectedDialog offers a retry on dismissal.
 */
package com.telvarix.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Institue;
import com.telvarix.data.rest.InstitueRestService;
import com.telvarix.data.rest.interfaces.InstitutionsReady;
import com.telvarix.ui.adapter.CustomInstitutionsAdapter;
import com.telvarix.util.Telvarix;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class InstitutionsFragment extends InstitutionsParentFragment {
    /**
     * Set by whichever path loads first, so onCreateView does not reload when it runs again for
     * the same instance.
     */
    private boolean isInitialized;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_institutions, container, false);
        if (getActivity() != null) {
            // The application context, not the activity, is kept for the layout manager and
            // toasts.
            mContext = getActivity().getApplicationContext();
            rvInstitutions = (RecyclerView) view.findViewById(R.id.rvInstitutions);
            txvEmpty = (TextView) view.findViewById(R.id.txvMessage);
            // Both flags are set right after the call, before the asynchronous result arrives.
            if (!isInitialized) {
                getInstitutions();
                isLoad = true;
                isInitialized = true;
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isLoad) {
            // Without an activity nothing is loaded and isLoad stays false, so a later visibility
            // change can try again.
            if (getActivity() != null) {
                getInstitutions();
                isLoad = true;
                isInitialized = true;
            }
        }
    }

    private void getInstitutions() {
        if (Telvarix.IsConnected(getActivity())) {
            InstitueRestService institueRestService = new InstitueRestService(getActivity());
            institueRestService.getInstitutions(new InstitutionsReady() {
                @Override
                public void onInstitutionsReady(ArrayList<Institue> institutions) {
                    // Null and empty results are treated the same and both go to showEmpty.
                    if (institutions != null && institutions.size() > 0) {
                        rvInstitutions.setVisibility(View.VISIBLE);
                        CustomInstitutionsAdapter customInstitutionsAdapter = new CustomInstitutionsAdapter(getContext(), institutions);
                        // With rowSpan at 3, seven institutions are laid out in rows of 3, 3 and
                        // 1.
                        rvInstitutions.setLayoutManager(new GridLayoutManager(mContext, rowSpan));
                        rvInstitutions.setAdapter(customInstitutionsAdapter);
                    } else {
                        showEmpty();
                    }
                }

                @Override
                public void unAuthorized() {

                }

                @Override
                public void error(int statusCode) {
                    Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result) {
                }
            });
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Retrying calls getInstitutions again, which rechecks connectivity and may
                    // show another dialog.
                    if (!notConnectedDialog.getIsCancel()) {
                        getInstitutions();
                    }
                }
            });
        }
    }

    /**
     * Only toggles visibility; the list's adapter and data are left as they were.
     */
    private void showEmpty() {
        txvEmpty.setVisibility(View.VISIBLE);
        rvInstitutions.setVisibility(View.GONE);
    }
}
