/*
 * Shows one entry's detail page, with a photo grid, a vote count, a vote button and an
 * auto-rotating ad banner above them. onCreate reads the entry from the launching Intent, builds
 * the views and requests the banner ads once. Each onResume fetches the entry again from the
 * server, replacing the cached copy and refilling the grid and the count. The banner depends on
 * adViewList, adDotList and dotSelectImg staying in step: an ad response resets the lists,
 * initAdPoint adds one dot per ad and starts adHandler, and onDestroy stops it.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.AdAdapter;
import com.garrovia.love.adapter.XiaoHuaPhotosAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.AdData;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.BeautyData;
import com.garrovia.love.model.GsonAdList;
import com.garrovia.love.model.GsonBeauty;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoHuaDetailActivity extends BaseActivity {


    /**
     * Intent extra key used both to receive the entry here and to pass it on to the edit screen.
     */
    public static final String BEAUTYDATA = "beautyData";

    private MyTitleView myTitleView;

    private GridView gridView;

    /**
     * Set from the "isSelf" extra; it switches the title to the own-page text and adds the
     * right-hand edit action.
     */
    private boolean isSelf;

    private XiaoHuaPhotosAdapter adapter;

    /**
     * Starts as the Intent copy and is replaced by each successful getBeautyDetails response; a
     * successful vote increments its count in place.
     */
    private BeautyData mBeautyData;

    private MyImageLoader myImageLoader;

    private AdAdapter adAdapter;

    /**
     * Dot currently drawn as selected; null until the first page change or tick, so both dot
     * handlers treat null as nothing to unselect.
     */
    private ImageView dotSelectImg;

    private ViewPager viewPager;

    private LinearLayout ll_point;

    private TextView suportCount;

    /**
     * One dot per ad, in the same order as adViewList, so one page position indexes both lists.
     */
    private List<ImageView> adDotList = new ArrayList<ImageView>();

    private List<AdData> adViewList = new ArrayList<AdData>();


    private Button btn_vote;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_hua_detail);
        mBeautyData = (BeautyData) getIntent().getSerializableExtra(BEAUTYDATA);
        // A missing entry closes the screen before initView runs, since initView and the title
        // read mBeautyData.
        if (mBeautyData == null) finish();
        else {
            isSelf = getIntent().getBooleanExtra("isSelf",false);
            myImageLoader= new MyImageLoader(R.drawable.pic_default);
            initView();
            // The banner loads once here, while entry details load in onResume so they refresh on
            // every return to this screen.
            getAds();
        }
    }

    private void initView() {
        myTitleView = (MyTitleView) findViewById(R.id.titleview);
        myTitleView.setTitle(isSelf ? "我的主页" : mBeautyData.getNickName());
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (isSelf){
            myTitleView.setRightTextVisibility( View.VISIBLE);
            myTitleView.setRightTitle("修改");
            myTitleView.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sign-up second step in edit mode with the current entry; on return
                    // onResume refetches, so saved edits show up.
                    Intent intent = new Intent(XiaoHuaDetailActivity.this,XiaoHuaSignUpSecondActivity.class);
                    intent.putExtra("isEdit",true);
                    intent.putExtra(BEAUTYDATA,mBeautyData);
                    startActivity(intent);
                }
            });
        }
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XiaoHuaDetailActivity.this, DragImageActivity.class);
                // The URL list is built at click time from the current mBeautyData, in the same
                // order the grid was filled, so the tapped position opens the matching photo in
                // the viewer.
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < mBeautyData.getPhotos().size(); i++) {
                    list.add(mBeautyData.getPhotos().get(i).getUrl());
                }
                intent.putExtra("imgList", list);
                intent.putExtra("selectPosition", position);
                startActivity(intent);
            }
        });
        // Starts empty; only getBeautyDetails fills it.
        adapter = new XiaoHuaPhotosAdapter(this);
        gridView.setAdapter(adapter);

        suportCount= (TextView) findViewById(R.id.suport_count);
        btn_vote= (Button) findViewById(R.id.btn_vote);
        // Screens opened with "isHistory" hide the vote button.
        if (getIntent().getBooleanExtra("isHistory",false)){
            btn_vote.setVisibility(View.GONE);
        }else {
            btn_vote.setVisibility(View.VISIBLE);
        }
        initTopAd();
    }


    /**
     * 初始化头部广告
     */
    private void initTopAd() {
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        adAdapter = new AdAdapter<AdData>(this);
        // Banner height is two fifths of windowWidth, multiplied before dividing: a width of 1080
        // gives 1080 * 2 / 5 = 432 px.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, windowWidth * 2 / 5);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setLayoutParams(layoutParam);
        viewPager.setAdapter(adAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the first selection there is no previous dot, so the new page's dot is marked
                // here and marked again below with the same image; later selections first revert
                // the old dot to the unselected image.
                if (dotSelectImg == null) {
                    dotSelectImg = adDotList.get(position);
                    dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
                } else {
                    dotSelectImg.setImageResource(R.drawable.selector_banner_point2);
                }
                dotSelectImg = adDotList.get(position);
                dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private Handler adHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each tick unselects the current dot and moves one page on with wrap-around: with 3
            // ads, position 2 becomes (2 + 1) % 3 = 0. When the page actually changes,
            // setCurrentItem also triggers onPageSelected, which repeats the same dot update.
            int position = viewPager.getCurrentItem();
            if (dotSelectImg == null) {
                dotSelectImg = adDotList.get(position);
                dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
            } else {
                dotSelectImg.setImageResource(R.drawable.selector_banner_point2);
            }
            position = (position + 1) % adViewList.size();
            dotSelectImg = adDotList.get(position);
            dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
            viewPager.setCurrentItem(position);
            // Reschedules only when there is more than one ad, so a single ad gets one tick and
            // the loop ends.
            if (adViewList.size() > 1)
                adHandler.sendEmptyMessageDelayed(0, 3000L);
        }
    };

    /**
     * Runs after an ad response has cleared adDotList and adds one dot per ad with 10 px side
     * margins; a dot gets its image only when a handler selects or unselects it.
     */
    private void initAdPoint() {
        ImageView imgPoint;
        for (int i = 0; i < adViewList.size(); i++) {
            imgPoint = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            ll_point.addView(imgPoint, layoutParams);
            adDotList.add(imgPoint);
        }
        // 没有广告时不启动轮播
        if (!adViewList.isEmpty())
            adHandler.sendEmptyMessage(0);
    }


    private void getAds() {
        String[] auths = MyApplication.getSignAuth();
        StringBuffer urlStr = new StringBuffer(Constants.AD);
        urlStr.append("?position=107");
        GsonRequest<GsonAdList> mAdRequest = new GsonRequest<GsonAdList>(
                Request.Method.GET,
                urlStr.toString(),
                GsonAdList.class,
                auths[1],
                new Response.Listener<GsonAdList>() {
                    @Override
                    public void onResponse(GsonAdList response) {
                        // Only code 1 replaces the data; the three collections are cleared
                        // together so their indexes stay aligned. Failed requests are ignored and
                        // the banner stays as it was.
                        if (response.getCode() == 1) {
                            adViewList.clear();
                            adDotList.clear();
                            adAdapter.clear();
                            adViewList.addAll(response.getContent());
                            adAdapter.addAll(adViewList);
                            initAdPoint();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        MyApplication.getInstance().getRequestQueue().add(mAdRequest);
    }

    private void getBeautyDetails() {
        String[] auths = MyApplication.getSignAuth();
        // URL is BASEURL + beauty/<id>?sin=<auths[0]>&account=<account>, using "0" as the account
        // when no user is logged in.
        StringBuffer urlStr = new StringBuffer(String.format(Constants.BASEURL + "beauty/%s?sin=%s",mBeautyData.getId(),auths[0])+'&');
        urlStr.append("account=").append(MyApplication.userData != null ? MyApplication.userData.getAccount() : "0");
        // A gameId of "0" is sent as -1; any other value is sent as it is.
        if (mBeautyData.getGameId().equals("0")){
            urlStr.append("&gameId=").append(-1);
        }else {
            urlStr.append("&gameId=").append(mBeautyData.getGameId());
        }
        GsonRequest<GsonBeauty> beautyRequest = new GsonRequest<GsonBeauty>(
                Request.Method.GET,
                urlStr.toString(),
                GsonBeauty.class,
                auths[1],
                new Response.Listener<GsonBeauty>() {
                    @Override
                    public void onResponse(GsonBeauty response) {
                        if (response.getCode() == 1) {
                            // The old photo list is cleared first so repeated onResume calls do
                            // not pile up duplicates. mBeautyData is then replaced, so later grid
                            // clicks and votes use the fresh entry.
                            adapter.getData().clear();
                            mBeautyData = response.getContent();
                            adapter.addAll(mBeautyData.getPhotos());
                            suportCount.setText(mBeautyData.getVoteNum()+"");
                        } else {
                            MyApplication.getInstance().showToast(response.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showVolleyError(volleyError.getMessage());
            }
        });
        MyApplication.getInstance().getRequestQueue().add(beautyRequest);
    }

    /**
     * 投票
     */
    public void support(View v){
        // Without a logged-in user the vote is not sent; the dialog routes to showLoginHandler
        // instead.
        if (MyApplication.userData==null){
            MyApplication.getInstance().showLoginDialog(this,getResources().getString(R.string.app_name), "您还没有登录，是否登录？",showLoginHandler);
        }else{
            showProgressDialog("正在投票...");
            String[] auths = MyApplication.getSignAuth();
            // POST to game/<gameId>/beauty/<id> with the sin query value; the account goes in the
            // form body through getParams.
            StringBuffer urlStr = new StringBuffer(String.format(Constants.BASEURL + "game/%s/beauty/%s?sin=%s",mBeautyData.getGameId(),mBeautyData.getId(),auths[0])+'&');
            GsonRequest<BaseData> voteRequest = new GsonRequest<BaseData>(
                    Request.Method.POST,
                    urlStr.toString(),
                    BaseData.class,
                    auths[1],
                    new Response.Listener<BaseData>() {
                        @Override
                        public void onResponse(BaseData response) {
                            // The progress dialog is dismissed on both the success and error
                            // paths, matching the show call above.
                            dismissProgressDialog();
                            if (response.getCode() == 1) {
                                // The count is raised locally instead of being refetched: 41
                                // becomes 42 on screen. The next onResume replaces it with the
                                // server value.
                                mBeautyData.setVoteNum(mBeautyData.getVoteNum()+1);
                                suportCount.setText(mBeautyData.getVoteNum()+"");
                            } else {
                                MyApplication.getInstance().showToast(response.getMsg());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    showVolleyError(volleyError.getMessage());
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params=new HashMap<>();
                    // Read when the request body is built; the "0" fallback mirrors the one in
                    // getBeautyDetails.
                    params.put("account",MyApplication.userData!=null? MyApplication.userData.getAccount():"0");
                    return params;
                }
            };
            MyApplication.getInstance().getRequestQueue().add(voteRequest);
        }
    }

    /**
     * 打开登录页面
     */
    Handler showLoginHandler = new Handler() {
        // Any message opens LoginActivity; after login, onResume refetches the entry with the new
        // account.
        public void handleMessage(Message msg) {
            Intent intent = new Intent(XiaoHuaDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and after returning from the edit, login or photo screens, keeping
        // the grid and count current.
        getBeautyDetails();
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the rotation loop stops moving pages and dots after the screen is
        // destroyed.
        adHandler.removeMessages(0);
        super.onDestroy();
    }
}
