/*
 * Lets a signed-in user top up with a voucher code. Tapping the top-up layout checks that the code
 * is not empty and then sends it, with the stored session token, in a background task. The
 * response's success, blocked and message fields are decrypted, and the message is shown as a
 * Toast. Success clears the input, while a failure marked as blocked logs the user out through
 * Logout using the session manager and database. The host-listener methods only forward a uri when
 * the host implements the interface.
 */
package com.zalrelor.kuultext.tab;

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
import com.zalrelor.kuultext.other.Logout;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;


public class VoucherRechargeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private SQLiteHandler db;
    private SessionManager session;
    private String sessionToken;
    private Functions f = new Functions();
    private ProgressBar bar;
    private EditText voucherTxt;
    private String voucher;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public VoucherRechargeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VoucherRechargeFragment.
     */
    public static VoucherRechargeFragment newInstance(String param1, String param2) {
        VoucherRechargeFragment fragment = new VoucherRechargeFragment();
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
        View view = inflater.inflate(R.layout.fragment_voucher_recharge, container, false);
        db = new SQLiteHandler(getActivity());
        // The session manager is created here because the blocked-account path passes it, along
        // with db, to Logout.
        session = new SessionManager(getActivity());
        f = new Functions();
        bar = view.findViewById(R.id.progressBar);
        // The token from the stored session map under "session" goes with the voucher request and
        // with the logout.
        sessionToken = db.getSession().get("session");
        voucherTxt = view.findViewById(R.id.voucherTxt);
        RelativeLayout topupRel = view.findViewById(R.id.topupRel);
        topupRel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bar is shown before validation and hidden again at once if the code
                        // is empty; otherwise topup_by_voucher hides it.
                        bar.setVisibility(View.VISIBLE);
                        voucher = voucherTxt.getText().toString();
                        if (valFields(voucher)) {
                            new topup_by_voucher().execute();
                        }
                        else {
                            bar.setVisibility(View.GONE);
                        }
                    }
                }
        );
        return view;
    }


    /**
     * Only checks emptiness, putting an inline error and focus on the field. Any other check of
     * the code happens on the server.
     */
    private boolean valFields (String voucher) {
        if (voucher.isEmpty()) {
            voucherTxt.setError("Enter the voucher code");
            voucherTxt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Sends the voucher field, as set by the last click, in the background and handles the reply
     * on the UI thread.
     */
    private class topup_by_voucher extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            return f.topup_by_voucher(sessionToken, voucher);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Stops if the fragment has no activity, because the Toast and Logout both need it.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // Each field is decrypted with f.decrypt before use, and success and blocked
                    // are parsed as integers where 1 is the meaningful value.
                    int success = Integer.parseInt(f.decrypt(json.getString("success")));
                    int blocked = Integer.parseInt(f.decrypt(json.getString("blocked")));
                    String message = f.decrypt(json.getString("message"));
                    if (success == 1) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        voucherTxt.setText("");
                    }
                    else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        // blocked is only acted on when the top-up failed; a value of 1 ends the
                        // session through Logout.
                        if (blocked == 1) {
                            Logout logout = new Logout(getActivity(), sessionToken, session, db);
                            logout.logOut();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only if the host implements the interface, so onButtonPressed does
        // nothing otherwise.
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
     * Callback for a host activity that wants to receive interactions
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
