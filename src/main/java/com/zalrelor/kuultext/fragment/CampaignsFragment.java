/*
 * Shows the account's campaigns in a list. onCreateView reads the session token from
 * SQLiteHandler, shows the progress bar, warns when there is no network and starts the load task
 * anyway. load fetches the campaigns off the main thread and decrypts each entry's heading,
 * campaign text and id into CampaignItem rows. It then hands the full list to a new
 * CampaignAdapter.
 */
package com.zalrelor.kuultext.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.adapters.CampaignAdapter;
import com.zalrelor.kuultext.other.items.CampaignItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the campaigns (title and message).
 */
public class CampaignsFragment extends Fragment {
    /**
     * Reused across loads: cleared at the start of each successful parse and then refilled, and
     * the adapter is built over it.
     */
    ArrayList<CampaignItem> arraylist = new ArrayList<CampaignItem>();
    CampaignAdapter adapter;
    ListView list;

    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    public CampaignsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_campaigns, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);

        sessionToken = db.getSession().get("session");

        bar.setVisibility(View.VISIBLE);
        list = v.findViewById(R.id.list);

        // Only a warning: the load below still runs, and the bar is hidden when it returns,
        // whatever its result.
        if (!f.networkAvailable(getActivity())) {
            //No internet connection
            Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
        }

        new load().execute();

        return v;
    }

    //List campaigns
    private class load extends AsyncTask<String, Void, JSONObject> {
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
            // A detached fragment has no activity; returning here avoids touching views or showing
            // a snackbar without one.
            if (getActivity() == null) return;
            // Hidden before parsing so it also goes away on a null reply or a JSON error.
            bar.setVisibility(View.GONE);

            if (json != null) {
                //Result data
                try {
                    JSONArray jArray = json.getJSONArray("campaigns");
                    // Emptied before the refill so rows from an earlier load are not duplicated.
                    arraylist.clear();

                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            // Each field is decrypted separately; a missing key throws
                            // JSONException, which ends the loop before the adapter is set.
                            String heading = f.decrypt(json_data.getString("heading"));
                            String campaign = f.decrypt(json_data.getString("campaign"));
                            String id = f.decrypt(json_data.getString("id"));

                            arraylist.add(new CampaignItem(heading, campaign, id));
                        }

                        // Built once after every row is added, so the list shows all the campaigns
                        // together.
                        adapter = new CampaignAdapter(getActivity(), arraylist);
                        list.setAdapter(adapter);
                    }
                    else {
                        //No campaign yet.
                        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No campaign on record.", Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
