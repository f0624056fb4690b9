/*
 * Lets a user ask for a password reset by username. Tapping resetRel shows the progress bar,
 * checks the field with valFields and the network with f.networkAvailable, and only then starts
 * reset_password. That task calls f.reset_password off the UI thread. onPostExecute reads
 * "success" and "message", each passed through f.decrypt, shows the message, and returns to
 * LoginActivity only when success is 1.
 */
package com.zalrelor.kuultext.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {
    Functions f = new Functions();
    private EditText usernameTxt;
    private String username;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Back goes to LoginActivity, and finish drops this screen from the back
                    // stack.
                    Intent i = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            actionBarText.setText("Reset Your Password");
        }
        bar = findViewById(R.id.progressBar);
        usernameTxt = findViewById(R.id.usernameTxt);
        // Reset Button Click event
        RelativeLayout resetRel = findViewById(R.id.resetRel);
        resetRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The bar is shown before validation, so each early exit below must hide it again,
                // as both failure branches do.
                bar.setVisibility(View.VISIBLE);
                // The text is captured into the username field at tap time, and the background
                // task reads that field rather than the EditText.
                username = usernameTxt.getText().toString();
                if(valFields(username)){
                    if (!f.networkAvailable(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "No internet connection",Toast.LENGTH_LONG).show();
                        bar.setVisibility(View.GONE);
                    } else {
                        new reset_password().execute();
                    }
                }else{
                    bar.setVisibility(View.GONE);
                }
            }
        });
    }
    //Validate input fields
    private boolean valFields(String username) {
        // Only an empty string fails; a value such as " " passes and is sent as it is. On failure
        // the error mark and focus go to the field.
        if (username.isEmpty()) {
            usernameTxt.setError("Enter username");
            usernameTxt.requestFocus();
            return false;
        }
        return true;
    }
    // Reset password
    private class reset_password extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Uses the username set by the click handler just before execute.
            return f.reset_password(username);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Make the progress bar invisible
            bar.setVisibility(View.GONE);
            // A null result hides the progress bar and shows no message.
            if (json != null) {
                // Store response message and success
                // Message should come back from server in case of error
                try {
                    // get code number and message
                    Integer successs = Integer.parseInt(f.decrypt(json.getString("success")));
                    String messages = f.decrypt(json.getString("message"));
                    // The Integer is unboxed when compared with the int literal, so this is a
                    // comparison of values, not of references.
                    if(successs == 1) {
                        Toast.makeText(getApplicationContext(), messages, Toast.LENGTH_LONG).show();
                        //Go back to login page
                        Intent i = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(i);
                        // finish keeps the reset screen from staying on the back stack under
                        // LoginActivity.
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(), messages, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
