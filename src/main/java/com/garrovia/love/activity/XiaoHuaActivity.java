/*
 * Builds the school-beauty screen as one RecyclerView fed by a chain of requests. getAds(107)
 * fills a banner row and then calls getAds(201), which builds the signup/history row and an
 * image-ad row and then calls getBeautyList. That last answer adds the beauty entries in pairs,
 * hands the whole row list to the adapter and stops the refresh spinner. onCreate and refresh both
 * start the chain, and both call checkSignUp when a user is logged in; that request runs on its
 * own and sets isSignUp and mBeautyData, which the 201 step and getGameData read.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.XiaoHuaRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.AdData;
import com.garrovia.love.model.BeautyData;
import com.garrovia.love.model.GameData;
import com.garrovia.love.model.GsonAdList;
import com.garrovia.love.model.GsonBeautyList;
import com.garrovia.love.model.GsonBeautyStateContent;
import com.garrovia.love.model.GsonGameList;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最美校花主页
 */
public class XiaoHuaActivity extends BaseActivity implements XiaoHuaRecyclerAdapter.OnItemClickLitener,SwipeRefreshLayout.OnRefreshListener {

    private MyTitleView myTitleView;
    private RecyclerView recyclerView;
    private XiaoHuaRecyclerAdapter adapter;//适配器实例

    private SwipeRefreshLayout srl_beauty;//下拉刷新

    /**
     * Set only by a successful checkSignUp answer and false until then, so the signup row gets its
     * not-yet-signed-up label and getGameData opens the signup flow.
     */
    private boolean isSignUp;
    /**
     * Beauty entry returned with the signup check; passed to the detail page when isSignUp is
     * true.
     */
    private BeautyData mBeautyData;

    /**
     * Banner ads from position 107; this same list object is stored at slot 0 of list, so clearing
     * it also empties that row.
     */
    private List<AdData> adViewList = new ArrayList<>();//广告数据实例
    /**
     * Rows handed to the adapter in order: slot 0 the banner list, slot 1 the signup/history pair,
     * slot 2 the position-201 ads, then one List<BeautyData> of one or two entries per beauty row.
     */
    private List<Object> list = new ArrayList<>();//data数据
    /**
     * Sent as schoolId in getBeautyList; not reassigned in this class, so every request asks with
     * -1.
     */
    private String mSchoolId = "-1";
    /**
     * Ads from position 201, stored as the row at slot 2 of list.
     */
    List<AdData> adDatas = new ArrayList<>();//广告数据
    /**
     * The two built-in entries with ids "signup" and "history", stored as the row at slot 1 of
     * list.
     */
    List<AdData> adDataList = new ArrayList<>();//广告数据
    /**
     * Ignores the message content: any message it gets opens LoginActivity. It is passed to the
     * login dialog in onSignUpClick.
     */
    Handler showLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(XiaoHuaActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_hua);
        initView();
        // The spinner is shown before the chain starts; only getBeautyList's answer or error turns
        // it off.
        srl_beauty.setRefreshing(true);
        // checkSignUp dereferences userData, so it is only called when a user is logged in.
        if (MyApplication.userData != null) {
            checkSignUp();
        }
        getAds(107);
    }

    /**
     * 初始化布局相关
     */
    private void initView(){
        myTitleView = (MyTitleView)findViewById(R.id.titleview);
        myTitleView.setTitle("最美校花");
        //返回
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initList assigns srl_beauty, so it must run before onCreate calls setRefreshing on it.
        initList();
    }

    private void initList() {
        srl_beauty = (SwipeRefreshLayout) findViewById(R.id.srl_beauty);

        recyclerView = (RecyclerView)findViewById(R.id.beauty_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new XiaoHuaRecyclerAdapter(this);
        adapter.setOnItemClickLitener(this);
        recyclerView.setAdapter(adapter);

        srl_beauty.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Pull-to-refresh path: empties the row list and reruns the same steps as onCreate. The 107
     * answer clears list again on both its branches, so rows from an earlier load are not kept.
     */
    public void refresh(){
        list.clear();
        srl_beauty.setRefreshing(true);
        if (MyApplication.userData != null) {
            checkSignUp();
        }
        getAds(107);
    }

    private void stopLoad(){
        srl_beauty.setRefreshing(false);
    }

    /**
     * 广告数据
     */
    private void  getAds(final int position){
        // Index 1 of the sign-auth pair goes to the request; unlike checkSignUp, index 0 is not
        // put into this URL.
        String[] auth = MyApplication.getSignAuth();
        StringBuffer sb = new StringBuffer(Constants.AD);
        sb.append("?position="+position);
        // Declared as a final local so the error listener below can reuse this success listener.
        final Response.Listener<GsonAdList> answer;
        GsonRequest<GsonAdList> gsonAdListRequest = new GsonRequest<GsonAdList>
                (Request.Method.GET, sb.toString(), GsonAdList.class,
                        auth[1], answer = new Response.Listener<GsonAdList>() {
                    @Override
                    public void onResponse(GsonAdList gsonAdList) {
                        // Code 1 marks a successful answer; any other code takes the fallback
                        // branch.
                        if (gsonAdList.getCode() == 1)
                        {
                            // Position 107 is the first step and hands on to 201; position 201 is
                            // the last ad step and hands on to getBeautyList.
                            if (position == 107) {
                                list.clear();
                                adViewList.clear();
                                adViewList.addAll(gsonAdList.getContent());

                                if (list.size() > 0) {
                                    list.remove(0);
                                }
                                list.add(0, adViewList);
                                getAds(201);
                            } else if (position == 201) {
                                adDataList.clear();
                                AdData signUpAd = new AdData();
                                signUpAd.setId("signup");
                                // Reads isSignUp as last set by checkSignUp, whose request is
                                // queued separately from this chain.
                                if (isSignUp) {
                                    signUpAd.setImage("个人主页");
                                } else {
                                    signUpAd.setImage("我要报名");
                                }
                                adDataList.add(0, signUpAd);

                                AdData historyAd = new AdData();
                                historyAd.setImage("历史回顾");
                                historyAd.setId("history");
                                adDataList.add(1, historyAd);
                                // Removing before inserting keeps a single signup/history row at
                                // slot 1; with list holding only the banner, its size is 1 and
                                // nothing is removed.
                                if (list.size() > 1) {
                                    list.remove(1);
                                }
                                list.add(1, adDataList);
                                adDatas.clear();
                                // Copies the server ads into the reused adDatas list in their
                                // server order.
                                for (int i = 0; i < gsonAdList.getContent().size(); i++) {
                                    AdData ad = gsonAdList.getContent().get(i);
                                    adDatas.add(i, ad);
                                }
                                if (list.size() > 2) {
                                    list.remove(2);
                                }
                                list.add(2, adDatas);
                                getBeautyList();
                            }

                        } else {
                            // A failed 107 response still moves on to 201, so the signup/history
                            // row and the beauty list load under an empty banner in slot 0.
                            if (position == 107) {
                                list.clear();
                                adViewList.clear();
                                list.add(0, adViewList);
                                getAds(201);
                            } else if (position == 201) {
                                adDataList.clear();
                                AdData signUpAd = new AdData();
                                signUpAd.setId("signup");
                                if (isSignUp) {
                                    signUpAd.setImage("个人主页");
                                } else {
                                    signUpAd.setImage("我要报名");
                                }
                                adDataList.add(0, signUpAd);

                                AdData historyAd = new AdData();
                                historyAd.setImage("历史回顾");
                                historyAd.setId("history");
                                adDataList.add(1, historyAd);
                                if (list.size() > 1) {
                                    list.remove(1);
                                }
                                // The signup and history row goes after the banner (slot 1), and an
                                // empty image-ad list fills slot 2, so the beauty rows start at 3.
                                list.add(list.size(), adDataList);
                                // adDatas is emptied here, so slot 2 holds no ads.
                                adDatas.clear();
                                list.add(list.size(), adDatas);
                                getBeautyList();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // An error goes on as a failed answer does (a new GsonAdList has code 0),
                        // so the chain still reaches getBeautyList, which stops the spinner.
                        answer.onResponse(new GsonAdList());
                    }
                });
        // Queued on the app-wide Volley queue; the answer comes later on the listener, so getAds
        // returns before list changes.
        MyApplication.getInstance().getRequestQueue().add(gsonAdListRequest);
    }

    /**
     * 校花列表
     */
    private void getBeautyList() {
        String[] auth = MyApplication.getSignAuth();
        StringBuffer sb = new StringBuffer(Constants.BEAUTY);
        // Account "0" is sent when no user is logged in.
        String account = "0";
        if(MyApplication.userData!=null){
            account = MyApplication.userData.getAccount();
        }
        // gameId is always -1 in this request.
        sb.append("?account=").append(account).append("&gameId=-1").append("&schoolId=").append(mSchoolId);
        GsonRequest<GsonBeautyList> request = new GsonRequest<GsonBeautyList>(
                Request.Method.GET, sb.toString(), GsonBeautyList.class, auth[1],
                new Response.Listener<GsonBeautyList>() {
                    @Override
                    public void onResponse(GsonBeautyList gsonBeautyList) {
                        // The spinner stops on every answer, success or not, before any rows are
                        // built.
                        stopLoad();
                        if (gsonBeautyList.getCode() == 1) {
                            adapter.clear();
                            // Beauty rows go after the three ad rows already in list (empty ones
                            // where an ad request failed), so they start at index 3.
                            int index = list.size();
                            // datas holds the current pair; a fresh list is started at each even
                            // index.
                            List<BeautyData> datas = new ArrayList<>();
                            for(int i = 0; i < gsonBeautyList.getContent().size(); i++){
                                BeautyData beautyData = gsonBeautyList.getContent().get(i);

                                // Worked example with five entries and index 3: i=0 starts [b0],
                                // i=1 adds b1 and inserts [b0,b1] at 3, i=2 starts [b2], i=3
                                // inserts [b2,b3] at 4, and i=4 starts [b4] and, being last,
                                // inserts it at 5. So n entries give ceil(n/2) rows.
                                if(i % 2 != 0){//每2个算一组add
                                    datas.add(beautyData);
                                    list.add(index,datas);
                                    index++;
                                }else {// 初始化list
                                    datas = new ArrayList<>();
                                    datas.add(beautyData);
                                    // A lone last entry (odd count) is inserted without index++
                                    // because nothing follows it; an empty content list adds no
                                    // beauty rows.
                                    if(i == gsonBeautyList.getContent().size() - 1){//如果是单个数据
                                        list.add(index, datas);
                                    }
                                }
                            }
                            // Empties the adapter's backing data and then adds the whole row list,
                            // ad rows included; adapter.clear() above runs first as well.
                            adapter.getData().clear();
                            adapter.addAll(list);
                        } else {
                            // On a failed code the ad rows are still shown, just with no beauty
                            // rows.
                            adapter.clear();
                            adapter.getData().clear();
                            adapter.addAll(list);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error only stops the spinner; the adapter keeps whatever rows it showed
                // before.
                stopLoad();
            }
        });

        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 检查是否已经报名
     */
    private void checkSignUp() {
        String[] signAuth = MyApplication.getSignAuth();
        StringBuffer sb = new StringBuffer(String.format(Constants.BEAUTYCHECK,
                signAuth[0]));
        // Reads userData without a null check, so callers must check login first.
        sb.append("account=").append(MyApplication.userData.getAccount());
        GsonRequest<GsonBeautyStateContent> request = new GsonRequest<>(Request.Method.GET,
                sb.toString(), GsonBeautyStateContent.class, signAuth[1],
                new Response.Listener<GsonBeautyStateContent>() {
                    @Override
                    public void onResponse(GsonBeautyStateContent response) {

                        if (response.getCode() == 1) {
                            // Both fields are updated together, and only from a successful answer;
                            // a failed code or an error leaves their previous values and shows a
                            // toast.
                            isSignUp = response.getContent().isFlag();
                            mBeautyData = response.getContent().getBeauty();
                        } else {
                            MyApplication.getInstance().showToast(response.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyApplication.getInstance().showToast(volleyError.getMessage());
            }
        });

        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 获取比赛信息
     */
    private void getGameData() {
        // The dialog is dismissed on both the answer path and the error path.
        showProgressDialog("正在获取比赛信息");
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<GsonGameList> request = new GsonRequest<>(Request.Method.GET,
                String.format(Constants.BEAUTYGAMEENABLED, signAuth[0]),
                GsonGameList.class, signAuth[1],
                new Response.Listener<GsonGameList>() {
                    @Override
                    public void onResponse(GsonGameList baseData) {
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            // Only the first game in the list is used; an empty list shows a
                            // failure toast instead.
                            if (baseData.getContent().size() > 0) {
                                GameData gameData = baseData.getContent().get(0);
                                // Signed-up users go to their own detail page (isSelf true,
                                // isHistory false) with mBeautyData; everyone else starts the
                                // signup flow with the game.
                                if (isSignUp) {
                                    Intent sign = new Intent(XiaoHuaActivity.this, XiaoHuaDetailActivity.class);
                                    sign.putExtra("beautyData",mBeautyData);
                                    sign.putExtra("isHistory", false);
                                    sign.putExtra("isSelf", true);
                                    startActivity(sign);
                                } else {
                                    Intent sign = new Intent(XiaoHuaActivity.this, XiaoHuaSignUpFirstActivity.class);
                                    sign.putExtra("gameData", gameData);
                                    startActivity(sign);
                                }
                            } else {
                                MyApplication.getInstance().showToast("获取比赛信息失败");
                            }
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                MyApplication.getInstance().showToast(volleyError.getMessage());
            }
        });
        MyApplication.getInstance().getRequestQueue().add(request);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks signup state each time the screen returns, so a signup finished elsewhere
        // changes where the signup row's click leads. On first start this runs after the check
        // already queued in onCreate.
        if (MyApplication.userData != null) {
            checkSignUp();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the adapter's ad rotation before the activity is torn down.
        adapter.stopAdRotation();
        super.onDestroy();
    }

    @Override
    public void onSignUpClick(AdData data) {
        // A guest gets the login dialog; a logged-in user gets a game lookup, which then chooses
        // between the detail page and signup.
        if (MyApplication.userData == null) {
            // 未登录去登录
            MyApplication.getInstance().showLoginDialog(XiaoHuaActivity.this,
                    getResources().getString(R.string.app_name),
                    "您还没有登录，是否登录？", showLoginHandler);
        } else {
            getGameData();
        }
    }

    @Override
    public void onHistoryClick(AdData data) {
        // Opens the history screen with no extras; no login is required.
        Intent intent = new  Intent(this, XiaoHuaHistoryActivity.class);
        startActivity(intent);
    }
}
