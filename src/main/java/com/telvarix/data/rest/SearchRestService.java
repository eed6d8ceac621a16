/*
 * Runs four search queries against the server's search endpoints, one each for result counts,
 * courses, teachers and content items. Each public method calls buildClient, shows the progress
 * dialog, fills an endpoint template with the URL-encoded search text and issues the request
 * through the inherited get. The OkHttp callback first hides the dialog. It then reports a failure
 * through disconnected or error, or parses the JSON body with Gson into a typed list and hands it
 * to the caller's listener through runOnUi. All four methods share the endpoint constants and the
 * encoding helper.
 */
package com.telvarix.data.rest;

import android.content.Context;

import com.telvarix.data.model.News;
import com.telvarix.data.model.Search;
import com.telvarix.data.model.Teacher;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.interfaces.CoursesReady;
import com.telvarix.data.rest.interfaces.NewsReady;
import com.telvarix.data.rest.interfaces.TeachersListReady;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SearchRestService extends RestService {

    public SearchRestService(Context context) {
        super(context);
    }

    /**
     * Requests result counts, and the listener receives a list of Search items parsed from a JSON
     * array. buildClient gets false here, as in the teachers and contents queries, while the
     * courses query passes true.
     */
    public void GetResultCount(final ResultCountReady callback, final String search) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, GET_COUNT_RESULT, encodeQuery(search)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is hidden first on both the failure and the response path, so every
                // showDialog is matched by a hideDialog however the request ends.
                hideDialog();
                // The Runner handed to disconnected repeats this same request with the original
                // listener and search text, so a retry shows the dialog and encodes the text
                // again.
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetResultCount(callback, search);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    // A non-2xx status goes to error with its code, and the response is closed
                    // because its body is never read on this path.
                    error(callback, response.code());
                    response.close();
                    return;
                }

                String jsonRes = GetResponseMessage(response);
                // The TypeToken keeps the generic List<Search> type past erasure. Gson's default
                // for a List target is an ArrayList, which lets the result be assigned to
                // ArrayList. Parsing happens here in the network callback, before the listener is
                // reached.
                final ArrayList<Search> result = new Gson().fromJson(jsonRes, new TypeToken<List<Search>>() {
                }.getType());
                // The parsed list is held in a final local so the anonymous Runner can capture it
                // and deliver it through runOnUi.
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onResultCountReady(result);
                    }
                });
            }
        });
    }

    /**
     * Same flow as GetResultCount, but it parses UserCourses items, and it is the one search query
     * that calls buildClient(true).
     */
    public void GetResultCourses(final CoursesReady callback, final String search) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, GET_RESULT_COURSES, encodeQuery(search)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetResultCourses(callback, search);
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
                final ArrayList<UserCourses> courses = new Gson().fromJson(jsonRes, new TypeToken<List<UserCourses>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onCoursesReady(courses);
                    }
                });
            }
        });
    }

    /**
     * Same flow, parsing Teacher items for onTeachersListReady.
     */
    public void GetResultTeachers(final TeachersListReady callback, final String search) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, GET_RESULT_TEACHERS, encodeQuery(search)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetResultTeachers(callback, search);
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
                final ArrayList<Teacher> teachers = new Gson().fromJson(jsonRes, new TypeToken<List<Teacher>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onTeachersListReady(teachers);
                    }
                });
            }
        });
    }

    /**
     * Same flow, parsing News items for onNewsReady.
     */
    public void GetResultContents(final NewsReady callback, final String search) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, GET_RESULT_CONTENTS, encodeQuery(search)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetResultContents(callback, search);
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
                final ArrayList<News> news = new Gson().fromJson(jsonRes, new TypeToken<List<News>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onNewsReady(news);
                    }
                });
            }
        });
    }

    // Escapes the search text so it stays a single query parameter value.
    private static String encodeQuery(String value) {
        // A null search stays null, and String.format then writes the four letters null into the
        // query, giving search=null.
        if (value == null) {
            return null;
        }
        try {
            // Percent-encodes reserved characters and turns spaces into plus signs. For example, a
            // b&c becomes a+b%26c, so an ampersand in the text cannot start a second parameter.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // text is not expected to run.
            return value;
        }
    }

    /**
     * Static fields initialize in textual order. Moving this below the templates would leave it
     * null while they are built, and each template would start with null.
     */
    private static String URL_SEARCH_MANAGEMENT = ServerAddress.of("https://api.edu-portal.example/api/Search/");

    /**
     * Each %s receives text that has already been encoded.
     */
    private static final String GET_COUNT_RESULT = URL_SEARCH_MANAGEMENT + "GetCountResult?search=%s";
    private static final String GET_RESULT_COURSES = URL_SEARCH_MANAGEMENT + "GetResultCourses?search=%s";
    private static final String GET_RESULT_TEACHERS = URL_SEARCH_MANAGEMENT + "GetResultTeachers?search=%s";
    private static final String GET_RESULT_CONTENTS = URL_SEARCH_MANAGEMENT + "GetResultContents?search=%s";

    /**
     * Listener for GetResultCount, whose callback takes the parsed Search list.
     */
    public interface ResultCountReady extends iRestCallback {
        void onResultCountReady(ArrayList<Search> result);
    }

}
