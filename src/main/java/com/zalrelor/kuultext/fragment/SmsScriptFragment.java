/*
 * Lets the user request an SMS script by email. onCreateView wires up three text fields and a send
 * area. A click reads the username, password and email, checks them with valFields, and then
 * either starts the smsScript task or hides the progress bar again. The task calls
 * Functions.smsScript off the UI thread with the stored session token and the entered values, then
 * decrypts the reply's message field and shows it as a Toast. The host-listener handling is the
 * same as in SingleSMSFromContactFragment.
 */
package com.zalrelor.kuultext.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link SmsScriptFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SmsScriptFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SmsScriptFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;
    private Functions f;
    private SQLiteHandler db;
    private SessionManager session;
    private String sessionToken;
    /**
     * The input views and the values last read from them on a click; the values go to the task
     * through its constructor, so the task never reads the views itself.
     */
    private EditText usernameTxt,passwordTxt,emailTxt;
    private String username,password,email;
    private ProgressBar bar;

    private String mParam1;
    private String mParam2;

    public SmsScriptFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SmsScriptFragment.
     */
    public static SmsScriptFragment newInstance(String param1, String param2) {
        SmsScriptFragment fragment = new SmsScriptFragment();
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
        View v= inflater.inflate(R.layout.fragment_sms_script, container, false);

        session=new SessionManager(getActivity());
        db=new SQLiteHandler(getActivity());
        f=new Functions();

        bar= v.findViewById(R.id.progressBar);
        // Read once at view creation; every later click sends this same token.
        sessionToken= db.getSession().get("session");

        usernameTxt= v.findViewById(R.id.usernameTxt);
        passwordTxt= v.findViewById(R.id.passwordTxt);
        emailTxt= v.findViewById(R.id.emailTxt);

        RelativeLayout sendRel= v.findViewById(R.id.sendRel);
        sendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is shown before validation. Afterwards either the else branch or
                // onPostExecute hides it.
                bar.setVisibility(View.VISIBLE);
                username=usernameTxt.getText().toString();
                password=passwordTxt.getText().toString();
                email=emailTxt.getText().toString();
                // Every click that passes validation starts a new task, so repeated clicks can put
                // several requests in flight.
                if(valFields(username,password,email))
                    new smsScript(sessionToken,username,password,email).execute();
                else
                    bar.setVisibility(View.GONE);
            }
        });

        return v;
    }

    /**
     * Checks username, then password, then email, and stops at the first problem, so only one
     * error shows and focus moves to that field. For example, an empty username with a malformed
     * email flags only the username. Values are not trimmed, so a single space counts as filled.
     */
    private boolean valFields(String username, String password, String email){
        if (username.isEmpty()) {
            usernameTxt.setError("Enter your username");
            usernameTxt.requestFocus();
            return false;
        }
        if (password.isEmpty()) {
            passwordTxt.setError("Enter your password");
            passwordTxt.requestFocus();
            return false;
        }
        if (email.isEmpty()) {
            emailTxt.setError("Enter email to send script to.");
            emailTxt.requestFocus();
            return false;
        } else if (!Functions.isValidEmail(email)) {
            emailTxt.setError("Check email format.");
            emailTxt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Forwards the URI only while a listener-implementing host is attached; otherwise the call
     * does nothing.
     */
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

    /**
     * Keeps its own references to the token and inputs, so a later click that reassigns the
     * fragment's fields cannot change a request already in flight.
     */
    private class smsScript extends AsyncTask<String, Void, JSONObject> {
        private String session,username,password,email;

        public smsScript(String session, String username, String password, String email){
            this.session=session;
            this.username=username;
            this.password=password;
            this.email=email;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params){
            return f.smsScript(session,username, password, email);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(JSONObject json){
            // The task can finish after detachment; returning here avoids a Toast with a null
            // context.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);

            // A null result shows nothing. A reply without a message field only prints the stack
            // trace.
            if(json!=null) {
                //Result data
                try {
                    // The message arrives encrypted and is decrypted before it is shown.
                    String message = f.decrypt(json.getString("message"));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
