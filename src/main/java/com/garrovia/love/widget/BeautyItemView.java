/*
 * Builds one list cell from an inflated layout with a square thumbnail, three text fields and a
 * clickable container. Callers fill it through the setters and get taps through one forwarded
 * listener. Each constructor creates the image loader before inflating, so the loader is ready
 * before setImgageView can run.
 */
package com.garrovia.love.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;

public class BeautyItemView extends LinearLayout{
	private Context context;
	private LinearLayout xiaohua_ll;
	
	private ImageView imgageView;
	private TextView nameText;
	private TextView schoolText;
	private TextView suportCountText;
	
	/**
	 * Read at click time, so it may be set or replaced any time after construction; while null,
	 * taps on the container do nothing.
	 */
	private OnClickListener onItemClickListener;
	
	private MyImageLoader myImageLoader;
	public BeautyItemView(Context context) {
		super(context);
		this.context = context;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
		initView();
	}
	
	/**
	 * Delegates with defStyle 0, so both XML constructors share one setup path.
	 */
	public BeautyItemView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public BeautyItemView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
		initView();
	}

	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.xiaohua_list_item_layout,this);
		xiaohua_ll = (LinearLayout) findViewById(R.id.xiaohua_ll);
		xiaohua_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != onItemClickListener) {
					onItemClickListener.onClick(v);
				}
			}
		});
		
		imgageView = (ImageView) findViewById(R.id.imageview);
		// The context must be an Activity or this cast throws ClassCastException; element 0 of the
		// returned array is taken as the screen width.
		int width = DensityUtil.decodeDisplayMetrics((Activity)context)[0];
		// The width minus 20dp is halved to give a square side for two cells per row; e.g. width
		// 1080 and dip2px(20) of 40 give (1080-40)/2 = 520px each way.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams((width-DensityUtil.dip2px(20))/2, (width-DensityUtil.dip2px(20))/2);
		imgageView.setLayoutParams(mLayoutParams);
		
		nameText = (TextView) findViewById(R.id.name);
		schoolText = (TextView) findViewById(R.id.school_name);
		suportCountText = (TextView) findViewById(R.id.suport_count);
	}
	
	public void setImgageView(String thumbUrl){
		if (imgageView != null) {
			myImageLoader.displayImageThump(thumbUrl, imgageView);
		}
	}
	
	public void setName(String name){
		if (nameText != null) {
			nameText.setText(name);
		}
	}
	public void setSchoolText(String school){
		if (schoolText != null) {
			schoolText.setText(school);
		}
	}
	
	public void setSuportCountText(String suportCount){
		if (suportCountText != null) {
			suportCountText.setText(suportCount);
		}
	}
	
	public void setOnItemClickListener(OnClickListener leftClickListener){
		this.onItemClickListener = leftClickListener;
	}
}
