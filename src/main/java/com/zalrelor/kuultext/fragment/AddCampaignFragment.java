/*
 * Adds a campaign: onCreateView reads the stored session token and wires the add area, which
 * validates title and message and runs addCampaign with copies of the token and both texts. The
 * reply's "message" is shown as a toast, and when its "success" value reads 1 both boxes are
 * cleared for the next campaign.
 */
package com.zalrelor.kuultext.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that adds a campaign (title and message).
 */
public class AddCampaignFragment extends Fragment {
    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private EditText titleTxt, messageTxt;
    private String title, message;
    private ProgressBar bar;

    public AddCampaignFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_add_campaign, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);
        sessionToken = db.getSession().get("session");

        titleTxt = v.findViewById(R.id.titleTxt);
        messageTxt = v.findViewById(R.id.messageTxt);

        RelativeLayout addRel = v.findViewById(R.id.addRel);
        addRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before validation and hidden again at once when validation fails;
                // otherwise the task hides it.
                bar.setVisibility(View.VISIBLE);
                title = titleTxt.getText().toString();
                message = messageTxt.getText().toString();
                // Example: a title with an empty message sets the error on the message box and
                // sends nothing.
                if (valFields(title, message))
                    new addCampaign(sessionToken, title, message).execute();
                else
                    bar.setVisibility(View.GONE);
            }
        });

        return v;
    }

    private boolean valFields(String title, String message) {
        // The title is checked first, so only the first empty box gets the error and focus.
        if (title.isEmpty()) {
            titleTxt.setError("Enter campaign title");
            titleTxt.requestFocus();
            return false;
        }
        if (message.isEmpty()) {
            messageTxt.setError("Enter campaign message");
            messageTxt.requestFocus();
            return false;
        }
        return true;
    }

    private class addCampaign extends AsyncTask<String, Void, JSONObject> {
        /**
         * Copies taken at the tap; they shadow the fragment's title and message fields.
         */
        private String session, title, message;

        public addCampaign(String session, String title, String message) {
            this.session = session;
            this.title = title;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread, so no views are touched here.
            return f.addCampaign(session, title, message);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A detached fragment has no Activity to give the Toast a Context, so the reply is
            // dropped.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);

            if (json != null) {
                //Result data
                try {
                    // Both values go through f.decrypt; "success" must then parse as an integer,
                    // and only 1 clears the form.
                    String msg = f.decrypt(json.getString("message"));
                    int success = Integer.parseInt(f.decrypt(json.getString("success")));
                    // Shown for success and failure alike; on failure the typed text stays for
                    // correction.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                    //clear the form once the campaign is added
                    if (success == 1) {
                        titleTxt.setText("");
                        messageTxt.setText("");
                    }
                } catch (JSONException e) {
                    // A reply missing "message" or "success" prints the trace and shows nothing.
                    e.printStackTrace();
                }
            }
        }
    }
}
