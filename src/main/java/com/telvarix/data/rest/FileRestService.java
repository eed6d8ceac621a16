/*
 * Fetches app version info and Base64-encoded file payloads from the file-management API.
 * getLastVersion parses a JSON array of AppVersion and reports only its first entry together with
 * the service's context. getGetLatestMobileApp and getSessionRoutineFile read the whole body as
 * text and decode it from Base64 into bytes inside the runOnUi runner. All three retry through
 * disconnected with a Runner that repeats the call and send non-2xx codes to error; only
 * getSessionRoutineFile shows and hides the dialog.
 */
package com.telvarix.data.rest;

import android.content.Context;
import android.util.Log;

import com.telvarix.data.model.AppVersion;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.kobjects.base64.Base64;

public class FileRestService extends RestService
{
    private static String URL_FILE_MANAGEMENT = ServerAddress.of("https://api.host.example/api/FileManagement/");
    private static final String GET_LATEST_APP_VERSION = URL_FILE_MANAGEMENT + "GetLatestAppVersion";
    /**
     * e.g. VersionCode 42 and DeviceID abc give ...GetLatestMobileApp?versionId=42&deviceId=abc;
     * DeviceID is inserted as given, with no URL encoding.
     */
    private static final String GET_LATEST_MOBILE_APP = URL_FILE_MANAGEMENT + "GetLatestMobileApp?versionId=%d&deviceId=%s";
    private static final String GET_Session_Routine_File = URL_FILE_MANAGEMENT + "GetContentFile?contentId=%d";

    public FileRestService(Context context)
    {
        super(context);
    }

    public interface CourseContentFileReady extends iRestCallback
    {
        /**
         * data is the decoded bytes of the Base64 body text.
         */
        void onCourseContentFileReady(byte[] data);
    }

    /**
     * Private, with the same retry and error handling as the public methods; contentID fills
     * contentId, e.g. 15 gives GetContentFile?contentId=15.
     */
    private void getSessionRoutineFile(final CourseContentFileReady callback, final long contentID)
    {
        buildClient(false);

        showDialog();
        get(String.format(Utils.locale, GET_Session_Routine_File, contentID), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                hideDialog();
                disconnected(new Runner()
                {
                    @Override
                    public void run()
                    {
                        getSessionRoutineFile(callback, contentID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                hideDialog();
                if (!response.isSuccessful())
                {
                    // As in the public methods, the unread response is closed right after error.
                    error(callback, response.code());
                    response.close();
                    return;
                }

                // jsonRes is not parsed as JSON; the whole body text is treated as Base64 and
                // decoded in the runner.
                final String jsonRes = GetResponseMessage(response);

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        // Base64 to bytes array
                        callback.onCourseContentFileReady(Base64.decode(jsonRes));
                    }
                });
            }
        });
    }

    public interface GetLatestAppVersionReady extends iRestCallback
    {
        /**
         * Receives the first AppVersion of the server's list and a context.
         */
        void onGetLatestAppVersionReady(AppVersion info, Context applicationContext);
    }

    public void getLastVersion(final GetLatestAppVersionReady callback)
    {
        buildClient(false);

        // No showDialog/hideDialog pair is used for this request or for getGetLatestMobileApp.
        Log.d("TAG", GET_LATEST_APP_VERSION);
        get(GET_LATEST_APP_VERSION, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                disconnected(new Runner()
                {
                    @Override
                    public void run()
                    {
                        getLastVersion(callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (!response.isSuccessful())
                {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                String s = GetResponseMessage(response);

                final ArrayList<AppVersion> appVersion = new Gson().fromJson(s, new TypeToken<ArrayList<AppVersion>>(){}.getType());

                // An empty array ends the request silently: neither the ready callback nor error
                // is invoked.
                if(appVersion.size() > 0)
                {
                    runOnUi(new Runner()
                    {
                        @Override
                        public void run()
                        {
                            // context is inherited from RestService and is passed as the
                            // interface's applicationContext argument.
                            callback.onGetLatestAppVersionReady(appVersion.get(0), context);
                        }
                    });
                }
            }
        });
    }

    public interface GetLatestMobileAppReady extends iRestCallback
    {
        void onGetLatestMobileAppReady(byte[] data);
    }

    /**
     * The only method in these services that calls buildClient(true); the full file arrives as one
     * Base64 string and is then held again as the decoded byte array.
     */
    public void getGetLatestMobileApp(final GetLatestMobileAppReady callback, final int VersionCode, final String DeviceID) throws OutOfMemoryError
    {
        buildClient(true);

        get(String.format(Utils.locale, GET_LATEST_MOBILE_APP, VersionCode, DeviceID), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                disconnected(new Runner()
                {
                    @Override
                    public void run()
                    {
                        // A retry re-downloads the whole file with the same VersionCode and
                        // DeviceID.
                        getGetLatestMobileApp(callback, VersionCode, DeviceID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (!response.isSuccessful())
                {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                final String jsonRes = GetResponseMessage(response);

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        // Base64 to bytes array
                        callback.onGetLatestMobileAppReady(Base64.decode(jsonRes));
                    }
                });
            }
        });
    }
}
