/*
 * Shows each CompleteInfoData of the inherited list as a complete_info_item row with its name, and
 * rows are added with the inherited addAll.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.CompleteInfoData;

/**
 * Job choices, one name per row; the last row is the "取消" entry the caller appends.
 */
public class SelectInfoAdapter extends MyBaseAdapter {
    private Context context;

    public SelectInfoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, which is why the name is set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.complete_info_item, parent, false);
        }
        // Every element must be a CompleteInfoData, the cancel row included.
        CompleteInfoData data = (CompleteInfoData) getData().get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(data.getName());
        return convertView;
    }
}
