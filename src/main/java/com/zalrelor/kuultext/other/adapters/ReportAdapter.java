/*
 * Binds report entries to list rows that show a date, units and an amount, each rendered from
 * HTML. getCount and getItem read the caller's list directly, and getView inflates report_item
 * only for new rows, caching the three TextViews in a ViewHolder tag so reused rows only get fresh
 * text.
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
import com.zalrelor.kuultext.other.items.ReportItem;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<ReportItem> reportlist = null;
    private ArrayList<ReportItem> arraylist;

    /**
     * A null list throws NullPointerException at the addAll step.
     */
    public ReportAdapter(Context context, List<ReportItem> reportlist) {
        mContext = context;
        this.reportlist = reportlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ReportItem>();
        this.arraylist.addAll(reportlist);
    }

    public class ViewHolder {
        TextView dateTxt;
        TextView unitsTxt;
        TextView amountTxt;
    }

    @Override
    public int getCount() {
        return reportlist.size();
    }

    @Override
    public ReportItem getItem(int position) {
        return reportlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids shift when earlier rows are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.report_item, null);

            holder.dateTxt = view.findViewById(R.id.dateTxt);
            holder.unitsTxt = view.findViewById(R.id.unitsTxt);
            holder.amountTxt = view.findViewById(R.id.amountTxt);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // All three fields are set on every bind, so a reused row never shows an older entry's
        // values.
        holder.dateTxt.setText(Html.fromHtml(reportlist.get(position).getDate()));
        holder.unitsTxt.setText(Html.fromHtml(reportlist.get(position).getUnits()));
        holder.amountTxt.setText(Html.fromHtml(reportlist.get(position).getAmount()));

        return view;
    }

}
