/*
 * Shows the SMS recharge screen. onCreate sets up a flat custom action bar whose back icon returns
 * to MainActivity, then posts a Runnable to a main-thread Handler. That Runnable swaps a new
 * RechargeFragment into the frame container with a fade. Because the transaction is posted rather
 * than run inline, it executes after onCreate returns, once the layout from setContentView is in
 * place.
 */
package com.zalrelor.kuultext.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.fragment.RechargeFragment;
import com.zalrelor.kuultext.other.Functions;

public class RechargeActivity extends AppCompatActivity {
    private Functions f = new Functions();
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // getSupportActionBar returns null when the theme has no action bar, so all header setup
        // is skipped in that case instead of failing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    startActivity(i);
                    // finish removes this screen, so the back stack does not keep a recharge
                    // screen behind the new MainActivity.
                    finish();
                }
            });
            TextView actionBarText = getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            actionBarText.setText("Recharge SMS Units");
        }

        mHandler = new Handler();
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = new RechargeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // replace removes whatever fragment is already in R.id.frame before adding the new
                // one, so the container holds a single recharge fragment.
                fragmentTransaction.replace(R.id.frame, fragment, "Recharge SMS Units");
                // commitAllowingStateLoss commits even after the activity state has been saved; in
                // that case the change may be lost on restore, where a plain commit would throw
                // IllegalStateException.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(mPendingRunnable);
    }
}
