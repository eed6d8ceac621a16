/*
 * Loads news groups, the news of one group and a single news item from the Content API. Each
 * method builds a client, shows the dialog, GETs the endpoint and hides the dialog on both
 * outcomes. Non-2xx codes go to error, and network failures go to disconnected with a Runner that
 * repeats the call. Successful bodies are parsed by Gson into an ArrayList given to the callback
 * through runOnUi. getNewsOfGroup and getNewsByID share the NewsReady callback, so both deliver a
 * list of News.
 */
package com.telvarix.data.rest;

import android.content.Context;

import com.telvarix.data.model.News;
import com.telvarix.data.model.NewsGroup;
import com.telvarix.data.rest.interfaces.NewsReady;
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

public class ContentRestService extends RestService
{
    /**
     * The endpoint constants below are concatenated from this value at class load, so reassigning
     * it afterwards does not change them.
     */
    private static String URL_CONTENT_MANAGEMENT = ServerAddress.of("http://api.host.example/api/Content/");
    private static final String GET_ALL_NEWS_GROUP = URL_CONTENT_MANAGEMENT + "GetAllNewsGroup";
    /**
     * e.g. GroupID 4 produces ...GetNewsOfGroup?groupId=4; GET_NEWS_BY_ID fills newsId the same
     * way.
     */
    private static final String GET_NEWS_OF_GROUP = URL_CONTENT_MANAGEMENT + "GetNewsOfGroup?groupId=%d";
    private static final String GET_NEWS_BY_ID = URL_CONTENT_MANAGEMENT + "GetNewsByID?newsId=%d";

    public interface NewsGroupReady extends iRestCallback
    {
        void onNewsGroupReady(ArrayList<NewsGroup> info);
    }

    public ContentRestService(Context context)
    {
        super(context);
    }

    public void getNewsGroup(final NewsGroupReady callback)
    {
        buildClient(false);

        showDialog();
        get(GET_ALL_NEWS_GROUP, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                hideDialog();
                // Retrying calls getNewsGroup again, so the client is rebuilt and the dialog shown
                // anew.
                disconnected(new Runner()
                {
                    @Override
                    public void run()
                    {
                        getNewsGroup(callback);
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
                    // Closing after error releases the connection, since the body is never read on
                    // this path.
                    response.close();
                    return;
                }

                String s = GetResponseMessage(response);
                // ArrayList<NewsGroup> is named directly in the TypeToken, while the news methods
                // ask for List<News>; Gson returns an ArrayList in both cases.
                final ArrayList<NewsGroup> groups = new Gson().fromJson(s, new TypeToken<ArrayList<NewsGroup>>(){}.getType());

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onNewsGroupReady(groups);
                    }
                });
            }
        });
    }

    /**
     * GroupID is captured so the retry Runner requests the same group.
     */
    public void getNewsOfGroup(final NewsReady callback, final int GroupID)
    {
        buildClient(false);

        showDialog();
        get(String.format(Utils.locale, GET_NEWS_OF_GROUP, GroupID), new Callback()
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
                        getNewsOfGroup(callback, GroupID);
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

                String s = GetResponseMessage(response);

                // A malformed body makes fromJson throw inside this callback, so neither runOnUi
                // nor the NewsReady callback runs.
                final ArrayList<News> news = new Gson().fromJson(s, new TypeToken<List<News>>(){}.getType());

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        // Both news methods end in onNewsReady, so a NewsReady implementer cannot
                        // tell from the call which request produced the list.
                        callback.onNewsReady(news);
                    }
                });
            }
        });
    }

    /**
     * Although it fetches by one id, the response is parsed as a JSON array and reaches
     * onNewsReady as a list.
     */
    public void getNewsByID(final NewsReady callback, final int NewsID)
    {
        buildClient(false);

        showDialog();
        get(String.format(Utils.locale, GET_NEWS_BY_ID, NewsID), new Callback()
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
                        getNewsByID(callback, NewsID);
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
                Type newsType = new TypeToken<List<News>>(){}.getType();

                final ArrayList<News> news = gson.fromJson(GetResponseMessage(response), newsType);

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onNewsReady(news);
                    }
                });
            }
        });
    }
}
