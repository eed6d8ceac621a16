/*
 * Shows a list of user courses in a RecyclerView, lets the user switch it between a grid and a
 * single-column list with a floating button, and can fetch more pages from CourseRestService as
 * the user scrolls to the end. The expected order is initView to bind the widgets, then setData,
 * then initListView, which builds the adapter and wires up the scroll and button listeners.
 * mContext is used for layout managers, requests and toasts but is never assigned here, so it must
 * be set before initListView runs. Each loaded page is appended to the shared dataSet and the
 * adapter is told to redraw.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.adapter.CustomCoursesAdapter;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.view.TelvarixTextViewBold;

import java.util.ArrayList;

public class CourseParentFragment extends Fragment {

    protected View view;
    protected Context mContext;
    protected ArrayList<UserCourses> dataSet;
    protected CustomCoursesAdapter AdapterCourse;
    /**
     * Set by initListView from dataSet's size, with null counted as 0; stays 0 until then.
     */
    protected int CountOfCourse;
    protected boolean isLoad = false;

    protected RecyclerView RvCourses;
    protected TelvarixTextViewBold txvMessage;
    protected FloatingActionButton fabChooseLayout;


    public enum LayoutType {
        Linear(0),
        Grid(1);

        private final int index;

        LayoutType(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    /**
     * Grid manager saved by SetColumnNumber and read by the scroll listener while the adapter is
     * in grid mode.
     */
    private GridLayoutManager mGridLayoutManager;
    /**
     * Only assigned in linearLayout, so it is null until the user has switched to the list layout
     * once.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * Load-more requests start at page 2, so the first page is expected to arrive through setData;
     * the page number goes up by one after each successful response.
     */
    private int pageNumber = 2;
    /**
     * Becomes true once a response comes back empty, which stops any further requests.
     */
    private boolean isAllGet;

    /**
     * Blocks a second request while one is in flight; it is cleared before a request and set again
     * in both callbacks.
     */
    private boolean isLoaded = true;
    private LinearLayout loadMoreProgressbar;


    public void setData(ArrayList<UserCourses> dataSet) {
        this.dataSet = dataSet;
    }

    public int getCount() {
        return this.CountOfCourse;
    }

    protected void initView(View view) {

        RvCourses = view.findViewById(R.id.RvCourses);
        txvMessage = view.findViewById(R.id.txvMessage);
        fabChooseLayout = view.findViewById(R.id.fabChooseLayout);
        loadMoreProgressbar = view.findViewById(R.id.load_more_progress_bar);

    }

    private void startLoading(final View progressBar) {
        // Resets the offset left by stopLoading's slide-down so the bar appears in place again.
        progressBar.setTranslationY(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void stopLoading(final View progressBar) {
        // Slides the bar down by its own height over 200 ms; it is hidden at 210 ms so the
        // animation can finish first.
        progressBar.animate()
                .translationY(progressBar.getHeight())
                .setDuration(200)
                .start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 210);
    }

    /**
     * With no courses only the empty message is shown; otherwise the adapter starts in grid
     * layout, and the load-more listener is added only when allowed and no filter or search is
     * active. isNewest picks which endpoint supplies the extra pages.
     */
    protected void initListView(boolean allowLoadMore, final boolean isNewest, final boolean hasFilter, final boolean hasSearch) {

        if (dataSet == null) {
            CountOfCourse = 0;
        } else {
            CountOfCourse = dataSet.size();
        }
        if (CountOfCourse > 0) {
            AdapterCourse = new CustomCoursesAdapter(getActivity(), dataSet);

            SetColumnNumber();

            RvCourses.setAdapter(AdapterCourse);

            RvCourses.setVisibility(View.VISIBLE);

            if (allowLoadMore && !hasFilter && !hasSearch) {
                RvCourses.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        // Only downward scrolls can trigger loading, so scrolling back up never
                        // starts a request.
                        if (dy > 0) //check for scroll down
                        {
                            // Reads positions from whichever manager matches the adapter's current
                            // layout.
                            if (AdapterCourse.layoutType == LayoutType.Grid) {
                                visibleItemCount = mGridLayoutManager.getChildCount();
                                totalItemCount = mGridLayoutManager.getItemCount();
                                pastVisibleItems = mGridLayoutManager.findFirstVisibleItemPosition();
                            } else {
                                visibleItemCount = mLinearLayoutManager.getChildCount();
                                totalItemCount = mLinearLayoutManager.getItemCount();
                                pastVisibleItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                            }

                            // Fires when the last item is on screen: with 6 children visible, the
                            // first visible at 14 and 20 items in total, 6 + 14 = 20 reaches 20.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount)
                            {
                                if (isLoaded && !isAllGet)
                                {
                                    startLoading(loadMoreProgressbar);
                                    isLoaded = false;
                                    if (isNewest) {
                                        CourseRestService courseRestService = new CourseRestService(mContext);
                                        courseRestService.GetAllNewestUserCourses(new CourseRestService.MyCoursesReady() {
                                            @Override
                                            public void onMyCoursesReady(ArrayList<UserCourses> myCoursesList) {
                                                stopLoading(loadMoreProgressbar);
                                                // The new items are appended to the same dataSet the
                                                // adapter was given before the redraw is requested.
                                                addCourses(myCoursesList);
                                                AdapterCourse.notifyDataSetChanged();
                                                // An empty page marks the end, yet pageNumber is
                                                // still increased below.
                                                if (myCoursesList.size() == 0)
                                                    isAllGet = true;
                                                pageNumber++;
                                                isLoaded = true;
                                            }

                                            @Override
                                            public void error(int error) {
                                                Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                                                stopLoading(loadMoreProgressbar);
                                                // pageNumber is left unchanged, so the next scroll
                                                // to the end retries the same page.
                                                isLoaded = true;
                                            }

                                            @Override
                                            public void success(String sucsess) {

                                            }

                                            @Override
                                            public void unAuthorized() {

                                            }
                                        }, pageNumber);
                                    } else {
                                        CourseRestService courseRestService = new CourseRestService(mContext);
                                        courseRestService.GetAllMostViews(new CourseRestService.MyCoursesReady() {
                                            @Override
                                            public void onMyCoursesReady(ArrayList<UserCourses> myCoursesList) {
                                                stopLoading(loadMoreProgressbar);
                                                addCourses(myCoursesList);
                                                AdapterCourse.notifyDataSetChanged();
                                                if (myCoursesList.size() == 0)
                                                    isAllGet = true;
                                                pageNumber++;
                                                isLoaded = true;
                                            }

                                            @Override
                                            public void error(int error) {
                                                Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                                                stopLoading(loadMoreProgressbar);
                                                isLoaded = true;
                                            }

                                            @Override
                                            public void success(String sucsess) {

                                            }

                                            @Override
                                            public void unAuthorized() {

                                            }
                                        }, pageNumber);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            txvMessage.setVisibility(View.GONE);
            fabChooseLayout.setVisibility(View.VISIBLE);
            fabChooseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to the other layout from the adapter's current one; the icon is
                    // updated to offer the opposite choice.
                    if (AdapterCourse.layoutType == LayoutType.Grid) {
                        linearLayout();
                    } else {
                        gridLayout();
                    }
                }
            });
        } else {
            fabChooseLayout.setVisibility(View.GONE);
            RvCourses.setVisibility(View.GONE);
            txvMessage.setVisibility(View.VISIBLE);
            txvMessage.setText(R.string.no_courses_for_groups);
        }
    }

    /**
     * Uses 3 columns when IsTablet reports a wide screen and 2 otherwise, and keeps the new
     * manager for the scroll listener.
     */
    private void SetColumnNumber() {
        if (!IsTablet()) {
            RvCourses.setLayoutManager(new GridLayoutManager(mContext, 2));
        } else {
            RvCourses.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        mGridLayoutManager = (GridLayoutManager) RvCourses.getLayoutManager();
        fabChooseLayout.setIcon(R.drawable.ic_list);
    }

    /**
     * Replaces the layout manager with a fresh grid, so the scroll position is not carried over
     * from the list.
     */
    public void gridLayout() {
        SetColumnNumber();
        AdapterCourse.setLayout(LayoutType.Grid);
        fabChooseLayout.setIcon(R.drawable.ic_list);
    }

    public void linearLayout() {
        RvCourses.setLayoutManager(new LinearLayoutManager(mContext));
        mLinearLayoutManager = (LinearLayoutManager) RvCourses.getLayoutManager();
        AdapterCourse.setLayout(LayoutType.Linear);
        fabChooseLayout.setIcon(R.drawable.ic_grid);
    }

    /**
     * Assumes dataSet is non-null, which holds because loading is only wired up when the count was
     * above zero.
     */
    private void addCourses(ArrayList<UserCourses> allCourses) {
        dataSet.addAll(allCourses);
    }

    /**
     * Converts the screen's pixels to dp and compares the smaller side with 600: 1080x1920 at
     * density 3 gives 360 dp, not a tablet, while 1600x2560 at density 2 gives 800 dp, a tablet.
     */
    public boolean IsTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        return smallestWidth > 600;
    }
}
