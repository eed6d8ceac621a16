/*
 * Requests a password reset by email. onActivityCreated looks up the email field and wires the
 * reset button. A click validates the address against a regular expression, checks connectivity
 * and then sends an asynchronous request through UserRestService. The string response is compared
 * with the ResetPasswordStatus codes: success shows a toast and a dialog whose dismissal can close
 * the host activity, and a wrong email shows an error dialog. Request errors and unrecognised
 * responses show a toast.
 */
package com.telvarix.ui.fragment.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.telvarix.util.Telvarix;
import com.telvarix.util.RegexValidation;
import com.view.dialog.ConfirmDialog;

public class ForgetPasswordFragment extends Fragment {
    /**
     * Application context set in onActivityCreated, used for most of the callbacks' toasts.
     */
    private Context mContext;
    private EditText etEmail;
    private Button btnResetWithEmail, btnResetWithSms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        etEmail = getView().findViewById(R.id.etEmail);
        btnResetWithEmail = getView().findViewById(R.id.btnResetWithEmail);
        btnResetWithEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordWithEmail();
            }
        });
    }

    /**
     * Only type 1 (email) is checked; any other type passes. On a mismatch the email field gets an
     * error and focus.
     */
    private boolean IsValid(int type) {
        //Email
        if (type == 1) {
            boolean valid = RegexValidation.validateEmail("^[\\w!#$%&\u2019*+/=?`{|}~^-]+(?:\\." + "[\\w!#$%&\u2019*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$", etEmail.getText().toString());
            if (!valid) {
                etEmail.setError(getString(R.string.email_validate));
                etEmail.requestFocus();
                return false;
            }
        }
        return true;
    }

    private void ResetPasswordWithEmail() {
        if (!IsValid(1)) {
            return;
        }
        // Without a connection no request is made and only a toast is shown.
        if (Telvarix.IsConnected(getActivity())) {
            new UserRestService(getActivity()).forgetPassword(etEmail.getText().toString(), new iRestCallback() {
                // An unauthorized result is ignored and shows no message to the user.
                @Override
                public void unAuthorized() {

                }

                @Override
                public void error(int code) {
                    // Error code 1 is reported as an invalid email; any other code is reported as
                    // invalid data.
                    String errMsg = (code == 1) ? getString(R.string.email_validate) : getString(R.string.invalid_data);

                    Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String response) {
                    // A null response counts as a failed reset, the same as any response other
                    // than the two status codes.
                    if (response == null)
                        Toast.makeText(mContext, getString(R.string.password_not_reset), Toast.LENGTH_LONG).show();
                    else if (response.equals(ResetPasswordStatus.Reset.index())) {
                        Toast.makeText(mContext, getString(R.string.password_reset_with_email), Toast.LENGTH_LONG).show();
                        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), getString(R.string.change_password), getString(R.string.password_reset_with_email));
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // The listener is attached after show(); it closes the host activity only
                        // when the dialog's getIsCancel() returns false.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (!dialog.getIsCancel()) {
                                    getActivity().finish();
                                }
                            }
                        });
                    } else if (response.equals(ResetPasswordStatus.EmailWronge.index())) {
                        // Wrong email: shows an error-styled dialog with no dismiss listener, so
                        // the screen stays open for another try.
                        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), getString(R.string.change_password), getString(R.string.email_validate));
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setError(true);
                        dialog.show();
                    } else
                        Toast.makeText(mContext, getString(R.string.password_not_reset), Toast.LENGTH_LONG).show();
                }
            });
        } else
            Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
    }

    /**
     * Status strings that the response is compared with: "1" leads to the reset confirmation, and
     * "-1" leads to the email error dialog.
     */
    private enum ResetPasswordStatus {
        Reset("1"),
        EmailWronge("-1");

        private final String index;

        ResetPasswordStatus(String s) {
            this.index = s;
        }

        public String index() {
            return index;
        }
    }
}
