/*
 * Shows the channel list under a banner row, with pull-to-refresh, and opens a channel's screen on
 * tap. Loading is two chained requests: getAds fetches banners and puts them at index 0 of list,
 * then getChannelList appends the channels and hands the whole list to the adapter. If banners
 * fail, an empty banner list takes index 0, so the adapter always gets the banner row first. The
 * adapter's ad rotation is stopped when the view is destroyed.
 */
package com.garrovia.love.fragment;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.PhotoDynamicAllListActivity;
import com.garrovia.love.activity.RedBagDynamicAllListActivity;
import com.garrovia.love.activity.VoiceDynamicAllListActivity;
import com.garrovia.love.adapter.ChannelRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.AdData;
import com.garrovia.love.model.BannerData;
import com.garrovia.love.model.ChannelData;
import com.garrovia.love.model.GsonBanner;
import com.garrovia.love.model.GsonChannelsContent;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChannelRecyclerAdapter.OnItemClickLitener {

    private SwipeRefreshLayout srl_beauty;
    private RecyclerView recyclerView;
    private ChannelRecyclerAdapter adapter;
    private static final String TAG = "ChannelFragment";
    /**
     * Rows for the adapter: index 0 holds the banner content and the rest are ChannelData; it is
     * rebuilt from scratch on every load.
     */
    private List<Object> list = new ArrayList<Object>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        srl_beauty.setRefreshing(true);
        getAds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    public void initUI(View view) {

        initBeautyView(view);
    }

    private void initBeautyView(View view) {
        srl_beauty = (SwipeRefreshLayout) view.findViewById(R.id.srl_beauty);
        srl_beauty.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.beauty_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new ChannelRecyclerAdapter(getActivity());
        adapter.setOnItemClickLitener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = ((LinearLayoutManager) recyclerView
                        .getLayoutManager())
                        .findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager()
                        .getItemCount();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.stopAdRotation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onAdClick(AdData adData) {

    }

    @Override
    public void onItemClick(ChannelData channelData) {
        Intent intent = new Intent();
        if (channelData.getId().equals("1")) {
            intent.setClass(getActivity(), PhotoDynamicAllListActivity.class);
        } else if (channelData.getId().equals("2")) {
            intent.setClass(getActivity(), RedBagDynamicAllListActivity.class);
        } else if (channelData.getId().equals("3")) {
            intent.setClass(getActivity(), VoiceDynamicAllListActivity.class);
        } else {
            return;
        }
        intent.putExtra("channelId", channelData.getId());
        intent.putExtra("channelName", channelData.getName());
        startActivity(intent);
    }

    @Override
    public void refresh() {
        srl_beauty.setRefreshing(true);
        getAds();
    }

    private void stopLoad() {
        srl_beauty.setRefreshing(false);
    }

    /**
     * Banners are fetched without a signature argument; any failure, whether a non-1 code or a
     * network error, falls back to an empty banner row so the channel request still runs.
     */
    private void getAds() {
        GsonRequest<GsonBanner> gsonAdListGsonRequest = new GsonRequest<GsonBanner>
                (Request.Method.GET, Constants.BANNERS, GsonBanner.class, null, new Response.Listener<GsonBanner>() {

            @Override
            public void onResponse(GsonBanner gsonAdList) {
                if (gsonAdList.getCode() == 1) {
                    // Clearing here, before the channel request, keeps a refresh from stacking old
                    // rows onto new ones.
                    list.clear();
                    list.add(0, gsonAdList.getContent());
                    getChannelList();
                } else {
                    getChannelListWithoutAds();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getChannelListWithoutAds();
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonAdListGsonRequest);
    }

    // Row 0 must hold a banner list, so without banners it holds an empty one.
    private void getChannelListWithoutAds() {
        list.clear();
        list.add(0, new ArrayList<BannerData>());
        getChannelList();
    }

    /**
     * Must run after index 0 of list is set, since it only appends channels after it.
     */
    private void getChannelList() {
        String[] signAuth = MyApplication.getSignAuth();
        // 以GET模式发送请求
        GsonRequest<GsonChannelsContent> channelListRequest = new GsonRequest<GsonChannelsContent>
                (Request.Method.GET, Constants.GETCHANNELS, GsonChannelsContent.class, signAuth[1], new Response.Listener<GsonChannelsContent>() {

            @Override
            public void onResponse(GsonChannelsContent channelList) {
                if (channelList.getCode() == 1) {
                    // Channels are appended in server order after the banner row.
                    for (int i = 0; i < channelList.getContent().size(); i++) {
                        ChannelData channelData = channelList.getContent().get(i);
                        list.add(channelData);
                    }
                    // The adapter's rows are replaced by list; for example, banners plus 5
                    // channels gives 6 rows.
                    adapter.getData().clear();
                    adapter.addAll(list);
                } else {
                    // On a non-1 code the adapter still gets list, which then holds only the
                    // banner row.
                    adapter.clear();
                    adapter.getData().clear();
                    adapter.addAll(list);
                }
                stopLoad();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MyApplication.getInstance().showToast(R.string.network_error);
                stopLoad();
            }
        });
        MyApplication.getInstance().getRequestQueue().add(channelListRequest);
    }
}
