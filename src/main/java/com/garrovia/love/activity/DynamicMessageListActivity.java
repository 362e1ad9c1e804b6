/*
 * Lists the comments and other activity that concern the logged-in user, in an XListView with
 * load-more enabled. Opening the screen clears the unread state in MyApplication and stores 0
 * under newAboutMe in preferences. Refresh and load-more both call getDynamicList, which signs the
 * request through getSignAuth, pages by a shared start offset and either replaces or appends
 * adapter rows. Tapping a row opens the photo detail screen or the general detail screen,
 * depending on the entity type.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.DynamicMsgListAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.Comment;
import com.garrovia.love.model.GsonDynamicMsgItemContent;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
    * @ClassName: DynamicMessageListActivity 
    * @Description: 与我相关的动态列表
 */
public class DynamicMessageListActivity extends BaseActivity implements XListView.IXListViewListener {
    private MyTitleView titleView;
    private DynamicMsgListAdapter dynamicAdapter;
    private XListView dynamicListView;
    private List<Comment> commentsList = new ArrayList<Comment>();
    /**
     * Offset of the next page, advanced by each non-empty response and reset to 0 in onRefresh.
     */
    private int start = 0;
    private static final int limit = 10;
    private RelativeLayout noResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_message_list);
        initView();
        initData();
        // The unread marker is cleared both in memory and in preferences, so the stored count also
        // reads 0 after a restart.
        MyApplication.has_dynamic_new = false;
        MyApplication.aboutme_unread = 0;
        SharedPreferences preferencesOther = getSharedPreferences("sharedpreferences_other",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editorOhter = preferencesOther.edit();
        editorOhter.putInt("newAboutMe", MyApplication.aboutme_unread);
        editorOhter.commit();
    }


    public void initView() {

        titleView = (MyTitleView) findViewById(R.id.dynamic_msg_title);
        titleView.setTitle("与我相关");
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dynamicListView = (XListView) findViewById(R.id.dynamic_msg_list);
        dynamicListView.setXListViewListener(this);
        dynamicListView.setPullLoadEnable(true);
        // Pull-to-refresh starts disabled; onRefresh enables it.
        dynamicListView.setPullIsEnable(false);
        dynamicListView.setOnItemClickListener(new MyOnItemClickListener());

        dynamicAdapter = new DynamicMsgListAdapter(this);
        dynamicListView.setXListViewListener(this);
        dynamicListView.setPullLoadEnable(true);
        dynamicListView.setPullIsEnable(false);

        dynamicListView.setAdapter(dynamicAdapter);

        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
    }

    private void initData() {
        // Clears rows before the first refresh so stale data is never shown while the load runs.
        dynamicAdapter.getData().clear();
        dynamicListView.startRefresh();
    }

    @Override
    public void onRefresh() {
        dynamicListView.setPullLoadEnable(true);
        dynamicListView.setPullIsEnable(true);
        // Rows are cleared before the request is sent, so a failed refresh leaves the list empty.
        dynamicAdapter.getData().clear();
        start = 0;
        getDynamicList(false);
    }

    private void getDynamicList(final boolean loaderMore) {

        // Without a logged-in user nothing is requested, and the list stays empty with no message
        // shown.
        if (MyApplication.userData != null) {
            showProgressDialog();
            // The first signAuth element goes into the URL, and the second is passed to
            // GsonRequest along with the request.
            String[] signAuth = MyApplication.getInstance().getSignAuth();
            StringBuffer sb = new StringBuffer(String.format(
                    Constants.NEWMSGABOUTME, MyApplication.userData.getAccount(),
                    signAuth[0]));
            sb.append("start=").append(start).append("&limit=").append(limit);

            GsonRequest<GsonDynamicMsgItemContent> gsonRequest = new GsonRequest<GsonDynamicMsgItemContent>(Method.GET, sb.toString(), GsonDynamicMsgItemContent.class, signAuth[1], new Response.Listener<GsonDynamicMsgItemContent>() {

                @Override
                public void onResponse(GsonDynamicMsgItemContent dynamicMsgContent) {
                    if (dynamicMsgContent.getCode() == 1) {
                        // An empty page shows the placeholder only on a fresh load; when loading
                        // more, the placeholder's visibility is left as it was.
                        if (dynamicMsgContent.getContent().size() < 1) {
                            if (!loaderMore) {
                                noResult.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noResult.setVisibility(View.GONE);
                            // For example, start 10 plus 7 returned comments gives 17 for the next
                            // load-more.
                            start = start
                                    + dynamicMsgContent.getContent().size();
                            if (!loaderMore) {
                                dynamicAdapter.getData().clear();
                            }
                            commentsList = dynamicMsgContent.getContent();
                            dynamicAdapter.addAll(commentsList);
                        }
                    } else {
                        MyApplication.getInstance().showToast(dynamicMsgContent.getMsg());
                    }
                    dismissProgressDialog();
                    stopLoad();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.getMessage() != null) {

                        MyApplication.getInstance().showToast(R.string.network_error);
                    }
                    // Both callbacks end by hiding the dialog and stopping the list's refresh and
                    // load-more indicators.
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

    @Override
    public void onLoadMore() {
        getDynamicList(true);
    }

    private void stopLoad() {
        dynamicListView.stopRefresh();
        dynamicListView.stopLoadMore();
    }

    /**
        * @ClassName: MyOnItemClickListener 
        * @Description: 动态列表item点击事件，根据动态item类型区分
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            Intent intent = new Intent();
            // The clicked position is reduced by one before indexing the adapter data, so list row
            // 1 maps to data index 0.
            Comment item = (Comment) dynamicAdapter.getData().get(position - 1);
            // Entity type "1" opens the photo detail screen with channelId "1"; every other type
            // opens the general detail screen, both keyed by the entity id.
            if (item.getEntityType().equals("1")) {
                intent.putExtra("id", item.getEntityId());
                intent.putExtra("channelId", "1");
                intent.setClass(DynamicMessageListActivity.this,
                        PhotoDynamicDetailActivity.class);
            } else {
                intent.putExtra("id", item.getEntityId());
                intent.setClass(DynamicMessageListActivity.this,
                        DynamicDetailActivity.class);
            }
            startActivity(intent);

        }

    }
}
