/*
 * Shows the courses of one institute, using the list view and data fields inherited from
 * CourseParentFragment. The institute ID comes from the host activity's intent: either a JSON
 * "institue" extra parsed into an Institue, or the "institue" query parameter of the intent's data
 * URI. The request is made at most once per instance, guarded by isLoad, either when the view is
 * created or when the fragment becomes visible to the user. The returned list is stored in the
 * inherited dataSet and drawn by initListView.
 */
package com.telvarix.ui.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Institue;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.InstitueRestService;
import com.telvarix.data.rest.interfaces.CoursesReady;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class InstitueCoursesFragment extends CourseParentFragment {
    /**
     * Set together with isLoad, so creating the view again does not repeat the request.
     */
    private boolean isInitialized = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_course_list, container, false);
        // getActivity() is assumed non-null here; the application context is what the error toast
        // uses.
        mContext = getActivity().getApplicationContext();

        if (!isInitialized) {
            if (!isLoad) {
                initialize();
                isLoad = true;
                isInitialized = true;
            }
        }

        // The view is bound on every creation, even when no new request is made.
        initView(view);

        return view;
    }

    /**
     * This can be called before the fragment is attached. Returning without setting isLoad leaves
     * room for a later call to start the load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isLoad) {
            if (getActivity() == null) {
                return;
            }

            initialize();
            isLoad = true;
            isInitialized = true;
        }
    }

    private void initialize() {
        // The extra takes precedence, and the URI is consulted only when the extra is absent. A
        // non-numeric query value makes Integer.parseInt throw NumberFormatException.
        String institueData = getActivity().getIntent().getStringExtra("institue");
        if (institueData != null) {
            Gson gson = new Gson();
            Institue institue = gson.fromJson(institueData, Institue.class);
            getInstitueCourses(institue.ID);
        } else {
            Uri data = getActivity().getIntent().getData();
            if (data != null) {
                String id = data.getQueryParameter("institue");
                if (id != null) {
                    getInstitueCourses(Integer.parseInt(id));
                }
            }
        }
    }

    /**
     * When offline, a dialog dismissed without cancelling retries with the same ID; each retry
     * checks connectivity again.
     */
    public void getInstitueCourses(final int instituteID) {
        if (Telvarix.IsConnected(getActivity())) {
            InstitueRestService restService = new InstitueRestService(getActivity());
            restService.getInstitueCourses(new CoursesReady() {
                @Override
                public void onCoursesReady(ArrayList<UserCourses> dataSet) {
                    // The list is stored in the parent's field before initListView runs, since
                    // initListView is called with no list argument.
                    InstitueCoursesFragment.this.dataSet = dataSet;
                    initListView(false, false, false, false);
                }

                @Override
                public void error(int code) {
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
                        getInstitueCourses(instituteID);
                    }

                }
            });
        }
    }
}
