/*
 * Supplies the drawer list with one text row per drawer title, reusing a recycled row when the
 * list offers one. The row position serves as the id and as the index into Constants' channel
 * tables.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvolia.southmoney.Constants;
import com.melvolia.southmoney.R;

/**
 * The drawer's rows, one per Constants.DRAWER_TITLES entry; row i opens that entry's channels.
 */
public class DrawerAdapter extends BaseAdapter {
    private Context mContext;

    public DrawerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return Constants.DRAWER_TITLES.length;
    }

    @Override
    public String getItem(int position) {
        return Constants.DRAWER_TITLES[position];
    }

    @Override
    public long getItemId(int position) {
        // Because the id is the position, a clicked row's id is also the drawer entry index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout inflated, so only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drawer_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.drawer_tv_title)).setText(getItem(position));
        return convertView;
    }
}
