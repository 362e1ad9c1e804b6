/*
 * Shows the signed-in user's contacts as a searchable, letter-indexed list and routes taps to
 * friend, group or request screens. onActivityCreated must run first: it wires the title, sidebar,
 * search box and adapter that later calls rely on. onResume and onRefresh ask DataManager to fetch
 * friends, and getFriendsFromNetHandler rebuilds the list when that fetch reports back. Deleting a
 * friend sends a server request, then a "del" chat message, then clears the contact from the chat
 * SDK, local db, the app's contact map and invite messages on a background thread. Unread
 * friend-request counts come from static MyApplication fields.
 */
package com.garrovia.love.fragment;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.GroupListActivity;
import com.garrovia.love.activity.MainActivity;
import com.garrovia.love.activity.NewFriendsActivity;
import com.garrovia.love.activity.RobotsActivity;
import com.garrovia.love.activity.SearchNewFriendActivity;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.adapter.FriendsAdapter;
import com.garrovia.love.db.InviteMessgeDao;
import com.garrovia.love.db.UserDao;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.DataManager;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactFragment extends BaseFragment {

	public static final String TAG = "ContactFragment";
	/**
	 * Static handle to the latest instance, set in onActivityCreated; it stays unset if that
	 * method returns early on an account conflict.
	 */
	public static ContactFragment contactFragmentIntance;
	private ListView listView;
	private Sidebar sidebar;
	private FriendsAdapter adapter;
	/**
	 * Replaced on every reload by the list DataManager returns, with the shortcut rows put in
	 * front.
	 */
	private List<UserData> contactList;
	private MyTitleView titleView;
	private InputMethodManager inputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.activity_friends, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 恢复时若处于账号冲突状态则不初始化
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
		    return;
		
		contactFragmentIntance = this;
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		titleView = (MyTitleView) getView().findViewById(R.id.discover_titleview);
		titleView.setTitle("联系人");
		titleView.setLeftVisibility(View.GONE);
		listView = (ListView) getView().findViewById(R.id.list);
		sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
		// The sidebar jumps within listView, so it must be given the list before any rows arrive.
		sidebar.setType("friend");
		sidebar.setListView(listView);
		contactList = new ArrayList<UserData>();
		
		// 搜索框
		query = (EditText) getView().findViewById(R.id.query);
		query.setHint(R.string.search);
		clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke re-filters the adapter's rows, and the clear button shows only
				// while the query is non-empty.
				adapter.getFilter().filter(s);	
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged with an empty string, which resets the
                // filter and hides this button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });
		// The adapter must exist before initData runs in onResume, because the text watcher and
		// the load handler both use it.
		adapter = new FriendsAdapter(getActivity(), R.layout.row_contact, contactList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Shortcut rows have no real user, only a fixed nickname, so the nickname decides
				// the target screen; any other row opens the profile of that row's account.
				String username = adapter.getItem(position).getNickName();
				// 进入申请与通知页面
				if ("item_new_friends".equals(username)) {
					startActivity(new Intent(getActivity(), NewFriendsActivity.class));
				} else if ("item_groups".equals(username)) {
					// 进入群聊列表页面
					startActivity(new Intent(getActivity(), GroupListActivity.class));
				} else if ("item_addfriend".equals(username)) {
					startActivity(new Intent(getActivity(), SearchNewFriendActivity.class));
				} else if ("item_robots".equals(username)) {
					startActivity(new Intent(getActivity(), RobotsActivity.class));
				} else {
					startActivity(new Intent(getActivity(), UserInfoChannelActivity.class).putExtra("account", adapter.getItem(position).getAccount()));
				}
			}
		});
		
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch only when the window is not set to keep it hidden
				// and some view has focus, which avoids a null window token.
				if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getActivity().getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false lets the list still scroll and take item clicks.
				return false;
			}
		});

		registerForContextMenu(listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
		refreshNewFriendNum();
	}
	
	/**
	 * Reloads from the network only when MyApplication.hasNewFriend is set, but always updates the
	 * request badge.
	 */
	public void onRefresh() {
		if (MyApplication.hasNewFriend) {
			initData();
		}
		refreshNewFriendNum();
	}


	/**
	 * 初始化
	 */
	private void initData(){
	    // The fetch is async: the list is rebuilt later in getFriendsFromNetHandler, not here.
	    DataManager.getInstance(getActivity()).getFriendsFromNet(getFriendsFromNetHandler);
	}
	
	/**
	 * Runs on the main thread when DataManager reports the fetch is done; the message content is
	 * not read.
	 */
	Handler getFriendsFromNetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    contactList.clear();
			adapter.clear();
			contactList = DataManager.getInstance(getActivity()).getUserList();
			// Sorts by header before the shortcut rows are added, so they are not moved by the
			// sort and stay on top.
			Collections.sort(contactList, new Comparator<UserData>() {
				@Override
				public int compare(UserData lhs, UserData rhs) {
					return lhs.getHeader().compareTo(rhs.getHeader());
				}
			});
			// 添加"添加好友"
			UserData addfriend = new UserData();
			addfriend.setNickName("item_addfriend");
			contactList.add(0, addfriend);
			// 添加"群聊"
			UserData groupUser = new UserData();
			groupUser.setNickName("item_groups");
			contactList.add(1, groupUser);

			
			// 添加"申请与通知"
			UserData newFriends = new UserData();
			newFriends.setNickName("item_new_friends");
			// Inserting at index 1 pushes "item_groups" to index 2, so the final order is
			// add-friend, new-friends, groups, then the sorted contacts.
			contactList.add(1, newFriends);
			
			adapter.addAll(contactList);
		};
	};
	
	/**
	 * Shows MyApplication.newfriend_unread on the title's right badge when non-zero, for example
	 * "3", and hides the badge at zero.
	 */
	public void refreshNewFriendNum(){
		if (MyApplication.newfriend_unread != 0) {
			titleView.setRightMsgNumVisibility(View.VISIBLE);
			titleView.setRightMsgNum(""+MyApplication.newfriend_unread);
		} else {
			titleView.setRightMsgNumVisibility(View.GONE);
		}
	}

	
	/**
	 * Uses position to remove the row from contactList, so it must still match the item when the
	 * server replies.
	 */
	private void delFriend(final UserData item, final int position){
	    String[] singAuth = MyApplication.getSignAuth();
        // The URL holds own account, the friend's account and signAuth[0]; signAuth[1] goes to
        // GsonRequest as a separate argument.
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.DELETE,
                        String.format(Constants.DELFRIEND, MyApplication.userData.getAccount(), item.getAccount(), singAuth[0]),
                        BaseData.class, singAuth[1], 
                        new Response.Listener<BaseData>() {
                            @Override
                            public void onResponse(BaseData baseData) {
                                // Only code 1 counts as success; any other code shows the server's
                                // message and changes nothing locally.
                                if (baseData.getCode() == 1) {
                                    MyApplication.getInstance().showToast("删除好友成功");
                                    contactList.remove(position);
                                    // Tells the removed friend over chat before the local cleanup
                                    // starts.
                                    sendText(item);
                                    // The SDK call and database work run off the main thread; any
                                    // exception stops the remaining cleanup steps.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                EMContactManager.getInstance().deleteContact(item.getAccount());
                                                UserDao dao = new UserDao(getActivity());
                                                //删除db和内存中此好友的数据
                                                dao.deleteContact(item.getAccount());
                                                MyApplication.getInstance().getContactList().remove(item.getAccount());
                                                //删除会话和相关的邀请消息
                                                EMChatManager.getInstance().deleteConversation(item.getAccount(), false, false);
                                                InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
                                                inviteMessgeDao.deleteMessage(item.getAccount());
                                                // 页面处理
                                                MainActivity.mainIntence.updateUnreadLabel();
                                            } catch (Exception e) {
                                                getActivity().runOnUiThread(new Runnable() {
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
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                
                            }
                        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}
	
	
	/**
	 * Builds a text message with body "del", the sender's photo, nickname and account, and a "del"
	 * attribute, addressed to the removed friend's account.
	 */
	public void sendText(UserData item) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody("del"); 
		message.addBody(txtBody); 
		message.setAttribute("photo", MyApplication.userData.getPhoto());
		message.setAttribute("nickName", MyApplication.userData.getNickName());
		message.setAttribute("account", MyApplication.userData.getAccount());
		message.setAttribute("del", "del");
		message.setReceipt(item.getAccount());
		// Sending is async through the chat SDK; the callbacks only log, so a failed send is not
		// retried or shown to the user.
		sendMsgInBackground(message);
	}
	
	public void sendMsgInBackground(EMMessage message) {
		// 发送消息
		long start = System.currentTimeMillis();
		// 调用sdk发送异步发送方法
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.e("TAG", "success");
			}

			@Override
			public void onError(int code, String error) {
				// 处理失败
				Log.e("TAG", "error");
			}

			@Override
			public void onProgress(int progress, String status) {
			    
			}
		});
	}
	
    EditText query;
    ImageButton clearSearch;
	/**
	 * Same condition as the list's touch listener: hide only when input is not forced hidden and a
	 * focused view exists.
	 */
	void hideSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getActivity().getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
