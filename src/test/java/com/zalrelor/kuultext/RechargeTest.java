/*
 * Exercises RechargeActivity's Mobile Money and Voucher pages, reached from a link in
 * MainActivity's header. tab reads a page's view through the ViewPager's FragmentPagerAdapter by
 * index. click and topUp reset toasts before acting: click returns the phone field's error, so a
 * format refusal can be read from its return value, and topUp waits for the answer's toast. The
 * main looper is idled after building the activity and after each spinner choice, so posted work
 * and selection listeners have run before the next assertion.
 */
package com.zalrelor.kuultext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.kuultext.activity.LoginActivity;
import com.zalrelor.kuultext.activity.MainActivity;
import com.zalrelor.kuultext.activity.RechargeActivity;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends AppTestBase {

    private RechargeActivity open(Intent intent) {
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        // Idling after setup runs any work posted during creation before the tests read page
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private View tab(RechargeActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Index 0 is the Mobile Money page and index 1 the Voucher page, matching the tab titles
        // checked in headerLinkOpensBothRechargeTabs.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private CharSequence click(View v, String name, String phone) {
        ShadowToast.reset();
        ((EditText) v.findViewById(R.id.nameTxt)).setText(name);
        ((EditText) v.findViewById(R.id.phoneTxt)).setText(phone);
        v.findViewById(R.id.btn).performClick();
        // A null return means the phone passed the form's format check.
        return ((EditText) v.findViewById(R.id.phoneTxt)).getError();
    }

    private void choose(View v, int id, int i) {
        ((Spinner) v.findViewById(id)).setSelection(i);
        // Idling lets the spinner's selection listener run, for example to recompute the cost,
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String topUp(View v, String code) {
        ShadowToast.reset();
        ((EditText) v.findViewById(R.id.voucherTxt)).setText(code);
        v.findViewById(R.id.topupRel).performClick();
        waitForToast();
        return toast();
    }

    @Test
    public void headerLinkOpensBothRechargeTabs() throws Exception {
        logIn("kofi", "pass1234");
        MainActivity main = openMain(null);
        View d = main.getWindow().getDecorView();
        waitFor(() -> text(d, R.id.nameTxt).length() > 0);
        main.findViewById(R.id.rechargeTxt).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        TabLayout tabs = open(next).findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Mobile Money", tabs.getTabAt(0).getText());
        assertEquals("Voucher", tabs.getTabAt(1).getText());
    }

    @Test
    public void momoShowsCostPromptsAndEndsUnpaid() throws Exception {
        logIn("kofi", "pass1234");
        View v = tab(open(null), 0);
        Spinner packages = v.findViewById(R.id.spinner);
        waitFor(() -> packages.getAdapter() != null);
        // Three entries; the one at index 1 is the Standard package at GHS 0.03 per unit, in
        // blocks of 1000 units.
        assertEquals(3, packages.getAdapter().getCount());
        assertEquals("Standard - GHS 0.03 per unit (1000 units)", packages.getAdapter().getItem(1).toString());
        choose(v, R.id.spinner, 1);
        choose(v, R.id.qty_spinner, 2);
        // Standard with quantity position 2 gives 2 × 1000 = 2000 units, and 2000 × 0.03 = GHS
        // 60.00, which matches the prompt text below.
        waitFor(() -> text(v, R.id.costTxt).equals("GHS 60.00"));

        View btn = v.findViewById(R.id.btn);
        assertNull(click(v, "Kofi Mensah", "0244000001"));
        // The button hiding marks the payment request as sent; the info text then tells the user
        // to approve the prompt.
        waitFor(() -> btn.getVisibility() == View.GONE);
        assertEquals("A payment prompt for GHS 60.00 (2000 units) has been sent to 0244000001. "
                + "Approve it on the phone.", text(v, R.id.infoTxt));
        // Moving the main looper clock on by ten seconds runs the delayed work that follows up on
        // the payment, after which the button returns with the unpaid message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> btn.getVisibility() == View.VISIBLE);
        assertEquals("Payment not received. Nothing was credited.", text(v, R.id.infoTxt));
    }

    @Test
    public void momoRefusesIncompleteForms() throws Exception {
        logIn("kofi", "pass1234");
        View v = tab(open(null), 0);
        waitFor(() -> ((Spinner) v.findViewById(R.id.spinner)).getAdapter() != null);
        // The refusals come in order: an empty name gives a name error; a five-digit phone gives
        // the phone error; with no package chosen a toast is shown; and with quantity set back to
        // position 0 another toast is shown.
        click(v, "", "0244000001");
        assertEquals("Enter your name", ((EditText) v.findViewById(R.id.nameTxt)).getError().toString());
        assertEquals("Please check phone format.", click(v, "Kofi", "02440").toString());
        click(v, "Kofi", "0244000001");
        assertEquals("Please select recharge package.", toast());
        choose(v, R.id.spinner, 2);
        choose(v, R.id.qty_spinner, 1);
        // Choosing 1 and then 0 puts the quantity back on its unselected first entry after a real
        // choice, so position 0 itself is the refused case.
        choose(v, R.id.qty_spinner, 0);
        click(v, "Kofi", "0244000001");
        assertEquals("Please select the quantity you are ordering", toast());
        // The button is still visible after all the refusals, so no payment request started.
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void voucherCreditsUnits() throws Exception {
        String session = logIn("kofi", "pass1234");
        View v = tab(open(null), 1);
        // Kofi's header shows 100 SMS units, so adding 100 should leave 200; the first report row
        // records the 100 units.
        assertEquals("Voucher accepted: 100 SMS units added.", topUp(v, "VOUCH100"));
        assertEquals("", text(v, R.id.voucherTxt));
        assertEquals("200", f.decrypt(f.loadUserInfo(session).getString("sms")));
        JSONObject row = f.report(session).getJSONArray("reports").getJSONObject(0);
        assertEquals("100", f.decrypt(row.getString("units")));
    }

    @Test
    public void rechargeAnswersAfterLeavingAreDropped() throws Exception {
        String session = logIn("kofi", "pass1234");
        // Requests are held and the activity is destroyed before they are answered. The top-up
        // still takes effect (200 units), and a late answer arriving after destroy must not fail
        // the test.
        holdRequests();
        ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class).setup();
        View v = tab(recharge.get(), 1);
        ((EditText) v.findViewById(R.id.voucherTxt)).setText("VOUCH100");
        v.findViewById(R.id.topupRel).performClick();
        recharge.pause().stop().destroy();
        answerHeldRequests();
        assertEquals("200", f.decrypt(f.loadUserInfo(session).getString("sms")));
    }

    @Test
    public void voucherWithServerDownHidesBar() throws Exception {
        logIn("kofi", "pass1234");
        View v = tab(open(null), 1);
        // The server stops after the page has opened, so only the top-up request fails, and the
        // bar must still hide afterwards.
        server.stop();
        ((EditText) v.findViewById(R.id.voucherTxt)).setText("VOUCH100");
        v.findViewById(R.id.topupRel).performClick();
        waitFor(() -> v.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void voucherRefusalsAndBlockedAccountLogsOut() throws Exception {
        logIn("kofi", "pass1234");
        RechargeActivity a = open(null);
        View v = tab(a, 1);
        v.findViewById(R.id.topupRel).performClick();
        assertEquals("Enter the voucher code", ((EditText) v.findViewById(R.id.voucherTxt)).getError().toString());
        topUp(v, "VOUCH50");
        // The first VOUCH50 use is accepted, and the second is refused as already used.
        assertEquals("This voucher has already been used.", topUp(v, "VOUCH50"));
        // Two tries remain after NOPE1, so the already-used answer did not count as a wrong code;
        // a wrong code also stays in the field.
        assertEquals("Invalid voucher code. 2 more wrong tries block your account.", topUp(v, "NOPE1"));
        assertEquals("NOPE1", text(v, R.id.voucherTxt));
        topUp(v, "NOPE2");
        // The third wrong code in a row blocks the account: the user is sent to LoginActivity and
        // both the stored session and the login flag are cleared.
        assertEquals("Three wrong voucher codes in a row: your account is blocked.", topUp(v, "NOPE3"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(new SQLiteHandler(context()).getSession().get("session"));
        assertFalse(new SessionManager(context()).isLoggedIn());
    }
}
