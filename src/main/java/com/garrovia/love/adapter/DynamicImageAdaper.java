/*
 * Shows GalleryData items as square images that are windowWidth pixels on each side, either for
 * viewing or for editing a photo set. In edit mode, an item whose url is the literal "add" shows
 * the add_pic tile with no delete badge. Every other item shows the delete badge and its in-memory
 * bitmap, or the image loaded from its url when it has no bitmap. Outside edit mode, every item
 * loads from its url and the badge is hidden. Exceptions are printed, an OutOfMemoryError is
 * ignored, and the row is returned in whatever state it had reached.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrovia.love.R;
import com.garrovia.love.model.GalleryData;
import com.garrovia.love.tools.MyImageLoader;

public class DynamicImageAdaper extends MyBaseAdapter {
	private Context context;
	private MyImageLoader myImageLoader;
	ViewHolder viewHolder;
	private FrameLayout.LayoutParams layoutParams;
	/**
	 * Used unchanged as both the width and height of each image, so a value of 300 gives
	 * 300×300-pixel cells.
	 */
	private int windowWidth;
	/**
	 * Fixed at construction; it decides which of the two binding branches every row uses.
	 */
	private boolean isEdit;
	public static final int MAXPHOTONUM = 12;
	@Override
	public int getCount() {
		return super.getCount();
	}

	public DynamicImageAdaper(Context context,int windowWidth,boolean isEdit) {
		super(context);
		this.context = context;
		this.windowWidth = windowWidth;
		this.isEdit = isEdit;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageDel = (ImageView) convertView.findViewById(R.id.img_del);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			// New params are built only for a newly inflated row. Recycled rows keep the size they
			// were given then.
			layoutParams = new FrameLayout.LayoutParams(windowWidth, windowWidth);
			viewHolder.imageView.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			GalleryData imageLocal = (GalleryData) getData().get(position);
			if (isEdit) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
				// A null url throws here and is caught below, which leaves the row unbound.
				if(!imageLocal.getUrl().equals("add")){
					viewHolder.imageDel.setVisibility(View.VISIBLE);
					// A bitmap held in memory takes priority over loading by url.
					if(imageLocal.getBitmap()!=null){
						viewHolder.imageView.setImageBitmap(imageLocal.getBitmap());
					}else{
						myImageLoader.displayImageThump(imageLocal.getUrl(), viewHolder.imageView);
					}
				}else{
					viewHolder.imageDel.setVisibility(View.GONE);
					viewHolder.imageView.setImageResource(R.drawable.add_pic);
				}
			}else{
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.imageDel.setVisibility(View.GONE);
				myImageLoader.displayImageThump(imageLocal.getUrl(), viewHolder.imageView);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError error){

		}

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		ImageView imageDel;
	}
}
