/*
 * Attaches the stored access token as a Bearer Authorization header to each request and, on a 401
 * answer, refreshes the token once and resends. Tokens are reread from AuthPrefs before sending
 * and again after the 401. When a parallel request has already replaced the token, this one
 * retries with the new value instead of refreshing again.
 */
package com.telvarix.data.rest;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AuthInterceptor implements Interceptor
{
    Context context;

    AuthInterceptor(Context context)
    {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        String accessToken = getAccessToken();

        Request.Builder builder = request.newBuilder();
        setAuthHeader(builder, accessToken);
        request = builder.build();

        Log.d("TAG","Request = " + chain.request().url());

        Response response = chain.proceed(request);
        // Only one retry happens per call; whatever the resent request returns, including another
        // 401, goes back unchanged.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            String currentToken  = getAccessToken();
            Log.d("TAG","Need Refresh");

            // Only refresh if no other request has already replaced the token
            if (currentToken != null && currentToken.equals(accessToken))
            {
                // With no stored refresh token or a failed refresh, the first 401 response is
                // returned to the caller still open.
                if (!refresh())
                {
                    return response;
                }
            }

            if (getAccessToken() != null)
            {
                // The 401 response is closed before proceeding again because OkHttp needs each
                // response body released.
                response.close();
                setAuthHeader(builder, getAccessToken());
                return chain.proceed(builder.build());
            }
        }

        return response;
    }

    private String getAccessToken()
    {
        return new AuthPrefs(context).loadAuthData().authToken;
    }

    private String getRefreshToken()
    {
        return new AuthPrefs(context).loadAuthData().refreshToken;
    }

    private void setAuthHeader(Request.Builder builder, String token)
    {
        if (token != null)
        {
            // Removing first leaves a single Authorization header when the same builder is reused
            // for the retry.
            builder.removeHeader("Authorization");
            builder.addHeader("Authorization", "Bearer " + token);
        }
    }

    private boolean refresh()
    {
        String refreshToken = getRefreshToken();
        if (refreshToken != null)
        {
            return new UserRestService(context).refreshSync(refreshToken);
        }

        return false;
    }
}
