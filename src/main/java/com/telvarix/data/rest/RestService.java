/*
 * Base for REST calls made with OkHttp. A subclass calls buildClient to create the client, then
 * sends a request with get, postJson or a form post, and handles the reply on an OkHttp worker
 * thread. Outcomes are moved to the main thread through runOnUi. There, error() maps HTTP statuses
 * to iRestCallback calls, success() delivers the body, and disconnected() shows a not-connected
 * dialog whose dismissal reruns the request. The client, the handler and the waiting dialog are
 * per-instance state shared by every request made through the same object.
 */
package com.telvarix.data.rest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.PrefManager;
import com.view.dialog.DialogService;
import com.view.dialog.NotConnectedDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestService {

    /**
     * Content type for postJson bodies. Its charset makes OkHttp encode the JSON string as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Replaced on every buildClient call and null until the first one, so get, postJson and the
     * form posts need buildClient to have run first.
     */
    private OkHttpClient client;
    /**
     * Bound to the main looper, so runOnUi can move work from OkHttp worker threads onto the main
     * thread.
     */
    private Handler mHandler;
    protected final Context context;
    /**
     * Codes passed to iRestCallback.error: internal for HTTP 500, badRequest for 400, and
     * exception for every other failure, including body read errors and unmatched statuses.
     */
    private static final int internal = 0;
    private static final int badRequest = 1;
    public static final int exception = -1;
    /**
     * Fallback waiting dialog for when the context is not a ParentActivity. It is kept so
     * hideDialog can dismiss the one showDialog opened.
     */
    private Dialog dialog;


    public RestService(Context context) {
        this.context = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Loads the token afresh from AuthPrefs on each call, so a token saved after construction is
     * picked up by the next buildClient.
     */
    private String getToken() {
        return new AuthPrefs(context).loadAuthData().authToken;
    }

    /**
     * Builds a new client with 10-second connect and write timeouts and a 30-second read timeout.
     * AuthInterceptor is added only when setToken is true and the stored token is neither null nor
     * empty. For example, with no saved token, buildClient(true) yields a client without it.
     */
    protected void buildClient(boolean setToken) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        if (getToken() == null)
            setToken = false;

        if (getToken() != null && getToken().equals(""))
            setToken = false;

        if (setToken)
            builder.addInterceptor(new AuthInterceptor(context));

        client = builder.build();
    }

    protected void get(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Blocking GET. Any exception, including a network failure, is printed and null is returned,
     * so callers check for null and close a non-null response.
     */
    protected Response getSync(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Enqueues a POST with the JSON string as body. The callback then runs on an OkHttp worker
     * thread, not the main thread.
     */
    void postJson(String url, String json, Callback callback) {
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(body);
        client.newCall(requestBuilder.build()).enqueue(callback);
    }

    /**
     * Form-encodes each pair in list order and enqueues the POST. An empty list sends an empty
     * form body.
     */
    void postUtlEncoded(String url, List<KeyValuePair> pairList, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (KeyValuePair pair : pairList) {
            builder.add(pair.Key, pair.Value);
        }

        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(callback);
    }

    /**
     * Blocking form POST. Network errors propagate as IOException, and the caller owns closing the
     * returned Response.
     */
    Response postUtlEncodedSync(String url, List<KeyValuePair> pairList) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        for (KeyValuePair pair : pairList) {
            builder.add(pair.Key, pair.Value);
        }

        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        return client.newCall(request).execute();
    }


    /**
     * Small callback type, used both for main-thread work in runOnUi and as the retry action
     * handed to disconnected().
     */
    protected interface Runner {
        void run();
    }

    /**
     * Shared reply handler. It hides the indicator and routes a non-2xx status to error().
     * Otherwise it reads the body, passes it through persianToEnglish and posts it to success().
     */
    protected void response(Response response, iRestCallback callback) {
        hideDialog();
        int code = response.code();
        if (!response.isSuccessful()) {
            error(callback, code);
            return;
        }
        try {
            String result = response.body().string();
            result = Telvarix.persianToEnglish(result);
            success(callback, result);
        } catch (IOException e) {
            e.printStackTrace();
            error(callback, exception);
        } finally {
            response.close();
        }
    }

    /**
     * Handler.post always queues, so the runner runs later on the main thread, never inline, even
     * when called from the main thread.
     */
    protected void runOnUi(final Runner runner) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runner.run();
            }
        });
    }

    /**
     * Runs on the main thread. For example, a 401 calls callback.unAuthorized(), a 500 calls
     * callback.error(0), and a 404 calls callback.error(-1).
     */
    protected void error(final iRestCallback callback, final int code) {
        runOnUi(new Runner() {
            @Override
            public void run() {
                if (code == HttpURLConnection.HTTP_BAD_REQUEST)
                    callback.error(badRequest);
                else if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
                    callback.unAuthorized();
                else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR)
                    callback.error(internal);
                else
                    callback.error(exception);
            }
        });
    }

    protected void success(final iRestCallback callback, final String msg) {
        runOnUi(new Runner() {
            @Override
            public void run() {
                callback.success(msg);
            }
        });
    }

    protected void unauthorised(final iRestCallback callback) {
        runOnUi(new Runner() {
            @Override
            public void run() {
                callback.unAuthorized();
            }
        });
    }

    /**
     * If PrefManager already reports offline, this returns at once, so a failure while offline
     * neither shows a dialog nor retries. Otherwise it marks the app offline and shows the dialog
     * unless the Activity is finishing. A context that is not an Activity, or any other exception
     * here, becomes error(callback, -1).
     */
    protected void disconnected(final Runner runner, final iRestCallback callback) {
        runOnUi(new Runner() {
            @Override
            public void run() {
                try {
                    PrefManager prefManager = new PrefManager(context);
                    if (!prefManager.isOnline(true))
                        return;

                    prefManager.setIsOnline(false);

                    final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(context);
                    if (!((Activity) context).isFinishing()) {
                        notConnectedDialog.show();
                    }
                    // Retry the request once the dialog is dismissed without cancelling
                    notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (!notConnectedDialog.getIsCancel())
                                runner.run();
                        }
                    });
                } catch (Exception e) {
                    error(callback, exception);
                }
            }
        });
    }

    /**
     * Prefers the activity's layoutLoading view. If context is not a ParentActivity, the cast
     * throws and a waiting dialog is used instead, reusing the current one while it is showing.
     * Runs on the calling thread and swallows any error.
     */
    protected void showDialog() {
        try {
            ((ParentActivity) context).layoutLoading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            try {
                if (dialog == null || !dialog.isShowing())
                    dialog = DialogService.showWaitingDialog(context);
                dialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posted to the main thread so it can be called from OkHttp callbacks. It hides whichever
     * indicator showDialog used, chosen by the same cast.
     */
    protected void hideDialog() {
        runOnUi(new Runner() {
            @Override
            public void run() {
                try {
                    ((ParentActivity) context).layoutLoading.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    try {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads and closes the body, so it can be called only once per response. It returns the text
     * through persianToEnglish. Only one outer pair of quotes goes: a body of "abc" with quotes
     * gives abc, a body abc stays abc, and escapes inside are left as they are.
     */
    String GetResponseMessage(Response response) throws IOException {
        String result = response.body().string();
        // Strip surrounding quotes from a JSON string response
        if (result.startsWith("\"") && result.endsWith("\"")) {
            result = result.substring(1, result.length() - 1);
        }
        response.close();
        return Telvarix.persianToEnglish(result);
    }
}
