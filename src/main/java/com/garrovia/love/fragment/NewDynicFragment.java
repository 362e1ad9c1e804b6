/*
 * Hosts two swipeable pages, ChannelFragment and CategoryFragment, in a ViewPager with two text
 * tabs above it. Tab taps and page swipes both go through changMode, which records currIndex and
 * updates tab colors, underlines and the add button. The add button appears only on the category
 * page and opens the publish screen there.
 */
package com.garrovia.love.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.activity.CategoryPublishActivity;
import com.garrovia.love.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class NewDynicFragment extends BaseFragment {// 动态

	private ImageView add;
	private TextView tv_channel, tv_category, tv_channel_line, tv_category_line;
	private ViewPager mPager;
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	private ImageView cursor;
	private ArrayList<Fragment> fragmentList;

	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		// initUI runs here, on the fresh view, before it is returned.
		View view = inflater.inflate(R.layout.fragment_dynic_new, container, false);
		initUI(view);
		return view;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs initUI again on the view passed in, so listeners, child pages and the pager adapter
		// are set up a second time.
		initUI(view);
	}
	
	public void initUI(View view) {
	    tv_channel = (TextView) view.findViewById(R.id.tv_channel);
	    tv_category = (TextView) view.findViewById(R.id.tv_category);
	    tv_channel_line = (TextView) view.findViewById(R.id.tv_channel_line);
	    tv_category_line = (TextView) view.findViewById(R.id.tv_category_line);
		// Tab index 0 is the channel page and 1 the category page, matching the order pages are
		// added to fragmentList.
		tv_channel.setOnClickListener(new MyOnClickListener(0));
		tv_category.setOnClickListener(new MyOnClickListener(1));
		add = (ImageView) view.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only index 1 starts the publish screen; on page 0 the button is hidden and a
				// click does nothing.
				switch (currIndex) {
				case 1:
					Intent intent = new Intent(getActivity(), CategoryPublishActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
		InitViewPager(view);
	}
	
	
	private void InitViewPager(View view) {
		mPager = (ViewPager) view.findViewById(R.id.vPager);
		fragmentList = new ArrayList<Fragment>();
		Fragment channelFragment = new ChannelFragment();
		Fragment categoryFragment = new CategoryFragment();
		fragmentList.add(channelFragment);
		fragmentList.add(categoryFragment);
		// Starts on page 0, so changMode hides the add button and highlights the channel tab
		// before the adapter is set.
		currIndex = 0;
		add.setVisibility(View.INVISIBLE);
		changMode(currIndex);
		// Child fragment manager is used so the pages live inside this fragment rather than the
		// activity.
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Moves the pager and updates the tabs at once; the page-selected callback then
			// repeats changMode with the same index.
			mPager.setCurrentItem(index);
			changMode(index);
		}
	}

	/**
	 * Any position other than 0 is treated as the category page.
	 */
	private void changMode(int position) {
		currIndex = position;
		if (position == 0) {
			add.setVisibility(View.INVISIBLE);
			tv_channel.setTextColor(getResources().getColor(R.color.customer_pink));
			tv_channel_line.setVisibility(View.VISIBLE);
			tv_category.setTextColor(getResources().getColor(R.color.item_gray));
			tv_category_line.setVisibility(View.INVISIBLE);
		} else {
			add.setVisibility(View.VISIBLE);
			tv_channel.setTextColor(getResources().getColor(R.color.item_gray));
			tv_channel_line.setVisibility(View.INVISIBLE);
			tv_category.setTextColor(getResources().getColor(R.color.customer_pink));
			tv_category_line.setVisibility(View.VISIBLE);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		private int one = offset * 2 + bmpW;

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Keeps tabs and currIndex in step when the user swipes instead of tapping a tab.
		 */
		public void onPageSelected(int position) {
			changMode(position);
		}

		public void onPageScrollStateChanged(int state) {
		}
	}
}
