/*
 * Collects a cell phone number for SMS sign-in and hands every action to the host activity through
 * the SmsLogin interface, which onAttach requires the host to implement. A text watcher turns the
 * send button on only for an 11-character value starting with "09", and onClick forwards either
 * the email-login tap or the typed number.
 */
package com.telvarix.ui.fragment.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvarix.R;

public class SmsSignInFragment extends Fragment implements View.OnClickListener {
    private EditText cellPhoneEdit;
    private Button sendBtn;

    /**
     * Implemented by the host: email is called for the email-login button, and send receives the
     * phone field's text.
     */
    public interface SmsLogin {
        void email();
        void send(String cellPhone);
    }
    SmsLogin activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_sign_in, container, false);

        cellPhoneEdit = view.findViewById(R.id.etCell);
        sendBtn = view.findViewById(R.id.btnSend);
        sendBtn.setOnClickListener(this);
        View emailBtn = view.findViewById(R.id.btnEmailLogin);
        emailBtn.setOnClickListener(this);

        // The watcher runs only on edits, so before the first change the send button keeps the
        // state and background set by the layout.
        cellPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String cellPhone = s.toString();
                // Only length and prefix are checked, not that the rest are digits: "09" plus nine
                // more characters enables the button, while ten or twelve characters disable it.
                if (cellPhone.length() == 11 && cellPhone.startsWith("09")) {
                    sendBtn.setBackgroundResource(R.drawable.bg_metro_success);
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setBackgroundResource(R.drawable.bg_metro_disabled);
                    sendBtn.setEnabled(false);
                }
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement SmsLogin.
        this.activity = (SmsLogin) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnEmailLogin)
            activity.email();

        else if (v.getId() == R.id.btnSend) {
            // The number is passed exactly as typed, without trimming or further checks beyond the
            // watcher's control of this button.
            String cellPhone = cellPhoneEdit.getText().toString();

            activity.send(cellPhone);
        }
    }
}
