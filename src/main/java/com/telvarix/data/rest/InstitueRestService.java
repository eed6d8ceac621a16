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
    private static final String GET_TEACHERS = URL_INSTITUTES + "teachers";
    private static final String GET_TEACHER = URL_INSTITUTES + "teacher/%d";
    private static final String GET_INSTITUTIONS = URL_INSTITUTES + "all";
    private static final String GET_INSTITUTE = URL_INSTITUTES + "institute/%d";
    private static final String GET_INSTITUTE_COURSES = URL_INSTITUTES + "courses/%d";
    private static final String GET_INSTITUTE_TEACHERS = URL_INSTITUTES + "teachers/%d";
    private static final String GET_ORGANIZATION = URL_INSTITUTES + "organization";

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

    public void getTeachersList(final TeachersListReady callback)
    {
        buildClient(false);

        showDialog();
        get(GET_TEACHERS, new Callback()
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
                        getTeachersList(callback);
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

                final ArrayList<Teacher> teachers = new Gson().fromJson(GetResponseMessage(response), new TypeToken<List<Teacher>>(){}.getType());

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onTeachersListReady(teachers);
                    }
                });
            }
        });
    }

    public void getTeacherProfile(final TeacherReady callback, final long teacherId)
    {
        buildClient(false);

        showDialog();
        get(String.format(Utils.locale, GET_TEACHER, teacherId), new Callback()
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
                        getTeacherProfile(callback, teacherId);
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

                final ArrayList<Teacher> teachers = new Gson().fromJson(GetResponseMessage(response), new TypeToken<List<Teacher>>(){}.getType());

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onTeacherReady(teachers);
                    }
                });
            }
        });
    }

    public void getInstitutions(final InstitutionsReady callback)
    {
        buildClient(false);

        showDialog();
        get(GET_INSTITUTIONS, new Callback()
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
                        getInstitutions(callback);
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

                final ArrayList<Institue> institues = new Gson().fromJson(GetResponseMessage(response), new TypeToken<List<Institue>>(){}.getType());

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onInstitutionsReady(institues);
                    }
                });
            }
        });
    }

    public void getInstitue(final InstitueReady callback, final int institueId)
    {
        buildClient(false);

        showDialog();
        get(String.format(Utils.locale, GET_INSTITUTE, institueId), new Callback()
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
                        getInstitue(callback, institueId);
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

                final Institue institue = new Gson().fromJson(GetResponseMessage(response), Institue.class);

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onInstitueReady(institue);
                    }
                });
            }
        });
    }

    public void getInstitueCourses(final CoursesReady callback, final int institueId)
    {
        buildClient(true);

        showDialog();
        get(String.format(Utils.locale, GET_INSTITUTE_COURSES, institueId), new Callback()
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
                        getInstitueCourses(callback, institueId);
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

                final ArrayList<UserCourses> courses = new Gson().fromJson(GetResponseMessage(response), new TypeToken<List<UserCourses>>(){}.getType());

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onCoursesReady(courses);
                    }
                });
            }
        });
    }

    public void getInstitueTeachers(final InstitueTeachersListReady callback, final int institueId)
    {
        buildClient(false);

        showDialog();
        get(String.format(Utils.locale, GET_INSTITUTE_TEACHERS, institueId), new Callback()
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
                        getInstitueTeachers(callback, institueId);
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

                final ArrayList<Teacher> teachers = new Gson().fromJson(GetResponseMessage(response), new TypeToken<List<Teacher>>(){}.getType());

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onInstitueTeachersListReady(teachers);
                    }
                });
            }
        });
    }

    public void GetOrganizationDetails(final OrganizationDetails callback)
    {
        buildClient(false);

        showDialog();
        get(GET_ORGANIZATION, new Callback()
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
                        GetOrganizationDetails(callback);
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

                final String data = GetResponseMessage(response);

                runOnUi(new Runner()
                {
                    @Override
                    public void run()
                    {
                        callback.onOrganizationDetailsReady(data);
                    }
                });
            }
        });
    }
}
