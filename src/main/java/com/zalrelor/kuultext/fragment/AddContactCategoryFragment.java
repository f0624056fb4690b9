/*
 * Adds a contact category: onCreateView reads the stored session token and wires the add area,
 * which validates heading and description and runs addContactCategory with copies of the token and
 * both texts. The reply's "message" is always shown once parsed, and a "success" of 1 empties both
 * boxes for the next category.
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
 * Form that adds a contact category (heading and description).
 */
public class AddContactCategoryFragment extends Fragment {
    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private EditText headingTxt, descTxt;
    private String heading, desc;
    private ProgressBar bar;

    public AddContactCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_add_contact_category, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);
        sessionToken = db.getSession().get("session");

        headingTxt = v.findViewById(R.id.headingTxt);
        descTxt = v.findViewById(R.id.descTxt);

        RelativeLayout addRel = v.findViewById(R.id.addRel);
        addRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before validation; the failing branch hides it straight away, otherwise
                // the task's reply does.
                bar.setVisibility(View.VISIBLE);
                heading = headingTxt.getText().toString();
                desc = descTxt.getText().toString();
                // Example: an empty heading sets its error and focus, and the description is not
                // checked.
                if (valFields(heading, desc))
                    new addContactCategory(sessionToken, heading, desc).execute();
                else
                    bar.setVisibility(View.GONE);
            }
        });

        return v;
    }

    private boolean valFields(String heading, String desc) {
        if (heading.isEmpty()) {
            headingTxt.setError("Enter category heading");
            headingTxt.requestFocus();
            return false;
        }
        // A description of only spaces is not empty and passes.
        if (desc.isEmpty()) {
            descTxt.setError("Enter category description");
            descTxt.requestFocus();
            return false;
        }
        return true;
    }

    private class addContactCategory extends AsyncTask<String, Void, JSONObject> {
        /**
         * Captured at the tap and shadowing the fragment's heading and desc fields, so later
         * typing does not change the request.
         */
        private String session, heading, desc;

        public addContactCategory(String session, String heading, String desc) {
            this.session = session;
            this.heading = heading;
            this.desc = desc;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread with the captured values.
            return f.addContactCategory(session, heading, desc);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Nothing can be shown once the fragment is detached, so the reply is dropped here.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);

            if (json != null) {
                //Result data
                try {
                    // Each value goes through f.decrypt; "success" must parse as an integer, and
                    // any value other than 1 keeps the typed text.
                    String message = f.decrypt(json.getString("message"));
                    int success = Integer.parseInt(f.decrypt(json.getString("success")));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    //clear the form once the category is added
                    if (success == 1) {
                        headingTxt.setText("");
                        descTxt.setText("");
                    }
                } catch (JSONException e) {
                    // A reply missing either key prints the trace; the bar is already hidden.
                    e.printStackTrace();
                }
            }
        }
    }
}
