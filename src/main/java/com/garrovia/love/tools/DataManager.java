/*
 * Fetches the signed-in user's friend list from the server and mirrors it into the local contact
 * and chat-user stores. getFriendsFromNet queues a Volley request whose callbacks replace the
 * shared friendsList and always notify the caller's Handler with GETFINISH. getUserList should run
 * after that message, since it works on whatever friendsList holds at the time.
 */
package com.garrovia.love.tools;

import com.garrovia.love.Constants;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.db.UserDao;
import com.garrovia.love.domain.User;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.listener.HUAXINCommonUtils;
import com.garrovia.love.model.GsonListUserData;
import com.garrovia.love.model.NewFriendsUserData;
import com.garrovia.love.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataManager {

	private final Context context ;
	private ArrayList<UserData> userList = new ArrayList<UserData>();
	private ArrayList<NewFriendsUserData> newFriendsList = new ArrayList<NewFriendsUserData>();
	/**
	 * Starts empty, so calling getUserList before any successful fetch returns an empty list and
	 * writes nothing.
	 */
	private ArrayList<UserData> friendsList = new ArrayList<UserData>();
	
	
	/**
	 * Overwritten by every getFriendsFromNet call, so callbacks from an earlier request notify the
	 * most recent caller's Handler.
	 */
	private Handler handler;
	
	
	public static final int GETFINISH = 0;
	public static DataManager instance;

	private DataManager(Context context) {
		this.context=context;
	}

	/**
	 * Created on the first call only; contexts passed on later calls are ignored.
	 */
	public static DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager(context);
		}
		return instance;
	}
	/**
	 * 将好友列表存入本地数据库并返回好友列表
	 */
	public ArrayList<UserData> getUserList() {
		UserDao dao = new UserDao(context);
		Map<String, User> localUsers = MyApplication.getInstance().getContactList();
		Map<String, User> toAddUsers = new HashMap<String, User>();
		Map<String, UserData> localChatUsers = MyApplication.getInstance().getChatUserList();
		Map<String, UserData> toAddChatUsers = new HashMap<String, UserData>();
		for (int i = 0; i < friendsList.size(); i++) {
			try {
				UserData user = friendsList.get(i);
				// The header derived from the nickname is written back onto the list item, so the
				// returned list carries headers too.
				User headUser  = HUAXINCommonUtils.setUserHead(user.getNickName());
				user.setHeader(headUser.getHeader());
				// Only accounts missing from the in-memory map are saved; putting them into the
				// map stops a duplicate account in the same list from being saved twice. An
				// exception skips just that friend.
				if (!localUsers.containsKey(user.getAccount())) {
					User newUser = new User();
					newUser.setHeader(headUser.getHeader());
					newUser.setAvatar(user.getPhoto());
					newUser.setNick(user.getNickName());
					newUser.setUsername(user.getAccount());
					dao.saveContact(newUser);
					localUsers.put(user.getAccount(), newUser);
				}
				toAddUsers.put(user.getAccount(), headUser);
				if (!localChatUsers.containsKey(user.getAccount())) {
					dao.saveChatUser(user);
					localChatUsers.put(user.getAccount(), user);
				}
				toAddChatUsers.put(user.getAccount(),user);
			} catch (Exception e) {

			}
		}
		
		

		return friendsList;

	}
	/**
	 * 该方法是从网络拉取新数据
	 */
	public void getFriendsFromNet(Handler mHandler) {
		handler = mHandler;
		Message msg = new Message();
		String[] signAuth = MyApplication.getInstance().getSignAuth();
		UserData userData = MyApplication.getInstance().getUserInfoPreference();
		// The URL gets the account and the first sign value; the second sign value is passed to
		// GsonRequest separately.
		GsonRequest<GsonListUserData> gsonRequest = new GsonRequest<GsonListUserData>(Request.Method.GET, String.format(Constants.GETFRIENDSLIST, userData.getAccount(), signAuth[0]),
				GsonListUserData.class, signAuth[1], new Response.Listener<GsonListUserData>() {

					@Override
					public void onResponse(GsonListUserData dataobject) {
						// Any code other than 1 keeps the previous list and shows the server's
						// message.
						if (dataobject.getCode() == 1) {
							friendsList = dataobject.getContent();
						}else{
							MyApplication.getInstance().showToast(dataobject.getMsg());
						}
						// Sent on failure too, so the receiver cannot assume friendsList changed.
						msg.what=GETFINISH;
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The toast is the same either way; the stack trace is printed only when
						// both a message and a cause exist.
						if (volleyError.getMessage() != null) {
							if (volleyError.getCause() != null) {
								volleyError.getCause().printStackTrace();
							}
							MyApplication.getInstance().showToast(R.string.network_error);
						} else {
							MyApplication.getInstance().showToast(R.string.network_error);
						}
						msg.what=GETFINISH;
						handler.sendMessage(msg);
					}
				});
		// Only queues the request; this method returns before either callback runs.
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}
}
