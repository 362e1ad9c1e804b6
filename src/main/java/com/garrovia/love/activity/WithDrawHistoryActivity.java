/*
 * Shows withdrawal history rows in a RecyclerView under a title bar with a back arrow. initView
 * sets up the title and hides the no-result view. initData wires the adapter and a scroll
 * listener, and getWithDrawList builds GsonWithDraw rows and passes them to the adapter's addAll.
 * That happens on every onResume and again when a downward scroll nears the end of the list.
 */
package com.garrovia.love.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.WithDrawHistoryRecyclerAdapter;
import com.garrovia.love.model.GsonWithDraw;
import com.garrovia.love.model.RedBagData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class WithDrawHistoryActivity extends BaseActivity {
	private MyTitleView titleView;
	
	private MyImageLoader myImageLoader;
	private RecyclerView recyclerView;
	private WithDrawHistoryRecyclerAdapter withDrawHistoryRecyclerAdapter;
	private ArrayList<RedBagData> redBagDataArrayList = new ArrayList<RedBagData>();
	private int start = 1;
	private static final int limit = 10;
	private RelativeLayout noResult;
	/**
	 * Set before a scroll-triggered load; while it is true, further scroll events skip calling
	 * getWithDrawList.
	 */
	private boolean isLoadingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_history);
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on first display, because onResume follows onCreate; initData has created the
		// adapter by then, which this call needs.
		getWithDrawList(false);
	}
	
	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.titleview);
		titleView.setLeftVisibility(View.GONE);
		titleView.setTitle("提现记录");
		// This later VISIBLE call overrides the GONE above, so the back arrow is shown.
		titleView.setLeftVisibility(View.VISIBLE);
		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				WithDrawHistoryActivity.this.finish();
			}
		});
		noResult = (RelativeLayout) findViewById(R.id.no_result);
		noResult.setVisibility(View.GONE);
		
	}
	
	private void initData() {
		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		// Tells RecyclerView that adapter changes do not alter its own size, letting it skip a
		// full relayout.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		withDrawHistoryRecyclerAdapter = new WithDrawHistoryRecyclerAdapter(this);
		recyclerView.setAdapter(withDrawHistoryRecyclerAdapter);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The cast relies on the LinearLayoutManager set above.
				int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
				// Loading starts when the last visible position is within four of the item count
				// while moving down; with 10 items, reaching position 6 qualifies.
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				// dy>0 表示向下滑动
				if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
					if (isLoadingMore) {
					} else {
						isLoadingMore = true;
						getWithDrawList(true);
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}
	
	
	private void getWithDrawList(boolean loaderMore) {
		// Nothing is passed to the adapter while MyApplication.userData is null.
		if (MyApplication.userData != null) {
			List<GsonWithDraw> gsonWithDrawList = new ArrayList<>();
			// The first row carries column captions in its time, money and state fields, so the
			// adapter receives the captions as item 0, ahead of the record row at index 1.
			GsonWithDraw headerRow = new GsonWithDraw();
			headerRow.setTime("提现时间");
			headerRow.setMoney("提现金额(元)");
			headerRow.setState("提现状态");
			gsonWithDrawList.add(0, headerRow);
			GsonWithDraw recordRow = new GsonWithDraw();
			recordRow.setTime("2015-05-20 16:42");
			recordRow.setMoney("76");
			recordRow.setState("提现成功");
			gsonWithDrawList.add(1, recordRow);
			withDrawHistoryRecyclerAdapter.addAll(gsonWithDrawList);
		}
		
		
	}
}
