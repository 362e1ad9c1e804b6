/*
 * Shows each GroupData as a row_contact row with its picture and name. The holder is stored as the
 * row tag, so views are looked up only once per inflated row.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.GroupData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat groups of the user, one row_contact row each: the group picture and name. The resource
 * argument is not used.
 */
public class GroupListAdapter extends ArrayAdapter<GroupData> {
    private MyImageLoader myImageLoader;

    public GroupListAdapter(Context context, int res, List<GroupData> groups) {
        // The adapter keeps its own copy: the caller refills its list and then hands it to
        // addAll, which would add the rows twice if both shared one list.
        super(context, res, new ArrayList<GroupData>(groups));
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row layout is always row_contact, whatever resource the constructor received.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_contact, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.header);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            // Header and unread are hidden only here when the row is inflated. Because getView
            // never shows them, recycled rows keep them hidden.
            holder.header.setVisibility(View.GONE);
            holder.unread.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupData group = getItem(position);
        // The picture comes from getImages, with pic_default shown as the default.
        myImageLoader.displayImageThump(group.getImages(), holder.avatar);
        holder.name.setText(group.getName());
        return convertView;
    }

    static class ViewHolder {
        TextView header;
        CircleImageView avatar;
        TextView name;
        TextView unread;
    }
}
