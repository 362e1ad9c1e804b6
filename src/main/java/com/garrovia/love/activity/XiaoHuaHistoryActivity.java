/*
 * Shows past rounds of the contest grouped by month: one request loads the months, each with its
 * games, and a second loads the entries of the selected game into a RecyclerView. gameListItems,
 * monthList and gameList are shared state that getGameList's response fills. The popup menu picks
 * a month (changeSelectedMonth) and the four top-bar slots pick a game within it
 * (changeSelectedGame). Both paths end in getBeautyList, whose response replaces the adapter's
 * contents, and tapping an entry opens the detail screen in history mode. The popup and the top
 * bar only become usable after at least one month has loaded.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.BeautyHistoryRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BeautyData;
import com.garrovia.love.model.GameData;
import com.garrovia.love.model.GsonBeautyList;
import com.garrovia.love.model.GsonGameListContent;
import com.garrovia.love.model.GsonGameListItem;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.PPCPopMenu;

import java.util.ArrayList;

/**
 * 历史回顾
 */
public class XiaoHuaHistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BeautyHistoryRecyclerAdapter adapter;
    private RelativeLayout noResult;
    private MyTitleView titleView;
    private PPCPopMenu oprPopupWindow;
    private LinearLayout top_bar;
    private LinearLayout ll_game_one, ll_game_two, ll_game_three, ll_game_four;
    private TextView tv_game_one_name, tv_game_two_name, tv_game_three_name, tv_game_four_name;
    private TextView tv_game_one_start, tv_game_two_start, tv_game_three_start, tv_game_four_start;
    private TextView tv_game_one_line, tv_game_two_line, tv_game_three_line, tv_game_four_line;
    private TextView tv_game_one_end, tv_game_two_end, tv_game_three_end, tv_game_four_end;
    /**
     * Parallel arrays indexed by slot 0 to 3, so the loops can address slot i; all five must keep
     * the same length and order.
     */
    private LinearLayout[] ll_games;
    private TextView[] tv_game_names;
    private TextView[] tv_game_starts;
    private TextView[] tv_game_lines;
    private TextView[] tv_game_ends;
    /**
     * gameListItems holds every month returned and monthList holds their names in the same order,
     * so a popup position indexes both; gameList holds the games of the month on screen.
     */
    private ArrayList<GsonGameListItem> gameListItems = new ArrayList<>();
    private ArrayList<String> monthList = new ArrayList<>();
    private ArrayList<GameData> gameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaohua_history);
        initView();

        // The top bar stays hidden until a non-empty month list arrives.
        top_bar.setVisibility(View.GONE);
        // Index 0 makes the first month in the response the one shown at start.
        getGameList(0);
    }

    public void initView() {
        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setTitle("最美校花历史回顾");
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoHuaHistoryActivity.this.finish();
            }
        });
        titleView.setRightVisibility(View.VISIBLE);
        titleView.setRightImageRes(R.drawable.icon_more_game);
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu only exists once the game list has been loaded
                if (oprPopupWindow == null) {
                    return;
                }
                if (oprPopupWindow.isShowing()) {
                    oprPopupWindow.dismiss();
                } else {
                    // location[1] is the right icon's vertical position on screen, which is passed
                    // to the menu as its second argument.
                    int[] location = new int[2];
                    titleView.getRightImage().getLocationOnScreen(location);

                    oprPopupWindow.showAsDropDown(v, location[1]);
                }
            }
        });

        //第一部分
        top_bar = (LinearLayout) findViewById(R.id.top_bar);
        ll_game_one = (LinearLayout) findViewById(R.id.ll_game_one);
        tv_game_one_name = (TextView) findViewById(R.id.tv_game_one_name);
        tv_game_one_start = (TextView) findViewById(R.id.tv_game_one_start);
        tv_game_one_line = (TextView) findViewById(R.id.tv_game_one_line);
        tv_game_one_end = (TextView) findViewById(R.id.tv_game_one_end);
        ll_game_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedGame(0);
            }
        });

        ll_game_two = (LinearLayout) findViewById(R.id.ll_game_two);
        tv_game_two_name = (TextView) findViewById(R.id.tv_game_two_name);
        tv_game_two_start = (TextView) findViewById(R.id.tv_game_two_start);
        tv_game_two_line = (TextView) findViewById(R.id.tv_game_two_line);
        tv_game_two_end = (TextView) findViewById(R.id.tv_game_two_end);
        ll_game_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedGame(1);
            }
        });

        ll_game_three = (LinearLayout) findViewById(R.id.ll_game_three);
        tv_game_three_name = (TextView) findViewById(R.id.tv_game_three_name);
        tv_game_three_start = (TextView) findViewById(R.id.tv_game_three_start);
        tv_game_three_line = (TextView) findViewById(R.id.tv_game_three_line);
        tv_game_three_end = (TextView) findViewById(R.id.tv_game_three_end);
        ll_game_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedGame(2);
            }
        });

        ll_game_four = (LinearLayout) findViewById(R.id.ll_game_four);
        tv_game_four_name = (TextView) findViewById(R.id.tv_game_four_name);
        tv_game_four_start = (TextView) findViewById(R.id.tv_game_four_start);
        tv_game_four_line = (TextView) findViewById(R.id.tv_game_four_line);
        tv_game_four_end = (TextView) findViewById(R.id.tv_game_four_end);
        ll_game_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelectedGame(3);
            }
        });

        // Built only after every slot view has been found; initShowGameList and changeSelectedGame
        // rely on index i being slot i.
        ll_games = new LinearLayout[]{ll_game_one, ll_game_two, ll_game_three, ll_game_four};
        tv_game_names = new TextView[]{tv_game_one_name, tv_game_two_name, tv_game_three_name, tv_game_four_name};
        tv_game_starts = new TextView[]{tv_game_one_start, tv_game_two_start, tv_game_three_start, tv_game_four_start};
        tv_game_lines = new TextView[]{tv_game_one_line, tv_game_two_line, tv_game_three_line, tv_game_four_line};
        tv_game_ends = new TextView[]{tv_game_one_end, tv_game_two_end, tv_game_three_end, tv_game_four_end};

        //第二部分
        noResult = (RelativeLayout) findViewById(R.id.no_result);
        // The empty-state view is hidden until a response reports no months.
        noResult.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BeautyHistoryRecyclerAdapter(XiaoHuaHistoryActivity.this);
        adapter.setOnItemClickLitener(new BeautyHistoryRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(BeautyData beautyData) {
                Intent intent = new Intent(XiaoHuaHistoryActivity.this, XiaoHuaDetailActivity.class);
                // The detail screen gets isHistory true, isSelf false and the tapped entry.
                intent.putExtra("isHistory", true);
                intent.putExtra("isSelf", false);
                intent.putExtra("beautyData", beautyData);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // The scroll listener only forwards to super, so the list loads no further pages on
        // scroll.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
    }

    private void getGameList(final int position) {
        // All three lists are cleared before the request so that the response's appends cannot
        // duplicate months on a repeat call.
        gameListItems.clear();
        monthList.clear();
        gameList.clear();
        final StringBuffer sb = new StringBuffer(Constants.GETGAMELIST);
        // Appended straight after Constants.GETGAMELIST with no separator, so that base URL must
        // already end where a query parameter can start.
        sb.append("range=" + "6");
        GsonRequest<GsonGameListContent> gsonRequest = new GsonRequest<GsonGameListContent>(Request.Method.GET,
                sb.toString(), GsonGameListContent.class,
                null, new Response.Listener<GsonGameListContent>() {
            @Override
            public void onResponse(GsonGameListContent gameListContent) {
                // Code 1 is success; any other code shows the server's message and leaves the
                // screen unchanged.
                if (gameListContent.getCode() == 1) {
                    // With no months the top bar stays hidden and the popup is never built, so the
                    // right icon does nothing.
                    if (gameListContent.getContent().size() <= 0) {
                        noResult.setVisibility(View.VISIBLE);
                    } else {
                        noResult.setVisibility(View.GONE);
                        top_bar.setVisibility(View.VISIBLE);
                        gameListItems.addAll(gameListContent.getContent());
                        for (GsonGameListItem gsonGameListItem : gameListItems) {
                            monthList.add(gsonGameListItem.getName());
                        }
                        // The non-empty check above guarantees index 0 exists; a larger position
                        // would need that many months.
                        gameList.addAll(gameListItems.get(position).getGames());
                        initData();
                    }
                } else {
                    MyApplication.getInstance().showToast(gameListContent.getMsg());
                }
                // Reached after every branch, so the dialog closes whatever the code.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A toast appears only when the Volley error carries a message; otherwise the
                // dialog just closes.
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(R.string.network_error);
                }
                dismissProgressDialog();
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * The first game's entries load without changing slot highlighting; a month without games
     * loads none.
     */
    private void initData() {
        // Order: the popup first, then the slots, then the first game's entries.
        initPopupWindow();
        initShowGameList();
        if (!gameList.isEmpty()) {
            getBeautyList(gameList.get(0).getId());
        }
    }

    private void initPopupWindow() {
        oprPopupWindow = new PPCPopMenu(this);
        oprPopupWindow.addItems(monthList);
        oprPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeSelectedMonth(position);
                oprPopupWindow.dismiss();
            }
        });
    }

    private void initShowGameList() {
        // Only the first four games can be shown. Example: a month with 2 games fills slots 0 and
        // 1 and hides slots 2 and 3, so a hidden slot can't be tapped.
        for (int i = 0; i < 4; i++) {
            if (i < gameList.size()) {
                GameData gameData = gameList.get(i);
                ll_games[i].setVisibility(View.VISIBLE);

                tv_game_names[i].setText(gameData.getName());
                tv_game_starts[i].setText(gameData.getStart());
                // The tv_game_lines views keep their layout text; only their colour changes, in
                // changeSelectedGame.
                tv_game_ends[i].setText(gameData.getEnd());
            } else {
                ll_games[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps in the month's games and selects the first, which also fetches its entries. A month
     * without games empties the list instead.
     */
    private void changeSelectedMonth(int position) {
        gameList.clear();
        // The popup position matches the index in gameListItems because monthList was built in the
        // same order.
        gameList.addAll(gameListItems.get(position).getGames());
        initShowGameList();
        if (gameList.isEmpty()) {
            adapter.clear();
        } else {
            changeSelectedGame(0);
        }
    }

    private void changeSelectedGame(int position) {

        // Exactly one slot gets the pink style and the rest are reset. The fetch runs inside the
        // loop at i == position, so gameList.get(i) must exist. Example: slot 1 in a month of 3
        // games turns slot 1 pink and slots 0 and 2 white, then fetches gameList.get(1).getId().
        for (int i = 0; i < tv_game_names.length; i++) {
            if (i == position) {
                tv_game_names[i].setBackgroundResource(R.drawable.btn_pink_bg);
                tv_game_names[i].setTextColor(getResourcesColor(R.color.white));
                tv_game_starts[i].setTextColor(getResourcesColor(R.color.customer_pink));
                tv_game_lines[i].setTextColor(getResourcesColor(R.color.customer_pink));
                tv_game_ends[i].setTextColor(getResourcesColor(R.color.customer_pink));

                getBeautyList(gameList.get(i).getId());
            } else {
                tv_game_names[i].setBackgroundResource(R.drawable.btn_white_bg);
                tv_game_names[i].setTextColor(getResourcesColor(R.color.customer_pink));
                tv_game_starts[i].setTextColor(getResourcesColor(R.color.black));
                tv_game_lines[i].setTextColor(getResourcesColor(R.color.black));
                tv_game_ends[i].setTextColor(getResourcesColor(R.color.black));
            }
        }
    }

    private void getBeautyList(String gameId) {
        // Only signAuth[1] is used here; it is handed to the request.
        String[] signAuth = MyApplication.getInstance().getSignAuth();
        final StringBuffer sb = new StringBuffer(Constants.BEAUTY);
        // "0" is sent as the account when no user is logged in.
        String account = "0";
        if (MyApplication.userData != null) {
            account = MyApplication.userData.getAccount();
        }
        sb.append("?account=" + account);
        sb.append("&schoolId=-1");
        sb.append("&gameId=" + gameId);
        GsonRequest<GsonBeautyList> beautyListRequest = new GsonRequest<GsonBeautyList>(Request.Method.GET,
                sb.toString(), GsonBeautyList.class,
                signAuth[1], new Response.Listener<GsonBeautyList>() {
            @Override
            public void onResponse(GsonBeautyList gsonBeautyList) {
                if (gsonBeautyList.getCode() == 1) {
                    // Clearing before addAll replaces the list rather than appending to it. A
                    // failure code also clears it, so the previous game's entries don't stay on
                    // screen.
                    adapter.clear();
                    adapter.addAll(gsonBeautyList.getContent());
                } else {
                    adapter.clear();
                    MyApplication.getInstance().showToast(gsonBeautyList.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            // On a network error the adapter keeps whatever it held before, and no message is
            // shown.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        MyApplication.getInstance().getRequestQueue().add(beautyListRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
