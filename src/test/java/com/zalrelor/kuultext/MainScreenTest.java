/*
 * Checks how MainActivity switches screens: its 18 drawer items, the "tab" extra, back navigation
 * to home, the action bar title, keeping the chosen screen when the activity is recreated, and its
 * options menu. SCREENS and TAGS are parallel arrays indexed by drawer position. For index i they
 * give the fragment class and tag expected when item i is chosen or when the tab extra is
 * String.valueOf(i); checkScreen also compares the action bar title with item i's title. settle is
 * the shared wait. It runs posted main-thread work, waits until AsyncTask's serial executor
 * reaches a marker, then runs the main thread again so finished requests can deliver their
 * results.
 */
package com.zalrelor.kuultext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelor.kuultext.activity.MainActivity;
import com.zalrelor.kuultext.activity.ReportActivity;
import com.zalrelor.kuultext.fragment.*;
import com.zalrelor.kuultext.other.SessionManager;

import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * The order must match the drawer menu item by item; moving one entry makes checkScreen fail
     * for every index it shifts.
     */
    private static final Class<?>[] SCREENS = {HomeFragment.class, AddContactCategoryFragment.class,
            AddContactFragment.class, AddCampaignFragment.class, ContactCategoriesFragment.class,
            ContactsFragment.class, CampaignsFragment.class, ApplySenderIDFragment.class, SenderIDsFragment.class,
            SingleSMSFromContactFragment.class, SingleSMSFragment.class, BulkSMSFromCampaignFragment.class,
            BulkSMSFragment.class, SmsScriptFragment.class, AnnouncementsFragment.class, SettingsFragment.class,
            ShareAppFragment.class, HelpFragment.class};
    /**
     * TAGS[i] is the fragment tag expected with SCREENS[i]. Both arrays must stay 18 long,
     * matching the loops and the menu size assertion.
     */
    private static final String[] TAGS = {"home", "add_contact_category", "add_contact", "add_campaign",
            "contact_categories", "contacts", "campaigns", "apply_sender_id", "sender_ids", "single_sms_to_contact",
            "single_sms", "bulk_sms_from_campaign", "bulk_sms", "sms_script", "announcements", "settings", "share",
            "help"};

    @Test
    public void homeListsTodaysMessages() throws Exception {
        String session = logIn("kofi", "pass1234");
        // Sending one message first gives home exactly one row for today, with the values read
        // below.
        f.sendSMS(session, "KUULTEXT", "0244000099", "Hello from the test");
        MainActivity main = openMain(null);
        ListView list = frame(main).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hello from the test", text(row, R.id.textTxt));
        assertEquals("0244000099", text(row, R.id.phoneTxt));
        assertEquals("KUULTEXT", text(row, R.id.senderidTxt));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsHome() throws Exception {
        logIn("kofi", "pass1234");
        MainActivity main = openMain(null);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Checking the size first makes a changed menu fail here rather than at an out-of-range
        // index into SCREENS or TAGS.
        assertEquals(18, menu.size());
        for (int i = 0; i < 18; i++) {
            // performIdentifierAction runs the item's selection as a tap would, without opening
            // the drawer.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            checkScreenAndBack(main, i);
        }
    }

    @Test
    public void tabExtrasOpenTheirScreens() throws Exception {
        logIn("kofi", "pass1234");
        // Starts at 1 because index 0 is home, which openMain(null) already shows in other tests.
        for (int i = 1; i < 18; i++) checkScreenAndBack(openMain(String.valueOf(i)), i);
    }

    @Test
    public void listScreensDropAnswersThatComeAfterBack() throws Exception {
        logIn("kofi", "pass1234");
        // Requests are held before each list screen opens. After leaveThenAnswer, home (index 0)
        // must still be shown, so a late answer must not bring the list screen back.
        for (String tab : new String[] {"2", "4", "5", "6", "8", "9", "10", "11", "12", "14"}) {
            holdRequests();
            MainActivity main = openMain(tab);
            leaveThenAnswer(main);
            checkScreen(main, 0);
        }
    }

    @Test
    public void recreatedActivityKeepsTheScreenLeftForAfterTheTabExtra() throws Exception {
        logIn("kofi", "pass1234");
        Intent intent = new Intent(context(), MainActivity.class).putExtra("tab", "4");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_announcements, 0);
        settle();
        // recreate rebuilds the activity from the same intent, which still carries tab "4" (the
        // categories list). Announcements must come back, so the screen saved from the drawer wins
        // over the extra.
        main.recreate();
        settle();
        assertEquals(AnnouncementsFragment.class, frame(main.get()).getClass());
    }

    @Test
    public void refreshAndReportFromOptionsMenu() throws Exception {
        String session = logIn("kofi", "pass1234");
        // A voucher top-up before opening gives the report exactly one row, with 100 units and
        // today's date.
        f.topup_by_voucher(session, "VOUCH100");
        MainActivity main = openMain(null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Refresh starts MainActivity again and keeps this one open; report, below, finishes it.
        assertFalse(main.isFinishing());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        waitForBar(report, R.id.progressBar);
        ListView list = report.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100", text(row, R.id.unitsTxt));
        // The expected date is LocalDate.now() in ISO form, so the check needs the report to be
        // dated by the same clock on the same day.
        assertEquals(LocalDate.now().toString(), text(row, R.id.dateTxt));
    }

    @Test
    public void pushTokenMarkedSentOnlyWhenServerAccepts() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // A stored token and a set login flag with no session: the first open must not mark the
        // token as sent; after a real login, a second open must mark it.
        prefs.edit().putString("push_token", "token-123").apply();
        new SessionManager(context()).setLogin(true);
        // waitForHome waits for home's bar to hide, so the first attempt has finished before the
        // flag is read.
        waitForHome(openMain(null));
        assertFalse(prefs.getBoolean("sent_to_server", false));

        logIn("kofi", "pass1234");
        openMain(null);
        waitFor(() -> prefs.getBoolean("sent_to_server", false));
    }

    private void checkScreenAndBack(MainActivity main, int index) {
        settle();
        checkScreen(main, index);
        // Home is the back target, so there is no back step to check for index 0.
        if (index == 0) return;
        main.onBackPressed();
        settle();
        checkScreen(main, 0);
    }

    /** Adds the posted screen, then lets its requests (AsyncTask runs them in order) come back. */
    private void settle() {
        // Runs work posted to the main thread, such as the fragment switch just requested.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were queued, so the latch
        // only drops after every task queued before it has run. This holds only for requests sent
        // through that executor.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        // A second idle delivers the results that those finished tasks posted back to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void checkScreen(MainActivity main, int index) {
        Fragment shown = frame(main);
        assertEquals(SCREENS[index], shown.getClass());
        assertEquals(TAGS[index], shown.getTag());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each screen must set the action bar title to its own drawer item's title.
        assertEquals(menu.getItem(index).getTitle(), main.getSupportActionBar().getTitle());
    }

    private void waitForHome(MainActivity main) {
        View bar = frame(main).getView().findViewById(R.id.progressBar);
        waitFor(() -> bar.getVisibility() == View.GONE);
    }

    private Fragment frame(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
