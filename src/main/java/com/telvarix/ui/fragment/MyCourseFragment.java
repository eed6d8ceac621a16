/*
 * Shows the signed-in user's courses as a sectioned list with pinned headers, loaded from the
 * local database or from the server. Loading starts once, when the fragment is both visible and
 * has a view. CheckUserLastUpdate compares the server's user last-update date with the stored one
 * and either reads the database or calls GetMyCourses, whose CreateMyCourse task replaces the
 * stored courses before ShowCourses builds sections through getAllData. Tapping a course picks a
 * screen from its status, the report flag and the host intent's "isOffline" extra. For owned
 * courses, course and user dates decide whether stored content opens directly or fresh content is
 * fetched. The three course lists are shared state filled by initCourseLists and nulled in onStop.
 */
package com.telvarix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.User;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.ui.activities.CoursePreviewActivity;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.ui.activities.ProgressActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.ui.adapter.CustomMyCourseAdapter;
import com.telvarix.util.Telvarix;
import com.telvarix.util.ShamsiCalender;
import com.foound.widget.PinnedListView;
import com.google.gson.Gson;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixTextViewBold;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCourseFragment extends Fragment {

    private PinnedListView LstMyCourses;
    private CustomMyCourseAdapter MyCourseAdapter;
    /**
     * Courses split by UserStatus in initCourseLists: expired courses go with passed ones. All
     * three are null after onStop until GetFromDB or CreateMyCourse fills them again, and
     * getAllData skips any list that is null or empty.
     */
    private List<UserCourses> listRegisteredCourses, listEnroledCourse, listPassedCourses;
    private FrameLayout progress;
    /**
     * Rebuilt by each getAllData call with only the non-empty lists, in the order registered,
     * enrolled, passed. getOneSection indexes into it, so it is valid only after getAllData has
     * filled it.
     */
    private ArrayList<List<UserCourses>> myCourses;
    /**
     * When true, a tap on a course that is neither passed nor expired opens ProgressActivity as a
     * report instead of the session screens, and the empty message uses the report wording.
     */
    private boolean IsReport;
    private UserCourses selectedCourse;
    /**
     * True when setUserVisibleHint found a view and loaded, so onCreateView does not load a second
     * time.
     */
    private boolean isViewShown;
    private LinearLayout layoutShowLogin;
    private TelvarixTextViewBold txvMessage;
    private ShimmerLayout shimmerCourseItem;
    /**
     * Course count from the last database read or download; ShowCourses shows the empty message
     * when it is 0.
     */
    private int CountOfCourse;
    /**
     * Kept across onCreateView calls so the hierarchy is inflated and wired only once.
     */
    private View view;
    /**
     * Set as soon as loading starts from either onCreateView or setUserVisibleHint, so the server
     * is queried once per fragment instance.
     */
    private boolean isLoad = false;
    private boolean isVisible = false;
    /**
     * When set, the next onStart rereads courses from the database and refreshes or creates the
     * adapter, then clears the flag.
     */
    public static boolean myCourseChanged;


    /**
     * Must be set before the adapter is built, because IsReport is passed to every
     * CustomMyCourseAdapter constructor and setData does not change it.
     */
    public void setReport(boolean report) {
        IsReport = report;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and the login button wired only on the first call; later calls
        // return the cached view.
        if (!isLoad && view == null) {
            view = inflater.inflate(R.layout.fragment_my_course_list, container, false);
            LstMyCourses = view.findViewById(R.id.lstMyCourse);
            txvMessage = view.findViewById(R.id.txvMessage);
            layoutShowLogin = view.findViewById(R.id.layoutShowLogin);
            progress = view.findViewById(R.id.layoutProgressBar);
            TelvarixButtonRegular btnShowLogin = view.findViewById(R.id.btnShowLogin);
            shimmerCourseItem = view.findViewById(R.id.shimmer_course_item);
            btnShowLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A ParentActivity host shows its own login. Otherwise sign-in is started for
                    // a result, and onActivityResult reloads the courses when it returns with
                    // SIGN_IN_CODE and RESULT_OK.
                    ParentActivity activity = ((ParentActivity) getActivity());
                    if (activity != null) {
                        activity.ShowLogin();
                    } else {
                        startActivityForResult(new Intent(getContext(), SignInActivity.class), Telvarix.SIGN_IN_CODE);
                        getActivity().overridePendingTransition(R.anim.slide_in_rigth, R.anim.none);
                    }
                }
            });
            // Loads here only when the visibility hint arrived before the view existed. For
            // example, if the hint is true first, isViewShown stays false and isVisible is true,
            // so the load happens now.
            if (!isViewShown && isVisible) {
                CheckUserLastUpdate();
                SendContent();
                isLoad = true;
            }

        }
        return view;
    }






    /**
     * Loads on the first time the fragment becomes visible while its view exists. If no view
     * exists yet, it only records the visibility and leaves the load to onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && !isLoad) {
            if (getView() != null) {
                isViewShown = true;
                CheckUserLastUpdate();
                SendContent();
                isLoad = true;
            } else {
                isViewShown = false;
            }
        }


    }


    /**
     * The tap handler chooses the destination. Passed or expired courses open ProgressActivity. In
     * report mode any other course opens ProgressActivity with IsFromReportList. An EnrolID of -1
     * opens the preview. Other courses go through the stored-content and last-update checks.
     * LstMyCourses must already be bound by onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LstMyCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedCourse = (UserCourses) adapterView.getItemAtPosition(position);
                final Gson gson = new Gson();
                final String courseJson = gson.toJson(selectedCourse);
                // Stored in shared static fields because the asynchronous callbacks below read
                // Telvarix.EnrolID and Telvarix.SelectedCourse rather than selectedCourse.
                Telvarix.SelectedCourse = selectedCourse.CourseID;
                Telvarix.EnrolID = selectedCourse.EnrolID;
                // اگر کاربر دوره را گذرانده باشد یا مدت زمان دوره به پایان رسیده باشد به بخش گزارش فعالیت می رود
                if (selectedCourse.UserStatus != Telvarix.CourseStatus.Passed.index() && selectedCourse.UserStatus != Telvarix.CourseStatus.Expired.index()) {
                    if (!IsReport) {
                        // دوره انتخاب شده خاص دوره های ثبت نام کرده یا رایگان است
                        if (selectedCourse.EnrolID == -1) {
                            Intent previewIntent = new Intent(getActivity(), CoursePreviewActivity.class);
                            previewIntent.putExtra("Course", courseJson);
                            startActivity(previewIntent);
                        } else {
                            //دوره های خریدای شده یا رایگان در مرحله 1
                            final UserCourseContent userContent = new UserCourseContent(getActivity());
                            //تعداد محتوای هر دوره جهت چک کردن
                            int count = userContent.GetCount(Telvarix.EnrolID);
                            // اگر کاربر در برنامه با کانکشن وارد شده باشد
                            if (getActivity() == null) {
                                return;
                            }
                            // The host intent's extra defaults to -1 when absent. A value of 1
                            // means only stored content is used: the sessions open if any content
                            // exists, and a connection toast is shown otherwise.
                            int IsOffline = getActivity().getIntent().getIntExtra("isOffline", -1);
                            if (IsOffline == 1) {
                                if (count > 0) {
                                    GoToCourseSession();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Online with stored content, the server's dates decide whether
                                // that content is current. Without stored content, it is fetched
                                // straight away.
                                if (Telvarix.IsConnected(getActivity())) {
                                    if (count > 0) {
                                        //در مرحله اول آخرین تاریخ اصلاح محتوا از سرور گرفته می شود
                                        new CourseRestService(getActivity()).GetCourseLastUpdate(new CourseRestService.CourseLastUpdateReady() {
                                            @Override
                                            public void onCourseLastUpdateReady(String lastUpdates) {
                                                // This runs after the request returns, so it reads
                                                // the shared static ids rather than selectedCourse's
                                                // fields.
                                                FragmentActivity activity = getActivity();
                                                UserCourses userCourses = new UserCourses(activity);
                                                // onStart resets Telvarix.EnrolID to 0, so a 0 here is
                                                // resolved from the local database for the selected
                                                // course and current user.
                                                if (Telvarix.EnrolID == 0) {
                                                    Telvarix.EnrolID = userCourses.GetEnrolID(Telvarix.SelectedCourse, Telvarix.UserID);
                                                }
                                                // If either id is still 0, there is no local record
                                                // to compare against, so content is fetched.
                                                if (Telvarix.EnrolID != 0 && Telvarix.SelectedCourse != 0) {
                                                    String storedUserLastUpdate = userCourses.GetUserCourseLastUpdate(Telvarix.EnrolID);
                                                    String storedCourseLastUpdate = userCourses.GetCourseLastUpdate(Telvarix.SelectedCourse);
                                                    // The response holds two dates separated by ';':
                                                    // first the course's last change, then the user's.
                                                    // Both are converted to the Shamsi form before being
                                                    // compared with the stored values. A reply without
                                                    // both opens the stored copy.
                                                    String[] splitKey = lastUpdates.split(";");
                                                    if (splitKey.length > 1) {
                                                        String serverCourseLastUpdate = splitKey[0];
                                                        String serverUserLastUpdate = splitKey[1];
                                                        //در مرحله دوم تاریخ آخرین بروز رسانی محتوا در دیتابیس با تاریخ دریافتی از سرور چک می شود و در صورت مطابقت به مرحله سوم می رود
                                                        String courseLastUpdateShamsi = ShamsiCalender.getCurrentShamsidateWithTimeDetails(serverCourseLastUpdate);
                                                        String userLastUpdateShamsi = ShamsiCalender.getCurrentShamsidateWithTimeDetails(serverUserLastUpdate);

                                                        // Both stored dates must exist and equal the
                                                        // converted server dates. For example, if the user
                                                        // date matches but the course date differs, the raw
                                                        // server dates are stored and the content is
                                                        // downloaded again.
                                                        if (storedCourseLastUpdate != null && storedUserLastUpdate != null && storedUserLastUpdate.equals(userLastUpdateShamsi) && storedCourseLastUpdate.equals(courseLastUpdateShamsi)) {
                                                            GoToCourseSession();
                                                        } else {
                                                            //در صورت عدم مطابقت تاریخ آخرین اصلاح محتوا در دوره و محتوا کاربر، اطلاعات جدید جایگزین قدیمی می شوند
                                                            userCourses.SetCourseLastUpdate(serverCourseLastUpdate, Telvarix.SelectedCourse);
                                                            userCourses.SetUserCourseLastUpdate(serverUserLastUpdate, Telvarix.EnrolID);
                                                            // گرفتن اطلاعات جدید از سرور
                                                            GetCourseContent(userContent);
                                                        }
                                                    } else {
                                                        GoToCourseSession();
                                                    }
                                                } else {
                                                    GetCourseContent(userContent);
                                                }
                                            }

                                            @Override
                                            public void success(String s) {

                                            }

                                            @Override
                                            public void unAuthorized() {
                                                // An unauthorized reply sends the user to sign in
                                                // without opening the course.
                                                Intent intent = new Intent(getActivity(), SignInActivity.class);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void error(int errorCode) {
                                                // A failed date request falls back to downloading
                                                // the content rather than trusting the stored copy.
                                                GetCourseContent(userContent);
                                            }
                                        }, selectedCourse.CourseID, Telvarix.EnrolID);

                                    } else {
                                        // در مرحله اول در صورت عدم وجود داده از سرور گرفته می شود
                                        GetCourseContent(userContent);
                                    }
                                } else {
                                    if (count > 0) {
                                        GoToCourseSession();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }


                        }
                    } else {
                        // Report mode always shows progress for active courses, marked as coming
                        // from the report list.
                        Intent intent = new Intent(getActivity(), ProgressActivity.class);
                        intent.putExtra("Course", courseJson);
                        intent.putExtra("IsFromReportList", true);
                        startActivity(intent);
                    }

                } else {
                    // Passed or expired courses show their progress in both modes.
                    Intent intent = new Intent(getActivity(), ProgressActivity.class);
                    intent.putExtra("Course", gson.toJson(selectedCourse));
                    startActivity(intent);
                }
            }
        });

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStop() {

        super.onStop();
        // Clears the course lists. Until GetFromDB or CreateMyCourse repopulates them, getAllData
        // returns no sections.
        DestroyLists();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The database read happens only when myCourseChanged is set. The adapter may not exist
        // yet if courses were never shown, so one is created on demand.
        if (myCourseChanged) {
            GetFromDB();
            stopShimmer();
            if (MyCourseAdapter == null) {
                MyCourseAdapter = new CustomMyCourseAdapter(getActivity(), getAllData(), IsReport);
                LstMyCourses.setAdapter(MyCourseAdapter);
            }
            else {
                MyCourseAdapter.setData(getAllData());
                MyCourseAdapter.notifyDataSetChanged();
            }
            myCourseChanged = false;
        }
        // Cleared on every start. The last-update callback treats 0 as unknown and looks the
        // enrolment up in the database for the selected course and user.
        Telvarix.EnrolID = 0;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Telvarix.SIGN_IN_CODE && resultCode == Activity.RESULT_OK) {
            // The null date lets CreateMyCourse store the downloaded courses without updating the
            // user's last-update date.
            GetMyCourses(null);
        }
    }

    /**
     * ارسال محتوای پاس شده کاربر که هنوز فرستاده نشده اند
     */
    private void SendContent() {
        if (getActivity() != null) {
            int IsOffline = getActivity().getIntent().getIntExtra("isOffline", -1);
            // Uploads only when the user is logged in and connected, and only when the host intent
            // has no "isOffline" extra (-1). Unsent passed content for Telvarix.UserID is then
            // sent in one PassedContent call.
            if (User.UserStatus.Logged == Telvarix.UserStatus && Telvarix.IsConnected(getActivity())) {
                //اگر کانکشن با اینترنت برقرار شده محتوای های پاس شده که هنوز فرستاده نشده اند فرستاده می شوند
                if (IsOffline == -1) {
                    UserCourseContent userCourseContent = new UserCourseContent(getActivity());
                    /*گرفتن محتوای پاس شده از دیتابیس که هنوز فرستاده نشده اند*/
                    ArrayList<UserCourseContent> list = userCourseContent.GetCourseConentDoNotSend(Telvarix.UserID);
                    if (list != null && list.size() > 0) {
                        userCourseContent.PassedContent(list, false);
                    }
                }
            }
        }
    }

    /**
     * جدا کردن دوره های کاربر بر حسب نوع بنر
     *
     * @return لیست ایتم های مختلف در بنر ها یا سکشن های مختلف
     */
    public List<Pair<String, List<UserCourses>>> getAllData() {
        List<Pair<String, List<UserCourses>>> allData = new ArrayList<>();
        myCourses = new ArrayList<>();
        if (listRegisteredCourses != null && listRegisteredCourses.size() > 0) {
            myCourses.add(listRegisteredCourses);
        }
        if (listEnroledCourse != null && listEnroledCourse.size() > 0) {
            myCourses.add(listEnroledCourse);
        }
        if (listPassedCourses != null && listPassedCourses.size() > 0) {
            myCourses.add(listPassedCourses);
        }
        for (int i = 0; i < myCourses.size(); i++) {
            allData.add(getOneSection(i));
        }
        return allData;
    }

    /**
     * ایجاد سکشن های جدید
     *
     * @param index شماره لیست دوره ها در سکشن ها
     * @return لیست دوره های کاربر بر اساس هر سکشن
     */
    public Pair<String, List<UserCourses>> getOneSection(int index) {
        String[] titles = {getString(R.string.enroled_course), getString(R.string.passed_course), getString(R.string.registered_course)};
        int titleIndex;
        if (myCourses.get(index).get(0).UserStatus == Telvarix.CourseStatus.Enrolled.index()) {
            titleIndex = 0;
        } else if (myCourses.get(index).get(0).UserStatus == Telvarix.CourseStatus.Registered.index()) {
            titleIndex = 2;
        } else {
            titleIndex = 1;
        }
        return Pair.create(titles[titleIndex], myCourses.get(index));
    }

    private void startShimmer() {
        shimmerCourseItem.setVisibility(View.VISIBLE);
    }

    private void stopShimmer() {
        shimmerCourseItem.setVisibility(View.GONE);
    }

    /**
     * ارتباط با سرور برای گرفتن اطلاعات دوره های کاربر
     *
     * @param LastUpdate تاریخ آخرین مرتبه اصلاح محتوا
     */
    public void GetMyCourses(final String LastUpdate) {
        final Activity activity = getActivity();
        if (activity != null) {
            int IsOffline = getActivity().getIntent().getIntExtra("isOffline", -1);
            if (IsOffline == 1) {
                stopShimmer();
                GetFromDB();
                ShowCourses();
            } else {
                if (Telvarix.IsConnected(activity)) {
                    startShimmer();
                    new CourseRestService(activity).getUserCourses(new CourseRestService.MyCoursesReady() {
                        @Override
                        public void onMyCoursesReady(ArrayList<UserCourses> list) {
                            stopShimmer();
                            if (list != null && list.size() > 0) {
                                new CreateMyCourse(list, LastUpdate).execute(activity);
                            } else {
                                // An empty server reply shows the empty message and leaves the
                                // stored courses untouched.
                                ListIsEmpty();
                            }
                        }

                        @Override
                        public void success(String s) {

                        }

                        @Override
                        public void unAuthorized() {
                            stopShimmer();
                            // The login panel replaces the list when the server rejects the
                            // session.
                            layoutShowLogin.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void error(int errorCode) {
                            stopShimmer();
                            Toast.makeText(getContext(), getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    stopShimmer();
                    GetFromDB();
                    ShowCourses();
                }
            }
        }
    }

    /**
     * Hides the list and shows a message whose wording depends on report mode.
     */
    private void ListIsEmpty() {
        LstMyCourses.setVisibility(View.GONE);
        txvMessage.setVisibility(View.VISIBLE);
        if (!IsReport)
            txvMessage.setText(R.string.you_dont_have_any_courses);
        else
            txvMessage.setText(R.string.you_dont_have_any_courses_for_report);
    }

    /**
     * نمایش دروه های کاربر بر حسب سکشن
     */
    private void ShowCourses() {
        if (layoutShowLogin != null)
            layoutShowLogin.setVisibility(View.GONE);
        if (LstMyCourses != null && CountOfCourse > 0 && getActivity() != null) {
            LstMyCourses.setPinnedHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.item_composer_header, LstMyCourses, false));
            MyCourseAdapter = new CustomMyCourseAdapter(getContext(), getAllData(), IsReport);
            LstMyCourses.setAdapter(MyCourseAdapter);
            stopShimmer();
            LstMyCourses.setVisibility(View.VISIBLE);
            if (txvMessage != null)
                txvMessage.setVisibility(View.GONE);
        } else {
            ListIsEmpty();
        }
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * تنظیم لیست ها بر حسب نوع دوره
     *
     * @param list لیست دوره های گرفته شده جهت تفکیک کردن بر حسب وضعیت کاربر در دوره
     */
    public void initCourseLists(ArrayList<UserCourses> list) {
        CreateLists();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).UserStatus == Telvarix.CourseStatus.Passed.index() || list.get(i).UserStatus == Telvarix.CourseStatus.Expired.index()) {
                listPassedCourses.add(list.get(i));
            } else if (list.get(i).UserStatus == Telvarix.CourseStatus.Registered.index()) {
                listRegisteredCourses.add(list.get(i));
            } else if (list.get(i).UserStatus == Telvarix.CourseStatus.Enrolled.index()) {
                listEnroledCourse.add(list.get(i));
            }
        }

    }

    private void CreateLists() {
        listPassedCourses = new ArrayList<>();
        listEnroledCourse = new ArrayList<>();
        listRegisteredCourses = new ArrayList<>();
    }

    private void DestroyLists() {
        listPassedCourses = null;
        listEnroledCourse = null;
        listRegisteredCourses = null;
    }


    /**
     * The lists are rebuilt only when the database returns courses. With zero courses they keep
     * their previous contents, but ShowCourses still shows the empty message because CountOfCourse
     * is 0. The login panel is hidden in either case.
     */
    private void GetFromDB() {
        UserCourses userCourses = new UserCourses(getActivity());
        ArrayList<UserCourses> courses = userCourses.GetUserCourse(Telvarix.UserID);
        CountOfCourse = courses.size();
        if (CountOfCourse > 0) {
            initCourseLists(courses);
        }
        layoutShowLogin.setVisibility(View.GONE);
    }

    /**
     * Passes the tapped course as JSON under "Course", the same key the preview and progress
     * screens receive.
     */
    private void GoToCourseSession() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        Gson gson = new Gson();
        String sCourse = gson.toJson(selectedCourse);
        Intent intent = new Intent(getActivity(), CourseSessionsActivity.class);
        intent.putExtra("Course", sCourse);
        startActivity(intent);
    }

    /**
     * The list is disabled so no other course can be tapped while content loads. It is passed to
     * GetCourseData together with the progress layout.
     */
    private void GetCourseContent(UserCourseContent userContent) {
        Gson gson = new Gson();
        String courseJson = gson.toJson(selectedCourse);
        LstMyCourses.setEnabled(false);
        userContent.GetCourseData(progress, courseJson, LstMyCourses);
    }


    private void CheckUserLastUpdate() {
        // Reads the host intent, so it needs an attached activity. Users who are not logged in see
        // only the login panel.
        final int IsOffline = getActivity().getIntent().getIntExtra("isOffline", -1);
        if (Telvarix.UserStatus == User.UserStatus.Logged) {
            if (IsOffline == 1) {
                stopShimmer();
                GetFromDB();
                ShowCourses();
            } else {
                if (Telvarix.IsConnected(getActivity())) {
                    startShimmer();
                    new UserRestService(getActivity()).GetUserLastUpdate(new UserRestService.UserLastUpdateReady() {
                        @Override
                        public void onUserLastUpdateReady(String serverLastUpdate) {
                            stopShimmer();
                            // An empty or null server date stops the shimmer and shows nothing
                            // further.
                            if (serverLastUpdate == null || serverLastUpdate.equals("")) {

                            } else {
                                User user = new User(getContext());
                                String lastMyCourseUpdate = user.GetUserLastUpdate(getContext());
                                String lastUpdate = ShamsiCalender.getCurrentShamsidateWithTimeDetails(serverLastUpdate);
                                // The server date is compared after conversion to Shamsi form. On
                                // a mismatch, GetMyCourses gets the raw server value, which
                                // CreateMyCourse stores once the insert succeeds.
                                if (lastMyCourseUpdate == null || !lastMyCourseUpdate.equals(lastUpdate)) {
                                    GetMyCourses(serverLastUpdate);
                                } else {
                                    GetFromDB();
                                    ShowCourses();
                                }
                            }
                        }

                        @Override
                        public void success(String s) {


                        }

                        @Override
                        public void unAuthorized() {
                            stopShimmer();
                            layoutShowLogin.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void error(int errorCode) {
                            stopShimmer();
                            // If the date check fails, courses are downloaded without a date, so
                            // the stored user date stays unchanged.
                            GetMyCourses(null);
                        }
                    });
                } else {
                    stopShimmer();
                    GetFromDB();
                    ShowCourses();
                }
            }

        } else {
            layoutShowLogin.setVisibility(View.VISIBLE);
        }
    }


    /**
     * ذخیره دوره های کاربر در یک Thread جداگانه و سپس نمایش آنها
     */
    private class CreateMyCourse extends AsyncTask<Context, Void, Void> {
        private ArrayList<UserCourses> courses;
        private String lastUpdate;

        private CreateMyCourse(ArrayList<UserCourses> courses, String lastUpdate) {
            this.courses = courses;
            this.lastUpdate = lastUpdate;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ShowCourses();
            stopShimmer();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startShimmer();
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            if (courses != null) {
                CountOfCourse = courses.size();
                UserCourses userCourses = new UserCourses(contexts[0]);
                userCourses.UserID = Telvarix.UserID;
                // Stored courses are deleted before the insert, so the database holds exactly the
                // downloaded list.
                userCourses.DeleteAll();
                long id = userCourses.Insert(courses);
                // The date is saved only after a successful insert, so a failed insert leaves the
                // old date and the next check downloads again.
                if (lastUpdate != null && !lastUpdate.equals("") && id > 0) {
                    User user = new User(contexts[0]);
                    user.SetUserLastUpdate(lastUpdate, contexts[0]);
                }
                initCourseLists(courses);
            } else {
                CountOfCourse = 0;
            }
            return null;
        }

    }


}
