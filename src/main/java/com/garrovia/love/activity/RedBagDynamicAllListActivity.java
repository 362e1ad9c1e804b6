/*
 * Lists the posts of one channel, named by the channelId and channelName intent extras, with
 * swipe-to-refresh and scroll-triggered paging. A title popup narrows the feed to all, same city
 * or same school. Every load goes through getDynamicList, which reads the shared start, mCityId
 * and mSchoolId fields, so filter handlers set those fields before calling it. Title taps and the
 * add button require a signed-in user and otherwise show a login dialog that reports back through
 * handler. Publishing runs as a child activity, and its IS_PUBLISH result reloads the first page.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.RedBagDynamicRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.GsonChannelContent;
import com.garrovia.love.tools.DividerItemDecoration;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class RedBagDynamicAllListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Values for type, which decides which popup entry is highlighted when the popup is built.
	 */
	public static final int ALL = 0;
	public static final int SAME_CITY = 1;
	public static final int SAME_SCHOOL = 2;
	/**
	 * Result codes compared against resultCode in onActivityResult.
	 */
	public static final int HAS_DEL_ITEM = 2;
    public static final int HAS_RESULT_ITEM = 1;
	private RecyclerView recyclerView;
	private RelativeLayout noResult;
	private MyTitleView titleView;
	private SwipeRefreshLayout swiperefreshLayout;
	private RedBagDynamicRecyclerAdapter dynamicAdapter;
	private List<ChannelItemData> dynamicList = new ArrayList<ChannelItemData>();
	/**
	 * 0-based offset of the next page; it advances by the rows of each non-empty reply and is
	 * reset to 0 before any full reload.
	 */
	private int start = 0;
	private final static int limit = 10;
	/**
	 * A value of 0 leaves that filter off; the popup handlers keep at most one of the two
	 * non-zero.
	 */
	private int mCityId = 0;
	private int mSchoolId = 0;

	private boolean isLoadingMore = false;
	private PopupWindow oprPopupWindow;

	private String channelId, channelName;
	private int type = ALL;

	// Opens the login screen when the login dialog is confirmed
	Handler handler = new Handler() {
		// Any message starts LoginActivity; the message content is ignored.
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(RedBagDynamicAllListActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_redbag);
		channelId = getIntent().getStringExtra("channelId");
		channelName = getIntent().getStringExtra("channelName");

		// initView must run before initData, which uses the swipe layout that initView looks up;
		// the popup is only shown later from a title click, after initPopupWindow has built it.
		initView();
		initPopupWindow();
		initData();
	}

	private void initPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.operation_popwindow, null);
		oprPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// A background drawable lets outside touches dismiss the popup on older platform versions.
		oprPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		oprPopupWindow.setOutsideTouchable(true);
		oprPopupWindow.setFocusable(true);

		final TextView sameSchoolItem = (TextView) view.findViewById(R.id.same_school);
		final TextView sameCityItem = (TextView) view.findViewById(R.id.same_city);
		final TextView allItem = (TextView) view.findViewById(R.id.all);

		// Highlighting is decided from type at build time; this runs once in onCreate while type
		// is still ALL, so the all entry starts highlighted and later clicks recolor the entries.
		if (type == SAME_SCHOOL) {
			sameSchoolItem.setTextColor(getResourcesColor(R.color.customer_pink));
		} else {
			sameSchoolItem.setTextColor(getResourcesColor(R.color.white));
		}
		sameSchoolItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = SAME_SCHOOL;
				sameSchoolItem.setTextColor(getResourcesColor(R.color.customer_pink));
				sameCityItem.setTextColor(getResourcesColor(R.color.white));
				allItem.setTextColor(getResourcesColor(R.color.white));
				// The arrow is reset here because dismissing the popup directly bypasses the title
				// click that would otherwise flip it.
				setTitleIconState(false);
				// Relies on userData being set, which holds because the title only opens the popup
				// for a signed-in user.
				mSchoolId = MyApplication.userData.getSchoolId();
				mCityId = 0;
				// Reset together with a non-load-more request so the filtered first page replaces
				// the current list.
				start = 0;
				getDynamicList(false);
				oprPopupWindow.dismiss();
			}
		});

		if (type == SAME_CITY) {
			sameCityItem.setTextColor(getResourcesColor(R.color.customer_pink));
		} else {
			sameCityItem.setTextColor(getResourcesColor(R.color.white));
		}
		sameCityItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = SAME_CITY;
				sameSchoolItem.setTextColor(getResourcesColor(R.color.white));
				sameCityItem.setTextColor(getResourcesColor(R.color.customer_pink));
				allItem.setTextColor(getResourcesColor(R.color.white));
				setTitleIconState(false);
				mSchoolId = 0;
				mCityId = MyApplication.userData.getOrignalCityId();
				start = 0;
				getDynamicList(false);
				oprPopupWindow.dismiss();
			}
		});
		if (type == ALL) {
			allItem.setTextColor(getResourcesColor(R.color.customer_pink));
		} else {
			allItem.setTextColor(getResourcesColor(R.color.white));
		}
		allItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = ALL;
				sameSchoolItem.setTextColor(getResourcesColor(R.color.white));
				sameCityItem.setTextColor(getResourcesColor(R.color.white));
				allItem.setTextColor(getResourcesColor(R.color.customer_pink));
				setTitleIconState(false);
				mSchoolId = 0;
				mCityId = 0;
				start = 0;
				getDynamicList(false);
				oprPopupWindow.dismiss();
			}
		});

	}

	/**
	 * Shows icon_pull_down_2 while the popup is open and icon_pull_down_1 otherwise, as the title
	 * text's right-hand compound drawable; setBounds is required because setCompoundDrawables
	 * draws with the drawable's existing bounds.
	 */
	private void setTitleIconState(boolean isDrop) {
		if (isDrop) {
			Drawable leftDrawable = getResourcesDrawable(R.drawable.icon_pull_down_2);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			titleView.getTitleTextView().setCompoundDrawables(null, null, leftDrawable, null);
		} else {
			Drawable leftDrawable = getResourcesDrawable(R.drawable.icon_pull_down_1);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			titleView.getTitleTextView().setCompoundDrawables(null, null, leftDrawable, null);
		}
	}

	public void initView() {
		titleView = (MyTitleView) findViewById(R.id.discover_titleview);
		titleView.setTitle(channelName);
		setTitleIconState(false);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.userData != null) {
					if (oprPopupWindow.isShowing()) {
						setTitleIconState(false);
						oprPopupWindow.dismiss();
					} else {
						setTitleIconState(true);

						int[] location = new int[2];
						titleView.getTitleTextView().getLocationOnScreen(location);
						// Anchored top-right, using the title text's screen x as the x offset and
						// twice its screen y plus the popup's reported height as the y offset.
						oprPopupWindow.showAtLocation(v,
								Gravity.TOP | Gravity.RIGHT, location[0], location[1] * 2 + oprPopupWindow.getHeight());
					}
				} else {
					MyApplication.getInstance().showLoginDialog(RedBagDynamicAllListActivity.this,
							getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);
				}

			}
		});

		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView.setRightVisibility(View.VISIBLE);
		titleView.setRightImageRes(R.drawable.icon_add_red);
		titleView.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.userData != null) {
					Intent intent = new Intent(RedBagDynamicAllListActivity.this, RedBagDynamicPublishActivity.class);
					intent.putExtra("channelId", channelId);
					// Whatever the request code, onActivityResult reloads when the result code is
					// IS_PUBLISH.
					startActivityForResult(intent, 3);
				} else {
					MyApplication.getInstance().showLoginDialog(RedBagDynamicAllListActivity.this,
							getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);
				}

			}
		});

		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noResult = (RelativeLayout) findViewById(R.id.no_result);
		noResult.setVisibility(View.GONE);

		swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		swiperefreshLayout.setOnRefreshListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		dynamicAdapter = new RedBagDynamicRecyclerAdapter<ChannelItemData>(this);
		dynamicAdapter.setOnItemClickLitener(new RedBagDynamicRecyclerAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(ChannelItemData data) {
				Intent intent = new Intent(RedBagDynamicAllListActivity.this, RedBagRecyclerActivity.class);
				intent.putExtra("id", data.getId());
				intent.putExtra("channelId", channelId);
				// The whole item travels as an extra, so ChannelItemData must be Parcelable or
				// Serializable.
				intent.putExtra("channelItem", data);
				startActivityForResult(intent, 1);
			}

		});
		recyclerView.setAdapter(dynamicAdapter);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				// Fires when the last visible index reaches the total minus four while scrolling
				// down, e.g. index 16 of 20 rows.
				if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
					if (isLoadingMore == false) {
						isLoadingMore = true;
						getDynamicList(true);
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}


	private void initData() {
		// Shows the spinner by hand, since no swipe gesture started this first load.
		swiperefreshLayout.setRefreshing(true);
		getDynamicList(false);
	}

	@Override
	public void onRefresh() {
		// The swipe gesture already shows the spinner; resetting start makes the reply replace the
		// list.
		start = 0;
		getDynamicList(false);
	}


	/**
	 * 获取频道列表
	 */
	private void getDynamicList(final boolean loaderMore) {
		// channelId fills the URL pattern, and the filters and page window are appended as query
		// parameters; no login check guards this call, and null is passed as GsonRequest's fourth
		// argument.
		StringBuffer sb = new StringBuffer(String.format(Constants.GETONECHANNEL, channelId));
		sb.append("&cityId=").append(mCityId).append("&schoolId=").append(mSchoolId).
				append("&start=").append(start).append("&limit=").append(limit);

		GsonRequest<GsonChannelContent> gsonRequest = new GsonRequest<GsonChannelContent>(Request.Method.GET,
				sb.toString(), GsonChannelContent.class, null,
				new Response.Listener<GsonChannelContent>() {
					@Override
					public void onResponse(GsonChannelContent channelContent) {

						// Cleared first, so a failed reply still lets the next scroll load again.
						isLoadingMore = false;
						if (channelContent.getCode() == 1) {
							// An empty refresh clears the list and shows the empty view; an empty
							// load-more keeps the rows and just marks the end.
							if (channelContent.getContent().size() <= 0) {
								if (loaderMore) {
									noResult.setVisibility(View.GONE);
								} else {
									dynamicAdapter.clear();
									noResult.setVisibility(View.VISIBLE);
								}
							} else {
								noResult.setVisibility(View.GONE);
								// E.g. start 0 plus ten rows gives start 10 for the next page.
								start = start + channelContent.getContent().size();

								if (!loaderMore) {
									dynamicAdapter.clear();
								}

								dynamicList = channelContent.getContent();
								dynamicAdapter.addAll(dynamicList);
							}
						} else {
							MyApplication.getInstance().showToast(channelContent.getMsg());
						}

						dismissProgressDialog();
						// Both callbacks stop the spinner, whichever path started it.
						stopLoad();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						isLoadingMore = false;
						if (volleyError.getMessage() != null) {
							MyApplication.getInstance().showToast(R.string.network_error);
						}
						dismissProgressDialog();
						stopLoad();
					}
				});
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	private void stopLoad() {
		swiperefreshLayout.setRefreshing(false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == HAS_RESULT_ITEM) {

		}else if(resultCode == HAS_DEL_ITEM){

		} else if (resultCode == RedBagDynamicPublishActivity.IS_PUBLISH) {
			// Reloads the first page under the current filter, showing the spinner by hand since
			// no gesture started it.
			start = 0;
			swiperefreshLayout.setRefreshing(true);
			getDynamicList(false);
		}
	}


}
