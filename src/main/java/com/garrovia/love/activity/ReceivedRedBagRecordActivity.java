/*
 * Shows the signed-in user's received red-bag records as a paged list. The first page loads on
 * every resume, and further pages load as the user nears the bottom. onCreate clears the unread
 * count and initView sets up the title and the scroll trigger. Each server reply to
 * getReceivedRedBag builds the adapter once via initData, then replaces or appends rows. The
 * shared start offset and isLoadingMore flag tie the scroll listener to the request callbacks,
 * which always reset the flag and dismiss the progress dialog.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.RedBagHeaderAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonRedBagItemContent;
import com.garrovia.love.model.RedBagData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;

public class ReceivedRedBagRecordActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private RelativeLayout noResult;

	private MyTitleView titleView;

	private RedBagHeaderAdapter redBagAdapter;

	private ArrayList<RedBagData> redBagDataArrayList = new ArrayList<>();
	private MyImageLoader myImageLoader;
	/**
	 * 1-based offset of the next page; each non-empty reply advances it by the rows received, e.g.
	 * 1 becomes 11 after a full page of 10.
	 */
	private int start = 1;
	private final static int limit = 10;

	/**
	 * Set by the scroll listener before a load-more request and cleared in both callbacks, so only
	 * one extra page is in flight at a time.
	 */
	private boolean isLoadingMore = false;
	private int mTotal;
	private String mAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_bag_send);
		// The unread count is zeroed in memory and persisted as 0 under "newRedBag"; commit writes
		// it synchronously before the screen is built.
		MyApplication.newred_unread = 0;
		SharedPreferences preferencesOther = getSharedPreferences("sharedpreferences_other", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorOhter = preferencesOther.edit();
		editorOhter.putInt("newRedBag", MyApplication.newred_unread);
		editorOhter.commit();

		myImageLoader = new MyImageLoader(R.drawable.pic_default);


		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so the reload fetches the first page again and, being non-load-more, replaces the
		// rows rather than appending.
		start = 1;
		getReceivedRedBag(false);
	}

	private void initView() {

		titleView = (MyTitleView) findViewById(R.id.titleview);
		titleView.setLeftVisibility(View.GONE);
		titleView.setTitle("我收到的");
		titleView.setLeftVisibility(View.VISIBLE);
		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView.setRightTextVisibility(View.VISIBLE);
		titleView.setRightTitleColor(getResourcesColor(R.color.black));
		titleView.setRightTitle("我发送的");
		// Swaps to the sent-records screen and finishes this one, so pressing back does not return
		// here.
		titleView.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReceivedRedBagRecordActivity.this, SendRedBagRecordActivity.class);
				startActivity(intent);
				finish();
			}
		});

		noResult = (RelativeLayout) findViewById(R.id.no_result);
		noResult.setVisibility(View.GONE);

		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).
						findLastVisibleItemPosition();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				// Fires once the last visible index is within four of the end while scrolling
				// down; with 10 rows, index 6 qualifies because 6 >= 10 - 4.
				if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
					if (isLoadingMore == false) {
						isLoadingMore = true;
						getReceivedRedBag(true);
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	private void initData() {
		// The adapter is built only on the first successful reply, so the amount and total it
		// receives come from that reply.
		if (redBagAdapter == null) {
			redBagAdapter = new RedBagHeaderAdapter<RedBagData>(this,mAmount,mTotal, false);
			redBagAdapter.setOnItemClickLitener(new RedBagHeaderAdapter.OnItemClickLitener() {
				@Override
				public void onItemClick(RedBagData data) {
					// Opens the sender's profile except when the sender is the signed-in account;
					// with nobody signed in it always opens.
					if (MyApplication.userData == null || !data.getFromUserAccount().equals(MyApplication.userData.getAccount())) {
						Intent intent = new Intent(ReceivedRedBagRecordActivity.this, UserInfoChannelActivity.class);
						intent.putExtra("account", data.getFromUserAccount());
						startActivity(intent);
					}
				}
			});
			recyclerView.setAdapter(redBagAdapter);
		}
	}

	/**
	 * 收到的红包
	 */
	private void getReceivedRedBag(final boolean loaderMore) {
		// Nothing is requested without a signed-in user.
		if (MyApplication.userData != null) {
			showProgressDialog();

			// The first element is formatted into the URL pattern and the second is handed to
			// GsonRequest.
			final String[] sinAuth = MyApplication.getSignAuth();

			StringBuffer sb = new StringBuffer(String.format(Constants.RECEIVEDREDBAGLIST, sinAuth[0]));
			sb.append("account=").append(MyApplication.userData.getAccount()).
					append("&start=").append(start).append("&limit=").append(limit);

			GsonRequest<GsonRedBagItemContent> gsonRequest = new GsonRequest<GsonRedBagItemContent>(Request.Method.GET,
					sb.toString(), GsonRedBagItemContent.class, sinAuth[1],
					new Response.Listener<GsonRedBagItemContent>() {
						@Override
						public void onResponse(GsonRedBagItemContent redBagContent) {

							if (redBagContent.getCode() == 1) {
								mAmount = redBagContent.getContent().getAmount();
								mTotal = redBagContent.getContent().getTotal();

								initData();


								// An empty first page shows the empty view; an empty load-more
								// page just means no more rows, and the list is kept.
								if (redBagContent.getContent().getList().size() <= 0) {
									if (loaderMore) {
										noResult.setVisibility(View.GONE);
									} else {
										noResult.setVisibility(View.VISIBLE);
									}
								} else {
									noResult.setVisibility(View.GONE);
									start = start + redBagContent.getContent().getList().size();

									if (!loaderMore) {
										redBagAdapter.clear();
									}

									redBagDataArrayList = redBagContent.getContent().getList();
									redBagAdapter.addAll(redBagDataArrayList);
								}
							} else {
								// One specific server message is replaced by a fixed toast; any
								// other failure message is shown as sent.
								if (redBagContent.getMsg().equals("查询为空")) {
									MyApplication.getInstance().showToast("没有收到的红包记录");
								} else {
									MyApplication.getInstance().showToast(redBagContent.getMsg());
								}
							}
							isLoadingMore = false;
							dismissProgressDialog();
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					isLoadingMore = false;
					// Network errors that carry no message produce no toast.
					if (volleyError.getMessage() != null) {
						MyApplication.getInstance().showToast(R.string.network_error);
					}
					dismissProgressDialog();
				}
			});
			MyApplication.getInstance().getRequestQueue().add(gsonRequest);
		}
	}


}
