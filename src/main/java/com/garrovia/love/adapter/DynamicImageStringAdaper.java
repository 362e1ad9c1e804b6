/*
 * Shows a list of image url strings as square thumbnails, each a third of a width taken from the
 * activity's display metrics. The constructor works out that width itself instead of using the
 * windowWidth argument. Because it casts the context, the context must be an Activity. The delete
 * badge in the shared dynamic_image_item layout is always hidden. Any exception or
 * OutOfMemoryError while binding is swallowed without logging.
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

public class DynamicImageStringAdaper extends MyBaseAdapter {
	private Context context;
	private MyImageLoader myImageLoader;
	ViewHolder viewHolder;
	private FrameLayout.LayoutParams layoutParams;
	private int windowWidth;
	@Override
	public int getCount() {
		return super.getCount();
	}

	public DynamicImageStringAdaper(Context context,int windowWidth) {
		super(context);
		this.context = context;
		this.windowWidth = windowWidth;
		// The width is the first value from decodeDisplayMetrics minus 20 dp converted to pixels.
		// For example, 1080 minus 60 gives 1020. A context that is not an Activity throws
		// ClassCastException here.
		this.windowWidth = DensityUtil.decodeDisplayMetrics((Activity) context)[0]-DensityUtil.dip2px(20.0f);
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageDel = (ImageView) convertView.findViewById(R.id.img_del);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			// Integer division drops the remainder, so 1020 gives 340-pixel squares and 1000 gives
			// 333.
			layoutParams = new FrameLayout.LayoutParams(windowWidth/3, windowWidth/3);
			viewHolder.imageView.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// Items must be Strings. Any other type throws here and is silently skipped.
			String imageLocal = (String) getData().get(position);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageDel.setVisibility(View.GONE);
			myImageLoader.displayImageThump(imageLocal, viewHolder.imageView);
		} catch (Exception e) {
		}catch(OutOfMemoryError error){

		}

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		ImageView imageDel;
	}
}
