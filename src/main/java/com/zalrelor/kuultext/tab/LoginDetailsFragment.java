/*
 * Lets the signed-in user change the password or the username from one screen. Two header rows
 * toggle active_content among 0 (nothing open), 1 (password form) and 2 (username form), and
 * updateScreen redraws the panels, colours and the shared update button for that state. The
 * button's listener is rebound whenever a form opens, so a tap validates and submits only the form
 * shown, copying its inputs into fields that change_password or change_username then reads. Both
 * tasks send the session token from SQLiteHandler and show the decrypted server message as a
 * Toast.
 */
package com.zalrelor.kuultext.tab;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link LoginDetailsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LoginDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginDetailsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RelativeLayout changePasswordRel;
    private RelativeLayout changeUsernameRel;
    /**
     * 0 hides both forms, 1 shows the password form, 2 the username form; starts at 0 and changes
     * only through the header clicks.
     */
    private int active_content = 0;
    private ImageView passwordUpdateImv;
    private ImageView usernameUpdateImv;
    private RelativeLayout passwordRel;
    private RelativeLayout usernameRel;
    private RelativeLayout buttonRel;
    private TextView updateTxt;
    private EditText npassTxt;
    private EditText cpasswordTxt;
    private EditText confirm_npassTxt;
    private EditText confirm_usernameTxt;
    private EditText usernameTxt;
    private EditText passwordTxt;
    private TextView updatePasswordTxt;
    private TextView updateUsernameTxt;
    /**
     * Created in the constructor, so it is available to every lifecycle method and validator.
     */
    private Functions f;
    private RelativeLayout updateButtonRel;
    private String sessionToken;
    private SQLiteHandler db;
    private ProgressBar bar;

    /**
     * Form values copied from the inputs on each update tap; the AsyncTasks read these fields
     * directly instead of taking arguments, so a task sends whatever the last successful
     * validation saw.
     */
    private String cpass;
    private String npass;
    private String cnpass;
    private String cusername;
    private String curpass;
    private String username;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public LoginDetailsFragment() {
        // Required empty public constructor
        f = new Functions();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LoginDetailsFragment.
     */
    public static LoginDetailsFragment newInstance(String param1, String param2) {
        LoginDetailsFragment fragment = new LoginDetailsFragment();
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
        View view = inflater.inflate(R.layout.fragment_login_details, container, false);

        changePasswordRel = view.findViewById(R.id.changePasswordRel);
        changeUsernameRel = view.findViewById(R.id.changeUsernameRel);
        usernameRel = view.findViewById(R.id.usernameRel);
        passwordRel = view.findViewById(R.id.passwordRel);
        buttonRel = view.findViewById(R.id.buttonRel);
        updateButtonRel = view.findViewById(R.id.updateButtonRel);

        passwordUpdateImv = view.findViewById(R.id.passwordUpdateImv);
        usernameUpdateImv = view.findViewById(R.id.usernameUpdateImv);

        updatePasswordTxt = view.findViewById(R.id.updatePasswordTxt);
        updateUsernameTxt = view.findViewById(R.id.updateUsernameTxt);
        updateTxt = view.findViewById(R.id.updateTxt);

        db = new SQLiteHandler(getActivity());
        // Token captured once when the view is built and sent with both change requests.
        sessionToken = db.getSession().get("session");

        changePasswordRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the password header again closes it; from 0 or 2 it opens the password
                // form. Example: 0 becomes 1, 1 becomes 0, 2 becomes 1.
                if(active_content == 1){
                    active_content = 0;
                }else{
                    active_content = 1;
                }
                updateScreen();
            }
        });

        changeUsernameRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for the username header: 2 goes back to 0, any other state becomes
                // 2.
                if(active_content == 2){
                    active_content = 0;
                }else{
                    active_content = 2;
                }
                updateScreen();
            }
        });

        // Looked up after the header listeners are attached; no click can reach updateScreen or
        // the validators before onCreateView returns, so these are set by then.
        cpasswordTxt = view.findViewById(R.id.cpasswordTxt);
        npassTxt = view.findViewById(R.id.npassTxt);
        confirm_npassTxt = view.findViewById(R.id.confirm_npassTxt);
        confirm_usernameTxt = view.findViewById(R.id.confirm_usernameTxt);
        usernameTxt = view.findViewById(R.id.usernameTxt);
        passwordTxt = view.findViewById(R.id.passwordTxt);
        bar = view.findViewById(R.id.progressBar);

        return view;
    }

    /**
     * Applies active_content: the chosen panel is shown with its label, text and icon in
     * colorPrimary, the other panel is hidden and drawn black, and the button row is shown; in
     * state 0 both panels and the button row are hidden. It needs getContext() for the colours, so
     * it must only run while the fragment is attached.
     */
    public void updateScreen(){
        if(active_content == 1){
            passwordRel.setVisibility(View.VISIBLE);
            updateTxt.setText("Password");
            // Text colour comes from a string parsed by Color.parseColor while the icon tint comes
            // from a colour resource; both sources are used for one look.
            updatePasswordTxt.setTextColor(Color.parseColor(f.colorPrimary()));
            passwordUpdateImv.setColorFilter(ContextCompat.getColor(getContext(),R.color.colorPrimary));

            usernameRel.setVisibility(View.GONE);
            updateUsernameTxt.setTextColor(Color.parseColor(f.colorBlack()));
            usernameUpdateImv.setColorFilter(ContextCompat.getColor(getContext(),R.color.black));

            buttonRel.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any earlier listener, so while state 1 is active the
            // shared button submits only the password form.
            updateButtonRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shown before validation and hidden again on failure, because no task starts
                    // to hide it then.
                    bar.setVisibility(View.VISIBLE);
                    cpass = cpasswordTxt.getText().toString();
                    npass = npassTxt.getText().toString();
                    cnpass = confirm_npassTxt.getText().toString();
                    if(valPasswordForm(cpass,npass,cnpass)){
                        new change_password().execute();
                    }else{
                        bar.setVisibility(View.GONE);
                    }
                }
            });
        }else if(active_content == 2){
            usernameRel.setVisibility(View.VISIBLE);
            updateTxt.setText("Username");
            updateUsernameTxt.setTextColor(Color.parseColor(f.colorPrimary()));
            usernameUpdateImv.setColorFilter(ContextCompat.getColor(getContext(),R.color.colorPrimary));

            passwordRel.setVisibility(View.GONE);
            updatePasswordTxt.setTextColor(Color.parseColor(f.colorBlack()));
            passwordUpdateImv.setColorFilter(ContextCompat.getColor(getContext(),R.color.black));

            buttonRel.setVisibility(View.VISIBLE);
            // Rebinds the same button to the username submission for state 2, replacing the
            // password listener.
            updateButtonRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bar.setVisibility(View.VISIBLE);
                    curpass = passwordTxt.getText().toString();
                    username = usernameTxt.getText().toString();
                    cusername = confirm_usernameTxt.getText().toString();
                    if(valUsernameForm(curpass,username,cusername)){
                        new change_username().execute();
                    }else{
                        bar.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            passwordRel.setVisibility(View.GONE);
            updatePasswordTxt.setTextColor(Color.parseColor(f.colorBlack()));
            passwordUpdateImv.setColorFilter(ContextCompat.getColor(getContext(),R.color.black));

            usernameRel.setVisibility(View.GONE);
            updateUsernameTxt.setTextColor(Color.parseColor(f.colorBlack()));
            usernameUpdateImv.setColorFilter(ContextCompat.getColor(getContext(),R.color.black));

            // With the button row hidden, the last bound listener stays attached but cannot be
            // tapped.
            buttonRel.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current password, new username and its confirmation with the token, reading
     * curpass, username and cusername from the outer fragment.
     */
    private class change_username extends AsyncTask<String,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return f.change_username(sessionToken,curpass,username,cusername);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Returns early when detached, since the Toast needs the activity.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            // A null reply hides the bar but shows nothing; a missing message key throws
            // JSONException, which is only printed.
            if(json != null){
                try {
                    String message = f.decrypt(json.getString("message"));

                    Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as change_username, sending the current, new and confirmed passwords held in
     * cpass, npass and cnpass.
     */
    private class change_password extends AsyncTask<String,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return f.change_password(sessionToken,cpass,npass,cnpass);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if(json != null){
                try {
                    String message = f.decrypt(json.getString("message"));
                    Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
        validates password form
     */
    public boolean valPasswordForm(String curPass,String newPass,String cnewPass){
        // Checks in order and stops at the first failure, marking and focusing the related field:
        // current empty, new empty, new rejected by f.valPassword, new equal to current,
        // confirmation mismatch. Comparisons use equals, so they are exact and case-sensitive.
        // Example: current "abcd" with new "abcd" fails as unchanged if valPassword accepts it;
        // new "wxyz" with confirmation "wxy" fails at the mismatch.
        if( curPass.isEmpty()){
            cpasswordTxt.setError("Please enter your current password");
            cpasswordTxt.requestFocus();
            return false;
        }else if( newPass.isEmpty()){
            npassTxt.setError("Please enter your new password");
            npassTxt.requestFocus();
            return false;
        }else if( !f.valPassword(newPass)){
            npassTxt.setError("Please password is too weak. Password must be at least 4 characters or digits");
            npassTxt.requestFocus();
            return false;
        }else if( curPass.equals(newPass)){
            npassTxt.setError("Please new password can't be the same as current password.");
            npassTxt.requestFocus();
            return false;
        }else if( !newPass.equals(cnewPass)){
            confirm_npassTxt.setError("Please new password and confirm new password must be the same");
            confirm_npassTxt.requestFocus();
            return false;
        }

        return true;

    }

    /*
        Validates username form
     */
    public boolean valUsernameForm(String curPass,String username,String cusername){
        // Same first-failure order: current password empty, username empty, username rejected by
        // f.validateUsername, confirmation not equal. Example: username "Tom1" with confirmation
        // "tom1" fails the last check because equals is case-sensitive.
        if( curPass.isEmpty() ){
            passwordTxt.setError("Please enter your current password");
            passwordTxt.requestFocus();
            return false;
        }else if( username.isEmpty() ){
            usernameTxt.setError("Please enter new username");
            usernameTxt.requestFocus();
            return false;
        }else if( !f.validateUsername(username) ){
            usernameTxt.setError("Please username is not in correct format. Username must be at least 4 characters");
            usernameTxt.requestFocus();
            return false;
        }else if( !username.equals(cusername) ){
            confirm_usernameTxt.setError("Please username and confirm username must be the same.");
            confirm_usernameTxt.requestFocus();
            return false;
        }

        return true;

    }

    /**
     * Passes a Uri to the host only when onAttach stored a listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the interface leave mListener null instead of causing an
        // error.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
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
