/*
 * Shows the entry rows and friends as UserData rows and narrows them by nickname. allList holds
 * every row, and clear and addAll update it together with the shown list. NickFilter rebuilds only
 * the shown list. getView tells the two kinds of row apart with isEntryRow, fills a ViewHolder
 * stored as the row tag, and resets every view it may have changed, so recycled rows carry nothing
 * over.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.garrovia.love.Constants;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contact list. The entry rows "add friend", "new friends" and "groups" are pseudo-users whose
 * nickName is the Constants key; the friends follow, sorted by their pinyin header, with the
 * header letter shown above the first friend of each letter. The filter keeps the friends whose
 * nickname contains the typed text.
 */
public class FriendsAdapter extends ArrayAdapter<UserData> {
    /**
     * This row layout must contain the header, avatar, name and unread_msg_number views.
     */
    private int res;
    // Every item added, unfiltered. The rows shown are the filtered ones.
    private List<UserData> allList;
    private NickFilter nickFilter;
    private MyImageLoader myImageLoader;

    public FriendsAdapter(Context context, int resource, List<UserData> objects) {
        // The adapter keeps its own copies, so the caller's list can be refilled independently.
        super(context, resource, new ArrayList<UserData>(objects));
        this.res = resource;
        allList = new ArrayList<UserData>(objects);
        myImageLoader = new MyImageLoader(R.drawable.default_avatar);
    }

    @Override
    public void clear() {
        allList.clear();
        super.clear();
    }

    @Override
    public void addAll(Collection<? extends UserData> collection) {
        allList.addAll(collection);
        super.addAll(collection);
    }

    /**
     * The check is by nickName alone, so any user whose nickname equals one of these keys is drawn
     * and filtered as an entry row.
     */
    private static boolean isEntryRow(String nickName) {
        return Constants.ADD_FRIEND.equals(nickName) || Constants.NEW_FRIENDS_USERNAME.equals(nickName)
                || Constants.GROUP_USERNAME.equals(nickName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.header);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserData user = getItem(position);
        String nickName = user.getNickName();
        // Unread is hidden on every bind, and only the new-friends row can show it again.
        holder.unread.setVisibility(View.GONE);
        if (isEntryRow(nickName)) {
            holder.header.setVisibility(View.GONE);
            // An empty url shows the default picture and cancels a load left from a recycled row.
            myImageLoader.displayImageThump(null, holder.avatar);
            if (Constants.ADD_FRIEND.equals(nickName)) {
                holder.name.setText("添加好友");
            } else if (Constants.GROUP_USERNAME.equals(nickName)) {
                holder.name.setText("群聊");
            } else {
                holder.name.setText("申请与通知");
                // The count is read from the static field at bind time, so a new value appears
                // only after the list is redrawn.
                if (MyApplication.newfriend_unread > 0) {
                    holder.unread.setVisibility(View.VISIBLE);
                    // The concatenation with "" keeps setText from reading the number as a
                    // resource id.
                    holder.unread.setText("" + MyApplication.newfriend_unread);
                }
            }
        } else {
            // The letter is shown only above the first friend with that header.
            String header = user.getHeader();
            // Headers A, A, B show the letter at positions 0 and 2 and hide it at 1. The
            // comparison uses the previous shown row, so after filtering each letter shows again
            // above its first match.
            if (!TextUtils.isEmpty(header) && (position == 0
                    || !header.equals(getItem(position - 1).getHeader()))) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(header);
            } else {
                holder.header.setVisibility(View.GONE);
            }
            // The avatar is requested again on every bind, which replaces the picture of a
            // recycled row.
            myImageLoader.displayImageThump(user.getPhoto(), holder.avatar);
            holder.name.setText(nickName);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (nickFilter == null) {
            nickFilter = new NickFilter();
        }
        return nickFilter;
    }

    private class NickFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<UserData> values = new ArrayList<UserData>();
            String query = constraint == null ? "" : constraint.toString().trim();
            // For example, the query "小" keeps "小明" and "阿小" but no entry row.
            for (UserData user : allList) {
                // With no text every row is back, the entry rows included; a search shows friends only.
                if (query.length() == 0 || (!isEntryRow(user.getNickName())
                        && user.getNickName().contains(query))) {
                    values.add(user);
                }
            }
            FilterResults results = new FilterResults();
            results.values = values;
            results.count = values.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown rows change, allList does not.
            FriendsAdapter.super.clear();
            // Calling the super methods skips this class's overrides, which would also empty
            // allList.
            FriendsAdapter.super.addAll((List<UserData>) results.values);
        }
    }

    /**
     * The holder is stored as the row's tag, so the view lookups are done only once per inflated
     * row.
     */
    static class ViewHolder {
        TextView header;
        CircleImageView avatar;
        TextView name;
        TextView unread;
    }
}
