/*
 * Registers a new account. The sign-up button runs IsValid, and only if every field passes does
 * SignUp send email, password, phone and names to the user REST service. When offline, a
 * NotConnectedDialog retries SignUp after a dismiss without cancelling. On success the returned id
 * is saved as "<id>,0" under "UserID", which SignInActivity.onStart reads to offer resending the
 * activation email. A confirmation dialog then finishes this activity when it is dismissed without
 * cancelling.
 */
package com.telvarix.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvarix.data.rest.UserRestService;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.telvarix.util.RegexValidation;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixEditText;
import com.view.dialog.ConfirmDialog;
import com.view.dialog.NotConnectedDialog;

public class SignUpActivity extends ParentActivity {

    /**
     * IsValid checks all six fields and SignUp reads them again. Email, phone and names are
     * trimmed before sending; the password is sent as typed.
     */
    private TelvarixEditText etEmail, etPassword, etConfirmPassword, etFirstName, etLastName, etPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initActionBar((Toolbar) findViewById(R.id.toolbar));
        inflateLayout(R.layout.activity_sign_up);
        TitleTextView.setText(getString(R.string.sign_up));

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);

        TelvarixButtonRegular btnSignUp = findViewById(R.id.btnSignUp);

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure IsValid has already set an error and focus on the first failing
                // field, so the click just stops here.
                if (IsValid()) {
                    SignUp();

                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("SignUpActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
    }

    private void SignUp() {

        if(Telvarix.IsConnected(this)) {
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString();
            String phoneNumber = etPhoneNumber.getText().toString().trim();
            String firstName = etFirstName.getText().toString().trim();
            String lastName = etLastName.getText().toString().trim();

            new UserRestService(this).signUp(email, password, phoneNumber, firstName, lastName, new iRestCallback() {
                @Override
                public void error(int responseCode) {
                    // Code 1 means the email is already registered; any other code gets the
                    // generic failure message.
                    String message = (responseCode == 1) ? SignUpActivity.this.getString(R.string.email_duplicated) : SignUpActivity.this.getString(R.string.sign_up_failed);
                    Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String json) {
                    // A body of "-1" counts as a failure even though the request succeeded. Any
                    // other body is taken as the new user's id, so "57" is stored as "57,0".
                    if (json.equals("-1"))
                        Toast.makeText(SignUpActivity.this.mContext, SignUpActivity.this.getResources().getString(R.string.sign_up_failed), Toast.LENGTH_LONG).show();
                    else {
                        // new account is stored as not yet activated
                        setSharePref("UserID", json + ",0");

                        final ConfirmDialog confirmDialog = new ConfirmDialog(SignUpActivity.this, SignUpActivity.this.getString(R.string.sign_up_complete), SignUpActivity.this.getString(R.string.sign_up_success));
                        confirmDialog.setCancelable(true);
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.show();
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Cancelling keeps the user on the form; a normal dismiss closes
                                // this screen.
                                if (!confirmDialog.getIsCancel())
                                    finish();
                            }
                        });
                    }
                }
                @Override
                public void unAuthorized() {

                }
            });
        }
        else
        {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(this);
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismiss without cancelling calls SignUp again, which checks the connection
                    // again and re-reads the fields.
                    if (!notConnectedDialog.getIsCancel())
                        SignUp();
                }
            });
        }
    }

    /**
     * Checks the fields in form order and stops at the first failure, setting its error text and
     * focus. The email must match the pattern, both passwords must have at least 6 characters and
     * be equal, both names must be non-empty, and the phone must be 11 to 13 characters of digits.
     */
    private boolean IsValid() {


        String emailPattern = "^[\\w!#$%&\u2019*+/=?`{|}~^-]+(?:\\.[\\w!#$%&\u2019*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$";
        String message = "";

        if (!RegexValidation.validateEmail(emailPattern, etEmail.getText().toString())) {
            message = getString(R.string.email_validate);
            etEmail.setError(message);
            etEmail.requestFocus();
            return false;

        } else if (etPassword.getText().toString().length() < 6) {
            message = getString(R.string.password_validate_length);
            etPassword.setError(message);
            etPassword.requestFocus();

            return false;
        } else if (etConfirmPassword.getText().toString().length() < 6) {
            message = getString(R.string.password_validate_length);
            etConfirmPassword.setError(message);
            etConfirmPassword.requestFocus();

            return false;
        } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            message = getString(R.string.password_validate_confirm);
            etConfirmPassword.setError(message);
            etConfirmPassword.requestFocus();

            return false;
        } else if (etFirstName.getText().toString().equals("")) {
            message = getString(R.string.empty_validate);

            etFirstName.setError(message);
            etFirstName.requestFocus();
            return false;
        } else if (etLastName.getText().toString().equals("")) {
            message = getString(R.string.empty_validate);

            etLastName.setError(message);
            etLastName.requestFocus();
            return false;
        } else {

            int length = etPhoneNumber.getText().toString().length();
            // "12345678901" has 11 characters and passes; "1234567890" (10) fails with
            // invalid_length. Length is checked first, so a 12-character value containing a letter
            // fails only at the digit check below.
            if (length < 11 || length > 13) {

                message = getString(R.string.invalid_length);

                etPhoneNumber.setError(message);
                etPhoneNumber.requestFocus();
                return false;

            }
            if (!RegexValidation.validateDigits("[0-9]+", etPhoneNumber.getText().toString())) {
                message = getString(R.string.number_validate);

                etPhoneNumber.setError(message);
                etPhoneNumber.requestFocus();
                return false;

            }



        }
        return true;
    }
}
