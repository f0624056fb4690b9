/*
 * Lets a signed-in user pick a sender ID, a campaign and a contact category from three spinners
 * and submit them as one bulk SMS request. When the view is created, three background tasks fetch
 * the option lists using the session token read from the local database. Each result becomes a
 * SelectOptions array that backs its spinner, and a shared counter hides the progress bar once all
 * three tasks have returned. Spinner selections copy the chosen option's value into sender_id,
 * campaign or contacts. The floating button validates those three strings and, if all are set,
 * starts a task that sends them and toasts the server's reply message.
 */
package com.zalrelor.kuultext.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SelectOptions;
import com.zalrelor.kuultext.other.SelectSpinAdapter;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment may implement
 * the {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BulkSMSFromCampaignFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BulkSMSFromCampaignFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private ProgressBar bar;
    /**
     * Replaced by a new instance in onCreateView, so the background tasks and the list builders
     * use whichever instance was created last.
     */
    private Functions f = new Functions();
    private SQLiteHandler db;

    /**
     * Each array is indexed exactly like its spinner's positions, so onItemSelected can look up
     * the chosen entry by position alone.
     */
    private SelectOptions[] senderIDs;
    private SelectOptions[] campaigns;
    private SelectOptions[] contact_categories;
    private SelectSpinAdapter senderIDAdapter, campaignAdapter, contactAdapter;
    /**
     * Currently chosen values; an empty string means "nothing chosen" and is what valFields
     * rejects.
     */
    private String sender_id, campaign, contacts;

    private Spinner spinner, campaign_spinner, contacts_spinner;

    private SessionManager session;
    private String sessionToken;

    /**
     * Counts load tasks that have finished, whether or not they returned data; the progress bar is
     * hidden when it reaches 3.
     */
    private int all_3_spinners_loaded = 0;

    public BulkSMSFromCampaignFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BulkSMSFromCampaignFragment.
     */

    public static BulkSMSFromCampaignFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments Bundle, which Android keeps when it re-creates
        // the fragment; onCreate reads them back from there.
        BulkSMSFromCampaignFragment fragment = new BulkSMSFromCampaignFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bulk_smsfrom_campaign, container, false);
        db = new SQLiteHandler(getActivity());
        f = new Functions();
        bar = view.findViewById(R.id.progressBar);
        // The token is read once here and shared by all three load tasks and the send task.
        sessionToken = db.getSession().get("session");
        spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        campaign_spinner = view.findViewById(R.id.campaign_spinner);
        campaign_spinner.setOnItemSelectedListener(this);
        contacts_spinner = view.findViewById(R.id.contacts_spinner);
        contacts_spinner.setOnItemSelectedListener(this);

        // Reset on every view creation, so a re-created view starts with no selections and a fresh
        // load count, matching the three tasks started just below.
        sender_id = ""; campaign = ""; contacts = "";
        all_3_spinners_loaded = 0;
        bar.setVisibility(View.VISIBLE);
        // The three loads run independently and may finish in any order; each completion bumps the
        // shared counter.
        new load_sender_ids().execute();
        new load_campaigns().execute();
        new load_contact_categories().execute();

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is shown before validation; it is hidden right away if validation fails,
                // otherwise when the send task finishes.
                bar.setVisibility(View.VISIBLE);
                if(valFields(sender_id, campaign, contacts)){
                    // The current values are passed into the task, so changing a spinner after
                    // tapping does not alter the request already under way.
                    new sendSMS(sessionToken, sender_id, campaign, contacts).execute();
                } else {
                    bar.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * Checks in a fixed order and reports only the first empty field, for example a missing sender
     * ID hides any missing campaign.
     */
    private boolean valFields(String sender_id, String campaign, String contacts){
        if(sender_id.isEmpty()){
            Toast.makeText(getActivity(), "Please select sender ID", Toast.LENGTH_LONG).show();
            return false;
        } else if(campaign.isEmpty()){
            Toast.makeText(getActivity(), "Please select campaign", Toast.LENGTH_LONG).show();
            return false;
        } else if(contacts.isEmpty()){
            Toast.makeText(getActivity(), "Please select category of contact to send SMS to.", Toast.LENGTH_LONG).show();
            return false;
        } else{
            return true;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Spinners also report their initial selection once an adapter is set, so position 0 (the
        // placeholder, when there is one) sets the field to its empty value.
        switch(parent.getId()){
            // With two sender IDs the array holds three entries, so position 2 maps to the second
            // server entry, which sits at index 1 of the JSON array.
            case R.id.spinner: sender_id = senderIDs[position].getValue(); break;
            case R.id.campaign_spinner: campaign = campaigns[position].getValue(); break;
            case R.id.contacts_spinner: contacts = contact_categories[position].getValue(); break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void getSenderIDs(JSONArray j) {

        // The placeholder row is added only when there are at least two sender IDs; with exactly
        // one, that ID sits at position 0 and becomes the selection as soon as the spinner reports
        // it, with no placeholder to step past.
        if(j.length() > 1){
            senderIDs = new SelectOptions[j.length()+1];
            senderIDs[0] = new SelectOptions();
            senderIDs[0].setValues("Select Sender ID","");
            for(int i=0; i<j.length(); i++) {
                try {
                    JSONObject json = j.getJSONObject(i);
                    senderIDs[i+1] = new SelectOptions();
                    // Both the label and the value are the decrypted "name", so the spinner shows
                    // the same text that is sent.
                    senderIDs[i+1].setValues(f.decrypt(json.getString("name")), f.decrypt(json.getString("name")));
                } catch (JSONException e) {
                    // A malformed entry is logged and skipped, leaving its slot in the array null.
                    e.printStackTrace();
                }
            }
        } else {
            senderIDs = new SelectOptions[j.length()];
            for(int i=0; i<j.length(); i++) {
                try {
                    JSONObject json = j.getJSONObject(i);
                    senderIDs[i] = new SelectOptions();
                    senderIDs[i].setValues(f.decrypt(json.getString("name")), f.decrypt(json.getString("name")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        senderIDAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item, senderIDs);
        senderIDAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(senderIDAdapter);
    }

    private void getCampaigns(JSONArray j) {

        // The caller only passes non-empty arrays, so with this test the campaign list always
        // starts with the placeholder row.
        if(j.length() > 0){
            campaigns = new SelectOptions[j.length()+1];
            campaigns[0] = new SelectOptions();
            campaigns[0].setValues("Select Campaign","");
            for(int i=0; i<j.length(); i++) {
                try {
                    JSONObject json = j.getJSONObject(i);
                    campaigns[i+1] = new SelectOptions();
                    // The label comes from "heading" and the value from "id", so the user sees the
                    // heading while the request carries the campaign's id.
                    campaigns[i+1].setValues(f.decrypt(json.getString("heading")), f.decrypt(json.getString("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            campaigns = new SelectOptions[j.length()];
            for(int i=0; i<j.length(); i++) {
                try {
                    JSONObject json = j.getJSONObject(i);
                    campaigns[i] = new SelectOptions();
                    campaigns[i].setValues(f.decrypt(json.getString("heading")), f.decrypt(json.getString("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        campaignAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item, campaigns);
        campaignAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        campaign_spinner.setAdapter(campaignAdapter);
    }

    private void getContactCategory(JSONArray j) {

        // As with sender IDs, a single category gets no placeholder and is chosen at position 0
        // without any extra step.
        if(j.length() > 1){
            contact_categories = new SelectOptions[j.length()+1];
            contact_categories[0] = new SelectOptions();
            contact_categories[0].setValues("Select Contact Category","");
            for(int i=0; i<j.length(); i++) {
                try {
                    JSONObject json = j.getJSONObject(i);
                    contact_categories[i+1] = new SelectOptions();
                    contact_categories[i+1].setValues(f.decrypt(json.getString("heading")), f.decrypt(json.getString("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            contact_categories = new SelectOptions[j.length()];
            for(int i=0; i<j.length(); i++) {
                try {
                    JSONObject json = j.getJSONObject(i);
                    contact_categories[i] = new SelectOptions();
                    contact_categories[i].setValues(f.decrypt(json.getString("heading")), f.decrypt(json.getString("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        contactAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item, contact_categories);
        contactAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        contacts_spinner.setAdapter(contactAdapter);
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing unless the host activity implements the listener, see onAttach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; a host that does not implement the interface simply receives
        // no interaction events.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to an activity it no longer belongs
        // to.
        mListener = null;
    }

    /**
     * Implemented by activities that contain this fragment to receive
     * interaction events from it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private class sendSMS extends AsyncTask<String, Void, JSONObject> {
        private String session;
        /**
         * These shadow the fragment's fields of the same names and hold the values captured when
         * the button was tapped.
         */
        private String sender_id; private String campaign_id; private String contact_category_id;

        public sendSMS(String session, String sender_id, String campaign_id, String contact_category_id) {
            this.session = session;
            this.sender_id = sender_id;
            this.campaign_id = campaign_id;
            this.contact_category_id = contact_category_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The varargs are ignored; everything the request needs comes from the constructor.
            return f.sendBulkSMSFromCampaign(session, sender_id, campaign_id, contact_category_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // If the fragment has already left its activity, there is no context for the Toast, so
            // the result is dropped and the bar is not touched.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if(json!=null){
                try {
                    // The reply's "message" field is passed through f.decrypt before it is shown.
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
            // Runs off the main thread, while the result handling below runs on the main thread
            // and may touch the views.
            return f.contactCategories(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Returns before incrementing the counter, so a detached fragment never reaches the
            // bar-hiding step.
            if (getActivity() == null) return;
            // Counted before the null check, so a failed request still counts toward the three
            // needed to hide the bar.
            all_3_spinners_loaded++;
            if(all_3_spinners_loaded==3){
                bar.setVisibility(View.GONE);
            }
            if(json!=null){
                try {
                    JSONArray jAdArray = json.getJSONArray("categories");
                    // An empty list leaves contact_categories unset and the spinner without an
                    // adapter, so contacts stays empty and sending is refused.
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

    private class load_campaigns extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.campaigns(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            all_3_spinners_loaded++;
            if(all_3_spinners_loaded==3){
                bar.setVisibility(View.GONE);
            }
            if(json!=null){
                try {
                    // The campaign list is read from the "campaigns" key, while the other two
                    // loads read "categories" and "senderids".
                    JSONArray jAdArray = json.getJSONArray("campaigns");
                    if(jAdArray.length() > 0){
                        getCampaigns(jAdArray);
                    } else {
                        // Nothing is selectable in this case, so campaign stays empty and
                        // valFields blocks sending.
                        Toast.makeText(getActivity(), "You don't have any campaign on record.", Toast.LENGTH_LONG).show();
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
            if (getActivity() == null) return;
            // Whichever of the three loads finishes last takes the counter to 3 and hides the bar.
            all_3_spinners_loaded++;
            if(all_3_spinners_loaded==3){
                bar.setVisibility(View.GONE);
            }
            if(json!=null){
                try {
                    // A response without this key throws JSONException; it is logged and the
                    // spinner is left without an adapter.
                    JSONArray jAdArray = json.getJSONArray("senderids");
                    if(jAdArray.length() > 0){
                        getSenderIDs(jAdArray);
                    } else {
                        // Only reached when the array is empty; getSenderIDs is never called with
                        // zero entries.
                        Toast.makeText(getActivity(), "You don't have any active sender ID on record.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
