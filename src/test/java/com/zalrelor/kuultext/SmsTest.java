/*
 * Robolectric tests of the app's SMS screens: applying for and listing sender IDs, sending single
 * SMS to a typed number or a contact, sending bulk SMS to a contact category, and mailing the SMS
 * script. Each test logs in, opens a MainActivity screen through its "tab" extra, fills fields and
 * clicks. It then checks a toast, a field error, or the units left on the account. The helpers
 * wait for answers that arrive asynchronously, so spinners and lists are only read once they are
 * filled. In this data kofi starts with 100 units and ama with none.
 */
package com.zalrelor.kuultext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.kuultext.activity.MainActivity;
import com.zalrelor.kuultext.activity.SMSContactsActivity;
import com.zalrelor.kuultext.activity.SendSMSFromContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsTest extends AppTestBase {
    /**
     * Session token from logIn. Each test sets it first, because units() reads the balance for
     * this session.
     */
    private String session;

    /** Opens a screen through the "tab" extra and returns the fragment's view. */
    private View screen(String tab) {
        return openMain(tab).getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    private int units() throws Exception {
        // Reads the "sms" value of the session's user info, decrypts it and parses it as an int,
        // so a test sees the balance after its sends. If the decrypted text is not a number, this
        // throws NumberFormatException.
        return Integer.parseInt(f.decrypt(f.loadUserInfo(session).getString("sms")));
    }

    /** Waits for a spinner to be filled from the server. */
    private Spinner spinner(View root, int id) {
        Spinner s = root.findViewById(id);
        // The adapter is set only after the server's list arrives, so reading a count or an item
        // before this point would find no adapter.
        waitFor(() -> s.getAdapter() != null);
        return s;
    }

    /** Waits until a list shows count rows. */
    private ListView list(View root, int count) {
        ListView l = root.findViewById(R.id.list);
        // The null check must come first, because getCount on a missing adapter would throw.
        // Waiting for the exact count means a list that is still partly filled is not read.
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
        return l;
    }

    private View row(ListView l, int i) {
        // Builds the row through the adapter with no recycled view, so a row can be read without
        // the ListView laying itself out.
        return l.getAdapter().getView(i, null, l);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    private String clickForToast(View button) {
        // Clearing earlier toasts first makes toast() return only what this click produced.
        ShadowToast.reset();
        button.performClick();
        waitForToast();
        return toast();
    }

    private void choose(Spinner s, int i) {
        s.setSelection(i);
        waitFor(() -> true);
    }

    @Test
    public void appliedSenderIdIsListedPending() throws Exception {
        session = logIn("kofi", "pass1234");
        View v = screen("7");
        type(v, R.id.senderIdTxt, "NEWSHOP");
        // The field is cleared after a successful application, unlike a refused one in
        // applySenderIdChecksAndRefusals.
        assertEquals("Sender ID NEWSHOP submitted for approval.", clickForToast(v.findViewById(R.id.applyRel)));
        assertEquals("", text(v, R.id.senderIdTxt));

        // Tab "8" lists every sender ID with its status. The new application comes last and stays
        // Pending, while the two IDs the account already had show Active.
        ListView l = list(screen("8"), 3);
        String[] names = {"KUULTEXT", "KOFISHOP", "NEWSHOP"}, status = {"Active", "Active", "Pending"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(l, i), R.id.nameTxt));
            assertEquals(status[i], text(row(l, i), R.id.statusTxt));
        }
    }

    @Test
    public void applySenderIdChecksAndRefusals() throws Exception {
        session = logIn("kofi", "pass1234");
        View v = screen("7");
        EditText field = v.findViewById(R.id.senderIdTxt);
        ShadowToast.reset();
        v.findViewById(R.id.applyRel).performClick();
        // An empty field is caught in the app and shown as a field error; no request is made, so
        // no toast appears.
        assertEquals("Enter the sender ID", field.getError().toString());
        assertNull(toast());
        // A refused ID stays in the field for correction
        type(v, R.id.senderIdTxt, "kofishop");
        assertEquals("You already have this sender ID.", clickForToast(v.findViewById(R.id.applyRel)));
        assertEquals("kofishop", field.getText().toString());
    }

    @Test
    public void singleSmsToTypedNumber() throws Exception {
        session = logIn("kofi", "pass1234");
        View v = screen("10");
        // Position 0 is the "Select Sender ID" placeholder, so 1 picks the first real sender ID.
        choose(spinner(v, R.id.spinner), 1);
        type(v, R.id.phoneTxt, "0244000099");
        type(v, R.id.messageTxt, "Hello");
        // "Hello" has 5 characters: 1 recipient × max(1, (5 + 159) / 160) = 1 unit, which takes
        // the balance from 100 to 99.
        assertEquals("Message sent to 1 recipient(s). 1 unit(s) used.", clickForToast(v.findViewById(R.id.fab)));
        assertEquals(99, units());
    }

    @Test
    public void singleSmsPhoneChecks() throws Exception {
        session = logIn("kofi", "pass1234");
        View v = screen("10");
        choose(spinner(v, R.id.spinner), 1);
        EditText phone = v.findViewById(R.id.phoneTxt), message = v.findViewById(R.id.messageTxt);
        // Each click stops at the first failing field in the order phone present, phone format,
        // message. The three clicks surface the three errors in turn.
        v.findViewById(R.id.fab).performClick();
        assertEquals("Enter phone number", phone.getError().toString());
        phone.setText("02440");
        v.findViewById(R.id.fab).performClick();
        assertEquals("Check phone number format.", phone.getError().toString());
        phone.setText("0244000099");
        v.findViewById(R.id.fab).performClick();
        assertEquals("Enter message", message.getError().toString());
        // None of the refused clicks reached the backend, so the balance is unchanged.
        assertEquals(100, units());
    }

    @Test
    public void singleSmsToContactOfCategory() throws Exception {
        session = logIn("kofi", "pass1234");
        // Tab "9" lists the contact categories. This account has only one, so the list must hold
        // exactly one row.
        View cat = row(list(screen("9"), 1), 0);
        assertEquals("Customers", text(cat, R.id.headingTxt));
        cat.findViewById(R.id.catRel).performClick();
        // Robolectric records the started intent without launching the activity, so the test
        // builds each next activity itself from that intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SMSContactsActivity.class.getName(), next.getComponent().getClassName());

        Activity contacts = Robolectric.buildActivity(SMSContactsActivity.class, next).setup().get();
        ListView l = list(contacts.getWindow().getDecorView(), 2);
        // Row 1 is the second of the category's two contacts.
        View esi = row(l, 1);
        assertEquals("Esi", text(esi, R.id.nameTxt));
        assertEquals("0244000012", text(esi, R.id.phoneTxt));
        esi.findViewById(R.id.smsImv).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendSMSFromContactActivity.class.getName(), next.getComponent().getClassName());
        // The "name" extra carries the chosen contact into the send screen, and the phone field is
        // filled in from the contact.
        assertEquals("Esi", next.getStringExtra("name"));

        Activity send = Robolectric.buildActivity(SendSMSFromContactActivity.class, next).setup().get();
        View v = send.getWindow().getDecorView();
        assertEquals("0244000012", text(v, R.id.phoneTxt));
        Spinner s = spinner(v, R.id.spinner);
        assertEquals("Select Sender ID", s.getItemAtPosition(0).toString());
        // Position 2 is the second real sender ID after the placeholder.
        choose(s, 2);
        type(v, R.id.messageTxt, "Your order is ready");
        // "Your order is ready" has 19 characters, so one recipient costs 1 unit.
        assertEquals("Message sent to 1 recipient(s). 1 unit(s) used.", clickForToast(v.findViewById(R.id.sendRel)));
        assertEquals(99, units());
    }

    @Test
    public void bulkSmsFromCampaignToCategory() throws Exception {
        session = logIn("kofi", "pass1234");
        View v = screen("11");
        choose(spinner(v, R.id.spinner), 1);
        Spinner campaign = spinner(v, R.id.campaign_spinner);
        // A lone campaign still has a placeholder; a lone category has none
        assertEquals("Select Campaign", campaign.getItemAtPosition(0).toString());
        choose(campaign, 1);
        // A lone category is selected directly, with no placeholder, so the contacts spinner holds
        // one item and needs no choice.
        assertEquals(1, spinner(v, R.id.contacts_spinner).getCount());
        // The category's 2 contacts each cost 1 unit, so the campaign's text fits within 160
        // characters.
        assertEquals("Message sent to 2 recipient(s). 2 unit(s) used.", clickForToast(v.findViewById(R.id.fab)));
        assertEquals(98, units());
    }

    @Test
    public void bulkSmsWithTypedMessageShowsOnHome() throws Exception {
        session = logIn("kofi", "pass1234");
        View v = screen("12");
        // Position 2 is KOFISHOP, the sender checked on the home list below.
        choose(spinner(v, R.id.spinner), 2);
        // Called only to wait until the categories are loaded. The lone category is already
        // selected, so the result is not needed.
        spinner(v, R.id.contacts_spinner);
        type(v, R.id.messageTxt, "Shop opens at nine");
        assertEquals("Message sent to 2 recipient(s). 2 unit(s) used.", clickForToast(v.findViewById(R.id.fab)));
        assertEquals(98, units());

        // screen(null) opens the home screen, which lists today's messages with one row per
        // recipient. Both rows carry the same text, so their order is not checked.
        ListView home = list(screen(null), 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("Shop opens at nine", text(row(home, i), R.id.textTxt));
            assertEquals("KOFISHOP", text(row(home, i), R.id.senderidTxt));
        }
    }

    @Test
    public void placeholderFirstForTwoSenderIdsAndNothingSentUnchosen() throws Exception {
        session = logIn("kofi", "pass1234");
        for (String tab : new String[] {"10", "11", "12"}) {
            View v = screen(tab);
            Spinner s = spinner(v, R.id.spinner);
            // Three items: the placeholder plus the account's two active sender IDs.
            assertEquals(3, s.getCount());
            assertEquals("Select Sender ID", s.getSelectedItem().toString());
            // Sending with the placeholder selected is refused before any request, which the
            // unchanged balance after the loop confirms.
            assertEquals("Please select sender ID", clickForToast(v.findViewById(R.id.fab)));
        }
        assertEquals(100, units());
    }

    @Test
    public void loneSenderIdPreselectedAndShortUnitsRefused() throws Exception {
        session = logIn("ama", "ama12345");
        for (String tab : new String[] {"11", "12"}) {
            Spinner s = spinner(screen(tab), R.id.spinner);
            // With one active sender ID there is no placeholder, and that ID is selected at once.
            assertEquals(1, s.getCount());
            assertEquals("AMA", s.getSelectedItem().toString());
        }
        View v = screen("10");
        // No choose() call is needed here, because the lone ID is already selected.
        assertEquals(1, spinner(v, R.id.spinner).getCount());
        type(v, R.id.phoneTxt, "0244000099");
        type(v, R.id.messageTxt, "Hello");
        // ama has 0 units, while "Hello" to one number needs 1, so the backend refuses and deducts
        // nothing.
        assertEquals("Not enough SMS units: 1 needed, 0 left. Please recharge.",
                clickForToast(v.findViewById(R.id.fab)));
    }

    @Test
    public void smsScriptSentToEmail() throws Exception {
        session = logIn("kofi", "pass1234");
        View v = screen("13");
        type(v, R.id.usernameTxt, "kofi");
        type(v, R.id.passwordTxt, "pass1234");
        type(v, R.id.emailTxt, "kofi@example.com");
        // The backend checks that the typed username and password match the logged-in account,
        // then checks the email format.
        assertEquals("The SMS script has been sent to kofi@example.com.", clickForToast(v.findViewById(R.id.sendRel)));
    }

    @Test
    public void smsScriptAnswerAfterBackIsDropped() throws Exception {
        session = logIn("kofi", "pass1234");
        // Requests are held from before the screen opens, so the send's answer can only be
        // delivered after leaveThenAnswer has left the screen. The test expects no toast to
        // follow.
        holdRequests();
        MainActivity main = openMain("13");
        View v = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        type(v, R.id.usernameTxt, "kofi");
        type(v, R.id.passwordTxt, "pass1234");
        type(v, R.id.emailTxt, "kofi@example.com");
        v.findViewById(R.id.sendRel).performClick();
        leaveThenAnswer(main);
        assertNull(toast());
    }

    @Test
    public void smsScriptChecks() throws Exception {
        session = logIn("kofi", "pass1234");
        View v = screen("13");
        type(v, R.id.usernameTxt, "kofi");
        type(v, R.id.passwordTxt, "wrongpass");
        EditText email = v.findViewById(R.id.emailTxt);
        // "kofi@example" has no dot after the @, so the app rejects it before sending anything.
        email.setText("kofi@example");
        ShadowToast.reset();
        v.findViewById(R.id.sendRel).performClick();
        waitFor(() -> true);
        assertEquals("Check email format.", email.getError().toString());
        assertNull(toast());
        email.setText("kofi@example.com");
        // With a valid email the request goes out, and the backend checks the wrong password
        // before anything else.
        assertEquals("Wrong username or password.", clickForToast(v.findViewById(R.id.sendRel)));
    }
}
