/*
 * Shows contact category rows with a heading, a description and a contacts value, all passed
 * through Html.fromHtml. The caller's list is read directly on each call, and row views are
 * inflated from contact_category_item once, with their three TextViews cached in a ViewHolder tag
 * for reuse.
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
import com.zalrelor.kuultext.other.items.ContactCategoryItem;

import java.util.ArrayList;
import java.util.List;

public class ContactCategoryAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private List<ContactCategoryItem> categorieslist = null;
    private ArrayList<ContactCategoryItem> arraylist;

    /**
     * A null list throws NullPointerException at addAll.
     */
    public ContactCategoryAdapter(Context context, List<ContactCategoryItem> categorieslist) {
        mContext = context;
        this.categorieslist = categorieslist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ContactCategoryItem>();
        this.arraylist.addAll(categorieslist);
    }

    public class ViewHolder {
        TextView headingTxt;
        TextView descTxt;
        TextView contactsTxt;
    }

    @Override
    public int getCount() {
        return categorieslist.size();
    }

    @Override
    public ContactCategoryItem getItem(int position) {
        return categorieslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids change when earlier items are added or removed.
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

            view.setTag(holder);
        } else {
            // Only views inflated above carry this tag, and the cast depends on that.
            holder = (ViewHolder) view.getTag();
        }

        holder.headingTxt.setText(Html.fromHtml(categorieslist.get(position).getHeading()));
        holder.descTxt.setText(Html.fromHtml(categorieslist.get(position).getDesc()));
        // String concatenation turns the contacts value into its text form so fromHtml can take
        // it; a value of 12 becomes "12".
        holder.contactsTxt.setText(Html.fromHtml("" + categorieslist.get(position).getContacts()));

        return view;
    }

}
