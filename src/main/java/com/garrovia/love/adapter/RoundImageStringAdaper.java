/*
 * Shows a list of image URL strings as square thumbnails, each loaded through MyImageLoader with a
 * default placeholder. The cell size comes from the window width and border passed to the
 * constructor.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrovia.love.R;
import com.garrovia.love.tools.MyImageLoader;

public class RoundImageStringAdaper extends MyBaseAdapter{

	private Context context;
	ViewHolder viewHolder;
	private int windowWidth;
	private int border;
	private FrameLayout.LayoutParams layoutParams;
	private MyImageLoader myImageLoader;

	public int getCount() { 		
		return super.getCount();
	}
	
	public RoundImageStringAdaper(Context context, int windowWidth, int border) { 
		super(context);
		this.context = context;
		this.windowWidth = windowWidth; 
		this.border = border;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String image;     

		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_dynamic_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image); // 图片

			// Each side is a third of the window width minus the border, e.g. 1080 and 12 give 348
			// px; it is set only on inflation, and reused rows keep it.
			layoutParams = new FrameLayout.LayoutParams((windowWidth / 3) - border, (windowWidth / 3) - border);
			viewHolder.imageView.setLayoutParams(layoutParams);
			
			convertView.setTag(viewHolder);	
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Failures, including out-of-memory errors while loading, are ignored and the row is
		// returned as it is.
		try {
			image = (String) getData().get(position);
			
			myImageLoader.displayImageThump(image, viewHolder.imageView);
		} catch (Exception e) {
		} catch (OutOfMemoryError oom) {
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
	}
}
