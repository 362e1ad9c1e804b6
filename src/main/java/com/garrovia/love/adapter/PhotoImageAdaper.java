/*
 * Shows PhotoData items as square thumbnails in a grid, inflating each cell once and reusing it
 * through a holder stored in the view's tag. Each cell is windowWidth pixels on a side, and its
 * picture is loaded by URL through one shared MyImageLoader. Items come from the MyBaseAdapter
 * base list.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrovia.love.R;
import com.garrovia.love.model.PhotoData;
import com.garrovia.love.tools.MyImageLoader;

public class PhotoImageAdaper extends MyBaseAdapter {
	
	private FrameLayout.LayoutParams layoutParams;
	ViewHolder viewHolder;
	private Context context;
	private MyImageLoader myImageLoader ;
	
	private int  windowWidth;
	
	@Override
	public int getCount() {
		return super.getCount();
	}

	public PhotoImageAdaper(Context context, int windowWidth) {
		super(context);
		this.context = context;
		this.windowWidth = windowWidth;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			// Only freshly inflated cells get the square size; recycled cells already carry it.
			layoutParams = new FrameLayout.LayoutParams(windowWidth,windowWidth);
			viewHolder.imageView.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try{
			// A non-PhotoData item or a bad position throws here and is caught, so the cell keeps
			// its previous image.
			PhotoData imageLocal = (PhotoData) getData().get(position);
			myImageLoader.displayImageThump(imageLocal.getUrl(), viewHolder.imageView);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imageView;
	}
	
}
