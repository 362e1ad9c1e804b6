/*
 * Shows another user's profile page. onCreate reads the "account" extra and requests that profile
 * over Volley; initData builds the list, adapter and scroll pager only when the reply arrives, so
 * most methods rely on taInfo being set by then. The list switches between channel posts and
 * category dynamics through the adapter's header callbacks. Both modes share the start offset and
 * the isLoadingMore flag, which are reset on each switch and advanced by each page. Clicks open
 * detail screens or a group chat, bottom buttons handle friends, red bags and chat behind a login
 * check, and a MediaPlayer with a one-second handler countdown plays voice clips.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.UserInfoChannelHeaderAdapter;
import com.garrovia.love.db.InviteMessgeDao;
import com.garrovia.love.db.UserDao;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.DynamicListItem;
import com.garrovia.love.model.GsonChannelItemListContent;
import com.garrovia.love.model.GsonDynamicListItemContent;
import com.garrovia.love.model.GsonUserData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.DividerItemDecoration;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.CommonUtils;
import com.garrovia.love.widget.MyTitleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 *
 */
public class UserInfoChannelActivity extends BaseActivity implements UserInfoChannelHeaderAdapter.OnOperateClickLitener {

    public static final String TAG = "UserInfoActivity";

    private TextView addFriend;

    private TextView addDyInfoTextView;

    private LinearLayout dynamic_bottom;

    /**
     * Account of the profile being viewed, taken from the "account" intent extra. It goes into the
     * profile URL, the own-profile check, the contact-list removal on delete and the receipt of
     * the "del" message.
     */
    private String mAccount;

    private MyImageLoader myImageLoader;

    private UserInfoChannelHeaderAdapter userInfoRecyclerAdapter;

    /**
     * Profile set only by a successful getUserInfo reply and null until then. initData finishes
     * the activity if it is still null, and most button handlers dereference it without a check.
     */
    private UserData taInfo;

    /**
     * Play button last tapped. uiHandle's countdown and stopPlay write to whatever view this holds
     * when they run.
     */
    private TextView textView;

    /**
     * Used by getUserInfo to refresh the stored chat user when the profile is already cached.
     */
    private UserDao userDao;

    private InviteMessgeDao inviteMessgeDao;

    private MyTitleView titleView;

    private RecyclerView recyclerView;

    /**
     * Holds only the most recent dynamics page; the adapter keeps the accumulated items.
     */
    private ArrayList<DynamicListItem> dynamicList = new ArrayList<DynamicListItem>();

    /**
     * Holds only the most recent channel page; the adapter keeps the accumulated items.
     */
    private List<ChannelItemData> channelList = new ArrayList<ChannelItemData>();

    /**
     * Display modes: TYPE_CHANNEL pages through getChannelOne and TYPE_CATEGORY through
     * getDynamicOne; type picks which one the scroll pager calls.
     */
    private static final int TYPE_CHANNEL = 0;
    private static final int TYPE_CATEGORY = 1;

    /**
     * Offset sent as the start query parameter. It is reset to 0 on the first load and on every
     * mode switch, and each non-empty page adds its item count, so after two pages of 10 it is 20.
     */
    private int start = 0;

    /**
     * Lets only one scroll-triggered page request run at a time. onScrolled sets it, and both
     * listeners of the page requests clear it.
     */
    private boolean isLoadingMore = false;

    /**
     * Page size sent as the limit query parameter.
     */
    private static final int limit = 10;

    private int type = TYPE_CHANNEL;

    /**
     * Channel item whose group chat was tapped. joinGroupRunnable reads its group id on another
     * thread, so it must be assigned before updateGroup runs.
     */
    private ChannelItemData mChannelItemData;

    /**
     * True from startPlay until stopPlay, so a tap on any play button while a clip plays stops it
     * rather than starting another.
     */
    private boolean isPlaying = false;
    private MediaPlayer mPlayer = null;
    private String timeUsed;

    /**
     * Seconds left in the countdown. It starts at totalTime and each uiHandle tick lowers it by
     * one.
     */
    private int timeUsedInsec;
    /**
     * Clip length from the tapped item, shown on the button when playback starts and stops.
     */
    private int totalTime;

    /**
     * Created on the main thread, so the toast runs there even though updateGroup posts to it from
     * its worker thread when the group lookup fails.
     */
    Handler groupNoExitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyApplication.getInstance().showToast("群组已被创建者解散");
        }
    };


    /**
     * The profile request goes out before any list exists; initData runs later from its reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_channel);
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        mAccount = getIntent().getStringExtra("account");
        userDao = new UserDao(this);
        initView();
        start = 0;
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only wires the title bar and looks up the bottom views. The list is built in initData once
     * the profile is known.
     */
    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setLeftVisibility(View.GONE);
        titleView.setTitle("个人主页");
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightVisibility(View.VISIBLE);
        titleView.setRightImageRes(R.drawable.icon_details);
        titleView.setOnRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoChannelActivity.this, UserInfoDetailActivity.class);
                // Passes taInfo, which is still null if the button is tapped before the profile
                // reply arrives.
                intent.putExtra("user", taInfo);
                startActivity(intent);
            }
        });
        addFriend = (TextView) findViewById(R.id.add_friend);
        dynamic_bottom = (LinearLayout) findViewById(R.id.dynamic_bottom);
        addDyInfoTextView = (TextView) findViewById(R.id.add_dynamic_info);
    }

    /**
     * Called only from the successful profile reply. It sets up the list, paging and labels that
     * depend on taInfo.
     */
    private void initData() {
        if (taInfo == null) {
            finish();
            return;
        } else {
            // The first page shown is always channels.
            type = TYPE_CHANNEL;
            recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            userInfoRecyclerAdapter = new UserInfoChannelHeaderAdapter(this, taInfo);
            userInfoRecyclerAdapter.setOnItemClickLitener(new UserInfoChannelHeaderAdapter.OnItemClickLitener() {

				@Override
				public void onItemClick(DynamicListItem data, int position) {
					// Dynamic items of type 0 open a category list; every other type opens the
					// dynamic detail screen. Both screens are started for a result with request
					// code 1.
					if(data.getType() == 0) {
						Intent intent = new Intent(UserInfoChannelActivity.this, DynamicAllListActivity.class);
						intent.putExtra("categoryId", "" + data.getCategoryId());
						intent.putExtra("categoryName", data.getName());
						startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent(UserInfoChannelActivity.this, DynamicDetailActivity.class);
						intent.putExtra("id", "" + data.getDynamicId());
						startActivityForResult(intent, 1);
					}
				}


				@Override
				public void onItemClick(ChannelItemData data) {
					// Channel id "1" opens the photo detail and "2" the red bag screen with the
					// whole item. Any other id is treated as a group-chat channel, which needs a
					// logged-in user.
					if(data.getChannelId().equals("1")) {
						Intent intent = new Intent(UserInfoChannelActivity.this, PhotoDynamicDetailActivity.class);
						intent.putExtra("id", data.getId());
						intent.putExtra("channelId", data.getChannelId());
						startActivityForResult(intent, 1);
					} else if(data.getChannelId().equals("2")){
						Intent intent = new Intent(UserInfoChannelActivity.this, RedBagRecyclerActivity.class);
						intent.putExtra("id", data.getId());
						intent.putExtra("channelId", data.getChannelId());
						intent.putExtra("channelItem", data);
						startActivityForResult(intent, 1);
					} else {
						mChannelItemData = data;
						if (null != MyApplication.userData) {
                            updateGroup(data);
						} else {
							// The dialog gets handler, whose message opens LoginActivity.
							MyApplication.getInstance().showLoginDialog(UserInfoChannelActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", handler);
						}
					}
				}

                // The duration and view are overwritten before the toggle, so a tap during
                // playback stops the running player and resets the view just tapped.
                @Override
                public void onPlayClick(View view, ChannelItemData data) {
                    totalTime = data.getVoiceDuration();
                    textView = (TextView) view;
                    if (isPlaying) {
                        stopPlay(textView);
                    } else {
                        startPlay(textView, data);
                    }
                }
            });
            recyclerView.setAdapter(userInfoRecyclerAdapter);
            userInfoRecyclerAdapter.setOnOperateClickLitener(this);

            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Asks for the next page when the last visible position is within four of the
                    // end while scrolling down. With 20 items, reaching position 16 with dy
                    // greater than 0 triggers a load.
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                        if (!isLoadingMore) {
                            isLoadingMore = true;
                            if(type == TYPE_CHANNEL){
                                getChannelOne(true);
                            } else {
                                getDynamicOne(true);
                            }
                        }
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // First page of the current mode, loaded with loaderMore false so it replaces the
            // adapter contents.
            if (type == TYPE_CHANNEL) {
                start = 0;
                getChannelOne(false);
            } else {
                start = 0;
                getDynamicOne(false);
            }

			// The button label follows the profile's friend flag, and addFriends chooses between
			// delete and add using the same flag.
			if(taInfo.isFriendly()) {
				addFriend.setText("删除好友");
			} else {
				addFriend.setText("加为好友");
			}
			
			// On one's own profile the bottom action bar is hidden. When nobody is logged in it
			// always shows, and each button then asks for a login.
			if(MyApplication.userData != null && mAccount.equals(MyApplication.userData.getAccount())) {
				dynamic_bottom.setVisibility(View.GONE);
			} else {
				dynamic_bottom.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Fetches the group from the server and stores it locally on a worker thread, then decides on
	 * the UI thread. The item's owner goes straight to group chat. Another user opens the chat if
	 * already a member and otherwise joins through joinGroupRunnable. A failure in the fetch or
	 * the local store posts to groupNoExitHandler.
	 */
	protected void updateGroup(final ChannelItemData data) {
    	new Thread(new Runnable() {	
				@Override
				public void run() {
					final EMGroup returnGroup;
					try {
						//从服务器获取该群组信息
						returnGroup = EMGroupManager.getInstance().getGroupFromServer(data.getGroupId());
						//保存至本地
						EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// MyApplication.userData is read here without a null check; the
								// item click listener has already checked it before calling
								// updateGroup.
								if(!MyApplication.userData.getAccount().equals(data.getUserAccount())) {
									for (String memId : returnGroup.getMembers()) {
										if(MyApplication.userData.getAccount().equals(memId)) {
											Intent intent =  new Intent(UserInfoChannelActivity.this, ChatActivity.class);
											intent.putExtra("chatType", 2);
											intent.putExtra("groupId", data.getGroupId());
											startActivityForResult(intent, 0);
											// Returning after the first match skips the join below
											// for existing members.
											return;
										}
									}
									// Joining runs on another new thread rather than on the UI
									// thread where this block executes.
									new Thread(joinGroupRunnable).start();
								} else {
									Intent intent =  new Intent(UserInfoChannelActivity.this, ChatActivity.class);
									intent.putExtra("chatType", 2);
									intent.putExtra("groupId", data.getGroupId());
									startActivityForResult(intent, 0);
								}
							}
						});
					} catch (Exception e) {
						groupNoExitHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}

			}).start();
    }

    /**
     * Used by the login dialog in the channel item click; any message opens LoginActivity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(UserInfoChannelActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Joins the group of mChannelItemData, sends a group text, reports the join to the server,
     * then opens group chat with chatType 2. An exception at any step skips the steps after it, so
     * the chat opens only when all three calls return, and the error is only printed.
     */
    Runnable joinGroupRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                EMGroupManager.getInstance().joinGroup(mChannelItemData.getGroupId());
                CommonUtils.sendGroupText(mChannelItemData.getGroupId());
                CommonHttp.joinGroupServer(mChannelItemData.getGroupId());
                Intent intent =  new Intent(UserInfoChannelActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("groupId", mChannelItemData.getGroupId());
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Used by the login dialogs of the bottom buttons; like handler, any message opens
     * LoginActivity.
     */
    Handler showLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(UserInfoChannelActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Formats the profile URL with mAccount and appends the viewer's account, or "000000" when
     * nobody is logged in. Code 1 stores taInfo, refreshes a cached chat user and runs initData.
     * Any other code only shows the server message, leaving the page without a list.
     */
    private void getUserInfo() {
        StringBuffer sb = new StringBuffer(String.format(Constants.GETUSERINFO, mAccount));
        String account;
        if (MyApplication.userData == null) {
            account = "000000";
        } else {
            account = MyApplication.userData.getAccount();
        }
        sb.append("account=").append(account);
        GsonRequest<GsonUserData> gsonRequest =
                new GsonRequest<GsonUserData>(Request.Method.GET, sb.toString(), GsonUserData.class,
                        null, new Response.Listener<GsonUserData>() {
                    @Override
                    public void onResponse(GsonUserData gsonUserData) {
                        if (gsonUserData.getCode() == 1) {
                            taInfo = gsonUserData.getContent();
                            if (MyApplication.getInstance().getChatUserList() != null
                                    && MyApplication.getInstance().getChatUserList().containsKey(taInfo.getAccount())) {
                                userDao.updateChatUser(taInfo);
                                MyApplication.getInstance().getChatUserList().remove(taInfo.getAccount());
                                MyApplication.getInstance().getChatUserList().put(taInfo.getAccount(), taInfo);
                            }
                            initData();
                        } else {
                            MyApplication.getInstance().showToast(gsonUserData.getMsg());
                        }
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError.getMessage() != null) {
                            isLoadingMore = false;
                            MyApplication.getInstance().showToast(R.string.network_error);
                        }
                        dismissProgressDialog();
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Loads one page of the user's dynamics at offset start. Nothing is sent when nobody is logged
     * in. Element 0 of the sign pair goes into the URL format, and element 1 is passed as
     * GsonRequest's fourth argument.
     */
    private void getDynamicOne(final boolean loaderMore) {
        if (MyApplication.userData != null) {
            String[] signAuth = MyApplication.getSignAuth();
            StringBuffer sb = new StringBuffer(String.format(Constants.DYNAMICABOUTONE, taInfo.getAccount(), signAuth[0]));
            sb.append("account").append("=").append(MyApplication.userData.getAccount()).append("&")
                    .append("start").append("=").append(start).append("&")
                    .append("limit").append("=").append(limit);
            GsonRequest<GsonDynamicListItemContent> gsonRequest =
                    new GsonRequest<GsonDynamicListItemContent>(Request.Method.GET, sb.toString(), GsonDynamicListItemContent.class,
                            signAuth[1], new Response.Listener<GsonDynamicListItemContent>() {
                        @Override
                        public void onResponse(GsonDynamicListItemContent dynamicContent) {
                            isLoadingMore = false;
                            if (dynamicContent.getCode() == 1) {
                                // An empty first page clears the list and shows the empty hint. An
                                // empty load-more page only hides the hint and keeps the items
                                // already shown.
                                if (dynamicContent.getContent().getList().size() <= 0) {
                                    if (!loaderMore) {
                                        userInfoRecyclerAdapter.clear();
                                        addDyInfoTextView.setText("TA还没有发布过扎堆信息");
                                        addDyInfoTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        addDyInfoTextView.setVisibility(View.GONE);
                                    }
                                } else {
                                    addDyInfoTextView.setVisibility(View.GONE);
                                    // The offset grows by the number of items received, so the
                                    // next request continues after them.
                                    start += dynamicContent.getContent().getList().size();
                                    // A first page replaces the adapter contents; a load-more page
                                    // is appended.
                                    if (!loaderMore) {
                                        userInfoRecyclerAdapter.clear();
                                    }
                                    dynamicList = dynamicContent.getContent().getList();
                                    userInfoRecyclerAdapter.addAll(dynamicList);
                                }
                            } else {
                                MyApplication.getInstance().showToast(dynamicContent.getMsg());
                            }
                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            isLoadingMore = false;
                            if (volleyError.getMessage() != null) {
                                MyApplication.getInstance().showToast(R.string.network_error);
                            }
                            dismissProgressDialog();
                        }
                    });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Same paging flow as getDynamicOne, but for channel items. The reply content is the item list
     * itself, and an empty first page shows its own hint.
     */
    private void getChannelOne(final boolean loaderMore) {
        if (MyApplication.userData != null) {
            String[] signAuth = MyApplication.getSignAuth();
            StringBuffer sb = new StringBuffer(
                    String.format(Constants.GETUSERCHANNEL, taInfo.getAccount(), signAuth[0]));
            sb.append("account").append("=").append(MyApplication.userData.getAccount()).append("&")
                    .append("start").append("=").append(start).append("&")
                    .append("limit").append("=").append(limit);
            GsonRequest<GsonChannelItemListContent> gsonRequest =
                    new GsonRequest<GsonChannelItemListContent>(Request.Method.GET, sb.toString(), GsonChannelItemListContent.class,
                            signAuth[1], new Response.Listener<GsonChannelItemListContent>() {
                        @Override
                        public void onResponse(GsonChannelItemListContent channelContent) {
                            isLoadingMore = false;
                            if (channelContent.getCode() == 1) {
                                if (channelContent.getContent().size() <= 0) {
                                    if (!loaderMore) {
                                        userInfoRecyclerAdapter.clear();
                                        addDyInfoTextView.setText("TA还没有发布过频道信息");
                                        addDyInfoTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        addDyInfoTextView.setVisibility(View.GONE);
                                    }
                                } else {
                                    addDyInfoTextView.setVisibility(View.GONE);
                                    // The offset grows by this page's size, so ten items move
                                    // start from 0 to 10.
                                    start += channelContent.getContent().size();
                                    if (!loaderMore) {
                                        userInfoRecyclerAdapter.clear();
                                    }
                                    channelList = channelContent.getContent();
                                    userInfoRecyclerAdapter.addAll(channelList);
                                }
                            } else {
                                MyApplication.getInstance().showToast(channelContent.getMsg());
                            }
                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            isLoadingMore = false;
                            if (volleyError.getMessage() != null) {
                                MyApplication.getInstance().showToast(R.string.network_error);
                            }
                            dismissProgressDialog();
                        }
                    });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }


    /**
     * Bottom-bar handler. Without a login it offers the login dialog. A friend is deleted through
     * delFriend. Otherwise the profile is saved as a chat user, then AddFriendActivity opens with
     * the head image and account.
     */
    public void addFriends(View v) {
        if (MyApplication.userData == null) {
            MyApplication.getInstance().showLoginDialog(UserInfoChannelActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", showLoginHandler);
        } else {
			if(taInfo.isFriendly()) {
				delFriend();
			} else {
				addToLocal();
				Intent addFriendIntent = new Intent(UserInfoChannelActivity.this, AddFriendActivity.class);
				addFriendIntent.putExtra("headImage", CommonUtils.getArtwork(taInfo.getPhoto()));
				addFriendIntent.putExtra("toUserAccount", taInfo.getAccount());
				startActivity(addFriendIntent);
			}
		}
	}
	
	/**
	 * Saves taInfo as a chat user only when the database has no row for the account, and adds it
	 * to the in-memory map only if absent there. Exceptions are only logged.
	 */
	private void addToLocal() {
    	try {
    		UserDao userDao = new UserDao(UserInfoChannelActivity.this);
			UserData userData = userDao.getChatUser(taInfo.getAccount());
			if(userData == null) {
				userDao.saveChatUser(taInfo);
				if(!MyApplication.getInstance().getChatUserList().containsKey(taInfo.getAccount())) {
					MyApplication.getInstance().getChatUserList().put(taInfo.getAccount(), taInfo);
				}
			}
		} catch (Exception e) {
			Log.e("TAG", e.toString());
		}
	}


    /**
     * Opens SendRedBagActivity for this user with flag "0". It does nothing when taInfo is null,
     * and asks for a login when nobody is logged in.
     */
    public void sendRedBag(View view) {
        if (MyApplication.userData == null) {
            MyApplication.getInstance().showLoginDialog(UserInfoChannelActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", showLoginHandler);
        } else {
            if (taInfo != null) {
                Intent intent = new Intent(UserInfoChannelActivity.this, SendRedBagActivity.class);
                intent.putExtra("to", taInfo.getAccount());
                intent.putExtra("flag", "0");
                startActivity(intent);
            }
        }
    }

    /**
     * Opens a one-to-one chat, since no chatType extra is sent, only when the friend flag is set;
     * otherwise a toast asks the user to add the friend first.
     */
    public void sendMessage(View view) {
        if (MyApplication.userData == null) {
            MyApplication.getInstance().showLoginDialog(UserInfoChannelActivity.this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", showLoginHandler);
        } else {
            if (taInfo.isFriendly()) {
                // The map entry is put before addToLocal, so addToLocal only writes the database
                // row and skips its own map insert.
                if (!MyApplication.getInstance().getChatUserList().containsKey(taInfo.getAccount())) {
                    MyApplication.getInstance().getChatUserList().put(taInfo.getAccount(), taInfo);
                    addToLocal();
                }
                Intent intent = new Intent(UserInfoChannelActivity.this, ChatActivity.class);
                intent.putExtra("userId", taInfo.getAccount());
                intent.putExtra("photo", taInfo.getPhoto());
                intent.putExtra("nickname", taInfo.getNickName());
                startActivity(intent);
            } else {
                MyApplication.getInstance().showToast("请先添加好友");
            }
        }


    }

    /**
     * Sends a DELETE request with both accounts and the sign pair. On code 1 it updates the flag,
     * label and contact list, sends the "del" message, then cleans up on a worker thread. Other
     * codes show the server message, and network errors go to showVolleyError.
     */
    private void delFriend() {
        String[] singAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.DELETE,
                String.format(Constants.DELFRIEND, MyApplication.userData.getAccount(),
                        taInfo.getAccount(), singAuth[0]),
				BaseData.class,
				singAuth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                if (baseData.getCode() == 1) {
                    MyApplication.getInstance().showToast("删除好友成功");
                    MyApplication.getInstance().getContactList().remove(mAccount);

                    // Sets the shared hasNewFriend flag on MyApplication.
                    MyApplication.hasNewFriend = true;
                    taInfo.setFriendly(false);
                    addFriend.setText("加为好友");
                    sendText();
                    MyApplication.getInstance().showToast("删除好友成功");
                    // Removes the Easemob contact, the stored contact, the conversation and invite
                    // messages, refreshes the main unread label and finishes the chat screen. An
                    // exception at any step, such as a null static instance, skips the rest
                    // silently.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EMContactManager.getInstance().deleteContact(taInfo.getAccount());
                                UserDao dao = new UserDao(UserInfoChannelActivity.this);
                                dao.deleteContact(taInfo.getAccount());
                                MyApplication.getInstance().getContactList().remove(taInfo.getAccount());
                                EMChatManager.getInstance().deleteConversation(taInfo.getAccount(), false, false);
                                InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(UserInfoChannelActivity.this);
                                inviteMessgeDao.deleteMessage(taInfo.getAccount());
                                MainActivity.mainIntence.updateUnreadLabel();
                                ChatActivity.activityInstance.finish();
                            } catch (final Exception e) {
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                    }
                                });

                            }

                        }
                    }).start();
                } else {
                    MyApplication.getInstance().showToast(baseData.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showVolleyError(volleyError.getMessage());
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Builds a text message with body "del" and a "del" attribute plus the sender's photo,
     * nickname and account, addressed to mAccount. It reads MyApplication.userData unchecked, so
     * it needs a logged-in user, which delFriend's caller ensures.
     */
    public void sendText() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody txtBody = new TextMessageBody("del");
        message.addBody(txtBody);
        message.setAttribute("photo", MyApplication.userData.getPhoto());
        message.setAttribute("nickName", MyApplication.userData.getNickName());
        message.setAttribute("account", MyApplication.userData.getAccount());
        message.setAttribute("del", "del");
        message.setReceipt(mAccount);
        sendMsgInBackground(message);
    }

    /**
     * Hands the message to EMChatManager with a callback. Success and failure are only logged, so
     * nothing on screen reports the outcome.
     */
    public void sendMsgInBackground(EMMessage message) {
        final long start = System.currentTimeMillis();
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.e("TAG", "success");
            }

            @Override
            public void onError(int code, String error) {
                Log.e("TAG", "error");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });

    }

    /**
     * Header callback: switches to category mode and loads the first dynamics page from offset 0,
     * replacing the list.
     */
    @Override
    public void onCategoryClick() {
        type = TYPE_CATEGORY;
        start = 0;
        getDynamicOne(false);
    }

    /**
     * Header callback: switches back to channel mode and reloads channels from offset 0.
     */
    @Override
    public void onChannelClick() {
        type = TYPE_CHANNEL;
        start = 0;
        getChannelOne(false);
    }

    /**
     * Creates a fresh MediaPlayer each time and prepares it before starting. Pending ticks are
     * removed before one new tick is scheduled, so only one countdown chain runs. If loading
     * fails, no tick is scheduled, but isPlaying is still set, so the next tap releases this
     * player.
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
     * First countdown tick one second after playback starts; each tick schedules the next.
     */
    private void startPlayVoice() {
        uiHandle.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Needs mPlayer to be non-null, which holds while isPlaying is true. Removing message 2 ends
     * the countdown chain.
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
     * Lowers the remaining seconds by one and formats timeUsed through getSec.
     */
    public void delTimeUsed() {
        timeUsedInsec--;
        timeUsed = getSec() + "″";
    }

    /**
     * Returns only the seconds within the minute, so 75 gives "15".
     */
    public CharSequence getSec() {
        int sec = timeUsedInsec % 60;
        return String.valueOf(sec);
    }

    /**
     * Shows the full remaining seconds, not the minute remainder from getSec.
     */
    private void updatePlayUI(TextView tv) {
        tv.setText(timeUsedInsec + "″");
    }

    // Counts down the remaining voice time once per second and stops playback at zero
    private Handler uiHandle = new Handler() {
        // Message 2 is one tick. With totalTime 3, the ticks at 1, 2 and 3 seconds show 2, 1 and
        // 0, and the tick at 4 seconds finds 0 and stops playback.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (timeUsedInsec > 0) {
                        delTimeUsed();
                        updatePlayUI(textView);
                        uiHandle.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        stopPlay(textView);
                    }
                    break;
            }
        }

        ;
    };


}
