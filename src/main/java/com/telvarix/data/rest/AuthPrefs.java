/*
 * Persists login tokens in the private authprefs SharedPreferences file and mirrors login state
 * into static fields of Telvarix. loadAuthData copies the stored tokens into this instance's
 * fields and returns the same instance, so callers read a token in one chained expression.
 */
package com.telvarix.data.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvarix.data.model.User;
import com.telvarix.util.Telvarix;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPrefs
{
    String authToken;
    String refreshToken;
    private Context context;

    public AuthPrefs(Context context)
    {
        this.context = context;
    }

    void saveAuthData(JSONObject json) throws JSONException
    {
        // userId is parsed before the editor opens, so a missing or non-numeric value throws and
        // nothing is stored.
        long userID = Long.parseLong(json.getString("userId"));
        SharedPreferences.Editor editor = context.getSharedPreferences("authprefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IsLogin", true);
        editor.putString("AuthToken" , json.getString("access_token"));
        editor.putString("RefreshToken", json.getString("refresh_token"));
        editor.putString("UserId", "" + userID);
        editor.apply();

        Telvarix.UserID = (int)userID;
        Telvarix.UserStatus = User.UserStatus.Logged;
        Telvarix.Logged = true;
    }

    public void removeAuthData()
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("authprefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IsLogin", false);
        // Putting null removes the key, so loadAuthData then reads null for both tokens.
        editor.putString("AuthToken", null);
        editor.putString("RefreshToken", null);
        editor.putString("UserId", null);
        editor.apply();

        Telvarix.UserID = 0;
    }

    AuthPrefs loadAuthData()
    {
        SharedPreferences prefs = context.getSharedPreferences("authprefs", Context.MODE_PRIVATE);
        authToken = prefs.getString("AuthToken", null);
        refreshToken = prefs.getString("RefreshToken", null);
        return this;
    }
}
