package com.telvarix.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.qa.Question;
import com.telvarix.data.model.qa.QuestionResult;
import com.telvarix.data.model.qa.Result;
import com.telvarix.data.model.qa.UserQuestion;
import com.telvarix.data.rest.QARestService;
import com.telvarix.data.rest.interfaces.GetQuestionReady;
import com.telvarix.data.rest.interfaces.iRestCallback;
import com.telvarix.ui.adapter.QAAdapter;
import com.telvarix.util.PrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.view.TelvarixButtonBold;
import com.view.dialog.AddQuestionDialog;
import com.view.dialog.ConfirmDialog;

/**
 * Shows the questions of the current course
 */
public class QAActivity extends AppCompatActivity implements View.OnClickListener,
        QAAdapter.QuestionClick, AddQuestionDialog.AddButtonClicked {

    // views
    private FrameLayout loading;
    private RecyclerView qaRecycler;
    private ConstraintLayout emptyList;
    private LinearLayout loadMoreProgressbar;
    /**
     * divider currently attached to the recycler
     */
    private DividerItemDecoration divider;
    /**
     * used for scrolling listener and loading more data
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * when recycler scrolls to end we request to get more data.
     * if recycler got more data isLoaded will be true.
     * <br/><br/>
     * example: we can't fetch new data when we fetching data; this is useful in this situation.
     */
    private boolean isLoaded = true;
    /**
     * getting more data from server. this parameter will be incremented whenever we fetch the data.
     * <br/><br/>
     * see: {@link RecyclerView.OnScrollListener#onScrolled(RecyclerView, int, int)}
     */
    private int page = 1;

    private PrefManager prefManager;
    private String titleTemp, descriptionTemp;
    /**
     * we store all qa questions in this.
     * this is our local datasource
     */
    private QuestionResult questions;
    /**
     * if all data get from server, this will be true otherwise false.
     * example: we don't need to request server when we don't data anymore
     */
    private boolean isAllGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);

        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatImageView backBtn = findViewById(R.id.backBrn);
        loadMoreProgressbar = findViewById(R.id.load_more_progress_bar);
        loading = findViewById(R.id.loading);
        // Keeps the full screen loading overlay drawn above the recycler and the empty list view.
        loading.bringToFront();
        backBtn.setOnClickListener(this);
        qaRecycler = findViewById(R.id.qa_recycler);
        emptyList = findViewById(R.id.empty_list);
        TelvarixButtonBold addQuestionButton = findViewById(R.id.add_question_btn);
        FloatingActionButton addQuestionFab = findViewById(R.id.add_question);
        addQuestionFab.setOnClickListener(this);
        addQuestionButton.setOnClickListener(this);

        prefManager = new PrefManager(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paging state goes back to its start on every resume, because the list is rebuilt from
        // page 0 and older pages no longer apply.
        resetData();
        loadQAData(true);
    }

    /**
     * get data from server
     * @param showLoading : if this parameter is true we show loading progress bar otherwise not
     */
    private void loadQAData(boolean showLoading) {
        resetData();
        if (showLoading)
            loading.setVisibility(View.VISIBLE);
        // The first request always asks for page 0, while the field page starts at 1, so the first
        // scroll load asks for page 1 and each successful load moves it on by one.
        new QARestService(this).getCourseQuestions(prefManager.getCourseId(), 0, new GetQuestionReady() {
            @Override
            public void onGetQuestionReady(QuestionResult questions) {
                loading.setVisibility(View.GONE); // stop loading

                // if data is empty
                if (isEmpty(questions == null || questions.getQuestions() == null || questions.getQuestions().size() == 0))
                    return;

                setUpRecycler(questions);
            }

            @Override
            public void error(int errorCode) {
                // No view updates or navigation once the activity is closing; the same check
                // guards the other callbacks.
                if (isFinishing())
                    return;

                loading.setVisibility(View.GONE);
                Toast.makeText(QAActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void unAuthorized() {
                if (isFinishing())
                    return;

                loading.setVisibility(View.GONE);
                startActivity(new Intent(QAActivity.this, SignInActivity.class));
            }

            @Override
            public void success(String response) { }
        });
    }

    /**
     * check user has question?
     * @param isEmpty : if question of user is empty this will be true otherwise false
     */
    private boolean isEmpty(boolean isEmpty) {

        // empty list
        if (isEmpty) {
            qaRecycler.setVisibility(View.GONE);
            emptyList.setVisibility(View.VISIBLE);
            return true;
        }

        else {
            emptyList.setVisibility(View.GONE);
            qaRecycler.setVisibility(View.VISIBLE);
            return false;
        }

    }

    private void backBtnClicked() { onBackPressed(); }

    private void addQuestionClicked() {

        AddQuestionDialog dialog = new AddQuestionDialog(this, this);
        if (!isFinishing())
            dialog.show();

    }

    /**
     * set up recycler and its adapter and do its actions
     * @param questions : data that must be set to adapters list
     */
    private void setUpRecycler(QuestionResult questions) {

        this.questions = questions;
        final QAAdapter adapter = new QAAdapter(this, questions);
        final LinearLayoutManager qaLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        qaRecycler.setLayoutManager(qaLayoutManager);
        // drop the divider and scroll listener of an earlier load
        if (divider != null)
            qaRecycler.removeItemDecoration(divider);
        divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        qaRecycler.addItemDecoration(divider);
        qaRecycler.setAdapter(adapter);
        adapter.setOnQuestionClickListener(this);

        // Each load builds a new adapter and listener. Clearing the old listeners keeps a single
        // listener, bound to the current layout manager and adapter, asking for pages.
        qaRecycler.clearOnScrollListeners();
        qaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a load, so scrolling back up never sends a
                // request.
                if (dy > 0) {
                    visibleItemCount = qaLayoutManager.getChildCount();
                    totalItemCount = qaLayoutManager.getItemCount();
                    pastVisibleItems = qaLayoutManager.findFirstVisibleItemPosition();

                    // if scroll is in end
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount && isLoaded && !isAllGet) {

                        startLoading(loadMoreProgressbar);
                        // Cleared before the request goes out and set back on every reply,
                        // including error and unAuthorized, so a failed page can be retried by
                        // scrolling again.
                        isLoaded = false;
                        new QARestService(QAActivity.this).getCourseQuestions(prefManager.getCourseId(),
                                page, new GetQuestionReady() {
                            @Override
                            public void onGetQuestionReady(QuestionResult questions) {

                                // stop loading
                                stopLoading(loadMoreProgressbar);

                                // Appends to the list held in this.questions, the result last
                                // handed to the adapter, before the adapter is told to redraw.
                                // A reply without a list, as the first load allows, adds nothing.
                                if (questions != null && questions.getQuestions() != null)
                                    addQuestions(questions);
                                adapter.notifyDataSetChanged();

                                // An empty page or one without a list marks the end of the list.
                                // page is still incremented, but no further request is made until
                                // resetData runs.
                                if (questions == null || questions.getQuestions() == null || questions.getQuestions().size() == 0)
                                    isAllGet = true;

                                ++page;
                                isLoaded = true;

                            }

                            @Override
                            public void error(int errorCode) {
                                if (!isFinishing())
                                    Toast.makeText(QAActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                                stopLoading(loadMoreProgressbar);
                                isLoaded = true;
                            }

                            @Override
                            public void unAuthorized() {
                                startActivity(new Intent(QAActivity.this, SignInActivity.class));
                                stopLoading(loadMoreProgressbar);
                                isLoaded = true;
                            }

                            @Override
                            public void success(String response) { }
                        });
                    }

                }

            }
        });

    }

    /**
     * in scroll event we send request to server and get more data.
     * after we get data we must add those data to adapter data source,
     * then the adapter is notified and its data will be updated.
     * @param questions : new data that must be added to adapter
     *                  , and get from server
     */
    private void addQuestions(QuestionResult questions) {
        this.questions.getQuestions().addAll(questions.getQuestions());
    }

    /**
     * start progress bar loading
     * @param view : that loading must be shown
     */
    private void startLoading(View view) {
        // stopLoading leaves the view shifted down by its height, so the offset is reset before it
        // is shown again.
        view.setTranslationY(0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * stop progress bar loading
     * @param view : that loading must be hide
     */
    private void stopLoading(final View view) {
        // Slides the bar out of view over 200 ms; the hide is posted at 210 ms so it runs after
        // the animation has ended.
        view.animate().translationY(view.getHeight()).setDuration(200).start();

        // delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 210);
    }

    private void resetData() {
        pastVisibleItems = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        isLoaded = true;
        isAllGet = false;
        page = 1;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // back btn clicked
            case R.id.backBrn:
                backBtnClicked();
                break;

            // open add question dialog. add question fab clicked
            case R.id.add_question:
                addQuestionClicked();
                break;

            // open add question dialog. add question btn clicked
            case R.id.add_question_btn:
                addQuestionClicked();
                break;

        }

    }

    // question clicked
    @Override
    public void onQuestionClicked(QAAdapter adapter, QuestionResult question, int position) {

        // convert particular position
        // that user clicked on that to json
        String serializedQuestion = new Gson().toJson(question.getQuestions().get(position),
                new TypeToken<Question>(){}.getType());

        // send this to QA details activity to get data and show them
        Intent intent = new Intent(this, QADetailsActivity.class);
        intent.putExtra("Question", serializedQuestion);
        startActivity(intent);

    }

    @Override
    public void onEditOrDeleteQuestionClicked(QAAdapter adapter, final QuestionResult questions,
                                              final int position, boolean isEdit) {

        // edit question
        if (isEdit) {

            // Kept so onAddButtonClicked can tell whether the user changed anything before sending
            // an edit.
            titleTemp = questions.getQuestions().get(position).getTitle();
            descriptionTemp = questions.getQuestions().get(position).getDescription();

            // The id given here comes back as qid in onAddButtonClicked when the dialog is used
            // for an edit.
            AddQuestionDialog dialog = new AddQuestionDialog(this, questions.getQuestions().get(position).getTitle(),
                    questions.getQuestions().get(position).getDescription(),
                    questions.getQuestions().get(position).getId(), this);

            if (!isFinishing())
                dialog.show();

        }

        // delete question
        else {

            // A question with a nonzero count cannot be deleted; the user gets a message and no
            // dialog opens.
            if (questions.getQuestions().get(position).getCount() != 0) {
                Toast.makeText(this, "به علت وجود پاسخ قادر به حذف نیستید", Toast.LENGTH_SHORT).show();
                return;
            }

            final ConfirmDialog confirmDialog = new ConfirmDialog(this, "حذف گفتگو",
                    "آیا می خواهید این گفتگو را حذف کنید؟");

            // if OK
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Deletion runs on dismiss unless the dialog reports a cancel, so every other
                    // way of closing it counts as confirmation.
                    if (!confirmDialog.getIsCancel())
                        deleteQuestion(questions, position);
                }
            });

            if (!isFinishing())
                confirmDialog.show();

        }

    }

    /**
     * Delete user question on the server and reload the list on success
     * @param questions : list of all questions
     * @param position : this is position of that question on recycler
     */
    private void deleteQuestion(final QuestionResult questions, final int position) {

        loading.setVisibility(View.VISIBLE);

        // The question is chosen by its position in the list passed in, so the list must not
        // change between showing the dialog and this call.
        new QARestService(this).deleteQuestion(questions.getQuestions().get(position).getId(), new iRestCallback() {
            @Override
            public void success(String res) {

                Result deleteQuestionResult = new Gson().fromJson(res, new TypeToken<Result>(){}.getType());
                Toast.makeText(QAActivity.this, deleteQuestionResult.getMessage(), Toast.LENGTH_SHORT).show();

                // user question deleted successfully
                if (deleteQuestionResult.isSuccess()) {
                    // The overlay is already visible from above, so the reload does not show it
                    // again; its reply hides it.
                    loadQAData(false);
                }

                else
                    loading.setVisibility(View.GONE);

            }

            @Override
            public void error(int errorCode) {

                if (isFinishing())
                    return;

                loading.setVisibility(View.GONE);
                Toast.makeText(QAActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void unAuthorized() {

                if (isFinishing())
                    return;

                loading.setVisibility(View.GONE);
                startActivity(new Intent(QAActivity.this, SignInActivity.class));

            }
        });

    }

    @Override
    public void onAddButtonClicked(final AddQuestionDialog dialog, String title, String description,
                                   long qid, boolean isEdit) {

        UserQuestion question = new UserQuestion();
        question.setCourseId(prefManager.getCourseId());
        question.setTitle(title);
        question.setDescription(description);

        // add new question
        if (!isEdit) {

            loading.setVisibility(View.VISIBLE);
            new QARestService(QAActivity.this).addQuestion(question, new iRestCallback() {
                @Override
                public void success(String res) {

                    if (isFinishing())
                        return;

                    // The dialog stays open until the server replies, so it only closes once the
                    // request has finished.
                    dialog.dismiss();

                    Toast.makeText(QAActivity.this, "موضوع شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                    loadQAData(false);

                }

                @Override
                public void error(int errorCode) {

                    if (isFinishing())
                        return;

                    dialog.dismiss();

                    loading.setVisibility(View.GONE);
                    Toast.makeText(QAActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void unAuthorized() {

                    if (isFinishing())
                        return;

                    dialog.dismiss();

                    loading.setVisibility(View.GONE);
                    startActivity(new Intent(QAActivity.this, SignInActivity.class));

                }
            });

        }

        // edit user question
        else {

            // user didn't change anything
            if (titleTemp.equals(title) && descriptionTemp.equals(description)) {
                dialog.dismiss();
                return;
            }

            loading.setVisibility(View.VISIBLE);
            // An edit sends the id of the existing question; a new question is sent without one.
            question.setId(qid);
            new QARestService(QAActivity.this).editQuestion(question, new iRestCallback() {
                @Override
                public void success(String res) {

                    if (isFinishing())
                        return;

                    dialog.dismiss();

                    Toast.makeText(QAActivity.this, "اطلاعات با موفقیت اصلاح شد", Toast.LENGTH_SHORT).show();
                    loadQAData(false);

                }

                @Override
                public void error(int errorCode) {

                    if (isFinishing())
                        return;

                    dialog.dismiss();

                    loading.setVisibility(View.GONE);
                    Toast.makeText(QAActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void unAuthorized() {

                    if (isFinishing())
                        return;

                    dialog.dismiss();

                    loading.setVisibility(View.GONE);
                    startActivity(new Intent(QAActivity.this, SignInActivity.class));

                }
            });

        }

    }

}
