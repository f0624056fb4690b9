/*
 * Sends a sender ID application: the apply area checks that the ID box is not empty and runs
 * applySenderId with the stored session token and the typed ID. The reply's "message" is shown as
 * a toast, and the box is emptied when "success" reads 1.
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
 * Applies for a new sender ID. The server keeps an applied ID pending until it is approved.
 */
public class ApplySenderIDFragment extends Fragment {
    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private EditText senderIdTxt;
    private String sender_id;
    private ProgressBar bar;

    public ApplySenderIDFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_apply_sender_id, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);
        sessionToken = db.getSession().get("session");

        senderIdTxt = v.findViewById(R.id.senderIdTxt);

        RelativeLayout applyRel = v.findViewById(R.id.applyRel);
        applyRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before validation; hidden at once if validation fails, otherwise when the
                // reply arrives.
                bar.setVisibility(View.VISIBLE);
                sender_id = senderIdTxt.getText().toString();
                // Example: an empty box gets the error and focus and no request is made; a value
                // of only spaces is not empty and is sent.
                if (valFields(sender_id))
                    new applySenderId(sessionToken, sender_id).execute();
                else
                    bar.setVisibility(View.GONE);
            }
        });

        return v;
    }

    private boolean valFields(String sender_id) {
        if (sender_id.isEmpty()) {
            senderIdTxt.setError("Enter the sender ID");
            senderIdTxt.requestFocus();
            return false;
        }
        return true;
    }

    private class applySenderId extends AsyncTask<String, Void, JSONObject> {
        /**
         * Copies taken at the tap; sender_id here shadows the fragment's field.
         */
        private String session, sender_id;

        public applySenderId(String session, String sender_id) {
            this.session = session;
            this.sender_id = sender_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread with the captured values.
            return f.applySenderId(session, sender_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A detached fragment has no Activity for the Toast, so the reply is dropped.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // "success" is read first, so a reply missing it goes to the catch before any
                    // toast is shown.
                    int success = Integer.parseInt(f.decrypt(json.getString("success")));
                    String message = f.decrypt(json.getString("message"));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    // The field is cleared only on success, so a refused ID stays for correction.
                    if (success == 1) {
                        senderIdTxt.setText("");
                    }
                } catch (JSONException e) {
                    // Prints the trace only; the bar is already hidden and the typed ID stays.
                    e.printStackTrace();
                }
            }
        }
    }
}
