/*
 * Loads course groups and their sub-groups from the groups API and delivers each as an ArrayList
 * of GroupCourses. Unlike the other services in this package it parses with GsonHelper.create(),
 * whose naming strategy expects each JSON key to be the field name with its first letter
 * lowercased. It also reads response.body().string() directly and closes the response itself, and
 * no dialog is shown. Network failures go to disconnected with a Runner that repeats the call, and
 * non-2xx codes to error.
 */
package com.telvarix.data.rest;

import android.content.Context;
import android.util.Log;

import com.telvarix.data.model.GroupCourses;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GroupsRestService extends RestService
{
    /**
     * These are instance fields, so the URLs are built again for each GroupsRestService created.
     */
    private String baseApiAddress = ServerAddress.of("http://v2.host.example/api/groups/");
    private String allGroupsApi = baseApiAddress + "all";
    /**
     * e.g. groupID 5 gives .../groups/sub/5, with the id as a path segment rather than a query
     * value.
     */
    private String subGroupsApi = baseApiAddress + "sub/%d";

    public interface GroupCoursesLoader extends iRestCallback
    {
        void onGroupCoursesReady(ArrayList<GroupCourses> groupCourses);
    }

    public GroupsRestService(Context context)
    {
        super(context);
    }

    public void getAllGroups(final GroupCoursesLoader callback)
    {
        buildClient(false);

        Log.d("TAG", allGroupsApi);
        get(allGroupsApi, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                disconnected(new Runner()
                {
                    @Override
                    public void run()
                    {
                        // The retry calls getAllGroups again, which rebuilds the client before the
                        // new GET.
                        getAllGroups(callback);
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

                // string() reads the entire body into memory before Gson parses it.
                final ArrayList<GroupCourses> groupCourses = GsonHelper.create().fromJson(response.body().string(), new TypeToken<ArrayList<GroupCourses>>(){}.getType());
                response.close();

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onGroupCoursesReady(groupCourses);
                    }
                });
            }
        });
    }

    /**
     * groupID comes before the callback here, the reverse of the other services' methods; both are
     * captured for the retry.
     */
    public void getSubGroups(final int groupID, final GroupCoursesLoader callback)
    {
        buildClient(false);

        get(String.format(Utils.locale, subGroupsApi, groupID), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                disconnected(new Runner()
                {
                    @Override
                    public void run()
                    {
                        getSubGroups(groupID, callback);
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

                // Same parsing as getAllGroups; sub-groups come back as the same GroupCourses type
                // and reach the same onGroupCoursesReady callback.
                final ArrayList<GroupCourses> groupCourses = GsonHelper.create().fromJson(response.body().string(), new TypeToken<ArrayList<GroupCourses>>(){}.getType());
                response.close();

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onGroupCoursesReady(groupCourses);
                    }
                });
            }
        });
    }
}
