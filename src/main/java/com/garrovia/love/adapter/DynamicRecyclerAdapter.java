/*
 * Binds posts to a RecyclerView, each with an avatar, nickname, relative time, smiley text, like
 * and comment counts, and a square image grid. onCreateViewHolder builds each holder once with its
 * own RoundImageStringAdaper and URL list. onBindViewHolder then resets every view a post
 * controls, so recycled holders show nothing of an earlier post. An avatar click opens the
 * poster's profile, a grid click opens DragImageActivity at the tapped image, and a row click goes
 * to the optional listener. addAll and clear notify the whole data set, so every row is rebound.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.DragImageActivity;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.model.DynamicListItem;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Dynamics of one category. Every element must be a DynamicListItem, because onBindViewHolder
 * casts it. The name view carries the dynamic id as its tag, which the item click reads.
 */
public class DynamicRecyclerAdapter<T> extends RecyclerView.Adapter<DynamicRecyclerAdapter.ViewHolder> {
    private List<T> list = new ArrayList<>();
    private Context context;
    /**
     * The width is in pixels and is computed once. It is the side of the image grid and the base
     * for a text card's minimum height.
     */
    private int width;
    private MyImageLoader myImageLoader;
    private OnItemClickLitener mOnItemClickLitener;

    public DynamicRecyclerAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        // The context must be an Activity. The width is the screen width minus dip2px(75), the
        // side of the square image grid.
        width = DensityUtil.decodeDisplayMetrics((Activity) context)[0] - DensityUtil.dip2px(75);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list. Changes made through it are not announced to the RecyclerView.
     */
    public List<T> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_photo, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // Each holder owns one URL list, which is refilled on every bind. The grid click reads
        // this list when it fires, so it always matches the post now bound.
        holder.imageUrlList = new ArrayList<>();
        holder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.content = (TextView) convertView.findViewById(R.id.content);
        holder.great = (TextView) convertView.findViewById(R.id.great);
        holder.comment = (TextView) convertView.findViewById(R.id.comment);
        holder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
        // The grid is a fixed width-by-width square whatever the number of images.
        holder.gallerylistview.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        // The inner adapter is created once per holder and only refilled when the holder is
        // rebound.
        holder.userDynamicAdaper = new RoundImageStringAdaper(context, width, 5);
        holder.gallerylistview.setAdapter(holder.userDynamicAdaper);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item is final because the click listeners below use it after this method returns.
        final DynamicListItem data = (DynamicListItem) list.get(position);
        myImageLoader.displayImageThump(data.getPhoto(), holder.headUrl);
        holder.headUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile only for another user's dynamic, or whenever nobody is logged in.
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

        // The handler is set only if a listener exists when the row is bound. The position it
        // captures stays correct because every data change here rebinds all rows.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
        }

        // SmileUtils turns the text into a Spannable, and the SPANNABLE buffer type keeps its
        // spans editable in the TextView.
        Spannable span = SmileUtils.getSmiledText(context, data.getContent());
        holder.content.setText(span, TextView.BufferType.SPANNABLE);
        // A dynamic without images is a text card: centred white text on its background colour
        // (or a random one). Recycled holders get the plain look back otherwise.
        if (data.getImages() == null || data.getImages().isEmpty()) {
            // The padding is 10 raw pixels, not dp.
            holder.content.setPadding(10, 10, 10, 10);
            if (data.getBackground() != null && !data.getBackground().equals("")) {
                // Color.parseColor takes forms such as "#FF8800" or "#80FF8800" and throws
                // IllegalArgumentException on text it cannot read.
                holder.content.setBackgroundColor(Color.parseColor(data.getBackground()));
            } else {
                holder.content.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
            }
            holder.content.setTextColor(context.getResources().getColor(R.color.white));
            holder.content.setGravity(Gravity.CENTER);
            // The minimum height is a third of the grid side, so a width of 900 px gives 300 px.
            holder.content.setMinHeight(width / 3);
        } else {
            holder.content.setPadding(0, 0, 0, 0);
            holder.content.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.content.setTextColor(context.getResources().getColor(R.color.black));
            holder.content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            holder.content.setMinHeight(0);
        }
        // createTime must match "yyyy-MM-dd HH:mm:ss".
        holder.time.setText(DateUtils.getTimeFormatText(
                DateUtils.StringToDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
        // The concatenation with "" keeps setText(int) from reading the number as a resource id.
        holder.great.setText("" + data.getGreatNum());
        holder.comment.setText("" + data.getCommentNum());

        // Inside this listener, position is the tapped grid cell, which hides the outer row
        // position of the same name.
        holder.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DragImageActivity.class);
                // The cast holds because onCreateViewHolder creates the list as an ArrayList,
                // which putExtra can carry as Serializable.
                intent.putExtra("imgList", (ArrayList<String>) holder.imageUrlList);
                intent.putExtra("selectPosition", position);
                context.startActivity(intent);
            }
        });
        // The list is cleared first so a recycled holder does not keep the URLs of its previous
        // post.
        holder.imageUrlList.clear();
        if (data.getImages() != null && !data.getImages().isEmpty()) {
            holder.gallerylistview.setVisibility(View.VISIBLE);
            // The images field is comma-separated, so "a.jpg,b.jpg" gives two URLs. String.split
            // drops trailing empty parts, so "a.jpg," gives one.
            for (String str : data.getImages().split(",")) {
                holder.imageUrlList.add(str);
            }
        } else {
            holder.gallerylistview.setVisibility(View.GONE);
        }
        // A single image gets one full-width column, any other count 3 columns.
        holder.gallerylistview.setNumColumns(holder.imageUrlList.size() == 1 ? 1 : 3);
        // The inner list is emptied first so that addAll does not append to the previous post's
        // images.
        holder.userDynamicAdaper.getData().clear();
        holder.userDynamicAdaper.addAll(holder.imageUrlList);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The fields are filled by onCreateViewHolder, not by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundCornerImageView headUrl;
        TextView name;
        TextView time;
        TextView content;
        TextView great, comment;
        GridViewInScrollView gallerylistview;
        List<String> imageUrlList;
        RoundImageStringAdaper userDynamicAdaper;

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Rows bound before this call get the listener only when they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
