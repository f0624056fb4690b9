/*
 * Lists contact categories together with how many contacts each holds. It follows the same flow as
 * the other list screens: session token from SQLiteHandler, progress bar shown, network warning,
 * then load. load calls Functions.contactCategorylist and decrypts the heading, desc, id and
 * contact count of each entry, parsing the count to an int. It then builds a
 * ContactCategoryAdapter over the rows.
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
import com.zalrelor.kuultext.other.adapters.ContactCategoryAdapter;
import com.zalrelor.kuultext.other.items.ContactCategoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the contact categories with the number of contacts in each.
 */
public class ContactsFragment extends Fragment {
    /**
     * Row list behind the adapter, emptied before each refill.
     */
    ArrayList<ContactCategoryItem> arraylist = new ArrayList<ContactCategoryItem>();
    ContactCategoryAdapter adapter;
    ListView list;

    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    public ContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_contacts, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);

        sessionToken = db.getSession().get("session");

        bar.setVisibility(View.VISIBLE);
        list = v.findViewById(R.id.list);

        // Warning only; load runs whether or not a network is reported.
        if (!f.networkAvailable(getActivity())) {
            //No internet connection
            Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
        }

        new load().execute();

        return v;
    }

    //List contact categories with their contact counts
    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A different call from contactCategories: its entries carry the "contacts" count read
            // below.
            return f.contactCategorylist(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // If the fragment was detached during the request, nothing here may touch views.
            if (getActivity() == null) return;
            // Hidden before the null check so every outcome clears it.
            bar.setVisibility(View.GONE);

            if (json != null) {
                //Result data
                try {
                    JSONArray jArray = json.getJSONArray("categories");
                    // Cleared before the length check, so an empty reply also drops the rows of a
                    // previous load from the list.
                    arraylist.clear();

                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            String heading = f.decrypt(json_data.getString("heading"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String id = f.decrypt(json_data.getString("id"));
                            // The count arrives as an encrypted string; it is decrypted first and
                            // then parsed, e.g. "12" becomes 12.
                            int contacts = Integer.parseInt(f.decrypt(json_data.getString("contacts")));

                            // One item per category, carrying the parsed count alongside the
                            // decrypted text fields.
                            arraylist.add(new ContactCategoryItem(heading, desc, id, contacts));
                        }

                        // Set after the loop, so the list gets every parsed row at once.
                        adapter = new ContactCategoryAdapter(getActivity(), arraylist);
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
