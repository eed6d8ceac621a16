/*
 * Runs one multiple-choice exam inside its host activity. It loads the exam from local storage, or
 * fetches it from the server and stores it first, then shows an intro panel with the name,
 * question count, time limit and negative-marking setting. Starting the exam registers an attempt
 * with the server, builds one toggle-button page per question in a view flipper and may start a
 * countdown. Each Next press grades the visible page into shared counters and a details list;
 * after the last page or on timeout, CalcScore computes the score and showResult shows it and
 * posts the result and then the details. setExam, and setPassed or setScore where used, must run
 * before the activity is created, because init reads them.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telvarix.R;
import com.telvarix.data.model.Answer;
import com.telvarix.data.model.Base;
import com.telvarix.data.model.Exam;
import com.telvarix.data.model.ExamQuestions;
import com.telvarix.data.model.Question;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserExam;
import com.telvarix.data.model.user.UserExamDetails;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Calender;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixTextViewBold;
import com.view.TelvarixTextViewRegular;
import com.view.IconTextView;
import com.view.ViewFlipperIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnCheckedChangeListener so that the fragment itself receives the check changes of
 * every answer toggle on every page.
 */
public class ExamFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Filled by the Next handler and zeroed by loadExamView; CalcScore overwrites wrongCount with
     * a value derived from the other counts and the page index.
     */
    int correctCount = 0, wrongCount = 0, unansweredCount = 0;

    /**
     * The Next handler recomputes this from the four toggles before reading it, so the value left
     * by onCheckedChanged does not decide grading.
     */
    Boolean isAnswered = false;

    /**
     * Makes the toggles of one group act as radio buttons: on a check change, each child stays
     * checked only if its id equals checkedId. Every child of the group is cast to ToggleButton.
     */
    static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            for (int j = 0; j < radioGroup.getChildCount(); j++) {
                ToggleButton view = (ToggleButton) radioGroup.getChildAt(j);
                view.setChecked(view.getId() == checkedId);
            }
        }
    };
    /**
     * rdoAnswer1 to rdoAnswer4 are reassigned to the toggles of whichever page was last inflated
     * or graded. rdoSelected is the last toggle checked on any page and is compared by id during
     * grading.
     */
    private ToggleButton rdoAnswer1, rdoAnswer2,
            rdoAnswer3, rdoAnswer4, rdoSelected;
    private ParentActivity parentActionbar;

    private TextView txvTimer, txvMessage, txvResult, txvExamName, txvExamQuestionNumber,
            txvExamTimeLimit, txvExamHasNegative, txvScoreTitle;
    private LinearLayout layoutExamBottom, layoutScore;
    private RelativeLayout layoutExamInfo;
    private CountDownTimer cdt;
    private IconTextView btnNext;
    private Context mContext;
    private Exam exam;
    /**
     * currentQuestion counts from 1 and currentQuestionIndex from 0, and each Next press advances
     * both. score comes from setScore or from CalcScore.
     */
    private int numberOfQuestions, currentQuestion = 1, score;
    private byte currentQuestionIndex = 0;
    /**
     * Two digits each for hours, minutes and seconds; onTick fills it.
     */
    private static final String FORMAT = "%02d:%02d:%02d";
    private ViewFlipperIndicator viewAnimator;
    private TelvarixButtonRegular btnGotoExam, btnRetry;
    /**
     * One entry per answered question, in the order answered. It is sent as JSON only after the
     * server accepts the result update.
     */
    private ArrayList<UserExamDetails> lstUserExamDetails;
    /**
     * SelectedExam is the exam id given to setExam. userExamServerID is the attempt id returned by
     * the server in GetUserExamID and is stamped on each detail row and on the result update.
     */
    private long SelectedExam, userExamServerID;
    /**
     * When true, the intro shows the stored result in place of the start button, and showResult
     * posts nothing.
     */
    private boolean IsPassed;

    public void setExam(long selectedExam) {
        SelectedExam = selectedExam;
    }

    public void setPassed(boolean passed) {
        IsPassed = passed;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exam, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init calls getView(), which is only non-null after onCreateView, so setup waits until
        // here.
        init();
    }

    @Override
    public void onDestroy() {
        // a timed exam left before its end is not scored later on a detached fragment
        if (cdt != null)
            cdt.cancel();
        super.onDestroy();
    }

    private void init() {
        // Toasts and model objects get the application context. The host must be a ParentActivity,
        // or this cast throws.
        mContext = getActivity().getApplicationContext();
        parentActionbar = (ParentActivity) getActivity();

        layoutExamInfo = getView().findViewById(R.id.layoutExamInfo);

        exam = new Exam(getActivity());
        // The cached copy is used only when GetExam returns neither -1 nor 0 and at least one
        // question was loaded; otherwise the server path runs.
        int result = exam.GetExam(SelectedExam);
        if (result != -1 && result != 0 && exam.Question.size() != 0) {
            numberOfQuestions = exam.Question.size();

            if (parentActionbar != null)
                parentActionbar.TitleTextView.setText(exam.Name);
            ExamIntro();
        } else {
            GetExam();
        }

    }

    /**
     * Online, it downloads the exam, stores the exam, questions, exam-question links and answers
     * locally, and then reads the exam back by SelectedExam, so both paths show data from the same
     * local store. Offline, it reads local storage again and goes straight to showExam without the
     * intro.
     */
    public void GetExam() {

        if (Telvarix.IsConnected(mContext)) {

            CourseRestService crs = new CourseRestService(getActivity());
            CourseRestService.ExamReady ExamReadyImpl = new CourseRestService.ExamReady() {

                @Override
                public void success(String msg) {

                }

                @Override
                public void onExamReady(Base base) {
                    exam = new Exam(getActivity());
                    // The four stores are filled before GetExam at the end re-reads them, because
                    // that read joins questions and answers to the exam.
                    exam.Insert(base.Exam);

                    Question question = new Question(mContext);
                    question.Insert(base.Question);

                    ExamQuestions examQuestions = new ExamQuestions(mContext);
                    examQuestions.Insert(base.ExamQuestion);

                    Answer answer = new Answer(mContext);
                    answer.Insert(base.Answer);

                    exam.GetExam(SelectedExam);

                    // If the server sent no questions this is 0, and the page-building loop adds
                    // nothing.
                    numberOfQuestions = exam.Question.size();

                    ExamIntro();

                }

                @Override
                public void unAuthorized() {
                    // Sends the user to sign-in; the fragment itself is left as it is.
                    Intent i = new Intent(getActivity(), SignInActivity.class);
                    startActivity(i);
                }

                @Override
                public void error(int errorCode) {
                    // The error code is not used; every failure shows the same message.
                    Toast.makeText(mContext, getString(R.string.invalid_data),
                            Toast.LENGTH_LONG).show();
                }
            };
            crs.getExam(ExamReadyImpl, SelectedExam);

        } else {
            exam.GetExam(SelectedExam);
            showExam();
        }
    }

    /**
     * Binds the views shared by the intro and the exam screen, hides the exam area and fills the
     * intro fields. It then either offers the start button or, for an exam already passed, shows
     * the result.
     */
    private void ExamIntro() {

        layoutExamBottom = getView().findViewById(R.id.layoutExamBottom);

        viewAnimator = getView().findViewById(R.id.viewAnimator);

        txvTimer = getView().findViewById(R.id.txvTimer);
        txvMessage = getView().findViewById(R.id.txvMessage);
        txvResult = (TelvarixTextViewBold) getView().findViewById(R.id.txvScore);
        txvScoreTitle = (TelvarixTextViewBold) getView().findViewById(R.id.txvScoreTitle);
        layoutScore = getView().findViewById(R.id.layoutScore);

        txvMessage.setVisibility(View.GONE);
        layoutExamBottom.setVisibility(View.GONE);
        txvTimer.setVisibility(View.GONE);
        viewAnimator.setVisibility(View.GONE);


        txvExamName = (TelvarixTextViewRegular) getView().findViewById(R.id.txvExamName);
        txvExamName.setText(exam.Name);

        txvExamQuestionNumber = (TelvarixTextViewRegular) getView().findViewById(R.id.txvExamQuestionNumber);
        txvExamQuestionNumber.setText(String.valueOf(numberOfQuestions));

        txvExamTimeLimit = (TelvarixTextViewRegular) getView().findViewById(R.id.txvExamTimeLimit);
        // Without a time limit, a fixed label replaces the number of minutes; the negative-marking
        // field below uses fixed labels in the same way.
        txvExamTimeLimit.setText(exam.IsTimeLimt ? String.valueOf(exam.TimeLimit) : "ندارد");

        txvExamHasNegative = (TelvarixTextViewRegular) getView().findViewById(R.id.txvExamHasNegative);
        txvExamHasNegative.setText(exam.WrongAnswer ? "دارد" : "ندارد");

        btnNext = getView().findViewById(R.id.btnNext);
        btnGotoExam = getView().findViewById(R.id.btnGotoExam);


        if (!IsPassed) {
            List<UserExam> userExam = GetExamTry();

            if (userExam != null)
                userExam.size();

            // The start button appears only for an exam that has not been passed.
            btnGotoExam.setVisibility(View.VISIBLE);

        } else {

            // Because IsPassed is true, showResult only displays the score and posts nothing.
            showResult();
        }

        btnGotoExam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExam();

            }
        });

        // btnRetry is only looked up here, and showExam attaches its listener, so ExamIntro must
        // run before showExam.
        btnRetry = getView().findViewById(R.id.btnRetry);

    }

    /**
     * Registers the attempt, swaps the intro for the question pages, sets slide animations, starts
     * the optional countdown, builds the pages and wires Next and Retry. Any exception in these
     * steps is logged and the screen stays as far as it got.
     */
    private void showExam() {

        try {

            // userExamServerID is set only inside the server callback; until then it keeps its
            // previous value, which is 0 on a first attempt.
            GetUserExamID();

            layoutExamInfo.setVisibility(View.GONE);
            layoutExamBottom.setVisibility(View.VISIBLE);
            viewAnimator.setVisibility(View.VISIBLE);

            Animation in = AnimationUtils.loadAnimation(getView()
                    .getContext(), R.anim.slide_in_rigth);
            Animation out = AnimationUtils.loadAnimation(getView()
                    .getContext(), R.anim.slide_out_left);
            viewAnimator.setInAnimation(in);
            viewAnimator.setOutAnimation(out);

            if (exam.IsTimeLimt) {

                txvTimer.setVisibility(View.VISIBLE);
                long timer = 0;
                // Minutes become milliseconds, so a 30-minute limit gives 30*60*1000 = 1,800,000
                // ms. A limit of 0 leaves the timer at 0, so the countdown finishes at once and
                // scores.
                if (exam.TimeLimit != 0)
                    timer = exam.TimeLimit * 60 * 1000;

                cdt = new CountDownTimer(timer, 1000) {

                    public void onTick(long millisUntilFinished) {

                        // Minutes and seconds are what remains after the whole hours and minutes
                        // are taken off. For 3,725,000 ms: 1 hour, 62-60 = 2 minutes, 3725-3720 =
                        // 5 seconds, shown as 01:02:05.
                        txvTimer.setText(String.format(Utils.locale,
                                FORMAT,
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    }

                    public void onFinish() {
                        // Time-up scoring counts only the pages already graded by Next; the choice
                        // on the page still on screen is not recorded.
                        cdt.cancel();
                        CalcScore();

                    }
                }.start();
            } else
                txvTimer.setVisibility(View.GONE);

            // set exam items
            loadExamView();

            // handle next button
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flipper child at currentQuestionIndex is the page on screen, because
                    // showNext and the index always advance together.
                    View examView = viewAnimator
                            .getChildAt(currentQuestionIndex);

                    rdoAnswer1 = (ToggleButton) examView
                            .findViewById(R.id.rdoAnswer1);
                    rdoAnswer2 = (ToggleButton) examView
                            .findViewById(R.id.rdoAnswer2);
                    rdoAnswer3 = (ToggleButton) examView
                            .findViewById(R.id.rdoAnswer3);
                    rdoAnswer4 = (ToggleButton) examView
                            .findViewById(R.id.rdoAnswer4);

                    // The toggles are read directly because isAnswered can still be true from an
                    // earlier page.
                    isAnswered = rdoAnswer1.isChecked() || rdoAnswer2.isChecked() || rdoAnswer3.isChecked() || rdoAnswer4.isChecked();

                    if (isAnswered) {
                        UserExamDetails userExamDetails = new UserExamDetails(mContext);
                        // Starts false and becomes true only when the selected toggle sits at a
                        // position whose stored answer is marked correct.
                        userExamDetails.IsCorrect = false;

                        int answerNum = exam.Question.get(currentQuestionIndex).Answer.size();
                        // Checks positions in order, and positions 3 and 4 only when the question
                        // has that many answers. For answers [wrong, correct, wrong] with toggle 2
                        // selected, the first test fails, the second passes and correctCount rises
                        // by one.
                        boolean checked1 = exam.Question.get(currentQuestionIndex).Answer.get(0).getIsCorrect();
                        // Compares view ids, and every page inflates the same layout, so the same
                        // four ids appear on every page; the id identifies a position, not a page.
                        if (checked1 && rdoAnswer1.getId() == rdoSelected.getId()) {
                            correctCount++;
                            userExamDetails.IsCorrect = true;
                        } else {
                            boolean checked2 = exam.Question.get(currentQuestionIndex).Answer.get(1).getIsCorrect();
                            if (checked2 && rdoAnswer2.getId() == rdoSelected.getId()) {
                                correctCount++;
                                userExamDetails.IsCorrect = true;
                            } else {
                                if (answerNum > 2) {
                                    boolean checked3 = exam.Question.get(currentQuestionIndex).Answer.get(2).getIsCorrect();
                                    if (checked3 && rdoAnswer3.getId() == rdoSelected.getId()) {
                                        correctCount++;
                                        userExamDetails.IsCorrect = true;
                                    } else {
                                        if (answerNum > 3) {
                                            boolean checked4 = exam.Question.get(currentQuestionIndex).Answer.get(3).getIsCorrect();
                                            if (checked4 && rdoAnswer4.getId() == rdoSelected.getId()) {
                                                correctCount++;
                                                userExamDetails.IsCorrect = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        userExamDetails.UserExamID = userExamServerID;
                        userExamDetails.QuestionID = exam.Question.get(currentQuestionIndex).getId();
                        // The choice saved is the answer id that loadExamView put in the toggle's
                        // tag.
                        userExamDetails.UserChoice = Long.valueOf(rdoSelected.getTag().toString());
                        lstUserExamDetails.add(userExamDetails);
                    } else {
                        // An unanswered page adds no detail row.
                        unansweredCount++;
                    }


                    currentQuestion++;
                    currentQuestionIndex++;
                    // With 5 questions, the fifth press makes currentQuestion 6, which is greater
                    // than 5, so the exam is scored instead of flipped.
                    if (currentQuestion <= numberOfQuestions) {

                        viewAnimator.showNext();

                    } else {

                        // Cancelling here keeps the countdown's onFinish from scoring a second
                        // time.
                        if (cdt != null) {
                            cdt.cancel();
                        }

                        CalcScore();

                    }

                    // Clears the toggles of the page just graded.
                    rdoAnswer1.setChecked(false);
                    rdoAnswer2.setChecked(false);
                    rdoAnswer3.setChecked(false);
                    rdoAnswer4.setChecked(false);
                }
            });

            // Retry resets positions and counters and rebuilds the pages from the loaded exam. No
            // new attempt is requested, so the new details carry the same userExamServerID.
            btnRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    txvResult.setVisibility(View.GONE);
                    layoutExamInfo.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    viewAnimator.showNext();
                    rdoAnswer1.setChecked(false);
                    rdoAnswer2.setChecked(false);
                    rdoAnswer3.setChecked(false);
                    rdoAnswer4.setChecked(false);

                    // Restarts at the first question; loadExamView then zeroes all counters again
                    // and builds a new details list.
                    currentQuestion = 1;
                    currentQuestionIndex = 0;
                    correctCount = 0;
                    wrongCount = 0;

                    // loadExamView creates the list again, but only when numberOfQuestions is
                    // greater than 0.
                    lstUserExamDetails = null;
                    loadExamView();

                    viewAnimator.setVisibility(View.VISIBLE);

                }
            });
        } catch (Exception ex) {
            Log.d("jordan", ex.toString());
        }
    }

    /**
     * Builds the attempt record with Overall -1 as a not-yet-scored value and posts it as JSON.
     * The reply's id goes into userExamServerID and a local copy is inserted. Offline, it only
     * shows a toast; no record is made and the id is unchanged.
     */
    protected void GetUserExamID() {
        final UserExam userExam = new UserExam(mContext);
        userExam.EnrolID = Telvarix.EnrolID;
        userExam.ExamID = SelectedExam;
        userExam.UserID = Telvarix.UserID;
        userExam.CourseID = Telvarix.SelectedCourse;
        userExam.Session = Telvarix.SelectedSession;
        userExam.ExamDate = Calender.GetCurrentDate();
        userExam.Overall = -1f;

        if (Telvarix.IsConnected(mContext)) {
            String json = new Gson().toJson(userExam);

            CourseRestService crs = new CourseRestService(mContext);
            CourseRestService.UserExamReady UserExamReadyImpl = new CourseRestService.UserExamReady() {

                @Override
                public void success(String msg) {

                }

                @Override
                public void onUserExamReady(String userExamID) {

                    userExamServerID = Long.valueOf(userExamID);
                    userExam.UserExamID = userExamServerID;
                    userExam.Insert();

                }

                @Override
                public void unAuthorized() {
                    Intent i = new Intent(getActivity(), SignInActivity.class);
                    startActivity(i);
                }

                @Override
                public void error(int errorCode) {
                    Toast.makeText(mContext, getString(R.string.invalid_data),
                            Toast.LENGTH_LONG).show();
                }

            };

            crs.postUserExam(UserExamReadyImpl, json);
        } else {
            Toast.makeText(mContext,
                    getResources().getString(R.string.connect_to_network),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the same fields again with the attempt id and the final score. When the server
     * accepts, it updates the course content, updates the local attempt and then posts the
     * details. Offline, only the local content update runs.
     */
    protected void RecordExamResult() {
        final UserExam userExam = new UserExam(mContext);
        userExam.UserExamID = userExamServerID;
        userExam.EnrolID = Telvarix.EnrolID;
        userExam.ExamID = SelectedExam;
        userExam.UserID = Telvarix.UserID;
        userExam.CourseID = Telvarix.SelectedCourse;
        userExam.Session = Telvarix.SelectedSession;
        userExam.ExamDate = Calender.GetCurrentDate();
        userExam.Overall = score;

        if (Telvarix.IsConnected(mContext)) {

            String json = new Gson().toJson(userExam);

            CourseRestService crs = new CourseRestService(mContext);
            CourseRestService.UserExamReady UserExamReadyImpl = new CourseRestService.UserExamReady() {

                @Override
                public void onUserExamReady(String userExamID) {

                    UpdateContent();
                    userExam.Update();

                    // The details are posted only after the result update is accepted, so on the
                    // server they attach to an existing attempt.
                    RecordExamDetails();

                }

                private void RecordExamDetails() {

                    CourseRestService crs = new CourseRestService(getActivity());
                    CourseRestService.UserExamDetailsReady UserExamDetailsReadyImpl = new CourseRestService.UserExamDetailsReady() {

                        @Override
                        public void success(String msg) {

                        }

                        @Override
                        public void onUserExamDetailsReady(boolean isReady) {

                            // The local copy of the details is written only when the server
                            // confirms it received them.
                            if (isReady) {

                                userExam.UserExamID = userExamServerID;
                                userExam.lstUserExamDetails = lstUserExamDetails;

                                userExam.InsertExamDetails();
                            }
                        }

                        @Override
                        public void error(int errorCode) {
                            Toast.makeText(mContext, getString(R.string.invalid_data),
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void unAuthorized() {

                        }

                    };

                    crs.postUserExamDetails(UserExamDetailsReadyImpl, new Gson().toJson(lstUserExamDetails));

                }

                @Override
                public void success(String msg) {

                }

                @Override
                public void unAuthorized() {
                    Intent i = new Intent(getActivity(), SignInActivity.class);
                    startActivity(i);
                }

                @Override
                public void error(int errorCode) {
                    Toast.makeText(mContext, getString(R.string.invalid_data),
                            Toast.LENGTH_LONG).show();
                }

            };

            crs.updateUserExam(UserExamReadyImpl, json);

        } else {
            // offline: stored as unsent; My Courses sends it once connected
            UpdateContent();
        }

    }

    /**
     * Zeroes the counters, clears the flipper and inflates one page per question in order, so page
     * i shows question i. Each used toggle gets the option text, the answer id as its tag and this
     * fragment as its listener.
     */
    private void loadExamView() {
        wrongCount = correctCount = unansweredCount = 0;
        viewAnimator.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getView().getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (numberOfQuestions > 0)
            lstUserExamDetails = new ArrayList<>(numberOfQuestions);

        for (int i = 0; i < numberOfQuestions; i++) {
            View examView = inflater.inflate(R.layout.multiple_choice_toggle,
                    null);

            RadioGroup radioGroup = (RadioGroup) examView
                    .findViewById(R.id.radioGroup1);
            radioGroup.setOnCheckedChangeListener(ToggleListener);

            TelvarixTextViewRegular txtQuestion = (TelvarixTextViewRegular) examView
                    .findViewById(R.id.txtQuestion);
            txtQuestion.setText(exam.Question.get(i).getQuestion());

            TelvarixTextViewRegular txtQuestionNumber = (TelvarixTextViewRegular) examView
                    .findViewById(R.id.txtQuestionNumber);

            txtQuestionNumber.setText(String.format(Utils.locale, " ( %s", String.valueOf(i + 1)));
            List<Answer> ans = exam.Question.get(i).Answer;
            int answerNum = ans.size();

            // Options 1 and 2 are filled whenever the question has any answers; options 3 and 4
            // are filled when present and hidden otherwise.
            if (answerNum > 0) {

                rdoAnswer1 = (ToggleButton) examView
                        .findViewById(R.id.rdoAnswer1);
                rdoAnswer2 = (ToggleButton) examView
                        .findViewById(R.id.rdoAnswer2);
                rdoAnswer3 = (ToggleButton) examView
                        .findViewById(R.id.rdoAnswer3);
                rdoAnswer4 = (ToggleButton) examView
                        .findViewById(R.id.rdoAnswer4);


                // The same text is used for the on and off states, so checking a toggle does not
                // change its label.
                rdoAnswer1.setTextOff(ans.get(0).getOption());
                rdoAnswer1.setTextOn(ans.get(0).getOption());
                rdoAnswer1.setTag(Long.valueOf(ans.get(0).getId()));
                rdoAnswer1.setChecked(false);
                rdoAnswer1.setOnCheckedChangeListener(this);


                rdoAnswer2.setTextOff(ans.get(1).getOption());
                rdoAnswer2.setTextOn(ans.get(1).getOption());
                rdoAnswer2.setTag(Long.valueOf(ans.get(1).getId()));
                rdoAnswer2.setChecked(false);
                rdoAnswer2.setOnCheckedChangeListener(this);


                if (answerNum > 2) {
                    rdoAnswer3.setTextOff(ans.get(2).getOption());
                    rdoAnswer3.setTextOn(ans.get(2).getOption());
                    rdoAnswer3.setTag(Long.valueOf(ans.get(2).getId()));
                    rdoAnswer3.setChecked(false);
                    rdoAnswer3.setOnCheckedChangeListener(this);
                } else {
                    rdoAnswer3.setVisibility(View.GONE);
                }

                if (answerNum > 3) {
                    rdoAnswer4.setTextOff(ans.get(3).getOption());
                    rdoAnswer4.setTextOn(ans.get(3).getOption());
                    rdoAnswer4.setTag(Long.valueOf(ans.get(3).getId()));
                    rdoAnswer4.setChecked(false);
                    rdoAnswer4.setOnCheckedChangeListener(this);
                } else {
                    rdoAnswer4.setVisibility(View.GONE);
                }
            }

            // Each page is appended at the current child count, so pages stay in question order,
            // and fills the flipper.
            viewAnimator.addView(examView, viewAnimator.getChildCount(),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

        }

    }

    /**
     * When a toggle becomes checked, its parent group is told to check that id, which lets
     * ToggleListener uncheck the siblings, and the toggle is remembered as rdoSelected. Unchecks
     * are ignored, so rdoSelected keeps the last choice made.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            isAnswered = true;
            ((RadioGroup) buttonView.getParent()).check(buttonView.getId());
            rdoSelected = (ToggleButton) buttonView;
            rdoSelected.setChecked(true);
        }
    }

    /**
     * Shows the intro panel with the score section and hides the start button. The score is green
     * at or above MinScore and red below it. An exam not yet passed then records its result; a
     * passed exam replaces the number shown with the Score float extra from the host intent.
     */
    private void showResult() {

        txvScoreTitle.setTextColor(getResources().getColor(R.color.gray));

        layoutExamInfo.setVisibility(View.VISIBLE);
        layoutScore.setVisibility(View.VISIBLE);

        btnGotoExam.setVisibility(View.GONE);

        // score is an int, so Math.round widens it to float and returns the same whole number.
        txvResult.setText(String.valueOf(Math.round(score)));


        if (score >= exam.MinScore) {
            txvResult
                    .setTextColor(getResources().getColor(R.color.greenJoined));
        } else {
            txvResult.setTextColor(getResources().getColor(R.color.red));
        }

        if (!IsPassed) {
            RecordExamResult();
        } else {

            txvResult.setText(String.valueOf(getActivity().getIntent().getExtras().getFloat("Score")));
        }

    }

    /**
     * Writes the score and pass flag to the course-content row of the current enrolment and
     * session. The content ids come from the host intent's CourseContentID and ExamID extras.
     * Telvarix.Changed is then set to true.
     */
    private void UpdateContent() {

        UserCourseContent userCourseContent = new UserCourseContent(mContext);

        userCourseContent.EnrolID = Telvarix.EnrolID;
        userCourseContent.Session = Telvarix.SelectedSession;
        userCourseContent.CourseConentID = getActivity().getIntent().getExtras().getLong("CourseContentID");
        userCourseContent.ContentID = getActivity().getIntent().getExtras().getLong("ExamID");
        userCourseContent.Score = score;
        userCourseContent.IsSend = true;
        userCourseContent.Type = Telvarix.ContentType.Exam.index();
        // Passing uses the same threshold as the result colour: score at or above MinScore.
        userCourseContent.Passed = score >= exam.MinScore;

        userCourseContent.UpdateScore();
        userCourseContent.UpdatePassed(true);
        userCourseContent.PassedContent();

        Telvarix.Changed = true;

        Toast.makeText(mContext,
                getResources().getString(R.string.record_exam),
                Toast.LENGTH_LONG).show();

    }

    /**
     * Returns the earlier attempts at SelectedExam stored locally for the current enrolment and
     * session.
     */
    private List<UserExam> GetExamTry() {
        UserExam userExam = new UserExam(mContext);
        userExam.EnrolID = Telvarix.EnrolID;
        userExam.Session = Telvarix.SelectedSession;

        return userExam.GetUserExam(SelectedExam);
    }

    /**
     * Hides the pages and makes Next invisible, but keeps its space, before computing the score
     * and showing the result.
     */
    private void CalcScore() {
        viewAnimator.setVisibility(View.GONE);
        btnNext.setVisibility(View.INVISIBLE);

        // questions the timer cut off were never reached: neither wrong nor ignored
        wrongCount = currentQuestionIndex - unansweredCount - correctCount;

        // With negative marking, 10 questions, 6 correct and 3 wrong give ((18-3)*100)/30 = 50.
        if (!exam.WrongAnswer) {

            // Integer division truncates: 7 correct out of 9 gives 700/9 = 77.
            score = (correctCount * 100) / numberOfQuestions;

        } else {
            // with negative marking, three wrong answers cancel one right answer
            score = (((correctCount * 3) - wrongCount) * 100) / (numberOfQuestions * 3);

        }

        // Only negative marking can go below zero; for example, 0 correct and 2 wrong out of 5
        // gives -200/15 = -13, which becomes 0 here.
        if (score < 0)
            score = 0;

        showResult();
    }

}
