/*
 * Drives the app from the home screen's drawer into the teachers and institutions list, an
 * institute (reached from that list and from a view link), the news list, the about, help and FAQ
 * pages and the contact form, and checks what each screen shows and what the backend logs. Each
 * test builds its own AppDriver, starts the app, picks a drawer position, then uses follow to
 * launch the activity the app asked to start. Adapters are also driven directly to check that a
 * recycled row never keeps an earlier row's picture. The last test makes chosen backend paths fail
 * and leaves each screen before the failing reply arrives.
 */
package com.telvarix.discover;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.telvarix.R;
import com.telvarix.data.model.Institue;
import com.telvarix.data.model.News;
import com.telvarix.data.model.Teacher;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.AboutUsActivity;
import com.telvarix.ui.activities.ContactUsActivity;
import com.telvarix.ui.activities.FAQActivity;
import com.telvarix.ui.activities.HelpActivity;
import com.telvarix.ui.activities.InstitueActivity;
import com.telvarix.ui.activities.NewsActivity;
import com.telvarix.ui.activities.NewsListActivity;
import com.telvarix.ui.activities.TeacherActivity;
import com.telvarix.ui.activities.TeachersListActivity;
import com.telvarix.ui.adapter.CustomInstitutionsAdapter;
import com.telvarix.ui.adapter.CustomNewsAdapter;
import com.telvarix.ui.adapter.CustomTeachersAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import static com.telvarix.discover.Ui.drawer;
import static com.telvarix.discover.Ui.follow;
import static com.telvarix.discover.Ui.leave;
import static com.telvarix.discover.Ui.open;
import static com.telvarix.discover.Ui.shows;
import static com.telvarix.discover.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B6–B10: teachers and institutions, an institute, news, the organisation's pages and contact form. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationJobsTest {

    /**
     * Switches the screen's pager to the given tab, then settles so the tab's content is in place
     * before anything is read from it.
     */
    private static void page(AppDriver device, Activity screen, int index) {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(index);
        device.settle();
    }

    /**
     * Builds an image address on the test backend, so picture loads made by the adapters go to a
     * server the test controls.
     */
    private static String picture(String name) {
        return AppDriver.backend().url() + "/media/" + name;
    }

    /**
     * Counts the backend log lines that start with "contact form"; each accepted send adds one, so
     * the count shows whether a message went through.
     */
    private static long contacts() {
        return AppDriver.backend().log().stream().filter(l -> l.startsWith("contact form")).count();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teachersListOpensATeachersCoursesAndProfile() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();

        // Drawer position 8 is the teachers and institutions list in this app's drawer order.
        drawer(device, home, 8);
        TeachersListActivity lists = follow(device, TeachersListActivity.class);
        assertTrue(shows(lists, "Tehran Tech Institute") && shows(lists, "Reza Moradi"));
        // rows reused for a teacher and an institute without a picture: none, also once the last load lands
        ListView teachers = lists.findViewById(R.id.LstTeachers);
        // The first teacher has a picture address and the second, parsed from an empty object, has
        // none.
        CustomTeachersAdapter people = new CustomTeachersAdapter(lists, new ArrayList<>(Arrays.asList(
                new Gson().fromJson("{ImageURL:'" + picture("teachers/1.png") + "'}", Teacher.class), new Gson().fromJson("{}", Teacher.class))));
        // The row view made for position 0 is passed back in for position 1, as a ListView does
        // when it recycles a row, so the first picture's load is still under way when the row is
        // rebound to a teacher without one.
        View row = people.getView(1, people.getView(0, null, teachers), teachers);
        Institue logo = new Institue();
        logo.Logo = picture("institutes/1.png");
        RecyclerView.Adapter institutes = new CustomInstitutionsAdapter(lists, new ArrayList<>(Arrays.asList(logo, new Institue())));
        // One holder is bound to the institute with a logo and then to the one without, which is
        // the recycled case for the RecyclerView adapter.
        RecyclerView.ViewHolder card = institutes.onCreateViewHolder(lists.findViewById(R.id.rvInstitutions), 0);
        institutes.onBindViewHolder(card, 0);
        institutes.onBindViewHolder(card, 1);
        // Settling lets the image loads started for position 0 finish, so the checks below see
        // whether a late load overwrote the reused view.
        device.settle();
        assertEquals(0, AppDriver.picture(row.findViewById(R.id.imgTeacher)));
        assertEquals(0, AppDriver.picture(card.itemView.findViewById(R.id.imgInstitue)));
        tap(device, lists, "Maryam Ahmadi");
        TeacherActivity teacher = follow(device, TeacherActivity.class);
        assertTrue(shows(teacher, "Kotlin Essentials") && shows(teacher, "Flutter UI"));   // her courses
        assertFalse(shows(teacher, "Java Basics"));
        assertTrue(shows(teacher, "Android team lead"));                                  // her profile

        // With the device offline, the same drawer item must start no activity and only show the
        // connect-to-network toast; the toast is reset first so an older one cannot satisfy the
        // check.
        device.setOnline(false);   // the drawer asks for a network first
        ShadowToast.reset();
        drawer(device, home, 8);
        assertNull(device.nextStarted());
        assertEquals(home.getString(R.string.connect_to_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInstituteShowsItsCoursesTeachersAndIntroductionFromTheListAndFromALink() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        drawer(device, home, 8);
        TeachersListActivity lists = follow(device, TeachersListActivity.class);

        tap(device, lists, "Language House");
        InstitueActivity institute = follow(device, InstitueActivity.class);
        // Tab 1 of the institute's pager holds its courses, teachers and introduction; the checks
        // also confirm that another institute's course is absent.
        page(device, institute, 1);
        assertTrue(shows(institute, "IELTS Writing") && shows(institute, "Hans Keller"));
        assertTrue(shows(institute, "English and German for all levels."));
        assertFalse(shows(institute, "Startup Finance"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://edu.example/institue?institue=3"));
        // Resolving through the package manager checks that the manifest's view filter sends this
        // link to InstitueActivity rather than just naming the class.
        ComponentName target = link.resolveActivity(AppDriver.application().getPackageManager());
        assertEquals(InstitueActivity.class.getName(), target.getClassName());
        // The component is set on the link so the driver launches exactly that activity, which has
        // to read the institute id from the link's query instead of from extras.
        InstitueActivity linked = device.launch(InstitueActivity.class, link.setComponent(target));
        page(device, linked, 1);
        assertTrue(shows(linked, "Startup Finance") && shows(linked, "Nima Sadeghi"));
        assertTrue(shows(linked, "Management, marketing and finance."));

        // the linked screen restored after the app was stopped in the background: its pages come
        // back before the screen has started, from a link without extras
        Bundle saved = new Bundle();
        // Builds a first instance from a bare view intent and saves its state into the bundle, as
        // Android does when a stopped activity is killed in the background.
        Robolectric.buildActivity(InstitueActivity.class, new Intent(Intent.ACTION_VIEW, link.getData()).setComponent(target))
                .setup().saveInstanceState(saved);
        // A second instance is created from that saved bundle and the same extras-free intent, so
        // the pager restores its pages before the activity has started.
        InstitueActivity restored = Robolectric.buildActivity(InstitueActivity.class,
                new Intent(Intent.ACTION_VIEW, link.getData()).setComponent(target)).setup(saved).get();
        device.settle();
        page(device, restored, 1);
        assertTrue(shows(restored, "Startup Finance") && shows(restored, "Management, marketing and finance."));

        ShadowToast.reset();
        // An institute id the backend does not know makes the screen show the invalid-data toast.
        device.launch(InstitueActivity.class, new Intent(link).setData(Uri.parse("http://edu.example/institue?institue=99")));
        assertEquals(home.getString(R.string.invalid_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsListShowsAGroupsNewsAndOpensOne() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();

        // Drawer position 6 opens the news list.
        drawer(device, home, 6);
        NewsListActivity list = follow(device, NewsListActivity.class);
        assertTrue(shows(list, "Announcements") && shows(list, "New courses for spring"));
        // a row reused for news without a picture: none, also once the last load lands
        ListView items = list.findViewById(R.id.lstNews);
        CustomNewsAdapter rows = new CustomNewsAdapter(list, new ArrayList<>(Arrays.asList(
                new Gson().fromJson("{ThumbImage:'" + picture("news/1.png") + "'}", News.class), new Gson().fromJson("{}", News.class))));
        // As with the teachers, the row for the news with a thumbnail is reused for news without
        // one, then settled so the late load has landed before the check.
        View row = rows.getView(1, rows.getView(0, null, items), items);
        device.settle();
        assertEquals(0, AppDriver.picture(row.findViewById(R.id.imgNews)));
        assertFalse(shows(list, "Old notice"));   // withdrawn
        ((Spinner) list.findViewById(R.id.spinnerNewsGroup)).setSelection(1);
        // Picking group 1 reloads the list from the backend, so the first group's item must be
        // gone and the second group's shown.
        device.settle();
        assertTrue(shows(list, "English speaking club"));
        assertFalse(shows(list, "New courses for spring"));

        tap(device, list, "Open day at Tehran Tech Institute");
        NewsActivity news = follow(device, NewsActivity.class);
        assertTrue(shows(news, "Open day at Tehran Tech Institute"));
        assertTrue(Ui.page(news, R.id.webNewsDetails).contains("Visit the labs"));

        Spinner spinner = list.findViewById(R.id.spinnerNewsGroup);
        // Group 3 has no news; the list shows the no-data text while the spinner stays visible so
        // the user can still switch groups.
        spinner.setSelection(3);   // a group without news
        device.settle();
        assertTrue(shows(list, list.getString(R.string.no_data_for_display)));
        assertTrue(spinner.isShown());   // another group can still be picked
        spinner.setSelection(0);
        device.settle();
        assertTrue(shows(list, "New courses for spring"));
    }

    @Test
    public void aboutHelpAndFaqShowTheOrganisationsPages() throws Exception {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();

        // Positions 9, 11 and 12 open the about, help and FAQ screens; about and help load HTML
        // text into their WebView, read back through the shadow.
        drawer(device, home, 9);
        assertTrue(Ui.page(follow(device, AboutUsActivity.class), R.id.webView).contains("Telvarix Learning offers short online courses"));
        drawer(device, home, 11);
        assertTrue(Ui.page(follow(device, HelpActivity.class), R.id.webView).contains("Sign in, open a course, enrol"));
        drawer(device, home, 12);
        // The FAQ screen loads a URL instead of data, so its last loaded URL is compared with the
        // backend's FAQ address.
        String faq = shadowOf((android.webkit.WebView) follow(device, FAQActivity.class).findViewById(R.id.webFaq)).getLastLoadedUrl();
        assertEquals(AppDriver.backend().url() + "/faq-webview", faq);
        // The URL is then fetched over plain HTTP to confirm the backend serves the expected FAQ
        // content there.
        try (InputStream in = new URL(faq).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("How do I enrol?"));
        }

        // Offline, the about and help items both start nothing.
        device.setOnline(false);
        drawer(device, home, 9);
        drawer(device, home, 11);
        assertNull(device.nextStarted());
    }

    @Test
    public void contactFormChecksAndSendsAndTheContactTabShowsTheOrganisation() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        drawer(device, home, 10);
        ContactUsActivity contact = follow(device, ContactUsActivity.class);
        EditText email = contact.findViewById(R.id.etEmail), message = contact.findViewById(R.id.etFeedback);

        // An address without the form of an email leaves focus on the email field and sends
        // nothing.
        email.setText("not-an-address");
        message.setText("Hello");
        device.click(contact.findViewById(R.id.btnSend));
        assertTrue(email.isFocused());
        email.setText("reader@example.org");
        // With a valid address but an empty message, focus moves to the message field instead.
        message.setText("");
        device.click(contact.findViewById(R.id.btnSend));
        assertTrue(message.isFocused());
        // Neither refused attempt reached the backend.
        assertEquals(0, contacts());

        message.setText("Please add a French course.");
        device.click(contact.findViewById(R.id.btnSend));
        // A valid address and message produce exactly one contact-form log entry, recorded as the
        // address in angle brackets followed by the message.
        assertEquals(1, contacts());
        assertTrue(AppDriver.backend().log().toString().contains("<reader@example.org>: Please add a French course."));
        // The message field is cleared after a successful send.
        assertEquals("", message.getText().toString());

        // Tab 1 of the contact screen shows the organisation's address, phone numbers, email and
        // coordinates.
        page(device, contact, 1);
        String info = AppDriver.screen(contact);
        // Each expected value is checked on its own, with the whole screen text in the failure
        // message.
        for (String shown : new String[]{"12 Azadi St, Tehran, Iran", "021-88000000", "021-88000001", "info@example.org", "35.6997, 51.338"})
            assertTrue(shown + " in\n" + info, info.contains(shown));
    }

    @Test
    public void aRequestThatFailsAfterTheUserLeftItsScreenIsToldAndOpensNothing() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        // Indexed by drawer position, so only slots 6, 8, 9, 10 and 11 are filled; each holds the
        // intent the app asked to start, not a launched screen.
        Intent[] drawerItems = new Intent[12];
        for (int item : new int[]{6, 8, 9, 10, 11}) {
            drawer(device, home, item);
            drawerItems[item] = device.nextStarted();
        }
        // The teacher and news item intents are captured the same way, by launching the lists and
        // tapping a row.
        tap(device, device.launch(TeachersListActivity.class, drawerItems[8]), "Maryam Ahmadi");
        Intent teacher = device.nextStarted();
        tap(device, device.launch(NewsListActivity.class, drawerItems[6]), "New courses for spring");
        Intent news = device.nextStarted();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://edu.example/institue?institue=3"));
        // The resolved component is needed because open finds the activity class from the intent's
        // component name.
        link.setComponent(link.resolveActivity(AppDriver.application().getPackageManager()));

        // about, help (failing, then asking for a sign-in), teachers, news groups, a teacher, an institute, a news item
        Object[][] screens = {{drawerItems[9], "/institutes/organization", 500}, {drawerItems[11], "/institutes/organization", 500},
                {drawerItems[11], "/institutes/organization", 401}, {drawerItems[8], "/institutes/teachers", 500},
                {drawerItems[6], "/GetAllNewsGroup", 500}, {teacher, "/institutes/", 500}, {link, "/institutes/", 500},
                {news, "/GetNewsByID", 500}};
        // Each entry is the screen's intent, the backend path made to fail and the status code
        // returned; the help screen appears twice, once with 500 and once with 401.
        for (Object[] screen : screens) {
            AppDriver.backend().fail((String) screen[1], (Integer) screen[2]);
            // open only sets the screen up, and leave destroys it before settling, so every
            // failing reply arrives after its screen has gone.
            leave(device, open((Intent) screen[0]));
        }
        // Even the 401 reply, which would otherwise lead to a sign-in, starts nothing once its
        // screen is gone.
        assertNull(device.nextStarted());   // no sign-in for a screen already left

        // another news group picked, a contact message sent: each screen left before the failure lands
        AppDriver.backend().fail(null, 0);
        ActivityController<? extends Activity> groups = open(drawerItems[6]);
        device.settle();
        AppDriver.backend().fail("/GetNewsOfGroup", 500);
        ((Spinner) groups.get().findViewById(R.id.spinnerNewsGroup)).setSelection(1);
        // Runs the main looper for 100 ms so the spinner's selection is handled while the screen
        // is still open, without letting its reply be waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        leave(device, groups);

        AppDriver.backend().fail(null, 0);
        ActivityController<? extends Activity> contact = open(drawerItems[10]);
        device.settle();
        ((EditText) contact.get().findViewById(R.id.etEmail)).setText("reader@example.org");
        ((EditText) contact.get().findViewById(R.id.etFeedback)).setText("Hello");
        AppDriver.backend().fail("/PostContactUs", 500);
        // performClick is used instead of the driver's click so no settle happens before the
        // screen is left.
        contact.get().findViewById(R.id.btnSend).performClick();
        leave(device, contact);
        // The failed send is not logged, and the invalid-data toast is still the last one shown.
        assertEquals(0, contacts());
        assertEquals(home.getString(R.string.invalid_data), ShadowToast.getTextOfLatestToast());
    }
}
