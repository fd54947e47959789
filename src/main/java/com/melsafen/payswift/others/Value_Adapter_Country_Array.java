/*
 * Feeds a ListView from a list of strings, one country_list_row per entry, reusing recycled rows
 * through a ViewHolder kept in each row's tag. The adapter stores the caller's list reference
 * itself, so changes to that list appear once notifyDataSetChanged is called.
 */
package com.melsafen.payswift.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsafen.payswift.R;

import java.util.ArrayList;

/**
 * One row per string: txt_listitem shows it, and the hidden txt_listitem_id holds its position.
 */
public class Value_Adapter_Country_Array extends BaseAdapter {

    ArrayList<String> items;
    Context context;

    public Value_Adapter_Country_Array(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id shifts when entries are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched with findViewById; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.country_list_row, parent, false);
            holder = new ViewHolder();
            holder.txt_listitem = (TextView) convertView.findViewById(R.id.txt_listitem);
            holder.txt_listitem_id = (TextView) convertView.findViewById(R.id.txt_listitem_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt_listitem.setText(items.get(position));
        // The hidden text is the index into items, e.g. "0" for the first row.
        holder.txt_listitem_id.setText(String.valueOf(position));
        return convertView;
    }

    static class ViewHolder {
        TextView txt_listitem, txt_listitem_id;
    }
}
