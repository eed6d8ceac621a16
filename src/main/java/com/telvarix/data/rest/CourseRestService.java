/*
 * Issues the app's course, enrolment, exam, certificate, rating and comment requests and hands
 * each result to a typed listener. Every request method follows one path: buildClient, an optional
 * showDialog, then get or postJson on a URL formatted from the address fields at the end, with an
 * OkHttp Callback that runs on a worker thread. A status outside 200–299 goes to error with its
 * code. An IOException goes to disconnected with a Runner that repeats the same call with the same
 * arguments. A good body is read, parsed with Gson where a model type exists, and delivered
 * through runOnUi. The nested interfaces are those listeners, and all of them extend
 * iRestCallback.
 */
package com.telvarix.data.rest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.telvarix.data.model.Base;
import com.telvarix.data.model.CommentsCourse;
import com.telvarix.data.model.Home;
import com.telvarix.data.model.Point;
import com.telvarix.data.model.user.Progress;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.model.user.UserSessions;
import com.telvarix.data.rest.interfaces.CoursePriceReady;
import com.telvarix.data.rest.interfaces.CoursesReady;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Adds only URL templates, request methods and listener types on top of RestService, which
 * supplies buildClient, get, postJson, the dialog calls, runOnUi, error, disconnected and context.
 */
public class CourseRestService extends RestService {

    /**
     * Passes the context straight to RestService. That context later backs the toast in Enrollment
     * and is handed to ResultCommentReady listeners.
     */
    public CourseRestService(Context context) {
        super(context);
    }


    /**
     * Loads the courses of one group from the usersAddress host and delivers them as a UserCourses
     * list to a UserCoursesLoader. Unlike getTeacherCourses, it never calls showDialog, but it
     * still calls hideDialog on both the failure and the response branch.
     */
    public void getGroupCourses(final int groupId, final UserCoursesLoader callback) {
        buildClient(true);
        // groupCoursesApi ends in group/%s, so groupId 7 yields usersAddress followed by group/7.
        // Utils.locale is passed to every String.format here, so all URLs are formatted with that
        // one locale rather than the device default.
        String s = String.format(Utils.locale, groupCoursesApi, groupId);
        Log.d("TAG", s);
        get(s, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                // The Runner re-enters getGroupCourses with the captured groupId and callback, so
                // a retry rebuilds the client and sends the very same request again. The callback
                // itself travels alongside the Runner.
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getGroupCourses(groupId, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                // OkHttp's isSuccessful is true only for codes 200 to 299. A 404, for example,
                // goes to error with 404, and onUserCoursesReady is not called for that attempt.
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    // Closing the unread response releases its connection back to OkHttp.
                    // Returning right after means the parse below never touches a closed body.
                    response.close();
                    return;
                }
                // Parsing runs here on the OkHttp worker thread with the shared GsonHelper
                // factory. The anonymous TypeToken subclass keeps the ArrayList<UserCourses>
                // element type that erasure would otherwise drop.
                final ArrayList<UserCourses> userCourses = GsonHelper.create().fromJson(GetResponseMessage(response),
                        new TypeToken<ArrayList<UserCourses>>() {
                        }.getType());
                // Only delivery moves to the UI thread, so the listener may update views. The list
                // is final so that the Runner can capture it.
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onUserCoursesReady(userCourses);

                    }
                });
            }
        });
    }

    /**
     * Fetches the home screen data as one Home object. It neither shows nor hides the dialog, so
     * the request, any retry and any error all run without one.
     */
    public void getHomeData(final GetHomeDataReady callback) {
        buildClient(true);
        get(GET_HOME_DATA, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On an IOException the Runner simply calls getHomeData again with the same
                // listener, since the request carries no arguments.
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getHomeData(callback);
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

                // The body is read once into s because it is both logged and parsed, and a
                // response body can only be consumed once.
                String s = GetResponseMessage(response);
                // This builds a fresh Gson with complex map key serialization enabled instead of
                // using GsonHelper; getExam constructs its Gson the same way.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                Type type = new TypeToken<Home>() {
                }.getType();
                Log.d("1TAG", s);
                // Parsing happens before runOnUi, so a malformed body makes Gson throw on this
                // worker thread and onHomeDataReady is never reached.
                final Home home = gson.fromJson(s, type);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onHomeDataReady(home);
                    }
                });
            }
        });
    }

    /**
     * Requests one course from the usersAddress host through courseApi (course/%d, so courseId 42
     * gives course/42). It passes the raw body string to GetCourseReady without parsing, so the
     * listener decides how to read it.
     */
    public void getCourseDetails(final long courseId, final GetCourseReady callback) {
        buildClient(true);
        // The dialog opened here is closed by hideDialog at the start of both callback branches,
        // before the status check or the retry hand-off. The same pairing holds for every method
        // below that calls showDialog.
        showDialog();
        get(String.format(Utils.locale, courseApi, courseId), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getCourseDetails(courseId, callback);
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

                final String res = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        // The string was read on the worker thread; only the handoff to the
                        // listener runs on the UI thread.
                        callback.onCourseReady(res);
                    }
                });
            }
        });
    }


    /**
     * Loads the Point list for one session of a course. It passes false to buildClient, as do
     * GetCoursePrice, getExam and GetAllCommentsCourse; every other request here passes true.
     * sessionPointsApi is content/points/%d/%s, so courseId 5 and sessionId 9 give
     * content/points/5/9.
     */
    public void getSessionPoints(final long courseId, final long sessionId, final SessionPointsLoader callback) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, sessionPointsApi, courseId, sessionId), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                // The retry keeps both ids and the listener, so the repeated request has the
                // identical URL.
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getSessionPoints(courseId, sessionId, callback);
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
                // Uses the shared GsonHelper factory, as getGroupCourses and getTeacherCourses do.
                // The other list endpoints construct a plain Gson instead.
                Gson gson = GsonHelper.create();
                Type type = new TypeToken<ArrayList<Point>>() {
                }.getType();
                final ArrayList<Point> points = gson.fromJson(GetResponseMessage(response), type);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onSessionPointsReady(points);
                    }
                });
            }
        });

    }


    /**
     * Same flow and result type as getGroupCourses, but keyed by teacher through teacherApi
     * (teacher/%d), and it shows the dialog. teacherId is not declared final yet the anonymous
     * Runner reads it, which Java 8 and later accept only while it stays effectively final;
     * assigning to it anywhere in the method would stop compilation.
     */
    public void getTeacherCourses(long teacherId, final UserCoursesLoader callback) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, teacherApi, teacherId), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getTeacherCourses(teacherId, callback);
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
                final ArrayList<UserCourses> userCourses = GsonHelper.create().fromJson(GetResponseMessage(response),
                        new TypeToken<ArrayList<UserCourses>>() {
                        }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onUserCoursesReady(userCourses);

                    }
                });
            }
        });
    }

    /**
     * Private request that loads free courses as a UserCourses list for a CoursesReady listener.
     * The retry Runner calls this same private method with the same listener.
     */
    private void GetFreeCourses(final CoursesReady callback) {
        buildClient(true);
        showDialog();

        get(GET_FREE_COURSES, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                  @Override
                                  public void run() {
                                      GetFreeCourses(callback);
                                  }
                              }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                // The TypeToken asks for a List, and Gson fills a List-typed target with an
                // ArrayList, which is why assigning the result to ArrayList<UserCourses> holds at
                // run time.
                final ArrayList<UserCourses> Courses = new Gson().fromJson(s, new TypeToken<List<UserCourses>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onCoursesReady(Courses);
                    }
                });
            }
        });
    }

    /**
     * Same shape as GetFreeCourses but aimed at GET_WITH_DISCOUNTS_COURSES, with the same List
     * parse and the same CoursesReady delivery.
     */
    private void GetWithDiscountsCourses(final CoursesReady callback) {
        buildClient(true);
        showDialog();

        get(GET_WITH_DISCOUNTS_COURSES, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     GetWithDiscountsCourses(callback);
                                 }
                             }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                // Like the other plain-Gson list parses, this relies on Gson creating an ArrayList
                // for the List type token.
                final ArrayList<UserCourses> Courses = new Gson().fromJson(s, new TypeToken<List<UserCourses>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onCoursesReady(Courses);
                    }
                });
            }
        });
    }

    /**
     * Takes the enrolment id before the course id, but GET_COURSE_SESSIONS puts courseID first, so
     * the format call below passes CourseID then EnrolID. For example, CourseID 3 and EnrolID 80
     * give courseID=3&enrolID=80. No dialog is shown or hidden.
     */
    public void getUserCourseSessions(final CourseSessionsReady callback, final long EnrolID, final long CourseID) {
        buildClient(true);

        get(String.format(Utils.locale, GET_COURSE_SESSIONS, CourseID, EnrolID), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                                  @Override
                                  public void run() {
                                      getUserCourseSessions(callback, EnrolID, CourseID);
                                  }
                              }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                // The sessions are parsed into UserSessions, the only place in this class that
                // uses that model.
                final ArrayList<UserSessions> Sessions = new Gson().fromJson(s, new TypeToken<List<UserSessions>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onCourseSessionsReady(Sessions);
                    }
                });
            }
        });
    }

    /**
     * Requests GET_USER_COURSES, which takes no query parameters, and delivers a UserCourses list
     * to MyCoursesReady without any dialog. MyCoursesReady is shared with SearchCourses,
     * GetAllNewestUserCourses and GetAllMostViews.
     */
    public void getUserCourses(final MyCoursesReady callback) {
        buildClient(true);
        Log.d("TAG", GET_USER_COURSES);
        get(GET_USER_COURSES, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     getUserCourses(callback);
                                 }
                             }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                final ArrayList<UserCourses> Courses = new Gson().fromJson(s, new TypeToken<List<UserCourses>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onMyCoursesReady(Courses);
                    }
                });
            }
        });

    }

    /**
     * GET_COURSE_LAST_UPDATE takes courseID then enrolID, which matches the argument order used
     * here. The raw body string goes to CourseLastUpdateReady with no dialog.
     */
    public void GetCourseLastUpdate(final CourseLastUpdateReady callback, final long CourseID, final long enrolID) {
        buildClient(true);
        get(String.format(Utils.locale, GET_COURSE_LAST_UPDATE, CourseID, enrolID), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     GetCourseLastUpdate(callback, CourseID, enrolID);
                                 }
                             }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                final String result = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onCourseLastUpdateReady(result);
                    }
                });
            }
        });

    }

    /**
     * Fetches the price for one course and passes the raw body string to CoursePriceReady, so
     * CourseID 12 requests GetCoursePrice?courseID=12. It is one of the four calls that pass false
     * to buildClient.
     */
    public void GetCoursePrice(final CoursePriceReady callback, final long CourseID) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, GET_COURSE_PRICE, CourseID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        GetCoursePrice(callback, CourseID);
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
                        callback.onCoursePriceReady(jsonRes);
                    }
                });
            }

        });

    }

    /**
     * Parses the reply into a single Progress object, not a list, for one enrolment, so enrolID 80
     * requests GetDetailsProgress?enrolID=80.
     */
    public void GetDetailsProgress(final ProgressDetailsReady callback, final long enrolID) {
        buildClient(true);
        showDialog();

        get(String.format(Utils.locale, GET_DETAILS_PROGRESS, enrolID), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     GetDetailsProgress(callback, enrolID);
                                 }
                             }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                final Progress progress = new Gson().fromJson(s, new TypeToken<Progress>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onProgressDetailsReady(progress);
                    }
                });
            }
        });
    }

    /**
     * Enrols the user in a course with a GET to the REGISTER_USER_TO_COURSE template. A reply body
     * of exactly [] takes a separate branch: a long toast with a fixed Persian message is shown
     * and onRegisterUserToCourseReady is not called at all.
     */
    public void Enrollment(final RegisterUserToCourseReady callback, final long CourseID) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, REGISTER_USER_TO_COURSE, CourseID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        Enrollment(callback, CourseID);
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
                // The response is closed once its string is in jsonRes, because the branch below
                // needs only that string.
                response.close();
                // equals is exact, so a body such as [ ] with a space, or [] followed by a
                // newline, does not match and is passed to the listener instead.
                if (jsonRes.equals("[]")) {
                    // Toasts need a Looper thread; OkHttp callbacks run on a worker thread
                    runOnUi(new Runner() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "برای دوره مورد نظر هیچ محتوایی ثبت نشده است، لطفا با پشتیبانی تماس بگیرید.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else
                    runOnUi(new Runner() {
                        @Override
                        public void run() {
                            callback.onRegisterUserToCourseReady(jsonRes);
                        }
                    });
            }

        });
    }

    /**
     * Loads content and sessions for one enrolment and course as a raw string. isShowLoading only
     * controls showDialog; hideDialog runs in both callback branches regardless. The retry keeps
     * the same flag, so a repeat behaves like the first call.
     */
    public void getUserCourseContentWithSessions(final GetUserCourseContentWithSessionsReady callback, final long EnrolID, final long CourseID, final boolean isShowLoading) {
        buildClient(true);
        if (isShowLoading)
            showDialog();
        // The template order is enrolID then courseID, the same order as the parameters, so
        // EnrolID 80 and CourseID 3 give enrolID=80&courseID=3.
        String s = String.format(Utils.locale, GET_USER_COURSE_CONTENT_WITH_SESSIONS, EnrolID, CourseID);
        Log.d("TAG", s);
        get(s, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getUserCourseContentWithSessions(callback, EnrolID, CourseID, isShowLoading);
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
                        callback.onGetUserCourseContentWithSessionsReady(jsonRes);
                    }
                });
            }

        });
    }

    /**
     * Fetches one exam by examID and parses it into the Base model, which ExamReady receives. It
     * passes false to buildClient.
     */
    public void getExam(final ExamReady callback, final long examID) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, GET_EXAM, examID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getExam(callback, examID);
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
                String s = GetResponseMessage(response);
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                Type type = new TypeToken<Base>() {
                }.getType();
                // As in getHomeData, a parse error is thrown here on the worker thread, before
                // anything is posted to the UI thread.
                final Base exam = gson.fromJson(s, type);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onExamReady(exam);
                    }
                });
            }

        });
    }

    /**
     * Requests payment data for an enrolment. The discount code is inserted verbatim by %s, so
     * EnrolID 80 with code ABC gives enrolID=80&discountCode=ABC, and a null DiscountCode becomes
     * the four letters null.
     */
    public void getCoursePayment(final CoursesPaymentReady callback, final long EnrolID, final String DiscountCode) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, GET_COURSE_PAYMENT, EnrolID, DiscountCode), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     getCoursePayment(callback, EnrolID, DiscountCode);
                                 }
                             }, callback
                );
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
                        callback.onCoursePaymentReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * The JSON passes through Telvarix.persianToEnglish before sending. The retry passes the
     * original jsonUserExam, so the conversion is applied once per attempt and never stacks.
     */
    public void postUserExam(final UserExamReady callback, final String jsonUserExam) {
        buildClient(true);
        showDialog();
        // The reply string is handed back through UserExamReady, the same listener type
        // updateUserExam uses, so a shared listener receives both through onUserExamReady.
        postJson(POST_USER_EXAM, Telvarix.persianToEnglish(jsonUserExam), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        postUserExam(callback, jsonUserExam);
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
                        callback.onUserExamReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Identical to postUserExam except that it targets UPDATE_USER_EXAM. Each attempt, including a
     * retry, converts the unconverted jsonUserExam argument with Telvarix.persianToEnglish.
     */
    public void updateUserExam(final UserExamReady callback, final String jsonUserExam) {
        buildClient(true);
        showDialog();
        postJson(UPDATE_USER_EXAM, Telvarix.persianToEnglish(jsonUserExam), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        updateUserExam(callback, jsonUserExam);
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
                        callback.onUserExamReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Posts exam details after the same persianToEnglish conversion and reports only success. The
     * reply body is never read, and onUserExamDetailsReady always receives true, because any
     * status outside 200–299 returns through error first.
     */
    public void postUserExamDetails(final UserExamDetailsReady callback, final String userExamDetails) {
        buildClient(true);
        showDialog();

        postJson(POST_USER_EXAM_DETAILS, Telvarix.persianToEnglish(userExamDetails), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        postUserExamDetails(callback, userExamDetails);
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
                        callback.onUserExamDetailsReady(true);
                    }
                });
            }
        });
    }

    /**
     * Private request that delivers a Point list, parsed with a plain Gson, to PointsReady. This
     * differs from getSessionPoints, which uses GsonHelper, the usersAddress host and
     * SessionPointsLoader.
     */
    private void getPoints(final PointsReady callback, final long EnrolID, final long CourseID, final long Session) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, GET_SESSION_POINT, EnrolID, CourseID, Session), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                  @Override
                                  public void run() {
                                      getPoints(callback, EnrolID, CourseID, Session);
                                  }
                              }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                final ArrayList<Point> points = new Gson().fromJson(s, new TypeToken<ArrayList<Point>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onPointsReady(points);
                    }
                });
            }
        });

    }

    /**
     * Posts user course content JSON unchanged; unlike the exam posts, it does no persianToEnglish
     * pass. The dialog is shown only when isShowDialog is set, and the retry carries that flag
     * forward.
     */
    public void PostUserCourseContent(final PostUserContentReady callback,
                                      final String jsonUserCourseContent, final boolean isShowDialog) {
        buildClient(true);
        if (isShowDialog)
            showDialog();
        Log.d("TAG", jsonUserCourseContent);
        postJson(POST_USER_COURSE_CONTENT, jsonUserCourseContent, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        PostUserCourseContent(callback, jsonUserCourseContent, isShowDialog);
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
                // The body must hold at least two comma-separated numbers. For example, 12.5,3000
                // splits into 12.5 and 3000, giving Mark 12.5 and Payment 3000, and anything after
                // a second comma is ignored. Float.valueOf runs later, inside the Runner on the UI
                // thread.
                final String[] result = GetResponseMessage(response).split(",");
                // Telvarix.Changed is a shared static flag. It is set on this worker thread only
                // after a successful status and before the listener is scheduled, so failures
                // leave it as it was.
                Telvarix.Changed = true;
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onPostUserContentReady(Float.valueOf(result[0]), Float.valueOf(result[1]));
                    }
                });
            }
        });
    }

    /**
     * Sends LEAVE_SESSION with the enrolment id, so enrolID 80 gives LeaveSession?enrolId=80, and
     * passes the raw reply string to LeaveCourseReady.
     */
    public void leaveCourse(final LeaveCourseReady callback, final long enrolID) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, LEAVE_SESSION, enrolID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        leaveCourse(callback, enrolID);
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
                                  callback.onLeaveCourseReady(jsonRes);
                              }
                          }
                );
            }
        });
    }

    /**
     * Private paged search. page is zero-based here: skip is page*12 and take is 12, so page 2
     * asks for skip=24&take=12, and type fills orderBy. A groupId above zero is sent as its
     * digits, while zero or less sends the literal null, so groupId 0 gives groupId=null.
     */
    private void SearchCourses(final MyCoursesReady callback, final int groupId, final int type, final int page) {
        buildClient(true);
        showDialog();

        get(String.format(Utils.locale, SEARCH_COURSES, type, (page * 12), 12, groupId > 0 ? "" + groupId : "null"), new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    hideDialog();
                    disconnected(new Runner() {
                                      @Override
                                      public void run() {
                                          SearchCourses(callback, groupId, type, page);
                                      }
                                  }, callback
                    );
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    hideDialog();
                    if (!response.isSuccessful()) {
                        error(callback, response.code());
                        response.close();
                        return;
                    }
                    String s = GetResponseMessage(response);
                    final ArrayList<UserCourses> Courses = new Gson().fromJson(s, new TypeToken<List<UserCourses>>() {
                    }.getType());
                    runOnUi(new Runner() {
                        @Override
                        public void run() {
                            callback.onMyCoursesReady(Courses);
                        }
                    });
                }
            }
        );
    }

    /**
     * Pages are one-based here: GET_ALL_COURSES fixes take at 12, and skip is (page-1)*12, so page
     * 1 gives skip=0 and page 3 gives skip=24. Callers need page 1 or higher for a non-negative
     * skip. The orderBy value comes from Telvarix.CourseSearchOrderBy.Newest.index().
     */
    public void GetAllNewestUserCourses(final MyCoursesReady callback, final int page) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, GET_ALL_COURSES, Telvarix.CourseSearchOrderBy.Newest.index(), (page - 1) * 12), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                  @Override
                                  public void run() {
                                      GetAllNewestUserCourses(callback, page);
                                  }
                              }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                final ArrayList<UserCourses> Courses = new Gson().fromJson(s, new TypeToken<List<UserCourses>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onMyCoursesReady(Courses);
                    }
                });
            }
        });
    }

    /**
     * Same request as GetAllNewestUserCourses, with MostViews.index() as orderBy; that value is
     * the only difference between the two, including the one-based page rule.
     */
    public void GetAllMostViews(final MyCoursesReady callback, final int page) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, GET_ALL_COURSES, Telvarix.CourseSearchOrderBy.MostViews.index(), (page - 1) * 12), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                  @Override
                                  public void run() {
                                      GetAllMostViews(callback, page);
                                  }
                              }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                final ArrayList<UserCourses> Courses = new Gson().fromJson(s, new TypeToken<List<UserCourses>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onMyCoursesReady(Courses);
                    }
                });
            }
        });
    }

    /**
     * Asks for the pay status of one enrolment and passes the raw reply string to
     * GetEnrolIsPayStatusReady; enrolID 80 gives GetEnrolIsPayStatus?enrolId=80.
     */
    public void GetEnrolIsPayStatus(final GetEnrolIsPayStatusReady callback, final long enrolID) {
        buildClient(true);
        showDialog();

        get(String.format(Utils.locale, GET_ENROL_IS_PAY_STATUS, enrolID), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     GetEnrolIsPayStatus(callback, enrolID);
                                 }
                             }, callback
                );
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
                        callback.onGetEnrolIsPayStatusReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Shares the URL shape of getCoursePayment: the enrolment id goes in through %d and
     * DiscountCode goes in verbatim through %s, so a null code is sent as null.
     */
    public void PurchaseUnpayableEnrol(final PurchaseUnPayableEnrollReady callback,
                                       final long EnrolID, final String DiscountCode) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, PURCHASE_UNPAYABLE_ENROL, EnrolID, DiscountCode), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     PurchaseUnpayableEnrol(callback, EnrolID, DiscountCode);
                                 }
                             }, callback
                );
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
                        callback.onPurchaseUnPayableEnrollReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * RENEW_COURSE takes enrolID then courseID, matching the parameter order, so enrolID 80 and
     * courseID 3 give enrolID=80&courseID=3. The raw reply goes to RenewFreeCourseReady.
     */
    public void RenewCourse(final RenewFreeCourseReady callback,
                            final long enrolID, final long courseID) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, RENEW_COURSE, enrolID, courseID), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                  @Override
                                  public void run() {
                                      RenewCourse(callback, enrolID, courseID);
                                  }
                              }, callback
                );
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
                        callback.onRenewFreeCourseReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Sends DISABLE_ENROL for one enrolment and passes the raw reply string to DisableEnrolReady.
     */
    public void DisableEnrol(final DisableEnrolReady callback, final long enrolID) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, DISABLE_ENROL, enrolID), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     DisableEnrol(callback, enrolID);
                                 }
                             }, callback
                );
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
                        callback.onDisableEnrolReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Queries CERTIFICATE_ISSUED for an enrolment. Its reply goes to onCertificateIssuedReady, the
     * same method GenerateCertificate uses, so a listener shared by both cannot tell the two
     * replies apart by method.
     */
    public void CertificateIssued(final CertificateReady callback, final long enrolID) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, CERTIFICATE_ISSUED, enrolID), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     CertificateIssued(callback, enrolID);
                                 }
                             }, callback
                );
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
                        callback.onCertificateIssuedReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Requests GENERATE_CERTIFICATE for an enrolment and, like CertificateIssued, reports through
     * CertificateReady.onCertificateIssuedReady. The formatted URL is kept in s so it can be
     * logged before the request.
     */
    public void GenerateCertificate(final CertificateReady callback, final long enrolID) {
        buildClient(true);
        showDialog();
        String s = String.format(Utils.locale, GENERATE_CERTIFICATE, enrolID);
        Log.d("TAG", "Certificate: " + s);
        get(s, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     GenerateCertificate(callback, enrolID);
                                 }
                             }, callback
                );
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
                        callback.onCertificateIssuedReady(jsonRes);
                    }
                });
            }
        });
    }

    /**
     * Loads every comment of a course as a CommentsCourse list, parsed with a plain Gson. It
     * passes false to buildClient.
     */
    public void GetAllCommentsCourse(final CommentsCourseReady callback, final long courseID) {
        buildClient(false);
        showDialog();
        get(String.format(Utils.locale, GET_ALL_COMMENTS_COURSE, courseID), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     GetAllCommentsCourse(callback, courseID);
                                 }
                             }, callback
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideDialog();
                if (!response.isSuccessful()) {
                    error(callback, response.code());
                    response.close();
                    return;
                }
                String s = GetResponseMessage(response);
                // The local variable shares the model's name; inside the TypeToken, the name is in
                // a type position and so resolves to the class.
                final ArrayList<CommentsCourse> CommentsCourse = new Gson().fromJson(s, new TypeToken<List<CommentsCourse>>() {
                }.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onCommentsCourseReady(CommentsCourse);
                    }
                });
            }
        });
    }

    /**
     * Posts the comment JSON unchanged and passes the raw reply, together with the service's
     * context, to ResultCommentReady.
     */
    public void InsertComment(final ResultCommentReady callback, final String jsonComment) {
        buildClient(true);
        showDialog();
        postJson(INSERT_COMMENT_FOR_COURSE, jsonComment, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     InsertComment(callback, jsonComment);

                                 }
                             }, callback
                );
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
                        callback.onResultCommentReady(jsonRes, context);
                    }
                });
            }

        });

    }

    /**
     * Posts rating JSON to INSERT_RATING_FOR_COURSE and reports through the same
     * ResultCommentReady method as InsertComment and GetUserRatingCourse.
     */
    public void InsertRate(final ResultCommentReady callback, final String jsonRating) {
        buildClient(true);
        showDialog();
        postJson(INSERT_RATING_FOR_COURSE, jsonRating, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     InsertRate(callback, jsonRating);

                                 }
                             }, callback
                );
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
                        callback.onResultCommentReady(jsonRes, context);
                    }
                });
            }

        });

    }

    /**
     * Reads the user's rating for one course, so courseID 3 gives GetUserRatingCourse?courseId=3.
     * It is the third request that reports through onResultCommentReady.
     */
    public void GetUserRatingCourse(final ResultCommentReady callback, final long courseID) {
        buildClient(true);
        showDialog();
        get(String.format(Utils.locale, GET_USER_RATING_COURSE, courseID), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                                 @Override
                                 public void run() {
                                     GetUserRatingCourse(callback, courseID);
                                 }
                             }, callback
                );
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
                        callback.onResultCommentReady(jsonRes, context);
                    }
                });
            }

        });

    }

    /**
     * Static and declared before the templates that concatenate it. Static initialisers run in
     * textual order, and moving this field below them would make those initialisers an illegal
     * forward reference at compile time.
     */
    private static String apiAddress = ServerAddress.of("https://api.courses.example/api/CourseManagement/");

    /**
     * These two templates are static but not final, unlike the block that follows. Each is built
     * once at class load from apiAddress.
     */
    private static String
            GET_COURSE_SESSIONS = apiAddress + "GetCourseSessionDetails?courseID=%d&enrolID=%d",
            GET_COURSE_PRICE = apiAddress + "GetCoursePrice?courseID=%d";

    /**
     * Final templates. Those with placeholders take %d ids in the order given by their query keys,
     * for example courseID then enrolID for GET_COURSE_LAST_UPDATE.
     */
    private static final String
            GET_USER_COURSES = apiAddress + "GetUserCourses",
            POST_USER_COURSE_CONTENT = apiAddress + "PostUserCourseContent",
            GET_COURSE_LAST_UPDATE = apiAddress + "GetUserCourseLastUpdate?courseID=%d&enrolID=%d",
            GET_HOME_DATA = apiAddress + "GetHomeData",
            GET_DETAILS_PROGRESS = apiAddress + "GetDetailsProgress?enrolID=%d",
            REGISTER_USER_TO_COURSE = apiAddress + "EnrolUserToCourse?courseId=%d";

    private static String
            GET_USER_COURSE_CONTENT_WITH_SESSIONS = apiAddress + "GetUserCourseContentAndSessions?enrolID=%d&courseID=%d",
            GET_EXAM = apiAddress + "GetExam?examID=%d",
            POST_USER_EXAM = apiAddress + "PostUserExamInfo",
            UPDATE_USER_EXAM = apiAddress + "UpdateUserExamInfo",
            POST_USER_EXAM_DETAILS = apiAddress + "PostUserExamDetails";

    private static final String GET_COURSE_PAYMENT = apiAddress + "GetCoursePayment?enrolID=%d&discountCode=%s";

    /**
     * SEARCH_COURSES and GET_ALL_COURSES hit the same SearchCourses endpoint. The first takes
     * orderBy, skip, take and groupId as arguments; the second fixes take at 12 and puts skip
     * last.
     */
    private static String
            LEAVE_SESSION = apiAddress + "LeaveSession?enrolId=%d",
            SEARCH_COURSES = apiAddress + "SearchCourses?orderBy=%d&skip=%d&take=%d&groupId=%s",
            GET_ALL_COURSES = apiAddress + "SearchCourses?orderBy=%d&take=12&skip=%d",
            GET_FREE_COURSES = apiAddress + "GetFreeCourses",
            GET_ENROL_IS_PAY_STATUS = apiAddress + "GetEnrolIsPayStatus?enrolId=%d";


    /**
     * PURCHASE_UNPAYABLE_ENROL mirrors GET_COURSE_PAYMENT with a %s discount slot. The rest take a
     * single enrolment id, except RENEW_COURSE, which adds courseID.
     */
    private static final String
            PURCHASE_UNPAYABLE_ENROL = apiAddress + "PurchaseUnpayableEnrol?enrolID=%d&discountCode=%s",
            RENEW_COURSE = apiAddress + "RenewCourse?enrolID=%d&courseID=%d",
            DISABLE_ENROL = apiAddress + "DisableEnrol?enrolID=%d",
            CERTIFICATE_ISSUED = apiAddress + "CertificateIssued?enrolID=%d",
            GENERATE_CERTIFICATE = apiAddress + "GenerateCertificate?enrolID=%d";

    private static String
            GET_WITH_DISCOUNTS_COURSES = apiAddress + "GetWithDiscountsCourses";

    private static final String
            GET_ALL_COMMENTS_COURSE = apiAddress + "GetAllCommentsCourse?courseID=%d",
            INSERT_COMMENT_FOR_COURSE = apiAddress + "InsertCommentForCourse",
            INSERT_RATING_FOR_COURSE = apiAddress + "InsertRatingForCourse",
            GET_USER_RATING_COURSE = apiAddress + "GetUserRatingCourse?courseId=%d",
            GET_SUBSCRIPTION_COURSES = apiAddress + "GetSubscriptionCourses",
            GET_SESSION_POINT = apiAddress + "GetSessionPoint";

    /**
     * Instance fields, initialised per object in textual order. usersAddress must come first
     * because the four templates after it prefix it. groupCoursesApi and the second slot of
     * sessionPointsApi take %s, and the other slots take %d.
     */
    private String
            usersAddress = ServerAddress.of("https://v2.courses.example/api/courses/"),
            groupCoursesApi = usersAddress + "group/%s",
            courseApi = usersAddress + "course/%d",
            sessionPointsApi = usersAddress + "content/points/%d/%s",
            teacherApi = usersAddress + "teacher/%d";


    //region Interfaces

    public interface ResultCommentReady extends iRestCallback {
        /**
         * Receives the reply string and the service's context. InsertComment, InsertRate and
         * GetUserRatingCourse all report here.
         */
        void onResultCommentReady(String jsonRes, @NonNull Context context);

    }

    /**
     * Receives the list that GetAllCommentsCourse parsed on the worker thread.
     */
    public interface CommentsCourseReady extends iRestCallback {
        void onCommentsCourseReady(ArrayList<CommentsCourse> result);

    }

    /**
     * Shared by CertificateIssued and GenerateCertificate; both deliver their raw reply through
     * this one method.
     */
    public interface CertificateReady extends iRestCallback {
        void onCertificateIssuedReady(String jsonRes);

    }

    /**
     * Receives the raw DisableEnrol reply on the UI thread.
     */
    public interface DisableEnrolReady extends iRestCallback {
        void onDisableEnrolReady(String jsonRes);

    }

    /**
     * Receives the raw RenewCourse reply on the UI thread.
     */
    public interface RenewFreeCourseReady extends iRestCallback {
        void onRenewFreeCourseReady(String jsonRes);

    }

    /**
     * Receives the raw leaveCourse reply on the UI thread.
     */
    public interface LeaveCourseReady extends iRestCallback {
        void onLeaveCourseReady(String jsonRes);

    }

    public interface PostUserContentReady extends iRestCallback {
        /**
         * Mark and Payment are the first and second comma-separated numbers of the
         * PostUserCourseContent reply.
         */
        void onPostUserContentReady(float Mark, float Payment);

    }

    public interface PointsReady extends iRestCallback {
        /**
         * Fed only by getPoints, with a list parsed by a plain Gson.
         */
        void onPointsReady(ArrayList<Point> result);
    }

    public interface PurchaseUnPayableEnrollReady extends iRestCallback {
        /**
         * Receives the raw PurchaseUnpayableEnrol reply.
         */
        void onPurchaseUnPayableEnrollReady(String jsonRes);

    }

    public interface CoursesPaymentReady extends iRestCallback {
        /**
         * Receives the raw getCoursePayment reply.
         */
        void onCoursePaymentReady(String jsonRes);

    }

    public interface UserExamDetailsReady extends iRestCallback {
        /**
         * postUserExamDetails only ever passes true; failed statuses go to error instead.
         */
        void onUserExamDetailsReady(boolean isSuccess);

    }

    public interface UserExamReady extends iRestCallback {
        /**
         * Shared by postUserExam and updateUserExam.
         */
        void onUserExamReady(String jsonRes);

    }

    public interface ExamReady extends iRestCallback {
        /**
         * Receives the Base parsed by getExam.
         */
        void onExamReady(Base exam);

    }

    public interface GetEnrolIsPayStatusReady extends iRestCallback {
        /**
         * Receives the raw GetEnrolIsPayStatus reply.
         */
        void onGetEnrolIsPayStatusReady(String jsonRes);

    }

    public interface GetUserCourseContentWithSessionsReady extends iRestCallback {
        /**
         * Receives the raw getUserCourseContentWithSessions reply, whether or not a dialog was
         * shown.
         */
        void onGetUserCourseContentWithSessionsReady(String jsonRes);

    }

    public interface GetHomeDataReady extends iRestCallback {
        /**
         * Receives the Home parsed by getHomeData.
         */
        void onHomeDataReady(Home home);

    }

    public interface GetCourseReady extends iRestCallback {
        /**
         * Despite the parameter name, this receives the unparsed JSON string from
         * getCourseDetails.
         */
        void onCourseReady(String course);

    }

    public interface RegisterUserToCourseReady extends iRestCallback {
        /**
         * Not called when the Enrollment reply is exactly []; the toast is shown instead.
         */
        void onRegisterUserToCourseReady(String jsonRes);

    }

    public interface CourseLastUpdateReady extends iRestCallback {
        /**
         * Receives the raw GetCourseLastUpdate reply.
         */
        void onCourseLastUpdateReady(String result);

    }

    public interface ProgressDetailsReady extends iRestCallback {
        /**
         * Receives the single Progress object parsed by GetDetailsProgress.
         */
        void onProgressDetailsReady(Progress progress);

    }

    public interface MyCoursesReady extends iRestCallback {
        /**
         * Fed by getUserCourses, SearchCourses, GetAllNewestUserCourses and GetAllMostViews, so an
         * implementation sees the same call for all four.
         */
        void onMyCoursesReady(ArrayList<UserCourses> courses);

    }

    public interface CourseSessionsReady extends iRestCallback {
        /**
         * Receives the UserSessions list from getUserCourseSessions.
         */
        void onCourseSessionsReady(ArrayList<UserSessions> sessions);

    }

    /**
     * Interface for the callback of getSessionPoints
     */
    public interface SessionPointsLoader extends iRestCallback {
        /**
         * The list arrives already parsed with GsonHelper on the worker thread.
         */
        void onSessionPointsReady(ArrayList<Point> points);
    }

    public interface UserCoursesLoader extends iRestCallback {
        /**
         * Fed by getGroupCourses and getTeacherCourses, both parsing with GsonHelper.
         */
        void onUserCoursesReady(ArrayList<UserCourses> userCourses);
    }

    //endregion
}
