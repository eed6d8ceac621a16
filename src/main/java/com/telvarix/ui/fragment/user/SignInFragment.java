/*
 * Inflates the activity_sign_in layout as a fragment's content; onActivityCreated does nothing
 * beyond the base class work, and none of the declared view, text or context fields are assigned
 * in this class.
 */
package com.telvarix.ui.fragment.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvarix.R;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixEditText;
import com.view.TelvarixTextViewRegular;
import com.view.CircularImageView;

public class SignInFragment extends Fragment {
    private CircularImageView circularImageView;
    private TelvarixEditText etEmail, etPassword;
    private String mUserName, mPassword;
    private TelvarixButtonRegular btnSignIn, btnGoToSignUp;
    private TelvarixTextViewRegular txvForgetPassword;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager, not the inflater, adds the returned view
        // to container.
        return inflater.inflate(R.layout.activity_sign_in,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }
}
