/*
 * Binds FollowListItem rows to a RecyclerView. The list changes only through addAll and clear, and
 * both rebind every row. onCreateViewHolder looks up the row views once, and onBindViewHolder
 * fills them. When a listener is set, a click passes it the row's item itself rather than its
 * position.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.FollowListItem;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Users I follow or who follow me: avatar, nickname, sex icon, age and school per row.
 */
public class FollowRecyclerAdapter extends RecyclerView.Adapter<FollowRecyclerAdapter.ViewHolder> {
    private List<FollowListItem> list = new ArrayList<>();
    private Context context;
    private MyImageLoader myImageLoader;
    /**
     * The listener is read only when a row is bound, so rows bound before it was set have no click
     * handler until they are rebound.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public FollowRecyclerAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    public void addAll(Collection<? extends FollowListItem> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.follow_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.headUrl = (CircleImageView) convertView.findViewById(R.id.headUrl);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.sex = (ImageView) convertView.findViewById(R.id.sex);
        holder.age = (TextView) convertView.findViewById(R.id.age);
        holder.school = (TextView) convertView.findViewById(R.id.school);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FollowListItem data = list.get(position);
        myImageLoader.displayImageThump(data.getPhoto(), holder.headUrl);
        holder.name.setText(data.getNickName());
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item was captured at bind time, so the click reports the item shown in
                    // that row.
                    mOnItemClickLitener.onItemClick(data);
                }
            });
        }
        // Only 2 selects the female icon.
        if (data.getSex() == 2) {
            holder.sex.setImageResource(R.drawable.icon_female_s);
        } else {
            holder.sex.setImageResource(R.drawable.icon_male_s);
        }
        // The age is followed by "岁", so 20 shows as "20岁".
        holder.age.setText(data.getAge() + "岁");
        holder.school.setText(data.getSchool());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The fields are filled by onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        TextView name;
        ImageView sex;
        TextView age;
        TextView school;

        public ViewHolder(View v) {
            super(v);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(FollowListItem data);
    }
}
