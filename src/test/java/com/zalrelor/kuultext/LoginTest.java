package com.zalrelor.kuultext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalrelor.kuultext.activity.LoginActivity;
import com.zalrelor.kuultext.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void startLoggedOutHandsOverToLogin() {
        MainActivity main = openMain(null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInHeaderShowsAccount() throws Exception {
        logIn("kofi", "pass1234");
        MainActivity main = openMain(null);
        TextView name = main.findViewById(R.id.nameTxt);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Kofi Mensah", name.getText().toString());
    }
}
