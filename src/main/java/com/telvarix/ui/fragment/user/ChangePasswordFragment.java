/*
 * Lets a signed-in user change their password using old, new and confirm fields. The layout is
 * inflated in onCreateView, and its views are looked up and wired in onActivityCreated, so the
 * button only works once the host activity is created. A click runs local validation, then a
 * network check, then an asynchronous request through UserRestService. The request's callbacks
 * report the result with toasts and then open sign-in or close the host activity, depending on the
 * result.
 */
package com.telvarix.ui.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;

public class ChangePasswordFragment extends Fragment {
    /**
     * Application context taken in onActivityCreated; the request callbacks use it for toasts and
     * strings.
     */
    private Context mContext;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    private Button btnChangePassword;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the view returned by onCreateView, which has already run at this point.
        View root = getView();
        mContext = getActivity().getApplicationContext();

        etOldPassword = root.findViewById(R.id.etOldPassword);
        etNewPassword = root.findViewById(R.id.etNewPassword);
        etConfirmPassword = root.findViewById(R.id.etConfirmPassword);
        btnChangePassword = root.findViewById(R.id.btnChangePassword);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassword();
            }
        });
    }

    /**
     * Checks the fields in the order old, new, confirm and stops at the first failure, marking
     * only that field with an error and focusing it. For example, an old password of "abc" fails
     * here even if the confirmation also mismatches, so only one error shows at a time. Lengths
     * are counted on the raw text with no trimming, so six spaces pass the length check.
     */
    private boolean isValid() {
        //Validate Old Password
        if (etOldPassword.getText().toString().length() < 6) {
            etOldPassword.setError(getString(R.string.password_validate_length));
            etOldPassword.requestFocus();
            return false;
        }

        //Validate New Password
        if (etNewPassword.getText().toString().length() < 6) {
            etNewPassword.setError(getString(R.string.password_validate_length));
            etNewPassword.requestFocus();
            return false;
        }

        //Validate Confirm Password
        if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            etConfirmPassword.setError(getString(R.string.password_validate_confirm));
            etConfirmPassword.requestFocus();
            return false;
        }
        return true;
    }

    private void ChangePassword() {
        // Invalid input stops here, before any connectivity check or request.
        if (!isValid()) {
            return;
        }

        // Without a connection no request is made and only a toast is shown.
        if (Telvarix.IsConnected(getActivity())) {
            // Sends the old and new passwords as typed; the anonymous callback below reports the
            // result.
            new UserRestService(getActivity()).changePassword(etOldPassword.getText().toString(), etNewPassword.getText().toString(), new iRestCallback() {
                @Override
                public void unAuthorized() {
                    // The toast is shown even if the fragment has been detached, because it uses
                    // the stored application context.
                    Toast.makeText(mContext, mContext.getString(R.string.unauthorized), Toast.LENGTH_SHORT).show();
                    // Sign-in is started on top of this screen, if it is still shown; the current
                    // activity is not finished.
                    if (getActivity() == null)
                        return;
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    startActivity(intent);
                }

                @Override
                public void error(int code) {
                    // A positive code is shown as a wrong old password; zero or a negative code is
                    // shown as a general failure to change it.
                    if (code > 0)
                        Toast.makeText(mContext, mContext.getString(R.string.password_old_wronge), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mContext, mContext.getString(R.string.password_not_change), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String response) {
                    // The success message uses the application context, so it still shows after
                    // the activity finishes.
                    Toast.makeText(mContext, mContext.getString(R.string.password_change), Toast.LENGTH_LONG).show();
                    // Closes the host activity after a successful change, if the user has not
                    // left it already.
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        } else
            Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
    }

    private enum ChangePasswordStats {
        Changed("1"),
        OldPassWronge("-1"),
        UserWronge("-2");

        private final String index;

        ChangePasswordStats(String s) {
            this.index = s;
        }

        public String index() {
            return index;
        }
    }

}
