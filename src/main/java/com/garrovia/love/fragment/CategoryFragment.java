/*
 * Shows a paged, pull-to-refresh list of categories and lets the user open one, collect or
 * uncollect it, or delete it. Pages are fetched by getCategory, which keeps an offset in start and
 * a time cursor in lastTime; every full reload first resets both to their empty values, and a
 * scroll near the bottom fetches the next page, guarded by isLoadingMore. Collect and delete both
 * send signed Volley requests built from MyApplication.getSignAuth(), and both need a logged-in
 * user in MyApplication.userData. Delete is split across two steps: onDeleteClick stores the row
 * in deleteData and deletePosition, and the confirm dialog's handler later reads them to send the
 * request.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.DynamicAllListActivity;
import com.garrovia.love.activity.DynamicPublishActivity;
import com.garrovia.love.activity.LoginActivity;
import com.garrovia.love.adapter.CategoryRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.CategoryListItem;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonCategoryListItemContent;
import com.garrovia.love.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CategoryRecyclerAdapter.OnCollectClickListener {

    private RecyclerView categoryRecyclerView;
    private CategoryRecyclerAdapter categoryRecyclerAdapter;
    private SwipeRefreshLayout swiperefreshLayout;
    private RelativeLayout noResult;
    /**
     * Update time of the last row received, sent as the paging cursor; the empty string means the
     * first page, and spaces are stored as %20 so the value can go straight into the query.
     */
    private String lastTime = "";
    /**
     * Number of rows received so far, sent as the offset of the next page; after a first page of
     * 10 rows it is 10.
     */
    private int start = 0;
    /**
     * True while a load-more request is in flight, so further scroll events don't queue another;
     * both response paths reset it.
     */
    private boolean isLoadingMore = false;
    /**
     * Page size sent with every list request.
     */
    private final static int limit = 10;
    private LinearLayout categoryll;
    /**
     * Row and index picked in onDeleteClick, held until the delete dialog's handler runs; a new
     * delete click before confirming overwrites them.
     */
    private CategoryListItem deleteData;
    private int deletePosition;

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
        View view = inflater.inflate(R.layout.fragment_category, container, false);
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

    public void initUI(View view) {
        categoryll = (LinearLayout) view.findViewById(R.id.category_ll);
        categoryll.setVisibility(View.VISIBLE);
        initCategoryView(view);
    }

    private void initCategoryView(View view) {
        noResult = (RelativeLayout) view.findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        swiperefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        swiperefreshLayout.setOnRefreshListener(this);

        categoryRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        // 使用线性布局管理器
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getActivity(), false);
        // A tap opens the full dynamic list of that category, passing its id and name; the
        // activity, not this fragment, starts it for a result.
        categoryRecyclerAdapter.setOnItemClickLitener(new CategoryRecyclerAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(CategoryListItem data) {
                Intent intent = new Intent(getActivity(), DynamicAllListActivity.class);
                intent.putExtra("categoryId", data.getId());
                intent.putExtra("categoryName", data.getName());
                getActivity().startActivityForResult(intent, 1);
            }

        });
        categoryRecyclerView.setAdapter(categoryRecyclerAdapter);
        categoryRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = ((LinearLayoutManager) recyclerView
                        .getLayoutManager())
                        .findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager()
                        .getItemCount();
                // Loads more once the last visible row is within four of the end while scrolling
                // down; with 10 rows, reaching index 6 triggers it (6 >= 10 - 4), and a scroll up
                // (dy <= 0) never does.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (isLoadingMore) {
                    } else {
                        isLoadingMore = true;
                        getCategory(true);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setListener() {
        swiperefreshLayout.setOnRefreshListener(this);
        categoryRecyclerAdapter.setOnCollectClickListener(this);
    }

    @Override
    public void onCollectClick(CategoryListItem data, int position) {
        if (MyApplication.userData == null) {
            MyApplication.getInstance().showLoginDialog(getActivity(),
                    getResources().getString(R.string.app_name),
                    "您还没有登录，是否登录？", showLoginHandler);
        } else {
            dynamicCollect(data, position);
        }
    }

    @Override
    public void onDeleteClick(CategoryListItem data, int position) {
        deleteData = data;
        deletePosition = position;
        MyApplication.getInstance().showDialog(getActivity(), "删除确认", "您确认删除这条扎堆吗？", handler);
    }

    /**
     * Runs when the delete dialog is confirmed, and the message content is not read. It uses the
     * deleteData and deletePosition pair set in onDeleteClick and needs a logged-in user for the
     * account in the URL.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showProgressDialog();
            String[] signAuth = MyApplication.getSignAuth();
            // The first sign element goes into the URL and the second is passed to GsonRequest
            // alongside the response type.
            GsonRequest<BaseData> deleteRequest = new GsonRequest<BaseData>
                    (Request.Method.DELETE, String.format(Constants.CATEGORYELETE, MyApplication.userData.getAccount(), deleteData.getId(), signAuth[0]), BaseData.class, signAuth[1], new Response.Listener<BaseData>() {

                @Override
                public void onResponse(BaseData baseData) {
                    dismissProgressDialog();
                    // Code 1 means success; only then is the row removed locally at the stored
                    // position, without reloading the list.
                    if (baseData.getCode() == 1) {
                        categoryRecyclerAdapter.getData().remove(deletePosition);
                        categoryRecyclerAdapter.notifyItemRemoved(deletePosition);
                        categoryRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        MyApplication.getInstance().showToast(baseData.getMsg());
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(deleteRequest);
        }
    };

    /**
     * Opens the login screen when the user agrees in the login dialog.
     */
    Handler showLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };


    /**
     * With loaderMore false the response replaces the adapter's rows, with true it is appended;
     * callers must reset start and lastTime before a false call to get the first page.
     */
    private void getCategory(final boolean loaderMore) {
        String[] signAuth = MyApplication.getSignAuth();
        // 以GET模式发送请求
        StringBuffer sb = new StringBuffer(Constants.GETCATEGORYLIST);
        // GETCATEGORYLIST is followed directly by start=, so the query string begins with the
        // offset and page size.
        sb.append("start=").append(start).append("&limit=").append(limit);
        if (MyApplication.userData != null) {
            sb.append("&account=").append(MyApplication.userData.getAccount());
        } else {
            // Without a login the account is sent as 0.
            sb.append("&account=").append("0");
        }
        // On the first page lastTime is empty, so lastTime= is sent with no value.
        sb.append("&lastTime=" + lastTime);
        GsonRequest<GsonCategoryListItemContent> categoryListRequest = new GsonRequest<GsonCategoryListItemContent>
                (Request.Method.GET, sb.toString(), GsonCategoryListItemContent.class, signAuth[1], new Response.Listener<GsonCategoryListItemContent>() {

                    @Override
                    public void onResponse(GsonCategoryListItemContent categoryList) {
                        // Cleared before anything else, so a failed or empty page still lets a
                        // later scroll try again.
                        isLoadingMore = false;
                        if (categoryList.getCode() == 1) {
                            Log.e("TAG", "" + categoryList.getContent().getTotal());
                            // An empty page shows the no-result view only on a full reload; an
                            // empty load-more just means the end was reached.
                            if (categoryList.getContent().getList().size() <= 0) {
                                if (loaderMore) {
                                    noResult.setVisibility(View.GONE);
                                } else {
                                    noResult.setVisibility(View.VISIBLE);
                                }
                            } else {
                                noResult.setVisibility(View.GONE);
                                // The offset advances by the rows actually received, so a short
                                // page of 4 after 10 makes the next offset 14.
                                start += categoryList.getContent().getList().size();
                                if (!loaderMore) {
                                    categoryRecyclerAdapter.clear();
                                }
                                categoryRecyclerAdapter.addAll(categoryList.getContent().getList());

                                // The last row's update time becomes the cursor; spaces are
                                // escaped to %20 because the value is appended to the URL
                                // unencoded.
                                lastTime = categoryList.getContent().getList().get(categoryList.getContent().getList().size() - 1).getUpdateTime();
                                lastTime = lastTime.replace(" ", "%20");
                            }
                        } else {
                            // Server errors are toasted only on a full reload, so load-more
                            // failures stay silent.
                            if (!loaderMore) {
                                MyApplication.getInstance().showToast(categoryList.getMsg());
                            }
                        }
                        // The spinner stops on every response path.
                        stopLoad();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingMore = false;
                // The network-error toast shows only when the error carries a message.
                if (error.getMessage() != null) {
                    MyApplication.getInstance().showToast(R.string.network_error);
                }
                stopLoad();
            }
        });
        MyApplication.getInstance().getRequestQueue().add(categoryListRequest);
    }

    /**
     * Toggles the collected state: a null collect time means not collected, so op 1 collects and
     * op 0 uncollects.
     */
    private void dynamicCollect(final CategoryListItem item, final int position) {
        showProgressDialog();
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<GsonBaseData> dynamicCollectRequest = new GsonRequest<GsonBaseData>
                (Request.Method.POST, String.format(Constants.DYNAMICCOLLECT, item.getId(), signAuth[0]), GsonBaseData.class, signAuth[1], new Response.Listener<GsonBaseData>() {

            @Override
            public void onResponse(GsonBaseData baseData) {
                dismissProgressDialog();
                // Both the toast and the local toggle read item's collect time before it is
                // changed here, matching the op sent in getParams; the row at position gets the
                // current time or null, and refresh then reloads the whole list.
                if (baseData.getCode() == 1) {
                    if (item.getCollectTime() == null) {
                        MyApplication.getInstance().showToast("收藏成功");
                        ((CategoryListItem) categoryRecyclerAdapter.getData().get(position)).setCollectTime(DateUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    } else {
                        MyApplication.getInstance().showToast("取消收藏成功");
                        ((CategoryListItem) categoryRecyclerAdapter.getData().get(position)).setCollectTime(null);
                    }
                    refresh();
                } else {
                    MyApplication.getInstance().showToast(baseData.getMsg());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
        MyApplication.getInstance().getRequestQueue().add(dynamicCollectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.hasDel) {
            swiperefreshLayout.setRefreshing(true);
            start = 0;
            lastTime = "";
            getCategory(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button opens the publish screen with request code 3 when logged in, and
            // otherwise offers to log in.
            case R.id.add:
                if (MyApplication.userData != null)
                    startActivityForResult(new Intent(getActivity(), DynamicPublishActivity.class), 3);
                else {

                    MyApplication.getInstance().showLoginDialog(getActivity(),
                            getResources().getString(R.string.app_name),
                            "您还没有登录，是否登录？", showLoginHandler);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        swiperefreshLayout.setRefreshing(true);
        start = 0;
        lastTime = "";
        getCategory(false);

    }

    private void stopLoad() {
        swiperefreshLayout.setRefreshing(false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 3:
                swiperefreshLayout.setRefreshing(true);
                start = 0;
                lastTime = "";
                getCategory(false);
                break;
        }
    }

}
