/*
 * Shows the messages sent today. onCreateView reads the session token, shows the progress bar,
 * warns when offline and starts load anyway. load calls Functions.today_messages, decrypts the
 * eight fields of each message, parses type to an int and collects MessageItem rows. It sets a
 * MessageAdapter over those rows; with no messages a snackbar says so.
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
import com.zalrelor.kuultext.other.adapters.MessageAdapter;
import com.zalrelor.kuultext.other.items.MessageItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: lists the messages sent today.
 */
public class HomeFragment extends Fragment {
    /**
     * Rows shared with the adapter; cleared at the start of each successful parse.
     */
    ArrayList<MessageItem> arraylist = new ArrayList<MessageItem>();
    MessageAdapter adapter;
    ListView list;

    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_home, container, false);

        db=new SQLiteHandler(getActivity());
        f=new Functions();

        bar= v.findViewById(R.id.progressBar);

        // Session token used by the request in load.
        sessionToken= db.getSession().get("session");

        bar.setVisibility(View.VISIBLE);
        list= v.findViewById(R.id.list);

        // No network only adds a snackbar; the load below is still started.
        if(!f.networkAvailable(getActivity())) {
            //No internet connection
            Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
        }

        new load().execute();

        return v;
    }

    //List today's messages
    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params){
            return f.today_messages(sessionToken);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(JSONObject json){
            // Returns before any view work if the fragment has lost its activity.
            if (getActivity() == null) return;
            // Hidden before parsing so it disappears on every outcome, including a null reply.
            bar.setVisibility(View.GONE);

            if(json!=null) {
                //Result data
                try {
                    // A reply without a "messages" array throws JSONException, which is caught and
                    // only logged.
                    JSONArray jArray = json.getJSONArray("messages");
                    arraylist.clear();

                    if(jArray.length()>0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            String sender_id=f.decrypt(json_data.getString("sender_id"));
                            String phone=f.decrypt(json_data.getString("phone"));
                            String text=f.decrypt(json_data.getString("text"));
                            String time=f.decrypt(json_data.getString("time"));
                            // type comes back as a decrypted string and is parsed to an int, e.g.
                            // "1" becomes 1; type_desc is kept as text beside it.
                            int type=Integer.parseInt(f.decrypt(json_data.getString("type")));
                            String type_desc=f.decrypt(json_data.getString("type_desc"));
                            String status=f.decrypt(json_data.getString("status"));
                            String id=f.decrypt(json_data.getString("id"));

                            MessageItem item = new MessageItem(sender_id,phone,text,time,type,type_desc,status,id);

                            arraylist.add(item);

                            // A new adapter is created and set on every pass, each over the same
                            // growing list, so after the last pass the list shows all rows.
                            // Example: three messages give three adapters, and the last one wraps
                            // all three items.
                            adapter = new MessageAdapter(getActivity(), arraylist);
                            list.setAdapter(adapter);
                        }
                    }
                    else{
                        //No message sent today.
                        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No message sent today.", Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
