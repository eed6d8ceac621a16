/*
 * Builds the home screen: a horizontal list of most-viewed courses, a horizontal list of newest
 * courses and an auto-scrolling news pager, all filled from one home-data request made through
 * CourseRestService. Each load first swaps the three sections for shimmer placeholders, then
 * onHomeDataReady shows them again and attaches adapters; GetHomeData runs from onActivityCreated
 * and again from every onResume. On API level 14 and up a floating action menu offers all courses
 * and my courses. While that menu is expanded, isExpand blocks course clicks, scrolling and news
 * clicks, and the chosen target waits in goToCourse until the menu has collapsed. Without a
 * connection a NotConnectedDialog is shown, and the home data is reloaded when the dialog is
 * dismissed without cancelling.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Home;
import com.telvarix.data.model.User;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.CourseActivity;
import com.telvarix.ui.activities.CoursePreviewActivity;
import com.telvarix.ui.activities.MyCourseActivity;
import com.telvarix.ui.activities.NewsListActivity;
import com.telvarix.ui.adapter.CustomNewsPagerAdapter;
import com.telvarix.ui.adapter.SelectedCoursesAdapter;
import com.telvarix.util.Telvarix;
import com.telvarix.util.CustomTypefaceSpan;
import com.astuetz.viewpager.extensions.IndicatorLineView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.demono.AutoScrollViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.view.CustomScrollView;
import com.view.IconTextView;
import com.view.dialog.NotConnectedDialog;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Interval handed to the news pager's startAutoScroll, both in onResume and after news items
     * arrive.
     */
    private static final int DELAY = 6000;
    /**
     * Set in onCreateView, which runs before onActivityCreated, so the view lookups there always
     * match the layout that was inflated.
     */
    private int ApiLevel = 0;

    private RecyclerView lstSpecial;
    private RecyclerView lstNew;
    private AutoScrollViewPager pagerNews;
    private LinearLayout shimmerLayoutNewest, shimmerLayoutMost;
    private ShimmerLayout shimmerLayoutNews;
    private FrameLayout newsFrame;

    private IndicatorLineView indicator;
    private CustomNewsPagerAdapter pagerNewsAdapter;

    private FloatingActionsMenu fabMenu;
    private View viewLayer;

    private CustomScrollView layoutScroll;

    private Context mContext;

    /**
     * True only while the floating menu is expanded; it stays false on the pre-14 layout, which
     * has no menu.
     */
    private boolean isExpand = false;

    // Course screen to open once the menu has collapsed: 1 = all courses, 2 = my courses
    private int goToCourse = 0;

    /**
     * Lets a caller read the menu state; setCollapse is the matching way to close the menu from
     * outside.
     */
    public boolean GetExpandMenu() {
        return isExpand;
    }

    /**
     * Below API 14 fragment_home is inflated, with a single btnCourse; otherwise fragment_home_v14
     * is inflated, with the floating menu, its overlay and two menu buttons.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApiLevel = Build.VERSION.SDK_INT;
        if (ApiLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return (inflater.inflate(R.layout.fragment_home, container, false));
        } else {
            return (inflater.inflate(R.layout.fragment_home_v14, container, false));
        }
    }

    /**
     * The "User" preference holds a JSON array of users; only the first one's UserID is used. A
     * missing, empty or empty-array value leaves Telvarix.UserID unchanged.
     */
    private void GetUserInfo() {
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String userData = getPrefs.getString("User", null);

        if (userData == null || userData.equals("")) {
            return;
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the generic ArrayList<User> type, so Gson
        // builds User objects rather than generic maps.
        Type userListType = new TypeToken<ArrayList<User>>() {
        }.getType();
        List<User> users = gson.fromJson(userData, userListType);

        if (users != null && users.size() > 0) {
            Telvarix.UserID = users.get(0).UserID;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application context is kept because it is used later by IsConnected, toasts, font
        // loading and an Intent; if there is no activity, mContext stays null.
        if (getActivity() != null) {
            this.mContext = getActivity().getApplicationContext();
        }

        // With no view there is nothing to bind, so no listeners are set and no data is loaded.
        if (getView() == null)
            return;

        View view = getView();

        lstSpecial = view.findViewById(R.id.lstSpecial);
        lstNew = view.findViewById(R.id.lstNew);
        pagerNews = view.findViewById(R.id.pagerNews);

        shimmerLayoutNewest = view.findViewById(R.id.newest_shimmer);
        shimmerLayoutMost = view.findViewById(R.id.most_shimmer);
        shimmerLayoutNews = view.findViewById(R.id.news_shimmer);
        newsFrame = view.findViewById(R.id.news_frame);

        Button btnMoreSpecial = view.findViewById(R.id.btnMoreSpecial);
        Button btnMoreNew = view.findViewById(R.id.btnMoreNew);
        Button btnMoreNews = view.findViewById(R.id.btnMoreNews);

        // The stored user is read only when no positive ID is known yet; GoToSelectedCourse later
        // uses Telvarix.UserID for the enrolment lookup.
        if (Telvarix.UserID <= 0) {
            GetUserInfo();
        }

        btnMoreNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), NewsListActivity.class);
                intent.putExtra("title", getString(R.string.news));
                startActivity(intent);

            }
        });

        btnMoreSpecial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAllSpecialCourses();
            }
        });

        btnMoreNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAllNewestCourses();
            }
        });

        layoutScroll = view.findViewById(R.id.layoutScroll);

        // The pre-14 button opens the user's own courses directly. fabMenu stays null on this
        // path, so GoToCourse and setCollapse skip collapsing.
        if (ApiLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IconTextView btnCourse = view.findViewById(R.id.btnCourse);
            btnCourse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GoToCourse(true);

                }
            });
        } else {
            FloatingActionButton fbtnGroup = view.findViewById(R.id.fbtnGroup);
            FloatingActionButton fbtnMyCourse = view.findViewById(R.id.fbtnMyCourse);
            viewLayer = view.findViewById(R.id.viewLayer);
            fabMenu = view.findViewById(R.id.fmenu);

            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "font/iransfm.ttf");

            String title = this.getString(R.string.all_courses);
            SpannableStringBuilder styledTitle = new SpannableStringBuilder(title);
            styledTitle.setSpan(new CustomTypefaceSpan(title, font), 0, title.length(), Spanned.SPAN_COMPOSING);
            fbtnGroup.setTitle(styledTitle.toString());

            title = this.getString(R.string.my_courses);
            styledTitle = new SpannableStringBuilder(title);
            styledTitle.setSpan(new CustomTypefaceSpan(title, font), 0, title.length(), Spanned.SPAN_COMPOSING);
            fbtnMyCourse.setTitle(styledTitle.toString());

            // While expanded, the overlay is shown and page scrolling and news clicks are switched
            // off, so taps meant for the menu do not reach the content beneath it.
            FloatingActionsMenu.OnFloatingActionsMenuUpdateListener menuUpdateListener = new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

                @Override
                public void onMenuExpanded() {

                    viewLayer.setVisibility(View.VISIBLE);
                    isExpand = true;

                    layoutScroll.setScrollingEnabled(false);

                    // pagerNewsAdapter is null until the first news items have arrived, so the
                    // menu can open before any news exists.
                    if (pagerNewsAdapter != null) {
                        pagerNewsAdapter.setClickable(false);
                    }

                }

                @Override
                public void onMenuCollapsed() {
                    viewLayer.setVisibility(View.GONE);
                    isExpand = false;

                    layoutScroll.setScrollingEnabled(true);

                    lstNew.setEnabled(true);

                    if (pagerNewsAdapter != null) {
                        pagerNewsAdapter.setClickable(true);
                    }

                    // Navigation is deferred by 100 ms after the collapse. The Thread object
                    // serves only as a Runnable: postDelayed calls its run on this Handler's
                    // thread, and no thread is started.
                    Handler handler = new Handler();
                    handler.postDelayed(new Thread() {

                        @Override
                        public void run() {

                            // Example: tapping fbtnGroup sets goToCourse to 1, the collapse then
                            // leads to GoToCourse(false), and MyCourseActivity opens with myCourse
                            // false.
                            if (goToCourse == 1) {
                                GoToCourse(false);
                            } else if (goToCourse == 2) {
                                GoToCourse(true);
                            }
                            // Reset so that a later collapse made any other way, such as through
                            // setCollapse, opens nothing.
                            goToCourse = 0;
                        }
                    }, 100);

                }
            };

            fabMenu.setOnFloatingActionsMenuUpdateListener(menuUpdateListener);

            fbtnGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the choice is recorded here; the activity is opened in onMenuCollapsed
                    // once the collapse completes.
                    goToCourse = 1;
                    fabMenu.collapse();
                }
            });

            fbtnMyCourse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToCourse = 2;
                    fabMenu.collapse();
                }
            });
        }

        GetHomeData();
    }

    /**
     * Restarts the auto-scroll that onPause stopped, and reloads the home data on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pagerNews != null) {
            pagerNews.startAutoScroll(DELAY);
        }

        GetHomeData();
    }

    /**
     * The flag is passed to MyCourseActivity as the "myCourse" extra; the menu is collapsed first
     * whenever it exists.
     */
    private void GoToCourse(boolean isMy) {
        if (fabMenu != null)
            fabMenu.collapse();

        Intent intent = new Intent(getActivity(), MyCourseActivity.class);
        intent.putExtra("myCourse", isMy);
        startActivity(intent);
    }

    /**
     * startLoading and stopLoading are exact opposites: one hides the two course lists and the
     * news frame and shows the three shimmer layouts, the other reverses that.
     */
    private void startLoading() {
        lstNew.setVisibility(View.GONE);
        lstSpecial.setVisibility(View.GONE);
        newsFrame.setVisibility(View.GONE);

        shimmerLayoutNewest.setVisibility(View.VISIBLE);

        shimmerLayoutMost.setVisibility(View.VISIBLE);

        shimmerLayoutNews.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        lstNew.setVisibility(View.VISIBLE);
        lstSpecial.setVisibility(View.VISIBLE);
        newsFrame.setVisibility(View.VISIBLE);

        shimmerLayoutNewest.setVisibility(View.GONE);

        shimmerLayoutMost.setVisibility(View.GONE);

        shimmerLayoutNews.setVisibility(View.GONE);
    }

    /**
     * startLoading always runs first, even when offline, so the placeholders stay visible while
     * the NotConnectedDialog is open.
     */
    private void GetHomeData() {
        startLoading();

        if (Telvarix.IsConnected(mContext)) {
            CourseRestService restService = new CourseRestService(getActivity());
            restService.getHomeData(new CourseRestService.GetHomeDataReady() {
                @Override
                public void onHomeDataReady(Home data) {
                    // stopLoading makes every section visible again, and each check below hides a
                    // section that came back null or empty. Example: with MostViews empty,
                    // lstSpecial becomes GONE while lstNew and the news frame stay shown.
                    stopLoading();

                    if (data.MostViews != null && data.MostViews.size() > 0) {
                        // Every load builds a new adapter and layout manager, so a refresh
                        // replaces the list contents entirely.
                        SelectedCoursesAdapter adapter = new SelectedCoursesAdapter(getActivity(), data.MostViews);
                        lstSpecial.setAdapter(adapter);
                        lstSpecial.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                        lstSpecial.setVisibility(View.VISIBLE);
                        adapter.setOnSelectedCoursesClickListener(new SelectedCoursesAdapter.SelectedCoursesClicked() {

                            @Override
                            public void onSelectedCoursesClicked(List<UserCourses> list, int index) {
                                // A tap is ignored while the menu is open, so touching a card
                                // beneath the overlay never opens a course.
                                if (!isExpand) {
                                    GoToSelectedCourse(list, index);
                                }

                            }
                        });
                    } else {
                        lstSpecial.setVisibility(View.GONE);
                    }

                    if (data.Newest != null && data.Newest.size() > 0) {
                        SelectedCoursesAdapter adapter = new SelectedCoursesAdapter(getActivity(), data.Newest);
                        lstNew.setAdapter(adapter);
                        lstNew.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                        lstNew.setVisibility(View.VISIBLE);
                        adapter.setOnSelectedCoursesClickListener(new SelectedCoursesAdapter.SelectedCoursesClicked() {

                            @Override
                            public void onSelectedCoursesClicked(List<UserCourses> list, int index) {
                                if (!isExpand) {
                                    GoToSelectedCourse(list, index);
                                }

                            }
                        });
                    } else {
                        lstNew.setVisibility(View.GONE);
                    }

                    if (data.News != null && data.News.size() > 0) {
                        // Kept in a field so the menu listener can toggle news clicks. A new
                        // adapter replaces the old one on each load.
                        pagerNewsAdapter = new CustomNewsPagerAdapter(mContext, data.News);
                        pagerNews.setAdapter(pagerNewsAdapter);
                        pagerNews.setVisibility(View.VISIBLE);

                        // Binding the indicator and starting the auto-scroll both need the
                        // fragment's view; when the view is gone, that step is skipped.
                        if (getView() != null) {
                            indicator = getView().findViewById(R.id.indicator);
                            indicator.setViewPager(pagerNews);

                            pagerNews.startAutoScroll(DELAY);
                            pagerNews.setCycle(true);

                            indicator.setLineColor(getResources().getColor(R.color.app_color));
                        }

                    } else {
                        pagerNews.setVisibility(View.GONE);
                    }

                }

                // Only the error code is logged, and stopLoading is not called on this path, so
                // the placeholders remain on screen.
                @Override
                public void error(int code) {
                    Log.d("TAG", "Error: " + code);
                }

                @Override
                public void success(String result) {

                }

                @Override
                public void unAuthorized() {

                }
            });
        } else {

            // When the dialog is dismissed and getIsCancel reports false, GetHomeData runs again
            // from the start, including startLoading and the connectivity check.
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();

            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel()) {
                        GetHomeData();
                    }
                }
            });
        }
    }

    /**
     * Paired with onResume, so the pager scrolls only while the fragment is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pagerNews != null) {
            pagerNews.stopAutoScroll();
        }
    }

    /**
     * Stores the course ID in Telvarix.SelectedCourse, enriches the tapped item with the user's
     * enrolment data when that data can be found, and sends the item as JSON in the "Course" extra
     * to CoursePreviewActivity.
     */
    private void GoToSelectedCourse(List<UserCourses> list, int index) {
        UserCourses course = list.get(index);
        Log.d("TAG1", course.EnrolID + "");

        Gson gson = new Gson();
        Telvarix.SelectedCourse = course.CourseID;
        // Courses with status Other skip the lookup. Telvarix.EnrolID changes only when an enrolment
        // record is found.
        if (course.UserStatus != Telvarix.CourseStatus.Other.index()) {
            // The lookup is a method on the tapped item itself, called after the item is given the
            // application context.
            course.mContext = mContext;
            UserCourses crs = course.GetUserCourseByUserAndCourse(Telvarix.UserID, Telvarix.SelectedCourse);
            // Five enrolment fields are copied into the tapped item so that the JSON built below
            // carries them. When crs is null, the item is sent exactly as the server returned it.
            if (crs != null) {
                course.EnrolID = crs.EnrolID;
                course.StartDate = crs.StartDate;
                course.ExpireDate = crs.ExpireDate;
                course.UserProgress = crs.UserProgress;
                course.UserScore = crs.UserScore;

                Telvarix.EnrolID = course.EnrolID;
            }
        }

        // Serialised only after the merge, so the preview screen receives the enrolment values
        // found above.
        String data = gson.toJson(course);
        Log.d("TAG1", data);

        Intent intent = new Intent(getActivity(), CoursePreviewActivity.class);
        intent.putExtra("Course", data);
        startActivity(intent);
    }

    /**
     * Closes the floating menu from outside the fragment; on the pre-14 layout fabMenu is null and
     * nothing happens.
     */
    public void setCollapse() {
        if (fabMenu != null) {
            fabMenu.collapse();
        }
    }

    /**
     * Fetches the full most-viewed list (the trailing 1 is passed as given) and opens it in
     * CourseActivity. When offline, dismissing the dialog reloads the home data, not this list.
     */
    private void getAllSpecialCourses() {
        if (Telvarix.IsConnected(mContext)) {
            CourseRestService restService = new CourseRestService(getActivity());
            restService.GetAllMostViews(new CourseRestService.MyCoursesReady() {
                @Override
                public void onMyCoursesReady(ArrayList<UserCourses> dataSet) {
                    // getString needs the fragment to be attached, so a response that arrives
                    // after the activity is gone is dropped.
                    if (getActivity() == null)
                        return;
                    GoToCourse(dataSet, getString(R.string.most_views), false);
                }

                @Override
                public void error(int code) {
                    // Any error code gives the same invalid-data toast.
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result) {

                }

                @Override
                public void unAuthorized() {

                }
            }, 1);
        } else {

            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();

            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel()) {
                        GetHomeData();
                    }
                }
            });
        }
    }

    /**
     * Same flow as getAllSpecialCourses, except that it fetches the newest courses and passes
     * isNewest true with the newest title.
     */
    private void getAllNewestCourses() {
        if (Telvarix.IsConnected(mContext)) {
            CourseRestService restService = new CourseRestService(getActivity());
            restService.GetAllNewestUserCourses(new CourseRestService.MyCoursesReady() {
                @Override
                public void onMyCoursesReady(ArrayList<UserCourses> dataSet) {
                    if (getActivity() == null)
                        return;
                    GoToCourse(dataSet, getString(R.string.newest), true);
                }

                @Override
                public void error(int code) {
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result) {

                }

                @Override
                public void unAuthorized() {

                }
            }, 1);
        } else {

            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();

            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel()) {
                        GetHomeData();
                    }
                }
            });
        }
    }

    /**
     * A null or empty list opens nothing. "IsNewest" carries the index of CourseSearchOrderBy
     * Newest or MostViews, not a boolean, and "dataSet" carries the whole list as JSON.
     */
    private void GoToCourse(ArrayList<UserCourses> dataSet, String title, boolean isNewest) {
        if (dataSet != null && dataSet.size() > 0) {
            Gson gson = new Gson();

            Intent intent = new Intent(mContext, CourseActivity.class);
            intent.putExtra("IsNewest", isNewest ? Telvarix.CourseSearchOrderBy.Newest.index() : Telvarix.CourseSearchOrderBy.MostViews.index());
            intent.putExtra("dataSet", gson.toJson(dataSet));
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

}
