package com.zalrelor.kuultext.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.tab.MomoRechargeFragment;
import com.zalrelor.kuultext.tab.VoucherRechargeFragment;

/**
 * Holds the two recharge tabs: mobile money and voucher.
 */
public class RechargeFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public RechargeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tabs, container, false);

        viewPager = v.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }

    // The tabs are children of this fragment, so they use the child fragment manager
    private void setupViewPager(ViewPager viewPager) {
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
        adapter.addFragment(new MomoRechargeFragment(), "Mobile Money");
        adapter.addFragment(new VoucherRechargeFragment(), "Voucher");
        viewPager.setAdapter(adapter);
    }
}
