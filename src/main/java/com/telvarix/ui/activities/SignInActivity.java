/*
 * Lets a user log in with email and password, or resend the activation email for an account that
 * signed up but is not yet active. Text watchers on both fields enable and disable the sign-in
 * button. A click re-reads both fields and calls the login service only when neither is empty. On
 * success the returned user JSON is stored, the user is marked logged in, and the activity
 * finishes with RESULT_OK. onStart reads the "UserID" preference written by SignUpActivity to
 * decide whether the resend button is shown.
 */
package com.telvarix.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvarix.data.model.User;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.telvarix.util.PrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixEditText;
import com.view.TelvarixTextViewRegular;
import com.view.CircularImageView;
import com.view.dialog.ConfirmDialog;
import com.view.dialog.NotActiveAccountDialog;
import com.view.dialog.NotConnectedDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SignInActivity extends ParentActivity {

	//UI reference
	private TelvarixEditText etEmail, etPassword;
	/**
	 * btnSignIn is toggled by the text watchers; btnReSendEmail is visible only while a stored
	 * account is still unactivated.
	 */
	private TelvarixButtonRegular btnSignIn, btnReSendEmail;

	private CircularImageView circularImageView;

	// Values for user name and password at the time of the login attempt.
	private String mUserName, mPassword;

	@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        initActionBar((Toolbar) findViewById(R.id.toolbar));
		inflateLayout(R.layout.activity_sign_in);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		etEmail = findViewById(R.id.etEmail);
		etPassword = findViewById(R.id.etPassword);


		// The watchers look up btnSignIn only when text changes, so assigning it further down in
		// onCreate works as long as no text changes before onCreate ends.
		etPassword.addTextChangedListener(new TextWatcher() {

			// Typing in the password field enables sign-in whenever the email field is non-empty.
			// afterTextChanged then disables it again if the password became empty, so clearing
			// the password wins.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mUserName = etEmail.getText().toString();
				if(!mUserName.isEmpty())
				{
					btnSignIn.setBackgroundResource(R.drawable.bg_selector_round);
					btnSignIn.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				mPassword = etPassword.getText().toString();
				if (mPassword.length() == 0) {
					btnSignIn.setBackgroundResource(R.drawable.bg_round_disabled);
					btnSignIn.setEnabled(false);
				}
			}
		});

		// The email watcher only disables the button; enabling happens only through the password
		// watcher.
		etEmail.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				mUserName = etEmail.getText().toString();
				if (mUserName.length() == 0) {
					btnSignIn.setBackgroundResource(R.drawable.bg_round_disabled);
					btnSignIn.setEnabled(false);
				}
			}
		});

		final TelvarixTextViewRegular forgetPassword;
		TelvarixButtonRegular btnSignUp;

		btnSignIn = findViewById(R.id.btnSignIn);
		btnSignUp = findViewById(R.id.btnSignUp);


		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mUserName = etEmail.getText().toString();
				mPassword = etPassword.getText().toString();


                boolean cancel = false;
                View focusView = null;

                // The password is checked before the email, so when both are empty focusView ends
                // as etEmail and the email field gets focus.
                if (TextUtils.isEmpty(mPassword)) {
                    focusView = etPassword;
                    cancel = true;
                }
                if (TextUtils.isEmpty(mUserName)) {
                    focusView = etEmail;
                    cancel = true;
                }
                if (cancel) {
                    focusView.requestFocus();
                } else {
						SignIn();
				}
			}
		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent mIntent =new Intent(SignInActivity.this.mContext, SignUpActivity.class);
				startActivity(mIntent);


			}
		});

		circularImageView = findViewById(R.id.imgUser);

		circularImageView.setBorderColor(getResources().getColor(R.color.grayLight));
		circularImageView.setBorderWidth(2);
		circularImageView.addShadow();

        forgetPassword = findViewById(R.id.txvForgetPassword);

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent =new Intent(SignInActivity.this.mContext, ForgetPasswordActivity.class);
                startActivity(mIntent);
            }
        });

        btnReSendEmail = findViewById(R.id.btnReSendEmail);

        btnReSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUserName is the email as last captured by a text watcher or a sign-in click,
                // not re-read here; when empty, the email field gets an error instead of a
                // request.
                if (TextUtils.isEmpty(mUserName)) {
                    etEmail.requestFocus();
                    etEmail.setError(mContext.getString(R.string.empty_validate), mContext.getResources().getDrawable(R.drawable.bg_metro_danger));
                } else if (Telvarix.IsConnected(mContext)) {
					// The button stays disabled after the request because nothing in this class
					// re-enables it, so each activity instance sends at most one resend request.
					btnReSendEmail.setEnabled(false);
                    new UserRestService(SignInActivity.this).resendActivationCode(mUserName, new iRestCallback() {
                        @Override
                        public void error(int responseCode) {
							Toast.makeText(SignInActivity.this.mContext, SignInActivity.this.getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void success(String json) {
                            // A null body or "0" means the mail was not sent; any other body shows
                            // the confirmation dialog.
                            if (json == null || json.equals("0")) {

								Toast.makeText(SignInActivity.this.mContext, SignInActivity.this.getString(R.string.do_not_send_email), Toast.LENGTH_LONG).show();
                            } else {
								try {
									ConfirmDialog confirmDialog = new ConfirmDialog(SignInActivity.this, getString(R.string.resend_email), getString(R.string.resend_activation_email));
									confirmDialog.setCancelable(true);
									confirmDialog.setCanceledOnTouchOutside(false);
									confirmDialog.show();
								}
								catch (Exception ex){
									ex.printStackTrace();
									Toast.makeText(SignInActivity.this.mContext, SignInActivity.this.getString(R.string.resend_activation_email), Toast.LENGTH_LONG).show();
								}
                            }
                        }

                        @Override
                        public void unAuthorized() {

                        }
                    });
                } else
					Toast.makeText(SignInActivity.this.mContext, SignInActivity.this.getString(R.string.connect_to_network), Toast.LENGTH_SHORT).show();
            }
        });

		TitleTextView.setText(R.string.sign_in);
	}

	@Override
	protected void onStart() {
		super.onStart();

		String userId = GetSharePref("UserID");
		Log.d("TAG", userId + ", TEST");

		// stored as "id,activationState"
		if(userId != null && !userId.equals(""))
		{
			// For example, "42,0" has id 42, which is positive, and state 0, so the resend button
			// shows; "42,1" hides it. Any other state leaves the visibility unchanged.
			String[] mParam = userId.split(",");
			int activationState = Integer.valueOf(mParam[1]);
			if(Integer.valueOf(mParam[0]) > 0)//has id
			{
				if(activationState == 0)
					btnReSendEmail.setVisibility(View.VISIBLE);
				else if(activationState == 1)
					btnReSendEmail.setVisibility(View.GONE);
			}

		}
		else
			btnReSendEmail.setVisibility(View.GONE);

		ActivityHandler.addActivities("SignInActivity", this);
		Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
	}

	/**
	 * Called only after the click handler has checked both fields. It uses the mUserName captured
	 * there and re-reads the password. When offline it shows NotConnectedDialog. A dismiss without
	 * cancelling calls SignIn again, which checks connectivity again.
	 */
	private void SignIn() {

		if (Telvarix.IsConnected(mContext)) {
			final String password = etPassword.getText().toString();

			new UserRestService(this).login(mUserName, password, new iRestCallback() {
				@Override
				public void error(int responseCode) {
					// Code 1 means the account is not active, -1 gives the bad-format message, and
					// every other code gives the invalid-user message.
					if (responseCode == 1) {
						new NotActiveAccountDialog(SignInActivity.this).show();
					} else {
						String message = (responseCode == -1) ? getString(R.string.error_bad_format) : getString(R.string.invalid_user);
						Toast.makeText(SignInActivity.this.mContext, message, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void success(String json) {

					Log.d("User Tag" , json);

					Type listType = new TypeToken<ArrayList<User>>() {
					}.getType();

					// The success body is a JSON array of User; only the first element's name is
					// saved through PrefManager.
					ArrayList<User> users = new Gson().fromJson(json, listType);

					PrefManager prefManager = new PrefManager(SignInActivity.this.mContext);
					prefManager.setName(users.get(0).name);

					// The raw JSON is passed to SetUserID and also stored under "User" before
					// setUserValues runs.
					SetUserID(json);
					Telvarix.UserStatus = User.UserStatus.Logged;

					setSharePref("User", json);
					setUserValues();
					// RESULT_OK tells the caller that the login succeeded.
					setResult(RESULT_OK);
					Telvarix.Logged = true;
					// Overwrites the pending "id,activationState" pair that SignUpActivity stored
					// with null.
					setSharePref("UserID", null);
					finish();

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
					if (!notConnectedDialog.getIsCancel())
						SignIn();
				}
			});
		}
	}


}
