/*
 * A title bar that inflates a fixed layout with a center title, left and right labels, left and
 * right image buttons, and a right frame with an unread-count badge. The XML constructor reads the
 * image visibilities before inflating. After that, callers change text, colors, images and
 * visibility through setters that check for null. Taps on the left image go to one listener, and
 * the right image, right label and right frame all go to one shared right listener. Both listeners
 * are looked up at click time, so they may be set after construction.
 */
package com.garrovia.love.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovia.love.R;

public class MyTitleView extends LinearLayout{
	private Context context;
	private TextView titleTextView;
	private TextView leftTitleTextView;
	private TextView rightTitleTextView;
	private ImageView leftImage;
	private ImageView rightImage;
	private RelativeLayout relativeLayout1;
	private OnClickListener onLeftClickListener;
	private OnClickListener onRightClickListener;
	/**
	 * Defaults for the one-argument constructor; the XML constructor overwrites them from
	 * attributes and falls back to the same values when an attribute is absent.
	 */
	private int leftVisibity = VISIBLE;
	private int rightVisibity = INVISIBLE;
	
	private TextView unread_msg_number;
	private FrameLayout fl_right;
	
	public MyTitleView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public MyTitleView(Context context, AttributeSet attrs){
		// Passes defStyle 0, which obtainStyledAttributes treats as no default style attribute.
		this(context, attrs, 0);
	}
	
	public MyTitleView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		// Read and recycled before initView, because initView applies leftVisibity and
		// rightVisibity to the images; values are raw View visibility codes, e.g. 8 yields GONE.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.MyTitleView, defStyle, 0);
		leftVisibity = ta.getInt(R.styleable.MyTitleView_leftVisibility, VISIBLE);
		rightVisibity = ta.getInt(R.styleable.MyTitleView_rightVisibility, INVISIBLE);
		ta.recycle();
		initView();
	}
	
	private void initView(){
		// This orientation applies to whatever the inflated layout adds as children of this view.
		this.setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.my_title_layout,this);
		
		relativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		leftTitleTextView = (TextView) findViewById(R.id.lefttitle_textView);
		rightTitleTextView = (TextView) findViewById(R.id.righttitle_textView);
		
		leftImage = (ImageView) findViewById(R.id.left_image);
		leftImage.setVisibility(leftVisibity);
		leftImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != onLeftClickListener) {
					onLeftClickListener.onClick(v);
				}
				
			}
		});
		
		
		rightImage = (ImageView) findViewById(R.id.right_button);
		rightImage.setVisibility(rightVisibity);
		rightImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != onRightClickListener) {
					onRightClickListener.onClick(v);
				}
				
			}
		});
		
		// Shares onRightClickListener with the right image and frame, so the listener can tell
		// which view was tapped only through v.
		rightTitleTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != onRightClickListener) {
					onRightClickListener.onClick(v);
				}
				
			}
		});
		
		fl_right = (FrameLayout) findViewById(R.id.fl_right);
		unread_msg_number = (TextView) findViewById(R.id.unread_msg_number);
		fl_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != onRightClickListener) {
					onRightClickListener.onClick(v);
				}
				
			}
		});
	}
	
	public void setRelativeLayoutBg(int color){
		if (relativeLayout1 != null) {
			relativeLayout1.setBackgroundColor(color);
		}
	}
	
	public void setTitle(String title){
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}
	
	/**
	 * TextView.setText treats the int as a string resource id, not as a number to show; the same
	 * holds for the other int title setters.
	 */
	public void setTitle(int title){
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}
	
	public void setTitleColor(int color){
		if (titleTextView != null) {
			titleTextView.setTextColor(color);
		}
	}
	
	public void setLeftTitle(String title){
		if (null != leftTitleTextView) {
			leftTitleTextView.setText(title);
		}
	}
	
	public void setLeftTitle(int title){
		if (null != leftTitleTextView) {
			leftTitleTextView.setText(title);
		}
	}
	
	public void setRightTitle(String title){
		if (null != rightTitleTextView) {
			rightTitleTextView.setText(title);
		}
	}
	
	/**
	 * A non-clickable label ignores taps, while the right image and frame still forward to the
	 * right listener.
	 */
	public void setRightTitleClickable(boolean clickable){
		if(null != rightTitleTextView){
			rightTitleTextView.setClickable(clickable);
		}
	}
	
	public void setRightTitle(int title){
		if (null != rightTitleTextView) {
			rightTitleTextView.setText(title);
		}
	}
	
	public void setRightTitleColor(int color){
		if (null != rightTitleTextView) {
			rightTitleTextView.setTextColor(color);
		}
	}
	
	/**
	 * TextView.setTextSize(float) reads the value in scaled pixels, so 16 means 16sp.
	 */
	public void setRightTitleSize(int size){
		if (null != rightTitleTextView) {
			rightTitleTextView.setTextSize(size);
		}
	}
	
	public void setOnLeftClickListener(OnClickListener leftClickListener){
		this.onLeftClickListener = leftClickListener;
	}
	
	public void setOnRightClickListener(OnClickListener rightClickListener){
		this.onRightClickListener = rightClickListener;
	}
	
	public void setRightVisibility(int visibility){
		if (rightImage != null) {
			rightImage.setVisibility(visibility);
		}
	}
	
	public void setRightTextVisibility(int visibility){
		if (rightTitleTextView != null) {
			rightTitleTextView.setVisibility(visibility);
		}
	}
	
	public void setRightFrameLayoutVisibility(int visibility){
		if (fl_right != null) {
			fl_right.setVisibility(visibility);
		}
	}
	
	public void setRightMsgNumVisibility(int visibility){
		if (unread_msg_number != null) {
			unread_msg_number.setVisibility(visibility);
		}
	}
	
	/**
	 * Sets only the badge text; setRightMsgNumVisibility controls whether it shows.
	 */
	public void setRightMsgNum(String text){
		if (unread_msg_number != null) {
			unread_msg_number.setText(text);
		}
	}
	
	public void setRightImageRes(int id){
		if (rightImage != null) {
			rightImage.setImageResource(id);
		}
	}
	
	public void setLeftVisibility(int visibility){
		if (leftImage != null) {
			leftImage.setVisibility(visibility);
		}
	}
	
	public void setLeftImageRes(int res){
		if (leftImage != null) {
			leftImage.setImageResource(res);
		}
	}
	
	public ImageView getRightImage() {
		return rightImage;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	/**
	 * Replaces only the stored reference. The inflated right image keeps its click forwarding,
	 * while later calls to setRightVisibility and setRightImageRes act on the new view.
	 */
	public void setRightImage(ImageView rightImage) {
		this.rightImage = rightImage;
	}
	
	
}
