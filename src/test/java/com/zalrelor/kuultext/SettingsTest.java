/*
 * Covers the settings screen (tab "15"), which has Account Settings and Login Details pages, plus
 * announcements (tab "14"), share (tab "16") and help (tab "17"). tab logs in, opens settings and
 * stores the session and activity in fields for the test to use. Page 0 is returned only once its
 * stored minimum balance is shown. Password and username changes share one update button: a test
 * opens one form with its link, then submit fills three fields in the given id order and taps
 * update. Field checks are read at once with error, while server answers are awaited as toasts.
 */
package com.zalrelor.kuultext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelor.kuultext.activity.MainActivity;
import com.zalrelor.kuultext.other.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    /**
     * Set by tab on each call, which logs in again, so tests must call tab before reading session
     * or main.
     */
    private String session;
    private MainActivity main;

    private View tab(int i) throws Exception {
        session = logIn("kofi", "pass1234");
        main = openMain("15");
        ViewPager pager = main.findViewById(R.id.viewpager);
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        // Kofi's stored alert is 20; waiting for it means the account page has loaded before the
        // test edits it.
        if (i == 0) waitFor(() -> text(v, R.id.minBalanceTxt).equals("20"));
        return v;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String error(View v, int id) {
        // getError returns null when a field has no error, and toString on null throws, so a
        // missing error fails the test.
        return ((TextView) v.findViewById(id)).getError().toString();
    }

    /** Fills the three fields of the open form and taps Update. */
    private void submit(View v, int[] ids, String... values) {
        ShadowToast.reset();
        // Exactly three ids and three values are expected; fewer of either throws an index
        // exception.
        for (int i = 0; i < 3; i++) ((TextView) v.findViewById(ids[i])).setText(values[i]);
        v.findViewById(R.id.updateButtonRel).performClick();
    }

    private String serverToast() {
        waitForToast();
        return toast();
    }

    private String minBalance(View v, String value) {
        ((TextView) v.findViewById(R.id.minBalanceTxt)).setText(value);
        v.findViewById(R.id.updateRel).performClick();
        // Returned without waiting, because these refusals come from the form's own check.
        return error(v, R.id.minBalanceTxt);
    }

    @Test
    public void settingsTabsAndMinBalanceUpdate() throws Exception {
        View v = tab(0);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Account Settings", tabs.getTabAt(0).getText());
        assertEquals("Login Details", tabs.getTabAt(1).getText());
        ((TextView) v.findViewById(R.id.minBalanceTxt)).setText("35");
        v.findViewById(R.id.updateRel).performClick();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Minimum balance alert updated.", text(decor, android.support.design.R.id.snackbar_text));
        assertEquals("35", f.decrypt(f.loadMinBalanceAlert(session).getString("min_balance_alert")));
    }

    @Test
    public void minBalanceRefusesZeroAndNonNumbers() throws Exception {
        View v = tab(0);
        // Zero and a non-number are both refused locally, and the stored alert stays at 20.
        assertEquals("Minimum units can't be 0", minBalance(v, "0"));
        assertEquals("Units values must be integer", minBalance(v, "ten"));
        assertEquals("20", f.decrypt(f.loadMinBalanceAlert(session).getString("min_balance_alert")));
    }

    @Test
    public void changePasswordChecksFormThenServer() throws Exception {
        View v = tab(1);
        int[] ids = {R.id.cpasswordTxt, R.id.npassTxt, R.id.confirm_npassTxt};
        // The shared update row stays hidden until one of the change forms is opened.
        assertEquals(View.GONE, v.findViewById(R.id.buttonRel).getVisibility());
        v.findViewById(R.id.changePasswordRel).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.passwordRel).getVisibility());
        // "abc" has three characters, one below the four-character minimum in the message.
        submit(v, ids, "pass1234", "abc", "abc");
        assertEquals("Please password is too weak. Password must be at least 4 characters or digits",
                error(v, R.id.npassTxt));
        submit(v, ids, "pass1234", "newpass1", "newpass2");
        assertEquals("Please new password and confirm new password must be the same",
                error(v, R.id.confirm_npassTxt));
        // A wrong current password passes the local checks and is only caught by the server, so
        // the answer comes as a toast.
        submit(v, ids, "wrong123", "newpass1", "newpass1");
        assertEquals("Current password is wrong.", serverToast());
        submit(v, ids, "pass1234", "newpass1", "newpass1");
        assertEquals("Password changed.", serverToast());
        // Logging in with the new password is how the test proves the change was stored.
        assertEquals("1", f.decrypt(f.login("kofi", "newpass1").getString("success")));
    }

    @Test
    public void changeUsernameChecksFormThenServer() throws Exception {
        View v = tab(1);
        int[] ids = {R.id.passwordTxt, R.id.usernameTxt, R.id.confirm_usernameTxt};
        v.findViewById(R.id.changeUsernameRel).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.usernameRel).getVisibility());
        // "kof" has three characters, below the four-character minimum for a username.
        submit(v, ids, "pass1234", "kof", "kof");
        assertEquals("Please username is not in correct format. Username must be at least 4 characters",
                error(v, R.id.usernameTxt));
        submit(v, ids, "pass1234", "kofi2", "kofi3");
        assertEquals("Please username and confirm username must be the same.", error(v, R.id.confirm_usernameTxt));
        submit(v, ids, "pass1234", "kofi2", "kofi2");
        assertEquals("Username changed.", serverToast());
        assertEquals("1", f.decrypt(f.login("kofi2", "pass1234").getString("success")));
    }

    @Test
    public void settingsAnswersAfterBackAreDropped() throws Exception {
        logIn("kofi", "pass1234");
        // Three changes are sent while requests are held. The username change is submitted with
        // the new password, and the final login as kofi2 with newpass1 needs both the password and
        // username changes to have taken effect.
        holdRequests();
        main = openMain("15");
        ViewPager pager = main.findViewById(R.id.viewpager);
        View account = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        View login = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        ((TextView) account.findViewById(R.id.minBalanceTxt)).setText("35");
        account.findViewById(R.id.updateRel).performClick();
        login.findViewById(R.id.changePasswordRel).performClick();
        submit(login, new int[] {R.id.cpasswordTxt, R.id.npassTxt, R.id.confirm_npassTxt}, "pass1234", "newpass1", "newpass1");
        login.findViewById(R.id.changeUsernameRel).performClick();
        submit(login, new int[] {R.id.passwordTxt, R.id.usernameTxt, R.id.confirm_usernameTxt}, "newpass1", "kofi2", "kofi2");
        leaveThenAnswer(main);
        assertEquals("1", f.decrypt(f.login("kofi2", "newpass1").getString("success")));
    }

    @Test
    public void announcementsListBothRows() throws Exception {
        logIn("kofi", "pass1234");
        ListView list = openMain("14").findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bulk SMS prices stay the same this month.", text(row, R.id.messageTxt));
        // Position 1 is the second of the two announcements.
        assertEquals("2024-05-15", text(row, R.id.dateTxt));
    }

    @Test
    public void shareSendsDownloadLink() throws Exception {
        logIn("kofi", "pass1234");
        // Opening tab 16 starts the share chooser at once, with no tap needed.
        Intent chooser = shadowOf(openMain("16")).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only checks that the shared text contains the download URL, so other wording in the text
        // can change freely.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(new Config().appDownloadUrl()));
    }

    @Test
    public void helpLoadsSessionHelpPage() throws Exception {
        String s = logIn("kofi", "pass1234");
        WebView web = openMain("17").findViewById(R.id.webview);
        // The help URL is built from the session value, so each login loads its own help page.
        assertEquals(new Config().helpUrl(s), shadowOf(web).getLastLoadedUrl());
    }
}
