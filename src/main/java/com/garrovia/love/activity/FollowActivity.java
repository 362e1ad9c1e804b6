/*
 * Shows a refreshable list of follow relations for the signed-in user, switching between two
 * server lists and filtering by a sex value. onCreate sets the defaults, builds the views, then
 * initData shows the refresh spinner and calls getData. Every tab click, sex click and
 * pull-to-refresh changes mType or mSex and then calls getData, which picks one of two
 * near-identical request builders based on mType. Each Volley response either replaces the adapter
 * contents or toasts the server message. Both the success path and the error path end by
 * dismissing the progress dialog and stopping the spinner through stopLoad.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.FollowRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.FollowListItem;
import com.garrovia.love.model.GsonFollowListItemContent;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;

public class FollowActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{



    private SwipeRefreshLayout swiperefreshLayout;

    private MyTitleView titleView;

    private TextView my_follow, follow_me, male_follow, female_follow;

    private RecyclerView recyclerView;

    private FollowRecyclerAdapter followRecyclerAdapter;

    private ArrayList<FollowListItem> followList;

    /**
     * Holds TYPE_MYFOLLOW or TYPE_FOLLOWME; getData only compares it with TYPE_MYFOLLOW, so any
     * other value falls through to the follow-me request.
     */
    private String mType;

    private static final String TYPE_MYFOLLOW = "myfollow";

    private static final String TYPE_FOLLOWME = "followme";

    /**
     * Sex filter sent as the sex query parameter: 0 from onCreate until a filter is tapped, 1
     * after male_follow and 2 after female_follow; no control sets it back to 0.
     */
    private int mSex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields get their defaults before initView and initData, because initData sends the
        // first request straight away and getData reads mType and mSex.
        mSex = 0;
        followList = new ArrayList<>();
        setContentView(R.layout.activity_follow);
        mType = TYPE_MYFOLLOW;
        initView();
        initData();
    }

    public void initView(){
        titleView = (MyTitleView) findViewById(R.id.discover_titleview);
        titleView.setTitle("关注");
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The two tab labels work as a pair: each click colors itself pink and the other black,
        // sets mType and reloads, so the highlight always matches the list being requested.
        my_follow = (TextView) findViewById(R.id.my_follow);
        my_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_follow.setTextColor(getResourcesColor(R.color.customer_pink));
                follow_me.setTextColor(getResourcesColor(R.color.black));
                mType = TYPE_MYFOLLOW;
                getData();
            }
        });
        follow_me = (TextView) findViewById(R.id.follow_me);
        follow_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_follow.setTextColor(getResourcesColor(R.color.black));
                follow_me.setTextColor(getResourcesColor(R.color.customer_pink));
                mType = TYPE_FOLLOWME;
                getData();
            }
        });
        // The sex filters use the same pattern but set mSex independently of mType, so every
        // request combines the current tab with the current filter.
        male_follow = (TextView) findViewById(R.id.male_follow);
        male_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male_follow.setTextColor(getResourcesColor(R.color.customer_pink));
                female_follow.setTextColor(getResourcesColor(R.color.black));
                mSex = 1;
                getData();
            }
        });
        female_follow = (TextView) findViewById(R.id.female_follow);
        female_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male_follow.setTextColor(getResourcesColor(R.color.black));
                female_follow.setTextColor(getResourcesColor(R.color.customer_pink));
                mSex = 2;
                getData();
            }
        });

        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        // The activity itself is the refresh listener; onRefresh only calls getData, and the
        // spinner is turned off in stopLoad once the request finishes.
        swiperefreshLayout.setOnRefreshListener(this);


        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        followRecyclerAdapter = new FollowRecyclerAdapter(this);
        // An item carries either a user account or an attentive account; when getUserAccount is
        // null the attentive account is sent instead, so UserInfoChannelActivity always receives
        // one of them under the key account.
        followRecyclerAdapter.setOnItemClickLitener(new FollowRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(FollowListItem data) {
                Intent intent = new Intent(FollowActivity.this , UserInfoChannelActivity.class);
                if(data.getUserAccount() == null){
                    intent.putExtra("account" , data.getAttentiveAccount());
                }else{
                    intent.putExtra("account" , data.getUserAccount());
                }
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(followRecyclerAdapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    private void initData(){
        // Only this first load turns the spinner on from code; later tab and filter reloads do
        // not, while pull-to-refresh shows it on its own.
        swiperefreshLayout.setRefreshing(true);
        getData();
    }

    @Override
    public void onRefresh() {
        getData();
    }

    private void getData(){
        // Any value other than TYPE_MYFOLLOW, including TYPE_FOLLOWME, goes to getFollowMeList.
        if(mType.equals(TYPE_MYFOLLOW)){
            getMyFollowList();
        }else{
            getFollowMeList();
        }
    }

    private void getMyFollowList(){
        // When MyApplication.userData is null no request is built and the list is left as it is.
        if(MyApplication.userData != null){
            // getSignAuth yields two strings from one call: index 0 is formatted into the URL next
            // to the account, and index 1 is passed to GsonRequest.
            String[] signAuth = MyApplication.getSignAuth();
            StringBuffer sb = new StringBuffer(String.format(Constants.GETMYFOLLOW, MyApplication.userData.getAccount(), signAuth[0]));
            // The sex parameter is appended right after the formatted URL with no separator added
            // here; for example, mSex 2 adds sex=2.
            sb.append("sex=").append(mSex);
            GsonRequest<GsonFollowListItemContent> gsonRequest = new GsonRequest<>(Request.Method.GET,
                    sb.toString()
                    , GsonFollowListItemContent.class
                    , signAuth[1],new Response.Listener<GsonFollowListItemContent>() {
                @Override
                public void onResponse(GsonFollowListItemContent followContent) {
                    // A code of 1 counts as success. The adapter is cleared first, so an empty
                    // content list leaves an empty screen rather than the previous tab's rows.
                    if(followContent.getCode() == 1){
                        followRecyclerAdapter.clear();
                        if(followContent.getContent().size() > 0){
                            // followList is replaced by the response's own list object, and that
                            // same list is handed to the adapter.
                            followList = followContent.getContent();
                            followRecyclerAdapter.addAll(followList);
                        }

                    }else{
                        MyApplication.getInstance().showToast(followContent.getMsg());
                    }
                    dismissProgressDialog();
                    stopLoad();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The network_error toast appears only when the VolleyError has a message.
                    // Either way, the dialog and spinner are cleared so the screen does not stay
                    // in a loading state.
                    if(volleyError.getMessage() != null){
                        MyApplication.getInstance().showToast(R.string.network_error);
                    }
                    dismissProgressDialog();
                    stopLoad();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Same flow as getMyFollowList, differing only in the Constants.GETFOLLOWME URL; any change to
     * parameters or response handling has to be made in both methods.
     */
    private void getFollowMeList(){
        if(MyApplication.userData != null){
            String[] signAuth = MyApplication.getSignAuth();
            StringBuffer sb = new StringBuffer(String.format(Constants.GETFOLLOWME, MyApplication.userData.getAccount(), signAuth[0]));
            sb.append("sex=").append(mSex);
            GsonRequest<GsonFollowListItemContent> gsonRequest = new GsonRequest<>(Request.Method.GET,
                    sb.toString()
                    , GsonFollowListItemContent.class
                    , signAuth[1],new Response.Listener<GsonFollowListItemContent>() {
                @Override
                public void onResponse(GsonFollowListItemContent followContent) {
                    if(followContent.getCode() == 1){
                        followRecyclerAdapter.clear();
                        if(followContent.getContent().size() > 0){
                            followList = followContent.getContent();
                            followRecyclerAdapter.addAll(followList);
                        }
                    }else{
                        MyApplication.getInstance().showToast(followContent.getMsg());
                    }

                    dismissProgressDialog();
                    stopLoad();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(volleyError.getMessage() != null){
                        MyApplication.getInstance().showToast(R.string.network_error);
                    }
                    dismissProgressDialog();
                    stopLoad();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Called at the end of every response and error callback, so the pull-to-refresh spinner stops
     * whatever the outcome.
     */
    private void stopLoad(){
        swiperefreshLayout.setRefreshing(false);
    }

}
