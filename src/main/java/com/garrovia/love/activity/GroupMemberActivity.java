/*
 * Shows one chat group's details and member grid, and lets the user report the group, clear its
 * messages, and leave or dissolve it. onCreate reads the group and the admin flag from the intent
 * extras, binds the views, fills the header and listeners in initData, then requests the members.
 * The response refills groupMemList, and showMembers copies it into the adapter. The grid always
 * shows a prefix of groupMemList: either the first eight members or all of them once isShowAll
 * turns true. Leaving or dissolving calls the chat SDK on a worker thread, then returns to the
 * main thread to notify the server and close this screen and any open ChatActivity.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.GroupMemAdaper;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GroupData;
import com.garrovia.love.model.GsonGroupMemListData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员
 */
public class GroupMemberActivity extends BaseActivity {
    private MyImageLoader myImageLoader;
    private TextView tv_show_all,tv_group_num;
    /**
     * Starts false and only ever flips to true, through the show-all link; once it is set,
     * showMembers lists every member.
     */
    private boolean isShowAll = false;
    private GridViewInScrollView gvis_memeber;
    private GroupMemAdaper groupMemAdaper;
    private MyTitleView mTitleTv;
    /**
     * Read from the "isAdmin" extra; it chooses between the edit button with the dissolve action
     * and the report row with the leave action.
     */
    private boolean mIsAdmin;
    /**
     * Serves both as the request code for the edit screen and as the result code onActivityResult
     * waits for before reloading.
     */
    public static final int HAS_CHANGE = 10086;
    /**
     * Screen width in pixels, taken from DensityUtil in onCreate and used to size the four grid
     * columns.
     */
    int   windowWidth;

    // 群头像
    RoundCornerImageView rci_grouppic;
    // 群名称
    TextView tv_groupname;
    // 群简介
    TextView tv_intr;

    /**
     * The group shown here; it comes first from the "mGroupData" extra and is replaced by the
     * edited copy returned from the edit screen.
     */
    private GroupData mGroupData;

    //需要从网上获取群成员
    private List<UserData> groupMemList = new ArrayList<>();
    RelativeLayout ll_group_report;
    RelativeLayout ll_group_clear;

    Button exit_group;
    /**
     * Static handle to the live instance; it is set in onCreate and cleared again in onDestroy.
     */
    public static GroupMemberActivity groupMemInstance;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        groupMemInstance = this;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        // The intent must carry extras with a GroupData under "mGroupData", because initData reads
        // it at once.
        mIsAdmin = getIntent().getExtras().getBoolean("isAdmin");
        mGroupData = (GroupData) getIntent().getExtras().get("mGroupData");
        windowWidth = DensityUtil.decodeDisplayMetrics(this)[0];
        // initView must run before initData, which sets text and listeners on the views it binds.
        // The member request goes out last, so the adapter already exists when its response calls
        // showMembers.
        initView();
        initData();
        getGroupMemes();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupMemInstance = null;
    }

    public void initView() {
        mTitleTv = (MyTitleView) findViewById(R.id.titleview);
        mTitleTv.setTitle("详情页");
        mTitleTv.setLeftImageRes(R.drawable.icon_back);
        mTitleTv.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_group_num = (TextView) findViewById(R.id.tv_group_num);
        gvis_memeber = (GridViewInScrollView) findViewById(R.id.gvis_memeber);
        tv_show_all = (TextView) findViewById(R.id.tv_show_all);

        // 群头像
        rci_grouppic = (RoundCornerImageView) findViewById(R.id.rci_grouppic);
        // 群名称
        tv_groupname = (TextView) findViewById(R.id.tv_groupname);
        // 群简介
        tv_intr = (TextView) findViewById(R.id.tv_intr);
        ll_group_report = (RelativeLayout) findViewById(R.id.ll_group_report);
        ll_group_clear = (RelativeLayout) findViewById(R.id.ll_group_clear);
        exit_group = (Button) findViewById(R.id.exit_group);
    }
    private void initData() {
        // The count comes from the group record, not from the fetched list; e.g. a num of 12 shows
        // as 群成员（12）.
        tv_group_num.setText(String.format("群成员（%s）",mGroupData.getNum()));
        myImageLoader.displayImageThump(mGroupData.getImages(), rci_grouppic);
        tv_groupname.setText(mGroupData.getName());
        tv_intr.setText(mGroupData.getContent());
        tv_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first tap acts: it hides the link for good and redraws the full list.
                if (isShowAll == false){
                    isShowAll = true;
                    tv_show_all.setVisibility(View.GONE);
                    showMembers();
                }
            }
        });

        ll_group_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupMemberActivity.this, SendReportRequestDialogAcitivity.class);
                intent.putExtra("reportAccount", mGroupData.getUserAccount());
                intent.putExtra("entity", "chatGroup");
                intent.putExtra("entity_id", mGroupData.getId());
                startActivity(intent);
            }
        });

        ll_group_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is given handler, whose handleMessage clears the local conversation.
                MyApplication.getInstance().showDialog(GroupMemberActivity.this, "提示", "确定清空消息？", handler);
            }
        });

        // Admins get the edit title button and a dissolve action, with the report row hidden;
        // others see the report row and a leave action.
        if (mIsAdmin){
            mTitleTv.setRightTitle("编辑");
            mTitleTv.setRightTitleColor(getResourcesColor(R.color.customer_pink));
            mTitleTv.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GroupMemberActivity.this, VoiceDynamicEditActivity.class);
                    intent.putExtra("mGroupData", mGroupData);
                    startActivityForResult(intent, HAS_CHANGE);
                }
            });

            ll_group_report.setVisibility(View.GONE);
            exit_group.setText("解散群组");
        }else{
            ll_group_report.setVisibility(View.VISIBLE);
            exit_group.setText("退出群组");
        }

        // 群退出操作
        exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions thrown while starting either worker are only printed; SDK failures
                // inside the workers are reported by toast instead.
                try {
                    if (mIsAdmin){
                        deleteGrop();
                    }else{
                        exitGrop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gvis_memeber = (GridViewInScrollView) findViewById(R.id.gvis_memeber);
        // Each cell is a quarter of the screen minus 10dp; e.g. a 1080-pixel width gives 270
        // pixels minus dip2px(10). The group's account holder is also passed to the adapter.
        groupMemAdaper = new GroupMemAdaper(this, (windowWidth/4 - DensityUtil.dip2px(10)),mGroupData.getUserAccount());
        gvis_memeber.setAdapter(groupMemAdaper);
        // The list is emptied here before the fetch refills it, so the first showMembers call
        // draws an empty grid.
        groupMemList.clear();
        showMembers();

        gvis_memeber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,  int position, long l) {
                // A profile opens only when the current user is not the group's account holder.
                // position indexes groupMemList directly, which works because the grid always
                // shows a prefix of that list.
                if (!mGroupData.getUserAccount().equals(MyApplication.userData.getAccount())) {
                    Intent intent = new Intent(GroupMemberActivity.this,
                            UserInfoChannelActivity.class);
                    intent.putExtra("account", groupMemList.get(position).getAccount());
                    startActivity(intent);
                }
            }
        });
    }

    private void showMembers() {
        // The adapter's data is rebuilt from scratch on each call, so repeated calls never
        // duplicate members.
        groupMemAdaper.getData().clear();

        if (isShowAll == true) {
            groupMemAdaper.addAll(groupMemList);
        } else if (groupMemList.size()>8) {

            // With more than eight members and the list collapsed, only indices 0 to 7 are copied;
            // e.g. 11 members show 8 plus the show-all link. Exactly 8 members show in full with
            // the link hidden.
            tv_show_all.setVisibility(View.VISIBLE);
            List<UserData> userDatas = new ArrayList<>();
            for (int i = 0; i< groupMemList.size(); i++){
                if (i<8){
                    userDatas.add(groupMemList.get(i));
                }
            }
            groupMemAdaper.addAll(userDatas);
        } else {
            tv_show_all.setVisibility(View.GONE);
            groupMemAdaper.addAll(groupMemList);
        }
        gvis_memeber.setNumColumns(4);
        // Tells the adapter which mode it is drawing, after its data has already been replaced.
        groupMemAdaper.setIsShowAll(isShowAll);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message clears the conversation whose id is the group id; what and arg are
            // ignored.
            EMChatManager.getInstance().clearConversation(mGroupData.getId());
        }
    };

    private void getGroupMemes() {
        String[] signAuth = MyApplication.getSignAuth();
        // The URL pattern takes the group id and the first sign value; the second sign value goes
        // to GsonRequest separately.
        StringBuffer sb = new StringBuffer(String.format(Constants.GETGROUPMEMBER, mGroupData.getId(),signAuth[0]));

        GsonRequest<GsonGroupMemListData> gsonRequest = new GsonRequest<GsonGroupMemListData>(
                Request.Method.GET, sb.toString(), GsonGroupMemListData.class, signAuth[1],
                new Response.Listener<GsonGroupMemListData>() {

                    @Override
                    public void onResponse(GsonGroupMemListData groupMemListData) {
                        // Code 1 marks success. The list is replaced rather than appended, so
                        // reloads do not pile up members; any other code shows the server's
                        // message.
                        if (groupMemListData.getCode() == 1) {
                            groupMemList.clear();
                            groupMemList.addAll(groupMemListData.getContent());
                            showMembers();
                        } else {
                            MyApplication.getInstance().showToast(groupMemListData.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Errors that carry no message are dropped without a toast.
                        if (volleyError.getMessage() != null) {
                            MyApplication.getInstance().showToast(R.string.network_error);
                        }
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * 退出群聊
     */
    private void exitGrop() {
        // The SDK call runs on a new thread, and everything that touches views or the activity
        // result is posted back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMGroupManager.getInstance().exitFromGroup(mGroupData.getId());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            // The server is told only after the SDK exit has succeeded; any open
                            // ChatActivity is finished as well, so the user does not return to
                            // that group's chat.
                            CommonHttp.leaveGroupServer(mGroupData.getId());
                            finish();
                            if(ChatActivity.activityInstance != null)
                                ChatActivity.activityInstance.finish();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Exit_the_group_chat_failure) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * 解散群
     */
    private void deleteGrop() {
       // Read on the main thread before the worker starts, so the failure path only has to join it
       // with the exception message.
       final String dissolveFailure = getResources().getString(R.string.Dissolve_group_chat_tofail);

        new Thread(new Runnable() {
           public void run() {
               try {
                   // 调用sdk的删除群方法
                   EMGroupManager.getInstance().exitAndDeleteGroup(mGroupData.getId());
                   runOnUiThread(new Runnable() {
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            // Works like exitGrop: the server removal follows a successful SDK
                            // dissolve, then this screen and any open ChatActivity close.
                            CommonHttp.delGroupServer(mGroupData.getId());
                            finish();
                            if(ChatActivity.activityInstance != null)
                                ChatActivity.activityInstance.finish();
                        }
                    });
               } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), dissolveFailure + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when the edit screen returns HAS_CHANGE as its result code. The new group
        // replaces mGroupData and the member request is queued. initData then redraws the header
        // and rebuilds the adapter with an empty list. The response fills that list later, because
        // Volley delivers responses on the main thread only after this method returns.
        if (resultCode == HAS_CHANGE){
            mGroupData = (GroupData) data.getExtras().get("mGroupData");
            getGroupMemes();
            initData();

        }
    }
}
