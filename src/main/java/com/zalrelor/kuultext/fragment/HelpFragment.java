package com.zalrelor.kuultext.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Config;
import com.zalrelor.kuultext.other.Functions;
import com.zalrelor.kuultext.other.SQLiteHandler;

/**
 * Shows the help page from Config for the stored session in a WebView.
 */
public class HelpFragment extends Fragment {
    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;

    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        //progressbar
        bar = v.findViewById(R.id.progressBar);

        sessionToken = db.getSession().get("session");

        //initialize the view
        WebView browser = v.findViewById(R.id.webview);

        //set webview to same as layout
        browser.setBackgroundColor(Color.TRANSPARENT);

        //set webview client
        browser.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //show the progress bar while loading
                bar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                //hide the progress bar once loaded
                bar.setVisibility(View.GONE);
            }
        });

        //check if network is available
        if (!f.networkAvailable(getActivity())) {
            Snackbar snackbar = Snackbar
                    .make(getActivity().getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            snackbar.show();
        }
        else {
            //open the help url for this session
            Config c = new Config();
            String url = c.helpUrl(sessionToken);

            //load the url in the webview
            browser.loadUrl(url);
        }

        return v;
    }
}
