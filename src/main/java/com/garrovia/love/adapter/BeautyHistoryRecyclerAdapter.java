/*
 * Binds a ranked list of BeautyData entries into RecyclerView rows showing avatar, nickname,
 * school and vote count, with a medal on the first three rows. Data enters through addAll and
 * leaves through clear, and both refresh the whole list. onCreateViewHolder looks up each row's
 * views once, and onBindViewHolder fills them for a given position. Row taps go to an
 * OnItemClickLitener, but only on rows bound after the listener was set.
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
import com.garrovia.love.model.BeautyData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BeautyHistoryRecyclerAdapter<T> extends RecyclerView.Adapter<BeautyHistoryRecyclerAdapter.ViewHolder> {
    private Context context;
    private List<T> list = new ArrayList<>();
    private OnItemClickLitener mOnItemClickLitener;
    private MyImageLoader myImageLoader;

    public BeautyHistoryRecyclerAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    public void addAll(Collection<? extends T> collection){
        if (collection != null){
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<T> getData(){
        return list;
    }

    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        ViewHolder holder;
        convertView = LayoutInflater.from(context).inflate(R.layout.item_beauty_history, parent, false);
        holder = new ViewHolder(convertView);
        holder.ci_headUrl = (CircleImageView) convertView.findViewById(R.id.ci_headUrl);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
        holder.tv_support = (TextView) convertView.findViewById(R.id.tv_support);
        holder.iv_medal = (ImageView) convertView.findViewById(R.id.iv_medal);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Elements are cast to BeautyData, so the list must hold only that type.
        final BeautyData data = (BeautyData) list.get(position);
        myImageLoader.displayImageThump(data.getPhoto(),holder.ci_headUrl);
        holder.tv_name.setText(data.getNickName());
        // The handler is attached at bind time. Rows bound before setOnItemClickLitener is called
        // get no click handler until they are bound again.
        if(mOnItemClickLitener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
        }
        holder.tv_school.setText(data.getSchool());
        // Concatenating with "" turns the count into text, because an int passed to setText would
        // be read as a string resource id.
        holder.tv_support.setText("" + data.getVoteNum());
        // Holders are recycled, so the medal is made visible first and hidden again for positions
        // 3 and later. Without this step, a holder that once hid the medal would keep it hidden at
        // positions 0 to 2.
        holder.iv_medal.setVisibility(View.VISIBLE);
        // The medal follows list order (0 gold, 1 silver, 2 copper), so the list has to arrive
        // already sorted by rank.
        if (position == 0) {
            holder.iv_medal.setImageResource(R.drawable.icon_gold);
        } else if (position == 1) {
            holder.iv_medal.setImageResource(R.drawable.icon_silver);
        } else if (position == 2) {
            holder.iv_medal.setImageResource(R.drawable.icon_copper);
        } else {
            holder.iv_medal.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the views found in onCreateViewHolder so that binding does not repeat the findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ci_headUrl;
        TextView tv_name;
        TextView tv_school;
        TextView tv_support;
        ImageView iv_medal;

        public ViewHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickLitener{
        public void onItemClick(BeautyData data);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
