/*
 * Each server method builds its URL through a new Config and hands it to get, which blocks while
 * reading the whole body into one JSON object and yields null on any error; the fragments
 * therefore call these methods from AsyncTask background threads and decrypt the fields they read.
 * encrypt and decrypt build a fresh cipher from Config's key and IV on every call and turn any
 * failure into an empty string. selectOptions turns a server array into spinner choices,
 * decrypting each label and value on the way.
 */
package com.zalrelor.kuultext.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers: the server calls (one GET of the matching Config URL each), the AES wire
 * encoding of every value, input checks and colours. Config holds a Functions, so a Config is made
 * only where one is needed, never kept as a field here.
 */
public class Functions {

    //Encrypt a value for the wire: AES/CBC/PKCS5Padding, then URL-safe Base64
    public String encrypt(String value) {
        try {
            // The text is encoded as UTF-8 bytes before encryption, and decrypt reads the result
            // back as UTF-8, so non-ASCII text round-trips.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8"));
            // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_WRAP adds no line
            // breaks, so the result can sit in a query string.
            return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, a null value included, gives an empty string, so callers cannot tell
            // a failure from an empty input.
            return "";
        }
    }

    //Decrypt a value from the wire
    public String decrypt(String value) {
        try {
            // Malformed Base64 makes decode throw, which the catch turns into an empty string, as
            // it does for a wrong padding or key.
            byte[] in = Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A new Cipher per call means AsyncTasks running at the same time never share cipher state.
     * AES takes a key of 16, 24 or 32 bytes and a 16-byte IV here, so other lengths make init
     * throw, which encrypt and decrypt catch.
     */
    private Cipher cipher(int mode) throws Exception {
        Config c = new Config();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(c.encryptionKey().getBytes("UTF-8"), "AES"),
                new IvParameterSpec(c.encryptionIV().getBytes("UTF-8")));
        return cipher;
    }

    public boolean networkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, in which case the device counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //Colours
    public String colorPrimary() { return "#1565C0"; }
    public String colorBlack() { return "#000000"; }
    public String color_1() { return "#FF6F00"; }
    public String redColor() { return "#D32F2F"; }
    public String greenColor() { return "#2E7D32"; }

    //Checks
    public boolean valInt(String value) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so null, "", "1.5" and
            // "3000000000" (beyond int range) all give false, while "-12" gives true.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean valPassword(String password) {
        // Counts characters only; a null password throws rather than returning false.
        return password.length() >= 4;
    }

    public boolean validateUsername(String username) {
        return username.length() >= 4;
    }

    public boolean validatePhone(String phone) {
        // matches needs the whole string to fit: an optional leading '+', then 10 to 15 digits.
        // "0123456789" passes; "+12 3456789012" fails on the space.
        return phone.matches("\\+?[0-9]{10,15}");
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    //Spinner options from a server list, label and value decrypted; a placeholder with an empty value
    //comes first once the list holds placeholderFrom entries or more
    public SelectOptions[] selectOptions(JSONArray j, String placeholder, String labelKey, String valueKey, int placeholderFrom) throws JSONException {
        // first is 1 when a placeholder goes in front; e.g. 3 entries with placeholderFrom 2 give
        // an array of 4 with real entries at indexes 1 to 3, and 1 entry gives an array of 1 with
        // no placeholder.
        int first = j.length() >= placeholderFrom ? 1 : 0;
        SelectOptions[] options = new SelectOptions[j.length() + first];
        if (first == 1) {
            options[0] = new SelectOptions();
            options[0].setValues(placeholder, "");
        }
        for (int i = 0; i < j.length(); i++) {
            JSONObject json = j.getJSONObject(i);
            options[i + first] = new SelectOptions();
            // Label and value may come from the same key, as for sender IDs, where both are the
            // name.
            options[i + first].setValues(decrypt(json.getString(labelKey)), decrypt(json.getString(valueKey)));
        }
        return options;
    }

    //GET a url and parse the answer, null on any failure
    private JSONObject get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get up to 15 seconds before the timeout exception turns
            // into a null result.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // For an HTTP error status getInputStream throws, so 4xx and 5xx answers also end as
            // null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            reader.close();
            // The body must be a JSON object; an array or plain text throws here and yields null.
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and failure alike, so no connection is left open.
            if (conn != null) conn.disconnect();
        }
    }

    //Server calls
    public JSONObject login(String username, String password) { return get(new Config().loginUrl(username, password)); }
    /**
     * Like the other server calls in this block, this one blocks the calling thread until get
     * returns the parsed answer or null.
     */
    public JSONObject deleteUserToken(String session) { return get(new Config().deleteUserTokenUrl(session)); }
    public JSONObject record_firebase_token(String session, String token) { return get(new Config().record_firebase_tokenUrl(session, token)); }
    public JSONObject loadUserInfo(String session) { return get(new Config().loadUserInfoUrl(session)); }
    public JSONObject report(String session) { return get(new Config().reportUrl(session)); }
    public JSONObject reset_password(String username) { return get(new Config().reset_passwordUrl(username)); }
    public JSONObject today_messages(String session) { return get(new Config().today_messagesUrl(session)); }
    public JSONObject addContactCategory(String session, String heading, String desc) { return get(new Config().addContactCategoryUrl(session, heading, desc)); }
    public JSONObject contactCategories(String session) { return get(new Config().contactCategoriesUrl(session)); }
    public JSONObject contactCategorylist(String session) { return get(new Config().contactCategorylistUrl(session)); }
    public JSONObject addContact(String session, String group_id, String name, String phone) { return get(new Config().addContactUrl(session, group_id, name, phone)); }
    public JSONObject contacts(String session, String group_id) { return get(new Config().contactsUrl(session, group_id)); }
    public JSONObject addCampaign(String session, String title, String sms) { return get(new Config().addCampaignUrl(session, title, sms)); }
    public JSONObject campaigns(String session) { return get(new Config().campaignsUrl(session)); }
    public JSONObject applySenderId(String session, String sender_id) { return get(new Config().applySenderIdUrl(session, sender_id)); }
    public JSONObject sender_ids(String session) { return get(new Config().sender_idsUrl(session)); }
    public JSONObject active_sender_ids(String session) { return get(new Config().active_sender_idsUrl(session)); }
    public JSONObject sendSMS(String session, String sender_id, String phone, String sms) { return get(new Config().sendSMSUrl(session, sender_id, phone, sms)); }
    public JSONObject sendBulkSMS(String session, String sender_id, String sms, String contact_category_id) { return get(new Config().sendBulkSMSUrl(session, sender_id, sms, contact_category_id)); }
    public JSONObject sendBulkSMSFromCampaign(String session, String sender_id, String campaign_id, String contact_category_id) { return get(new Config().sendBulkSMSFromCampaignUrl(session, sender_id, campaign_id, contact_category_id)); }
    public JSONObject smsScript(String session, String username, String password, String email) { return get(new Config().smsScriptUrl(session, username, password, email)); }
    public JSONObject announcements(String session) { return get(new Config().announcementsUrl(session)); }
    public JSONObject loadMinBalanceAlert(String session) { return get(new Config().loadMinBalanceAlertUrl(session)); }
    public JSONObject updateMinBalanceAlert(String session, String min_units) { return get(new Config().updateMinBalanceAlertUrl(session, min_units)); }
    public JSONObject change_password(String session, String cpass, String npass, String cnpass) { return get(new Config().change_passwordUrl(session, cpass, npass, cnpass)); }
    public JSONObject change_username(String session, String cpass, String username, String cusername) { return get(new Config().change_usernameUrl(session, cpass, username, cusername)); }
    public JSONObject load_recharge_packages(String session) { return get(new Config().load_recharge_packagesUrl(session)); }
    public JSONObject calculate_recharge_cost(String session, String recharge_package, String quantity) { return get(new Config().calculate_recharge_costUrl(session, recharge_package, quantity)); }
    public JSONObject initiate_momo_payment_prompt(String session, String name, String phone, String recharge_package, String quantity) { return get(new Config().initiate_momo_payment_promptUrl(session, name, phone, recharge_package, quantity)); }
    public JSONObject payment_response(String session, String trans_id) { return get(new Config().payment_responseUrl(session, trans_id)); }
    public JSONObject payment_status(String session, String trans_id) { return get(new Config().payment_statusUrl(session, trans_id)); }
    public JSONObject topup_by_voucher(String session, String voucher) { return get(new Config().topup_by_voucherUrl(session, voucher)); }
}
