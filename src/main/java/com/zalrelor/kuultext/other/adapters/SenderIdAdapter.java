/*
 * Shows sender ids as rows with a name and a status, both rendered from HTML. The caller's list is
 * read in place on every call, and getView inflates senderid_item only when no recycled view is
 * given, caching its two TextViews in a ViewHolder tag.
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
import com.zalrelor.kuultext.other.items.SenderIdItem;

import java.util.ArrayList;
import java.util.List;

public class SenderIdAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<SenderIdItem> senderidlist = null;
    private ArrayList<SenderIdItem> arraylist;

    /**
     * A null list throws NullPointerException at the addAll step.
     */
    public SenderIdAdapter(Context context, List<SenderIdItem> senderidlist) {
        mContext = context;
        this.senderidlist = senderidlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<SenderIdItem>();
        this.arraylist.addAll(senderidlist);
    }

    public class ViewHolder {
        TextView nameTxt;
        TextView statusTxt;
    }

    @Override
    public int getCount() {
        return senderidlist.size();
    }

    @Override
    public SenderIdItem getItem(int position) {
        return senderidlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item that moves.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.senderid_item, null);

            holder.nameTxt = view.findViewById(R.id.nameTxt);
            holder.statusTxt = view.findViewById(R.id.statusTxt);

            view.setTag(holder);
        } else {
            // The cast holds only for views built above with this tag; rebinding both fields below
            // clears any previous row's text.
            holder = (ViewHolder) view.getTag();
        }

        holder.nameTxt.setText(Html.fromHtml(senderidlist.get(position).getName()));
        holder.statusTxt.setText(Html.fromHtml(senderidlist.get(position).getStatus()));

        return view;
    }

}
