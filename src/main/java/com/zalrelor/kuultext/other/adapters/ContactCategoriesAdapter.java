/*
 * Lists contact categories as rows showing a heading and a description, both rendered from HTML.
 * It reads the caller's list in place for counts and items, and keeps a ViewHolder in each row's
 * tag so inflation and view lookup happen once per row view. It sets no click listeners.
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
import com.zalrelor.kuultext.other.items.ContactCategoriesItem;

import java.util.ArrayList;
import java.util.List;

public class ContactCategoriesAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    private List<ContactCategoriesItem> categorieslist = null;
    private ArrayList<ContactCategoriesItem> arraylist;

    /**
     * A null list makes the addAll step throw NullPointerException.
     */
    public ContactCategoriesAdapter(Context context, List<ContactCategoriesItem> categorieslist) {
        mContext = context;
        this.categorieslist = categorieslist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ContactCategoriesItem>();
        this.arraylist.addAll(categorieslist);
    }

    public class ViewHolder {
        TextView headingTxt;
        TextView descTxt;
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
        // Ids equal positions, so they do not follow an item that moves.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.contact_categories_item, null);

            holder.headingTxt = view.findViewById(R.id.headingTxt);
            holder.descTxt = view.findViewById(R.id.descTxt);

            view.setTag(holder);
        } else {
            // The cast relies on recycled views having been built by this method with a ViewHolder
            // tag.
            holder = (ViewHolder) view.getTag();
        }

        holder.headingTxt.setText(Html.fromHtml(categorieslist.get(position).getHeading()));
        holder.descTxt.setText(Html.fromHtml(categorieslist.get(position).getDesc()));

        return view;
    }

}
