/*
 * Each public method hands fetch four things: its address, whether a token is needed, a Runner
 * that calls the same method again with the same arguments, and a Receiver that parses the reply.
 * fetch builds the client, sends a GET and, when a successful reply arrives, passes its body as a
 * string to the Receiver through runOnUi. The teacher endpoints parse with the shared teachers()
 * helper, the other lists and the single institute parse with Gson inline, and the organisation
 * reply is passed on unparsed. getInstitueCourses is the only call that asks for the token.
 */
package com.telvarix.data.rest;

import android.content.Context;

import com.telvarix.data.model.Institue;
import com.telvarix.data.model.Teacher;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.interfaces.CoursesReady;
import com.telvarix.data.rest.interfaces.InstitutionsReady;
import com.telvarix.data.rest.interfaces.TeachersListReady;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Teachers, institutes and the organisation's details. Every call shows the dialog, hides it on
 * both success and failure, and hands results to the callback on the UI thread.
 */
public class InstitueRestService extends RestService
{
    private static String URL_INSTITUTES = ServerAddress.of("http://v2.host.example/api/institutes/");
    /**
     * Each derived address is fixed from URL_INSTITUTES during class initialisation, so assigning
     * that non-final field later would not change any of them.
     */
    private static final String GET_TEACHERS = URL_INSTITUTES + "teachers";
    private static final String GET_TEACHER = URL_INSTITUTES + "teacher/%d";
    private static final String GET_INSTITUTIONS = URL_INSTITUTES + "all";
    private static final String GET_INSTITUTE = URL_INSTITUTES + "institute/%d";
    private static final String GET_INSTITUTE_COURSES = URL_INSTITUTES + "courses/%d";
    private static final String GET_INSTITUTE_TEACHERS = URL_INSTITUTES + "teachers/%d";
    private static final String GET_ORGANIZATION = URL_INSTITUTES + "organization";

    /**
     * Takes a list even for a single teacher's profile, because getTeacherProfile parses its reply
     * with teachers().
     */
    public interface TeacherReady extends iRestCallback
    {
        void onTeacherReady(ArrayList<Teacher> teachers);
    }

    public interface InstitueReady extends iRestCallback
    {
        void onInstitueReady(Institue institue);
    }

    public interface InstitueTeachersListReady extends iRestCallback
    {
        void onInstitueTeachersListReady(ArrayList<Teacher> teachers);
    }

    /**
     * Receives the raw JSON of one Organization; callers parse it themselves.
     */
    public interface OrganizationDetails extends iRestCallback
    {
        void onOrganizationDetailsReady(String data);
    }

    public InstitueRestService(Context context)
    {
        super(context);
    }

    /**
     * The Runner given to fetch calls this same method with the captured callback, so a retry
     * repeats the request unchanged; the parameters are final so that the anonymous classes can
     * capture them.
     */
    public void getTeachersList(final TeachersListReady callback)
    {
        fetch(GET_TEACHERS, false, callback, new Runner()
        {
            @Override
            public void run()
            {
                getTeachersList(callback);
            }
        }, new Receiver()
        {
            @Override
            public void receive(String body)
            {
                callback.onTeachersListReady(teachers(body));
            }
        });
    }

    public void getTeacherProfile(final TeacherReady callback, final long teacherId)
    {
        fetch(String.format(Utils.locale, GET_TEACHER, teacherId), false, callback, new Runner()
        {
            @Override
            public void run()
            {
                getTeacherProfile(callback, teacherId);
            }
        }, new Receiver()
        {
            @Override
            public void receive(String body)
            {
                callback.onTeacherReady(teachers(body));
            }
        });
    }

    public void getInstitutions(final InstitutionsReady callback)
    {
        fetch(GET_INSTITUTIONS, false, callback, new Runner()
        {
            @Override
            public void run()
            {
                getInstitutions(callback);
            }
        }, new Receiver()
        {
            @Override
            public void receive(String body)
            {
                // Gson builds an ArrayList for a List type token, which is what lets the result be
                // typed as ArrayList<Institue>.
                callback.onInstitutionsReady(new Gson().<ArrayList<Institue>>fromJson(body, new TypeToken<List<Institue>>(){}.getType()));
            }
        });
    }

    public void getInstitue(final InstitueReady callback, final int institueId)
    {
        fetch(String.format(Utils.locale, GET_INSTITUTE, institueId), false, callback, new Runner()
        {
            @Override
            public void run()
            {
                getInstitue(callback, institueId);
            }
        }, new Receiver()
        {
            @Override
            public void receive(String body)
            {
                callback.onInstitueReady(new Gson().fromJson(body, Institue.class));
            }
        });
    }

    public void getInstitueCourses(final CoursesReady callback, final int institueId)
    {
        // The only call here that passes true, so the token is requested for this address alone.
        fetch(String.format(Utils.locale, GET_INSTITUTE_COURSES, institueId), true, callback, new Runner()
        {
            @Override
            public void run()
            {
                getInstitueCourses(callback, institueId);
            }
        }, new Receiver()
        {
            @Override
            public void receive(String body)
            {
                callback.onCoursesReady(new Gson().<ArrayList<UserCourses>>fromJson(body, new TypeToken<List<UserCourses>>(){}.getType()));
            }
        });
    }

    public void getInstitueTeachers(final InstitueTeachersListReady callback, final int institueId)
    {
        fetch(String.format(Utils.locale, GET_INSTITUTE_TEACHERS, institueId), false, callback, new Runner()
        {
            @Override
            public void run()
            {
                getInstitueTeachers(callback, institueId);
            }
        }, new Receiver()
        {
            @Override
            public void receive(String body)
            {
                callback.onInstitueTeachersListReady(teachers(body));
            }
        });
    }

    public void GetOrganizationDetails(final OrganizationDetails callback)
    {
        fetch(GET_ORGANIZATION, false, callback, new Runner()
        {
            @Override
            public void run()
            {
                GetOrganizationDetails(callback);
            }
        }, new Receiver()
        {
            @Override
            public void receive(String body)
            {
                callback.onOrganizationDetailsReady(body);
            }
        });
    }

    /**
     * Shared by all three teacher endpoints; typing the result as ArrayList relies on Gson
     * building an ArrayList for a List type.
     */
    private static ArrayList<Teacher> teachers(String body)
    {
        return new Gson().fromJson(body, new TypeToken<List<Teacher>>(){}.getType());
    }

    /**
     * Receives the reply's text on the UI thread.
     */
    private interface Receiver
    {
        void receive(String body);
    }

    /**
     * GETs the address (with the token when asked), retries through disconnected() when the
     * server can't be reached, and maps failed replies through error().
     */
    private void fetch(String url, boolean token, final iRestCallback callback, final Runner retry, final Receiver receiver)
    {
        // Called on every fetch with this request's token flag, before showDialog and get.
        buildClient(token);

        // Matched by hideDialog at the top of both onFailure and onResponse, so the dialog is
        // already hidden when any error, retry or receiver path runs.
        showDialog();
        get(url, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                hideDialog();
                // Only a transport failure with no reply lands here; disconnected receives the
                // Runner that repeats the original public call with its original arguments.
                disconnected(retry, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                hideDialog();
                // A reply whose status falls outside 200 to 299, for example 404, goes to error
                // with that code, and the Receiver is never called.
                if (!response.isSuccessful())
                {
                    error(callback, response.code());
                    // Closed here because this path never reads the body; the success path hands
                    // the response to GetResponseMessage instead.
                    response.close();
                    return;
                }

                // Read on the callback's thread before switching threads, so the Runner given to
                // runOnUi captures only a plain String.
                final String body = GetResponseMessage(response);

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        receiver.receive(body);
                    }
                });
            }
        });
    }
}
