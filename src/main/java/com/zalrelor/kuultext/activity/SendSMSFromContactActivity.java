/*
 * Sends one SMS: onCreate reads the contact's name and phone from the intent, shows the name as
 * the action bar title, reads the stored session token and starts load_sender_ids to fill the
 * sender ID spinner. The spinner listener copies the chosen entry's value into sender_id, which
 * starts empty, so sending is refused until a non-empty sender ID is picked. A tap on the send
 * area validates sender_id and the typed message, then runs sendSMS with copies of the token,
 * sender ID, phone and message and shows its reply's "message". The progress bar covers both the
 * load and each send.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SelectOptions;
import com.zalrelor.kuultext.other.SelectSpinAdapter;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one SMS to the contact given by the launching intent's "name" and "phone" extras, from
 * one of the account's active sender IDs.
 */
public class SendSMSFromContactActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private Functions f = new Functions();
    private SQLiteHandler db;
    private ProgressBar bar;
    private String sessionToken, name, phone, sender_id, message;

    /**
     * The same array the adapter is built from; onItemSelected reads it by spinner position.
     */
    private SelectOptions[] senderIDs;
    private SelectSpinAdapter senderIDAdapter;
    private Spinner spinner;
    private TextView phoneTxt;
    private EditText messageTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_smsfrom_contact);
        Intent i = getIntent();
        name = i.getStringExtra("name");
        phone = i.getStringExtra("phone");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Back to the "single SMS to a contact" screen of MainActivity.
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    i.putExtra("tab", "9");
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            actionBarText.setText(name);
        }
        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // Progress bar
        bar = findViewById(R.id.progressBar);
        // Fetching user details from sqlite
        sessionToken = db.getSession().get("session");

        phoneTxt = findViewById(R.id.phoneTxt);
        phoneTxt.setText(phone);
        messageTxt = findViewById(R.id.messageTxt);
        spinner = findViewById(R.id.spinner);
        // The listener is attached before any adapter exists, so it can only fire after
        // getSenderIDs fills the spinner.
        spinner.setOnItemSelectedListener(this);

        // No sender ID counts as chosen until the spinner reports a real selection.
        sender_id = "";
        // Hidden again by load_sender_ids when its reply arrives.
        bar.setVisibility(View.VISIBLE);
        new load_sender_ids().execute();

        // Send Button Click event
        RelativeLayout sendRel = findViewById(R.id.sendRel);
        sendRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bar.setVisibility(View.VISIBLE);
                message = messageTxt.getText().toString();
                // Example: with the placeholder selected, sender_id is "", so the toast asks for a
                // sender ID and the message is not checked.
                if (valFields(sender_id, message)) {
                    // The task gets its own copies of the four values, so editing the message
                    // while it runs does not change what is sent.
                    new sendSMS(sessionToken, sender_id, phone, message).execute();
                } else {
                    bar.setVisibility(View.GONE);
                }
            }
        });
    }

    //Validate input fields
    private boolean valFields(String sender_id, String message) {
        // A missing sender ID is reported by a toast; only the message box gets an inline error
        // and focus.
        if (sender_id.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please select sender ID", Toast.LENGTH_LONG).show();
            return false;
        }
        if (message.isEmpty()) {
            messageTxt.setError("Enter message");
            messageTxt.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Picking the placeholder stores its empty value, which valFields then rejects.
        sender_id = senderIDs[position].getValue();
    }

    /**
     * Nothing to do: sender_id keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Sender IDs get a "Select Sender ID" placeholder only when there are two or more. A lone
     * sender ID is preselected.
     */
    private void getSenderIDs(JSONArray j) throws JSONException {
        // Replaces the options and the adapter together, keeping the index used by onItemSelected
        // in step with what the spinner shows.
        senderIDs = f.selectOptions(j, "Select Sender ID", "name", "name", 2);
        senderIDAdapter = new SelectSpinAdapter(this, R.layout.spinner_dropdown_item, senderIDs);
        senderIDAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(senderIDAdapter);
    }

    private class sendSMS extends AsyncTask<String, Void, JSONObject> {
        /**
         * These shadow the activity's fields of the same names, so the task uses the values
         * captured when it was built.
         */
        private String session, sender_id, phone, message;

        public sendSMS(String session, String sender_id, String phone, String message) {
            this.session = session;
            this.sender_id = sender_id;
            this.phone = phone;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.sendSMS(session, sender_id, phone, message);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Make the progress bar invisible
            bar.setVisibility(View.GONE);
            // The reply's "message" is shown whatever the outcome; the typed message is not
            // cleared, so the same text can be sent again.
            if (json != null) {
                try {
                    String messages = f.decrypt(json.getString("message"));
                    Toast.makeText(getApplicationContext(), messages, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class load_sender_ids extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.active_sender_ids(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so it goes away even when the reply is null or unreadable.
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // getJSONArray throws JSONException when "senderids" is missing or not an
                    // array, which ends in the catch with the spinner left empty.
                    JSONArray jAdArray = json.getJSONArray("senderids");
                    if (jAdArray.length() > 0) {
                        getSenderIDs(jAdArray);
                    } else {
                        Toast.makeText(getApplicationContext(), "You don't have any active sender ID on record.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
