/*
 * Shows an email and password sign-in form and hands the user's actions to the host activity
 * through the EmailLogin interface, so the fragment itself makes no requests. onAttach requires
 * the host to implement that interface. Text watchers disable the sign-in button when either field
 * is emptied and enable it when the password is edited while the email has text. onStart uses the
 * creation argument to decide whether the resend-email button is visible, and the host can toggle
 * the sign-in and resend buttons through two public setters.
 */
package com.telvarix.ui.fragment.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvarix.R;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixEditText;
import com.view.TelvarixTextViewRegular;
import com.view.CircularImageView;

public class EmailSignInFragment extends Fragment implements View.OnClickListener {
    /**
     * Last email text read by the text watchers.
     */
    private String mUserName;
    /**
     * Last password text read by the password watcher.
     */
    private String mPassword;
    private String userID;
    private ProgressDialog pdialog;
    private EmailLogin mListener;
    private TelvarixEditText etEmail, etPassword;
    private TelvarixTextViewRegular txvForgetPassword;
    private TelvarixButtonRegular btnSignIn, btnGoToSignUp, btnReSendEmail;
    private CircularImageView circularImageView;


    public EmailSignInFragment() {
        // Required empty public constructor
    }

    /**
     * userIdAndStatus is read in onStart as "<userId>,<status>". Null or empty hides the resend
     * button.
     */
    public static EmailSignInFragment newInstance(String userIdAndStatus) {

        EmailSignInFragment fragment = new EmailSignInFragment();
        Bundle args = new Bundle();
        // Both values travel in one string under the key "userId", and onStart splits them apart.
        args.putString("userId", userIdAndStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_email_sign_in, container, false);

        etEmail = view.findViewById(R.id.etEmail);
        etPassword = view.findViewById(R.id.etPassword);
        txvForgetPassword = view.findViewById(R.id.txvForgetPassword);

        // Editing the password first enables the button if the email is non-empty (onTextChanged),
        // then disables it if the password is now empty (afterTextChanged). After any password
        // edit, the button is enabled exactly when both fields have text. For example, deleting
        // the last password character briefly enables the button, then disables it.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mUserName = etEmail.getText().toString();
                if (!mUserName.isEmpty()) {
                    btnSignIn.setBackgroundResource(R.drawable.bg_metro_primary);
                    btnSignIn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPassword = etPassword.getText().toString();
                if (mPassword.length() == 0) {
                    btnSignIn.setBackgroundResource(R.drawable.bg_metro_disabled);
                    btnSignIn.setEnabled(false);
                }
            }
        });
        // Emptying the email disables the button, but typing into the email never enables it. If
        // the email was empty, the button stays disabled until the password is edited again.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mUserName = etEmail.getText().toString();
                if (mUserName.length() == 0) {
                    btnSignIn.setBackgroundResource(R.drawable.bg_metro_disabled);
                    btnSignIn.setEnabled(false);
                }
            }
        });


        // The watchers above read btnSignIn through the field, so it must be assigned before an
        // edit first triggers them.
        btnSignIn = view.findViewById(R.id.btnSignIn);
        btnGoToSignUp = view.findViewById(R.id.btnSignUp);
        btnSignIn.setOnClickListener(this);
        btnGoToSignUp.setOnClickListener(this);

        circularImageView = view.findViewById(R.id.imgUser);

        // Styles the profile image with a light gray 2-pixel border, a shadow and a placeholder
        // picture.
        circularImageView.setBorderColor(getResources().getColor(R.color.grayLight));
        circularImageView.setBorderWidth(2);
        circularImageView.addShadow();
        circularImageView.setImageResource(R.drawable.no_image_profile);

        // set click events
        txvForgetPassword.setOnClickListener(this);
        btnReSendEmail = view.findViewById(R.id.btnReSendEmail);
        btnReSendEmail.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // argument format: "<userId>,<status>"
        String userIdAndStatus = getArguments().getString("userId");
        // A null or empty argument hides the resend button outright.
        if ((userIdAndStatus == null) || userIdAndStatus.isEmpty()) {
            btnReSendEmail.setVisibility(View.GONE);
        } else {
            // Example: "42,0" gives id 42 and status 0, so the button is shown, while "42,1" hides
            // it. With an id of 0 or below, or any status other than 0 or 1, visibility is left as
            // the layout set it.
            String[] token = userIdAndStatus.split(",");
            int status = Integer.valueOf(token[1]);
            if (Integer.valueOf(token[0]) > 0) {
                if (status == 0) {
                    btnReSendEmail.setVisibility(View.VISIBLE);
                } else if (status == 1) {
                    btnReSendEmail.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EmailLogin; any other host fails at attach with a
        // RuntimeException.
        if (context instanceof EmailLogin)
            mListener = (EmailLogin) context;
        else throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; resend, forgot-password and sign-up go straight to the host with
        // no checks.
        if (v.getId() == R.id.btnReSendEmail)
            mListener.onResend();
        else if (v.getId() == R.id.txvForgetPassword)
            mListener.onForgot();
        else if (v.getId() == R.id.btnSignUp)
            mListener.onSignUp();
        else if (v.getId() == R.id.btnSignIn) {
            // get fields
            View focusView = null;
            boolean cancel = false;

            String username = etEmail.getText().toString();
            String pass = etPassword.getText().toString();

            // check fields
            if (TextUtils.isEmpty(pass)) {
                focusView = etPassword;
                cancel = true;
            }

            if (TextUtils.isEmpty(username)) {
                focusView = etEmail;
                cancel = true;
            }

            if (cancel)
                focusView.requestFocus();
            else {
                // request api
                mListener.onSignIn(username, pass);
            }
        }
    }

    /**
     * Toggles only the enabled state; unlike the text watchers, it leaves the background drawable
     * unchanged.
     */
    public void signInBtnSetEnabled(boolean mEnable) {
        btnSignIn.setEnabled(mEnable);
    }

    public void resendBtnSetEnabled(boolean mEnable) {
        btnReSendEmail.setEnabled(mEnable);
    }

    /**
     * Implemented by the host activity; receives the typed credentials and the three navigation
     * actions.
     */
    public interface EmailLogin {
        void onSignIn(String mEmail, String mPassword);

        void onSignUp();

        void onForgot();

        void onResend();
    }
}
