/*
 * Adds a contact to a chosen category. onCreateView reads the session token, sets category to ""
 * and starts load_contact_categories, which fills the spinner through getContactCategory; the
 * spinner listener then copies the chosen entry's value into category. A tap on the add area
 * validates category, name and phone and runs addContact with copies of all four values, showing
 * the reply's "message" and clearing name and phone when "success" reads 1. The progress bar
 * covers both the category load and each add.
 */
package com.zalrelor.kuultext.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SelectOptions;
import com.zalrelor.kuultext.other.SelectSpinAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that adds a contact (name and phone) to a contact category picked from a spinner.
 */
public class AddContactFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    /**
     * The same array the adapter is built from; onItemSelected reads it by spinner position.
     */
    private SelectOptions[] contact_categories;
    private SelectSpinAdapter contactAdapter;
    private Spinner spinner;
    private EditText nameTxt, phoneTxt;
    /**
     * category holds the chosen entry's value and is sent as category_id; name and phone are read
     * from their boxes on each tap.
     */
    private String category, name, phone;

    public AddContactFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_add_contact, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        bar = v.findViewById(R.id.progressBar);
        sessionToken = db.getSession().get("session");

        spinner = v.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        nameTxt = v.findViewById(R.id.nameTxt);
        phoneTxt = v.findViewById(R.id.phoneTxt);

        // No category until the spinner reports a real one
        category = "";
        // Hidden again when load_contact_categories gets its reply.
        bar.setVisibility(View.VISIBLE);
        new load_contact_categories().execute();

        RelativeLayout addRel = v.findViewById(R.id.addRel);
        addRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before validation; the failing branch hides it at once, the task's reply
                // otherwise.
                bar.setVisibility(View.VISIBLE);
                name = nameTxt.getText().toString();
                phone = phoneTxt.getText().toString();
                // Example: with the placeholder still selected, category is "", so a toast asks
                // for a category and name and phone are not checked.
                if (valFields(category, name, phone))
                    new addContact(sessionToken, category, name, phone).execute();
                else
                    bar.setVisibility(View.GONE);
            }
        });

        return v;
    }

    /**
     * Checks run in order and stop at the first failure; a non-empty phone is also passed to
     * f.validatePhone, and a false result sets the format error.
     */
    private boolean valFields(String category, String name, String phone) {
        if (category.isEmpty()) {
            Toast.makeText(getActivity(), "Please select contact category", Toast.LENGTH_LONG).show();
            return false;
        }
        if (name.isEmpty()) {
            nameTxt.setError("Enter contact name");
            nameTxt.requestFocus();
            return false;
        }
        if (phone.isEmpty()) {
            phoneTxt.setError("Enter phone number");
            phoneTxt.requestFocus();
            return false;
        } else if (!f.validatePhone(phone)) {
            phoneTxt.setError("Check phone number format.");
            phoneTxt.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder carries an empty value, which valFields refuses
        category = contact_categories[position].getValue();
    }

    /**
     * Nothing to do: category keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // A "Select Contact Category" placeholder comes first, so a category is always picked explicitly
    private void getContactCategory(JSONArray j) throws JSONException {
        // Replaces the options and the adapter together, keeping onItemSelected's index in step
        // with what the spinner shows.
        contact_categories = f.selectOptions(j, "Select Contact Category", "heading", "id", 1);
        contactAdapter = new SelectSpinAdapter(getActivity(), R.layout.spinner_dropdown_item, contact_categories);
        contactAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(contactAdapter);
    }

    private class load_contact_categories extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread with the token read in onCreateView.
            return f.contactCategories(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A detached fragment has no Activity for the Toast, so the reply is dropped.
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // A missing or non-array "categories" throws JSONException, caught below,
                    // leaving the spinner empty.
                    JSONArray jAdArray = json.getJSONArray("categories");
                    if (jAdArray.length() > 0) {
                        getContactCategory(jAdArray);
                    } else {
                        // Without categories the spinner gets no adapter, category stays "" and
                        // valFields refuses every add.
                        Toast.makeText(getActivity(), "You don't have any contact category on record.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class addContact extends AsyncTask<String, Void, JSONObject> {
        /**
         * Captured at the tap, shadowing the fragment's fields of the same names.
         */
        private String session, category_id, name, phone;

        public addContact(String session, String category_id, String name, String phone) {
            this.session = session;
            this.category_id = category_id;
            this.name = name;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.addContact(session, category_id, name, phone);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (getActivity() == null) return;
            bar.setVisibility(View.GONE);

            if (json != null) {
                //Result data
                try {
                    // Both values go through f.decrypt; on any "success" other than 1 the typed
                    // name and phone stay for correction.
                    String message = f.decrypt(json.getString("message"));
                    int success = Integer.parseInt(f.decrypt(json.getString("success")));
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    //clear name and phone, keeping the category for the next contact
                    if (success == 1) {
                        nameTxt.setText("");
                        phoneTxt.setText("");
                    }
                } catch (JSONException e) {
                    // A reply missing either key prints the trace; the bar is already hidden.
                    e.printStackTrace();
                }
            }
        }
    }
}
