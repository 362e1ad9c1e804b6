/*
 * Shows GalleryData items as square picture cells in a grid, inflating each cell once and reusing
 * it through a holder kept in the view's tag. In edit mode an item whose URL is "add" becomes the
 * add-photo tile. Every other item shows its in-memory bitmap if it has one, and otherwise a
 * thumbnail loaded by URL. Outside edit mode every item is loaded by URL. Items come from the
 * MyBaseAdapter base list through getData().
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrovia.love.R;
import com.garrovia.love.model.GalleryData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.RoundCornerImageView;

public class PhotoDynamicImageAdaper extends MyBaseAdapter {

	/**
	 * Photo limit. The add tile switches to the second drawable URI only when the list, add tile
	 * included, holds more than this. For example, 10 entries against 9 picks imageUri2.
	 */
	public static final int MAXPHOTONUM = 9;
	private FrameLayout.LayoutParams layoutParams;
	private Context context;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the cell being bound
	 * right now.
	 */
	ViewHolder viewHolder;
	private MyImageLoader myImageLoader ;
	private String imageUri = "drawable://2130837798";
	private String imageUri2 = "drawable://2130837799";
	private int  windowWidth;
	private boolean isEdit;
	public PhotoDynamicImageAdaper(Context context, int windowWidth,boolean isEdit) {
		super(context);
		this.context = context;
		this.windowWidth = windowWidth;
		this.isEdit = isEdit;
		myImageLoader =  new MyImageLoader(R.drawable.icon_add_photo_1);
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_dynamic_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (RoundCornerImageView) convertView
					.findViewById(R.id.image);
			// New cells get a windowWidth-by-windowWidth square; recycled cells keep the params
			// set here.
			layoutParams = new FrameLayout.LayoutParams(
					windowWidth,windowWidth);
			viewHolder.imageView.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// The cast assumes every item is GalleryData. A wrong type or a bad position throws
			// into the catch below, and the cell keeps whatever it showed before.
			GalleryData imageLocal = (GalleryData) getData().get(position);
			if(isEdit){
				// Reset to add_pic first so a recycled cell never keeps the previous item's
				// picture.
				viewHolder.imageView.setImageResource(R.drawable.add_pic);
				if(!(imageLocal.getUrl().equals("add"))){
					if(imageLocal.getBitmap() != null){
						viewHolder.imageView.setImageBitmap(imageLocal.getBitmap());
					} else {
						myImageLoader.displayImageThump(imageLocal.getUrl(), viewHolder.imageView);
					}
				} else {
					// the "add" placeholder switches image once the photo limit is exceeded
					if(getData().size() > MAXPHOTONUM){
						myImageLoader.displayImageThump(imageUri2, viewHolder.imageView);
					} else {
						myImageLoader.displayImageThump(imageUri, viewHolder.imageView);
					}
				}
			} else {
				myImageLoader.displayImageThump(imageLocal.getUrl(), viewHolder.imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
		}

		return convertView;
	}

	static class ViewHolder {
		RoundCornerImageView imageView;
	}

}
