/*
 * Binds campaign items to list rows that show a heading and a campaign body, each rendered from
 * HTML. The adapter reads the caller's list directly, so its size and contents at call time decide
 * what the list shows. Rows are inflated once and their two TextViews cached in a ViewHolder tag,
 * and recycled rows only get new text.
 */
package com.zalrelor.kuultext.other.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.other.items.CampaignItem;

import java.util.ArrayList;
import java.util.List;

public class CampaignAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<CampaignItem> campaignlist = null;
    private ArrayList<CampaignItem> arraylist;

    /**
     * The list is stored as given, and a null list fails at the addAll step with
     * NullPointerException.
     */
    public CampaignAdapter(Context context, List<CampaignItem> campaignlist) {
        mContext = context;
        this.campaignlist = campaignlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<CampaignItem>();
        this.arraylist.addAll(campaignlist);
    }

    public class ViewHolder {
        TextView headingTxt;
        TextView campaignTxt;
    }

    @Override
    public int getCount() {
        return campaignlist.size();
    }

    @Override
    public CampaignItem getItem(int position) {
        return campaignlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is returned as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.campaign_item, null);

            holder.headingTxt = view.findViewById(R.id.headingTxt);
            holder.campaignTxt = view.findViewById(R.id.campaignTxt);

            view.setTag(holder);
        } else {
            // Rebinding below must set both fields, or a recycled row keeps the previous item's
            // text.
            holder = (ViewHolder) view.getTag();
        }

        holder.headingTxt.setText(Html.fromHtml(campaignlist.get(position).getHeading()));
        holder.campaignTxt.setText(Html.fromHtml(campaignlist.get(position).getCampaign()));

        return view;
    }

}
