/*
 * Wraps the account and messaging endpoints of the app's user service: login and token refresh,
 * password recovery, activation, sign-up, password change, profile, picture and certificate calls,
 * user messages, contact form, first-run registration, last-update and push-token calls. Each
 * request method except refreshSync follows the same order: call buildClient, usually show a
 * progress dialog, then send the request with an OkHttp Callback. On a transport failure that
 * Callback gives disconnected a Runner that repeats the identical call. Replies either go to the
 * inherited response helper or are parsed here and delivered on the UI thread through a typed
 * callback interface. Login and refreshSync both save the token reply through AuthPrefs and build
 * a one-element User list serialized with Gson.
 */
package com.telvarix.data.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvarix.R;
import com.telvarix.data.model.User;
import com.telvarix.data.model.UserMessage;
import com.telvarix.data.rest.interfaces.ResultReady;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on RestService for the context field, the request helpers (get, postJson, postUtlEncoded)
 * and the dispatchers error, success, response and runOnUi used by every method below.
 */
public class UserRestService extends RestService {
    /**
     * UPDATE_USER_PICTURE is concatenated from this value once, at class initialization, while the
     * instance endpoint fields further down read it each time a service object is constructed.
     */
    private static String usersAddress = ServerAddress.of("https://v2.learning.example/api/users/");
    private static final String UPDATE_USER_PICTURE = usersAddress + "Photo";
    private static String apiAddress = ServerAddress.of("https://api.learning.example/api/user/");
    /**
     * The %d slot is filled through String.format with Utils.locale; for example, msgID 42 yields
     * an address ending in PostUserMessagesStatus?msgID=42.
     */
    private static final String POST_USER_MESSAGES_STATUS = apiAddress + "PostUserMessagesStatus?msgID=%d";
    private static final String DELETE_USER_MESSAGES_STATUS = apiAddress + "DeleteUserMessages?msgID=%d";
    private static final String POST_CONTACT_US = apiAddress + "PostContactUs";
    private static final String GET_USER_MESSAGES = apiAddress + "GetUserMessages";
    private static final String GET_USER_LAST_UPDATE = apiAddress + "GetUserLastUpdate";
    /**
     * The %s slot receives the token text exactly as UpdateToken is given it.
     */
    private static final String Update_TOKEN = apiAddress + "UpdateToken?token=%s";
    private static final String FIRST_RUN = apiAddress + "FirstRun";
    /**
     * Filled with the enrolment id in getCertificate, in the same way as the message-id patterns
     * above.
     */
    private static final String UPDATE_PROFILE_AND_CERTIFICATE = apiAddress + "UpdateProfileAndCertificate?enrolId=%d";
    /**
     * Shared by login and refreshSync; the two differ only in the grant fields they post to it.
     */
    private String TOKEN_API = ServerAddress.of("https://v2.learning.example/token");
    private String FORGET_API = usersAddress + "forget";
    private String ACTIVATE_API = usersAddress + "activate";
    private String REGISTER_API = usersAddress + "signup";
    private String CHANGE_API = usersAddress + "change";
    private String UPDATE_API = usersAddress + "update";
    private String RESEND_API = usersAddress + "resend";
    private String USERINFO_API = usersAddress + "userInfo";

    public UserRestService(Context context) {
        super(context);
    }

    /**
     * Posts the credentials as a form-encoded token request together with the grant type and
     * client id and secret from AuthConstants. On success it saves the token data, registers the
     * push token, leaves the install topic and reports the user to the callback as a JSON array
     * holding one User.
     */
    public void login(final String phoneNumber, final String password, final iRestCallback callback) {
        buildClient(false);
        // The dialog opened here must be closed on every exit path, so each branch of onResponse
        // below calls hideDialog before it returns.
        showDialog();

        List<KeyValuePair> list = new ArrayList<>();
        list.add(new KeyValuePair("username", phoneNumber));
        list.add(new KeyValuePair("password", password));
        list.add(new KeyValuePair("grant_type", AuthConstants.GRANT_PASSWORD));
        list.add(new KeyValuePair("client_id", AuthConstants.CLIENT));
        list.add(new KeyValuePair("client_secret", AuthConstants.SECRET));

        postUtlEncoded(TOKEN_API, list, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                hideDialog();
                // The Runner re-enters login with the same arguments, so a retry rebuilds both the
                // client and the form body from scratch.
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        login(phoneNumber, password, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read before the status is checked because rejected logins carry an
                // "error" field that the branch below needs.
                String jsonRes = GetResponseMessage(response);

                JSONObject res;
                try {
                    res = new JSONObject(jsonRes);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON ends the call through error with the inherited
                    // exception value, whatever the HTTP status was.
                    error(callback, exception);
                    hideDialog();
                    return;
                }

                if (!response.isSuccessful()) {
                    try {
                        String err = res.getString("error");
                        // Only the server error "user_not_active" becomes 400, letting callers
                        // tell an inactive account apart; any other error text, for example
                        // "invalid_grant", is reported as 500.
                        if (err.equals("user_not_active")) {
                            error(callback, HttpURLConnection.HTTP_BAD_REQUEST);
                        } else {
                            error(callback, HttpURLConnection.HTTP_INTERNAL_ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(callback, exception);
                        hideDialog();
                        return;
                    }
                    hideDialog();
                    return;
                }

                AuthPrefs authPrefs = new AuthPrefs(context);

                try {
                    // Saving the token data must succeed before any user fields are read; if it
                    // throws, the callback gets an error and never sees success.
                    authPrefs.saveAuthData(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error(callback, exception);
                    hideDialog();
                    return;
                }

                // Hands the current Firebase instance token to User.UpdateToken once the new auth
                // data is stored.
                User.UpdateToken(context, FirebaseInstanceId.getInstance().getToken());
                // The topic name joins two string resources with an underscore, and it is
                // unsubscribed on each successful login.
                String topic = context.getString(R.string.app_name_en)
                        + "_" + context.getString(R.string.installed);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                User user = new User(context);
                try {
                    // userId must be an int and name and userName must be present; a missing key
                    // throws and goes to the catch below, after the auth data has already been
                    // saved. Email and userName are both filled from the same "userName" field.
                    user.UserID = res.getInt("userId");
                    user.Active = true;
                    user.name = res.getString("name");
                    user.Email = res.getString("userName");
                    user.userName = res.getString("userName");
                    ArrayList<User> userArrayList=new ArrayList<>();
                    userArrayList.add(user);
                    // Wrapping the user in a list makes the callback payload a JSON array with
                    // exactly one element, the same shape refreshSync stores under the "User"
                    // preference.
                    String userObject = new Gson().toJson(userArrayList);
                    // success is dispatched before hideDialog, so the callback runs while the
                    // dialog may still be showing.
                    success(callback, userObject);
                    hideDialog();
                    Log.d("TAG1", "Image Url: " + Telvarix.getImageUrl(user.UserID));

                } catch (JSONException e) {
                    e.printStackTrace();
                    error(callback, exception);
                    hideDialog();
                }

                // Reached after both the success branch and the field-parse catch, since neither
                // of them returns.
                response.close();
            }
        });
    }

    /**
     * Synchronous counterpart of login that uses a refresh token; it shows no dialog and uses no
     * callback. It returns true only when the request, the JSON parse, the save and the field
     * extraction all succeed, and it then writes the rebuilt user to default SharedPreferences.
     */
    boolean refreshSync(String refreshToken) {
        buildClient(false);

        List<KeyValuePair> list = new ArrayList<>();
        list.add(new KeyValuePair("refresh_token",refreshToken));
        list.add(new KeyValuePair("grant_type",AuthConstants.GRANT_REFRESH));
        list.add(new KeyValuePair("client_id",AuthConstants.CLIENT));
        list.add(new KeyValuePair("client_secret",AuthConstants.SECRET));

        Response response;
        try {
            response = postUtlEncodedSync(TOKEN_API, list);
            String jsonRes = GetResponseMessage(response);

            // A non-2xx reply returns false without parsing, even though the body has already been
            // read.
            if (!response.isSuccessful())
                return false;

            JSONObject res;
            try {
                res = new JSONObject(jsonRes);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            AuthPrefs authPrefs = new AuthPrefs(context);

            try {
                authPrefs.saveAuthData(res);

                User user = new User(context);
                // The same three keys as in login are required; any missing one makes the method
                // return false after saveAuthData has already run.
                user.UserID = res.getInt("userId");
                user.Active = true;
                user.name = res.getString("name");
                user.Email = res.getString("userName");
                user.userName = res.getString("userName");
                ArrayList<User> userArrayList=new ArrayList<>();
                userArrayList.add(user);
                String userObject = new Gson().toJson(userArrayList);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("User", userObject);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the true returned next does not wait for the disk write.
                editor.apply();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a one-field JSON body; for example, the input ana gives {"Email":"ana"}.
     */
    public void forgetPassword(final String email, final iRestCallback callback) {
        buildClient(false);
        showDialog();
        // The value is quoted and escaped as a JSON string
        String data = String.format(Utils.locale, "{\"Email\":%s}", JSONObject.quote(email));
        postJson(FORGET_API, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        forgetPassword(email, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Status checks, hiding the dialog and callback delivery are all left to the
                // inherited response helper, unlike the typed methods further down.
                response(response, callback);
            }
        });
    }

    public void resendActivationCode(final String email, final iRestCallback callback) {
        buildClient(false);
        showDialog();
        get(RESEND_API + "/" + email, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        resendActivationCode(email, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response(response, callback);
            }
        });
    }

    /**
     * Builds the body by concatenation with single-quoted keys and values; for example, phone 123
     * and code 9 give {'cellPhone': '123', 'sCode': '9'}.
     */
    private void activatePhoneNumber(final String phoneNumber, final String code, final iRestCallback callback) {
        buildClient(false);
        showDialog();
        String data = "{'cellPhone': '" + phoneNumber + "', 'sCode': '" + code + "'}";
        postJson(ACTIVATE_API, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        activatePhoneNumber(phoneNumber, code, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response(response, callback);
            }
        });
    }

    /**
     * Registers a new account with five string fields; the server expects the password under the
     * key strPassword.
     */
    public void signUp(final String email, final String password, final String phoneNumber, final String fName, final String lName, final iRestCallback callback) {
        buildClient(false);
        showDialog();
        // Values are quoted and escaped as JSON strings
        String data = String.format(Utils.locale, "{\"Email\":%s, \"strPassword\": %s, \"CellPhone\":%s, \"FirstName\":%s, \"LastName\":%s}",
                JSONObject.quote(email), JSONObject.quote(password), JSONObject.quote(phoneNumber), JSONObject.quote(fName), JSONObject.quote(lName));
        postJson(REGISTER_API, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        signUp(email, password, phoneNumber, fName, lName, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response(response, callback);
            }
        });
    }

    public void changePassword(final String password, final String newPassword, final iRestCallback callback) {
        // Passes true to buildClient, whereas the unauthenticated flows above (forgetPassword,
        // resendActivationCode, signUp) pass false.
        buildClient(true);
        showDialog();
        // Values are quoted and escaped as JSON strings
        String data = String.format(Utils.locale, "{'oldPass':%s, 'newPass': %s}", JSONObject.quote(password), JSONObject.quote(newPassword));
        postJson(CHANGE_API, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        changePassword(password, newPassword, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response(response, callback);
            }
        });
    }

    /**
     * Fetches the profile, deserializes it with the GsonHelper instance into a User and delivers
     * it through onUserLoaded on the UI thread.
     */
    public void loadUserProfile(final UserLoader callback) {
        buildClient(true);
        showDialog();
        get(USERINFO_API, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        loadUserProfile(callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is hidden before the status check, so the error path and the success
                // path both close it.
                hideDialog();
                final int code = response.code();
                if (!response.isSuccessful()) {
                    error(callback, code);
                    response.close();
                    return;
                }

                String jsonRes = GetResponseMessage(response);
                // An empty body makes Gson return null, and that null is passed unchanged to
                // onUserLoaded.
                final User user = GsonHelper.create().fromJson(jsonRes, User.class);

                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onUserLoaded(user);
                    }
                });
            }
        });
    }

    /**
     * Serializes the whole User with a plain Gson instance, not GsonHelper, and posts it; the
     * reply goes through the inherited response helper.
     */
    public void updateProfile(final User user, final iRestCallback callback) {
        buildClient(true);
        showDialog();
        Gson gson = new Gson();
        // For this non-generic class the TypeToken resolves to User itself, so the output matches
        // gson.toJson(user).
        Type userType = new TypeToken<User>(){}.getType();
        String data = gson.toJson(user,userType);
        Log.d("UserUpdate",data);
        postJson(UPDATE_API, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        updateProfile(user, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response(response, callback);
                response.close();
            }
        });

    }

    /**
     * The reply body is never read; a 2xx status alone triggers onUpdateProfileReady, which
     * carries no data.
     */
    public void getCertificate(final UpdateProfileReady callback, final long enrolID) {
        buildClient(true);
        showDialog();
        String END_POINT = String.format(Utils.locale, UPDATE_PROFILE_AND_CERTIFICATE, enrolID);
        get(END_POINT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getCertificate(callback, enrolID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    return;
                }
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onUpdateProfileReady();
                    }
                });
            }
        });

    }


    /**
     * Like the other callback interfaces here, it extends iRestCallback so that the same object
     * can also be passed to error and disconnected.
     */
    public interface UpdateProfileReady extends iRestCallback {
        void onUpdateProfileReady();
    }


    /**
     * Image is placed between literal quotes without escaping, so the value must contain no quote
     * or backslash characters for the body to stay valid JSON. The body is built before
     * buildClient runs.
     */
    public void UpdateUserPicture(final UpdateUserPictureReady callback, final String Image) {
        String data = "{\"Image\": \"" + Image + "\"}";
        buildClient(true);
        showDialog();
        Log.d("TAG", data);
        postJson(UPDATE_USER_PICTURE, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        UpdateUserPicture(callback, Image);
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

                // The raw reply text is passed on without parsing; the receiver interprets it.
                final String jsonRes = GetResponseMessage(response);

                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onUpdateUserPictureReady(jsonRes);
                    }
                });
            }
        });
    }


    public interface UpdateUserPictureReady extends iRestCallback {
        void onUpdateUserPictureReady(String jsonRes);
    }

    /**
     * Sends a GET to the status endpoint and passes false to buildClient, unlike
     * deleteUserMessageStatus. The reply body is ignored, and on any 2xx status the callback
     * always receives true.
     */
    public void postUserMessageStatus(final PostUserMessageStatusReady callback, final long msgID) {
        buildClient(false);
        showDialog();
        String END_POINT = String.format(Utils.locale, POST_USER_MESSAGES_STATUS, msgID);
        get(END_POINT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        postUserMessageStatus(callback, msgID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        // The boolean returned by the callback is discarded.
                        callback.onPostUserMessageStatusReady(true);
                    }
                });
            }
        });

    }

    public interface PostUserMessageStatusReady extends iRestCallback {
        boolean onPostUserMessageStatusReady(boolean bReady);
    }

    /**
     * Unlike postUserMessageStatus, this method reads the reply and passes its parsed boolean
     * value to the callback.
     */
    public void deleteUserMessageStatus(final DeleteUserMessageStatusReady callback, final long msgID) {
        buildClient(true);
        showDialog();
        String END_POINT = String.format(Utils.locale, DELETE_USER_MESSAGES_STATUS, msgID);
        get(END_POINT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        deleteUserMessageStatus(callback, msgID);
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

                final String result = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        // parseBoolean gives true only for the text true in any letter case; any
                        // other reply, including the quoted form "true" or an empty body, yields
                        // false.
                        callback.onDeleteUserMessageStatusReady(Boolean.parseBoolean(result));
                    }
                });

            }
        });

    }

    public interface DeleteUserMessageStatusReady extends iRestCallback {
        boolean onDeleteUserMessageStatusReady(boolean bReady);
    }

    /**
     * Loads the user's messages and delivers them as a list on the UI thread.
     */
    public void getUserMessages(final UserMessageListReady callback) {
        buildClient(true);
        showDialog();
        get(GET_USER_MESSAGES, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getUserMessages(callback);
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
                String json = GetResponseMessage(response);
                // Gson builds an ArrayList for a List type, which is what allows the assignment to
                // ArrayList; an empty body yields null instead of an empty list.
                final ArrayList<UserMessage> userMessages = new Gson().fromJson(json, new TypeToken<List<UserMessage>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onUserMessageListReady(userMessages);
                    }
                });
            }
        });
    }

    public interface UserMessageListReady extends iRestCallback {
        void onUserMessageListReady(ArrayList<UserMessage> userMessageList);
    }

    /**
     * The data string is posted as is, so the caller supplies the complete JSON body.
     */
    public void postContactUs(final PostContactUsReady callback, final String data) {
        buildClient(false);
        showDialog();
        postJson(POST_CONTACT_US, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        postContactUs(callback, data);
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

                final String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        // The reply must be a bare integer: a body of 5 gives 5, while "5" in
                        // quotes or any non-numeric text throws NumberFormatException here on the
                        // UI thread.
                        callback.onPostContactUsReady(Integer.parseInt(jsonRes));
                    }
                });
            }
        });
    }

    public interface PostContactUsReady extends iRestCallback {
        void onPostContactUsReady(int Res);
    }


    /**
     * Posts the caller's device-information JSON unchanged and passes false to buildClient; the
     * raw reply goes to onFirstRunReady.
     */
    public void firstRun(final FirstRunReady callback, final String jsonDeviceInfo) {
        buildClient(false);
        showDialog();
        postJson(FIRST_RUN, jsonDeviceInfo, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        firstRun(callback, jsonDeviceInfo);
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

                final String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onFirstRunReady(jsonRes);
                    }
                });
            }
        });
    }


    public interface FirstRunReady extends iRestCallback {
        void onFirstRunReady(String jsonRes);
    }

    /**
     * Shows and hides no dialog, so it can run without blocking the screen; apart from that, it
     * follows the same retry and error pattern as the other methods.
     */
    public void GetUserLastUpdate(final UserLastUpdateReady callback) {
        buildClient(true);
        get(GET_USER_LAST_UPDATE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetUserLastUpdate(callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                final String jsonRes = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        // The reply text is forwarded unparsed; the receiver decides what it
                        // means.
                        callback.onUserLastUpdateReady(jsonRes);
                    }
                });
            }
        });
    }

    public interface UserLastUpdateReady extends iRestCallback {
        void onUserLastUpdateReady(String jsonRes);
    }


    /**
     * Also runs without a dialog; the formatted address carries the token, and the raw reply goes
     * to ResultReady.onResultReady.
     */
    public void UpdateToken(final ResultReady callback, final String token) {
        buildClient(true);
        String END_POINT = String.format(Utils.locale, Update_TOKEN, token);
        get(END_POINT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        UpdateToken(callback, token);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                final String jsonRes = GetResponseMessage(response);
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
     * Receives the User parsed by loadUserProfile, which can be null when the reply body was
     * empty.
     */
    public interface UserLoader extends iRestCallback {
        void onUserLoaded(User user);
    }
}
