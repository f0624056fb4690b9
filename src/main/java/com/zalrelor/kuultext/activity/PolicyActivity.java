/*
 * Shows the privacy policy page in a WebView under a custom action bar. The page URL comes from
 * Config and is loaded only when Functions reports a network connection; otherwise a snackbar is
 * shown and the view stays empty. A progress bar is visible from page start to page finish, and
 * the back icon leaves for the login screen.
 */
package com.zalrelor.kuultext.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Config;
import com.zalrelor.kuultext.other.Functions;

public class PolicyActivity extends AppCompatActivity {

    private ProgressBar bar;
    /**
     * Supplies the action bar color and the network check used in onCreate.
     */
    Functions f = new Functions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        //customize the action bar
        if (getSupportActionBar() != null) {
            //chane color of the action bar
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));

            //set custom back button
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // setDisplayOptions above replaces all display flags with DISPLAY_SHOW_CUSTOM, so only
            // this inflated view shows, not the default title or home button.
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            // getCustomView returns the view set on the line above, so these lookups must come
            // after setCustomView.
            ImageView imHome = getSupportActionBar().getCustomView().findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //navigate to login activity
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    // Goes to the login screen instead of the previous one, and finish removes
                    // this screen from the back stack.
                    startActivity(i);
                    //close this activity
                    finish();
                }
            });

            TextView txtTitle = getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Privacy Policy");
        }

        //progressbar
        bar = findViewById(R.id.progressBar);

        //initialize the view
        final WebView browser = findViewById(R.id.webview);

        //set webview to same as layout
        browser.setBackgroundColor(Color.TRANSPARENT);

        //set webview client
        browser.setWebViewClient(new WebViewClient() {
            // Reports load failures as a short toast of the WebView's error description.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
            }

            // Paired with onPageFinished, so the bar is visible only while a page loads.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //show the progress bar while loading
                bar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                //hide the progress bar once loaded
                bar.setVisibility(View.GONE);
                String data = browser.getUrl();
            }
        });

        //check if network is available
        if (!(f.networkAvailable(getApplicationContext()))){
            Snackbar snackbar = Snackbar
                    .make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            // The action was given a null listener, so only the message is shown.
            snackbar.show();

        }
        else{
            //open status url, for privacy
            Config c = new Config();
            // Checked once in onCreate, so no page loads if the connection returns later while
            // this screen is open.
            String url = c.privacyUrl();

            //load the url in the webview
            browser.loadUrl(url);
        }

    }
}
