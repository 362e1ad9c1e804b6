/*
 * Shows a pageable list of voice posts for one channel, with a title popup that filters by all,
 * same city or same school, pull-to-refresh, and loading of more rows while scrolling down.
 * Tapping a row opens its group chat, joining the group first when the user is not yet a member.
 * Tapping a row's play button plays its voice clip with a per-second countdown. The fields start,
 * mCityId and mSchoolId are shared by the filter, refresh and scroll paths, which all request
 * pages through getDynamicList. Playback state (mPlayer, isPlaying, textView, timeUsedInsec) is
 * shared by the play click, uiHandle's tick messages and the pause and destroy callbacks.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.VoiceDynamicRecyclerAdapter;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.GsonChannelContent;
import com.garrovia.love.tools.DividerItemDecoration;
import com.garrovia.love.utils.CommonUtils;
import com.garrovia.love.widget.MyTitleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh listener itself, so a pull on the swipe layout calls onRefresh, which
 * reloads from offset 0.
 */
public class VoiceDynamicAllListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swiperefreshLayout;

    private VoiceDynamicRecyclerAdapter dynamicAdapter;
    /**
     * Holds only the page from the latest response; the adapter keeps the accumulated rows.
     */
    private List<ChannelItemData> dynamicList = new ArrayList<>();
    /**
     * Offset of the next page to request; it grows by the size of each non-empty page and is reset
     * to 0 before every replacing load.
     */
    private int start = 0;
    private static final int limit = 10;
    private RelativeLayout noResult;
    private MyTitleView titleView;

    /**
     * The ALL filter sets both ids to 0; SAME_CITY sets only the city id and SAME_SCHOOL only the
     * school id.
     */
    private int mCityId = 0;
    private int mSchoolId = 0;
    /**
     * Blocks repeated scroll-triggered loads until the response or error listener clears it.
     */
    private boolean isLoadingMore = false;
    private boolean isPlaying = false;
    private MediaPlayer mPlayer = null;
    private PopupWindow oprPopupWindow;
    public static final int ALL = 0;
    public static final int SAME_CITY = 1;
    public static final int SAME_SCHOOL = 2;
    /**
     * Result codes from a started activity that make onActivityResult drop the returned item from
     * the list.
     */
    public static final int HAS_RESULT_ITEM = 1;
    public static final int HAS_DEL_ITEM = 2;

    private int type = ALL;

    private String channelId;

    private String timeUsed;
    /**
     * Seconds left in the current clip; it starts at totalTime and each uiHandle tick lowers it by
     * one.
     */
    private int timeUsedInsec;
    private int totalTime;

    /**
     * Play button of the row now playing; the tick handler writes the countdown into it.
     */
    private TextView textView;

    /**
     * Duration and button of the row tapped before, used to reset that button when another tap
     * arrives during playback.
     */
    private int lastTotalTime;
    private TextView lastTextView;

    /**
     * Last tapped row, kept so joinGroupRunnable, which takes no argument, knows which group to
     * join.
     */
    private ChannelItemData mChannelItemData;

    private String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_voice);
        // The extras are read before initView because initView sets the title from channelName.
        channelId = getIntent().getStringExtra("channelId");
        channelName = getIntent().getStringExtra("channelName");
        initView();
        initPopupWindow();
        initData();
    }

    /**
     * The popup is built once. Each option sets type and the matching filter ids, highlights
     * itself, restores the closed arrow icon, resets the offset and requests a replacing page, so
     * a non-empty response clears the old rows.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.operation_popwindow, null);
        oprPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that a touch outside the popup dismisses it.
        oprPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        oprPopupWindow.setOutsideTouchable(true);
        oprPopupWindow.setFocusable(true);

        final TextView sameSchoolText = (TextView) view.findViewById(R.id.same_school);
        final TextView sameCityText = (TextView) view.findViewById(R.id.same_city);
        final TextView allText = (TextView) view.findViewById(R.id.all);
        // Initial highlight follows type, which is ALL when the popup is built in onCreate.
        if (type == SAME_SCHOOL)
            sameSchoolText.setTextColor(getResourcesColor(R.color.customer_pink));
        else
            sameSchoolText.setTextColor(getResourcesColor(R.color.white));

        sameSchoolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = SAME_SCHOOL;
                sameSchoolText.setTextColor(getResourcesColor(R.color.customer_pink));
                sameCityText.setTextColor(getResourcesColor(R.color.white));
                allText.setTextColor(getResourcesColor(R.color.white));
                setTitleIconState(false);
                // The popup is only shown when userData is non-null (see the title click), so this
                // read happens for a logged-in user.
                mSchoolId = MyApplication.userData.getSchoolId();
                mCityId = 0;
                start = 0;
                getDynamicList(false);
                oprPopupWindow.dismiss();
            }
        });
        if (type == SAME_CITY)
            sameCityText.setTextColor(getResourcesColor(R.color.customer_pink));
        else
            sameCityText.setTextColor(getResourcesColor(R.color.white));

        sameCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = SAME_CITY;
                sameSchoolText.setTextColor(getResourcesColor(R.color.white));
                sameCityText.setTextColor(getResourcesColor(R.color.customer_pink));
                allText.setTextColor(getResourcesColor(R.color.white));
                setTitleIconState(false);
                mSchoolId = 0;
                mCityId = MyApplication.userData.getOrignalCityId();
                start = 0;
                getDynamicList(false);
                oprPopupWindow.dismiss();
            }
        });

        if (type == ALL)
            allText.setTextColor(getResourcesColor(R.color.customer_pink));
        else
            allText.setTextColor(getResourcesColor(R.color.white));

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
     * Swaps the arrow at the right of the title text. setBounds is needed because
     * setCompoundDrawables draws with the drawable's own bounds, which start empty.
     */
    private void setTitleIconState(boolean isDrop) {
        if (isDrop) {
            Drawable drawable = getResourcesDrawable(R.drawable.icon_pull_down_2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.getTitleTextView().setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResourcesDrawable(R.drawable.icon_pull_down_1);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.getTitleTextView().setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void initView() {
        titleView = ((MyTitleView) findViewById(R.id.discover_titleview));
        titleView.setTitle(channelName);
        setTitleIconState(false);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the login dialog is shown instead, and its callback
                // message reaches handler, which opens LoginActivity.
                if (MyApplication.userData != null) {
                    if (oprPopupWindow.isShowing()) {
                        setTitleIconState(false);
                        oprPopupWindow.dismiss();
                    } else {
                        setTitleIconState(true);
                        int[] location = new int[2];
                        titleView.getTitleTextView().getLocationOnScreen(location);
                        // Places the popup's top-right corner from the title text's screen
                        // position. With the text at x 300 and y 60, the offset is 300 from the
                        // right edge and 120 plus the popup's reported height from the top.
                        oprPopupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, location[0], location[1] * 2 + oprPopupWindow.getHeight());
                    }
                } else
                    MyApplication.getInstance().showLoginDialog(VoiceDynamicAllListActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);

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
                    Intent intent = new Intent(VoiceDynamicAllListActivity.this, VoiceDynamicPublishActivity.class);
                    intent.putExtra("channelId", channelId);
                    // Request code 3. When the publish screen returns IS_PUBLISH, onActivityResult
                    // reloads from the first page.
                    startActivityForResult(intent, 3);
                } else
                    MyApplication.getInstance().showLoginDialog(VoiceDynamicAllListActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);
            }
        });
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The empty view stays hidden until a replacing load returns no rows.
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        dynamicAdapter = new VoiceDynamicRecyclerAdapter(VoiceDynamicAllListActivity.this);

        dynamicAdapter.setOnItemClickLitener(new VoiceDynamicRecyclerAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(ChannelItemData data) {
                // Stored before the login check, so a later join uses this row even if the first
                // tap only showed the login prompt.
                mChannelItemData = data;
                if (MyApplication.userData != null) {
                    updateGroup(data);
                } else
                    MyApplication.getInstance().showLoginDialog(VoiceDynamicAllListActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);

            }

            @Override
            public void onPlayClick(View view, ChannelItemData data) {
                // Set first because both stopPlay and startPlay write totalTime into the tapped
                // button.
                totalTime = data.getVoiceDuration();

                textView = (TextView) view;
                if (lastTextView != null && isPlaying) {
                    lastTextView.setBackgroundResource(R.drawable.btn_play);
                    lastTextView.setText(lastTotalTime + "″");
                }
                if (isPlaying) {
                    // if we are already playing, stop it
                    stopPlay(textView);
                } else {
                    startPlay(textView, data);
                }
                lastTextView = textView;
                lastTotalTime = data.getVoiceDuration();
            }
        });
        recyclerView.setAdapter(dynamicAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // Loads more when the last visible row is within 4 of the end while scrolling
                // down. With 10 rows, reaching index 6 triggers it (6 >= 10 - 4).
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (isLoadingMore == false) {
                        isLoadingMore = true;
                        getDynamicList(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Runs on the thread that built the activity, so the worker in updateGroup can show a toast
     * through it.
     */
    Handler groupNoExitHandler = new Handler() {
        public void handleMessage(Message msg) {
            MyApplication.getInstance().showToast("群组已被创建者解散");
        }
    };

    /**
     * Fetches the group on a worker thread because the server call blocks, then caches it locally.
     * Back on the UI thread, the post's author goes straight to the group chat (chatType 2).
     * Anyone else is checked against the member list: a member opens the chat, and a non-member
     * joins first via joinGroupRunnable. Any exception during the fetch ends in the toast from
     * groupNoExitHandler.
     */
    protected void updateGroup(final ChannelItemData data) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(data.getGroupId());
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
                    VoiceDynamicAllListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!MyApplication.userData.getAccount().equals(data.getUserAccount())) {
                                for (String s : returnGroup.getMembers()) {
                                    if (MyApplication.userData.getAccount().equals(s)) {
                                        Intent intent = new Intent(VoiceDynamicAllListActivity.this, ChatActivity.class);
                                        intent.putExtra("chatType", 2);
                                        intent.putExtra("groupId", data.getGroupId());
                                        startActivityForResult(intent, 0);
                                        return;
                                    }
                                }
                                // not a member yet: join the group first
                                new Thread(joinGroupRunnable).start();
                            } else {
                                Intent intent = new Intent(VoiceDynamicAllListActivity.this, ChatActivity.class);
                                intent.putExtra("chatType", 2);
                                intent.putExtra("groupId", data.getGroupId());
                                startActivityForResult(intent, 0);
                            }
                        }

                    });

                } catch (final Exception e) {
                    groupNoExitHandler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Runs on its own thread. It joins the group, sends a group text, reports the join to the app
     * server, then opens the chat. If any step throws, the later steps, including opening the
     * chat, are skipped and the exception is only printed.
     */
    Runnable joinGroupRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                EMGroupManager.getInstance().joinGroup(mChannelItemData.getGroupId());
                CommonUtils.sendGroupText(mChannelItemData.getGroupId());
                CommonHttp.joinGroupServer(mChannelItemData.getGroupId());

                Intent intent = new Intent(VoiceDynamicAllListActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("groupId", mChannelItemData.getGroupId());
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used as the callback of the login dialogs; any message it receives opens LoginActivity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(VoiceDynamicAllListActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    private void initData() {
        // Shows the spinner for the first load; stopLoad hides it when either listener runs.
        swiperefreshLayout.setRefreshing(true);
        getDynamicList(false);
    }

    @Override
    public void onRefresh() {
        // Keeps the current city and school filter and requests the first page again.
        start = 0;
        getDynamicList(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlaying = false;
        timeUsedInsec = 0;
        totalTime = 0;
        // Drops any pending countdown tick so the handler does not touch views or the player after
        // destruction.
        uiHandle.removeMessages(2);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground. stopPlay already clears isPlaying
        // and resets the button's label.
        if (isPlaying && mPlayer != null)
            if (mPlayer.isPlaying()) {
                stopPlay(textView);
                isPlaying = false;
            }
    }

    /**
     * With loaderMore false the response replaces the list; with true it appends. Callers reset
     * start beforehand for a replacing load. With city 5, start 20 and no school, the query adds
     * "&cityId=5&schoolId=0&start=20&limit=10" to the formatted channel URL.
     */
    private void getDynamicList(boolean loaderMore) {
        StringBuffer sb = new StringBuffer(String.format(Constants.GETONECHANNEL, channelId));
        sb.append("&cityId=").append(mCityId).append("&schoolId=").append(mSchoolId).append("&start=").append(start).append("&limit=").append(limit);
        GsonRequest<GsonChannelContent> gsonRequest = new GsonRequest<GsonChannelContent>(
                Request.Method.GET, sb.toString(), GsonChannelContent.class, null,
                new Response.Listener<GsonChannelContent>() {
                    @Override
                    public void onResponse(GsonChannelContent channelContent) {
                        isLoadingMore = false;
                        // A code of 1 means success; any other code shows the server's message and
                        // leaves the list unchanged.
                        if (channelContent.getCode() == 1) {
                            if (channelContent.getContent().size() <= 0) {
                                // An empty page while appending keeps the existing rows. An empty
                                // replacing page clears them and shows the empty view.
                                if (loaderMore == true)
                                    noResult.setVisibility(View.GONE);
                                else {
                                    dynamicAdapter.clear();
                                    noResult.setVisibility(View.VISIBLE);
                                }
                            } else {
                                noResult.setVisibility(View.GONE);
                                // From 0, a full page of 10 rows moves the offset to 10, so the
                                // next scroll load asks for start=10.
                                start += channelContent.getContent().size();
                                if (loaderMore == false) {
                                    dynamicAdapter.clear();
                                }
                                dynamicList = channelContent.getContent();
                                dynamicAdapter.addAll(dynamicList);
                            }
                        } else {
                            MyApplication.getInstance().showToast(channelContent.getMsg());
                        }
                        dismissProgressDialog();
                        stopLoad();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoadingMore = false;
                // The network toast appears only when the error carries a message; the loading
                // flag and spinner are cleared either way.
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(R.string.network_error);
                }
                dismissProgressDialog();
                stopLoad();
            }
        });
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they can touch views directly.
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

        // Results from both the chat (request 0) and the publish screen (request 3) arrive here
        // and are told apart only by result code. Codes 1 and 2 require an "item" extra, and every
        // adapter row whose id equals its id is removed. RESULT_CANCELED (0) matches neither code.
        if (resultCode == HAS_RESULT_ITEM || resultCode == HAS_DEL_ITEM) {
            ChannelItemData item = (ChannelItemData) data.getSerializableExtra("item");
            for (int i = 0; i < dynamicAdapter.getData().size(); i++) {
                ChannelItemData dynamicListItem = (ChannelItemData) dynamicAdapter.getData().get(i);
                if (dynamicListItem.getId().equals(item.getId())) {
                    dynamicAdapter.getData().remove(i);
                    dynamicAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == VoiceDynamicPublishActivity.IS_PUBLISH) {
            // After a publish the list reloads from offset 0 with the spinner shown.
            start = 0;
            swiperefreshLayout.setRefreshing(true);
            getDynamicList(false);
        }
    }

    /**
     * Each play uses a new MediaPlayer. prepare() runs synchronously before start(). Pending ticks
     * are cleared before the first new one is queued, so a single countdown chain runs.
     */
    private void startPlay(TextView tv, ChannelItemData data) {

        timeUsedInsec = totalTime;
        mPlayer = new MediaPlayer();

        tv.setText(totalTime + "″");
        tv.setBackgroundResource(R.drawable.btn_stop_second);
        try {
            mPlayer.setDataSource(data.getVoice());
            mPlayer.prepare();
            mPlayer.start();
            uiHandle.removeMessages(2);
            startPlayVoice();
        } catch (IOException e) {
        }
        isPlaying = true;
    }

    /**
     * Queues the first countdown tick one second after playback starts.
     */
    private void startPlayVoice() {
        uiHandle.sendEmptyMessageDelayed(2, 1000L);
    }

    /**
     * Requires a live player, since it calls release on mPlayer directly. The button goes back to
     * totalTime and the play icon.
     */
    private void stopPlay(TextView tv) {
        mPlayer.release();
        mPlayer = null;
        uiHandle.removeMessages(2);
        isPlaying = false;
        tv.setText(totalTime + "″");
        tv.setBackgroundResource(R.drawable.btn_play);
    }

    /**
     * Counts the remaining playback time down by one second.
     */
    public void delTimeUsed() {
        // From 75 seconds left, the count becomes 74 and timeUsed becomes "14″", because getSec
        // keeps only the seconds within the minute.
        timeUsedInsec = timeUsedInsec - 1;
        timeUsed = getSec() + "″";
    }

    public CharSequence getSec() {
        // Seconds within the current minute, for example 74 % 60 = 14.
        int sec = timeUsedInsec % 60;
        return String.valueOf(sec);
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandle = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (timeUsedInsec > 0) {
                        delTimeUsed();
                        updatePlayUI(textView);
                        uiHandle.sendEmptyMessageDelayed(2, 1000L);
                    } else {
                        stopPlay(textView);
                    }
                    break;
            }
        }

    };

    private void updatePlayUI(TextView tv) {
        // Shows the full remaining seconds, not the minute-wrapped value kept in timeUsed.
        tv.setText(timeUsedInsec + "″");
    }

}
