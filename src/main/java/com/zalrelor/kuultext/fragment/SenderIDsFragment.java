/*
 * Fills a list with every sender ID of the account. onCreateView reads the stored session token,
 * shows the progress bar and starts the load task; a missing network only raises a snackbar, and
 * the request still goes out. The task fetches the list on a background thread through
 * Functions.sender_ids, then on the main thread decrypts each entry's name and status into
 * SenderIdItem rows and binds them through a new SenderIdAdapter. An empty list shows a snackbar
 * instead; a null answer or a JSON error only hides the bar.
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
import com.zalrelor.kuultext.other.adapters.SenderIdAdapter;
import com.zalrelor.kuultext.other.items.SenderIdItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every sender ID of the account with its status, active or pending.
 */
public class SenderIDsFragment extends Fragment {
    /**
     * Rows of the last load; cleared before each fill, so running the task again replaces the rows
     * rather than appending duplicates.
     */
    ArrayList<SenderIdItem> arraylist = new ArrayList<SenderIdItem>();
    SenderIdAdapter adapter;
    ListView list;

    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    public SenderIDsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sender_ids, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);

        // getSession returns an empty map when no row is stored, so the token is null then and is
        // passed on as is.
        sessionToken = db.getSession().get("session");

        bar.setVisibility(View.VISIBLE);
        list = v.findViewById(R.id.list);

        if (!f.networkAvailable(getActivity())) {
            //No internet connection
            Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
        }

        new load().execute();

        return v;
    }

    //List sender IDs
    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.sender_ids(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The answer can arrive after the fragment has left its activity; returning here
            // avoids building a snackbar or adapter without a context.
            if (getActivity() == null) return;
            // Hidden for every answer, including a null one from a failed request.
            bar.setVisibility(View.GONE);

            if (json != null) {
                //Result data
                try {
                    JSONArray jArray = json.getJSONArray("senderids");
                    arraylist.clear();

                    // For an empty array the adapter is left as it was and only the snackbar is
                    // shown.
                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            // decrypt returns an empty string for a value it cannot decode, so
                            // such an entry shows a blank name or status instead of failing the
                            // whole list.
                            String name = f.decrypt(json_data.getString("name"));
                            String status = f.decrypt(json_data.getString("status"));

                            SenderIdItem item = new SenderIdItem(name, status);

                            arraylist.add(item);
                        }

                        adapter = new SenderIdAdapter(getActivity(), arraylist);
                        list.setAdapter(adapter);
                    }
                    else {
                        //No sender ID yet.
                        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No sender ID on record.", Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
