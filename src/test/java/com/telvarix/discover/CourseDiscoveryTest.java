/*
 * Robolectric tests of browsing courses without signing in: home cards and news, the paged "more"
 * lists with their grid/list toggle, the group tree, a course deep link, and search with its
 * counts. Each test starts a fresh AppDriver and reaches screens through the Ui helpers. Failures
 * are injected with backend().fail(path, code). Several steps open a screen, arm a failure and
 * leave through Ui.leave, so that a late error reply arrives after the screen has gone. courseOf,
 * courses, reused and tabTitles are shared helpers for these checks.
 */
package com.telvarix.discover;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.telvarix.R;
import com.telvarix.data.model.GroupCourses;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.CourseActivity;
import com.telvarix.ui.activities.CoursePreviewActivity;
import com.telvarix.ui.activities.HomeActivity;
import com.telvarix.ui.activities.MyCourseActivity;
import com.telvarix.ui.activities.NewsActivity;
import com.telvarix.ui.activities.SearchableActivity;
import com.telvarix.ui.activities.TeacherActivity;
import com.telvarix.ui.adapter.CustomCoursesAdapter;
import com.telvarix.ui.adapter.CustomGroupsAdapter;
import com.telvarix.ui.adapter.SelectedCoursesAdapter;
import com.telvarix.util.Telvarix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static com.telvarix.discover.Ui.follow;
import static com.telvarix.discover.Ui.shows;
import static com.telvarix.discover.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1–B5: the home screen, the course lists, course groups, a course link and search. */
@RunWith(RobolectricTestRunner.class)
public class CourseDiscoveryTest {

    /**
     * A preview receives its course as JSON in the "Course" extra; it is parsed with Gson and only
     * the name is returned.
     */
    private static String courseOf(Activity preview) {
        return new Gson().fromJson(preview.getIntent().getStringExtra("Course"), UserCourses.class).Name;
    }

    /** A course with a picture of the stand-in's media, then one without. */
    private static ArrayList<UserCourses> courses(Activity screen, String picture) {
        UserCourses pictured = new UserCourses(screen);
        // Only the first course gets an image URL under the backend's /media path; the second
        // keeps whatever UserCourses sets by default.
        pictured.setImageURL(AppDriver.backend().url() + "/media/" + picture);
        return new ArrayList<>(Arrays.asList(pictured, new UserCourses(screen)));
    }

    /** Binds the adapter's two items one after the other through one row, as a list does when it scrolls. */
    @SuppressWarnings("unchecked")
    private static View reused(RecyclerView.Adapter adapter, RecyclerView list, AppDriver device) {
        // A single holder, created for item 0's view type, is bound to item 0 and then item 1, so
        // item 1 inherits any image request item 0 started.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // Settling lets item 0's image load finish, so the caller's picture check also covers a
        // late load landing on the reused row.
        device.settle();
        return row.itemView;
    }

    @Test
    public void homeOpensCoursesNewsAndBothCourseTabs() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();

        tap(device, home, "English Conversation");
        CoursePreviewActivity preview = follow(device, CoursePreviewActivity.class);
        assertEquals("English Conversation", courseOf(preview));
        // Tapping the card also records the selected course id, 108 for this course.
        assertEquals(108, Telvarix.SelectedCourse);
        // a card reused for a course without a picture: none, also once the last load lands
        RecyclerView.Adapter cards = new SelectedCoursesAdapter(home, courses(home, "102/cover.png"));
        assertEquals(0, AppDriver.picture(reused(cards, home.findViewById(R.id.lstSpecial), device).findViewById(R.id.imgCourse)));

        tap(device, home, "Study in short sessions");
        NewsActivity news = follow(device, NewsActivity.class);
        assertTrue(shows(news, "Study in short sessions"));
        assertTrue(Ui.page(news, R.id.webNewsDetails).contains("Twenty minutes a day"));

        FloatingActionsMenu menu = home.findViewById(R.id.fmenu);
        int[] buttons = {R.id.fbtnGroup, R.id.fbtnMyCourse};
        // The tab index doubles as the button index: fbtnGroup must open the pager on page 0 and
        // fbtnMyCourse on page 1. The menu is expanded each time because the earlier click
        // collapses or covers it.
        for (int tab = 0; tab < 2; tab++) {   // all courses, then my courses
            menu.expand();
            device.click(home.findViewById(buttons[tab]));
            device.wait(Duration.ofMillis(200));
            MyCourseActivity courses = follow(device, MyCourseActivity.class);
            assertEquals(tab, ((ViewPager) courses.findViewById(R.id.pager)).getCurrentItem());
            assertTrue(shows(courses, "Programming"));
        }
    }

    @Test
    public void moreListsLoadTwelveAPageUntilAnEmptyPageAndToggleGridAndList() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();

        device.click(home.findViewById(R.id.btnMoreSpecial));
        CourseActivity mostViewed = follow(device, CourseActivity.class);
        RecyclerView list = mostViewed.findViewById(R.id.RvCourses);
        // The first page holds 12 courses.
        assertEquals(12, list.getAdapter().getItemCount());
        // Scroll one loads page 2 with 4 more (12 + 4 = 16), scroll two gets an empty page, and
        // scroll three must request nothing, so the count stays at 16.
        for (int i = 0; i < 3; i++) {   // page 2 (4 courses), page 3 (empty), then no more
            list.scrollBy(0, 100000);
            device.settle();
        }
        assertEquals(16, list.getAdapter().getItemCount());

        // The list starts as a grid. The toggle switches to linear rows that carry txvCourseIntro,
        // and a second click returns to the grid without it.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        device.click(mostViewed.findViewById(R.id.fabChooseLayout));
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertTrue(list.getChildAt(0).findViewById(R.id.txvCourseIntro) != null);   // list rows carry the intro
        device.click(mostViewed.findViewById(R.id.fabChooseLayout));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertNull(list.getChildAt(0).findViewById(R.id.txvCourseIntro));

        tap(device, mostViewed, "English Conversation");   // most viewed first
        assertEquals("English Conversation", courseOf(follow(device, CoursePreviewActivity.class)));

        device.click(home.findViewById(R.id.btnMoreNew));
        CourseActivity newest = follow(device, CourseActivity.class);
        assertTrue(shows(newest, "Startup Finance"));   // newest first
        list = newest.findViewById(R.id.RvCourses);
        // The newest list reaches 16 after one scroll as well.
        list.scrollBy(0, 100000);
        device.settle();
        assertEquals(16, list.getAdapter().getItemCount());
        // a row reused for a course without a picture: none, also once the last load lands
        RecyclerView.Adapter rows = new CustomCoursesAdapter(newest, courses(newest, "101/cover.png"));
        assertEquals(0, AppDriver.picture(reused(rows, list, device).findViewById(R.id.imgCourse)));

        // the home screen left while a "more" list is asked for: the late failure opens nothing
        ActivityController<? extends Activity> again = Ui.open(new Intent(AppDriver.application(), HomeActivity.class));
        device.settle();
        AppDriver.backend().fail("/SearchCourses", 500);
        again.get().findViewById(R.id.btnMoreSpecial).performClick();
        Ui.leave(device, again);
        // The 500 reply arrives after the home screen has been left, and it must start no
        // activity.
        assertNull(device.nextStarted());
    }

    @Test
    public void groupsOpenSubGroupsAndALeafOpensItsCourses() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();

        // Drawer entry 1 opens the groups inside MyCourseActivity.
        Ui.drawer(device, home, 1);
        MyCourseActivity groups = follow(device, MyCourseActivity.class);
        assertTrue(shows(groups, "Languages"));
        // a cell reused for a group without a picture: none, also once the last load lands
        GroupCourses pictured = new GroupCourses(groups);
        pictured.setImageURL(AppDriver.backend().url() + "/media/groups/1.png");
        CustomGroupsAdapter cells = new CustomGroupsAdapter(groups, new ArrayList<>(Arrays.asList(pictured, new GroupCourses(groups))), false);
        GridView grid = groups.findViewById(R.id.GrdGroupCourses);
        // Cell 1, which has no picture, is bound into the view from cell 0, and settling lets cell
        // 0's image load finish before the check.
        View cell = cells.getView(1, cells.getView(0, null, grid), grid);
        device.settle();
        assertEquals(0, AppDriver.picture(cell.findViewById(R.id.imgGroup)));
        tap(device, groups, "Programming");
        assertTrue(shows(groups, "Web Development"));
        // Only Programming's sub-groups show; Business, another top-level group, is gone.
        assertFalse(shows(groups, "Business"));

        // Back from a sub-level goes up one level in the same activity; it does not close the
        // screen.
        groups.onBackPressed();   // one level up, the screen stays
        device.settle();
        assertTrue(shows(groups, "Languages"));
        tap(device, groups, "Languages");
        grid = groups.findViewById(R.id.GrdGroupCourses);
        View german = Ui.findText(grid, "German");
        grid.performItemClick(german, grid.getPositionForView(german), 0);
        // A tap at position 2 with no view, made while German's courses load, must not replace
        // them: the screen that opens is German's, with its two courses.
        grid.performItemClick(null, 2, 2);   // a placeholder tapped while German loads
        device.settle();
        CourseActivity courses = follow(device, CourseActivity.class);
        assertEquals("German", ((TextView) courses.findViewById(R.id.title_text)).getText().toString());
        RecyclerView list = courses.findViewById(R.id.RvCourses);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shows(courses, "German A1") && shows(courses, "German A2"));

        groups.onBackPressed();
        device.settle();
        // Business has no sub-groups, so tapping it opens its courses directly, like a leaf.
        tap(device, groups, "Business");   // a top group without sub-groups is a leaf too
        assertTrue(shows(follow(device, CourseActivity.class), "Startup Finance"));

        // the screen left before its groups fail to load, then before a group's sub-groups fail to load
        AppDriver.backend().fail("/groups/all", 500);
        Ui.leave(device, Ui.open(new Intent(groups.getIntent())));
        AppDriver.backend().fail("/groups/sub/", 500);
        ActivityController<? extends Activity> again = Ui.open(new Intent(groups.getIntent()));
        device.settle();
        grid = again.get().findViewById(R.id.GrdGroupCourses);
        View languages = Ui.findText(grid, "Languages");
        grid.performItemClick(languages, grid.getPositionForView(languages), 0);
        Ui.leave(device, again);
    }

    @Test
    public void aCourseLinkOpensItsPreviewAndAnUnknownCourseIsReported() {
        AppDriver device = new AppDriver();
        device.startApp();

        // The https course link must resolve to HomeActivity, which opens the preview of course
        // 105.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://edu.example/course?course=105"));
        ComponentName target = link.resolveActivity(AppDriver.application().getPackageManager());
        assertEquals(HomeActivity.class.getName(), target.getClassName());
        device.launch(HomeActivity.class, link.setComponent(target));
        assertEquals("Python for Beginners", courseOf(follow(device, CoursePreviewActivity.class)));

        ShadowToast.reset();
        // An unknown id 999 over http, sent to the same component, opens nothing and shows the
        // invalid_data toast.
        device.launch(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://edu.example/course?course=999")).setComponent(target));
        assertNull(device.nextStarted());
        assertEquals(AppDriver.application().getString(R.string.invalid_data), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads each tab's custom TextView and returns them in List.toString form, for example "[a :
     * 1, b : 2]".
     */
    private static String tabTitles(Activity screen) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        return titles.toString();
    }

    @Test
    public void searchShowsCountsAndOpensCoursesTeachersAndNewsAndARepeatSearchRefreshes() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        device.click(home.findViewById(R.id.imgSearch));
        ((MaterialSearchView) home.findViewById(R.id.search_view)).setQuery("English", true);
        // Submitting the query makes home start the search intent, which is taken here and built
        // by hand.
        Intent search = device.nextStarted();
        // the counts reply lands before the pager is laid out: the screen is shown only afterwards
        ActivityController<SearchableActivity> controller = Robolectric.buildActivity(SearchableActivity.class, search).create().start();
        device.settle();
        controller.postCreate(null).resume().visible();
        device.settle();
        SearchableActivity results = controller.get();

        String news = results.getString(R.string.news), teachers = results.getString(R.string.teachers), courses = results.getString(R.string.courses);
        // Tabs run news, teachers, courses, and the pager opens on index 2, the courses tab.
        assertEquals("[" + news + " : 1, " + teachers + " : 1, " + courses + " : 2]", tabTitles(results));
        assertEquals(2, ((ViewPager) results.findViewById(R.id.pager)).getCurrentItem());
        tap(device, results, "IELTS examiner");   // the teacher's own tabs, built while the results screen is current
        TeacherActivity teacher = follow(device, TeacherActivity.class);
        assertTrue(shows(teacher, "Laleh Karimi") && shows(teacher, "IELTS Writing"));
        tap(device, results, "Business English");
        assertEquals("Business English", courseOf(follow(device, CoursePreviewActivity.class)));
        tap(device, results, "English speaking club");
        assertTrue(Ui.page(follow(device, NewsActivity.class), R.id.webNewsDetails).contains("Every Thursday"));

        // a second search from the results screen comes back to the same screen (singleTop)
        ActivityInfo info;
        // The manifest launch mode is read so that the test fails if SearchableActivity stops
        // being singleTop, since the second search relies on newIntent.
        try {
            info = AppDriver.application().getPackageManager().getActivityInfo(new ComponentName(results, SearchableActivity.class), 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        // The number of requests made so far is saved, so that the search below can be checked
        // only against the calls it makes.
        int before = AppDriver.backend().received().size();
        ((MaterialSearchView) results.findViewById(R.id.search_view)).setQuery("zzz", true);
        // The new search intent goes to the existing activity through newIntent, and the tabs must
        // show zero for all three counts.
        controller.newIntent(device.nextStarted());
        device.settle();
        assertEquals("[" + news + " : 0, " + teachers + " : 0, " + courses + " : 0]", tabTitles(results));
        assertTrue(AppDriver.screen(results).contains("zzz"));
        List<String> asked = AppDriver.backend().received();
        // None of the calls made by the second search may carry the old term.
        for (String call : asked.subList(before, asked.size()))
            assertFalse(call, call.contains("search=English"));
        // The empty message is looked up in txvMessage, a sibling of the courses list inside the
        // same parent.
        View empty = ((View) results.findViewById(R.id.RvCourses).getParent()).findViewById(R.id.txvMessage);
        assertTrue(Ui.findText(empty, results.getString(R.string.no_data_for_display)) != null);   // nothing found, said so

        // a search left before its counts fail, then one left while its three lists are asked for
        AppDriver.backend().fail("/GetCountResult", 500);
        Ui.leave(device, Ui.open(search));
        AppDriver.backend().fail("/GetResult", 500);
        ActivityController<? extends Activity> left = Ui.open(search);
        // The main looper is idled with 20 ms pauses, at most 100 times (about 2 s), until the
        // three list requests are in flight, and then the screen is left while they are pending.
        for (int i = 0; i < 100 && AppDriver.backend().inFlight() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000);   // the replies in flight go on
        }
        Ui.leave(device, left);
    }
}
