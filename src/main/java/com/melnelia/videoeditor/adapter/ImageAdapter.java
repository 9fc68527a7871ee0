/*
 * With a count of 0, a bound grid asks for no rows, so it never reaches getItem, which returns
 * null, or getView, which hands back convertView unchanged.
 */
package com.melnelia.videoeditor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The editor's grid adapter. It holds no items.
 */
public class ImageAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
