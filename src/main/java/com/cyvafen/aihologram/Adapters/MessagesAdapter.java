package com.cyvafen.aihologram.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Holds the chat rows as ready views, one a block, in the order they were reached.
 */
public class MessagesAdapter extends BaseAdapter {
    private ArrayList<View> items = new ArrayList<View>();

    public void addItem(View view) {
        items.add(view);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row keeps its own view, so none is handed back for reuse.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position);
    }
}
