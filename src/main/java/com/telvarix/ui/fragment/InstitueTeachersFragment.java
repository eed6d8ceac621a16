/*
 * Loads the teachers of one institute the first time this fragment becomes visible. The institute
 * id comes from the "institue" extra, parsed from JSON with Gson, or from the "institue" query
 * parameter of the intent's data URI. When connected, GetInstitueTeachers asks InstitueRestService
 * for the list and binds a non-null result to the inherited LstTeachers, with a click handler that
 * loads the tapped teacher's courses. When offline it shows a NotConnectedDialog and retries with
 * the same id unless the dialog was cancelled.
 */
package com.telvarix.ui.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Institue;
import com.telvarix.data.model.Teacher;
import com.telvarix.data.rest.InstitueRestService;
import com.telvarix.ui.adapter.CustomTeachersAdapter;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class InstitueTeachersFragment extends TeacherParentFragment {
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The inherited isLoad flag limits this to the first time the fragment is shown as
        // visible; later visibility changes skip the whole block.
        if (isVisibleToUser && !isLoad) {
            // getStringExtra returns null when the intent carries no extras (e.g. opened from a link)
            String json = getActivity().getIntent().getStringExtra("institue");
            if (json != null) {
                // The JSON extra takes priority: the URI is only looked at when the extra is
                // absent.
                Institue institue = new Gson().fromJson(json, Institue.class);
                GetInstitueTeachers(institue.ID);
            } else {
                Uri data = getActivity().getIntent().getData();
                if (data != null) {
                    String institueID = data.getQueryParameter("institue");
                    // A missing parameter starts no request, and parseInt throws
                    // NumberFormatException for a value such as "abc" that is not a decimal
                    // integer.
                    if (institueID != null)
                        GetInstitueTeachers(Integer.parseInt(institueID));
                }
            }
            // isLoad is set even when no id was found or the device was offline, so visibility
            // alone never starts a second attempt; offline retries come only from the dialog
            // below.
            isLoad = true;
        }
    }

    private void GetInstitueTeachers(final int institueID) {
        // The connectivity check runs on every call, including retries from the dialog, so a retry
        // while still offline shows a new dialog.
        if (Telvarix.IsConnected(getActivity())) {
            InstitueRestService institueRestService = new InstitueRestService(getActivity());
            institueRestService.getInstitueTeachers(new InstitueRestService.InstitueTeachersListReady() {
                                                        @Override
                                                        public void onInstitueTeachersListReady(final ArrayList<Teacher> teachers) {
                                                            // A null list leaves LstTeachers unchanged and shows
                                                            // no message to the user.
                                                            if (teachers != null) {
                                                                CustomTeachersAdapter customTeachersAdapter = new CustomTeachersAdapter(getActivity(), teachers);
                                                                LstTeachers.setAdapter(customTeachersAdapter);
                                                                LstTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                    @Override
                                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                        // teachers is the same list the adapter was built
                                                                        // from, so position maps directly to the tapped
                                                                        // row's Teacher.
                                                                        Teacher.GetTeacherCourses(teachers.get(position).TeacherID, getActivity());
                                                                    }
                                                                });
                                                            }
                                                        }

                                                        // Unauthorized and success responses are ignored
                                                        // here; only error gives the user feedback.
                                                        @Override
                                                        public void unAuthorized() {

                                                        }

                                                        @Override
                                                        public void error(int statusCode) {
                                                            // Every status code produces the same invalid_data
                                                            // toast.
                                                            Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                                                        }

                                                        @Override
                                                        public void success(String result) {
                                                        }
                                                    }
                    , institueID);
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing without cancelling calls this method again with the captured
                    // institueID; a cancelled dialog ends the attempt.
                    if (!notConnectedDialog.getIsCancel()) {
                        GetInstitueTeachers(institueID);
                    }
                }
            });
        }
    }
}
