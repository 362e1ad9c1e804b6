/*
 * Shows a vertical list of deals for a date range taken from the launching Intent. onCreate reads
 * the startDate and endDate extras, builds the title bar, the empty-state view and the
 * RecyclerView with its adapter, then sends one GET request through the application's Volley
 * queue. The success callback either shows the empty view, replaces the adapter's rows, or toasts
 * the server message. Both callbacks dismiss the progress dialog.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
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
import com.garrovia.love.adapter.DealDetailRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonDealListItemContent;
import com.garrovia.love.tools.DividerItemDecoration;
import com.garrovia.love.widget.MyTitleView;

public class DealDetailListActivity extends BaseActivity {

    private MyTitleView titleView;
    private RecyclerView recyclerView;
    private RelativeLayout noResult;
    private DealDetailRecyclerAdapter dealDetailRecyclerAdapter;
    /**
     * Strings from the "startDate" and "endDate" extras, formatted as yyyy-MM-dd by
     * DealDetailSearchActivity; they are placed in the query unchanged, and a missing extra is
     * concatenated as the text "null".
     */
    private String startDate, endDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealdetail_list);
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        // initView must run first because the response callbacks started by initData use noResult
        // and the adapter created there.
        initView();
        initData();
    }

    public void initView(){
        titleView = (MyTitleView) findViewById(R.id.discover_titleview);
        titleView.setTitle("交易明细");
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        // Stays hidden until a successful response arrives with an empty content list.
        noResult.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        dealDetailRecyclerAdapter = new DealDetailRecyclerAdapter(this);
        recyclerView.setAdapter(dealDetailRecyclerAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initData(){
        getDealDetailList();
    }

    private void getDealDetailList() {
        String[] authSin = MyApplication.getSignAuth();
        // getSignAuth returns an array whose element 0 is formatted into the URL with the account
        // and whose element 1 is passed to GsonRequest as its fourth argument.
        StringBuffer sb = new StringBuffer(String.format(Constants.GETDEALLIST,MyApplication.userData.getAccount(), authSin[0]));
        // The range is appended with no separator before "start=", so the formatted string
        // supplies everything up to that point, giving ...start=<startDate>&end=<endDate>.
        sb.append("start="+startDate).append("&end="+endDate);
        GsonRequest<GsonDealListItemContent> gsonRequest = new GsonRequest<GsonDealListItemContent>(Request.Method.GET, sb.toString(), GsonDealListItemContent.class, authSin[1],
                new Response.Listener<GsonDealListItemContent>() {
                    @Override
                    public void onResponse(GsonDealListItemContent dealList) {
                        // A code of 1 is the only case that touches the list; any other code shows
                        // the server's msg as a toast.
                        if (dealList.getCode() == 1) {
                            // Zero items shows the empty view; the adapter is left as it is.
                            if (dealList.getContent().size() <= 0) {
                                noResult.setVisibility(View.VISIBLE);
                            } else {
                                noResult.setVisibility(View.GONE);
                                // Clearing first makes each response replace the rows rather than
                                // append to them.
                                dealDetailRecyclerAdapter.clear();
                                dealDetailRecyclerAdapter.addAll(dealList.getContent());
                            }
                        } else {
                            MyApplication.getInstance().showToast(dealList.getMsg());
                        }
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A toast appears only when the error carries a message; the dialog is dismissed
                // either way.
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(R.string.network_error);
                }
                dismissProgressDialog();
            }
        });
        // Volley sends the request asynchronously and delivers the callbacks later on the main
        // thread.
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onResume(){
        super.onResume();
    }


}
