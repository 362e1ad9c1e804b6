/*
 * Binds a feed of ChannelItemData posts in a RecyclerView. Each row shows the author's avatar,
 * nickname, time, emoji-rendered text, like and comment counts, and a nested grid of the post's
 * pictures. Each holder owns a RoundImageStringAdaper and a URL list, created once in
 * onCreateViewHolder and refilled on every bind by splitting the post's comma-separated image
 * string. Taps open another user's profile from the avatar, a full-screen image viewer from the
 * grid, or the optional listener from the row. addAll and clear change the backing list and
 * refresh every row.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PhotoDynamicRecyclerAdapter<T> extends RecyclerView.Adapter<PhotoDynamicRecyclerAdapter.ViewHolder> {
    /**
     * getData returns this same list, so edits made through it raise no change notification.
     */
    private List<T> list = new ArrayList<>();
    private Context context;
    private int width;
    private MyImageLoader myImageLoader;
    private OnItemClickLitener mOnItemClickLitener;

    public PhotoDynamicRecyclerAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        // Grid edge is the first value from decodeDisplayMetrics minus DensityUtil.dip2px(75). If
        // that call returns 225 on a 1080px screen, the grid is 855px square. The context must be
        // an Activity or the cast throws.
        width = DensityUtil.decodeDisplayMetrics((Activity) context)[0]-DensityUtil.dip2px(75);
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
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_photo, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // One URL list per holder. The image-viewer click handler reads this exact object, so bind
        // refills it rather than replacing it.
        holder.imageUrlList = new ArrayList<>();
        holder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.content = (TextView) convertView.findViewById(R.id.content);
        holder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
        holder.great = (TextView) convertView.findViewById(R.id.great);
        holder.comment= (TextView) convertView.findViewById(R.id.comment);
        holder.gallerylistview = (GridViewInScrollView) convertView
                .findViewById(R.id.gallerylistview);
        // The picture grid is fixed to a width-by-width square, whatever the number of pictures.
        LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(width, width);
        holder.gallerylistview.setLayoutParams(largeImageParm);
        // Each holder gets its own nested adapter, so recycled rows never share grid contents.
        holder.userDynamicAdaper = new RoundImageStringAdaper(context, width, 5);
        holder.gallerylistview.setAdapter(holder.userDynamicAdaper);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The cast assumes the list holds ChannelItemData, whatever T is.
        final ChannelItemData data = (ChannelItemData) list.get(position);
        myImageLoader.displayImageThump(data.getPhoto(), holder.headUrl);
        holder.headUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only for someone else: when nobody is logged in, or when the
                // post's account differs from the logged-in one. Tapping your own avatar does
                // nothing.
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

        // Attached only if a listener was set before this bind. Rows bound earlier get it only
        // when they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
        }

        // SmileUtils turns the raw content into a Spannable, and BufferType.SPANNABLE keeps those
        // spans when the text is set.
        Spannable span = SmileUtils.getSmiledText(context, data.getContent());
        holder.content.setText(span, TextView.BufferType.SPANNABLE);
        holder.content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        holder.time.setText(DateUtils.formatDate(data.getCreateTime()));

        // Concatenating with an empty string passes the count as text rather than as a number.
        holder.great.setText(""+data.getGreatNum());
        holder.comment.setText(""+data.getCommentNum());

        holder.gallerylistview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(context,
                                DragImageActivity.class);
                        // The viewer gets the whole URL list plus the tapped index. The list is
                        // read at click time, so it reflects the latest bind of this holder.
                        intent.putExtra("imgList", (ArrayList<String>) holder.imageUrlList);
                        intent.putExtra("selectPosition", position);
                        context.startActivity(intent);
                    }
                });
        // Holders are recycled, so the list is cleared first; otherwise the previous post's
        // pictures would pile up.
        holder.imageUrlList.clear();
        if (data.getImages() != null && !data.getImages().isEmpty()) {
            holder.gallerylistview.setVisibility(View.VISIBLE);
            // For example, "a.jpg,b.jpg" yields two cells. A null or empty field hides the grid
            // and leaves the list empty.
            String[] arr = data.getImages().split(",");
            for (String str : arr) {
                holder.imageUrlList.add(str);
            }
        } else {
            holder.gallerylistview.setVisibility(View.GONE);
        }
        // Runs even when the grid is hidden, so the nested adapter is emptied as well.
        showPicGalarry(holder, holder.imageUrlList);
    }

    private void showPicGalarry(ViewHolder holder, List<String> list) {
        // One picture spans a single column. Any other count uses three columns, so 4 pictures
        // fill a row of 3 and a row of 1.
        if (list.size() == 1)
            holder.gallerylistview.setNumColumns(1);
        else
            holder.gallerylistview.setNumColumns(3);
        // The nested adapter's list is cleared directly and then refilled through its addAll.
        holder.userDynamicAdaper.getData().clear();
        holder.userDynamicAdaper.addAll(list);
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

        TextView comment,great;

        GridViewInScrollView gallerylistview;
        List<String> imageUrlList;
        RoundImageStringAdaper userDynamicAdaper;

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
