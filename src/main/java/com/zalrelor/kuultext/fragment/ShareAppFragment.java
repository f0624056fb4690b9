package com.zalrelor.kuultext.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.Config;

/**
 * Shares the app's download link through the apps that can send text. The chooser opens when the
 * screen is shown and again on each tap of the share button.
 */
public class ShareAppFragment extends Fragment {

    public ShareAppFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_share_app, container, false);

        RelativeLayout shareRel = v.findViewById(R.id.shareRel);
        shareRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        shareApp();

        return v;
    }

    //open the share chooser with the download link
    private void shareApp() {
        Config c = new Config();
        String appName = getString(R.string.app_name);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Send bulk SMS from your phone with " + appName + ". Download it here: " + c.appDownloadUrl());

        startActivity(Intent.createChooser(sendIntent, "Share " + appName + " via"));
    }
}
