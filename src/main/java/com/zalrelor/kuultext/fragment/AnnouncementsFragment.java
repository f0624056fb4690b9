/*
 * Lists announcements: onCreateView reads the session token, shows the bar, warns by snackbar when
 * no network is available and starts the load task. Its reply's "announcements" array becomes
 * AnnouncementItem entries, each date, time and text read through f.decrypt, which a new
 * AnnouncementAdapter shows in the list; an empty array shows a snackbar instead.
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
import com.zalrelor.kuultext.other.adapters.AnnouncementAdapter;
import com.zalrelor.kuultext.other.items.AnnouncementItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the announcements (date, time, message) for the stored session.
 */
public class AnnouncementsFragment extends Fragment {
    /**
     * Belongs to the fragment instance, which can outlive its view, so each load clears it before
     * filling.
     */
    ArrayList<AnnouncementItem> arraylist = new ArrayList<AnnouncementItem>();
    AnnouncementAdapter adapter;
    ListView list;

    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    public AnnouncementsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_announcements, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);

        sessionToken = db.getSession().get("session");

        bar.setVisibility(View.VISIBLE);
        list = v.findViewById(R.id.list);

        // The check only warns; the load below starts whatever the result.
        if (!f.networkAvailable(getActivity())) {
            //No internet connection
            Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
        }

        // Started on each view creation, so coming back to this fragment fetches the list again.
        new load().execute();

        return v;
    }

    //List announcements
    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.announcements(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Once detached there is no Activity for the adapter or snackbar, so the reply is
            // dropped.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);

            if (json != null) {
                //Result data
                try {
                    JSONArray jArray = json.getJSONArray("announcements");
                    // Cleared before the empty check, so old items never mix with the new reply.
                    arraylist.clear();

                    if (jArray.length() > 0) {

                        // Items keep the order of the server's array.
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            String date = f.decrypt(json_data.getString("date"));
                            String time = f.decrypt(json_data.getString("time"));
                            String announcement = f.decrypt(json_data.getString("announcement"));

                            AnnouncementItem item = new AnnouncementItem(date, time, announcement);

                            arraylist.add(item);
                        }

                        // A new adapter is built over the refilled list on each non-empty load.
                        adapter = new AnnouncementAdapter(getActivity(), arraylist);
                        list.setAdapter(adapter);
                    }
                    else {
                        //No announcement yet.
                        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No announcement at the moment.", Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    // A missing key in any entry stops the loop: entries before it are already in
                    // arraylist, but no new adapter is set.
                    e.printStackTrace();
                }
            }
        }
    }
}
