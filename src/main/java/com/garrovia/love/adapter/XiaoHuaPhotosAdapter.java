/*
 * Shows each PhotoData of the inherited list as a square tile that loads its URL, with pic_default
 * as the default picture. The tile side is computed once in the constructor and applied only when
 * a row is inflated. A recycled row keeps that size and only gets a new image.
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
import com.garrovia.love.model.PhotoData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;

/**
 * Photos of one beauty entry as square tiles, three to the screen width less 20 dp.
 */
public class XiaoHuaPhotosAdapter extends MyBaseAdapter {
    private Context context;
    private MyImageLoader myImageLoader;
    /**
     * The side is in pixels, and the integer division drops any remainder: 1021 px left over gives
     * 340.
     */
    private int side;

    public XiaoHuaPhotosAdapter(Context context) {
        super(context);
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        // The context must be an Activity. For example, 1080 px at density 3 gives (1080 - 60) / 3.
        side = (DensityUtil.decodeDisplayMetrics((Activity) context)[0] - DensityUtil.dip2px(20)) / 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // The row is inflated with a null root, so the root's layout_ attributes are ignored
            // and the tile size comes from the params set below.
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_image_item, null);
            imageView = (ImageView) convertView.findViewById(R.id.image);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(side, side));
            // The tag holds the ImageView, so a recycled row skips the findViewById lookup.
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        // Every element must be a PhotoData.
        PhotoData photo = (PhotoData) getData().get(position);
        myImageLoader.displayImageThump(photo.getUrl(), imageView);
        return convertView;
    }
}
