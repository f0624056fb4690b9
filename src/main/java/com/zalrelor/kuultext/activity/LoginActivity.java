/*
 * Signs a user in: a tap on the login area checks that both boxes are filled and that a network is
 * available, then runs the login task, whose background step passes the typed username and
 * password to f.login. Back on the UI thread the task reads the reply; when its "success" value
 * reads 1 it stores the "session" value through db.addSession, marks the session logged in and
 * replaces this screen with MainActivity, otherwise it shows the reply's "message". The progress
 * bar stays up for the whole attempt.
 */
package com.zalrelor.kuultext.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in with username and password, stores the server's session token and opens
 * MainActivity. Links lead to ResetPasswordActivity and PolicyActivity.
 */
public class LoginActivity extends AppCompatActivity {
    Functions f = new Functions();
    private SQLiteHandler db;
    private SessionManager session;
    private EditText usernameTxt, passwordTxt;
    /**
     * Set by the click handler just before the login task starts; the task's background step reads
     * them from here rather than taking its own copies.
     */
    private String username, password;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setTitle("Login");
        }
        // Session manager
        session = new SessionManager(getApplicationContext());
        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());

        bar = findViewById(R.id.progressBar);
        usernameTxt = findViewById(R.id.usernameTxt);
        passwordTxt = findViewById(R.id.passwordTxt);

        // Login Button Click event
        RelativeLayout loginRel = findViewById(R.id.loginRel);
        loginRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shown before validation, so each branch below that starts no task must hide it
                // again.
                bar.setVisibility(View.VISIBLE);
                username = usernameTxt.getText().toString();
                password = passwordTxt.getText().toString();
                // Example: username "ana" with an empty password fails on the password check, so
                // the bar is hidden and no request is made.
                if(valFields(username, password)){
                    // The network check runs only after validation passes, so a user offline with
                    // empty boxes sees the field error, not the connection toast.
                    if (!f.networkAvailable(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "No internet connection",Toast.LENGTH_LONG).show();
                        bar.setVisibility(View.GONE);
                    } else {
                        // A new task object per tap, since an AsyncTask can be executed only once.
                        new login().execute();
                    }
                }else{
                    bar.setVisibility(View.GONE);
                }
            }
        });

        // Forgot password link
        TextView resetTxt = findViewById(R.id.resetTxt);
        resetTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                startActivity(i);
            }
        });

        // Privacy policy link
        TextView policyTxt = findViewById(R.id.policyTxt);
        policyTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), PolicyActivity.class);
                startActivity(i);
            }
        });
    }

    //Validate input fields
    private boolean valFields(String username, String password) {
        // Checks stop at the first empty box, which gets the error and focus. A value of only
        // spaces is not empty and passes.
        if (username.isEmpty()) {
            usernameTxt.setError("Enter username");
            usernameTxt.requestFocus();
            return false;
        }
        if (password.isEmpty()) {
            passwordTxt.setError("Enter password");
            passwordTxt.requestFocus();
            return false;
        }
        return true;
    }

    // Login
    private class login extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread, so no views are touched here.
            return f.login(username, password);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Make the progress bar invisible
            bar.setVisibility(View.GONE);
            // A null reply only hides the bar; the user gets no message.
            if (json != null) {
                try {
                    // Each value of the reply goes through f.decrypt first; "success" must then
                    // parse as an integer, and only 1 counts as a successful login.
                    Integer success = Integer.parseInt(f.decrypt(json.getString("success")));
                    if(success == 1) {
                        // Store the session token and mark the user logged in
                        db.addSession(f.decrypt(json.getString("session")));
                        session.setLogin(true);
                        //Go to main page
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        // finish() drops this screen from the back stack, so Back from
                        // MainActivity does not return to the login form.
                        finish();
                    }else{
                        String message = f.decrypt(json.getString("message"));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply missing a needed key lands here: the trace is printed and nothing is
                    // shown.
                    e.printStackTrace();
                }
            }
        }
    }
}
