/*
 * Shows one question's answer thread, taking the question as Gson JSON from the launching intent
 * and loading answers through QARestService into a RecyclerView. The first request asks for page 0
 * and builds a fresh QuestionAndAnswer and adapter. Scrolling to the end fetches later pages one
 * at a time into that same model. A single input box is shared by posting and editing: editMode
 * decides whether the send button posts a new answer or updates the one chosen from the adapter.
 * Like, dislike, edit and delete come back through the adapter's CardItemClicked callbacks, and
 * deletes and edits re-run the first-page load to refresh the list.
 */
package com.telvarix.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.qa.Answer;
import com.telvarix.data.model.qa.AnswerResult;
import com.telvarix.data.model.qa.Question;
import com.telvarix.data.model.qa.QuestionAndAnswer;
import com.telvarix.data.model.qa.Result;
import com.telvarix.data.model.qa.Score;
import com.telvarix.data.model.qa.UserAnswer;
import com.telvarix.data.rest.QARestService;
import com.telvarix.data.rest.interfaces.GetAnswersReady;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.ui.adapter.QADetailsAdapter;
import com.telvarix.util.Telvarix;
import com.telvarix.util.PrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixEditText;
import com.view.TelvarixTextViewRegular;
import com.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class QADetailsActivity extends AppCompatActivity
        implements View.OnClickListener, QADetailsAdapter.CardItemClicked {
    /**
     * Model the adapter renders; it is replaced on every first-page load, and paging, posting and
     * voting all change its answer list in place.
     */
    private QuestionAndAnswer questions;
    /**
     * Question parsed from the intent; refreshes after edit or delete reload with this object, not
     * with the one held in the model.
     */
    private Question question;
    private RecyclerView qaRecycler;
    private QADetailsAdapter adapter;
    private LinearLayout loadMoreProgressbar;
    /**
     * True while no page request is running; the scroll listener starts a request only when it is
     * set, so only one page load runs at a time.
     */
    private boolean isLoaded = true;
    /**
     * Set once a later page comes back empty, which stops further paging until the next first-page
     * load clears it.
     */
    private boolean isAllGet;
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Index of the next page to ask for; page 0 comes from loadAnswers, so this is reset to 1
     * whenever that load finishes.
     */
    private int nextPage = 1;
    private TelvarixEditText answerEdt;
    private PrefManager prefManager;
    private FrameLayout loading;
    private TelvarixButtonRegular sendBtn;
    private TelvarixTextViewRegular toolbarText;
    private boolean editMode;
    /**
     * Answer text as it was when editing began, compared in editAnswer to skip a request when
     * nothing changed.
     */
    private String answerTemp;
    /**
     * Id of the answer being edited, sent with the edited text.
     */
    private long answerId;
    private AppCompatImageView backBtn;
    private AnimatedVectorDrawableCompat mCloseDrawable;
    private AnimatedVectorDrawableCompat mBackDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_details);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        loadMoreProgressbar = (LinearLayout) findViewById(R.id.load_more_progress_bar);
        prefManager = new PrefManager(this);
        setSupportActionBar(toolbar);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarText = findViewById(R.id.toolbar_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            loadV21();
        backBtn = findViewById(R.id.backBrn);
        qaRecycler = findViewById(R.id.qa_details_recycler);
        answerEdt = findViewById(R.id.response_edt);
        loading = findViewById(R.id.loading);
        // Focus goes to the input, but the keyboard is kept hidden until edit mode opens it.
        answerEdt.requestFocus();
        hideOrShowKeyboard(false);

        sendBtn = findViewById(R.id.send_answer_btn);
        sendBtn.setOnClickListener(this);
        String questionStr = getIntent().getStringExtra("Question");
        if (questionStr == null || questionStr.equals(""))
            return;
        question = new Gson().fromJson(questionStr, new TypeToken<Question>() {}.getType());
        loadAnswers(question,false);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The send button does two jobs: in edit mode it submits the edited text, otherwise it
        // posts a new answer.
        switch (id) {
            case R.id.backBrn:
                backBtnClicked();
                break;
            case R.id.send_answer_btn:
                if (editMode)
                    editAnswer();
                else
                    sendBtnClicked();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (editMode)
            cancelEdit();
        else
            super.onBackPressed();
    }

    private void backBtnClicked() {
        onBackPressed();
    }

    /**
     * Requests the first page (0) for the question and rebuilds the list from the result,
     * resetting paging state. With isRefresh true the full-screen loader is not shown here,
     * because deleteAnswer already shows it; it is hidden in every callback except success.
     */
    private void loadAnswers(final Question question,final boolean isRefresh) {
        if (!isRefresh)
        loading.setVisibility(View.VISIBLE);
        QARestService service = new QARestService(this);
        service.getCourseAnswers(question.getId(), 0, new GetAnswersReady() {
            @Override
            public void onGetAnswersReady(AnswerResult result) {
                loading.setVisibility(View.GONE);
                nextPage = 1;
                isAllGet = false;
                QuestionAndAnswer model = new QuestionAndAnswer();
                model.setAnswer(result.getAnswers());
                model.setQuestion(question);
                // The response count starts as the question's own count; addAnswers later replaces
                // it with the server's total.
                model.setResponseCount(question.getCount());
                setUpRecycler(model);
            }

            @Override
            public void unAuthorized() {
                loading.setVisibility(View.GONE);
                startActivity(new Intent(QADetailsActivity.this, SignInActivity.class));
            }

            @Override
            public void error(int errorCode) {
                loading.setVisibility(View.GONE);
                if (!isFinishing())
                Toast.makeText(QADetailsActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String str) {

            }
        });

    }

    /**
     * Installs a new adapter on the model and adds a scroll listener that loads further pages. The
     * listener reads the shared questions and adapter fields, so appended pages go into whatever
     * model was installed last.
     */
    private void setUpRecycler(final QuestionAndAnswer questions) {
        this.questions = questions;
        adapter = new QADetailsAdapter(this,questions);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        qaRecycler.setLayoutManager(layoutManager);
        qaRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        qaRecycler.setAdapter(adapter);
        adapter.setOnLikeOrDisLikeClickListener(this);

        qaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger a load.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // True once the last item is on screen. Example: 5 children visible, first
                    // visible position 15, total 20, so 5 + 15 >= 20 starts a load if none is
                    // running and paging has not ended.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount && isLoaded && !isAllGet) {
                        startLoading(loadMoreProgressbar);
                        // Cleared before the request so further scroll events cannot start a
                        // second request for the same page.
                        isLoaded = false;
                        QARestService service = new QARestService(QADetailsActivity.this);
                        service.getCourseAnswers(questions.getQuestion().getId(), nextPage, new GetAnswersReady() {
                            @Override
                            public void onGetAnswersReady(AnswerResult result) {
                                stopLoading(loadMoreProgressbar);
                                addAnswers(result);
                                adapter.notifyDataChanged();
                                // An empty page marks the end. nextPage still advances, but no
                                // later request is made until the next first-page load.
                                if (result.getAnswers().size() == 0)
                                    isAllGet = true;
                                nextPage++;
                                isLoaded = true;
                            }

                            @Override
                            public void unAuthorized() {
                                startActivity(new Intent(QADetailsActivity.this, SignInActivity.class));
                                stopLoading(loadMoreProgressbar);
                                isLoaded = true;
                            }

                            @Override
                            public void error(int errorCode) {
                                if (!isFinishing())
                                Toast.makeText(QADetailsActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                                stopLoading(loadMoreProgressbar);
                                isLoaded = true;
                            }

                            @Override
                            public void success(String str) {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Merges a new page into the model: answers repeated from earlier pages are removed first,
     * then the whole page is appended and the count becomes the server total. Example: loaded ids
     * [1,2,3] and a page [3,4] give [1,2] after removal, then [1,2,3,4].
     */
    private void addAnswers(AnswerResult additionalAnswers) {
        questions.setAnswer(getUnRepeatedAnswers(additionalAnswers.getAnswers()));
        questions.getAnswer().addAll(additionalAnswers.getAnswers());
        questions.setResponseCount(additionalAnswers.getTotalCount());
    }

    // removes loaded answers that come again in the new page
    private List<Answer> getUnRepeatedAnswers(List<Answer> additionaAnswers) {
        // This is the model's own list, so the removals change it directly; the returned list is
        // the same object.
        List<Answer> answers = questions.getAnswer();
        List<Answer> repeatedAnswers = new ArrayList<>();
        // A null or empty page leaves the list untouched.
        if (additionaAnswers == null || additionaAnswers.size() == 0)
            return answers;
        for (int i = 0; i < answers.size(); i++) {
            for (int j = 0; j < additionaAnswers.size(); j++) {
                // Answers are matched by id only, with a full nested scan of both lists.
                if (answers.get(i).getId() == additionaAnswers.get(j).getId())
                    repeatedAnswers.add(answers.get(i));
            }
        }
        // Removal happens after the scan so the list is never changed while it is being indexed.
        for (Answer answer : repeatedAnswers) {
            answers.remove(answer);
        }
        return answers;
    }

    private void startLoading(View loadMoreProgressbar) {
        // Clears the offset left by the previous stopLoading animation, so the bar reappears in
        // place.
        loadMoreProgressbar.setTranslationY(0);
        loadMoreProgressbar.setVisibility(View.VISIBLE);
    }

    private void stopLoading(final View loadMoreProgressbar) {
        // Slides the bar down by its own height over 200 ms, then hides it at 210 ms, just after
        // the slide ends, so it does not vanish mid-animation.
        loadMoreProgressbar.animate().translationY(loadMoreProgressbar.getHeight()).setDuration(200).start();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreProgressbar.setVisibility(View.GONE);
            }
        }, 210);
    }

    /**
     * Rejects input that is empty after trimming, with a toast; a reply made only of spaces counts
     * as empty.
     */
    private boolean isValid() {
        String response = answerEdt.getText().toString().trim();
        if (response.equals("")) {
            Toast.makeText(this, "ابتدا پاسخ خود را وارد کنید", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Posts the trimmed text as a new answer to the current question. On success the server reply
     * is read as the new answer's id, and a local Answer is built and put at the top instead of
     * reloading.
     */
    private void sendBtnClicked() {
        if (!isValid())
            return;
        final String answerStr = answerEdt.getText().toString().trim();
        UserAnswer userAnswer = new UserAnswer();
        userAnswer.setAnswer(answerStr);
        userAnswer.setQuestionId(questions.getQuestion().getId());
        loading.setVisibility(View.VISIBLE);
        QARestService service = new QARestService(QADetailsActivity.this);
        service.addAnswer(userAnswer, new iRestCallback() {

            @Override
            public void unAuthorized() {
                loading.setVisibility(View.GONE);
                startActivity(new Intent(QADetailsActivity.this, SignInActivity.class));
            }

            @Override
            public void error(int errorCode) {
                // If the activity is finishing, the error is ignored and the loader is left as it
                // is.
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
                Toast.makeText(QADetailsActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                loading.setVisibility(View.GONE);
                try {
                    // A reply that is not a number throws here and is caught below. The loader is
                    // already hidden, but the answer is not added and the input keeps its text.
                    long answerId = Long.valueOf(result);
                    GregorianCalendar calendar = new GregorianCalendar();
                    Answer answer = new Answer();
                    answer.setAnswer(answerStr);
                    answer.setId(answerId);
                    answer.setName(prefManager.getName());
                    // The date label is fixed text and the score starts at 0, with no vote from
                    // this user, since nothing comes back from the server except the id.
                    answer.setPersianDate("امروز");
                    answer.setScore(0);
                    answer.setMyAnswer(true);
                    answer.setMyScore(Answer.MyAnswer.None.getIndex());
                    answer.setUserType(Answer.UserType.User.getIndex());
                    answer.setUserQuestionId(questions.getQuestion().getId());
                    // Hour and minute are joined without zero padding, so 9:05 shows as "9:5".
                    answer.setTime(calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE));
                    String imagePath = Telvarix.getImageUrl(Telvarix.UserID);
                    answer.setUserImagePath(imagePath);
                    List<Answer> answers = questions.getAnswer();
                    answers.add(0, answer);
                    questions.setAnswer(answers);
                    // The shown count goes up by one to match the inserted answer.
                    questions.setResponseCount(questions.getResponseCount() + 1);
                    adapter.notifyDataChanged();
                    Toast.makeText(QADetailsActivity.this, "پاسخ شما با موفقیت اضافه شد", Toast.LENGTH_SHORT).show();
                    answerEdt.setText("");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLikeOrDisLikeClicked(final QuestionAndAnswer questions, final int position, final boolean isLike, final QADetailsAdapter adapter, final ContentLoadingProgressBar progressBar) {
        // Stops a repeat of the vote already given (like on liked, dislike on disliked) before any
        // request.
        if (!isValid(questions.getAnswer().get(position), isLike))
            return;
        final Score score = new Score();
        score.setAnswerId(questions.getAnswer().get(position).getId());
        int scoreId;
        if (questions.getAnswer().get(position).getMyScore() == Answer.MyAnswer.None.getIndex()) {
            scoreId = isLike ? Answer.MyAnswer.Like.getIndex() : Answer.MyAnswer.DisLike.getIndex();
            score.setLiked(scoreId);
        } else
            score.setLiked(Answer.MyAnswer.None.getIndex());
        progressBar.setVisibility(View.VISIBLE);
        QARestService service = new QARestService(QADetailsActivity.this);
        service.setScore(score, new iRestCallback() {
            @Override
            public void unAuthorized() {
                progressBar.setVisibility(View.INVISIBLE);
                startActivity(new Intent(QADetailsActivity.this, SignInActivity.class));
            }

            @Override
            public void error(int errorCode) {
                progressBar.setVisibility(View.INVISIBLE);
                if (!isFinishing())
                Toast.makeText(QADetailsActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    Result response = new Gson().fromJson(result, new TypeToken<Result>() {}.getType());
                    // The reply's message holds the answer's new total score. If it is not an
                    // integer, the catch leaves the answer unchanged.
                    int likeOrDislikeScore = Integer.valueOf(response.getMessage());
                    int scoreId;
                    // Applies the same rule as the request: any existing vote becomes None, and no
                    // vote becomes the tapped one.
                    if (questions.getAnswer().get(position).getMyScore() == Answer.MyAnswer.Like.getIndex()) {
                        scoreId = Answer.MyAnswer.None.getIndex();
                    } else if (questions.getAnswer().get(position).getMyScore() == Answer.MyAnswer.DisLike.getIndex()) {
                        scoreId = Answer.MyAnswer.None.getIndex();
                    } else {
                        scoreId = isLike ? Answer.MyAnswer.Like.getIndex() : Answer.MyAnswer.DisLike.getIndex();
                    }
                    questions.getAnswer().get(position).setScore(likeOrDislikeScore);
                    questions.getAnswer().get(position).setMyScore(scoreId);
                    adapter.notifyDataSetChanged();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false with a toast only when the tapped vote equals the vote already stored; all
     * other combinations pass.
     */
    private boolean isValid(Answer answer, boolean isLike) {
        if (answer.getMyScore() == Answer.MyAnswer.Like.getIndex() && isLike) {
            Toast.makeText(this, "شما از قبل رای داده اید.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (answer.getMyScore() == Answer.MyAnswer.DisLike.getIndex() && !isLike) {
            Toast.makeText(this, "شما از قبل رای داده اید.", Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    @Override
    public void onEditOrDeleteQuestionClicked(QADetailsAdapter adapter, final QuestionAndAnswer questions, final int position, boolean isEdit) {
        if (isEdit) {
            answerTemp = questions.getAnswer().get(position).getAnswer();
            answerId = questions.getAnswer().get(position).getId();
            startEdit(questions.getAnswer().get(position).getAnswer());
        } else {
            if (editMode)
                cancelEdit();
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, "حذف گفتگو", "آیا می خواهید این گفتگو را حذف کنید؟");
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dialog reports its choice only when it is dismissed; the answer is
                    // deleted unless it was cancelled.
                    if (!confirmDialog.getIsCancel())
                        deleteAnswer(questions.getAnswer().get(position).getId());
                }
            });
            if (!isFinishing())
                confirmDialog.show();
        }

    }

    /**
     * Deletes the answer by id. On success it reloads the first page as a refresh, which rebuilds
     * the list and resets paging; the loader shown here is hidden when that reload returns.
     */
    private void deleteAnswer(long id) {
        loading.setVisibility(View.VISIBLE);
        QARestService service = new QARestService(this);
        service.deleteAnswer(id, new iRestCallback() {
            @Override
            public void unAuthorized() {
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
                startActivity(new Intent(QADetailsActivity.this, SignInActivity.class));
            }

            @Override
            public void error(int errorCode) {
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
                Toast.makeText(QADetailsActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                if (isFinishing())
                    return;
                Toast.makeText(QADetailsActivity.this, "پاسخ شما با موفقیت حذف شد", Toast.LENGTH_SHORT).show();
                loadAnswers(question, true);
            }
        });
    }

    /**
     * Only called in edit mode, so answerTemp and answerId were set by
     * onEditOrDeleteQuestionClicked. Unchanged text just leaves edit mode and sends no request.
     */
    private void editAnswer() {
        if (!isValid())
            return;
        final String answerStr = answerEdt.getText().toString().trim();
        if (answerTemp.equals(answerStr)) {
            cancelEdit();
            return;
        }
        loading.setVisibility(View.VISIBLE);
        UserAnswer userAnswer = new UserAnswer();
        userAnswer.setId(answerId);
        userAnswer.setAnswer(answerStr);
        userAnswer.setQuestionId(questions.getQuestion().getId());
        QARestService service = new QARestService(this);
        service.editAnswer(userAnswer, new iRestCallback() {
            @Override
            public void unAuthorized() {
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
                startActivity(new Intent(QADetailsActivity.this, SignInActivity.class));
            }

            @Override
            public void error(int errorCode) {
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
                Toast.makeText(QADetailsActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                if (isFinishing())
                    return;
                Toast.makeText(QADetailsActivity.this, "پاسخ شما با موفقیت اصلاح شد", Toast.LENGTH_SHORT).show();
                // Edit mode is left before the reload, so the input is cleared and the send button
                // is restored even while the list refreshes.
                cancelEdit();
                loadAnswers(question, true);
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void loadV21() {
        mBackDrawable = AnimatedVectorDrawableCompat.create(this, R.drawable.close_to_back);
        mCloseDrawable = AnimatedVectorDrawableCompat.create(this, R.drawable.back_to_close);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void cancelEditV21() {
        backBtn.setImageDrawable(mBackDrawable);
        mBackDrawable.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startEditV21() {
        backBtn.setImageDrawable(mCloseDrawable);
        mCloseDrawable.start();
    }

    /**
     * Restores normal posting mode: clears the input, resets the button and toolbar text, hides
     * the keyboard, and turns the close icon back into the back arrow (animated on API 21+).
     */
    private void cancelEdit() {
        editMode = false;
        hideOrShowKeyboard(false);
        sendBtn.setText("ارسال");
        answerEdt.setText("");
        toolbarText.setText(getString(R.string.title_activity_qa));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cancelEditV21();
        else
            backBtn.setImageResource(R.drawable.ic_arrow_back);
    }

    /**
     * Does nothing if already editing, so a second edit tap cannot replace the text being edited.
     * Otherwise it fills the input with the answer and puts the cursor at the end.
     */
    private void startEdit(String currentAnswer) {
        if (editMode)
            return;
        editMode = true;
        sendBtn.setText("ویرایش");
        answerEdt.setText(currentAnswer);
        answerEdt.setSelection(currentAnswer.length());
        toolbarText.setText("ویرایش");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            startEditV21();
        else
            backBtn.setImageResource(R.drawable.ic_close);
        hideOrShowKeyboard(true);
    }

    /**
     * Opening the keyboard asks for focus on the input first and shows it only if focus was
     * granted. Closing sets the window to hide soft input and also hides it from the view that has
     * focus, if any.
     */
    private void hideOrShowKeyboard(boolean open) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        if (open) {
            if (answerEdt.requestFocus())
                inputMethodManager.showSoftInput(answerEdt, InputMethodManager.SHOW_IMPLICIT);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
