/*
 * Fills the red packet list of a channel row: each row shows a packet's photo and message, with a
 * fixed greeting when the message is empty. Rows are recycled through the view's tag, and the data
 * comes from MyBaseAdapter's list, which ChannelRecyclerAdapter replaces on each bind.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.RedPackageData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.RoundCornerImageView;

public class ChannelRedBagAdaper extends MyBaseAdapter {
    private FrameLayout.LayoutParams layoutParams;
    ViewHolder viewHolder;
    private Context context;
    private MyImageLoader myImageLoader;

    @Override
    public int getCount() {
        return super.getCount();
    }

    public ChannelRedBagAdaper(Context context) {
        super(context);
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_redbag_item, null);
            viewHolder = new ViewHolder();
            viewHolder.head_img = (RoundCornerImageView)convertView.findViewById(R.id.head_img);
            viewHolder.tv_remark = (TextView)convertView.findViewById(R.id.tv_remark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Entries must be RedPackageData; a failed cast or a null message is caught and
            // printed, and the row returns with whatever it showed before.
            RedPackageData redPackage = (RedPackageData) getData().get(position);
            myImageLoader.displayImageThump(redPackage.getPhoto(), viewHolder.head_img);
            viewHolder.tv_remark.setText(redPackage.getMsg().equals("")?"恭喜发财，大吉大利":redPackage.getMsg());
            // Caps the text width at a third of the screen; the context must be an Activity for
            // this cast.
            viewHolder.tv_remark.setMaxWidth(DensityUtil.decodeDisplayMetrics((Activity) context)[0]/3);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
        return convertView;
    }
    static class ViewHolder {
        RoundCornerImageView head_img;
        TextView tv_remark;
    }
}
