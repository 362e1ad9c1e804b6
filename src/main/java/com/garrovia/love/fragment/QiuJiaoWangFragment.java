/*
 * Loads a list of recommended people from the server and shows it in a RecyclerView inside a
 * SwipeRefreshLayout. When the view is built, initUI binds the title bar and containers, and
 * initPeople wires the list and starts the first fetch. A swipe, refresh() and onActivityCreated
 * all call the same getPeople. Its response either replaces the adapter contents or shows the
 * empty view. Both the success and error callbacks end in stopLoad, so the spinner turned on
 * before each fetch is always cleared. The title's right button opens SearchConditionActivity for
 * a result tagged with REQUEST_CODE_CHANGE_CONDITION.
 */
package com.garrovia.love.fragment;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.SearchConditionActivity;
import com.garrovia.love.adapter.RecommendRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonListJiaoWang;
import com.garrovia.love.model.GsonListJiaoWangContent;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;
import java.util.List;

public class QiuJiaoWangFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int limit = 10;
    /**
     * Passed to startActivityForResult by the title's right button; public so result handling
     * elsewhere can match against it.
     */
    public static final int REQUEST_CODE_CHANGE_CONDITION = 1111;
    private MyTitleView titleView;
    private InputMethodManager inputMethodManager;
    private LinearLayout recommend_ll;
    private RecyclerView recommend_recyclerView;
    private SwipeRefreshLayout recommend_swiperefreshLayout;
    private RecommendRecyclerAdapter recommendRecyclerAdapter;
    private RelativeLayout no_result, noResult;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // recommend_swiperefreshLayout is assigned only in initPeople, so view creation must have
        // run before this callback or this line throws.
        recommend_swiperefreshLayout.setRefreshing(true);
        getPeople();
    }

    private boolean isLoadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater
                .inflate(R.layout.fragment_qiujiaowang, container, false);
        initUI(view);
        setListener();
        return view;
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setListener();
    }

    /**
     * titleView and recommend_ll are bound before initPeople because initPeople writes to both.
     * Because initPeople ends with a fetch, every call to initUI issues one request.
     */
    public void initUI(View view) {
        titleView = (MyTitleView) view.findViewById(R.id.titleview);
        titleView.setTitle("求交往");
        titleView.setLeftVisibility(View.GONE);
        titleView.setRightVisibility(View.VISIBLE);
        titleView.setRightImageRes(R.drawable.icon_right_top);
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchCondition = new Intent(getActivity(), SearchConditionActivity.class);
                startActivityForResult(searchCondition,REQUEST_CODE_CHANGE_CONDITION );
            }
        });
        // The list container starts visible and the empty view hidden until a response says
        // otherwise.
        recommend_ll = (LinearLayout) view.findViewById(R.id.recommend_ll);
        recommend_ll.setVisibility(View.VISIBLE);
        noResult = (RelativeLayout) view.findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);
        initPeople(view);
    }

    private void initPeople(View view) {
        recommend_swiperefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.recommend_swiperefreshlayout);
        recommend_recyclerView = (RecyclerView) view.findViewById(R.id.recommend_recycler_view);
        recommend_recyclerView.setHasFixedSize(true);
        recommend_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recommendRecyclerAdapter = new RecommendRecyclerAdapter(getActivity());
        recommend_recyclerView.setAdapter(recommendRecyclerAdapter);
        recommend_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView people_recyclerView, int dx, int dy) {
                super.onScrolled(people_recyclerView, dx, dy);
            }
        });
        titleView.setTitle("求交往");
        recommend_ll.setVisibility(View.VISIBLE);
        // The spinner is switched on before the request so that stopLoad in either callback has
        // something to clear.
        recommend_swiperefreshLayout.setRefreshing(true);
        getPeople();
    }

    /**
     * This depends on initUI having run first, because the refresh layout is only looked up in
     * initPeople.
     */
    public void setListener() {
        recommend_swiperefreshLayout.setOnRefreshListener(this);
    }


    /**
     * The URL is SEARCHJIAOWANG with "sex=0" appended directly, so the constant must already end
     * where a query parameter can follow.
     */
    private void getPeople() {
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.SEARCHJIAOWANG);
        sb.append("sex=" + 0);
        GsonRequest<GsonListJiaoWangContent> peopleRequest = new GsonRequest<GsonListJiaoWangContent>(Request.Method.GET, sb.toString(), GsonListJiaoWangContent.class, null,
                new Response.Listener<GsonListJiaoWangContent>() {
                    @Override
                    public void onResponse(GsonListJiaoWangContent peopleList) {
                        if (peopleList.getCode() == 1) {
                            // A successful reply with an empty content list clears the adapter and
                            // shows the no-result view.
                            if (peopleList.getContent().size() <= 0) {
                                recommendRecyclerAdapter.clear();
                                noResult.setVisibility(View.VISIBLE);
                            } else {
                                noResult.setVisibility(View.GONE);
                                // keep only entries whose list has items
                                List<GsonListJiaoWang> dataListNotEmpty = new ArrayList<>();
                                for (GsonListJiaoWang item : peopleList.getContent()) {
                                    // For example, entries whose lists have sizes 2, 0 and null
                                    // leave only the first. If every entry is dropped, the adapter
                                    // ends empty while the no-result view stays hidden.
                                    if (item.getList() != null && !item.getList().isEmpty() && item.getList().size() > 0) {
                                        dataListNotEmpty.add(item);
                                    }
                                }
                                // Clearing before addAll replaces the list rather than appending,
                                // so repeated fetches do not duplicate rows.
                                recommendRecyclerAdapter.clear();
                                recommendRecyclerAdapter.addAll(dataListNotEmpty);
                            }

                        } else {
                            // A non-1 code leaves the current rows untouched and only shows the
                            // server's message.
                            MyApplication.getInstance().showToast(peopleList.getMsg());
                        }
                        stopLoad();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoadingMore = false;
                // The toast is shown only when the error carries a message, but the spinner is
                // stopped either way.
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(
                            R.string.network_error);
                }
                stopLoad();
            }
        });
        MyApplication.getInstance().getRequestQueue()
                .add(peopleRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        // A swipe shows the spinner by itself, so only the list is emptied before refetching.
        recommendRecyclerAdapter.clear();
        getPeople();
    }

    @Override
    public void refresh() {
        // No gesture is involved here, so the spinner is shown by hand and the current rows stay
        // until the response replaces them.
        recommend_swiperefreshLayout.setRefreshing(true);
        getPeople();
    }


    private void stopLoad() {
        recommend_swiperefreshLayout.setRefreshing(false);
    }
}
