/*
 * Checks paying for a course from its sessions screen, starting from an enrolment made by Steps.
 * The payment box opens PaymentActivity, whose pay button sends a discount code and either shows a
 * refusal dialog, shows a dialog with amount, discount and payable and then opens the payment page
 * in a browser, or buys the course outright when nothing is left to pay. It also checks the ways
 * back from a failed payment and the in-app payment screen's page address.
 */
package com.telvarix.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.BrowsableActivity;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.ui.activities.PaymentActivity;
import com.telvarix.ui.activities.PurchasePaymentActivity;
import com.telvarix.util.Telvarix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job C11: paying for a course from its sessions' payment box. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Test
    public void discountCodesAreCheckedThePageStaysUnpaidAndACodeThatMakesItFreeBuysTheCourse() throws Exception {
        Steps s = new Steps();
        Activity sessions = s.enrol("Startup Finance");
        State.Enrolment enrolment = s.state.enrolment(Steps.USER, 116);
        while (s.device.nextStarted() != null) ;
        s.device.click(sessions.findViewById(R.id.txvPaymentBox));           // left before the pay button's reply: let go
        // Built by hand and never settled, so the pay button's reply is still pending when the
        // screen is destroyed; the settle after that must not crash or open anything.
        ActivityController<PaymentActivity> left = Robolectric.buildActivity(PaymentActivity.class, s.device.nextStarted())
                .create().start().postCreate(null).resume();
        left.get().findViewById(R.id.btnPaymentMellat).performClick();
        left.pause().stop().destroy();
        s.device.settle();
        Activity pay = s.open(sessions.findViewById(R.id.txvPaymentBox));
        assertTrue(pay instanceof PaymentActivity);
        // The price on the payment screen is shown with thousands separators.
        assertTrue(AppDriver.screen(pay).contains("1,400,000"));

        // codes the stand-in refuses: a dialog each, no payment page
        String[][] refused = {{"NOPE1", Steps.text(R.string.discount_code_invalid)},
                {"USED30", Steps.text(R.string.discount_code_used)}, {"LOCKED20", Steps.text(R.string.discount_code_invalid)}};
        // Each refused code shows its own message in a dialog; closing it with yes starts no
        // activity.
        for (String[] code : refused) {
            pay(s, pay, code[0]);
            assertTrue(code[0], AppDriver.screen(pay).contains(code[1]));
            s.device.click(Steps.dialog().findViewById(R.id.btnYes));
            assertNull(s.device.nextStarted());
        }

        // a half-price code: amount, discount and payable, then the payment page in the browser
        pay(s, pay, "HALF50");
        String dialog = AppDriver.screen(pay);
        // The half-price dialog lists amount, discount and payable as plain numbers: 1400000
        // halved gives 700000 off and 700000 to pay.
        assertTrue(dialog, dialog.contains("1400000\n700000\n700000"));
        s.device.click(Steps.dialog().findViewById(R.id.btnYes));
        Intent browser = s.device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser address carries the enrolment id as eid and the discount code as dc.
        assertEquals(Telvarix.PAYMENT_PAGE + "?eid=" + enrolment.id + "&dc=HALF50", browser.getDataString());
        String page = Steps.page(browser.getDataString());
        assertTrue(page, page.contains("The payment was not made") && page.contains("to pay 700000"));
        // Opening the page does not mark the enrolment paid.
        assertFalse(enrolment.paid);

        // a hamamooz:// failure return leads back into the app
        Activity back = s.device.launch(BrowsableActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("hamamooz://buy.failure")));
        assertEquals("خطا در انجام عملیات", ShadowToast.getTextOfLatestToast());
        assertTrue(back.isFinishing());
        assertEquals(CourseSessionsActivity.class.getName(), s.device.nextStarted().getComponent().getClassName());
        // the bank's failure return reaches the open sessions screen
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(sessions,
                new Intent(Intent.ACTION_VIEW, Uri.parse(Steps.text(R.string.payment_failure_callback))));
        s.device.settle();
        assertTrue(AppDriver.screen(sessions).contains(Steps.text(R.string.failure_transaction)));
        assertFalse(new UserCourses(pay).GetUserCoursePay(enrolment.id));
        // the page's own way back: a sessions screen that shows the failure
        Activity told = s.backToApp(page);
        assertTrue(told instanceof CourseSessionsActivity);
        assertTrue(AppDriver.screen(told).contains(Steps.text(R.string.failure_transaction)));
        // the same link opened by an app that adds no extras shows it too
        Dialog shown = Steps.dialog();
        s.device.launch(CourseSessionsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(Steps.text(R.string.payment_failure_callback))));
        // The sessions screen launched from the bare link opens a new dialog, different from the
        // one already shown, that holds the failure text.
        assertNotSame(shown, Steps.dialog());
        assertNotNull(Steps.find(Steps.dialog().getWindow().getDecorView(), Steps.text(R.string.failure_transaction)));

        // the dormant in-app payment screen opens the same page for the enrolment
        Activity purchase = s.device.launch(PurchasePaymentActivity.class);
        // Here dc is empty because this screen sends no discount code.
        assertEquals(Telvarix.PAYMENT_PAGE + "?eid=" + enrolment.id + "&dc=",
                shadowOf((WebView) purchase.findViewById(R.id.webPurchasePayment)).getLastLoadedUrl());

        // a code that makes the course free buys it without paying
        pay(s, pay, "free100");
        // With the free code the dialog shows a payable of 0; pressing yes finishes the payment
        // screen, shows the success toast and marks the course paid both on the backend and
        // locally.
        assertTrue(AppDriver.screen(pay).contains("1,400,000  ریال\n0  ریال\n0  ریال"));
        s.device.click(Steps.dialog().findViewById(R.id.btnYes));
        assertTrue(pay.isFinishing());
        assertEquals(Steps.text(R.string.successful_operation), ShadowToast.getTextOfLatestToast());
        assertTrue(enrolment.paid);
        assertTrue(new UserCourses(pay).GetUserCoursePay(enrolment.id));
    }

    /**
     * Types the code into the discount field and presses the pay button.
     */
    private static void pay(Steps s, Activity pay, String code) {
        ((EditText) pay.findViewById(R.id.edtDiscoutnCode1)).setText(code);
        s.device.click(pay.findViewById(R.id.btnPaymentMellat));
    }
}
