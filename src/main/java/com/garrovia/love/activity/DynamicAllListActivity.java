/*
 * Shows one category's posts in a pull-to-refresh RecyclerView that pages through the server list
 * ten at a time. initView wires the views and listeners, then initData triggers the first fetch.
 * getDynamicList builds the paged URL from the shared start offset and posts a Volley request, and
 * its callbacks either replace or append the adapter data. onActivityResult patches or removes a
 * single row after the detail screen returns, and reloads from offset 0 after publishing.
 * isLoadingMore is set by the scroll listener and cleared by either callback, so only one
 * scroll-triggered load is in flight at a time.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.DynamicRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.DynamicListItem;
import com.garrovia.love.model.GsonDynamicListItemContent;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;

/**
 * @ClassName: DynamicAllListActivity
 * @Description: 全部动态
 */
public class DynamicAllListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Result code the detail screen returns when a post's counts or like state changed; it is also
     * passed as the request code when opening that screen.
     */
    public static final int HAS_RESULT_ITEM = 1;
    /**
     * Result code meaning the post was deleted, so its row is dropped locally.
     */
    public static final int HAS_DEL_ITEM = 2;
    /**
     * Page size sent as the limit query parameter on every fetch.
     */
    private static final int limit = 10;
    private MyTitleView titleView;
    private String categoryId;
    private String categoryName;
    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView recyclerView;
    private DynamicRecyclerAdapter dynamicAdapter;
    private ArrayList<DynamicListItem> dynamicList = new ArrayList<DynamicListItem>();
    /**
     * Offset of the next page, grown by each non-empty response and reset to 0 on refresh or after
     * publishing; for example, two full pages bring it to 20.
     */
    private int start = 0;
    /**
     * Guards the scroll listener against queuing a second load-more before the current response or
     * error arrives.
     */
    private boolean isLoadingMore = false;
    private RelativeLayout noResult;
    private boolean isGreat;
    private ImageView addImge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_category_activity);
        categoryName = getIntent().getStringExtra("categoryName");
        categoryId = getIntent().getStringExtra("categoryId");
        initView();
        initData();
    }


    public void initView() {
        titleView = (MyTitleView) findViewById(R.id.discover_titleview);
        titleView.setTitle(categoryName);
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
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        dynamicAdapter = new DynamicRecyclerAdapter(this);

        dynamicAdapter.setOnItemClickLitener(new DynamicRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(DynamicAllListActivity.this, DynamicDetailActivity.class);
                // The detail screen's id comes from the tag on the row's name view, cast to
                // String.
                intent.putExtra("id", (String) ((TextView) view.findViewById(R.id.name)).getTag());
                startActivityForResult(intent, HAS_RESULT_ITEM);
            }
        });
        recyclerView.setAdapter(dynamicAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires a load-more once the last visible row is within four of the end while
                // scrolling down; with 20 items this triggers when position 16 becomes visible.
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // 判断是否滚动到底部，并且是向下滚动，且未在加载中
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0 && !isLoadingMore) {
                    isLoadingMore = true;
                    getDynamicList(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }


        });
        addImge = (ImageView) findViewById(R.id.add);
        addImge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Publishing requires a logged-in user; otherwise a login dialog is shown with
                // handler, whose messages open the login screen.
                if (MyApplication.userData != null) {
                    Intent intent = new Intent(DynamicAllListActivity.this, DynamicPublishActivity.class);
                    intent.putExtra("categoryId", categoryId);
                    // No request code is checked on return; onActivityResult routes only on the
                    // result code.
                    startActivityForResult(intent, Activity.RESULT_FIRST_USER + 2);
                } else {
                    MyApplication.getInstance().showLoginDialog(DynamicAllListActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);
                }

            }
        });

    }

    private void initData() {
        // Shows the spinner up front, because a programmatic fetch does not show it by itself;
        // stopLoad hides it when either callback runs.
        swiperefreshLayout.setRefreshing(true);
        getDynamicList(false);
    }

    @Override
    public void onRefresh() {
        // Resets paging so the response replaces the list rather than appending to it.
        start = 0;
        getDynamicList(false);
    }

    /**
     * loaderMore selects append (true) or replace (false) and decides whether an empty page shows
     * the no-result view.
     */
    private void getDynamicList(final boolean loaderMore) {

        StringBuffer sb = new StringBuffer(String.format(
                Constants.CATEGORYDYNAMICLIST, categoryId));
        sb.append("&start=").append(start).append("&limit=").append(limit);
        if (MyApplication.userData != null) {
            sb.append("&account=").append(MyApplication.userData.getAccount());
        } else {
            // Anonymous callers send account 0 so the query string keeps the same shape.
            sb.append("&account=").append("0");
        }

        GsonRequest<GsonDynamicListItemContent> gsonRequest = new GsonRequest<GsonDynamicListItemContent>(Method.GET, sb.toString(), GsonDynamicListItemContent.class, null, new Response.Listener<GsonDynamicListItemContent>() {

            @Override
            public void onResponse(GsonDynamicListItemContent dynamicContent) {
                isLoadingMore = false;
                if (dynamicContent.getCode() == 1) {
                    // An empty page hides the placeholder when loading more, since earlier rows
                    // stay visible, but shows it on a fresh load.
                    if (dynamicContent.getContent().getList().size() <= 0) {
                        if (loaderMore) {
                            noResult.setVisibility(View.GONE);
                        } else {
                            noResult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noResult.setVisibility(View.GONE);
                        // start advances by the number of rows actually returned, not by limit, so
                        // a short final page leaves the offset at the true count.
                        start = start
                                + dynamicContent.getContent().getList().size();
                        if (!loaderMore) {
                            // On a fresh load the old rows are cleared only after a successful
                            // non-empty response, so a failed refresh keeps the current list.
                            dynamicAdapter.clear();
                        }
                        dynamicList = dynamicContent.getContent().getList();
                        dynamicAdapter.addAll(dynamicList);
                    }
                } else {
                    MyApplication.getInstance().showToast(dynamicContent.getMsg());
                }
                dismissProgressDialog();
                stopLoad();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing the flag here as well lets scrolling retry after a network failure.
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

        // Each row whose id matches the returned item is updated with the new comment and like
        // counts, or removed on deletion.
        if (resultCode == HAS_RESULT_ITEM || resultCode == HAS_DEL_ITEM) {

            DynamicListItem item = (DynamicListItem) data.getSerializableExtra("item");
            isGreat = data.getBooleanExtra("isGreat", false);
            boolean isShare = data.getBooleanExtra("isShare", false);

            for (int i = 0; i < dynamicAdapter.getData().size(); i++) {
                DynamicListItem dynamicListItem = (DynamicListItem) dynamicAdapter.getData().get(i);
                if (dynamicListItem.getId().equals(item.getId())) {
                    if (resultCode == HAS_RESULT_ITEM) {
                        dynamicListItem.setCommentNum(item.getCommentNum());
                        dynamicListItem.setGreatNum(item.getGreatNum());
                        // The great time is set to a non-null marker string when the item is liked
                        // and to null otherwise.
                        if (isGreat) {
                            dynamicListItem.setGreatTime("greatTime");
                        } else {
                            dynamicListItem.setGreatTime(null);
                        }
                        if (isShare) {
                            // A share is applied locally as +1 on the existing count rather than
                            // taken from the returned item.
                            dynamicListItem.setShareNum(dynamicListItem.getShareNum() + 1);
                        }
                        dynamicAdapter.notifyItemChanged(i);
                        dynamicAdapter.notifyDataSetChanged();
                    } else {
                        dynamicAdapter.getData().remove(i);
                        dynamicAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (resultCode == DynamicPublishActivity.IS_PUBLISH) {
            // After publishing, the list is reloaded from the first page with the spinner shown.
            start = 0;
            swiperefreshLayout.setRefreshing(true);
            getDynamicList(false);
        }
    }

    /**
     * Passed to the login dialog; any message it receives opens LoginActivity.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(DynamicAllListActivity.this, LoginActivity.class);
            startActivity(intent);

        }

    };
}
