/*
 * Supplies the rows of a list or grid of group members, each with a photo, a nickname and a square
 * image sized from the width given to the constructor. Item data comes from MyBaseAdapter's
 * getData, and views are reused through a ViewHolder kept in each row's tag. The member whose
 * account equals ownerId gets a pink name, and every other member gets color_99.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.RoundCornerImageView;

public class GroupMemAdaper extends MyBaseAdapter {
	
	private  Context context;
	private int windowWidth;
	private String ownerId;
	private LinearLayout.LayoutParams layoutParams;
	private boolean isShowAll;//是否显示全部，展开
	private MyImageLoader myImageLoader;

	@Override
	public int getCount() {
		return super.getCount();
	}
	
	/**
	 * width is used as both the width and height of each member image, in pixels as LayoutParams
	 * take them.
	 */
	public GroupMemAdaper(Context context, int width, String ownerId) {
		super(context);
		this.context = context;
		this.windowWidth = width;
		this.ownerId = ownerId;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 先初始化Item的View
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_mem_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ll_member = (LinearLayout)convertView.findViewById(R.id.ll_member);
			viewHolder.group_mem = (RoundCornerImageView)convertView.findViewById(R.id.group_mem);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			// A reused row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		

		// Any exception while binding is printed and the row is still returned; an
		// OutOfMemoryError is caught without output.
		try {
			UserData userData = (UserData) getData().get(position);
			
			myImageLoader.displayImageThump(userData.getPhoto(), viewHolder.group_mem);
			viewHolder.name.setText(userData.getNickName());
			// Both branches set the color, so a recycled row never keeps the owner's pink.
			if(userData.getAccount().equals(ownerId)){
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.customer_pink));
			}else{
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.color_99));
			}
				layoutParams = new LinearLayout.LayoutParams(windowWidth,windowWidth);
				viewHolder.group_mem.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
		}
		return convertView;
	}
	
	public boolean isShowAll() {
		return isShowAll;
	}

	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		LinearLayout ll_member;
		RoundCornerImageView group_mem;
		TextView name;
	}
}
