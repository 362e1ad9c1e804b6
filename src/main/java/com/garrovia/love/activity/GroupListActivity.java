/*
 * Lists the groups of the signed-in user and opens a group chat when one is tapped. The list is
 * loaded from the server on every onResume and on pull-to-refresh. Both paths call
 * getGroupListServer, which replaces grouplist and the adapter contents when the request succeeds.
 * A static instance field points at the live activity between onCreate and onDestroy. Touching the
 * list hides the soft keyboard when the window's soft input mode is not the hidden state and some
 * view has focus.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.GroupListAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GroupData;
import com.garrovia.love.model.GsonGroupListData;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;

/**
 * 群组列表界面
 */
public class GroupListActivity extends BaseActivity {
    public static final String TAG = "GroupsActivity";
    private ListView groupListView;
    /**
     * Passed to GroupListAdapter's constructor and also kept here; getGroupListServer clears and
     * refills both, so they hold the same groups.
     */
    protected ArrayList<GroupData> grouplist = new ArrayList<>();
    /**
     * Set in onCreate and reset to null in onDestroy, so it is non-null only while this activity
     * exists.
     */
    public static GroupListActivity instance;
    private GroupListAdapter groupAdapter;
    private InputMethodManager inputMethodManager;
    private MyTitleView mTitleTv;

    private SwipeRefreshLayout swipeRefreshLayout;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        instance = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mTitleTv = (MyTitleView) findViewById(R.id.titleview);
        mTitleTv.setTitle("群组");
        mTitleTv.setLeftImageRes(R.drawable.icon_back);
        mTitleTv.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupListView = (ListView) findViewById(R.id.list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        //注册下拉刷新的事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupListServer();
            }
        });
        groupAdapter = new GroupListAdapter(this, 1, grouplist);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
                intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                // The group id is read from the adapter at the tapped position and sent with
                // CHATTYPE_GROUP. The chat is started with request code 0, and onActivityResult
                // only calls super.
                intent.putExtra("groupId", groupAdapter.getItem(position).getId());
                startActivityForResult(intent, 0);
            }
        });
        groupListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
                    if(getCurrentFocus() != null)
                        hideSoftKeyboard();
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item clicks.
                return false;
            }
        });
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onResume(){
        super.onResume();
        // Loading here rather than in onCreate reloads the list each time the activity comes back
        // to the foreground, for example after returning from a chat.
        getGroupListServer();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        hideSoftKeyboard();
    }
    //群组列表
    public void getGroupListServer(){
        String[] signAuth = MyApplication.getSignAuth();
        // MyApplication.userData is read without a null check, so a signed-in user is a
        // precondition for this screen.
        StringBuffer sb = new StringBuffer(String.format(Constants.CREATEORGOINGROUP, MyApplication.userData.getAccount(), signAuth[0]));
        GsonRequest<GsonGroupListData> gsonRequest = new GsonRequest<>(Request.Method.GET,
                sb.toString()
                , GsonGroupListData.class
                , signAuth[1],new Response.Listener<GsonGroupListData>() {
            @Override
            public void onResponse(GsonGroupListData groupListData) {
                // Code 1 means success. Both branches empty grouplist and the adapter, so an empty
                // content list clears the screen, while a non-empty one replaces it; for example,
                // 3 returned groups leave exactly 3 rows.
                if(groupListData.getCode() == 1){
                    if(groupListData.getContent().size() <= 0){
                        groupAdapter.clear();
                        grouplist.clear();
                    }else{
                        grouplist.clear();
                        groupAdapter.clear();
                        grouplist.addAll(groupListData.getContent());
                        groupAdapter.addAll(grouplist);
                    }
                }else{
                    // On any other code the current rows stay and only the server message is
                    // shown.
                    MyApplication.getInstance().showToast(groupListData.getMsg());
                }
                // Both callbacks end by dismissing the dialog and stopping the swipe spinner, so a
                // failed request also ends the pull-to-refresh state.
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The network_error toast appears only when the error carries a message.
                if(volleyError.getMessage() != null){
                    MyApplication.getInstance().showToast(R.string.network_error);
                }
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }
}
