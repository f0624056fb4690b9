/*
 * Drives the contact category, contact and campaign forms, and their list screens, through
 * MainActivity under Robolectric. Each test checks what the screens show and what the account
 * holds afterwards. Each test logs in first and opens screens by tab string. MainScreenTest shows
 * which screen each string opens: "1" to "3" are the add category, add contact and add campaign
 * forms, and "4" to "6" are the categories, contacts and campaigns lists. The add helper resets
 * the toast shadow, clicks, then waits, so the toast it reads answers that click. A refused click
 * is told apart from an accepted one by a progress bar that is still hidden and by no toast.
 */
package com.zalrelor.kuultext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.kuultext.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestBase {

    /** The screen's own views (MainActivity has a progress bar of its own). */
    private View open(String tab) {
        return openMain(tab).findViewById(R.id.frame);
    }

    private void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the form's add button; returns the toast the answer brings. */
    private String add(View screen) {
        // Clearing earlier toasts first means waitForToast and toast can only see the answer to
        // this click.
        ShadowToast.reset();
        screen.findViewById(R.id.addRel).performClick();
        waitForToast();
        return toast();
    }

    /** Opens a list screen, waits for its rows and returns the text of one view of a row. */
    private String row(String tab, int rows, int position, int viewId) {
        ListView list = open(tab).findViewById(R.id.list);
        // getAdapter returns null until the list has been given its rows, and the count on the
        // next line would throw on null, so the test waits for the adapter first.
        waitFor(() -> list.getAdapter() != null);
        // Checking the count first makes position a proven index; for example, row("4", 2, 1, ...)
        // requires exactly two categories and reads the second.
        assertEquals(rows, list.getAdapter().getCount());
        // A null convertView makes the adapter build a new row view for this position instead of
        // reusing one.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(viewId)).getText().toString();
    }

    /** A refused click: the field's error, the bar hidden at once (no request started), no toast. */
    private void refused(View screen, int fieldId, String error) {
        ShadowToast.reset();
        screen.findViewById(R.id.addRel).performClick();
        // The bar is read straight after the click with no waiting, so a hidden bar shows that the
        // form stopped at its own check before starting a request.
        assertEquals("request started", View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(error, String.valueOf(((EditText) screen.findViewById(fieldId)).getError()));
        assertNull(toast());
    }

    /** Add contact with its categories loaded and the given spinner position chosen. */
    private View contactForm(int position) {
        View screen = open("2");
        Spinner spinner = screen.findViewById(R.id.spinner);
        // setSelection needs items to choose from, and the spinner only gets its adapter once the
        // categories have loaded.
        waitFor(() -> spinner.getAdapter() != null);
        spinner.setSelection(position);
        waitFor(() -> true);
        return screen;
    }

    @Test
    public void addedCategoryShowsInCategoriesList() throws Exception {
        logIn("kofi", "pass1234");
        View form = open("1");
        type(form, R.id.headingTxt, "Suppliers");
        type(form, R.id.descTxt, "Shop suppliers");
        assertEquals("Contact category added.", add(form));
        // An empty heading field after the success toast shows that the form was cleared for the
        // next entry.
        assertEquals("", ((EditText) form.findViewById(R.id.headingTxt)).getText().toString());

        // Two rows, with the new one at position 1, means the account already had one category
        // before this test.
        assertEquals("Suppliers", row("4", 2, 1, R.id.headingTxt));
        assertEquals("Shop suppliers", row("4", 2, 1, R.id.descTxt));
    }

    @Test
    public void addedContactRaisesCategoryCount() throws Exception {
        logIn("kofi", "pass1234");
        // Before the add, the single category lists "2" contacts; after adding Kwame at spinner
        // position 1 it lists "3", so position 1 is that category.
        assertEquals("2", row("5", 1, 0, R.id.contactsTxt));
        View form = contactForm(1);
        type(form, R.id.nameTxt, "Kwame");
        type(form, R.id.phoneTxt, "0244000013");
        assertEquals("Contact added.", add(form));
        assertEquals("", ((EditText) form.findViewById(R.id.phoneTxt)).getText().toString());

        assertEquals("Customers", row("5", 1, 0, R.id.headingTxt));
        assertEquals("3", row("5", 1, 0, R.id.contactsTxt));
    }

    @Test
    public void addedCampaignShowsInCampaignsList() throws Exception {
        logIn("kofi", "pass1234");
        View form = open("3");
        type(form, R.id.titleTxt, "Easter");
        type(form, R.id.messageTxt, "Easter deals all week");
        assertEquals("Campaign added.", add(form));

        assertEquals("Easter", row("6", 2, 1, R.id.headingTxt));
        assertEquals("Easter deals all week", row("6", 2, 1, R.id.campaignTxt));
    }

    @Test
    public void emptyRequiredFieldRefusedOnEachForm() throws Exception {
        String session = logIn("kofi", "pass1234");
        View category = open("1");
        type(category, R.id.headingTxt, "Suppliers");
        refused(category, R.id.descTxt, "Enter category description");

        View campaign = open("3");
        type(campaign, R.id.titleTxt, "Easter");
        refused(campaign, R.id.messageTxt, "Enter campaign message");

        View contact = contactForm(1);
        type(contact, R.id.phoneTxt, "0244000013");
        refused(contact, R.id.nameTxt, "Enter contact name");

        // One category, one campaign and "2" contacts are the counts from before the test, which
        // shows that none of the three refused forms changed the account.
        assertEquals(1, f.contactCategories(session).getJSONArray("categories").length());
        assertEquals(1, f.campaigns(session).getJSONArray("campaigns").length());
        assertEquals("2", f.decrypt(f.contactCategorylist(session).getJSONArray("categories")
                .getJSONObject(0).getString("contacts")));
    }

    @Test
    public void contactNeedsChosenCategoryAndWellFormedPhone() throws Exception {
        logIn("kofi", "pass1234");
        View form = contactForm(0);
        type(form, R.id.nameTxt, "Kwame");
        type(form, R.id.phoneTxt, "0244000013");
        // Spinner position 0 counts as no category chosen, and is refused with a toast rather than
        // a field error, so this goes through add and waits.
        assertEquals("Please select contact category", add(form));

        form = contactForm(1);
        type(form, R.id.nameTxt, "Kwame");
        // Letters, a short number and dashes all get the same phone error; the name stays filled
        // so the phone field is the only one at fault.
        for (String phone : new String[] {"02440000ab", "024400", "0244-000-013"}) {
            type(form, R.id.phoneTxt, phone);
            refused(form, R.id.phoneTxt, "Check phone number format.");
        }
        // A leading plus with a country code is accepted as well as the ten-digit local form tried
        // above.
        type(form, R.id.phoneTxt, "+233244000013");
        assertEquals("Contact added.", add(form));
    }

    @Test
    public void accountWithNothingOnRecordGetsEmptyMessages() throws Exception {
        // This account has no categories or campaigns. The three list screens report that in a
        // snackbar, while the add contact screen reports it in a toast as soon as it opens.
        logIn("ama", "ama12345");
        assertEquals("No contact category.", snackbar("4"));
        assertEquals("No contact category.", snackbar("5"));
        assertEquals("No campaign on record.", snackbar("6"));

        ShadowToast.reset();
        open("2");
        waitForToast();
        assertEquals("You don't have any contact category on record.", toast());
    }

    private String snackbar(String tab) {
        MainActivity main = openMain(tab);
        View decor = main.getWindow().getDecorView();
        // The snackbar's text view is only in the decor view while a snackbar is shown, so waiting
        // for it to appear is waiting for the answer.
        waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }
}
