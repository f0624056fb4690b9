/*
 * Fills a list of messages, each row showing sender id, phone, text, time, type description and
 * status, all rendered from HTML. The caller's list is read in place for every count, item and
 * bind, so the list shows its contents at call time. A row is inflated only when no recycled view
 * is passed; its six TextViews are looked up once and kept in a ViewHolder tag, and every bind
 * resets all six so reused rows carry no text from a previous message.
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
import com.zalrelor.kuultext.other.items.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<MessageItem> messagelist = null;
    private ArrayList<MessageItem> arraylist;

    /**
     * A null list throws NullPointerException at the addAll step.
     */
    public MessageAdapter(Context context, List<MessageItem> messagelist) {
        mContext = context;
        this.messagelist = messagelist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<MessageItem>();
        this.arraylist.addAll(messagelist);
    }

    public class ViewHolder {
        TextView sender_idTxt;
        TextView phoneTxt;
        TextView textTxt;
        TextView timeTxt;
        TextView statusTxt;
        TextView typeTxt;
    }

    @Override
    public int getCount() {
        return messagelist.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return messagelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids are not tied to particular messages.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.message_item, null);

            // The layout id is senderidTxt, without the underscore the field name has.
            holder.sender_idTxt = view.findViewById(R.id.senderidTxt);
            holder.phoneTxt = view.findViewById(R.id.phoneTxt);
            holder.textTxt = view.findViewById(R.id.textTxt);
            holder.timeTxt = view.findViewById(R.id.timeTxt);
            holder.statusTxt = view.findViewById(R.id.statusTxt);
            holder.typeTxt = view.findViewById(R.id.typeTxt);

            view.setTag(holder);
        } else {
            // Assumes the recycled view carries the ViewHolder set above.
            holder = (ViewHolder) view.getTag();
        }

        holder.sender_idTxt.setText(Html.fromHtml(messagelist.get(position).getSender_id()));
        holder.phoneTxt.setText(Html.fromHtml(messagelist.get(position).getPhone()));
        holder.textTxt.setText(Html.fromHtml(messagelist.get(position).getText()));
        holder.timeTxt.setText(Html.fromHtml(messagelist.get(position).getTime()));
        holder.typeTxt.setText(Html.fromHtml(messagelist.get(position).getType_desc()));
        holder.statusTxt.setText(Html.fromHtml(messagelist.get(position).getStatus()));

        return view;
    }

}
