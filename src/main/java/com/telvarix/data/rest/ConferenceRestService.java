/*
 * Fetches conference lists, schedules and saloons from the Conference API and hands each parsed
 * list to a typed callback. Every method builds a client, shows the dialog, issues a GET and hides
 * the dialog on either outcome. Non-2xx codes are reported through error; otherwise the JSON array
 * is parsed with Gson and delivered through runOnUi. On a network failure each method passes
 * disconnected the callback and a Runner that repeats the same call with the same arguments.
 */
package com.telvarix.data.rest;

import android.content.Context;

import com.telvarix.data.model.Conference;
import com.telvarix.data.model.ConferenceSaloon;
import com.telvarix.data.model.ConferenceSchedule;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ConferenceRestService extends RestService
{
    /**
     * ServerAddress.of receives the base URL; the three endpoint constants are built from its
     * result when the class loads.
     */
    private static final String URL_CONFERENCE_MANAGEMENT = ServerAddress.of("http://api.host.example/api/Conference/");
    private static final String GET_CONFERENCES = URL_CONFERENCE_MANAGEMENT + "GetConferenceInfo";
    /**
     * Both placeholders are %d, e.g. ConferenceID 12 and saloonID 3 give
     * ...GetConferenceSchedule?strConfId=12&saloonId=3.
     */
    private static final String GET_CONFERENCES_SCHEDULE = URL_CONFERENCE_MANAGEMENT + "GetConferenceSchedule?strConfId=%d&saloonId=%d";
    private static final String GET_CONFERENCES_SALOON = URL_CONFERENCE_MANAGEMENT + "GetConferenceSaloon?saloonId=%d";

    /**
     * Each callback interface adds one success method to iRestCallback; the same callback object
     * is what error and disconnected receive on failure.
     */
    public interface ConferenceReady extends iRestCallback
    {
        void onConferencesReady(ArrayList<Conference> conferences);
    }

    public interface ConferenceScheduleReady extends iRestCallback
    {
        void onConferenceScheduleReady(ArrayList<ConferenceSchedule> confSchedule);
    }

    public interface ConferenceSaloonReady extends iRestCallback
    {
        void onConferenceSaloonReady(ArrayList<ConferenceSaloon> confSaloon);
    }

    public ConferenceRestService(Context context)
    {
        super(context);
    }

    public void getConferences(final ConferenceReady callback)
    {
        buildClient(false);

        // showDialog here is paired with hideDialog as the first step in both onFailure and
        // onResponse.
        showDialog();
        get(GET_CONFERENCES, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                hideDialog();
                // The Runner re-enters getConferences with the same callback, which rebuilds the
                // client and shows the dialog again.
                disconnected(new Runner()
                {
                    @Override
                    public void run()
                    {
                        getConferences(callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                hideDialog();
                if (!response.isSuccessful())
                {
                    // error is handed the callback and HTTP code, then the unread response is
                    // closed so its connection is released.
                    error(callback, response.code());
                    response.close();

                    return;
                }

                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<Conference> type; Gson
                // fills a List type with an ArrayList, which makes the ArrayList assignment work.
                Type confType = new TypeToken<List<Conference>>(){}.getType();

                // If the text given to Gson is empty, fromJson returns null, which reaches the
                // callback unchanged.
                final ArrayList<Conference> conference = gson.fromJson(GetResponseMessage(response), confType);

                // The parsed list is delivered through runOnUi rather than from inside this OkHttp
                // callback.
                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onConferencesReady(conference);
                    }
                });
            }
        });
    }

    /**
     * Both the URL and the retry Runner use the captured ConferenceID and saloonID, so a repeat
     * asks for the same schedule.
     */
    public void getConferencesSchedules(final ConferenceScheduleReady callback, final long ConferenceID, final int saloonID)
    {
        buildClient(false);

        showDialog();
        get(String.format(Utils.locale, GET_CONFERENCES_SCHEDULE, ConferenceID, saloonID), new Callback()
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
                        getConferencesSchedules(callback, ConferenceID, saloonID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                hideDialog();
                if (!response.isSuccessful())
                {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                Gson gson = new Gson();
                Type confType = new TypeToken<List<ConferenceSchedule>>(){}.getType();

                // Same parsing as getConferences with List<ConferenceSchedule>; a malformed body
                // throws from this callback before runOnUi is reached.
                final ArrayList<ConferenceSchedule> confSchedule = gson.fromJson(GetResponseMessage(response), confType);

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onConferenceScheduleReady(confSchedule);
                    }
                });
            }
        });
    }

    /**
     * conferenceID fills the saloonId query parameter, e.g. 7 gives
     * ...GetConferenceSaloon?saloonId=7.
     */
    public void getConferenceSaloon(final ConferenceSaloonReady callback, final long conferenceID)
    {
        buildClient(false);

        showDialog();
        get(String.format(Utils.locale, GET_CONFERENCES_SALOON, conferenceID), new Callback()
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
                        getConferenceSaloon(callback, conferenceID);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                hideDialog();
                if (!response.isSuccessful())
                {
                    error(callback, response.code());
                    response.close();
                    return;
                }

                Gson gson = new Gson();
                Type confType = new TypeToken<List<ConferenceSaloon>>(){}.getType();

                final ArrayList<ConferenceSaloon> confSaloon = gson.fromJson(GetResponseMessage(response), confType);

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onConferenceSaloonReady(confSaloon);
                    }
                });
            }
        });
    }
}
