package com.cydario.tabletsearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the given views as they are, one a row, so a click handler can compare the clicked view
 * with the same instances.
 */
public class ViewAdapter extends BaseAdapter {
    private final View[] views;

    public ViewAdapter(Context context, View[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public Object getItem(int position) {
        return views[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return views[position];
    }
}
