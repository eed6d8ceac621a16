/*
 * Client for the course question-and-answer endpoints. Each public method serializes its arguments
 * with Gson, sends them through the inherited RestService client, and reports back on the main
 * thread through a callback. Every request is a JSON POST except the activity check, which is a
 * GET. Every method calls buildClient(true) first, so the request carries the stored token when
 * one exists. On a network failure, disconnected() gets a Runner that calls the same method again
 * with the same arguments, so a retry rebuilds the client and resends an identical body. Replies
 * go through the shared response() handler, through GetResponseMessage for quote stripping, or are
 * read inline.
 */
package com.telvarix.data.rest;

import android.content.Context;
import android.util.Log;

import com.telvarix.data.model.qa.AnswerBody;
import com.telvarix.data.model.qa.AnswerResult;
import com.telvarix.data.model.qa.Delete;
import com.telvarix.data.model.qa.QuestionBody;
import com.telvarix.data.model.qa.QuestionResult;
import com.telvarix.data.model.qa.Score;
import com.telvarix.data.model.qa.UserAnswer;
import com.telvarix.data.model.qa.UserQuestion;
import com.telvarix.data.rest.interfaces.GetAnswersReady;
import com.telvarix.data.rest.interfaces.GetQuestionReady;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class QARestService extends RestService {

    /**
     * Base of every endpoint constant below. It must stay declared above them, because static
     * final fields initialize in textual order and a base declared later would still be null when
     * they are concatenated.
     */
    private static final String CourseQuestionsAddress = ServerAddress.of("https://api.qa-service.example/api/CourseQuestions/");

    /**
     * RestService keeps this context. disconnected() casts it to Activity, so with any other
     * context a network failure becomes error(callback, -1) instead of the retry dialog.
     */
    public QARestService(Context context) {
        super(context);
    }

    /**
     * Posts the question to ADD_QUESTION while a loading indicator is shown. The response is
     * handled inline, in the same steps as response(): hide the indicator, map a non-2xx status
     * through error(), otherwise deliver the body to callback.success on the main thread.
     */
    public void addQuestion(UserQuestion userQuestion, final iRestCallback callback){
        buildClient(true);
        // showDialog runs on the calling thread, unlike hideDialog, and it touches views, so
        // addQuestion has to be called from the main thread.
        showDialog();
        Gson gson = new Gson();
        String json = gson.toJson(userQuestion,new TypeToken<UserQuestion>() {}.getType());
        postJson(ADD_QUESTION, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The indicator is hidden before disconnected() so it does not stay visible behind
                // the not-connected dialog. A retry calls addQuestion again, which shows it anew.
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        addQuestion(userQuestion,callback);
                    }
                },callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                hideDialog();
                int code = response.code();
                // Any status outside 200–299 goes to error(). For example, 401 becomes
                // callback.unAuthorized(), 400 becomes callback.error(1), and 404 becomes
                // callback.error(-1).
                if( ! response.isSuccessful()){
                    error(callback,code);
                    return;
                }
                try {
                    String result = response.body().string();
                    // The body goes through Telvarix.persianToEnglish, as it does in the shared
                    // response() handler.
                    result = Telvarix.persianToEnglish(result);
                    success(callback, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while reading the body is reported as the generic code exception
                    // (-1), not as an HTTP status.
                    error(callback,exception);
                } finally {
                    // Closing in finally releases the connection whether reading the body
                    // succeeded or threw.
                    response.close();
                }
            }
        });
    }


    /**
     * Posts the answer to ADD_ANSWER without showing a loading indicator. The reply goes to the
     * shared response() handler, which decodes status and body the same way addQuestion does
     * inline.
     */
    public void addAnswer(final UserAnswer userAnswer,final iRestCallback callback){
        buildClient(true);
        Gson gson = new Gson();
        String json = gson.toJson(userAnswer,new TypeToken<UserAnswer>() {}.getType());
        // The serialized answer is written to the debug log under the tag TAG before it is sent.
        Log.d("TAG",json);
        postJson(ADD_ANSWER, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        addAnswer(userAnswer,callback);
                    }
                },callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response(response,callback);
            }
        });
    }

    /**
     * Requests one page of a course's questions. Success bypasses iRestCallback.success and hands
     * a parsed QuestionResult to onGetQuestionReady. page is passed to the server unchanged.
     */
    public void getCourseQuestions(final long courseId, final int page, final GetQuestionReady callback){
        buildClient(true);
        QuestionBody questionBody = new QuestionBody();
        questionBody.setCourseId(courseId);
        questionBody.setPage(page);
        // Page size is fixed at 8, here and in getCourseAnswers, so each request asks the server
        // for at most eight items.
        questionBody.setCount(8);
        Gson gson = new Gson();
        String json = gson.toJson(questionBody,new TypeToken<QuestionBody>(){}.getType());
        postJson(GET_COURSE_QUESTIONS, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getCourseQuestions(courseId,page,callback);
                    }
                },callback);
            }

            // Declared throws IOException because GetResponseMessage can throw while reading the
            // body. That exception goes to OkHttp, not to callback.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if(!response.isSuccessful()){
                    error(callback,code);
                    // Closed here because this early return skips GetResponseMessage, which closes
                    // the body on the success path.
                    response.close();
                    return;
                }
                String result = GetResponseMessage(response);
                // Gson maps the unquoted body to QuestionResult on the OkHttp worker thread. Only
                // the hand-off to the callback is posted with runOnUi.
                final QuestionResult questionResult = new Gson().fromJson(result, new TypeToken<QuestionResult>() {}.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onGetQuestionReady(questionResult);
                    }
                });
            }
        });
    }

    /**
     * Same flow as getCourseQuestions, keyed by questionId and returning an AnswerResult to
     * onGetAnswersReady.
     */
    public void getCourseAnswers(final long questionId, final int page, final GetAnswersReady callback){
        buildClient(true);
        AnswerBody answerBody = new AnswerBody();
        answerBody.setQuestionId(questionId);
        answerBody.setPage(page);
        answerBody.setCount(8);
        Gson gson = new Gson();
        String json = gson.toJson(answerBody,new TypeToken<AnswerBody>(){}.getType());
        postJson(GET_COURSE_ANSWERS, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        getCourseAnswers(questionId,page,callback);
                    }
                },callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if(!response.isSuccessful()){
                    error(callback,code);
                    response.close();
                    return;
                }
                String result = GetResponseMessage(response);
                final AnswerResult questionResult = new Gson().fromJson(result, new TypeToken<AnswerResult>() {}.getType());
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onGetAnswersReady(questionResult);
                    }
                });
            }
        });
    }

    /**
     * Asks whether a course has new activity with a GET whose query string carries courseId. The
     * outcome reaches onCheckNewActivity as a boolean.
     */
    public void checkNewActivity(final long courseId, final CheckNewActivity callback){
        buildClient(true);
        // Locale.US keeps %d in ASCII digits whatever the device locale. For example, courseId 42
        // gives a URL ending in CheckNewActivity?courseId=42.
        String url = String.format(Locale.US,CHECK_NEW_ACTIVITY,courseId);
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        checkNewActivity(courseId,callback);
                    }
                },callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(!response.isSuccessful()){
                    error(callback,response.code());
                    response.close();
                    return;
                }
                boolean r = false;
                try {
                    // Boolean.parseBoolean returns true only for the text true, in any letter
                    // case. The raw body is parsed without the quote stripping of
                    // GetResponseMessage. Any other body, or an IOException while reading, leaves
                    // r false, so a successful status always yields a value.
                    r = Boolean.parseBoolean(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // r is reassigned above, so the anonymous Runner needs this final copy to capture
                // it.
                final boolean finalResult = r;
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.onCheckNewActivity(finalResult);
                    }
                });
            }
        });
    }

    /**
     * Posts a Score to SCORING and routes the reply through response(), with no loading indicator.
     */
    public void setScore(final Score score, final iRestCallback callback){
        buildClient(true);
        String json = new Gson().toJson(score,new TypeToken<Score>() {}.getType());
        postJson(SCORING, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        setScore(score,callback);
                    }
                },callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response(response,callback);
            }
        });
    }

    /**
     * All endpoints share CourseQuestionsAddress. CHECK_NEW_ACTIVITY alone is a format string
     * whose %d is filled with the course id. The others are used verbatim as POST targets.
     */
    private static final String ADD_QUESTION = CourseQuestionsAddress + "AddQuestion";
    private static final String GET_COURSE_QUESTIONS = CourseQuestionsAddress + "getQuestions";
    private static final String ADD_ANSWER = CourseQuestionsAddress + "AddAnswer";
    private static final String GET_COURSE_ANSWERS = CourseQuestionsAddress + "getAnswers";
    private static final String CHECK_NEW_ACTIVITY = CourseQuestionsAddress + "CheckNewActivity?courseId=%d";
    private static final String SCORING = CourseQuestionsAddress + "Scoring";
    private static final String DELETE_QUESTION = CourseQuestionsAddress + "DeleteQuestion";
    private static final String EDIT_QUESTION = CourseQuestionsAddress + "EditQuestion";
    private static final String DELETE_ANSWER = CourseQuestionsAddress + "DeleteAnswer";
    private static final String EDIT_ANSWER = CourseQuestionsAddress + "EditAnswer";

    /**
     * Extends iRestCallback so that error() and disconnected() can report to it. The parsed result
     * comes through onCheckNewActivity rather than success.
     */
    public interface CheckNewActivity extends iRestCallback{
        void onCheckNewActivity(boolean hasNewActivity);
    }

    /**
     * Mirrors addQuestion step for step, including the loading indicator and the inline response
     * handling, but posts to EDIT_QUESTION.
     */
    public void editQuestion(final UserQuestion userQuestion, final iRestCallback callback) {
        buildClient(true);
        showDialog();
        Gson gson = new Gson();
        String json = gson.toJson(userQuestion, new TypeToken<UserQuestion>() {
        }.getType());
        postJson(EDIT_QUESTION, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDialog();
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        editQuestion(userQuestion, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                hideDialog();
                int code = response.code();
                if ( ! response.isSuccessful()) {
                    error(callback, code);
                    return;
                }
                try {
                    String result = response.body().string();
                    result = Telvarix.persianToEnglish(result);
                    success(callback, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    error(callback, exception);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Sends only the id, wrapped in a Delete body, to DELETE_QUESTION. On success the reply goes
     * through GetResponseMessage, which removes surrounding quotes and closes the body. The text
     * then reaches callback.success directly on the main thread.
     */
    public void deleteQuestion(final long id, final iRestCallback callback){
        Delete delete = new Delete();
        delete.setId(id);
        buildClient(true);
        String json = new Gson().toJson(delete,new TypeToken<Delete>() {}.getType());
        postJson(DELETE_QUESTION, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        deleteQuestion(id, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!response.isSuccessful()){
                    error(callback,response.code());
                    // Closed explicitly because this early return skips GetResponseMessage.
                    response.close();
                    return;
                }
                final String result = GetResponseMessage(response);
                runOnUi(new Runner() {
                    @Override
                    public void run() {
                        callback.success(result);
                    }
                });
            }
        });
    }

    /**
     * Like editQuestion but without the loading indicator, posting the answer to EDIT_ANSWER.
     */
    public void editAnswer(final UserAnswer userAnswer, final iRestCallback callback) {
        buildClient(true);
        String json = new Gson().toJson(userAnswer, new TypeToken<UserAnswer>() {
        }.getType());
        postJson(EDIT_ANSWER, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        editAnswer(userAnswer, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                if ( ! response.isSuccessful()) {
                    error(callback, code);
                    return;
                }
                try {
                    String result = response.body().string();
                    result = Telvarix.persianToEnglish(result);
                    success(callback, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    error(callback, exception);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Same request as deleteQuestion, sent to DELETE_ANSWER. Here the reply is read raw and passed
     * through persianToEnglish with no quote stripping, so a JSON string body reaches
     * callback.success with its quotes.
     */
    public void deleteAnswer(final long id, final iRestCallback callback){
        Delete delete = new Delete();
        delete.setId(id);
        buildClient(true);
        String json = new Gson().toJson(delete,new TypeToken<Delete>() {}.getType());
        postJson(DELETE_ANSWER, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                disconnected(new Runner() {
                    @Override
                    public void run() {
                        deleteAnswer(id, callback);
                    }
                }, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                if ( ! response.isSuccessful()) {
                    error(callback, code);
                    return;
                }
                try {
                    String result = response.body().string();
                    result = Telvarix.persianToEnglish(result);
                    success(callback, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    error(callback, exception);
                } finally {
                    response.close();
                }
            }

        });
    }
}
