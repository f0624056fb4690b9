/*
 * Shows contact categories as rows with a heading and description, and opens SMSContactsActivity
 * for a category when its row area is tapped. Each bind rebinds the text and replaces the click
 * listener, so a recycled row always acts on the position it currently shows. The category list is
 * read by reference at bind time and again at click time, so the id and heading sent are those at
 * that index when the tap happens.
 */
package com.zalrelor.kuultext.other.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.kuultext.R;
import com.zalrelor.kuultext.activity.SMSContactsActivity;
import com.zalrelor.kuultext.other.items.ContactCategoriesItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryOfContactAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<ContactCategoriesItem> categorieslist = null;
    private ArrayList<ContactCategoriesItem> arraylist;

    /**
     * A null list throws NullPointerException at the addAll step.
     */
    public CategoryOfContactAdapter(Context context, List<ContactCategoriesItem> categorieslist) {
        mContext = context;
        this.categorieslist = categorieslist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ContactCategoriesItem>();
        this.arraylist.addAll(categorieslist);
    }

    public class ViewHolder {
        TextView headingTxt;
        TextView descTxt;
        TextView contactsTxt;
        RelativeLayout catRel;
    }

    @Override
    public int getCount() {
        return categorieslist.size();
    }

    @Override
    public ContactCategoriesItem getItem(int position) {
        return categorieslist.get(position);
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
            view = inflater.inflate(R.layout.contact_category_item, null);

            holder.headingTxt = view.findViewById(R.id.headingTxt);
            holder.descTxt = view.findViewById(R.id.descTxt);
            holder.contactsTxt = view.findViewById(R.id.contactsTxt);
            holder.catRel = view.findViewById(R.id.catRel);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.headingTxt.setText(Html.fromHtml(categorieslist.get(position).getHeading()));
        holder.descTxt.setText(Html.fromHtml(categorieslist.get(position).getDesc()));

        // A new listener replaces the old one on each bind; keeping the first would open the
        // category of the row's earlier position.
        holder.catRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, SMSContactsActivity.class);
                // The extra keys "heading" and "id" tie this launch to SMSContactsActivity, so
                // renaming one needs the same change where the extras are read.
                i.putExtra("heading", categorieslist.get(position).getHeading());
                i.putExtra("id", categorieslist.get(position).getId());
                // Required when mContext is not an Activity, since starting an activity from
                // another context without a new task fails.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });

        return view;
    }

}
