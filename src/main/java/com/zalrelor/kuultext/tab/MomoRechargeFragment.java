/*
 * Lets a signed-in user order a recharge package paid by mobile money. Package choices come from
 * the server, quantities are a fixed 1 to 10 list, and the cost is fetched once both are chosen.
 * On button press it sends a payment prompt request. After a successful prompt, a countdown timer
 * polls the server until it reports a response or two minutes pass, and then fetches the final
 * payment status. Every request runs in an AsyncTask through the Functions helper, carrying
 * sessionToken and sharing the form fields, trans_id and the polling flags; onCreateView must run
 * first, since each task uses the views and token it sets.
 */
package com.zalrelor.kuultext.tab;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SelectOptions;
import com.zalrelor.kuultext.other.SelectSpinAdapter;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class MomoRechargeFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private SQLiteHandler db;
    private SessionManager session;
    private String sessionToken;
    /**
     * Helper used for network requests, phone validation, colors and f.decrypt of server fields;
     * onCreateView replaces it with a new instance.
     */
    private Functions f = new Functions();
    private ProgressBar bar;
    private SelectSpinAdapter packageAdapter, quantityAdapter;
    private Spinner spinner, quantity_spinner;
    private SelectOptions[] packages, quantities;

    private EditText nameTxt, phoneTxt;
    private TextView costTxt, infoTxt;
    private Button btn;
    /**
     * recharge_package and quantity hold the getValue of the chosen spinner entries, and are empty
     * while nothing is chosen. trans_id is set by the payment prompt response and is the key for
     * both status queries.
     */
    private String name, phone, recharge_package, quantity, trans_id;
    /**
     * count is the number of timer ticks since the last poll. response_has_arrived stops further
     * polls and the final fallback once the server reports a response.
     */
    private int count = 0;
    private boolean response_has_arrived = false;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public MomoRechargeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MomoRechargeFragment.
     */
    public static MomoRechargeFragment newInstance(String param1, String param2) {
        MomoRechargeFragment fragment = new MomoRechargeFragment();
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
        View view = inflater.inflate(R.layout.fragment_momo_recharge, container, false);
        db = new SQLiteHandler(getActivity());
        f = new Functions();
        bar = view.findViewById(R.id.progressBar);
        // The token is taken from the stored session map under "session" and is sent with every
        // request made by this fragment.
        sessionToken = db.getSession().get("session");
        spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        nameTxt = view.findViewById(R.id.nameTxt);
        phoneTxt = view.findViewById(R.id.phoneTxt);
        costTxt = view.findViewById(R.id.costTxt);
        infoTxt = view.findViewById(R.id.infoTxt);
        quantity_spinner = view.findViewById(R.id.qty_spinner);
        quantity_spinner.setOnItemSelectedListener(this);

        // These must be non-null before any spinner callback or click, because valFields and
        // calculate_cost call isEmpty on them; empty means not yet filled or chosen.
        name = "";
        phone = "";
        recharge_package = "";
        quantity = "";

        // The bar stays visible until load_packages finishes and hides it.
        bar.setVisibility(View.VISIBLE);
        new load_packages().execute();
        // Slot 0 has an empty value, so choosing it clears quantity and blocks submission. Slots 1
        // to 10 use the same number for both arguments, for example slot 3 holds "3" and "3", so
        // the index picked equals the quantity sent.
        quantities = new SelectOptions[11];
        quantities[0] = new SelectOptions();
        quantities[0].setValues("Select Quantity", "");
        for (int i=1; i<11; i++) {
            quantities[i] = new SelectOptions();
            quantities[i].setValues(i+"", i+"");
        }
        quantityAdapter = new SelectSpinAdapter(
                getActivity(), R.layout.spinner_dropdown_item, quantities
        );
        quantityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quantity_spinner.setAdapter(quantityAdapter);
        btn = view.findViewById(R.id.btn);
        btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bar is shown before validation and hidden again if validation fails;
                        // on success, the payment task hides it when it finishes.
                        bar.setVisibility(View.VISIBLE);
                        name = nameTxt.getText().toString();
                        phone = phoneTxt.getText().toString();
                        // The text fields are read at click time, while the package and quantity
                        // come from the last onItemSelected calls.
                        if (valFields(name, phone, recharge_package, quantity)) {
                            new initiate_momo_payment_prompt(name, phone, recharge_package, quantity).execute();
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
     * Checks run in order and stop at the first failure, so only one problem is reported at a
     * time. Text fields get an inline error and focus, and missing spinner choices get a Toast.
     */
    private boolean valFields (String name, String phone, String recharge_package, String quantity) {
        if (name.isEmpty()) {
            nameTxt.setError("Enter your name");
            nameTxt.requestFocus();
            return false;
        }
        else if (phone.isEmpty()) {
            phoneTxt.setError("Enter phone mobile money number");
            phoneTxt.requestFocus();
            return false;
        }
        else if (!f.validatePhone(phone)) {
            phoneTxt.setError("Please check phone format.");
            phoneTxt.requestFocus();
            return false;
        }
        else if (recharge_package.isEmpty()) {
            Toast.makeText(getActivity(), "Please select recharge package.", Toast.LENGTH_LONG).show();
            return false;
        }
        else if (quantity.isEmpty()) {
            Toast.makeText(getActivity(), "Please select the quantity you are ordering", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // One listener serves both spinners and tells them apart by view id. Index i maps straight
        // into packages or quantities because each adapter is built from that same array. A
        // Spinner also reports its initial position 0 when an adapter is set, which leaves the
        // value empty.
        switch (adapterView.getId()) {
            case R.id.spinner:
                recharge_package = packages[i].getValue();
                calculate_cost();
                break;
            case R.id.qty_spinner:
                quantity = quantities[i].getValue();
                calculate_cost();
                break;
        }
    }

    public void calculate_cost() {
        // A cost request is sent only when both choices are non-empty. Each qualifying change
        // starts its own request.
        if (!recharge_package.isEmpty() && !quantity.isEmpty()) {
            new calculate_recharge_cost(recharge_package, quantity).execute();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // Fills the package spinner from the server's package list
    private void getPackages(JSONArray j) {
        // The array is one longer than the server list, with slot 0 as an empty-valued placeholder
        // and server item i stored at slot i+1. For example, 3 packages give length 4 and fill
        // slots 1 to 3.
        packages = new SelectOptions[j.length()+1];
        packages[0] = new SelectOptions();
        packages[0].setValues("Select Recharge Package", "");

        for(int i = 0; i < j.length(); i++) {
            JSONObject json = null;
            try {
                json = j.getJSONObject(i);
                int c = i + 1;
                packages[c] = new SelectOptions();
                // Both server fields pass through f.decrypt. The decrypted package name is the
                // value later stored in recharge_package and sent to the server.
                String cost = f.decrypt(json.getString("cost"));
                String pack = f.decrypt(json.getString("package"));
                packages[c].setValues(cost, pack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        packageAdapter = new SelectSpinAdapter(
                getActivity(), R.layout.spinner_dropdown_item, packages
        );
        packageAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(packageAdapter);
    }

    /**
     * Fetches the package list in the background. On return it stops if the fragment has no
     * activity, hides the bar, and either fills the spinner or shows a Toast when "packages" is
     * empty. A null result only hides the bar.
     */
    private class load_packages extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            return f.load_recharge_packages(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    JSONArray jAdArray = json.getJSONArray("packages");
                    if (jAdArray.length() > 0) {
                        getPackages(jAdArray);
                    }
                    else {
                        Toast.makeText(getActivity(), "No recharge package at the moment", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the selection when created, so a later spinner change does not alter a request
     * already under way.
     */
    private class calculate_recharge_cost extends AsyncTask<String, Void, JSONObject> {
        private String recharge_package, quantity;

        public calculate_recharge_cost(String recharge_package, String quantity) {
            this.recharge_package = recharge_package;
            this.quantity = quantity;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            return f.calculate_recharge_cost(sessionToken, recharge_package, quantity);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // "success" is decrypted and then parsed as an integer. Only 1 shows the cost,
                    // rendered as HTML, and any other value clears the cost text.
                    int success = Integer.parseInt(f.decrypt(json.getString("success")));
                    String cost = f.decrypt(json.getString("cost"));
                    if (success == 1) {
                        costTxt.setText(Html.fromHtml(cost));
                    }
                    else {
                        costTxt.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Captures the form values at click time and sends them to the server as a payment prompt.
     */
    private class initiate_momo_payment_prompt extends AsyncTask<String, Void, JSONObject> {
        private String name, phone, recharge_package, quantity;

        public initiate_momo_payment_prompt(String name, String phone, String recharge_package, String quantity){
            this.name = name;
            this.phone = phone;
            this.recharge_package = recharge_package;
            this.quantity = quantity;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            return f.initiate_momo_payment_prompt(sessionToken, name, phone, recharge_package, quantity);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = Integer.parseInt(f.decrypt(json.getString("success")));
                    String message = f.decrypt(json.getString("message"));
                    // trans_id is stored whatever the outcome, and the polling tasks read it from
                    // the field.
                    trans_id = f.decrypt(json.getString("trans_id"));
                    if (success == 1) {
                        // The button stays hidden while a payment is pending, so a second prompt
                        // cannot be sent; getPaymentStatus shows it again.
                        btn.setVisibility(View.GONE);
                        infoTxt.setTextColor(Color.parseColor(f.color_1()));
                        infoTxt.setText(Html.fromHtml(message));
                        // Keeps the soft keyboard hidden while the user waits for the payment.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        bar.setVisibility(View.VISIBLE);
                        // Resets the polling state so a new payment starts with a fresh tick count
                        // and no leftover response flag.
                        count = 0;
                        response_has_arrived = false;
                        // Poll for the payment response every 10 seconds for up to 2 minutes
                        new CountDownTimer(120000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                count++;
                                // At one tick per 1000 ms, count reaches 10 about every ten
                                // seconds, starts a poll unless a response is already known, and
                                // resets to 0. The timer keeps running after a response arrives,
                                // but later ticks then skip the poll.
                                if (count == 10) {
                                    if (!response_has_arrived) {
                                        new paymentResponseStatus().execute();
                                    }
                                    count = 0;
                                }
                            }
                            public void onFinish() {
                                // If no response was reported within 120000 ms, the final status
                                // is still fetched so the user sees an outcome.
                                if (!response_has_arrived) {
                                    new getPaymentStatus().execute();
                                }
                            }
                        }.start();
                    }
                    else {
                        infoTxt.setTextColor(Color.parseColor(f.redColor()));
                        infoTxt.setText(Html.fromHtml(message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks whether the payment response for trans_id has arrived. Unlike the other fields,
     * "response" is parsed without f.decrypt, and only the value 1 counts.
     */
    private class paymentResponseStatus extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            return f.payment_response(sessionToken, trans_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    int response = Integer.parseInt(json.getString("response"));
                    if (response == 1) {
                        // The flag is set before starting getPaymentStatus, so remaining timer
                        // ticks and onFinish do not start another status fetch.
                        response_has_arrived = true;
                        new getPaymentStatus().execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the final outcome for trans_id. It shows the decrypted message in green when success
     * is 1, otherwise in red, and makes the button visible again.
     */
    private class getPaymentStatus extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            return f.payment_status(sessionToken, trans_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = Integer.parseInt(f.decrypt(json.getString("success")));
                    String message = f.decrypt(json.getString("message"));
                    if (success == 1) {
                        infoTxt.setTextColor(Color.parseColor(f.greenColor()));
                        infoTxt.setText(Html.fromHtml(message));
                    }
                    else {
                        infoTxt.setTextColor(Color.parseColor(f.redColor()));
                        infoTxt.setText(Html.fromHtml(message));
                    }
                    btn.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Forwards the uri only when the host set a listener in onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only if the host implements the interface; otherwise it stays null
        // and onButtonPressed does nothing.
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
