/*
 * Shows the matching profiles for a set of search filters received from the previous screen.
 * initData reads the filters from the Intent extras and requests page 1; getSearch then posts one
 * page at a time, and the scroll listener asks for the next page as the list nears its end.
 * find_start and isLoading are shared between the scroll listener and the response callbacks:
 * find_start picks the page and decides whether to clear the list, and isLoading stops a second
 * request while one is in flight. Tapping a profile opens its detail screen.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.JiaoWangPeopleRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonUserDataListContent;
import com.garrovia.love.model.UserData;
import com.garrovia.love.widget.MyTitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowSearchActivity extends BaseActivity{

    private MyTitleView myTitleView;
    private RecyclerView find_recyclerView;
    /**
     * True from the moment a request is queued until its success or error callback runs; the
     * scroll listener checks it so that fast scrolling cannot queue the same page twice.
     */
    private boolean isLoading;
    private JiaoWangPeopleRecyclerAdapter findRecyclerAdapter;
    /**
     * Page size sent as pageSize; the scroll threshold of 4 rows is tuned against pages of this
     * size.
     */
    private static final int find_limit = 10;
    /**
     * One-based page number sent as pageStart; the value 1 marks the first page, which shows the
     * progress dialog and replaces the list instead of appending to it.
     */
    private int find_start = 1;

    private String mUserOrPhone;
    private int mSchoolId;
    private String mSchool;
    private int mSex;
    private int mAge;
    private int mOrignalProvinceId;
    private int mCityId;
    private String mCity;
    private String mConstellation;
    private RelativeLayout find_no_result;



    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_search);
        initView();
        initData();
    }

    public void initView() {
        myTitleView = (MyTitleView) findViewById(R.id.titleview);
        myTitleView.setTitle("筛选结果");
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowSearchActivity.this.finish();
            }
        });

        myTitleView.setRightVisibility(View.GONE);
        find_recyclerView = (RecyclerView) findViewById(R.id.find_recycler_view);

        find_recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ShowSearchActivity.this);
        find_recyclerView.setLayoutManager(layoutManager);
        findRecyclerAdapter = new JiaoWangPeopleRecyclerAdapter(this);
        findRecyclerAdapter.setOnItemClickLitener(new JiaoWangPeopleRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(UserData data) {
                // 点击自己时不打开资料页
                if (MyApplication.userData != null && TextUtils.equals(data.getAccount(), MyApplication.userData.getAccount())){

                }else {
                    Intent intent = new Intent(ShowSearchActivity.this, UserInfoChannelActivity.class);
                    intent.putExtra("account", data.getAccount());
                    startActivityForResult(intent, 1);
                }

            }
        });
        find_recyclerView.setAdapter(findRecyclerAdapter);

        find_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView people_recyclerView, int dx, int dy) {
                int lastVisibleItem = ((LinearLayoutManager) people_recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = people_recyclerView.getLayoutManager().getItemCount();

                // Loads the next page once the last visible row is within four rows of the end,
                // only while scrolling down (dy > 0) and only if no request is pending. Example:
                // with 10 rows loaded, rows 0–9, scrolling down until row 6 is visible gives 6 >=
                // 10 - 4, so page 2 is requested.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0 && isLoading == false) {
                    Log.e("retJson", find_start + "changeschool_start");
                    // The page number is advanced before the request, so getParams sends the new
                    // value.
                    find_start++;
                    getSearch();
                }
                super.onScrolled(people_recyclerView, dx, dy);
            }
        });

        find_no_result = (RelativeLayout) findViewById(R.id.find_no_result);

    }


    /**
     * Posts the current filters for page find_start and merges the result into the adapter.
     */
    private void getSearch() {
        if (find_start == 1) {
            showProgressDialog();//获取数据前先弹出等待对话框
        }
        isLoading = true;
        GsonRequest<GsonUserDataListContent> gsonRequest = new GsonRequest<GsonUserDataListContent>(Request.Method.POST, Constants.SEARCHMAKEFRIEND, GsonUserDataListContent.class, null, new Response.Listener<GsonUserDataListContent>() {
            @Override
            public void onResponse(GsonUserDataListContent baseData) {
                dismissProgressDialog();//获取数据后关闭等待对话框
                isLoading = false;
                // Code 1 is success. An empty page 1 clears the list and shows the no-result view.
                // An empty later page only hides that view and keeps the rows already loaded. A
                // non-empty page 1 replaces the list, and a later page is appended.
                if (baseData.getCode() == 1) {
                    if (baseData.getContent().size() <= 0) {
                        if (find_start == 1) {
                            findRecyclerAdapter.clear();
                            find_no_result.setVisibility(View.VISIBLE);
                        } else {
                            find_no_result.setVisibility(View.GONE);
                        }
                    } else {
                        find_no_result.setVisibility(View.GONE);
                        if (find_start == 1) {
                            findRecyclerAdapter.clear();
                        }
                        findRecyclerAdapter.addAll(baseData.getContent());
                    }
                } else {
                    // The server's query-failed message is replaced with a friendlier "no related
                    // data" toast; any other message is shown as sent.
                    if (baseData.getMsg().equals("查询失败")) {
                        MyApplication.getInstance().showToast("没有相关数据");
                    } else {
                        MyApplication.getInstance().showToast("" + baseData.getMsg());
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                // Clearing the flag on failure lets the next scroll try again, although find_start
                // stays advanced.
                isLoading = false;
                Log.e("TAG", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                map.put("pageSize", find_limit + "");
                map.put("pageStart", find_start + "");
                map.put("schoolId", "" + mSchoolId);
                // A text made only of digits is sent as a phone number and anything else as a
                // nickname, with the other field left blank.
                if (judge(mUserOrPhone).equals("word")) {
                    map.put("nickName", mUserOrPhone);
                    map.put("phone", "");
                } else {
                    map.put("nickName", "");
                    map.put("phone", mUserOrPhone);
                }
                map.put("sex", "" + mSex);
                // Start and end are both set to the chosen age, so the search is for that exact
                // age. Choosing 20 sends ageStart=20 and ageEnd=20.
                map.put("ageStart", "" + mAge);
                map.put("ageEnd", "" + mAge);
                map.put("originalProvinceId", "" + mOrignalProvinceId);
                map.put("originalCityId", "" + mCityId);
                map.put("constellation", mConstellation);
                // The enrolment-year range is always sent empty.
                map.put("entranceStart", "");
                map.put("entranceEnd", "");

                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Reads every filter from the launching Intent and then starts the first search. The int
     * filters come from getExtras(), so the Intent must carry a Bundle of extras.
     */
    private void initData() {
        mUserOrPhone = getIntent().getStringExtra("userOrPhone");
        mSchoolId = getIntent().getExtras().getInt("schoolId");
        mSchool = getIntent().getStringExtra("school");
        mSex = getIntent().getExtras().getInt("sex");
        mAge = getIntent().getExtras().getInt("age");
        mOrignalProvinceId = getIntent().getExtras().getInt("orignalProvinceId");
        mCityId = getIntent().getExtras().getInt("cityId");
        mCity = getIntent().getStringExtra("city");
        mConstellation = getIntent().getStringExtra("constellation");
        getSearch();
    }

    /**
     * Returns "number" when the whole text matches [0-9]*, that is, when it holds only digits, and
     * "word" otherwise. For example, "13800" gives "number" and "Tom1" gives "word".
     */
    private String judge(String text) {
        Pattern p = Pattern.compile("[0-9]*"); //正则表达式
        Matcher m = p.matcher(text); //操作的字符串
        String num = null;
        if (m.matches()) num = "number"; else num = "word";
        return num;
    }


}
