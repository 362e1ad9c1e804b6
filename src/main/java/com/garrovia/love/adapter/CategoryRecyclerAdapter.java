/*
 * Shows a RecyclerView of categories behind a fixed header row. Position 0 is a tip text whose
 * first four characters are replaced by an image, and every later position maps to list index
 * position minus one. Each category row shows its name, a collect star, a delete icon on the
 * user's own categories, a like count, an update time and up to three preview tiles built from the
 * category's dynamics. The item, collect and delete callbacks receive the CategoryListItem and its
 * list index, and tile taps open DynamicAllListActivity for that category.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.DynamicAllListActivity;
import com.garrovia.love.model.CategoryListItem;
import com.garrovia.love.model.DynamicListItem;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CategoryRecyclerAdapter<T> extends RecyclerView.Adapter<CategoryRecyclerAdapter.ViewHolder> {
    private Context context;
    private List<T> list = new ArrayList<>();
    private OnItemClickLitener mOnItemClickLitener;
    private OnCollectClickListener mOnCollectClickListener;
    private MyImageLoader myImageLoader;
    /**
     * When true, the delete icon stays hidden on every row, because it is shown only when this
     * flag is false.
     */
    private boolean isCollect;

    public CategoryRecyclerAdapter(Context context, boolean isCollect) {
        this.context = context;
        this.isCollect = isCollect;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    /**
     * A null collection is ignored; otherwise the items are appended and the whole list is
     * refreshed, header included.
     */
    public void addAll(Collection<? extends T> collection){
        if (collection != null){
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, whose indices are the ones handed to the callbacks, that
     * is, adapter position minus one.
     */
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
        ViewHolder holder ;
        // getItemViewType returns the position, so type 0 belongs only to the header and every
        // other value gets the category row layout.
        if(viewType == 0){
            convertView = LayoutInflater.from(context).inflate(R.layout.category_list_tip, parent, false);
            holder = new ViewHolder(convertView);
            holder.tip = (TextView) convertView.findViewById(R.id.tip);
            // The side margins are one twenty-first of the first value DensityUtil returns; for a
            // 1080 px wide screen that is 1080 / 21 = 51 px on each side. The context must be an
            // Activity because it is cast here and again during binding.
            int windowWidth = DensityUtil.decodeDisplayMetrics((Activity) context)[0];
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(windowWidth / 21, 0, windowWidth / 21, 0);

            SpannableString msp = new SpannableString(context.getResources().getString(R.string.head_word));
            Drawable drawable = context.getResources().getDrawable(R.drawable.head_word);
            // ImageSpan draws the drawable within its bounds, so the bounds are set to the
            // intrinsic size; otherwise the image would be drawn with zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The span covers characters 0 to 4 of the head_word string, so that string needs at
            // least four characters or setSpan throws.
            msp.setSpan(new ImageSpan(drawable),0, 4,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tip.setText(msp);

            holder.tip.setLayoutParams(layoutParams);
        }else{
            // Every position other than 0 uses the row layout, whose child views are looked up
            // once here and kept in the holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.category_list_item, parent, false);
            holder = new ViewHolder(convertView);
            holder.categoryNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.collectImg = (ImageView) convertView.findViewById(R.id.collect_iv);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_iv);
            holder.greatTv = (TextView) convertView.findViewById(R.id.great_tv);

            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.img3);

            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);

            holder.timeText = (TextView) convertView.findViewById(R.id.time);

            holder.ll_dynamic_item = (LinearLayout) convertView.findViewById(R.id.ll_dynamic_item);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The header needs no binding. Any other position reads list index position minus one, so
        // position 3 shows the category at index 2.
        if(position != 0) {
            final CategoryListItem data = (CategoryListItem) list.get(position - 1);
            holder.categoryNameText.setText(data.getName());
            holder.categoryNameText.setTag(data.getId());
            if(mOnItemClickLitener!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(data);
                    }
                });
            }

            // A non-null collect time marks the category as collected and picks the filled star;
            // otherwise the empty star is shown.
            if (data.getCollectTime() != null){
                holder.collectImg.setImageResource(R.drawable.icon_stars_2);
            }else {
                holder.collectImg.setImageResource(R.drawable.icon_stars_1);
            }
            // The collect callback is invoked directly, so setOnCollectClickListener has to be
            // called before a star can be tapped.
            holder.collectImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is position minus one as captured when the row was bound, which is
                    // the item's index in getData.
                    mOnCollectClickListener.onCollectClick(data, position - 1);
                }
            });

            // The icon is hidden first so a rebound holder drops it. It is shown again only for a
            // logged-in user who owns the category and only when the adapter is not in collect
            // mode.
            if(MyApplication.userData != null) {
                holder.deleteImg.setVisibility(View.GONE);
                if(!isCollect && data.getUserAccount().equals(MyApplication.userData.getAccount())){
                    holder.deleteImg.setVisibility(View.VISIBLE);
                    holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnCollectClickListener.onDeleteClick(data, position - 1);
                        }
                    });
                }
            }else {
                holder.deleteImg.setVisibility(View.GONE);
            }
            // Concatenating with "" turns the count into text, because setText with an int would
            // be read as a resource id.
            holder.greatTv.setText(""+data.getGreatNum());
            // The update time is parsed with the pattern yyyy-MM-dd HH:mm:ss and then reformatted
            // by DateUtils.getTimestampString for display.
            holder.timeText.setText(DateUtils.getTimestampString(DateUtils.StringToDate(data.getUpdateTime(),"yyyy-MM-dd HH:mm:ss")));

            // All six tiles start hidden on every bind, so tiles from an earlier bind do not
            // linger. The loop below makes visible one tile per existing dynamic, at most three.
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
            holder.img3.setVisibility(View.GONE);

            holder.tv1.setVisibility(View.GONE);
            holder.tv2.setVisibility(View.GONE);
            holder.tv3.setVisibility(View.GONE);
            // Tile sizes come from the screen width minus 20 dp. If that leaves 1020 px, llParm
            // makes the preview row 340 px tall, a third of the width.
            int windowWidth=DensityUtil.decodeDisplayMetrics((Activity) context)[0]-DensityUtil.dip2px(20.0F);
            LinearLayout.LayoutParams llParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,windowWidth/3);
            LinearLayout.LayoutParams llParm1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,windowWidth/2);
            // Both tile params use width 0 and weight 1, so the visible tiles split the row width
            // equally. largeImageParm gets a 2 px right margin as a gap, while largeImageParm1 has
            // none. Each params object is shared by several views.
            LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
            LinearLayout.LayoutParams largeImageParm1 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
            largeImageParm.setMargins(0, 0, 2, 0);
            List<DynamicListItem> dynameics = data.getDynamics();
            // Up to three preview tiles: text entries show as colored text, others as their first image
            for (int i = 0; i < dynameics.size(); i++) {
                DynamicListItem item = dynameics.get(i);
                // A dynamic whose images string is null or empty becomes a text tile: its content
                // passes through SmileUtils to render emoticons and is drawn in white on its
                // background color.
                if(item.getImages()==null||item.getImages().equals("")){
                    holder.ll_dynamic_item.setLayoutParams(llParm);
                    holder.img1.setLayoutParams(largeImageParm);
                    holder.img2.setLayoutParams(largeImageParm);
                    holder.img3.setLayoutParams(largeImageParm1);
                    // The loop index picks the slot: entry 0 fills tile 1, entry 1 fills tile 2
                    // and entry 2 fills tile 3. Entries from index 3 on match no branch and only
                    // reapply the layout params.
                    if(i==0) {
                        holder.img1.setVisibility(View.GONE);
                        holder.tv1.setVisibility(View.VISIBLE);
                        holder.tv1.setGravity(Gravity.CENTER);
                        holder.tv1.setTextColor(context.getResources().getColor(R.color.white));
                        // A background must be a string Color.parseColor accepts, such as
                        // "#FF8800". When it is null or empty, MyApplication.randromColorLocal
                        // supplies the color instead.
                        if(item.getBackground() != null && !item.getBackground().equals("")) {
                            holder.tv1.setBackgroundColor(Color.parseColor(item.getBackground()));
                        }else {
                            holder.tv1.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
                        }
                        Spannable span = SmileUtils.getSmiledText(context, item.getContent());
                        holder.tv1.setText(span, TextView.BufferType.SPANNABLE);
                        // Every tile tap, text or image, opens DynamicAllListActivity with the
                        // category's id and name as categoryId and categoryName.
                        holder.tv1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, DynamicAllListActivity.class);
                                intent.putExtra("categoryId", data.getId());
                                intent.putExtra("categoryName", data.getName());
                                context.startActivity(intent);
                            }
                        });
                        // The first tile takes largeImageParm, so it keeps the 2 px gap before the
                        // next tile.
                        holder.tv1.setLayoutParams(largeImageParm);
                    }else if(i==1) {
                        holder.img2.setVisibility(View.GONE);
                        holder.tv2.setVisibility(View.VISIBLE);
                        Spannable span = SmileUtils.getSmiledText(context, item.getContent());
                        holder.tv2.setText(span, TextView.BufferType.SPANNABLE);
                        holder.tv2.setGravity(Gravity.CENTER);
                        holder.tv2.setTextColor(context.getResources().getColor(R.color.white));
                        if(item.getBackground() != null && !item.getBackground().equals("")) {
                            holder.tv2.setBackgroundColor(Color.parseColor(item.getBackground()));
                        }else {
                            holder.tv2.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
                        }
                        holder.tv2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, DynamicAllListActivity.class);
                                intent.putExtra("categoryId", data.getId());
                                intent.putExtra("categoryName", data.getName());
                                context.startActivity(intent);
                            }
                        });
                        holder.tv2.setLayoutParams(largeImageParm);
                    }else if(i==2) {
                        holder.img3.setVisibility(View.GONE);
                        holder.tv3.setVisibility(View.VISIBLE);
                        Spannable span = SmileUtils.getSmiledText(context, item.getContent());
                        holder.tv3.setText(span, TextView.BufferType.SPANNABLE);
                        holder.tv3.setGravity(Gravity.CENTER);
                        holder.tv3.setTextColor(context.getResources().getColor(R.color.white));
                        if(item.getBackground() != null && !item.getBackground().equals("")) {
                            holder.tv3.setBackgroundColor(Color.parseColor(item.getBackground()));
                        }else {
                            holder.tv3.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
                        }
                        holder.tv3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, DynamicAllListActivity.class);
                                intent.putExtra("categoryId", data.getId());
                                intent.putExtra("categoryName", data.getName());
                                context.startActivity(intent);
                            }
                        });
                        // The third tile takes largeImageParm1, so it has no right margin and ends
                        // flush with the row.
                        holder.tv3.setLayoutParams(largeImageParm1);
                    }
                }else{
                    // The images field is a comma-separated list, and only its first entry is
                    // loaded into a tile; "a.jpg,b.jpg" shows a.jpg.
                    String[] arr = item.getImages().split(",");
                    holder.ll_dynamic_item.setLayoutParams(llParm);
                    // With a single dynamic, img1 is aligned to the start using FIT_START; with
                    // more than one, it is cropped to fill using CENTER_CROP. Only img1's scale
                    // type is changed here.
                    if(dynameics.size()==1) {
                        holder.img1.setScaleType(ImageView.ScaleType.FIT_START);
                    }else {
                        holder.img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    holder.img1.setLayoutParams(largeImageParm);
                    holder.img2.setLayoutParams(largeImageParm);
                    holder.img3.setLayoutParams(largeImageParm1);
                    if (i == 0) {
                        holder.tv1.setVisibility(View.GONE);
                        holder.img1.setVisibility(View.VISIBLE);
                        myImageLoader.displayImageThump(arr[0], holder.img1);
                        holder.img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, DynamicAllListActivity.class);
                                intent.putExtra("categoryId", data.getId());
                                intent.putExtra("categoryName", data.getName());
                                context.startActivity(intent);
                            }
                        });
                    } else if (i == 1) {
                        holder.tv2.setVisibility(View.GONE);
                        holder.img2.setVisibility(View.VISIBLE);
                        myImageLoader.displayImageThump(arr[0], holder.img2);
                        holder.img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, DynamicAllListActivity.class);
                                intent.putExtra("categoryId", data.getId());
                                intent.putExtra("categoryName", data.getName());
                                context.startActivity(intent);
                            }
                        });
                    } else if(i == 2){
                        holder.tv3.setVisibility(View.GONE);
                        holder.img3.setVisibility(View.VISIBLE);
                        myImageLoader.displayImageThump(arr[0], holder.img3);
                        holder.img3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, DynamicAllListActivity.class);
                                intent.putExtra("categoryId", data.getId());
                                intent.putExtra("categoryName", data.getName());
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the type means RecyclerView reuses a holder only for the same
        // position, and only position 0 gets the header layout.
        return position;
    }

    @Override
    public int getItemCount() {
        // The extra count is for the header, so an empty list still shows the tip row.
        return list.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryNameText;
        ImageView collectImg;
        ImageView deleteImg;
        TextView greatTv;
        TextView timeText;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tip;
        LinearLayout ll_dynamic_item;

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * This callback receives taps on the whole row, but only rows bound after
     * setOnItemClickLitener get the handler.
     */
    public interface OnItemClickLitener{
        public void onItemClick(CategoryListItem data);
    }

    /**
     * Both callbacks receive the item and its index in getData's list, not the adapter position.
     */
    public interface OnCollectClickListener{
        public void onCollectClick(CategoryListItem data, int index);
        public void onDeleteClick(CategoryListItem data, int index);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnCollectClickListener(OnCollectClickListener mOnCollectClickListener){
        this.mOnCollectClickListener = mOnCollectClickListener;
    }
}
