/*
 * Lists contacts as rows with a name and phone number, and starts SendSMSFromContactActivity for a
 * contact when its row's SMS image is tapped. Each bind sets both texts through Html.fromHtml and
 * replaces the image's click listener, so a recycled row sends the contact at its current
 * position. The listener reads contactlist when tapped, so the name and phone passed are whatever
 * sits at that index then.
 */
package com.zalrelor.kuultext.other.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.activity.SendSMSFromContactActivity;
import com.zalrelor.kuultext.other.items.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class SMSContactAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<ContactItem> contactlist = null;
    private ArrayList<ContactItem> arraylist;

    /**
     * A null list throws NullPointerException at the addAll step.
     */
    public SMSContactAdapter(Context context, List<ContactItem> contactlist) {
        mContext = context;
        this.contactlist = contactlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ContactItem>();
        this.arraylist.addAll(contactlist);
    }

    public class ViewHolder {
        TextView nameTxt;
        TextView phoneTxt;
        ImageView smsImv;
    }

    @Override
    public int getCount() {
        return contactlist.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return contactlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.smscontact_item, null);

            holder.nameTxt = view.findViewById(R.id.nameTxt);
            holder.phoneTxt = view.findViewById(R.id.phoneTxt);
            holder.smsImv = view.findViewById(R.id.smsImv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameTxt.setText(Html.fromHtml(contactlist.get(position).getName()));
        holder.phoneTxt.setText(Html.fromHtml(contactlist.get(position).getPhone()));

        // Replaced on every bind; a listener kept from the first bind would open the contact the
        // row showed earlier.
        holder.smsImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, SendSMSFromContactActivity.class);
                // The "name" and "phone" keys are the contract with SendSMSFromContactActivity, so
                // renaming one needs the same change where they are read.
                i.putExtra("name", contactlist.get(position).getName());
                i.putExtra("phone", contactlist.get(position).getPhone());
                // Needed when mContext is not an Activity, as starting an activity from another
                // context requires a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });

        return view;
    }

}
