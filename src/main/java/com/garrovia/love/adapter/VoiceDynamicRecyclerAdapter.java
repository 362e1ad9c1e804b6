/*
 * Displays voice posts as rows of the item_voice_dynamic layout. Each row shows an avatar, group
 * name, member count, formatted time, text, voice duration and a square picture half the screen
 * wide. Items enter through addAll and leave through clear, and each of these redraws the whole
 * list. onBindViewHolder casts every element to ChannelItemData, so only that type may be added.
 * Avatar taps open UserInfoChannelActivity for accounts other than the logged-in one, while row
 * taps and duration taps go to the registered OnItemClickLitener.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VoiceDynamicRecyclerAdapter<T> extends RecyclerView.Adapter<VoiceDynamicRecyclerAdapter.ViewHolder> {

    /**
     * Backing list. getItemCount reports its size and getData hands it out directly, so edits made
     * through getData are not announced to the RecyclerView.
     */
    private List<T> list = new ArrayList<>();
    private Context context;
    private MyImageLoader myImageLoader;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * First value returned by DensityUtil.decodeDisplayMetrics, read once in the constructor;
     * onCreateViewHolder halves it to size the picture.
     */
    private int width;
    /**
     * Last holder built by onCreateViewHolder; onBindViewHolder works on its own parameter
     * instead.
     */
    ViewHolder holder;

    public VoiceDynamicRecyclerAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        // The cast means the adapter must be created with an Activity as its context.
        width = DensityUtil.decodeDisplayMetrics((Activity) context)[0];
    }

    public void addAll(final Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_dynamic, parent, false);
        holder = new ViewHolder(convertView);
        holder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.num = (TextView) convertView.findViewById(R.id.num);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.rci_bg_pic = (RoundCornerImageView) convertView.findViewById(R.id.rci_bg_pic);
        // The square's side is half of width, so a width of 1080 gives a 540 by 540 picture. It is
        // set once per holder because every row uses the same size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, width / 2);
        holder.rci_bg_pic.setLayoutParams(layoutParams);
        holder.tv_voicetime = (TextView) convertView.findViewById(R.id.tv_voicetime);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ChannelItemData data = (ChannelItemData) list.get(position);
        myImageLoader.displayImageThump(data.getPhoto(), holder.headUrl);
        holder.headUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens when no user is logged in or when the post belongs to another
                // account; tapping one's own avatar does nothing.
                if (MyApplication.userData == null || !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
                    Intent intent = new Intent(context, UserInfoChannelActivity.class);
                    intent.putExtra("account", data.getUserAccount());
                    context.startActivity(intent);
                }
            }
        });
        holder.name.setTag(data.getId());
        holder.name.setText(data.getGroupName());
        // Member count followed by a unit character.
        holder.num.setText(data.getGroupNum() + "人");
        // The row listener is attached only if one is set at bind time, so a listener registered
        // later reaches rows only after they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
        }
        holder.content.setText(data.getContent());
        holder.time.setText(DateUtils.formatDate(data.getCreateTime()));
        holder.content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Duration followed by a double-prime mark.
        holder.tv_voicetime.setText(data.getVoiceDuration()+"″");
        holder.tv_voicetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row click, this checks for the listener when tapped, so it also picks
                // up a listener set after binding.
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onPlayClick(v,data);
                }
            }
        });
        myImageLoader.displayImageThump(data.getImages(),holder.rci_bg_pic);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundCornerImageView headUrl;
        TextView name;
        TextView content;
        TextView num;
        TextView time;
        TextView tv_voicetime;
        RoundCornerImageView rci_bg_pic;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(ChannelItemData data);

        void onPlayClick(View v, ChannelItemData data);
    }
}
