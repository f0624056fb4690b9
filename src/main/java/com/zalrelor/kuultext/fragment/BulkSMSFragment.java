/*
 * Lets the user send one typed message to a chosen contact category from a chosen sender ID.
 * onCreateView reads the session token from SQLiteHandler and starts two loaders. Each loader
 * fills one spinner through Functions.selectOptions and bumps a shared counter that hides the
 * progress bar once both have returned. Spinner selections write into sender_id and contacts. The
 * floating button checks those and the typed text with valFields before starting sendSMS, whose
 * decrypted server reply is shown in a toast.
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
 * Sends a typed message to every contact of one category from one of the account's active
 * sender IDs.
 */
public class BulkSMSFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Shared by the loaders and the send: shown at start and on each tap, then hidden by the
     * second loader to return, by sendSMS when its reply arrives, or at once when validation
     * fails.
     */
    private ProgressBar bar;
    private Functions f = new Functions();
    private SQLiteHandler db;

    /**
     * Backs the sender spinner; onItemSelected indexes it by position, so it must be the same
     * array that was handed to senderIDAdapter.
     */
    private SelectOptions[] senderIDs;
    /**
     * Backs the category spinner in the same way; its values are category ids, not headings.
     */
    private SelectOptions[] contact_categories;
    private SelectSpinAdapter senderIDAdapter, contactAdapter;
    private String sender_id, contacts, message;

    private Spinner spinner, contacts_spinner;
    private EditText messageTxt;

    /**
     * Read from the local session row each time the view is created, and passed to every server
     * call here.
     */
    private String sessionToken;

    // Counts the loaders that have returned; the bar hides when both are back.
    private int both_spinners_loaded = 0;

    public BulkSMSFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bulk_sms, container, false);
        db = new SQLiteHandler(getActivity());
        f = new Functions();
        bar = view.findViewById(R.id.progressBar);
        sessionToken = db.getSession().get("session");
        spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        contacts_spinner = view.findViewById(R.id.contacts_spinner);
        contacts_spinner.setOnItemSelectedListener(this);
        messageTxt = view.findViewById(R.id.messageTxt);

        // Nothing counts as chosen until each spinner reports a real selection.
        sender_id = ""; contacts = "";
        // Reset here because the fragment instance can outlive its view; without it a recreated
        // view would keep counting from the old total, the count would pass 2 and the bar would
        // not hide.
        both_spinners_loaded = 0;
        bar.setVisibility(View.VISIBLE);
        new load_sender_ids().execute();
        new load_contact_categories().execute();

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bar.setVisibility(View.VISIBLE);
                // Read at tap time, so edits made up to the tap are what gets sent.
                message = messageTxt.getText().toString();
                if(valFields(sender_id, contacts, message)){
                    // The task gets the current values as constructor arguments, so changing a
                    // spinner after the tap does not alter the request already started.
                    new sendSMS(sessionToken, sender_id, message, contacts).execute();
                } else {
                    bar.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * Checks sender, then category, then message, and reports only the first empty one: a toast
     * for a spinner, an inline error and focus for the text box. Only isEmpty is tested, so a
     * message of a single space passes.
     */
    private boolean valFields(String sender_id, String contacts, String message){
        if(sender_id.isEmpty()){
            Toast.makeText(getActivity(), "Please select sender ID", Toast.LENGTH_LONG).show();
            return false;
        } else if(contacts.isEmpty()){
            Toast.makeText(getActivity(), "Please select category of contact to send SMS to.", Toast.LENGTH_LONG).show();
            return false;
        } else if(message.isEmpty()){
            messageTxt.setError("Enter message");
            messageTxt.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Picking a placeholder stores its empty value, which valFields then rejects.
        switch(parent.getId()){
            // Stores the value of the option at the tapped position in the matching field; a
            // selection from any other view id changes nothing.
            case R.id.spinner: sender_id = senderIDs[position].getValue(); break;
            case R.id.contacts_spinner: contacts = contact_categories[position].getValue(); break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Sender IDs get a "Select Sender ID" placeholder only when there are two or more. A lone
     * sender ID is preselected.
     */
    private void getSenderIDs(JSONArray j) throws JSONException {
        // Label and value both come from the "name" field, so the sender name itself is what
        // sendBulkSMS receives as the sender ID.
        senderIDs = f.selectOptions(j, "Select Sender ID", "name", "name", 2);
        senderIDAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item, senderIDs);
        senderIDAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(senderIDAdapter);
    }

    /**
     * Same rule as sender IDs: a "Select Contact Category" placeholder only for two or more
     * categories, so a lone category is preselected.
     */
    private void getContactCategory(JSONArray j) throws JSONException {
        // Headings are shown but ids are stored, so sendBulkSMS receives the category id.
        contact_categories = f.selectOptions(j, "Select Contact Category", "heading", "id", 2);
        contactAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item, contact_categories);
        contactAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        contacts_spinner.setAdapter(contactAdapter);
    }

    private class sendSMS extends AsyncTask<String, Void, JSONObject> {
        private String session, sender_id, message, contact_category_id;

        public sendSMS(String session, String sender_id, String message, String contact_category_id) {
            this.session = session;
            this.sender_id = sender_id;
            this.message = message;
            this.contact_category_id = contact_category_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the main thread with the values captured at tap time rather than the
            // fragment's fields.
            return f.sendBulkSMS(session, sender_id, message, contact_category_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // If the fragment has been detached by the time the reply comes, getActivity is null
            // and no view or toast is touched.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if(json!=null){
                try {
                    // The server's text is shown as it comes, so success and failure both surface
                    // through this one toast; a null reply only hides the bar.
                    String message = f.decrypt(json.getString("message"));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class load_contact_categories extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.contactCategories(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            // Counted before the null and JSON checks, so a failed load still lets the bar hide.
            // Example: sender IDs return first (count 1), categories second (count 2), and the bar
            // is hidden.
            both_spinners_loaded++;
            if(both_spinners_loaded==2){
                bar.setVisibility(View.GONE);
            }
            if(json!=null){
                try {
                    JSONArray jAdArray = json.getJSONArray("categories");
                    // With no categories the spinner gets no adapter, contacts stays empty and
                    // valFields blocks every send.
                    if(jAdArray.length() > 0){
                        getContactCategory(jAdArray);
                    } else {
                        Toast.makeText(getActivity(), "You don't have any contact category on record.", Toast.LENGTH_LONG).show();
                    }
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
            // Same detach guard and the same shared counter as the category loader.
            if (getActivity() == null) return;
            both_spinners_loaded++;
            if(both_spinners_loaded==2){
                bar.setVisibility(View.GONE);
            }
            if(json!=null){
                try {
                    JSONArray jAdArray = json.getJSONArray("senderids");
                    // An empty list leaves sender_id empty, so sending stays blocked until the
                    // account has an active sender ID.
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
