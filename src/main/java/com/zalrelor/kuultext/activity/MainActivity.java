package com.zalrelor.kuultext.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.fragment.AddCampaignFragment;
import com.zalrelor.kuultext.fragment.AddContactCategoryFragment;
import com.zalrelor.kuultext.fragment.AddContactFragment;
import com.zalrelor.kuultext.fragment.AnnouncementsFragment;
import com.zalrelor.kuultext.fragment.ApplySenderIDFragment;
import com.zalrelor.kuultext.fragment.BulkSMSFragment;
import com.zalrelor.kuultext.fragment.BulkSMSFromCampaignFragment;
import com.zalrelor.kuultext.fragment.CampaignsFragment;
import com.zalrelor.kuultext.fragment.ContactCategoriesFragment;
import com.zalrelor.kuultext.fragment.ContactsFragment;
import com.zalrelor.kuultext.fragment.HelpFragment;
import com.zalrelor.kuultext.fragment.HomeFragment;
import com.zalrelor.kuultext.fragment.SenderIDsFragment;
import com.zalrelor.kuultext.fragment.SettingsFragment;
import com.zalrelor.kuultext.fragment.ShareAppFragment;
import com.zalrelor.kuultext.fragment.SingleSMSFragment;
import com.zalrelor.kuultext.fragment.SingleSMSFromContactFragment;
import com.zalrelor.kuultext.fragment.SmsScriptFragment;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.Logout;
import com.zalrelor.kuultext.other.SQLiteHandler;
import com.zalrelor.kuultext.other.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the navigation drawer and swaps one screen fragment into R.id.frame. Each screen has a
 * fixed index from 0 to 17, and that index must agree in five places: the tab extra branches in
 * onCreate, setUpNavigationView, getHomeFragment, the menu item positions used by selectNavMenu,
 * and the titles array used by setToolbarTitle.
 */
public class MainActivity extends AppCompatActivity {

    // index to identify current nav menu item
    public static int navItemIndex = 0;

    // tags used to attach the fragments
    private static final String TAG_HOME = "home";
    private static final String TAG_ADD_CONTACT_CATEGORY = "add_contact_category";
    private static final String TAG_ADD_CONTACT = "add_contact";
    private static final String TAG_ADD_CAMPAIGN = "add_campaign";
    private static final String TAG_CONTACT_CATEGORIES = "contact_categories";
    private static final String TAG_CONTACTS = "contacts";
    private static final String TAG_CAMPAIGNS = "campaigns";
    private static final String TAG_APPLY_SENDER_ID = "apply_sender_id";
    private static final String TAG_SENDER_IDS = "sender_ids";
    private static final String TAG_SINGLE_SMS_TO_CONTACT = "single_sms_to_contact";
    private static final String TAG_SINGLE_SMS = "single_sms";
    private static final String TAG_BULK_SMS_FROM_CAMPAIGN = "bulk_sms_from_campaign";
    private static final String TAG_BULK_SMS = "bulk_sms";
    private static final String TAG_SMS_SCRIPT = "sms_script";
    private static final String TAG_ANNOUNCEMENTS = "announcements";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_SHARE = "share";
    private static final String TAG_HELP = "help";
    /**
     * Static like navItemIndex, so both carry over into any later instance in the same process.
     * onCreate overwrites them only when there is no saved state. They are always set together
     * before loadHomeFragment, which reads both.
     */
    public static String CURRENT_TAG = TAG_HOME;

    // toolbar titles respected to selected nav menu item
    private String[] activityTitles;

    // flag to load home fragment when user presses back key
    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * Created on the main thread in onCreate, so posted work runs on the main looper after the
     * current message finishes.
     */
    private Handler mHandler;

    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private View navHeader;
    private TextView nameTxt, cashTxt, rechargeTxt, smsTxt;

    private ProgressBar bar;
    // Session Manager Class
    private SessionManager session;
    // SQLite database handler
    private SQLiteHandler db;
    //Functions class
    private Functions f;
    //logout Class
    private Logout logout;
    //session token
    private String sessionToken, name, cash, sms, tab="";

    /**
     * Order matters here. The views, session token and logout helper exist before the login check,
     * and the header views are looked up before loadNavHeader starts the request that fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //initialize toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mHandler = new Handler();

        //Initialise drawer layout and navigation view
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Session manager
        session = new SessionManager(getApplicationContext());

        db = new SQLiteHandler(getApplicationContext());

        //Initialize functions class
        f = new Functions();

        //progressbar
        bar = findViewById(R.id.progressBar);

        //fetch session id
        sessionToken = db.getSession().get("session");

        //logout Class
        logout = new Logout(MainActivity.this, sessionToken, session, db);

        //check if user is logged in
        if (!session.isLoggedIn()) {
            // logOut finishes this activity, so no screen or request is set up after it.
            logout.logOut();
            return;
        }

        //initialize nav header views
        navHeader = navigationView.getHeaderView(0);
        nameTxt = navHeader.findViewById(R.id.nameTxt);
        cashTxt = navHeader.findViewById(R.id.cashTxt);
        rechargeTxt = navHeader.findViewById(R.id.rechargeTxt);
        smsTxt = navHeader.findViewById(R.id.smsTxt);

        // load toolbar titles from string resources
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

        // load nav menu header data
        loadNavHeader();

        // initializing navigation menu
        setUpNavigationView();

        //get intent data if there
        tab = getIntent().getStringExtra("tab");

        // The "tab" extra selects the starting screen on the first creation only; a re-created
        // activity keeps the screen it had. It must be a decimal integer, or parseInt throws
        // NumberFormatException. Values outside 1 to 17, including 0, match no branch and load
        // nothing here.
        if ((tab != null) && (!tab.isEmpty()) && (savedInstanceState == null)) {

            int tab_index = Integer.parseInt(tab);

            // Each branch sets the same index and tag pair as the matching drawer item in
            // setUpNavigationView.
            if (tab_index == 1) {
                navItemIndex = 1;
                CURRENT_TAG = TAG_ADD_CONTACT_CATEGORY;
                loadHomeFragment();
            }
            else if (tab_index == 2) {
                navItemIndex = 2;
                CURRENT_TAG = TAG_ADD_CONTACT;
                loadHomeFragment();
            }
            else if (tab_index == 3) {
                navItemIndex = 3;
                CURRENT_TAG = TAG_ADD_CAMPAIGN;
                loadHomeFragment();
            }
            else if (tab_index == 4) {
                navItemIndex = 4;
                CURRENT_TAG = TAG_CONTACT_CATEGORIES;
                loadHomeFragment();
            }
            else if (tab_index == 5) {
                navItemIndex = 5;
                CURRENT_TAG = TAG_CONTACTS;
                loadHomeFragment();
            }
            else if (tab_index == 6) {
                navItemIndex = 6;
                CURRENT_TAG = TAG_CAMPAIGNS;
                loadHomeFragment();
            }
            else if (tab_index == 7) {
                navItemIndex = 7;
                CURRENT_TAG = TAG_APPLY_SENDER_ID;
                loadHomeFragment();
            }
            else if (tab_index == 8) {
                navItemIndex = 8;
                CURRENT_TAG = TAG_SENDER_IDS;
                loadHomeFragment();
            }
            else if (tab_index == 9) {
                navItemIndex = 9;
                CURRENT_TAG = TAG_SINGLE_SMS_TO_CONTACT;
                loadHomeFragment();
            }
            else if (tab_index == 10) {
                navItemIndex = 10;
                CURRENT_TAG = TAG_SINGLE_SMS ;
                loadHomeFragment();
            }
            else if (tab_index == 11) {
                navItemIndex = 11;
                CURRENT_TAG = TAG_BULK_SMS_FROM_CAMPAIGN;
                loadHomeFragment();
            }
            else if (tab_index == 12) {
                navItemIndex = 12;
                CURRENT_TAG = TAG_BULK_SMS;
                loadHomeFragment();
            }
            else if (tab_index == 13) {
                navItemIndex = 13;
                CURRENT_TAG = TAG_SMS_SCRIPT;
                loadHomeFragment();
            }
            else if (tab_index == 14) {
                navItemIndex = 14;
                CURRENT_TAG = TAG_ANNOUNCEMENTS;
                loadHomeFragment();
            }
            else if (tab_index == 15) {
                navItemIndex = 15;
                CURRENT_TAG = TAG_SETTINGS;
                loadHomeFragment();
            }
            else if (tab_index == 16) {
                navItemIndex = 16;
                CURRENT_TAG = TAG_SHARE;
                loadHomeFragment();
            }
            else if (tab_index == 17) {
                navItemIndex = 17;
                CURRENT_TAG = TAG_HELP;
                loadHomeFragment();
            }
        }
        else if (savedInstanceState == null){
            // load the home fragment
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }

        // Runs on every creation until a successful send stores sent_to_server. A failed send is
        // tried again on the next creation.
        if (update_push_token()){
            new send_firebase_token_to_server().execute();
        }

    }

    /***
     * Load navigation menu header information:
     * name, cash and sms balance
     */
    private void loadNavHeader() {
        // Asynchronous. The header texts keep their layout values until the response arrives, and
        // a null response leaves them unchanged.
        new loadUserInfo(sessionToken).execute();

    }

    /***
     * Loads the fragment that user
     * selected from navigation menu
     */
    private void loadHomeFragment() {
        // selecting appropriate nav menu item
        selectNavMenu();

        // set toolbar title
        setToolbarTitle();

        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            // The wanted fragment is already attached under this tag, so it is not recreated. The
            // check mark and title were still updated above.
            drawer.closeDrawers();
            return;
        }

        // Sometimes, when fragment has huge data, screen seems hanging
        // when switching between navigation menus
        // So using runnable, the fragment is loaded with cross fade effect
        Runnable mPendingRunnable = new Runnable() {
            // Runs later through mHandler, so the drawer starts closing before the replacement is
            // built. navItemIndex and CURRENT_TAG are read when this runs, not when it is posted.
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getHomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // The tag must be CURRENT_TAG so the findFragmentByTag check above recognises this
                // screen on the next selection.
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                // The posted runnable may run after the activity state is saved, when commit()
                // would throw. This variant allows the commit, but the change can be lost if the
                // activity is later restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // add the runnable to the message queue
        mHandler.post(mPendingRunnable);

        //Closing drawer on item click
        drawer.closeDrawers();

        // refresh toolbar menu
        invalidateOptionsMenu();
    }

    /**
     * Maps navItemIndex to a new fragment instance. Any index outside 0 to 17 falls back to
     * HomeFragment.
     */
    private Fragment getHomeFragment() {
        switch (navItemIndex) {
            case 0:
                // home
                return new HomeFragment();
            case 1:
                // add contact category fragment
                return new AddContactCategoryFragment();
            case 2:
                // add contact Fragment
                return new AddContactFragment();
            case 3:
                // add campaign Fragment
                return new AddCampaignFragment();
            case 4:
                // contact categories Fragment
                return new ContactCategoriesFragment();
            case 5:
                // contacts Fragment
                return new ContactsFragment();
            case 6:
                // campaigns Fragment
                return new CampaignsFragment();
            case 7:
                // apply sender id Fragment
                return new ApplySenderIDFragment();
            case 8:
                // sender id Fragment
                return new SenderIDsFragment();
            case 9:
                // single sms in contacts Fragment
                return new SingleSMSFromContactFragment();
            case 10:
                // single sms Fragment
                return new SingleSMSFragment();
            case 11:
                // bulk sms from campaign Fragment
                return new BulkSMSFromCampaignFragment();
            case 12:
                // bulk sms Fragment
                return new BulkSMSFragment();
            case 13:
                // sms script Fragment
                return new SmsScriptFragment();
            case 14:
                // announcements Fragment
                return new AnnouncementsFragment();
            case 15:
                // settings Fragment
                return new SettingsFragment();
            case 16:
                // share app Fragment
                return new ShareAppFragment();
            case 17:
                // help Fragment
                return new HelpFragment();
            default:
                return new HomeFragment();
        }
    }

    private void setToolbarTitle() {
        // activityTitles needs at least 18 entries in menu order. A shorter array throws
        // ArrayIndexOutOfBoundsException here.
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }

    private void selectNavMenu() {
        // getItem takes a position among the menu's top-level items, not an id, so the menu must
        // list its 18 items in index order.
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Menu ids map to the same index and tag pairs as the tab extra branches in
                    // onCreate.
                    case R.id.nav_home:
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_HOME;
                        break;
                    case R.id.nav_add_contact_category:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_ADD_CONTACT_CATEGORY;
                        break;
                    case R.id.nav_add_contact:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_ADD_CONTACT;
                        break;
                    case R.id.nav_add_campaign:
                        navItemIndex = 3;
                        CURRENT_TAG = TAG_ADD_CAMPAIGN;
                        break;
                    case R.id.nav_view_contact_categories:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_CONTACT_CATEGORIES;
                        break;
                    case R.id.nav_view_contacts:
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_CONTACTS;
                        break;
                    case R.id.nav_view_campaigns:
                        navItemIndex = 6;
                        CURRENT_TAG = TAG_CAMPAIGNS;
                        break;
                    case R.id.nav_apply_sender_id:
                        navItemIndex = 7;
                        CURRENT_TAG = TAG_APPLY_SENDER_ID;
                        break;
                    case R.id.nav_sender_ids:
                        navItemIndex = 8;
                        CURRENT_TAG = TAG_SENDER_IDS;
                        break;
                    case R.id.nav_single_sms_to_contact:
                        navItemIndex = 9;
                        CURRENT_TAG = TAG_SINGLE_SMS_TO_CONTACT;
                        break;
                    case R.id.nav_single_sms_not_in_contact:
                        navItemIndex = 10;
                        CURRENT_TAG = TAG_SINGLE_SMS;
                        break;
                    case R.id.nav_bulk_sms_from_campaign:
                        navItemIndex = 11;
                        CURRENT_TAG = TAG_BULK_SMS_FROM_CAMPAIGN;
                        break;
                    case R.id.nav_bulk_sms_not_from_campaign:
                        navItemIndex = 12;
                        CURRENT_TAG = TAG_BULK_SMS;
                        break;
                    case R.id.nav_sms_script:
                        navItemIndex = 13;
                        CURRENT_TAG = TAG_SMS_SCRIPT;
                        break;
                    case R.id.nav_announcements:
                        navItemIndex = 14;
                        CURRENT_TAG = TAG_ANNOUNCEMENTS;
                        break;
                    case R.id.nav_settings:
                        navItemIndex = 15;
                        CURRENT_TAG = TAG_SETTINGS;
                        break;
                    case R.id.nav_share:
                        navItemIndex = 16;
                        CURRENT_TAG = TAG_SHARE;
                        break;
                    case R.id.nav_help:
                        navItemIndex = 17;
                        CURRENT_TAG = TAG_HELP;
                        break;
                    // An unrecognised item resets only the index. CURRENT_TAG keeps its previous
                    // value.
                    default:
                        navItemIndex = 0;
                }

                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                menuItem.setChecked(true);

                loadHomeFragment();

                return true;
            }
        });


        // Ties the toolbar's hamburger icon to the drawer. Both overrides only call through to the
        // base class.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * On pressing back button, closes Navigation drawer if it is open.
     * Else, it loads default home fragment after Back press
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns any other screen to home. Only from home
        // does the default handling finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // This code loads home fragment when back key is pressed
        // When user is in other navigation menu items home fragment is loaded
        if (shouldLoadHomeFragOnBackPress) {

            // checking if user is on other navigation menu
            // rather than home
            if (navItemIndex != 0) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                loadHomeFragment();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Starts a fresh MainActivity on top without finishing this one. With no tab extra and no
        // saved state, the new instance loads the home screen and requests the header data again.
        if(id == R.id.action_refresh){
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
        }
        else if(id == R.id.action_report){
            // The report screen replaces this one, so back from it does not return here.
            Intent i = new Intent(getApplicationContext(), ReportActivity.class);
            startActivity(i);

            //close this activity
            finish();
        }
        else if(id == R.id.action_logout){
            logout.logOut();
        }
        // Items handled above still fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    //send firebase token from preference to server
    private class send_firebase_token_to_server extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // With no stored token, the empty string is sent.
            String firebase_token = sharedPreferences.getString("push_token","");

            //get json from server
            return f.record_firebase_token(sessionToken, firebase_token);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden whatever the outcome, including a null response.
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");

                    // Only success 1 marks the token as sent. Any other value, a missing key or a
                    // null response leaves the flag false, so the send runs again on the next
                    // onCreate.
                    if (success == 1){
                        //store firebase token send
                        SharedPreferences sharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("sent_to_server",true);
                        editor.apply();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

    }

    //load user info
    private class loadUserInfo extends AsyncTask<String, Void, JSONObject> {

        String sessionId;

        public loadUserInfo(String sessionId){
            this.sessionId = sessionId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            //get user info from the server
            //return the user info
            return f.loadUserInfo(sessionToken);
        }

        /**
         * All three fields are read and decrypted before any view changes. A missing key throws
         * JSONException, which leaves the header texts and the recharge link untouched.
         */
        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                //if the reponse is not null

                try {
                    //retrieve data from the json object
                    String name = f.decrypt(json.getString("name"));
                    String cash = f.decrypt(json.getString("cash"));
                    String sms = f.decrypt(json.getString("sms"));

                    // The decrypted values are rendered as HTML, so markup inside them is
                    // interpreted rather than shown.
                    nameTxt.setText(Html.fromHtml(name));
                    cashTxt.setText(Html.fromHtml(cash));
                    smsTxt.setText(Html.fromHtml(sms));

                    // The recharge link responds only after a successful load. It opens
                    // RechargeActivity and finishes this screen.
                    rechargeTxt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //navigate to recharge activity
                            Intent i = new Intent(getApplicationContext(), RechargeActivity.class);
                            startActivity(i);
                            //close this activity
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    //check if firebase token still has to be sent to the server
    private boolean update_push_token(){
        // Returns true until sent_to_server is stored as true. This includes the first run, when
        // no flag exists yet.
        boolean update = false;

        //first get the shared preferences
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        Boolean sent_to_server = sharedPreferences.getBoolean("sent_to_server", false);

        if(sent_to_server == false){
            update = true;
        }

        return update;
    }
}
