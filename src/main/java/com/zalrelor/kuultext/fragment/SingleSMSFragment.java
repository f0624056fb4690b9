/*
 * Sends one SMS from a chosen sender ID. On creation load_sender_ids fetches the active sender IDs
 * and fills the spinner, whose listener keeps the chosen option's value in sender_id. The floating
 * button reads phone and message, checks all three with valFields and only then starts sendSMS.
 * Both tasks make their server call on a background thread, then on the main thread hide the
 * shared progress bar and report by toast; the reply's message is decrypted before it is shown.
 */
package com.zalrelor.kuultext.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
 * Sends one SMS to a typed phone number from one of the account's active sender IDs.
 */
public class SingleSMSFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private ProgressBar bar;
    private Functions f = new Functions();
    private SQLiteHandler db;

    private SelectOptions[] senderIDs;
    private SelectSpinAdapter senderIDAdapter;
    private String sender_id, phone, message;

    private Spinner spinner;
    private EditText phoneTxt, messageTxt;

    private String sessionToken;

    public SingleSMSFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_single_sms, container, false);
        db = new SQLiteHandler(getActivity());
        f = new Functions();
        bar = view.findViewById(R.id.progressBar);
        // Null when no session is stored, because getSession then returns an empty map.
        sessionToken = db.getSession().get("session");
        spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        phoneTxt = view.findViewById(R.id.phoneTxt);
        messageTxt = view.findViewById(R.id.messageTxt);

        // No sender ID counts as chosen until the spinner reports a real selection.
        sender_id = "";
        bar.setVisibility(View.VISIBLE);
        new load_sender_ids().execute();

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the checks run, so each failed check has to hide it again in the
                // else branch.
                bar.setVisibility(View.VISIBLE);
                phone = phoneTxt.getText().toString();
                message = messageTxt.getText().toString();
                if(valFields(sender_id, phone, message)){
                    // The values go into the task's constructor, so edits made while the request
                    // runs do not change what is sent.
                    new sendSMS(sessionToken, sender_id, phone, message).execute();
                } else {
                    bar.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * Checks in a fixed order (sender ID, empty phone, phone format, message) and stops at the
     * first failure, so only one error is shown per tap; for example a filled phone of "12345"
     * fails the format check and the message is not checked.
     */
    private boolean valFields(String sender_id, String phone, String message){
        if(sender_id.isEmpty()){
            Toast.makeText(getActivity(), "Please select sender ID", Toast.LENGTH_LONG).show();
            return false;
        }
        if(phone.isEmpty()){
            phoneTxt.setError("Enter phone number");
            phoneTxt.requestFocus();
            return false;
        } else if(!f.validatePhone(phone)){
            phoneTxt.setError("Check phone number format.");
            phoneTxt.requestFocus();
            return false;
        }
        if(message.isEmpty()){
            messageTxt.setError("Enter message");
            messageTxt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Spinner also reports its initial selection once an adapter is set, so a lone, preselected
     * sender ID is stored without the user touching the spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Picking the placeholder stores its empty value, which valFields then rejects.
        sender_id = senderIDs[position].getValue();
    }

    /**
     * Leaves sender_id at its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Sender IDs get a "Select Sender ID" placeholder only when there are two or more. A lone
     * sender ID is preselected.
     */
    private void getSenderIDs(JSONArray j) throws JSONException {
        // With a threshold of 2, one sender ID gives a one-entry array whose position 0 is that
        // ID; three IDs give four entries, position 0 being the placeholder with an empty value.
        senderIDs = f.selectOptions(j, "Select Sender ID", "name", "name", 2);
        senderIDAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item, senderIDs);
        senderIDAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(senderIDAdapter);
    }

    private class sendSMS extends AsyncTask<String, Void, JSONObject> {
        /**
         * These fields hide the fragment's fields of the same names, so the request uses the
         * values captured when the button was pressed.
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
            // The fragment may have been left before the answer; without this check the toast
            // would get a null context.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if(json!=null){
                try {
                    // This local message hides the outer field and holds the server's decrypted
                    // reply text.
                    String message = f.decrypt(json.getString("message"));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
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
            // Asks only for active sender IDs, unlike the full list shown elsewhere.
            return f.active_sender_ids(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if(json!=null){
                try {
                    JSONArray jAdArray = json.getJSONArray("senderids");
                    // An empty array leaves the spinner without an adapter, so sender_id stays
                    // empty and valFields blocks sending.
                    if(jAdArray.length() > 0){
                        getSenderIDs(jAdArray);
                    } else {
                        Toast.makeText(getActivity(), "You don't have any active sender ID on record.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
