/*
 * Shows and edits the account's minimum-units alert threshold. onCreateView reads the session
 * token from SQLiteHandler, shows the progress bar and starts loadMinBalanceAlert, whose reply
 * fills minBalanceTxt. Tapping updateRel reads the field, runs valField and, on success, starts
 * updateMinBalanceAlert with the token and value. The bar is hidden either straight after a failed
 * validation or in a task's onPostExecute. Server replies are JSON whose string fields pass
 * through Functions.decrypt before being shown.
 */
package com.zalrelor.kuultext.tab;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link AccountSettingsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AccountSettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountSettingsFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate, so the arguments are kept in the fragment's
     * argument Bundle across recreation.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText minBalanceTxt;
    private TextView unitsTxt;
    /**
     * Last text read from minBalanceTxt on an update tap; validated by valField before it is sent.
     */
    private String min_units;
    private SQLiteHandler db;
    private SessionManager session;
    private String sessionToken;
    private Functions f;
    private ProgressBar bar;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public AccountSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccountSettingsFragment.
     */
    public static AccountSettingsFragment newInstance(String param1, String param2) {
        // Arguments go through setArguments rather than a constructor because the framework
        // recreates fragments with the empty constructor.
        AccountSettingsFragment fragment = new AccountSettingsFragment();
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
        View view = inflater.inflate(R.layout.fragment_account_settings, container, false);

        session = new SessionManager(getActivity());
        db = new SQLiteHandler(getActivity());
        f = new Functions();
        bar = view.findViewById(R.id.progressBar);

        // The token is captured once here, so both tasks send the value stored when the view was
        // built.
        sessionToken = db.getSession().get("session");

        minBalanceTxt = view.findViewById(R.id.minBalanceTxt);
        unitsTxt = view.findViewById(R.id.unitsTxt);

        // Shown before loading; loadMinBalanceAlert.onPostExecute hides it again and reveals the
        // input and units label.
        bar.setVisibility(View.VISIBLE);
        new loadMinBalanceAlert().execute();

        RelativeLayout updateRel = view.findViewById(R.id.updateRel);
        updateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bar.setVisibility(View.VISIBLE);
                // Read at tap time so the latest edit is what gets validated and sent.
                min_units = minBalanceTxt.getText().toString();
                if(valField(min_units)){
                    new updateMinBalanceAlert(sessionToken,min_units).execute();
                }else{
                    // No task runs on a validation failure, so the bar must be hidden here or it
                    // would stay visible.
                    bar.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * Checks in order and stops at the first failure, setting an error on minBalanceTxt, focusing
     * it and returning false: empty, rejected by f.valInt, then equal to zero. parseInt only runs
     * once valInt has approved the text. Example: "" fails as empty, "abc" as non-integer, "00"
     * parses to 0 and fails as zero, "5" passes.
     */
    private boolean valField(String min_units){
        if(min_units.isEmpty()){
            minBalanceTxt.setError("Enter minimum units");
            minBalanceTxt.requestFocus();
            return false;
        }else if(!f.valInt(min_units)){
            minBalanceTxt.setError("Units values must be integer");
            minBalanceTxt.requestFocus();
            return false;
        }else if (Integer.parseInt(min_units) == 0){
            minBalanceTxt.setError("Minimum units can't be 0");
            minBalanceTxt.requestFocus();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Fetches the current threshold in the background; it takes no arguments and reads the outer
     * sessionToken and f directly.
     */
    private class loadMinBalanceAlert extends AsyncTask<String,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return f.loadMinBalanceAlert(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            // The input and label are made visible after the attempt ends, whether or not a reply
            // arrived.
            minBalanceTxt.setVisibility(View.VISIBLE);
            unitsTxt.setVisibility(View.VISIBLE);
            // A null reply leaves the field's text unchanged; a missing key throws JSONException,
            // which is only printed.
            if(json != null){
                try {
                    String min_balance_alert = f.decrypt(json.getString("min_balance_alert"));
                    minBalanceTxt.setText(min_balance_alert);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the token and value through its constructor, so the request sends exactly what was
     * validated even if the field is edited afterwards.
     */
    private class updateMinBalanceAlert extends AsyncTask<String,Void,JSONObject>{
        private String session;
        private String min_units;
        public updateMinBalanceAlert(String session,String min_units){
            this.session = session;
            this.min_units = min_units;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return f.updateMinBalanceAlert(session,min_units);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Stops when the fragment is no longer attached, because the Snackbar needs
            // getActivity().
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if(json != null){
                try {
                    String message = f.decrypt(json.getString("message"));
                    // Shows the decrypted server message on the activity's root view.
                    Snackbar.make(getActivity().getWindow().getDecorView().getRootView(),message,Snackbar.LENGTH_LONG).setAction("Action",null).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards a Uri to the host only when onAttach stored a listener; mListener is null otherwise
     * and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the interface are accepted; mListener simply stays null.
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
     * This interface can be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
