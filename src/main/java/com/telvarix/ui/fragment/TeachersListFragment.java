/*
 * Loads the teacher list once per fragment instance, either when the fragment is created or when
 * it first becomes visible. The isLoad flag guards both paths. With a connection it asks the REST
 * service, passes the returned list to the base class's initTeachersList, and shows a toast on
 * error. Without a connection it shows a not-connected dialog that retries when dismissed.
 */
package com.telvarix.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Teacher;
import com.telvarix.data.rest.InstitueRestService;
import com.telvarix.data.rest.interfaces.TeachersListReady;
import com.telvarix.util.Telvarix;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class TeachersListFragment extends TeacherParentFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This method and setUserVisibleHint both check and set isLoad, so whichever runs first
        // makes the only request.
        if (!isLoad) {
            GetTeachersList();
            isLoad = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isLoad) {
                GetTeachersList();
                isLoad = true;
            }
        }
    }

    private void GetTeachersList() {

        // check network connection
        if (Telvarix.IsConnected(getActivity())) {
            new InstitueRestService(getActivity()).getTeachersList(new TeachersListReady() {
                @Override
                public void onTeachersListReady(ArrayList<Teacher> teacherArray) {
                    initTeachersList(teacherArray);
                }

                @Override
                public void success(String message) {

                }

                @Override
                public void error(int errorCode) {
                    // mContext is set in the base onCreateView, so an error reported before the
                    // view exists would find it null.
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unAuthorized() {

                }
            });

        } else {

            // if there is no connection, create a dialog
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing without cancelling calls GetTeachersList again, which shows a new
                    // dialog if the device is still offline. This repeats until a connection
                    // exists or the dialog is cancelled.
                    if (!notConnectedDialog.getIsCancel())
                        GetTeachersList();
                }
            });
        }

    }
}
