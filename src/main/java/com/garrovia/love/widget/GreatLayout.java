/*
 * Shows either a remotely loaded photo or a fixed icon in an inflated layout, switching which one
 * is visible. setPhoto hides the icon and loads the photo's URL as a thumbnail, and setIcon
 * reverses the two visibilities.
 */
package com.garrovia.love.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrovia.love.R;
import com.garrovia.love.model.Great;
import com.garrovia.love.tools.MyImageLoader;

public class GreatLayout extends LinearLayout{
	private Context context;
	private ImageView photo;
	private ImageView great_icon;
	private MyImageLoader myImageLoader;
	private LinearLayout greatLayout;
	public GreatLayout(Context context) {
		super(context);
		this.context = context;
		initView();
		// Assigned after initView, which does not use it; only setPhoto reads it.
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}
	
	public GreatLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initView();
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}
	
	public GreatLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		initView();
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}
	
	private void initView(){
		greatLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.great_layout, this);
		photo = (ImageView) findViewById(R.id.great_photo);
		great_icon = (ImageView) findViewById(R.id.great_icon);
	}
	
	public void setPhoto(Great great){
		// Both visibility calls run before the null check, so the inflated layout must contain
		// great_photo and great_icon.
		great_icon.setVisibility(GONE);
		photo.setVisibility(VISIBLE);
		if (null != photo) {
			photo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			// great must be non-null, since its getter is called directly.
			myImageLoader.displayImageThump(great.getPhoto(), photo);
		}
	}
	
	/**
	 * Only visibility changes, so the image last loaded into photo stays in place for a later
	 * setPhoto to replace.
	 */
	public void setIcon(){
		great_icon.setVisibility(VISIBLE);
		photo.setVisibility(GONE);
	}
	
}
