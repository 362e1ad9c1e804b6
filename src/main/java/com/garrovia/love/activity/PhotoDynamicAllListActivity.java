/*
 * Shows a paged, filterable list of photo posts for the channel named in the launching intent, in
 * a RecyclerView with pull-to-refresh and automatic loading near the end of the list. Every fetch
 * goes through getDynamicList, which builds a GET query from channelId, mCityId, mSchoolId, start
 * and limit and sends it on the app's Volley queue. Its callback either replaces or appends
 * adapter data and moves start forward. Tapping the title opens a popup that switches the filter
 * between all, same city and same school; each switch resets start and reloads. Results from the
 * detail and publish screens update, remove or reload entries.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.PhotoDynamicRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.GsonChannelContent;
import com.garrovia.love.tools.DividerItemDecoration;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class PhotoDynamicAllListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;

    private PhotoDynamicRecyclerAdapter<ChannelItemData> dynamicAdapter;

    /**
     * Holds only the most recent page, because each successful response reassigns it; the adapter
     * keeps the full displayed list.
     */
    private List<ChannelItemData> dynamicList = new ArrayList<>();

    private SwipeRefreshLayout swiperefreshLayout;

    /**
     * Page size, sent as the limit query parameter.
     */
    private static final int limit = 10;

    /**
     * Offset of the next page to request. It is reset to 0 for a refresh, a filter change or a
     * publish, and advanced by the number of items actually returned.
     */
    private int start = 0;

    private boolean isGreat;

    private MyTitleView titleView; //顶部标题

    /**
     * Filter ids sent with every request; 0 means the filter is not applied, and the popup
     * handlers never leave both non-zero.
     */
    private int mCityId = 0;
    private int mSchoolId = 0;
    /**
     * Set only by the scroll listener before a load-more request and cleared in both response
     * callbacks, so fast scrolling cannot queue duplicate page requests.
     */
    private boolean isLoadingMore = false;

    private RelativeLayout noResult;

    private PopupWindow oprPopupWindow;

    /**
     * Read from the launching intent; channelId is placed in the request URL and passed on to the
     * detail and publish screens.
     */
    private String channelId,channelName;
    /**
     * Values of type, the filter currently selected in the popup.
     */
    public static final int ALL = 0;
    public static final int SAME_CITY = 1;
    public static final int SAME_SCHOOL = 2;
    private int type = ALL;

    /**
     * Result codes the detail screen returns: updated counts or a deleted item.
     */
    public static final int HAS_RESULT_ITEM = 1;
    public static final int HAS_DEL_ITEM = 2;

    // Opens the login screen when the login dialog is confirmed
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(PhotoDynamicAllListActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dynamic_photo);
        channelId = getIntent().getStringExtra("channelId");
        channelName = getIntent().getStringExtra("channelName");
        // Order matters: initView needs channelName for the title and creates the views and
        // adapter that the popup handlers and initData use.
        initView();
        initPopupWindow();
        initData();
    }

    /**
     * Builds the filter popup once, so its highlight colours reflect type at creation time. Each
     * option sets type, recolours the three labels, restores the closed arrow, sets the matching
     * filter id, restarts paging and reloads.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.operation_popwindow,null);
        oprPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // On older platform versions a PopupWindow closes on an outside touch only if it has a
        // background, so an empty drawable is set together with outside touch.
        oprPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        oprPopupWindow.setOutsideTouchable(true);
        oprPopupWindow.setFocusable(true);
        final TextView sameSchoolText = (TextView) view.findViewById(R.id.same_school);
        final TextView sameCityText = (TextView) view.findViewById(R.id.same_city);
        final TextView allText = (TextView) view.findViewById(R.id.all);
        if (type == SAME_SCHOOL) sameSchoolText.setTextColor(getResourcesColor(R.color.customer_pink));
        else sameSchoolText.setTextColor(getResourcesColor(R.color.white));
        sameSchoolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = SAME_SCHOOL;
                sameSchoolText.setTextColor(getResourcesColor(R.color.customer_pink));
                sameCityText.setTextColor(getResourcesColor(R.color.white));
                allText.setTextColor(getResourcesColor(R.color.white));
                setTitleIconState(false);
                // Clearing the city id keeps the query to a single filter.
                mSchoolId = MyApplication.userData.getSchoolId();
                mCityId = 0;
                // With start at 0, getDynamicList shows the refresh spinner; loaderMore=false
                // makes the response replace the list.
                start = 0;
                getDynamicList(false);
                oprPopupWindow.dismiss();
            }
        });
        if (type == SAME_CITY) sameCityText.setTextColor(getResourcesColor(R.color.customer_pink));
        else sameCityText.setTextColor(getResourcesColor(R.color.white));
        sameCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = SAME_CITY;
                sameSchoolText.setTextColor(getResourcesColor(R.color.white));
                sameCityText.setTextColor(getResourcesColor(R.color.customer_pink));
                allText.setTextColor(getResourcesColor(R.color.white));
                setTitleIconState(false);
                mSchoolId = 0;
                mCityId =  MyApplication.userData.getOrignalCityId();
                start = 0;
                getDynamicList(false);
                oprPopupWindow.dismiss();
            }
        });
        if (type == ALL) allText.setTextColor(getResourcesColor(R.color.customer_pink));
        else allText.setTextColor(getResourcesColor(R.color.white));
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ALL;
                sameSchoolText.setTextColor(getResourcesColor(R.color.white));
                sameCityText.setTextColor(getResourcesColor(R.color.white));
                allText.setTextColor(getResourcesColor(R.color.customer_pink));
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
     * isDrop true shows the second arrow icon while the popup is open, false the first. Bounds
     * must be set because setCompoundDrawables draws a drawable at the bounds it already has.
     */
    private void setTitleIconState(boolean isDrop){
        Drawable rightDrawable;
        if(isDrop){
            rightDrawable = getResourcesDrawable(R.drawable.icon_pull_down_2);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            titleView.getTitleTextView().setCompoundDrawables(null, null, rightDrawable, null);

        }else{
            rightDrawable = getResourcesDrawable(R.drawable.icon_pull_down_1);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            titleView.getTitleTextView().setCompoundDrawables(null, null, rightDrawable, null);
        }

    }

    public void initView(){
        titleView = (MyTitleView) findViewById(R.id.discover_titleview);
        titleView.setTitle(channelName);
        setTitleIconState(false);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter popup is offered only to logged-in users. Otherwise the login dialog
                // is shown, and its confirmation reaches handler, which opens LoginActivity.
                if (MyApplication.userData != null) {

                    if (oprPopupWindow.isShowing()) {
                        setTitleIconState(false);
                        oprPopupWindow.dismiss();
                    } else {
                        setTitleIconState(true);
                        int[] location = new int[2];
                        titleView.getTitleTextView().getLocationOnScreen(location);
                        // The y offset is twice the title's screen top plus getHeight(), which
                        // returns the WRAP_CONTENT value from the constructor, -2. For a title at
                        // y=50: 100 - 2 = 98.
                        oprPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, location[0], location[1]*2+oprPopupWindow.getHeight());
                    }
                }else {
                    MyApplication.getInstance().showLoginDialog(PhotoDynamicAllListActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);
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
                    Intent intent = new Intent(PhotoDynamicAllListActivity.this, PhotoDynamicPublishActivity.class);
                    intent.putExtra("channelId",channelId);
                    // The reply is matched by result code PhotoDynamicPublishActivity.IS_PUBLISH
                    // in onActivityResult, not by this request code.
                    startActivityForResult(intent, 3);
                }else {
                    MyApplication.getInstance().showLoginDialog(PhotoDynamicAllListActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);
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
        noResult= (RelativeLayout) findViewById(R.id.no_result);
        // Stays hidden until a fresh load returns no items.
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        dynamicAdapter = new PhotoDynamicRecyclerAdapter<>(this);

        dynamicAdapter.setOnItemClickLitener(new PhotoDynamicRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(ChannelItemData data) {
                Intent intent = new Intent(PhotoDynamicAllListActivity.this, PhotoDynamicDetailActivity.class);
                intent.putExtra("id", data.getId());
                intent.putExtra("channelId",channelId);
                // The detail screen answers with HAS_RESULT_ITEM or HAS_DEL_ITEM and an "item"
                // extra, which onActivityResult matches by id.
                startActivityForResult(intent, 1);
            }
        });

        recyclerView.setAdapter(dynamicAdapter);


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Example: with 20 items loaded and the last visible position 16, 16 >= 20 - 4, so
                // a downward scroll requests the next page.
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                //lastVisibleItem >= totalItemCount - 4 表示剩下4个item自动加载
                // dy>0 表示向下滑动
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    // Ignored while a page request is still pending.
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        // 这里发起异步请求，加载更多数据
                        getDynamicList(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }


        });

    }

    private void initData(){
        swiperefreshLayout.setRefreshing(true);
        getDynamicList(false);

    }

    @Override
    public void onRefresh() {
        // A pull refresh restarts from the first page; the response will clear the adapter because
        // loaderMore is false.
        start = 0;
        getDynamicList(false);
    }

    private void getDynamicList(final boolean loaderMore){
        // The spinner is shown only for a first-page load, not for load-more.
        if(start == 0) {
            swiperefreshLayout.setRefreshing(true);
        }

        // Parameters are joined with '&', so the formatted base URL is expected to already contain
        // a query string.
        StringBuffer sb=new StringBuffer(String.format(Constants.GETONECHANNEL, channelId));
        sb.append("&cityId=").append(mCityId).append("&schoolId=").append(mSchoolId)
                .append("&start=").append(start).append("&limit=").append(limit);
        GsonRequest<GsonChannelContent> gsonRequest=new GsonRequest<GsonChannelContent>(Request.Method.GET,
                sb.toString(), GsonChannelContent.class,
                null, new Response.Listener<GsonChannelContent>() {

            @Override
            public void onResponse(GsonChannelContent channelContent) {
                isLoadingMore = false;
                // Code 1 means success; any other code shows the server message and leaves the
                // list untouched.
                if(channelContent.getCode() == 1){

                    // An empty page while loading more just ends paging and keeps the list. An
                    // empty first page clears the list and shows the no-result view.
                    if(channelContent.getContent().size() <= 0){
                        if(loaderMore){
                            noResult.setVisibility(View.GONE);
                        }else{
                            dynamicAdapter.clear();
                            noResult.setVisibility(View.VISIBLE);
                        }
                    }else{
                        noResult.setVisibility(View.GONE);
                        // The offset grows by the count received, not by limit. Example: start 10
                        // and a page of 7 items gives 17.
                        start = start + channelContent.getContent().size();
                        if(!loaderMore){
                            // A fresh load replaces the old items, while load-more appends to
                            // them.
                            dynamicAdapter.clear();
                        }
                        dynamicList = channelContent.getContent();
                        dynamicAdapter.addAll(dynamicList);
                    }
                }else{
                    MyApplication.getInstance().showToast(channelContent.getMsg());
                }
                // Both callbacks end by hiding the progress dialog and the refresh spinner, so
                // neither outcome leaves an indicator running.
                dismissProgressDialog();
                stopLoad();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing the flag on failure lets the next scroll retry the page.
                isLoadingMore = false;
                MyApplication.getInstance().showToast(R.string.network_error);
                dismissProgressDialog();
                stopLoad();
            }
        });

        // Volley delivers both callbacks on the main thread, so they can update views directly.
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void stopLoad(){
        swiperefreshLayout.setRefreshing(false);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For detail-screen results, find the returned item by id in the adapter data and either
        // copy its comment and like counts or remove the matching row.
        if (resultCode == HAS_RESULT_ITEM || resultCode == HAS_DEL_ITEM) {
            ChannelItemData item = (ChannelItemData) data.getSerializableExtra("item");
            isGreat = data.getBooleanExtra("isGreat",false);
            for (int i = 0; i < dynamicAdapter.getData().size(); i++) {
                ChannelItemData dynamicListItem = dynamicAdapter.getData().get(i);
                // Ids are compared with equals, so an item must be present in the adapter for
                // anything to change.
                if (dynamicListItem.getId().equals(item.getId())) {
                    if (resultCode == HAS_RESULT_ITEM) {
                        dynamicListItem.setCommentNum(item.getCommentNum());
                        dynamicListItem.setGreatNum(item.getGreatNum());
                        dynamicAdapter.notifyItemChanged(i);
                        dynamicAdapter.notifyDataSetChanged();
                    } else {
                        dynamicAdapter.getData().remove(i);
                        dynamicAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (resultCode == PhotoDynamicPublishActivity.IS_PUBLISH) {
            // After a successful publish, reload from the first page so the new post appears.
            start = 0;
            swiperefreshLayout.setRefreshing(true);
            getDynamicList(false);
        }
    }

}
