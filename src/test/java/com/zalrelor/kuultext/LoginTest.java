/*
 * Covers signing in and out. A logged-out start of MainActivity hands over to LoginActivity; the
 * tests also cover LoginActivity's own field checks and its server answers, password reset, the
 * privacy page and logout from the options menu. Login state is kept in two places, the
 * SessionManager flag and the session value read through SQLiteHandler, and the tests assert both.
 * Activities are built directly with Robolectric. A started activity is read from the shadow as an
 * intent rather than run, so each following screen is opened by hand from the captured intent.
 */
package com.zalrelor.kuultext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelor.kuultext.activity.LoginActivity;
import com.zalrelor.kuultext.activity.MainActivity;
import com.zalrelor.kuultext.activity.PolicyActivity;
import com.zalrelor.kuultext.activity.ResetPasswordActivity;
import com.zalrelor.kuultext.other.Config;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void startLoggedOutHandsOverToLogin() {
        MainActivity main = openMain(null);
        // getNextStartedActivity removes the recorded intent from the shadow's queue, so each
        // start can be read only once.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginStoresSessionAndHeaderShowsAccount() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        submit(login, "kofi", "pass1234");
        // peekNextStartedActivity leaves the intent queued, so this wait does not use up the
        // intent that the next line reads.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The flag and the stored session must both show the login; a test that checked only one
        // could pass with the other missing.
        assertTrue(new SessionManager(context()).isLoggedIn());
        String session = session();
        assertEquals("Kofi Mensah", f.decrypt(f.loadUserInfo(session).getString("name")));

        MainActivity main = open(MainActivity.class, next);
        TextView name = main.findViewById(R.id.nameTxt);
        // The header is filled after opening, so the name is waited for. Cash and SMS are then
        // read with no wait of their own, which assumes they are filled in the same step as the
        // name.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Kofi Mensah", name.getText().toString());
        assertEquals("GHS 50.00", ((TextView) main.findViewById(R.id.cashTxt)).getText().toString());
        assertEquals("100", ((TextView) main.findViewById(R.id.smsTxt)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = open(LoginActivity.class, null);
        View bar = login.findViewById(R.id.progressBar);
        // An empty username is refused locally: the field gets an error and the bar never shows.
        // An empty password is handled the same way.
        submit(login, "", "pass1234");
        assertEquals("Enter username", ((EditText) login.findViewById(R.id.usernameTxt)).getError().toString());
        assertEquals(View.GONE, bar.getVisibility());
        submit(login, "kofi", "");
        assertEquals("Enter password", ((EditText) login.findViewById(R.id.passwordTxt)).getError().toString());
        assertEquals(View.GONE, bar.getVisibility());
        // Neither local refusal may raise a toast; only the wrong-password attempt below goes to
        // the server.
        assertNull(toast());

        submit(login, "kofi", "wrong");
        waitForToast();
        assertEquals("Wrong username or password.", toast());
        assertNull(session());
        // After a failed login, no session is stored, no next screen is started and the login
        // screen stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetPasswordFromLoginLink() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.resetTxt).performClick();
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), i.getComponent().getClassName());
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, i);
        EditText user = reset.findViewById(R.id.usernameTxt);

        user.setText("nobody");
        reset.findViewById(R.id.resetRel).performClick();
        waitForToast();
        assertEquals("No account with this username.", toast());
        assertNull(shadowOf(reset).getNextStartedActivity());
        assertFalse(reset.isFinishing());

        // Reset between the two attempts so the second toast cannot be confused with the first
        // one.
        ShadowToast.reset();
        user.setText("ama");
        reset.findViewById(R.id.resetRel).performClick();
        waitForToast();
        assertEquals("A new password has been sent to your phone.", toast());
        // A known username sends the user back to LoginActivity and finishes the reset screen; an
        // unknown one leaves it open.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void privacyLinkLoadsPolicyPage() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.policyTxt).performClick();
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), i.getComponent().getClassName());
        WebView web = open(PolicyActivity.class, i).findViewById(R.id.webview);
        // A fresh Config gives the expected URL, so the test compares against whatever privacyUrl
        // builds rather than a fixed string.
        assertEquals(new Config().privacyUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logoutEndsBothSessions() throws Exception {
        String old = logIn("kofi", "pass1234");
        MainActivity main = openMain(null);
        // Passing a RoboMenuItem with the logout id calls the handler without inflating or tapping
        // a real menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // The local session is gone as soon as the handler returns, while the server side is only
        // checked by polling below.
        assertNull(session());
        assertFalse(new SessionManager(context()).isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The old session value is polled until the user info answer no longer has "name", which
        // is how the test sees that the server has ended the session.
        waitFor(() -> {
            JSONObject json = f.loadUserInfo(old);
            return json != null && !json.has("name");
        });
    }

    @Test
    public void serverDownLeavesLoginScreen() {
        // The server is stopped before the screen opens, so the login request fails. The test
        // waits for the bar to hide and checks that nothing was stored or started.
        server.stop();
        LoginActivity login = open(LoginActivity.class, null);
        submit(login, "kofi", "pass1234");
        waitForBar(login, R.id.progressBar);
        assertNull(session());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist when the method returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Both fields are set on every call, so text from an earlier submit never carries over into
     * the next attempt.
     */
    private void submit(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.usernameTxt)).setText(user);
        ((EditText) login.findViewById(R.id.passwordTxt)).setText(pass);
        login.findViewById(R.id.loginRel).performClick();
    }

    private String session() {
        // Tests treat a null value here as logged out.
        return new SQLiteHandler(context()).getSession().get("session");
    }
}
