/*
 * Shows the contacts of one group. The launching Intent supplies "heading" for the title and "id"
 * for the group, and onCreate reads the stored session token before starting the load task. load
 * passes the token and group id to f.contacts off the UI thread. Its onPostExecute hides the
 * progress bar, builds a ContactItem from name, phone and id for each "contacts" entry, and shows
 * them through SMSContactAdapter.
 */
package com.zalrelor.kuultext.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;
import com.zalrelor.kuultext.other.adapters.SMSContactAdapter;
import com.zalrelor.kuultext.other.items.ContactItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSContactsActivity extends AppCompatActivity {
    private Functions f = new Functions();
    private Activity activity;
    private SQLiteHandler db;
    private SessionManager session;
    private ProgressBar bar;
    /**
     * group_id and heading hold the Intent extras; either is null if the sender left that extra
     * out, and a null heading leaves the title empty.
     */
    private String sessionToken, group_id, heading;
    ListView list;
    SMSContactAdapter adapter;
    /**
     * Backing list for SMSContactAdapter; contacts are appended in the order of the server's
     * array.
     */
    ArrayList<ContactItem> arraylist = new ArrayList<ContactItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smscontacts);
        Intent i = getIntent();
        heading = i.getStringExtra("heading");
        group_id = i.getStringExtra("id");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    // "9" is sent as a String, so MainActivity must read it with getStringExtra,
                    // not getIntExtra.
                    i.putExtra("tab", "9");
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            actionBarText.setText(heading);
        }
        activity = this;
        // Session manager
        session = new SessionManager(getApplicationContext());
        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // Progress bar
        bar = findViewById(R.id.progressBar);
        // Fetching user details from sqlite
        sessionToken = db.getSession().get("session");
        //make the progressbar visible
        bar.setVisibility(View.VISIBLE);
        //List view
        list = findViewById(R.id.list);
        // Connection error message
        if (!f.networkAvailable(getApplicationContext())) {
            // The warning only informs: the task below still runs whether or not a network is
            // available.
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        new load().execute();
    }
    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Both arguments are set in onCreate before execute, so the worker thread only reads
            // them.
            return f.contacts(sessionToken, group_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Make the progressbar invisible
            bar.setVisibility(View.GONE);
            // A null result only hides the progress bar; no rows and no message appear.
            if(json != null){

                try {
                    // A missing or non-array "contacts" key throws JSONException, which is only
                    // logged, and the list stays empty.
                    JSONArray jArray = json.getJSONArray("contacts");
                    if(jArray.length() > 0){
                        for(int i=0; i < jArray.length(); i++){
                            JSONObject json_data = jArray.getJSONObject(i);
                            // All three strings pass through f.decrypt; ContactItem takes them in
                            // name, phone, id order, and a missing key in any entry stops the
                            // loop.
                            String name = f.decrypt(json_data.getString("name"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String id = f.decrypt(json_data.getString("id"));
                            ContactItem contact = new ContactItem(name, phone, id);
                            // Binds all strings into an array
                            arraylist.add(contact);
                            // Pass results to Adapter
                            adapter = new SMSContactAdapter(getApplicationContext(), arraylist);
                            // Binds the Adapter to the ListView
                            list.setAdapter(adapter);
                        }
                    }else{
                        // No records message
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No phone contact on record.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
