/*
 * Drives a two-mode screen: a paged category list and a ranking page built from ad slots plus
 * paired entries, with one mode visible at a time. Every network call goes through Volley's
 * request queue with a signing pair from MyApplication.getSignAuth(), and all responses come back
 * on the main thread, where they change the shared fields. The field type decides which loader
 * refresh(), onResume() and stopLoad() act on. The ranking page must load in order: ads for
 * position 107, then position 201, then getBeautyList(), because each step writes its own index in
 * the shared list.
 */
package com.garrovia.love.fragment;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.DynamicAllListActivity;
import com.garrovia.love.activity.LoginActivity;
import com.garrovia.love.activity.CategoryPublishActivity;
import com.garrovia.love.activity.XiaoHuaDetailActivity;
import com.garrovia.love.activity.XiaoHuaHistoryActivity;
import com.garrovia.love.activity.XiaoHuaSignUpFirstActivity;
import com.garrovia.love.adapter.CategoryRecyclerAdapter;
import com.garrovia.love.adapter.XiaoHuaRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.AdData;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.BeautyData;
import com.garrovia.love.model.CategoryListItem;
import com.garrovia.love.model.GameData;
import com.garrovia.love.model.GsonAdList;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonBeautyList;
import com.garrovia.love.model.GsonBeautyStateContent;
import com.garrovia.love.model.GsonCategoryListItemContent;
import com.garrovia.love.model.GsonGameList;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynicFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, CategoryRecyclerAdapter.OnCollectClickListener , XiaoHuaRecyclerAdapter.OnItemClickLitener {
    private MyTitleView titleView;
    private RadioGroup radioGroup;
    private RadioButton categoryRadio;
    private RadioButton dynamicRadio;
    /**
     * Empty-state view. Only a fresh category load that returns zero items shows it; paging loads
     * and switching to the ranking mode hide it.
     */
    private RelativeLayout noResult;
    private LinearLayout categoryll;
    private LinearLayout xiaohuall;
    //分类Page
    private SwipeRefreshLayout swiperefreshLayout;
    private RecyclerView categoryRecyclerView;
    private CategoryRecyclerAdapter categoryRecyclerAdapter;
    private ImageView collectImg;
    private ImageView addImge;
    //校花小草
    private SwipeRefreshLayout srl_beauty;
    private RecyclerView recyclerView;
    private XiaoHuaRecyclerAdapter adapter;

    /**
     * Update time of the last category item received, with spaces already turned into %20. It is
     * sent back on the next page request and reset to empty before every fresh load.
     */
    private String lastTime = "";
    /**
     * Offset of the next category page; it grows by the size of each non-empty page. Example: two
     * pages of 10 leave it at 20.
     */
    private int start = 0;
    /**
     * Page size sent with every category request.
     */
    private static final int limit = 10;
    private static final int TYPE_CATEGORY = 1;//分类
    private static final int TYPE_BEAUTY = 2;//校花小草
    /**
     * Item and adapter position saved by onDeleteClick so the delete handler can use them after
     * the dialog returns.
     */
    private CategoryListItem deleteData;
    private int deletePosition;
    /**
     * Current mode, either TYPE_CATEGORY or TYPE_BEAUTY. Changed only by initCategoryView and the
     * two radio listeners.
     */
    private int type;
    /**
     * Guard for load-more. The scroll listener sets it and both callbacks of getCategory clear it,
     * so only one page request is in flight at a time.
     */
    private boolean isLoadingMore = false;
    /**
     * Entries for position 107. This object is stored at index 0 of list, so clearing and
     * refilling it changes that row in place.
     */
    private List<AdData> adViewList = new ArrayList<AdData>();
    /**
     * Rows handed to the ranking adapter: index 0 holds the 107 ads, index 1 the sign-up and
     * history entries, index 2 the 201 ads, and every later index one pair of entries.
     */
    private List<Object> list = new ArrayList<Object>();
    /**
     * Set from checkSignUp's response. It chooses the label of the sign-up entry and which screen
     * getGameData opens.
     */
    private boolean isSignUp;
    /**
     * Sent unchanged as schoolId; nothing in this class assigns it.
     */
    private String mSchoolId = "-1";//校花列表接口参数
    /**
     * Entry returned by checkSignUp, passed to the detail screen when the user has already signed
     * up.
     */
    private BeautyData mBeautyData;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        start = 0;
        swiperefreshLayout.setRefreshing(true);
        getCategory(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        // 加载布局
        View view = inflater.inflate(R.layout.fragment_dynic, container, false);
        initUI(view);
        setListener();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setListener();
    }

    /**
     * Looks up the header views and shows the category panel by default, then builds both panels
     * so either mode can be switched to without further setup.
     */
    public void initUI(View view) {
        titleView = (MyTitleView) view.findViewById(R.id.titleview);
        titleView.setTitle(getActivity().getResources().getString(R.string.app_name));
        titleView.setLeftVisibility(View.GONE);
        radioGroup = (RadioGroup)view.findViewById(R.id.top_radio);
        categoryRadio = (RadioButton)view.findViewById(R.id.btn_defaultschool);
        dynamicRadio = (RadioButton)view.findViewById(R.id.btn_changeschool);

        categoryll = (LinearLayout)view.findViewById(R.id.category_ll);
        xiaohuall = (LinearLayout)view.findViewById(R.id.xiaohuaxiaocao_ll);
        //默认显示分类模块
        categoryll.setVisibility(View.VISIBLE);
        xiaohuall.setVisibility(View.GONE);

        //分类布局
        initCategoryView(view);
        //校花小草
        initBeautyView(view);
    }

    //分类布局初始化
    private void initCategoryView(View view){
        // Wires the category panel: item taps open the full list, and scrolling near the end
        // triggers the next page.
        collectImg = (ImageView)view.findViewById(R.id.btn_collect);
        addImge = (ImageView)view.findViewById(R.id.add);
         noResult = (RelativeLayout)view.findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        //新建下拉刷新
        swiperefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        categoryRecyclerView = (RecyclerView)view.findViewById(R.id.my_recycler_view);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getActivity(),false);
        //条目点击事件
        categoryRecyclerAdapter.setOnItemClickLitener(new CategoryRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(CategoryListItem data) {
                Intent intent = new Intent(getActivity(), DynamicAllListActivity.class);
                intent.putExtra("categoryId",data.getId());
                intent.putExtra("categoryName",data.getName());
                // Started through the host activity with request code 1, so Android delivers the
                // result to the activity's onActivityResult, not straight to this fragment's.
                getActivity().startActivityForResult(intent,1);
            }
        });
        categoryRecyclerView.setAdapter(categoryRecyclerAdapter);
        // 滑动监听
        categoryRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page once the last visible item is within four of the end and the
                // user scrolls down. Example: 20 items, last visible index 16 gives 16 >= 16, so
                // it loads; a dy of 0 or less never triggers.
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (isLoadingMore == false) {
                        isLoadingMore = true;
                        getCategory(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Matches the category panel that initUI makes visible.
        type = TYPE_CATEGORY;

    }
    //校花小草
    private void initBeautyView(View view){
        // The ranking adapter reports its taps through onSignUpClick and onHistoryClick on this
        // fragment.
        srl_beauty = (SwipeRefreshLayout)view.findViewById(R.id.srl_beauty);
        recyclerView = (RecyclerView) view.findViewById(R.id.beauty_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new XiaoHuaRecyclerAdapter(getActivity());
        adapter.setOnItemClickLitener(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //添加事件监听器
    /**
     * 设置监听器
     */
    public void setListener() {
        // Each radio button restyles the header, swaps the visible panel, shows the add icon only
        // in category mode, sets type, and then reloads that mode through refresh().
        categoryRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioGroup.setBackgroundResource(R.drawable.label_2);
                categoryRadio.setTextColor(getResources().getColor(R.color.white));
                dynamicRadio.setTextColor(getResources().getColor(R.color.customer_pink));
                categoryll.setVisibility(View.VISIBLE);
                xiaohuall.setVisibility(View.GONE);
                addImge.setVisibility(View.VISIBLE);
                type = TYPE_CATEGORY;
                refresh();
            }
        });

        dynamicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioGroup.setBackgroundResource(R.drawable.label_1);
                categoryRadio.setTextColor(getResources().getColor(R.color.customer_pink));
                dynamicRadio.setTextColor(getResources().getColor(R.color.white));
                categoryll.setVisibility(View.GONE);
                xiaohuall.setVisibility(View.VISIBLE);
                addImge.setVisibility(View.GONE);
                type = TYPE_BEAUTY;
                refresh();
                // Hides any empty state left over from the category mode, since only category
                // loads control it.
                noResult.setVisibility(View.GONE);
            }
        });

        collectImg.setOnClickListener(this);
        addImge.setOnClickListener(this);
        // Both refresh layouts share onRefresh, and refresh() uses type to pick the loader.
        swiperefreshLayout.setOnRefreshListener(this);
        srl_beauty.setOnRefreshListener(this);
        categoryRecyclerAdapter.setOnCollectClickListener(this);
    }

    @Override
    public void onCollectClick(CategoryListItem data, int position) {
        // Toggling a favourite needs an account. Without one, a login dialog appears, and its
        // handler opens LoginActivity.
        if (MyApplication.userData == null) {
            MyApplication.getInstance().showLoginDialog(getActivity(), getResources().getString(R.string.app_name), "您还没有登录，是否登录？", showLoginHandler);
        } else {
            dynamicCollect(data, position);
        }
    }

    @Override
    public void onDeleteClick(CategoryListItem data, int position) {
        // The item and position are kept in fields because the confirm dialog only calls back
        // through the handler, with no arguments.
        deleteData = data;
        deletePosition = position;
        MyApplication.getInstance().showDialog(getActivity(),"删除确认","您确认删除这条扎堆吗？", handler);
    }

    /**
     * Fetches one category page. With loaderMore false it replaces the adapter contents, and the
     * caller must have reset start and lastTime first. With true it appends. An account of 0 is
     * sent when nobody is logged in.
     */
    private void getCategory(final boolean loaderMore) {
        // Index 0 of the signing pair goes into URLs via String.format, and index 1 is passed to
        // GsonRequest. This pattern repeats in every request here.
        String[] signAuth = MyApplication.getSignAuth();

        StringBuffer sb = new StringBuffer(Constants.GETCATEGORYLIST);
        sb.append("start=").append(start).append("&limit=").append(limit);
        if (MyApplication.userData != null) {
            sb.append("&account=").append(MyApplication.userData.getAccount());
        }else{
            sb.append("&account=").append("0");
        }

        // Appended raw, without encoding, which is why the response handler stores lastTime with
        // spaces already replaced.
        sb.append("&lastTime="+lastTime);

        GsonRequest<GsonCategoryListItemContent> categoryListRequest = new GsonRequest<GsonCategoryListItemContent>(
                Request.Method.GET,
                sb.toString(),
                GsonCategoryListItemContent.class,
                signAuth[1],
                new Response.Listener<GsonCategoryListItemContent>() {
                    @Override
                    public void onResponse(GsonCategoryListItemContent categoryList) {
                        // Cleared first so a later scroll can request again, whatever the outcome.
                        isLoadingMore = false;
                        if (categoryList.getCode() == 1) {
                            Log.e("TAG", categoryList.getContent().getTotal() + "");
                            // An empty page means "no data" only on a fresh load. On load-more it
                            // just means the end was reached, so the empty view stays hidden.
                            if(categoryList.getContent().getList().size() <=0){
                                if(loaderMore){
                                    noResult.setVisibility(View.GONE);
                                }else{
                                    noResult.setVisibility(View.VISIBLE);
                                }

                            }else{
                                noResult.setVisibility(View.GONE);
                                start+=categoryList.getContent().getList().size();
                                // A fresh load clears the old rows only after non-empty data
                                // arrives, so an empty fresh result leaves the previous rows in
                                // the adapter.
                                if(!loaderMore) categoryRecyclerAdapter.clear();
                                categoryRecyclerAdapter.addAll(categoryList.getContent().getList());
                                // The last item's update time becomes the cursor for the next
                                // page. Example: "2020-01-02 10:00:00" is stored as
                                // "2020-01-02%2010:00:00".
                                lastTime = categoryList.getContent().getList().get(categoryList.getContent().getList().size() -1).getUpdateTime();
                                lastTime = lastTime.replace(" ","%20");
                            }
                        } else {
                            // Server-side errors during paging are silent; only a fresh load shows
                            // the message.
                            if(!loaderMore){
                                MyApplication.getInstance().showToast(categoryList.getMsg());
                            }
                        }
                        // Stops the spinner of whichever mode is current when the response
                        // arrives.
                        stopLoad();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isLoadingMore = false;
                        // Errors that carry no message show no toast, but the spinner still stops.
                        if (volleyError.getMessage() != null) {
                            MyApplication.getInstance().showToast(R.string.network_error);
                        }
                        stopLoad();
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(categoryListRequest);
    }
    //扎堆收藏
    private void dynamicCollect(final CategoryListItem item, final int position) {
        // Sends a POST that toggles this item's favourite state. getParams decides the direction
        // from the item's current collectTime.
        showProgressDialog();
        String[] signAuth = MyApplication.getSignAuth();

        GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<GsonBaseData>(
                Request.Method.POST,
                String.format(Constants.DYNAMICCOLLECT,item.getId(),signAuth[0]),
                GsonBaseData.class,
                signAuth[1],
                new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData baseData) {
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            // A null collectTime means the item was not a favourite, so success
                            // sets it to now. Otherwise success clears it, keeping the row in step
                            // until the refresh below replaces it.
                            if (item.getCollectTime() == null) {
                                MyApplication.getInstance().showToast("收藏成功");
                                ((CategoryListItem) categoryRecyclerAdapter.getData().get(position)).setCollectTime(DateUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
                            } else {
                                MyApplication.getInstance().showToast("取消收藏成功");
                                ((CategoryListItem) categoryRecyclerAdapter.getData().get(position)).setCollectTime(null);
                            }
                            // Reloads from page one, so the toggled row is replaced by server
                            // data.
                            refresh();
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // op is 1 when collectTime is null (add) and 0 otherwise (remove). The account is
                // read directly, which relies on onCollectClick having checked for login.
                Map<String, String> map = new HashMap<>();
                map.put("account", MyApplication.userData.getAccount());
                if (item.getCollectTime() == null) {
                    map.put("op", "1");
                } else {
                    map.put("op", "0");
                }
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Receives the confirm from the delete dialog. Any message reaching it starts the delete, and
     * it reads deleteData and deletePosition stored by onDeleteClick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showProgressDialog();
            String[] signAuth = MyApplication.getSignAuth();
            // Sends a DELETE request built from the account, the item id and the signing value.
            GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                    Request.Method.DELETE,
                    String.format(Constants.CATEGORYELETE, MyApplication.userData.getAccount(), deleteData.getId(), signAuth[0]),
                    BaseData.class,
                    signAuth[1],
                    new Response.Listener<BaseData>() {
                        @Override
                        public void onResponse(BaseData baseData) {
                            dismissProgressDialog();
                            if (baseData.getCode() == 1) {
                                // Removes the row locally at the saved position, with no reload.
                                categoryRecyclerAdapter.getData().remove(deletePosition);
                                categoryRecyclerAdapter.notifyItemRemoved(deletePosition);
                                categoryRecyclerAdapter.notifyDataSetChanged();
                            } else {
                                MyApplication.getInstance().showToast(baseData.getMsg());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dismissProgressDialog();
                        }
                    });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    };

    /**
     * Passed to every login prompt here; any message opens LoginActivity.
     */
    Handler showLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Category mode reloads on resume only when MyApplication.hasDel is set. The ranking mode
        // always rebuilds, re-checking sign-up status when logged in.
        if (type == TYPE_CATEGORY) {
            if (MyApplication.hasDel) {
                swiperefreshLayout.setRefreshing(true);
                start = 0;
                lastTime = "";
                getCategory(false);
            }
        } else {
            srl_beauty.setRefreshing(true);
            if(MyApplication.userData != null){
                checkSignUp();
            }
            getAds(107);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the ranking adapter's ad rotation before the view is torn down.
        adapter.stopAdRotation();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the add icon is handled. It opens the publish screen with request code 3 in
        // category mode, or prompts for login when nobody is logged in.
        switch (v.getId()) {
            case R.id.add:
                if (MyApplication.userData != null) {
                    if (type == TYPE_CATEGORY) {
                        Intent intent = new Intent(getActivity(), CategoryPublishActivity.class);
                        startActivityForResult(intent, 3);
                    }
                } else {
                    MyApplication.getInstance().showLoginDialog(getActivity(), getResources().getString(R.string.app_name), "您还没有登录，是否登录？", showLoginHandler);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh from either layout is routed through refresh(), which checks type.
        refresh();

    }


    @Override
    public void refresh() {
        // Category mode restarts paging from offset 0 with an empty cursor. Ranking mode empties
        // list and starts the chain at getAds(107); checkSignUp runs alongside it and is not
        // waited for.
        if (type == TYPE_CATEGORY) {
            swiperefreshLayout.setRefreshing(true);
            start = 0;
            lastTime = "";
            getCategory(false);
        }else{
            // Cleared here and again in the 107 handlers, so the rows are rebuilt from index 0.
            list.clear();
            srl_beauty.setRefreshing(true);
            if(MyApplication.userData != null){
                checkSignUp();
            }
            getAds(107);
        }
    }

    /**
     * Picks the spinner by the current type, not by which request finished.
     */
    private void stopLoad() {

        if (type == TYPE_CATEGORY) {
            swiperefreshLayout.setRefreshing(false);
        } else {
            srl_beauty.setRefreshing(false);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code. A result of 3 reloads the category list from the start.
        switch (resultCode) {
            case 3:
                swiperefreshLayout.setRefreshing(true);
                start = 0;
                lastTime = "";
                getCategory(false);
                break;
            default:
                break;
        }
    }

    /**
     * Loads one ad position and then moves the chain forward. Position 107 fills list index 0 and
     * calls getAds(201). Position 201 fills indices 1 and 2 and then calls getBeautyList. Other
     * positions do nothing.
     */
    private void getAds(final int position) {
        String[] signAuth = MyApplication.getSignAuth();

        StringBuffer sb = new StringBuffer(Constants.AD);
        sb.append("?position="+position);
        // Kept in a final local so the error listener can pass an empty GsonAdList into this same
        // listener, so network errors follow the same branches as server errors.
        final Response.Listener<GsonAdList> answer;
        GsonRequest<GsonAdList> gsonAdListGsonRequest = new GsonRequest<GsonAdList>(
                Request.Method.GET,
                sb.toString(),
                GsonAdList.class,
                signAuth[1],
                answer = new Response.Listener<GsonAdList>() {
                    @Override
                    public void onResponse(GsonAdList gsonAdList) {

                        if (gsonAdList.getCode() == 1) {
                            //广告位

                            if(position == 107){
                                // Starts the row list over, because this is the first step of
                                // every rebuild.
                                list.clear();
                                adViewList.clear();
                                adViewList.addAll(gsonAdList.getContent());

                                if(list.size() > 0) list.remove(0);
                                // The shared adViewList object itself is stored, not a copy.
                                list.add(0,adViewList);

                                getAds(201);

                            }else if(position == 201){
                                // Builds two fixed entries told apart by id, signup and history.
                                // The signup label uses whatever isSignUp holds when this response
                                // arrives.
                                adDataList.clear();
                                AdData signup = new AdData();
                                signup.setId("signup");
                                if(isSignUp){
                                    signup.setImage("个人主页");
                                }else{
                                    signup.setImage("我要报名");
                                }
                                adDataList.add(0,signup);
                                AdData history = new AdData();
                                history.setImage("历史回顾");
                                history.setId("history");
                                adDataList.add(1,history);
                                if(list.size() > 1) list.remove(1);
                                list.add(1,adDataList);

                                // The 201 ads are copied one by one into adDatas, which then sits
                                // at index 2.
                                adDatas.clear();
                                for (int i = 0; i < gsonAdList.getContent().size(); i++) {
                                    AdData data = gsonAdList.getContent().get(i);
                                    adDatas.add(i, data);
                                }

                                if(list.size() > 2) list.remove(2);
                                list.add(2,adDatas);

                               // Only the 201 step starts the entry list, so that list always
                               // loads after all three header rows are in place.
                               getBeautyList();
                            }
                        } else {
                            if(position == 107) {
                                // 广告失败时第0位放空广告，重新从头排列
                                list.clear();
                                // On failure index 0 still gets an empty list, so the later steps
                                // find their expected positions.
                                adViewList.clear();
                                list.add(0,adViewList);
                                getAds(201);
                            }else if(position == 201){
                                // Same fixed entries as the success path. After an empty index 0,
                                // appending at list.size() puts this list at index 1 and the empty
                                // adDatas at index 2.
                                adDataList.clear();
                                AdData signup = new AdData();
                                signup.setId("signup");
                                if(isSignUp){
                                    signup.setImage("个人主页");
                                }else{
                                    signup.setImage("我要报名");
                                }
                                adDataList.add(0,signup);
                                AdData history = new AdData();
                                history.setImage("历史回顾");
                                history.setId("history");
                                adDataList.add(1,history);
                                if(list.size() > 1) list.remove(1);
                                list.add(list.size(),adDataList);
                                adDatas.clear();
                                list.add(list.size(),adDatas);
                                getBeautyList();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 出错按失败处理（code为0），继续加载校花列表
                        answer.onResponse(new GsonAdList());
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(gsonAdListGsonRequest);
    }
    //获取校花美景
    List<AdData> adDatas = new ArrayList<AdData>();
    /**
     * Together with adDatas, these objects are stored in list at indices 1 and 2 and refilled in
     * place by each 201 response.
     */
    List<AdData> adDataList = new ArrayList<AdData>();

    /**
     * Fetches the entries for gameId -1 and the current school, then hands the adapter the header
     * rows plus paired entries. It is called only from the 201 step, so list already holds its
     * header rows.
     */
    private void getBeautyList() {
        String[] signAuth = MyApplication.getSignAuth();
        StringBuffer sb = new StringBuffer(Constants.BEAUTY);
        String account = "0";
        if (MyApplication.userData != null) {
           account = MyApplication.userData.getAccount();
        }
        // Nobody logged in sends account 0.
        sb.append("?account=").append(account).append("&gameId=-1").append("&schoolId="+mSchoolId);

        GsonRequest<GsonBeautyList> beautyListRequest = new GsonRequest<GsonBeautyList>(
                Request.Method.GET,
                sb.toString(),
                GsonBeautyList.class,
                signAuth[1],
                new Response.Listener<GsonBeautyList>() {
                    @Override
                    public void onResponse(GsonBeautyList gsonBeautyList) {
                        // The spinner stops here, since this is the last step of the chain.
                        srl_beauty.setRefreshing(false);
                        if (gsonBeautyList.getCode() == 1) {
                            adapter.clear();
                            // Pairs are inserted after the header rows.
                            int index = list.size();
                            // 每两个校花数据组成一行
                            List<BeautyData> row = new ArrayList<BeautyData>();
                            for (int i = 0; i < gsonBeautyList.getContent().size(); i++) {
                                BeautyData data = gsonBeautyList.getContent().get(i);
                                // Odd indices complete a pair and insert it. Even indices start a
                                // new pair, which is inserted on its own only if it is the last
                                // entry. Example: five entries a–e give [a,b], [c,d], [e].
                                if(i % 2 != 0){
                                    row.add(data);
                                    list.add(index, row);
                                    index++;
                                }else{
                                    row = new ArrayList<BeautyData>();
                                    row.add(data);
                                    if (i == gsonBeautyList.getContent().size()-1){
                                        list.add(index, row);
                                    }
                                }

                            }

                            // The adapter always gets the whole list, header rows included.
                            adapter.getData().clear();
                            adapter.addAll(list);
                        } else {
                            // On a server error the adapter still shows the header rows without
                            // any entries.
                            adapter.clear();
                            adapter.getData().clear();
                            adapter.addAll(list);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        srl_beauty.setRefreshing(false);
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(beautyListRequest);
    }

    //报名
    @Override
    public void onSignUpClick(AdData adData) {
        // Needs an account; otherwise it shows the login prompt instead of fetching game data.
        if (MyApplication.userData == null) {
            MyApplication.getInstance().showLoginDialog(getActivity(), getResources().getString(R.string.app_name), "您还没有登录，是否登录？", showLoginHandler);
        }else{
            getGameData();
        }
    }
    //判断是否报名
    private void checkSignUp(){
        // Uses the logged-in account directly, so callers check userData first. A success updates
        // isSignUp and mBeautyData; a failure leaves both as they were and shows a toast.
        String[] signAuth = MyApplication.getSignAuth();
        StringBuffer sb = new StringBuffer(String.format(Constants.BEAUTYCHECK,signAuth[0]));
        sb.append("account=").append(MyApplication.userData.getAccount());

        GsonRequest<GsonBeautyStateContent> signUpStateRequest = new GsonRequest<GsonBeautyStateContent>(
                Request.Method.GET,
                sb.toString(),
                GsonBeautyStateContent.class,
                signAuth[1],
                new Response.Listener<GsonBeautyStateContent>() {
                    @Override
                    public void onResponse(GsonBeautyStateContent signUpState) {

                        if (signUpState.getCode() == 1) {
                            isSignUp = signUpState.getContent().isFlag();
                            mBeautyData = signUpState.getContent().getBeauty();
                        } else {
                           MyApplication.getInstance().showToast(signUpState.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        MyApplication.getInstance().showToast(volleyError.getMessage());

                    }
                });
        MyApplication.getInstance().getRequestQueue().add(signUpStateRequest);
    }

    /**
     * Fetches the enabled games with a progress dialog. An empty list shows a failure toast
     * instead of navigating.
     */
    private  void getGameData(){
        showProgressDialog("正在获取比赛信息");
        String[] signAuth = MyApplication.getSignAuth();

        GsonRequest<GsonGameList> gsonRequest = new GsonRequest<GsonGameList>(
                Request.Method.GET,
                String.format(Constants.BEAUTYGAMEENABLED, signAuth[0]),
                GsonGameList.class,
                signAuth[1],
                new Response.Listener<GsonGameList>() {
                    @Override
                    public void onResponse(GsonGameList gameList) {
                        dismissProgressDialog();
                        if (gameList.getCode() == 1) {
                            if(gameList.getContent().size() > 0){

                                // Only the first game returned is used.
                                GameData gameData = gameList.getContent().get(0);
                                // A user who has signed up opens their own detail page using the
                                // entry from checkSignUp. Everyone else goes to the sign-up screen
                                // with the game.
                                if(isSignUp){
                                    Intent intent = new Intent(getActivity(), XiaoHuaDetailActivity.class);
                                    intent.putExtra("beautyData",mBeautyData);
                                    intent.putExtra("isHistory",false);
                                    intent.putExtra("isSelf",true);
                                    startActivity(intent);
                                }else{
                                    Intent intent = new Intent(getActivity(), XiaoHuaSignUpFirstActivity.class);
                                    intent.putExtra("gameData",gameData);
                                    startActivity(intent);
                                }
                            }else{
                                MyApplication.getInstance().showToast("获取比赛信息失败");
                            }
                        } else {
                            MyApplication.getInstance().showToast(gameList.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        MyApplication.getInstance().showToast(volleyError.getMessage());
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }



    //历史回顾
    @Override
    public void onHistoryClick(AdData adData) {
        // Opens the history screen; the tapped entry is not passed on.
        Intent intent = new Intent(getActivity(), XiaoHuaHistoryActivity.class);
        startActivity(intent);
    }
}
