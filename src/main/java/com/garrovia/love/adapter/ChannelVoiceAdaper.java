/*
 * Fills a channel row's thumbnail grid with square images loaded from the URL strings in
 * MyBaseAdapter's list. A flag fixed at construction decides whether every cell hides its play
 * icon (photos) or shows it (audio), and ChannelRecyclerAdapter replaces the list on each bind.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrovia.love.R;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.RoundCornerImageView;

public class ChannelVoiceAdaper extends MyBaseAdapter {
    ViewHolder viewHolder;
    private Context context;
    private MyImageLoader myImageLoader;
    private FrameLayout.LayoutParams layoutParams;
    private boolean isPhoto;
    private int windowWidth;

    @Override
    public int getCount() {
        return super.getCount();
    }

    public ChannelVoiceAdaper(Context context,boolean isPhoto) {
        super(context);
        this.context = context;
        this.isPhoto=isPhoto;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        windowWidth = DensityUtil.decodeDisplayMetrics((Activity) context)[0];
        // The cell side is a third of the screen width after 85 dp is taken off; at 1080 px with
        // 85 dp as 255 px, that is (1080-255)/3 = 275 px.
        windowWidth=(windowWidth-DensityUtil.dip2px(85))/3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_photo_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (RoundCornerImageView)convertView.findViewById(R.id.image);
            viewHolder.iv_play = (ImageView)convertView.findViewById(R.id.iv_play);
            // The square size is set only when a cell is first inflated; recycled cells keep it.
            layoutParams = new FrameLayout.LayoutParams(windowWidth, windowWidth);
            viewHolder.imageView.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Entries must be Strings; any failure here is caught and printed, leaving the cell
            // with its previous image.
            String imageLocal = (String) getData().get(position);
            myImageLoader.displayImageThump(imageLocal, viewHolder.imageView);
            if (isPhoto){
                viewHolder.iv_play.setVisibility(View.GONE);
            }else{
                viewHolder.iv_play.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
        return convertView;
    }
    static class ViewHolder {
        RoundCornerImageView imageView;
        ImageView iv_play;
    }
}
