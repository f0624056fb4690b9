/*
 * Feeds a ListView with announcement rows, each showing a date, a time and the message text
 * rendered from HTML. The caller's list is kept by reference and read on every getCount, getItem
 * and getView call, so changes to it show after notifyDataSetChanged. getView inflates a row only
 * when no recycled view is given, caches its three TextViews in a ViewHolder stored as the view's
 * tag, and on later calls just rebinds the text.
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
import com.zalrelor.kuultext.other.items.AnnouncementItem;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<AnnouncementItem> list = null;
    private ArrayList<AnnouncementItem> arraylist;

    /**
     * A null list throws NullPointerException at the addAll step.
     */
    public AnnouncementAdapter(Context context, List<AnnouncementItem> list) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<AnnouncementItem>();
        this.arraylist.addAll(list);
    }

    public class ViewHolder {
        TextView dateTxt;
        TextView timeTxt;
        TextView messageTxt;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AnnouncementItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.announcement_item, null);

            holder.dateTxt = view.findViewById(R.id.dateTxt);
            holder.timeTxt = view.findViewById(R.id.timeTxt);
            holder.messageTxt = view.findViewById(R.id.messageTxt);

            view.setTag(holder);
        } else {
            // Assumes every recycled view came from this method, since only those carry a
            // ViewHolder tag.
            holder = (ViewHolder) view.getTag();
        }

        // Html.fromHtml turns markup in the item's strings into styled text.
        holder.dateTxt.setText(Html.fromHtml(list.get(position).getDate()));
        holder.timeTxt.setText(Html.fromHtml(list.get(position).getTime()));
        holder.messageTxt.setText(Html.fromHtml(list.get(position).getAnnouncement()));

        return view;
    }

}
