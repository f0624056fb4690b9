/*
 * Lists the user's SMS report entries, each with a date, units and amount. onCreate builds a
 * custom action bar tinted with f.colorPrimary(), reads the stored session token through
 * SQLiteHandler, shows the progress bar and starts the load task. load calls f.report with that
 * token off the UI thread. Its onPostExecute hides the bar, turns each entry of the "reports"
 * array into a ReportItem and shows them through ReportAdapter.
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
import com.zalrelor.kuultext.other.adapters.ReportAdapter;
import com.zalrelor.kuultext.other.items.ReportItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {
    private Functions f = new Functions();
    private Activity activity;
    private SQLiteHandler db;
    private SessionManager session;
    private ProgressBar bar;
    private String sessionToken;
    ListView list;
    ReportAdapter adapter;
    /**
     * Backing list for ReportAdapter; rows are appended in the order the server's array gives
     * them.
     */
    ArrayList<ReportItem> arraylist = new ArrayList<ReportItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        if (getSupportActionBar() != null) {
            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException on anything it cannot parse.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            actionBarText.setText("SMS Report");
        }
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
            // The warning only informs: the load task below still runs, so the result of f.report
            // decides what the list shows.
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        // doInBackground runs on a worker thread and onPostExecute on the UI thread, so the list
        // and progress bar are only touched on the UI thread.
        new load().execute();
    }

    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.report(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Make the progressbar invisible
            bar.setVisibility(View.GONE);
            // A null result hides the progress bar and shows nothing else: no rows and no message.
            if(json != null){

                try {
                    // getJSONArray throws JSONException if "reports" is missing or is not an
                    // array; the catch below only logs it, and the list stays empty.
                    JSONArray jArray = json.getJSONArray("reports");
                    if(jArray.length() > 0){
                        for(int i=0; i < jArray.length(); i++){
                            JSONObject json_data = jArray.getJSONObject(i);
                            // Each of date, units and amount is passed through f.decrypt before it
                            // goes into a ReportItem. A missing key in any entry throws and ends
                            // the loop, and rows already added stay shown.
                            String date = f.decrypt(json_data.getString("date"));
                            String units = f.decrypt(json_data.getString("units"));
                            String amount = f.decrypt(json_data.getString("amount"));
                            ReportItem report = new ReportItem(date, units, amount);
                            // Binds all strings into an array
                            arraylist.add(report);
                            // Pass results to Adapter
                            adapter = new ReportAdapter(getApplicationContext(), arraylist);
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
