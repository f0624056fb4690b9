/*
 * Shows the signed-in user's contact categories in a list. onCreateView creates the helpers, reads
 * the stored session token, shows the progress bar and starts the load task. The task fetches
 * categories in the background through Functions.contactCategories. Back on the UI thread, it
 * decrypts each entry's heading, description and id into ContactCategoriesItem objects held in
 * arraylist, which CategoryOfContactAdapter binds to the list. When the host activity implements
 * OnFragmentInteractionListener, it is held from onAttach to onDetach and receives any URI passed
 * to onButtonPressed.
 */
package com.zalrelor.kuultext.fragment;

import android.content.Context;
import android.net.Uri;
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
import com.zalrelor.kuultext.other.SessionManager;
import com.zalrelor.kuultext.other.adapters.CategoryOfContactAdapter;
import com.zalrelor.kuultext.other.items.ContactCategoriesItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link SingleSMSFromContactFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SingleSMSFromContactFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SingleSMSFromContactFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Backing data for the adapter; it is cleared before each successful parse, so recreating the
     * view does not stack old entries on new ones.
     */
    ArrayList<ContactCategoriesItem> arraylist = new ArrayList<ContactCategoriesItem>();
    CategoryOfContactAdapter adapter;
    ListView list;

    /**
     * Set only when the attaching context implements the interface and reset to null on detach, so
     * every use must check for null first.
     */
    private OnFragmentInteractionListener mListener;
    private Functions f;
    private SQLiteHandler db;
    private SessionManager session;
    private String sessionToken;
    private ProgressBar bar;

    private String mParam1;
    private String mParam2;

    public SingleSMSFromContactFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SingleSMSFromContactFragment.
     */
    public static SingleSMSFromContactFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments bundle rather than fields, so Android keeps them
        // when it recreates the fragment and onCreate can read them back.
        SingleSMSFromContactFragment fragment = new SingleSMSFromContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the bare constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_single_smsfrom_contact, container, false);

        session=new SessionManager(getActivity());
        db=new SQLiteHandler(getActivity());
        f=new Functions();

        bar= v.findViewById(R.id.progressBar);

        // The token comes from the session row in the local database; it is read once here and the
        // load task uses this captured value.
        sessionToken= db.getSession().get("session");

        // The bar stays visible until onPostExecute hides it, which it does for a null result too,
        // but not when the fragment has already left its activity.
        bar.setVisibility(View.VISIBLE);
        list= v.findViewById(R.id.list);

        // Being offline only shows a notice; the load below still starts either way.
        if(!f.networkAvailable(getActivity())) {
            //No internet connection
            Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null);
            snackbar.show();
        }

        // Runs once for each view creation; its result comes back on the UI thread in
        // onPostExecute.
        new load().execute();

        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //List contact categories
    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url=null;
        HttpURLConnection conn;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params){
            // Runs off the UI thread so the fetch does not block the screen; the token is the
            // outer fragment's field.
            return f.contactCategories(sessionToken);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(JSONObject json){
            // The task can finish after the fragment has been detached; returning here avoids
            // passing a null activity to the adapter and Snackbar.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);

            // A null result changes nothing and shows no message, apart from hiding the bar above.
            if(json!=null) {
                //Result data
                try {
                    // A reply with no categories array throws before clear runs, so the list keeps
                    // its old contents. A missing field inside an entry stops the loop at that
                    // entry, and any items already added stay shown.
                    JSONArray jArray = json.getJSONArray("categories");
                    arraylist.clear();

                    // An empty array shows a notice instead of binding an adapter.
                    if(jArray.length()>0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            // All three fields arrive encrypted and go through Functions.decrypt;
                            // the id is kept as a string.
                            String heading=f.decrypt(json_data.getString("heading"));
                            String desc=f.decrypt(json_data.getString("desc"));
                            String id=f.decrypt(json_data.getString("id"));

                            ContactCategoriesItem item = new ContactCategoriesItem(heading,desc,id);

                            arraylist.add(item);

                            // A new adapter over the whole list is set after every added item, so
                            // the view ends up showing all entries. With three categories, for
                            // example, the adapter is built and set three times.
                            adapter = new CategoryOfContactAdapter(getActivity(), arraylist);
                            list.setAdapter(adapter);
                        }
                    }
                    else{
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
