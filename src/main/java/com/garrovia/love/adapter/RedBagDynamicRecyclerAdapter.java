/*
 * Binds red-packet feed posts (ChannelItemData) in a RecyclerView. Each row shows an avatar,
 * nickname, time and one text line. That line is the post content if present, otherwise the
 * packet's own message, otherwise a fixed greeting. Avatar taps open another user's profile and
 * row taps go to an optional listener. addAll and clear update the backing list and refresh every
 * row.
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

public class RedBagDynamicRecyclerAdapter<T> extends RecyclerView.Adapter<RedBagDynamicRecyclerAdapter.ViewHolder> {
    private List<T> list = new ArrayList<>();
    private Context context;
    private int width;
    private MyImageLoader myImageLoader;
    private OnItemClickLitener mOnItemClickLitener;

    public RedBagDynamicRecyclerAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        // The cast requires an Activity context.
        width = DensityUtil.decodeDisplayMetrics((Activity) context)[0]-DensityUtil.dip2px(20);
    }

    public void addAll(Collection<? extends T> collection) {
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
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_redbag_dynamic, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.content = (TextView) convertView.findViewById(R.id.tv_content);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast assumes the list holds ChannelItemData, whatever T is.
        final ChannelItemData data = (ChannelItemData) list.get(position);
        myImageLoader.displayImageThump(data.getPhoto(), holder.headUrl);
        holder.headUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when nobody is logged in or the poster is someone else.
                // Your own avatar does nothing.
                if (MyApplication.userData == null
                        || !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
                    Intent intent = new Intent(context, UserInfoChannelActivity.class);
                    intent.putExtra("account", data.getUserAccount());
                    context.startActivity(intent);
                }
            }
        });
        holder.name.setTag(data.getId());
        holder.name.setText(data.getNickName());

        // Attached only if a listener was set before this bind.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
        }
        // Non-empty content wins. Otherwise the red packet's message is shown, and an empty
        // message falls back to the fixed greeting. On that path getRedPackage() must be non-null.
        if(data.getContent()!=null&&!data.getContent().equals("")){
            holder.content.setText(data.getContent());
        }else{
            holder.content.setText(data.getRedPackage().getMsg().equals("")?"恭喜发财，大吉大利":data.getRedPackage().getMsg());
        }
        // Text wraps at a third of the screen width, e.g. 360px on a 1080px screen. It is
        // recomputed on every bind.
        holder.content.setMaxWidth(DensityUtil.decodeDisplayMetrics((Activity) context)[0]/3);
        holder.time.setText(DateUtils.formatDate(data.getCreateTime()));
        holder.content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundCornerImageView headUrl;
        TextView name;
        TextView time;
        TextView content;

        public ViewHolder(View v) {
            super(v);
        }
    }

    public void setOnItemClickLitener(
            OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Called for a tap on a whole row, with that row's post.
     */
    public static interface OnItemClickLitener {
        void onItemClick(ChannelItemData data);
    }
}
