/*
 * Wraps the subscription endpoints: reading a group's daily charge amount, reading one or all
 * subscriptions, subscribing to a group and checking whether a subscription exists. Each method
 * shows the progress dialog, builds the URL from a template (adding the group ID where one is
 * needed) and issues the request through the inherited get. On success the response body goes to
 * the listener as an unparsed string through runOnUi. Connection failures go to disconnected with
 * a retry Runner, and non-2xx statuses go to error. Four of the methods share the SubscribeToReady
 * listener, so the callback alone does not show which request produced the string.
 */
package com.telvarix.data.rest;

import android.content.Context;

import com.telvarix.data.rest.interfaces.CoursePriceReady;
import com.telvarix.data.rest.interfaces.ResultReady;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SubscriptionRestService extends RestService {

    public SubscriptionRestService(Context context) {
        super(context);
    }

    /**
     * Requests the daily charge for the group with the given ID and hands the raw body to
     * onCoursePriceReady. Like GetSubscription it calls buildClient(false), while the other four
     * methods pass true.
     */
    private void GetDailyChargeAmount(final CoursePriceReady callback, final int MainGroupID) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, GET_DAILY_CHARGE_AMOUNT, MainGroupID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                // The retry re-enters this method with the same listener and ID, so the dialog is
                // shown again for the repeat.
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetDailyChargeAmount(callback, MainGroupID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    // The status code goes to error, and the unread response is closed before
                    // returning, so nothing reaches the listener on this path.
                    error(callback, response.code());
                    response.close();
                    return;
                }

                // The body is read in this callback before runOnUi and passed on unparsed. jsonRes
                // is effectively final, which lets the anonymous Runner capture it.
                String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onCoursePriceReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Reads the subscription for one group, and the reply reaches the listener through
     * onSubscribeToReady, the same callback SubscribeTo uses.
     */
    private void GetSubscription(final SubscribeToReady callback, final int MainGroupID) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, GET_SUBSCRIPTION, MainGroupID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetSubscription(callback, MainGroupID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onSubscribeToReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Subscribes to the group with the given ID. The request still goes through get, and the
     * listener receives the server's reply text as it is.
     */
    private void SubscribeTo(final SubscribeToReady callback, final int MainGroupID) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, SUBSCRIBE_TO, MainGroupID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        // A retry after a connection failure sends the subscribe request again
                        // with the same ID.
                        SubscribeTo(callback, MainGroupID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onSubscribeToReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Takes no ID, so the constant URL goes to get directly without String.format.
     */
    private void GetAllSubscriptions(final SubscribeToReady callback) {
        buildClient(true);
        showDialog();
        get(GET_ALL_SUBSCRIPTIONS, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetAllSubscriptions(callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onSubscribeToReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Same as GetAllSubscriptions but against the GetMySubscriptions endpoint, and the raw JSON
     * again goes to onSubscribeToReady.
     */
    private void GetMySubscriptions(final SubscribeToReady callback) {
        buildClient(true);
        showDialog();
        get(GET_MY_SUBSCRIPTIONS, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetMySubscriptions(callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onSubscribeToReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Asks whether a subscription exists for the group and delivers the raw body through
     * onResultReady, leaving any reading of that text to the listener.
     */
    private void HasSubscribe(final ResultReady callback, final int MainGroupID) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, HAS_SUBSCRIBE, MainGroupID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        HasSubscribe(callback, MainGroupID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onResultReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Set before the templates below because static fields initialize in textual order; otherwise
     * every template would start with null.
     */
    private static String URL_SUBSCRIPTION_MANAGEMENT = ServerAddress.of("https://api.edu-portal.example//api/SubscriptionManagement/");

    /**
     * The %d templates take the group ID, and the two templates without a placeholder are used
     * unformatted.
     */
    private static final String SUBSCRIBE_TO = URL_SUBSCRIPTION_MANAGEMENT + "SubscribeTo?mainGroupID=%d";
    /**
     * With %d filled from MainGroupID under Utils.locale, ID 42 yields
     * GetDailyChargeAmount?mainGroupID=42 when that locale uses ASCII digits.
     */
    private static final String GET_DAILY_CHARGE_AMOUNT = URL_SUBSCRIPTION_MANAGEMENT + "GetDailyChargeAmount?mainGroupID=%d";
    private static final String GET_ALL_SUBSCRIPTIONS = URL_SUBSCRIPTION_MANAGEMENT + "GetAllSubscriptions";
    private static final String GET_SUBSCRIPTION = URL_SUBSCRIPTION_MANAGEMENT + "GetSubscription?mainGroupID=%d";
    private static final String GET_MY_SUBSCRIPTIONS = URL_SUBSCRIPTION_MANAGEMENT + "GetMySubscriptions";
    private static final String HAS_SUBSCRIBE = URL_SUBSCRIPTION_MANAGEMENT + "HasSubscribe?mainGroupID=%d";

    /**
     * Listener shared by four requests, and it receives the response body as an unparsed string.
     */
    public interface SubscribeToReady extends iRestCallback {
        void onSubscribeToReady(String jsonRes);
    }

}
