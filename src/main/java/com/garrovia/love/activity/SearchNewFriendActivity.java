/*
 * Shows a pull-to-refresh list of users fetched from the SEARCHJIAOWANG endpoint with a fixed
 * sex=0 query. getPeople queues a Volley GsonRequest. On success the adapter's contents are
 * replaced with the entries that carry a non-empty inner list, or the no-result view is shown if
 * the server returns no content. Success and error both end in stopLoad, which hides the refresh
 * spinner. A pull gesture empties the adapter's data and calls getPeople again. The title bar's
 * search icon opens SearchConditionActivity for result.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.RecommendRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonListJiaoWang;
import com.garrovia.love.model.GsonListJiaoWangContent;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class SearchNewFriendActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private MyTitleView titleView;
    private boolean isLoadingMore = false;
    private RelativeLayout no_result,noResult;
    private LinearLayout recommend_ll;
    private SwipeRefreshLayout recommend_swiperefreshLayout;
    private RecyclerView recommend_recyclerView;
    private RecommendRecyclerAdapter recommendRecyclerAdapter;
    private InputMethodManager inputMethodManager;//软键盘
    private static final int limit = 10;
    /**
     * This request code is passed when the title bar's search icon opens the condition screen.
     */
    public static final int REQUEST_CODE_CHANGE_CONDITION = 1111;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_qiujiaowang);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initUI();

        // initUI must run before this call, because the request callbacks use noResult, the
        // adapter and the swipe layout, which are all assigned there.
        getPeople();
        // The spinner shows at once, and stopLoad clears it when the request succeeds or fails.
        recommend_swiperefreshLayout.setRefreshing(true);
        recommend_swiperefreshLayout.setOnRefreshListener(this);
    }

    public void initUI(){

        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setTitle("求交往");
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });
        titleView.setRightVisibility(View.VISIBLE);
        titleView.setRightImageRes(R.drawable.icon_search);
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchNewFriendActivity.this,SearchConditionActivity.class);
                startActivityForResult(intent,REQUEST_CODE_CHANGE_CONDITION);
            }
        });

        recommend_ll = (LinearLayout) findViewById(R.id.recommend_ll);
        recommend_ll.setVisibility(View.VISIBLE);

        // noResult stays hidden until a successful response arrives with empty content.
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);

        initPeople();
    }

    private void initPeople() {
        recommend_swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recommend_swiperefreshlayout);
        recommend_recyclerView = (RecyclerView) findViewById(R.id.recommend_recycler_view);
        // The item count can change while the view's size stays fixed, so adapter updates need no
        // full re-layout.
        recommend_recyclerView.setHasFixedSize(true);
        //线性布局
        recommend_recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recommendRecyclerAdapter = new RecommendRecyclerAdapter(SearchNewFriendActivity.this);
        recommend_recyclerView.setAdapter(recommendRecyclerAdapter);

        // The scroll listener only calls super, so scrolling never starts another load.
        recommend_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView people_recyclerView, int dx, int dy) {
                super.onScrolled(people_recyclerView, dx, dy);
            }
        });
        // This runs after initUI has set its title, so "添加好友" is the title that stays.
        titleView.setTitle("添加好友");

        recommend_ll.setVisibility(View.VISIBLE);
        recommend_swiperefreshLayout.setRefreshing(true);

        getPeople();
    }

    private void getPeople() {

        // The request always sends sex=0. None of the filters chosen on SearchConditionActivity
        // are applied here.
        StringBuffer sb = new StringBuffer(Constants.SEARCHJIAOWANG);
        sb.append("sex=0");
        GsonRequest<GsonListJiaoWangContent> gsonRequest =
                new GsonRequest<>(Request.Method.GET, sb.toString(),GsonListJiaoWangContent.class, null,
                        new Response.Listener<GsonListJiaoWangContent>() {
                            @Override
                            public void onResponse(GsonListJiaoWangContent jiaoWangContent) {

                                // A code of 1 means success. Any other code shows the server's
                                // message and leaves the current list as it is.
                                if (jiaoWangContent.getCode() == 1) {
                                    if (jiaoWangContent.getContent().size() <= 0) {
                                        recommendRecyclerAdapter.clear();
                                        noResult.setVisibility(View.VISIBLE);
                                    }else {
                                        noResult.setVisibility(View.GONE);
                                        List<GsonListJiaoWang> list = new ArrayList<GsonListJiaoWang>();
                                        for (GsonListJiaoWang gsonListJiaoWang : jiaoWangContent.getContent()) {
                                            // Only entries whose inner list is non-null and
                                            // non-empty are kept. For example, three entries where
                                            // one has an empty list give two rows.
                                            if (gsonListJiaoWang.getList() != null && !gsonListJiaoWang.getList().isEmpty() && gsonListJiaoWang.getList().size() > 0){
                                                list.add(gsonListJiaoWang);
                                            }
                                        }
                                        // Clearing first means each response replaces the list
                                        // instead of adding to it.
                                        recommendRecyclerAdapter.clear();
                                        recommendRecyclerAdapter.addAll(list);
                                    }

                                } else {
                                    MyApplication.getInstance().showToast(jiaoWangContent.getMsg());
                                }
                                stopLoad();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error toast shows only when the VolleyError has a message. The
                        // spinner is stopped either way.
                        isLoadingMore = false;
                        if (volleyError.getMessage() != null) {//网络原因服务器返回数据失败
                            MyApplication.getInstance().showToast(R.string.network_error);
                        }
                        stopLoad();

                    }
                });

        // The request runs asynchronously on the app-wide queue, and Volley delivers the listener
        // callbacks on the main thread.
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    private void stopLoad() {
        recommend_swiperefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // This empties the list returned by the adapter's getData before the new request is sent,
        // and the response refills it through clear and addAll.
        recommendRecyclerAdapter.getData().clear();

        getPeople();
    }
}
