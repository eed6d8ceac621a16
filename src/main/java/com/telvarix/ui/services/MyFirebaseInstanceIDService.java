/*
 * Whenever Firebase issues a new instance ID token, reads it and passes it with the application
 * context to User.UpdateToken.
 */
package com.telvarix.ui.services;

import com.telvarix.data.model.User;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh()
    {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // The token is passed on as read, without a null or empty check.
        User.UpdateToken(getApplicationContext(), token);
    }
}
