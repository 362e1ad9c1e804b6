/*
 * Shows the signed-in user's collected categories as a paged list with pull-to-refresh and
 * load-on-scroll, and lets the user collect or uncollect an item. getCollectList builds a signed
 * GET URL from the shared offset start and the fixed page size limit. Its loaderMore flag decides
 * whether the returned page replaces the adapter contents or is appended to them. Refresh and a
 * successful toggle both reset start to zero before fetching again. Scrolling near the end sets
 * isLoadingMore so only one load-more request runs at a time, and every response or error clears
 * it.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.CategoryRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.CategoryListItem;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonCategoryListItemContent;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.widget.MyTitleView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CollectAllListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,CategoryRecyclerAdapter.OnCollectClickListener {
    private MyTitleView titleView;
    private RelativeLayout noResult;
    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView recyclerView;
    private CategoryRecyclerAdapter categoryRecyclerAdapter;

    /**
     * Page size sent as the limit parameter; together with start it gives offset paging, so after
     * two full pages start is 20.
     */
    private static final int limit = 10;
    /**
     * Offset of the next page to request. It grows only by the number of items actually returned
     * and is reset to 0 by onRefresh and after a successful toggle.
     */
    private int start = 0;
    /**
     * Stops the scroll listener from firing a second load-more request while one is outstanding;
     * both request callbacks clear it.
     */
    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initView();
        initData();
    }

    /**
     * 初始化布局
     */
    public void initView() {
        titleView= (MyTitleView) findViewById(R.id.discover_titleview);
        titleView.setTitle("收藏");
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noResult= (RelativeLayout) findViewById(R.id.no_result);
        // Stays hidden until a first-page load returns an empty list.
        noResult.setVisibility(View.GONE);
        swiperefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        categoryRecyclerAdapter= new CategoryRecyclerAdapter(this,true);
        categoryRecyclerAdapter.setOnItemClickLitener(new CategoryRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick( CategoryListItem data) {
                Intent intent= new Intent(CollectAllListActivity.this,DynamicAllListActivity.class);
                intent.putExtra("categoryId", data.getId());
                intent.putExtra("categoryName", data.getName());
                startActivityForResult(intent,1);
            }
        });
        recyclerView.setAdapter(categoryRecyclerAdapter);
        categoryRecyclerAdapter.setOnCollectClickListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast relies on the LinearLayoutManager set above. With 10 items loaded,
                // totalItemCount is 10, so reaching last visible position 6 satisfies 6 >= 6 and
                // asks for the next page, but only while scrolling down.
                int lastVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // dy>0 表示向下滑动
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if(!isLoadingMore){
                        isLoadingMore=true;
                        // Passing true makes the response append to the list instead of replacing
                        // it.
                        getCollectList(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onCollectClick(CategoryListItem data, int position) {
        // Collect clicks go straight to the toggle request; delete clicks are ignored by
        // onDeleteClick.
        dynamicCollect(data,position);
    }

    @Override
    public void onDeleteClick(CategoryListItem data, int position) {

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Shows the spinner by hand because a load started in code does not go through onRefresh;
        // stopLoad hides it again when the request ends.
        swiperefreshLayout.setRefreshing(true);
        getCollectList(false);
    }

    @Override
    public void onRefresh() {
        // Resetting the offset makes the next response the first page, which replaces the current
        // list.
        start=0;
        getCollectList(false);
    }

    /**
     * 查询
     */
    private void getCollectList(final boolean loaderMore) {


        // The first element is formatted into the URL and the second is handed to GsonRequest; a
        // new pair is fetched for each request.
        String[] signAuth = MyApplication.getSignAuth();
        StringBuffer stringBuffer=new StringBuffer(String.format(Constants.GETMYCOLLECTCATEGORY,MyApplication.userData.getAccount(),signAuth[0]));
        // Paging parameters are appended directly after the formatted URL; no separator is added
        // here.
        stringBuffer.append("start=").append(start).append("&limit=").append(limit);
        GsonRequest<GsonCategoryListItemContent> gsonRequest=new GsonRequest<>
                (
                        Request.Method.GET,
                        stringBuffer.toString(),
                        GsonCategoryListItemContent.class,
                        signAuth[1],
                        new Response.Listener<GsonCategoryListItemContent>() {
                            @Override
                            public void onResponse(GsonCategoryListItemContent categoryListContent) {
                                isLoadingMore=false;
                                if(categoryListContent.getCode()==1){
                                    // An empty page during load-more only means there is nothing
                                    // further, so the list is kept. An empty first page clears the
                                    // list and shows the empty view.
                                    if(categoryListContent.getContent().getList().size()<=0){
                                        if(loaderMore){
                                            noResult.setVisibility(View.GONE);
                                        }else{
                                            categoryRecyclerAdapter.clear();
                                            noResult.setVisibility(View.VISIBLE);
                                        }

                                    }else{
                                        noResult.setVisibility(View.GONE);
                                        // Advances the offset by the count actually received, e.g.
                                        // 0 to 10 after a full page, or 10 to 13 if only three
                                        // came back.
                                        start+=categoryListContent.getContent().getList().size();
                                        if(!loaderMore){
                                            categoryRecyclerAdapter.clear();
                                        }
                                        categoryRecyclerAdapter.addAll(categoryListContent.getContent().getList());
                                    }
                                }else{
                                    // A code other than 1 leaves the list and offset unchanged and
                                    // shows the server's message.
                                    MyApplication.getInstance().showToast(categoryListContent.getMsg());
                                }
                                // Both callbacks end by hiding the dialog and the refresh spinner,
                                // so the screen is never left in a loading state.
                                dismissProgressDialog();
                                stopLoad();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                isLoadingMore=false;
                                // A toast is shown only when the error carries a message;
                                // otherwise the failure is silent.
                                if(volleyError.getMessage()!=null){
                                    MyApplication.getInstance().showToast(R.string.network_error);
                                }
                                dismissProgressDialog();
                                stopLoad();
                            }
                        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * 收藏或取消收藏
     */
    private void dynamicCollect(final CategoryListItem item, final int position){
        // The dialog covers the toggle request; each of its callbacks dismisses it first.
        showProgressDialog();
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest gsonRequest=new GsonRequest<GsonBaseData>
                (
                        Request.Method.POST,
                        String.format(Constants.DYNAMICCOLLECT,item.getId(),signAuth[0]),
                        GsonBaseData.class,
                        signAuth[1],
                        new Response.Listener<GsonBaseData>() {
                            @Override
                            public void onResponse(GsonBaseData baseData) {
                                dismissProgressDialog();
                                if(baseData.getCode()==1){
                                        // A null collectTime means the item was not collected, so
                                        // success means it has just been collected. The adapter
                                        // entry at position gets the current time, or null when
                                        // collection was cancelled.
                                        if(item.getCollectTime()==null) {
                                            MyApplication.getInstance().showToast("收藏成功");
                                            ((CategoryListItem) categoryRecyclerAdapter.getData().get(position)).setCollectTime(DateUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
                                        }else{
                                            MyApplication.getInstance().showToast("取消收藏成功");
                                            ((CategoryListItem) categoryRecyclerAdapter.getData().get(position)).setCollectTime(null);
                                        }
                                        // After any successful toggle the first page is reloaded
                                        // with the spinner showing, so the list follows the server
                                        // and uncollected items drop out.
                                        swiperefreshLayout.setRefreshing(true);
                                        start=0;
                                        getCollectList(false);
                                        // Records in shared application state that the collection
                                        // set has changed.
                                        MyApplication.hasDel=true;

                                }else{
                                    MyApplication.getInstance().showToast(baseData.getMsg());
                                    // On a rejected toggle the data is unchanged, and rebinding
                                    // puts the views back to match it.
                                    categoryRecyclerAdapter.notifyDataSetChanged();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Network errors only close the dialog; no message is shown and
                                // the list is left as it was.
                                dismissProgressDialog();
                            }
                        })

                {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError{
                        Map<String ,String> map=new HashMap<>();
                        map.put("account",MyApplication.userData.getAccount());
                        if(item.getCollectTime()==null) {
                            map.put("op","1");//收藏
                        }else{
                            map.put("op","0");//取消收藏
                        }
                        return map;
                    }};

        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Stop refresh
     */
    private void stopLoad() {
        // Ends the pull-to-refresh animation whether the load succeeded or failed.
        swiperefreshLayout.setRefreshing(false);
    }
}
