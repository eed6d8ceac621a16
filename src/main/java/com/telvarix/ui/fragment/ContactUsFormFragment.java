/*
 * Contact form that sends the user's email, name and message to the server. After the activity is
 * created, it binds the fields, fills in email and name for a logged-in user, and wires the send
 * button. A click checks the email first and then needs non-empty feedback, builds a ContactUs and
 * posts it as JSON through UserRestService. The button is disabled while the request runs and
 * enabled again on error or reply. Offline, a not-connected dialog sends the same ContactUs again
 * when it is dismissed without cancel.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.ContactUs;
import com.telvarix.data.model.User;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.util.Telvarix;
import com.telvarix.util.ValidationUtils;
import com.google.gson.Gson;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixEditText;
import com.view.dialog.NotConnectedDialog;

public class ContactUsFormFragment extends Fragment {

    private Context mContext;

    private TelvarixButtonRegular btnSend;

    private TelvarixEditText etEmail;
    private TelvarixEditText etName;
    private TelvarixEditText etPhoneNumber;
    private TelvarixEditText etFeedback;

    public ContactUsFormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us_form, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is used for the toasts and for ContactUs.
        mContext = getActivity().getApplicationContext();
        etEmail = getView().findViewById(R.id.etEmail);
        etName = getView().findViewById(R.id.etName);
        etPhoneNumber = getView().findViewById(R.id.etPhoneNumber);
        etFeedback = getView().findViewById(R.id.etFeedback);

        // Only logged-in users get their email and name filled in; everyone else types them.
        if (Telvarix.UserStatus == User.UserStatus.Logged) {
            etEmail.setText(Telvarix.Email);
            etName.setText(Telvarix.UserName);
        }

        btnSend = getView().findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUs contactUs = new ContactUs(mContext);

                // An invalid email stops the send with a toast and focus on the email field; the
                // feedback check comes only after the email passes.
                if (!ValidationUtils.isValidEmail(etEmail.getText())) {
                    Toast.makeText(mContext, "\u0644\u0637\u0641\u0627 \u0627\u06cc\u0645\u06cc\u0644 \u0645\u0639\u062a\u0628\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_LONG).show();
                    etEmail.requestFocus();
                } else if (etFeedback.getText().length() > 0) {
                    contactUs.Email = etEmail.getText().toString();
                    contactUs.UserName = etName.getText().toString();
                    contactUs.Message = etFeedback.getText().toString();
                    // UserID comes from the static Telvarix field whether or not the user is
                    // logged in.
                    contactUs.UserID = Telvarix.UserID;
                    postDataToServer(contactUs);
                } else {
                    Toast.makeText(mContext, "\u0644\u0637\u0641\u0627 \u067e\u06cc\u063a\u0627\u0645 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_LONG).show();
                    etFeedback.requestFocus();
                }
            }
        });
    }

    private void postDataToServer(final ContactUs postData) {

        if (Telvarix.IsConnected(getActivity())) {
            // Disabled so repeated taps cannot post the same message twice while waiting; both
            // error and onPostContactUsReady enable it again.
            btnSend.setEnabled(false);
            new UserRestService(getActivity()).postContactUs(new UserRestService.PostContactUsReady() {

                @Override
                public void error(int errorCode) {
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.invalid_data),
                            Toast.LENGTH_LONG).show();

                    btnSend.setEnabled(true);
                }

                @Override
                public void onPostContactUsReady(int resultCode) {
                    btnSend.setEnabled(true);
                    // Only the message is cleared; email and name stay for a further message.
                    etFeedback.setText("");
                    Toast.makeText(mContext, "\u0646\u0638\u0631 \u0634\u0645\u0627 \u062b\u0628\u062a \u0634\u062f", Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String data) {
                }

                @Override
                public void unAuthorized() {
                }

            }, new Gson().toJson(postData));
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel()) {
                        // Retries with the same ContactUs object, so the values already typed are
                        // kept.
                        postDataToServer(postData);
                    }
                }
            });
        }
    }

}
