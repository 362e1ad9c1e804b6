/*
 * Builds the "mine" tab: avatar, balance, and entry rows that each open one activity.
 * onViewCreated binds views and registers this fragment as their single click listener. On each
 * resume a signed-in user gets a balance fetch and fresh badge counts; with no user the app's auth
 * handler is triggered instead. Badge counts come from static MyApplication fields and are also
 * saved to shared preferences.
 */
package com.garrovia.love.fragment;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.CollectAllListActivity;
import com.garrovia.love.activity.DynamicMessageListActivity;
import com.garrovia.love.activity.MyInfoChannelActivity;
import com.garrovia.love.activity.NewFriendsActivity;
import com.garrovia.love.activity.ReceivedRedBagRecordActivity;
import com.garrovia.love.activity.SettingActivity;
import com.garrovia.love.activity.WalletActivity;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.MyTitleView;

public class MineFragment extends BaseFragment implements View.OnClickListener {
	private MyTitleView titleView;
	private ImageView headImg;
	private TextView aboutme_tip;
	/**
	 * Each of these rows opens one activity; onClick maps their view ids to targets.
	 */
	private LinearLayout my_layout, myfriend_layout, aboutme_layout, collect_layout, redbag_layout, settings_layout,
	        wallet_layout;
	/**
	 * The friend and red-bag tips are count badges hidden at zero; balance shows the last value
	 * the server returned.
	 */
	private TextView friend_tip, redbag_tip, balance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		setListener();
	}
	
	/**
	 * Must run before setListener, which registers clicks on the rows found here.
	 */
	public void initUI(View view){
	    titleView = (MyTitleView) view.findViewById(R.id.titleview);
	    titleView.setTitle("我的");
	    titleView.setLeftVisibility(View.GONE);
	    headImg = (ImageView) view.findViewById(R.id.head_img);
	    // The avatar loads only when a user is signed in; otherwise the view keeps what the layout
	    // sets.
	    if(MyApplication.userData != null){
	               // default_avatar is passed to the loader, which displays a thumbnail of the
	               // user's photo URL.
	               new MyImageLoader(R.drawable.default_avatar).displayImageThump(MyApplication.userData.getPhoto(), headImg);
            }
	    my_layout = (LinearLayout) view.findViewById(R.id.my_layout);
	    myfriend_layout = (LinearLayout) view.findViewById(R.id.myfriend_layout);
	    aboutme_layout = (LinearLayout) view.findViewById(R.id.aboutme_layout);
	    collect_layout = (LinearLayout) view.findViewById(R.id.collect_layout);
	    redbag_layout = (LinearLayout) view.findViewById(R.id.redbag_layout);
	    settings_layout = (LinearLayout) view.findViewById(R.id.settings_layout);
	    wallet_layout = (LinearLayout) view.findViewById(R.id.wallet_layout);
	    balance = (TextView) view.findViewById(R.id.balance);
	    friend_tip = (TextView) view.findViewById(R.id.friend_tip);
	    aboutme_tip = (TextView) view.findViewById(R.id.aboutme_tip);
	    redbag_tip = (TextView) view.findViewById(R.id.redbag_tip);
	}
	
	public void setListener() {
		my_layout.setOnClickListener(this);
		myfriend_layout.setOnClickListener(this);
		aboutme_layout.setOnClickListener(this);
		redbag_layout.setOnClickListener(this);
		collect_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);
		wallet_layout.setOnClickListener(this);
	}
	
	

    @Override
    public void onClick(View v) {
        // Stays null for any id not listed, so a click from an unknown view starts nothing.
        Intent intent= null;
        switch (v.getId()) {
        case R.id.wallet_layout:
            intent = new Intent(getActivity(), WalletActivity.class);
            break;
        case R.id.my_layout:
            intent = new Intent(getActivity(), MyInfoChannelActivity.class);
            break;
        case R.id.redbag_layout:
            intent = new Intent(getActivity(), ReceivedRedBagRecordActivity.class);
            break;
        case R.id.collect_layout:
            intent = new Intent(getActivity(), CollectAllListActivity.class);
            break;
        case R.id.aboutme_layout:
            intent = new Intent(getActivity(), DynamicMessageListActivity.class);
            break;
        case R.id.myfriend_layout:
            intent = new Intent(getActivity(), NewFriendsActivity.class);
            break;
        case R.id.settings_layout:
            intent = new Intent(getActivity(), SettingActivity.class);
            break;
        }
        if (intent != null) {
            getActivity().startActivity(intent);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Both balance and badges depend on userData; without it, message 0 goes to the app's
		// authHandler and nothing here is refreshed.
		if(MyApplication.userData != null){
            getBalance();
            refreshUnreadNum();
		}else {
		    MyApplication.getInstance().authHandler.sendEmptyMessage(0);
        }

		
	}
	
	/**
	 * Public, so other code may call it; the null checks keep it from failing if initUI has not
	 * run yet.
	 */
	public void refreshUnreadNum(){
	    // Each badge shows its count when non-zero (for example 2 gives "2") and is hidden at
	    // zero.
	    if (MyApplication.newfriend_unread != 0) {
	        	if (friend_tip != null) {
	        		friend_tip.setVisibility(View.VISIBLE);
		            friend_tip.setText("" + MyApplication.newfriend_unread);
	        	}
		} else {
		    if (friend_tip != null) {
                friend_tip.setVisibility(View.GONE);
            }
		}
	    if (MyApplication.aboutme_unread != 0) {
                    if (aboutme_tip != null) {
                        aboutme_tip.setVisibility(View.VISIBLE);
                        aboutme_tip.setText("" + MyApplication.aboutme_unread);
                    }
            } else {
                if (aboutme_tip != null) {
                    aboutme_tip.setVisibility(View.GONE);
                }
            }
	    
	    if (MyApplication.newred_unread != 0) {
                    if (redbag_tip != null) {
                        redbag_tip.setVisibility(View.VISIBLE);
                        redbag_tip.setText("" + MyApplication.newred_unread);
                    }
            } else {
                if (redbag_tip != null) {
                    redbag_tip.setVisibility(View.GONE);
                }
            }
	    // When the fragment is not attached, getActivity is null, so the same preferences file is
	    // opened through the application's context.
	    if (getActivity() != null) {
	        SharedPreferences preferencesOther = getActivity().getSharedPreferences("sharedpreferences_other", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorOhter = preferencesOther.edit();
                // Saves the three current counts under fixed keys so they can be read back later;
                // commit writes synchronously.
                editorOhter.putInt("newFriendRequest", MyApplication.newfriend_unread);
                editorOhter.putInt("newAboutMe", MyApplication.aboutme_unread);
                editorOhter.putInt("newRedBag", MyApplication.newred_unread);
                editorOhter.commit();
            }else {
                SharedPreferences preferencesOther = MyApplication.getInstance().getBaseContext().getSharedPreferences("sharedpreferences_other", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorOhter = preferencesOther.edit();
                editorOhter.putInt("newFriendRequest", MyApplication.newfriend_unread);
                editorOhter.putInt("newAboutMe", MyApplication.aboutme_unread);
                editorOhter.putInt("newRedBag", MyApplication.newred_unread);
                editorOhter.commit();
            }
	}
	
	/**
	 * Reads the balance for the signed-in account; callers must check userData first, as onResume
	 * does.
	 */
	private void getBalance() {
        String[] singAuth = MyApplication.getSignAuth();
	    GsonRequest<GsonBaseData> balanceRequest = new GsonRequest<GsonBaseData>(Request.Method.GET,
	                    String.format(Constants.GETBALANCE, MyApplication.userData.getAccount(), singAuth[0]),
	                    GsonBaseData.class, singAuth[1], 
	                    new Response.Listener<GsonBaseData>() {
	                        @Override
	                        public void onResponse(GsonBaseData balanceData) {
	                            // On code 1 the content is stored on userData and then shown;
	                            // other codes show the server's message and leave the old balance.
	                            if (balanceData.getCode() == 1) {
                                        MyApplication.userData.setBalance(balanceData.getContent());
                                        balance.setText(""+MyApplication.userData.getBalance());
	                            }else {
	                                MyApplication.getInstance().showToast(balanceData.getMsg()); 
	                            }
	                        }
	                    },
	                    new Response.ErrorListener() {
	                        @Override
	                        public void onErrorResponse(VolleyError volleyError) {
	                            // A network error is reported only when Volley gives a message, so
	                            // errors without one stay silent.
	                            if (volleyError.getMessage() != null) {
	                                MyApplication.getInstance().showToast(R.string.network_error);
	                            }
	                        }
	                    });
	    MyApplication.getInstance().getRequestQueue().add(balanceRequest);
	}
	
}
