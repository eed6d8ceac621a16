/*
 * Shows a user's progress in one enrolled course, and runs course renewal and certificate requests
 * from that screen. onActivityCreated calls initProgress, which reads the course JSON from the
 * "Course" intent extra and fills in the dates, the progress rings and a status message. It then
 * asks CourseRestService for detailed progress and for the certificate state, after which the
 * score bar is coloured as pass or fail. The renew button opens a dialog whose choice goes to
 * GetCoursePrice, which branches to ReEnrollment for a restart or to RenewCourse otherwise; these
 * can end in GetCourseContent for free courses or GoToPayment for paid ones. State is shared
 * through static Telvarix fields (UserID, EnrolID, SelectedCourse) and through jsonSelectedCourse,
 * which ReEnrollment rewrites so that later steps send the new enrolment.
 */
package com.telvarix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Certificate;
import com.telvarix.data.model.user.Progress;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.data.rest.interfaces.CoursePriceReady;
import com.telvarix.ui.activities.CoursePreviewActivity;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.ui.activities.PaymentActivity;
import com.telvarix.ui.activities.ProfileActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.ShamsiCalender;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.view.CircularImageView;
import com.view.dialog.CertificateProfileDialog;
import com.view.dialog.NotConnectedDialog;
import com.view.dialog.RenewCourseDialog;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Works with members it does not declare: userCourse, minScore, seekbarScore, the score titles and
 * icons, and initScore. These come from ParentCourseSessionsFragment; initProgress assigns
 * userCourse, and onActivityCreated styles the rest.
 */
public class ProgressFragment extends ParentCourseSessionsFragment
{

    /**
     * Set to the host activity at the start of initProgress. The REST callbacks, the preference
     * writes and the dialogs use it long after that method returns, and initProgress casts it to
     * Activity to finish the screen when the extra is missing.
     */
    private Context mContext;
    /**
     * Shown only when the certificate reply's first field is "1". Its click handler is attached
     * inside that reply, so it has none until the reply arrives.
     */
    private Button btnRequestForCertificate;
    /**
     * The host ParentActivity's loading layout, passed to UserCourseContent.GetCourseData when
     * content is reloaded. It is assigned only after the intent extras check passes.
     */
    private FrameLayout progress;
    /**
     * Course JSON taken from the "Course" extra. ReEnrollment replaces it with the re-enrolled
     * course, so GoToPayment and GetCourseContent pick up the new enrolment ID and dates.
     */
    private String jsonSelectedCourse;

    /**
     * Inflates without attaching to the container. Views are looked up later in initProgress
     * through getView(), which returns non-null only after this method has returned.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        // initProgress must run before initScore and the colouring below, because it is the method
        // that assigns userCourse from the intent extra. If it returns early, userCourse keeps
        // whatever value it already held.
        initProgress();
        initScore();


        txvPassScoreTitle.setTextColor(getResources().getColor(R.color.gray));
        txvUserScoreTitle.setTextColor(getResources().getColor(R.color.gray));
        iconArrowUp.setTextColor(getResources().getColor(R.color.gray));
        iconArrowDown.setTextColor(getResources().getColor(R.color.gray));
        iconGraduation.setTextColor(getResources().getColor(R.color.gray));

        // The pass test is inclusive. With minScore 60, a UserScore of 60 gets the pass drawable
        // and 59 gets the fail one.
        if (minScore <= userCourse.UserScore)
        {
            seekbarScore.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_pass2));

        } else {
            seekbarScore.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_fail));

        }

    }

    private void initProgress()
    {
        // Kept in a field because the callbacks and dialogs created below run after this method
        // has returned.
        mContext = getActivity();

        View rootView = getView();
        // Before the view exists nothing can be bound, so the whole setup is skipped, including
        // parsing the course.
        if (rootView == null)
            return;

        TextView startDateView = rootView.findViewById(R.id.txvStartDate);
        TextView expireDateView = rootView.findViewById(R.id.txvExpireDate);
        TextView messageView = rootView.findViewById(R.id.txvProgressMessage);
        ImageView statusImage = rootView.findViewById(R.id.imgProgressStatus);

        DonutProgress sessionsProgress = rootView.findViewById(R.id.progressSessions);
        sessionsProgress.setTextColor(getResources().getColor(R.color.gray));

        DonutProgress filmsProgress = rootView.findViewById(R.id.progressFilms);
        filmsProgress.setTextColor(getResources().getColor(R.color.gray));

        DonutProgress examsProgress = rootView.findViewById(R.id.progressExams);
        examsProgress.setTextColor(getResources().getColor(R.color.gray));

        DonutProgress practicesProgress = rootView.findViewById(R.id.progressPractices);
        practicesProgress.setTextColor(getResources().getColor(R.color.gray));

        DonutProgress totalProgress = rootView.findViewById(R.id.totalProgress);
        // Each ring gets its own Typeface built from the same asset file. If there is no activity
        // the rings keep their default font, but the rest of the setup still runs.
        if (getActivity() != null)
        {
            examsProgress.setTextTypeface(
                    Typeface.createFromAsset(getActivity().getAssets(), "font/iransfm.ttf"));
            practicesProgress.setTextTypeface(
                    Typeface.createFromAsset(getActivity().getAssets(), "font/iransfm.ttf"));
            filmsProgress.setTextTypeface(
                    Typeface.createFromAsset(getActivity().getAssets(), "font/iransfm.ttf"));
            sessionsProgress.setTextTypeface(
                    Typeface.createFromAsset(getActivity().getAssets(), "font/iransfm.ttf"));
            totalProgress.setTextTypeface(
                    Typeface.createFromAsset(getActivity().getAssets(), "font/iransfm.ttf"));
        }

        btnRequestForCertificate = rootView.findViewById(R.id.btnRequestForCertificate);

        Button renewButton = rootView.findViewById(R.id.btnRenewCourse);
        // The renew flow continues only if the dialog was dismissed without cancelling. getRestart
        // then chooses between re-enrolling from the start (ReEnrollment) and extending the
        // current enrolment (RenewCourse), and GetCoursePrice makes that choice.
        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final RenewCourseDialog renewDialog = new RenewCourseDialog(getActivity());
                renewDialog.show();
                renewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (!renewDialog.getIsCancel())
                        {
                            GetCoursePrice(renewDialog.getRestart());
                        }
                    }
                });
            }
        });

        CircularImageView userImage = rootView.findViewById(R.id.imgUser);
        if (userImage != null)
        {
            userImage.setBorderColor(getResources().getColor(R.color.grayLight));
            userImage.setBorderWidth(2);
            // Loads the current user's picture, keyed by Telvarix.UserID. The same placeholder
            // image shows while loading and on error.
            Picasso.with(mContext)
                    .load(Telvarix.getImageUrl(Telvarix.UserID))
                    .error(R.drawable.no_image_profile)
                    .placeholder(R.drawable.no_image_profile).into(userImage);
        }

        if (getActivity() == null)
            return;
        // Without extras the screen keeps its empty dates and rings, and no message is shown.
        if (getActivity().getIntent().getExtras() == null)
            return;

        jsonSelectedCourse = getActivity().getIntent().getExtras().getString("Course", null);
        ParentActivity activity = (ParentActivity) getActivity();
        if (activity != null)
        {
            progress = activity.layoutLoading;
        }

        // A missing course JSON cannot be shown, so the user gets a toast and the activity closes.
        if (jsonSelectedCourse == null)
        {
            Toast.makeText(getActivity(), getActivity().getString(R.string.invalid_data),
                    Toast.LENGTH_SHORT).show();
            ((Activity) mContext).finish();
            return;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<UserCourses>()
        {
        }.getType();
        userCourse = gson.fromJson(jsonSelectedCourse, type);

        // A course JSON without either date is treated as incomplete and reloaded from local
        // storage by enrolment. If no enrolment is known yet (EnrolID of 0 or less), it is first
        // looked up by course and user, and the result is stored in the global so that later REST
        // calls use it.
        if (userCourse.StartDate == null || userCourse.ExpireDate == null)
        {
            userCourse.mContext = mContext;
            if (Telvarix.EnrolID <= 0)
            {
                Telvarix.EnrolID = userCourse.GetEnrolID(userCourse.CourseID, Telvarix.UserID);
            }
            // The reloaded object replaces the parsed one, so every later field read in this
            // method comes from local storage, not from the extra.
            userCourse = userCourse.GetUserCourseByEnrol(Telvarix.EnrolID);
        }
        if (activity != null)
            activity.TitleTextView.setText(userCourse.Name);

        startDateView.setText(ShamsiCalender.getCurrentShamsidate(userCourse.StartDate));
        // Unlimited courses show fixed text instead of an expiry date; the start date is always
        // formatted through ShamsiCalender.
        if (userCourse.UnLimit)
        {
            expireDateView.setText(getString(R.string.unlimit));
        } else
        {
            expireDateView.setText(ShamsiCalender.getCurrentShamsidate(userCourse.ExpireDate));
        }

        // UserProgress is a float that is rounded to the nearest int for the ring; 66.5 shows as
        // 67. The same value is tested against exactly 100.0f below.
        totalProgress.setProgress(Math.round(userCourse.UserProgress));
        // The four detail rings are fetched only when a connection exists. Offline they keep the
        // value set in the layout, and only the total ring is filled.
        if (Telvarix.IsConnected(mContext))
        {
            new CourseRestService(getActivity()).GetDetailsProgress(new CourseRestService.ProgressDetailsReady() {
                @Override
                public void onProgressDetailsReady(Progress details)
                {
                    // A null reply leaves all four rings unchanged. Each detail value is rounded
                    // the same way as the total.
                    if (details == null)
                        return;
                    sessionsProgress.setProgress(Math.round(details.OfflineSessionProgress));
                    filmsProgress.setProgress(Math.round(details.MovieProgress));
                    examsProgress.setProgress(Math.round(details.ExamProgress));
                    practicesProgress.setProgress(Math.round(details.ExerciseProgress));
                }

                @Override
                public void unAuthorized()
                {

                }

                @Override
                public void error(int errorCode)
                {

                }

                @Override
                public void success(String result)
                {

                }
            }, userCourse.EnrolID);
        }

        // For enrolled or registered users the message is chosen in this order: score at or above
        // MinScore, then progress of exactly 100, then, for limited courses, the sign of Diff. For
        // example, score 40, MinScore 50 and progress 100 gives the completed message, while
        // progress 99.9 falls through to the Diff test. An unlimited course in that last case
        // keeps whatever message the layout shows.
        if (userCourse.UserStatus == Telvarix.CourseStatus.Enrolled.index() ||
                userCourse.UserStatus == Telvarix.CourseStatus.Registered.index())
        {
            if (userCourse.UserScore >= userCourse.MinScore)
            {
                messageView.setTextColor(getResources().getColor(R.color.greenJoined));
                messageView.setText(getString(R.string.graduated_course));
                statusImage.setBackgroundResource(R.drawable.happy);
            } else if (userCourse.UserProgress == 100.0f)
            {
                messageView.setTextColor(getResources().getColor(R.color.greenJoined));
                messageView.setText(getString(R.string.completed_course));
                statusImage.setBackgroundResource(R.drawable.meh);
            } else
            {
                if (!userCourse.UnLimit)
                {
                    // A Diff of 0 counts as on schedule, along with positive values.
                    if (userCourse.Diff >= 0)
                    {
                        messageView.setTextColor(getResources().getColor(R.color.greenJoined));
                        messageView.setText(getString(R.string.scheduled));
                        statusImage.setBackgroundResource(R.drawable.happy);
                    } else
                    {
                        messageView.setTextColor(getResources().getColor(R.color.red));
                        messageView.setText(getString(R.string.no_scheduled));
                        statusImage.setBackgroundResource(R.drawable.sad);
                    }
                }
            }
        } else if (userCourse.UserStatus == Telvarix.CourseStatus.Expired.index())
        {
            // Only an expired course offers renewal through this button.
            renewButton.setVisibility(View.VISIBLE);
            messageView.setTextColor(getResources().getColor(R.color.gray));
            messageView.setText(getString(R.string.expired_course_message));
            statusImage.setBackgroundResource(R.drawable.expired);
        } else if (userCourse.UserStatus == Telvarix.CourseStatus.Passed.index())
        {
            // A passed course hides the button, whatever its layout default.
            renewButton.setVisibility(View.GONE);
            messageView.setTextColor(getResources().getColor(R.color.greenJoined));
            messageView.setText(getString(R.string.passed_course_message));
            statusImage.setBackgroundResource(R.drawable.passed);
        }


        // The certificate service is asked only when the course issues certificates and the score
        // reaches MinScore. The global EnrolID is sent, which initProgress may have just looked
        // up.
        if (userCourse.HasCertificate && userCourse.UserScore >= userCourse.MinScore)
        {
            CourseRestService restService = new CourseRestService(getActivity());
            restService.CertificateIssued(new CourseRestService.CertificateReady() {
                @Override
                public void onCertificateIssuedReady(String result)
                {
                    if (result != null)
                    {

                        // The reply is split on semicolons. A first field of "1" reveals the
                        // button. On click, a second field of "0" opens the certificate profile
                        // dialog, and any other value goes straight to Certificate.Certification.
                        // The click handler is attached whatever the first field says.
                        final String[] arrayResult = result.split(";");
                        if (arrayResult[0].equals("1"))
                        {
                            btnRequestForCertificate.setVisibility(View.VISIBLE);
                        }

                        btnRequestForCertificate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                if (arrayResult[1].equals("0"))
                                {
                                    final CertificateProfileDialog dialog =
                                            new CertificateProfileDialog(getActivity(),
                                                    getString(R.string.certification),
                                                    getString(R.string.certification_message)
                                                    , getString(R.string.certification_profile));
                                    dialog.show();
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface)
                                        {
                                            // Only the change-profile choice does anything. It
                                            // opens ProfileActivity with the certificate flag and
                                            // the current EnrolID, and without a connection it
                                            // shows a toast instead.
                                            if (dialog.getChosenOptions() == CertificateProfileDialog.ChosenOption.ChangeProfile.index())
                                            {
                                                if (Telvarix.IsConnected(mContext))
                                                {
                                                    Intent intent = new Intent(mContext, ProfileActivity.class);
                                                    intent.putExtra("certificate", true);
                                                    intent.putExtra("enrolID", Telvarix.EnrolID);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                } else
                                                {
                                                    Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        }
                                    });
                                } else
                                {
                                    Certificate.Certification(getActivity());
                                }
                            }
                        });
                    }

                }

                @Override
                public void unAuthorized()
                {

                }

                @Override
                public void error(int errorCode)
                {
                    // A failed certificate check only shows a toast. The button stays hidden and
                    // has no handler.
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String result)
                {

                }
            }, Telvarix.EnrolID);

        }


    }

    /**
     * get course price and continue renewing, or wait for network connectivity
     */
    private void GetCoursePrice(final boolean restart)
    {
        // When online, fetches the price for Telvarix.SelectedCourse. When offline, a dialog
        // offers a retry that calls this method again with the same restart flag, until the user
        // cancels.
        if (Telvarix.IsConnected(getActivity()))
        {
            CourseRestService restService = new CourseRestService(getActivity());
            restService.GetCoursePrice(new CoursePriceReady() {
                @Override
                public void onCoursePriceReady(String price)
                {
                    // The price arrives as a string and is parsed to an int. With restart and
                    // price 150000, both flags are stored as "1" before ReEnrollment; with restart
                    // and price 0, no flags are written. Without restart, price 150000 stores
                    // renew "1" and renewRestart "0" and calls RenewCourse(false), while price 0
                    // calls RenewCourse(true).
                    int coursePrice = Integer.valueOf(price);
                    if (restart)
                    {
                        if (coursePrice > 0)
                        {
                            // These flags record in default SharedPreferences that a paid renewal
                            // is under way and whether it restarts the course.
                            setRenewPref("renew", "1");
                            setRenewPref("renewRestart", "1");
                        }
                        ReEnrollment();
                    } else
                    {
                        if (coursePrice > 0)
                        {
                            setRenewPref("renew", "1");
                            setRenewPref("renewRestart", "0");
                            RenewCourse(false);
                        } else if (coursePrice == 0)
                        {
                            RenewCourse(true);
                        }
                    }
                }

                @Override
                public void unAuthorized()
                {

                }

                @Override
                public void error(int errorCode)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result)
                {

                }

            }, Telvarix.SelectedCourse);
        } else
        {
            // The retry dialog keeps the pending restart choice in the closure, so a successful
            // retry continues the same flow.
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    boolean isCancel = notConnectedDialog.getIsCancel();
                    if (!isCancel)
                    {
                        GetCoursePrice(restart);
                    }
                }
            });
        }
    }

    /**
     * save value to preferences
     */
    public void setRenewPref(String Key, String value)
    {
        // Writes to the app's default SharedPreferences using mContext, so initProgress must have
        // run first. apply() updates memory at once and writes to disk in the background.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(Key, value);
        editor.apply();
    }

    /**
     * go to payment activity
     */
    protected void GoToPayment()
    {
        // A reply that arrives after the user left this screen opens nothing; the course stays
        // unpaid in My Courses, where it can be paid.
        if (!isAdded())
            return;
        // Sends jsonSelectedCourse, which ReEnrollment may already have rewritten with the new
        // enrolment.
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra("Course", jsonSelectedCourse);
        startActivity(intent);
    }

    /**
     * renew the selected course; free courses reload their content, paid ones go to payment
     */
    private void RenewCourse(final boolean isFree)
    {
        // Calls the renew service with the current EnrolID and SelectedCourse. Offline, it offers
        // the same retry dialog as GetCoursePrice, keeping isFree.
        if (Telvarix.IsConnected(mContext))
        {
            CourseRestService restService = new CourseRestService(mContext);
            restService.RenewCourse(new CourseRestService.RenewFreeCourseReady() {
                @Override
                public void onRenewFreeCourseReady(String expireDate)
                {

                    // A non-null expiry date means the renewal was accepted; a null reply ends the
                    // flow without any message. Both branches then set the shared myCourseChanged
                    // flag.
                    if (expireDate != null)
                    {
                        if (!isFree)
                        {
                            // A paid renewal is stored locally as Enrolled and unpaid, with the
                            // new expiry date, before the payment screen opens.
                            UserCourses userCourses = new UserCourses(mContext);
                            userCourses.CourseID = Telvarix.SelectedCourse;
                            userCourses.UserID = Telvarix.UserID;
                            userCourses.EnrolID = Telvarix.EnrolID;
                            userCourses.UserStatus = Telvarix.CourseStatus.Enrolled.index();
                            userCourses.ExpireDate = expireDate;
                            userCourses.IsPay = false;
                            userCourses.UpdatePayment();
                            userCourses.UpdateUserStatus();
                            userCourses.UpdateExpireDate();
                            GoToPayment();
                        } else
                        {
                            // A free renewal marks the course Registered, stores the new expiry
                            // date, and reloads the course content using the loading layout.
                            UserCourses userCourses = new UserCourses(mContext);
                            userCourses.CourseID = Telvarix.SelectedCourse;
                            userCourses.UserID = Telvarix.UserID;
                            userCourses.UserStatus = Telvarix.CourseStatus.Registered.index();
                            userCourses.UpdateUserStatus();
                            userCourses.EnrolID = Telvarix.EnrolID;
                            userCourses.ExpireDate = expireDate;
                            userCourses.UpdateExpireDate();
                            GetCourseContent(progress);
                        }
                        MyCourseFragment.myCourseChanged = true;
                    }

                }

                @Override
                public void unAuthorized()
                {
                    // the user may have left this screen before the reply
                    if (!isAdded())
                        return;
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    startActivity(intent);
                }

                @Override
                public void error(int errorCode)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result)
                {

                }

            }, Telvarix.EnrolID, Telvarix.SelectedCourse);
        } else
        {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    boolean isCancel = notConnectedDialog.getIsCancel();
                    if (!isCancel)
                    {
                        RenewCourse(isFree);
                    }
                }
            });
        }
    }

    /**
     * add user to restart course
     */
    private void ReEnrollment()
    {
        // Online, asks the server to enrol the user again in SelectedCourse. Offline, with a
        // course JSON present, it only inserts that course into local storage for the current
        // user.
        if (Telvarix.IsConnected(mContext))
        {
            CourseRestService restService = new CourseRestService(mContext);
            restService.Enrollment(new CourseRestService.RegisterUserToCourseReady() {
                @Override
                public void onRegisterUserToCourseReady(final String jsonResult)
                {
                    // Replies equal to one of the StatusRegister codes are refusals and are shown
                    // as toasts. Any other reply is treated as a JSON list that describes the new
                    // enrolment.
                    if (jsonResult.equals(CoursePreviewActivity.StatusRegister.Graduated.index()))
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.status_graduated), Toast.LENGTH_LONG).show();
                    } else if (jsonResult.equals(CoursePreviewActivity.StatusRegister.Registred.index()))
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.status_registred), Toast.LENGTH_LONG).show();
                    } else if (jsonResult.equals(CoursePreviewActivity.StatusRegister.ErrorOccurred.index()))
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    } else if (jsonResult.equals(CoursePreviewActivity.StatusRegister.UserIsPending.index()))
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.user_is_pending), Toast.LENGTH_LONG).show();
                    } else
                    {
                        CourseRestService restService = new CourseRestService(mContext);
                        // Before the new enrolment is stored, the old one is disabled on the
                        // server using the still-current EnrolID. It is then removed locally in
                        // the callback.
                        restService.DisableEnrol(new CourseRestService.DisableEnrolReady() {
                            @Override
                            public void onDisableEnrolReady(String result)
                            {
                                // Must run before Telvarix.EnrolID is replaced below, because it
                                // removes the old enrolment by that value.
                                UserCourses.leaveCourse(mContext, Telvarix.SelectedCourse, Telvarix.EnrolID);

                                Gson gson = new Gson();
                                Type type = new TypeToken<List<UserCourses>>() {
                                }.getType();
                                List<UserCourses> userCourses = gson.fromJson(jsonResult, type);
                                // A null or empty list means no new enrolment was returned, so the
                                // user only sees the failure toast.
                                if (userCourses != null && userCourses.size() > 0)
                                {
                                    UserCourses restartCourse = userCourses.get(0);
                                    // The global enrolment ID moves to the new enrolment before
                                    // the insert and the follow-up calls, which read
                                    // Telvarix.EnrolID.
                                    Telvarix.EnrolID = restartCourse.EnrolID;

                                    // Course details come from the original JSON, and the
                                    // enrolment fields come from the server's first entry. A
                                    // restart therefore keeps the course data but gets new dates,
                                    // a new status and a new payment state.
                                    UserCourses selectedCourse = gson.fromJson(jsonSelectedCourse, UserCourses.class);
                                    selectedCourse.EnrolID = restartCourse.EnrolID;
                                    selectedCourse.UserID = Telvarix.UserID;
                                    selectedCourse.mContext = mContext;
                                    selectedCourse.StartDate = restartCourse.StartDate;
                                    selectedCourse.ExpireDate = restartCourse.ExpireDate;
                                    selectedCourse.IsGraduate = restartCourse.IsGraduate;
                                    selectedCourse.IsPay = restartCourse.IsPay;
                                    selectedCourse.UserStatus = restartCourse.UserStatus;
                                    selectedCourse.Insert();
                                    // Re-serialised so that GoToPayment and GetCourseContent send
                                    // the new enrolment rather than the old one.
                                    jsonSelectedCourse = gson.toJson(selectedCourse);
                                    MyCourseFragment.myCourseChanged = true;
                                    selectedCourse.SetUserCourseLastUpdate(restartCourse.CourseLastUpdate, selectedCourse.EnrolID);

                                    // A CourseFee of 0 counts as free: payment status is set
                                    // locally and the content is loaded. Any other fee opens the
                                    // payment screen.
                                    if (selectedCourse.CourseFee == 0)
                                    {
                                        UserCourses.setStatusPayment(mContext);
                                        GetCourseContent(progress);
                                    } else
                                    {
                                        GoToPayment();
                                    }

                                } else
                                {
                                    Toast.makeText(mContext, mContext.getString(R.string.failing_to_register), Toast.LENGTH_LONG).show();
                                }

                            }

                            @Override
                            public void unAuthorized()
                            {
                                if (!isAdded())
                                    return;
                                Intent intent = new Intent(getActivity(), SignInActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void error(int errorCode)
                            {
                                Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void success(String result)
                            {

                            }
                        }, Telvarix.EnrolID);
                    }
                }

                @Override
                public void unAuthorized()
                {
                    // the user may have left this screen before the reply
                    if (!isAdded())
                        return;
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    startActivity(intent);
                }

                @Override
                public void error(int errorCode)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result)
                {

                }

            }, Telvarix.SelectedCourse);
        } else if (jsonSelectedCourse != null)
        {
            // Without a connection nothing is sent to the server. The course from the extra is
            // only stored locally, keeping its old enrolment fields.
            Gson gson = new Gson();
            UserCourses restartCourse = gson.fromJson(jsonSelectedCourse, UserCourses.class);
            restartCourse.UserID = Telvarix.UserID;
            restartCourse.mContext = mContext;
            restartCourse.Insert();
        }
    }

    /**
     * get course content from server
     */
    private void GetCourseContent(FrameLayout progress)
    {
        // Loads content for the course in jsonSelectedCourse and passes along the loading layout
        // from the host activity.
        UserCourseContent content = new UserCourseContent(mContext);
        content.GetCourseData(progress, jsonSelectedCourse);
    }
}
