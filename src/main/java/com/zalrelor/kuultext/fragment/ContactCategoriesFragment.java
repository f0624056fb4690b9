/*
 * Shows the contact categories in a list. onCreateView reads the session token, shows the progress
 * bar, warns when the network is down and still starts load. load asks Functions.contactCategories
 * for the categories and decrypts each heading, description and id into a ContactCategoriesItem.
 * It sets a ContactCategoriesAdapter over the collected rows; an empty array gives a snackbar
 * instead.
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
import com.zalrelor.kuultext.other.adapters.ContactCategoriesAdapter;
import com.zalrelor.kuultext.other.items.ContactCategoriesItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the contact categories (heading and description).
 */
public class ContactCategoriesFragment extends Fragment {
    /**
     * Holds the rows for the adapter; the same list is cleared and refilled on each successful
     * load.
     */
    ArrayList<ContactCategoriesItem> arraylist = new ArrayList<ContactCategoriesItem>();
    ContactCategoriesAdapter adapter;
    ListView list;

    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    public ContactCategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_contact_categories, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);

        // Session token from the locally stored session, sent with the request.
        sessionToken = db.getSession().get("session");

        bar.setVisibility(View.VISIBLE);
        list = v.findViewById(R.id.list);

        // A missing connection only triggers the snackbar; the request is still made.
        if (!f.networkAvailable(getActivity())) {
            //No internet connection
            Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
        }

        new load().execute();

        return v;
    }

    //List contact categories
    private class load extends AsyncTask<String, Void, JSONObject> {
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
            // Stops before any view or snackbar work if the fragment lost its activity while
            // loading.
            if (getActivity() == null) return;
            // Hidden first so that a null reply or a parse error does not leave it spinning.
            bar.setVisibility(View.GONE);

            if (json != null) {
                //Result data
                try {
                    // The reply must carry a "categories" array; without it JSONException is
                    // thrown and caught below, and the shown list stays as it was.
                    JSONArray jArray = json.getJSONArray("categories");
                    arraylist.clear();

                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            String heading = f.decrypt(json_data.getString("heading"));
                            // Heading, desc and id are each decrypted on their own; one missing
                            // key stops parsing before the adapter is replaced.
                            String desc = f.decrypt(json_data.getString("desc"));
                            String id = f.decrypt(json_data.getString("id"));

                            arraylist.add(new ContactCategoriesItem(heading, desc, id));
                        }

                        // One adapter for the whole list, created after the loop so it holds every
                        // row.
                        adapter = new ContactCategoriesAdapter(getActivity(), arraylist);
                        list.setAdapter(adapter);
                    }
                    else {
                        //No contact category yet.
                        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No contact category.", Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
