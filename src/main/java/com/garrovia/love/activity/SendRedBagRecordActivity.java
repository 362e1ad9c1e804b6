/*
 * Lists the red packets the current user has sent, loaded page by page from the server. onResume
 * resets the paging offset and reloads the first page, and the scroll listener asks for more pages
 * as the end comes near. The first successful response builds the adapter with the summary amount
 * and total. Later responses either replace the list (first page) or append to it (load more). The
 * right-hand title swaps this screen for the received-packets list. The shared state is the offset
 * start and the isLoadingMore guard.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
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
import com.garrovia.love.adapter.RedBagAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonRedBagItemContent;
import com.garrovia.love.model.RedBagData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;

/**
 * 红包记录
 */
public class SendRedBagRecordActivity extends BaseActivity {

    private MyTitleView titleView;
    private RecyclerView recyclerView;
    private ArrayList<RedBagData> redBagDataArrayList = new ArrayList<>();
    private RedBagAdapter redBagAdapter;
    private RelativeLayout noResult;
    private MyImageLoader myImageLoader;
    /**
     * 1-based offset of the next record to request, increased by the size of each page returned.
     * After a first page of 10 it is 11, and the next request asks for start=11&limit=10.
     */
    private int start = 1;
    /**
     * Page size sent as the limit query parameter.
     */
    private static final int limit = 10;
    /**
     * Set only by the scroll trigger and cleared in both the success and error callbacks, so one
     * load-more is in flight at a time.
     */
    private boolean isLoadingMore = false;
    /**
     * Summary values from the latest response. They reach the adapter only when it is first
     * created.
     */
    private int mTotal;
    private String mAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_bag_send);
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to 1 means every return to this screen reloads from the first record, and the
        // non-load-more path clears the old rows.
        start = 1;
        getSendRedBag(false);
    }

    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setLeftVisibility(View.GONE);
        titleView.setTitle("我发送的");
        // The earlier GONE is overridden here, so the back icon ends up visible.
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
        titleView.setRightTitle("我收到的");
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendRedBagRecordActivity.this, ReceivedRedBagRecordActivity.class);
                startActivity(intent);
                // This screen finishes after starting the received list, so the two lists replace
                // each other instead of stacking.
                finish();
            }
        });
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // Loads the next page when scrolling down and the last visible item is within 4 of
                // the end. With 10 items, index 6 triggers it. isLoadingMore stops repeat requests
                // until the response or an error arrives.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        getSendRedBag(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * Builds the adapter once. Later calls do nothing, so the amount and total from later
     * responses are not passed to it here.
     */
    private void initData() {
        if (redBagAdapter == null) {
            redBagAdapter = new RedBagAdapter(this, mAmount, mTotal, true);
            redBagAdapter.setOnItemClickLitener(new RedBagAdapter.OnItemClickLitener() {

                @Override
                public void onItemClick(RedBagData redBagData) {
                    // Opens the recipient's profile unless the recipient is the logged-in user.
                    // With no userData, the profile is always opened.
                    if (MyApplication.userData == null || !redBagData.getToUserAccount().equals(MyApplication.userData.getAccount())) {
                        Intent intent = new Intent(SendRedBagRecordActivity.this, UserInfoChannelActivity.class);
                        intent.putExtra("account", redBagData.getToUserAccount());
                        startActivity(intent);
                    }
                }
            });
            recyclerView.setAdapter(redBagAdapter);
        }
    }

    private void getSendRedBag(final boolean loaderMore) {
        // With no logged-in user, no request is made and neither callback runs.
        if (MyApplication.userData != null) {
            showProgressDialog();
            String[] signAuth = MyApplication.getInstance().getSignAuth();
            // The format fills signAuth[0] into the base URL, and the account and paging
            // parameters are appended after it.
            StringBuffer sb = new StringBuffer(String.format(
                    Constants.SENDREDBAGLIST,
                    signAuth[0]));
            sb.append("account=").append(MyApplication.userData.getAccount())
                    .append("&start=").append(start).append("&limit=")
                    .append(limit);
            GsonRequest<GsonRedBagItemContent> gsonRequest = new GsonRequest<GsonRedBagItemContent>(Request.Method.GET, sb.toString(),
                    GsonRedBagItemContent.class, signAuth[1],
                    new Response.Listener<GsonRedBagItemContent>() {
                        @Override
                        public void onResponse(GsonRedBagItemContent redBagContent) {
                            if (redBagContent.getCode() == 1) {
                                mAmount = redBagContent.getContent().getAmount();
                                mTotal = redBagContent.getContent().getTotal();
                                initData();
                                if (redBagContent.getContent().getList().size() > 0) {
                                    noResult.setVisibility(View.GONE);
                                    // The offset moves forward by the number of records actually
                                    // returned, so a short last page still lands on the right next
                                    // offset.
                                    start += redBagContent.getContent().getList().size();
                                    // Only a first-page load clears the rows; a load-more appends
                                    // to what is shown.
                                    if (!loaderMore) {
                                        redBagAdapter.clear();
                                    }
                                    redBagDataArrayList = redBagContent.getContent().getList();
                                    redBagAdapter
                                            .addAll(redBagDataArrayList);
                                } else if (!loaderMore) {
                                    if (loaderMore) {
                                        noResult.setVisibility(View.GONE);
                                    } else {
                                        noResult.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (redBagContent.getMsg().equals("查询为空")) {
                                MyApplication.getInstance().showToast("没有送出的红包记录");
                            } else {
                                MyApplication.getInstance().showToast(
                                        redBagContent.getMsg());
                            }
                            // The guard and the progress dialog are cleared whatever the response
                            // code, so scrolling can trigger the next page.
                            isLoadingMore = false;
                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Clearing the guard on error lets a later scroll retry the same offset, since
                    // start was not advanced.
                    isLoadingMore = false;
                    if (volleyError.getMessage() != null) {
                        MyApplication.getInstance().showToast(
                                R.string.network_error);

                    }
                    dismissProgressDialog();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(
                    gsonRequest);
        }
    }

}
