/*
 * Signs a user in. If a chat session already exists, it goes straight to MainActivity; otherwise
 * it shows the login form. login(View) checks the network and both fields, then login() posts the
 * identifier and an MD5 hash of the password. On success it stores the user globally and in
 * preferences and calls loginHuanXin with a fixed password. It also asks DataManager for friends,
 * passing a handler that then loads the user list.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.DemoHXSDKHelper;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonUserData;
import com.garrovia.love.tools.DataManager;
import com.garrovia.love.utils.CommonUtils;
import com.garrovia.love.utils.MD5Util;
import com.garrovia.love.widget.MyTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity {
	private EditText usernameEditText;
	private EditText passwordEditText;

	/**
	 * True only when onCreate skipped the form; onResume then returns early.
	 */
	private boolean autoLogin = false;

	private String currentUsername;
	private String currentPassword;

	private MyTitleView myTitleView;

	private static final String TAG = "LoginActivity";
	public static final int REQUEST_CODE_SETNICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 如果登录成功过，直接进入主页面
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			// The layout is never set on this path, so no view fields are bound; the activity
			// finishes right after starting MainActivity.
			autoLogin = true;
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}else{
			setContentView(R.layout.activity_login);
			myTitleView = (MyTitleView) findViewById(R.id.login_title);
			myTitleView.setTitle(R.string.login);
			myTitleView.setLeftImageRes(R.drawable.icon_back);
			myTitleView.setOnLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LoginActivity.this.finish();
				}
			});
			myTitleView.setRightVisibility(View.GONE);
			usernameEditText = (EditText) findViewById(R.id.input_money);
			passwordEditText = (EditText) findViewById(R.id.remark);
			// Any change to the username wipes the password field, so the password has to be typed
			// again for the new name.
			usernameEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					passwordEditText.setText(null);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}

	/**
	 * 登录
	 * 
	 * @param view
	 */
	public void login(View view) {
		// The checks run in order (network, username, password), and each stops at the first
		// failure with a toast. Values are trimmed, so input made only of spaces counts as empty.
		if (!CommonUtils.isNetWorkConnected(this)) {
			MyApplication.getInstance().showToast(getResourcesString(R.string.network_isnot_available));
			return;
		}
		currentUsername = usernameEditText.getText().toString().trim();
		currentPassword = passwordEditText.getText().toString().trim();

		if (TextUtils.isEmpty(currentUsername)) {
			MyApplication.getInstance().showToast(getResourcesString(R.string.User_name_cannot_be_empty));
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			MyApplication.getInstance().showToast(getResourcesString(R.string.Password_cannot_be_empty));
			return;
		}
		login();

	}

	public void findPwd(View v){
		Intent intent = new Intent(this, FindBackPasswordFirstActivity.class);
		startActivity(intent);
	}
	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		// Started for a result with request code 0.
		startActivityForResult(new Intent(this, RegisterActivity.class), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (autoLogin) {
			return;
		}
	}
	
	/**
	 * Any message, whatever it contains, triggers loading the user list through DataManager.
	 */
	Handler getFriendsFromNetHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			DataManager.getInstance(LoginActivity.this).getUserList();
		}
	};

	private void login(){
		showProgressDialog();
		GsonRequest<GsonUserData> gsonRequest = new GsonRequest<GsonUserData>(Request.Method.POST,
				Constants.LOGIN, GsonUserData.class, null,
				new Response.Listener<GsonUserData>() {

					@Override
					public void onResponse(GsonUserData userData) {
						dismissProgressDialog();
						// Code 1 with non-null content is success. Code 1 with null content shows
						// a login-failure toast, and any other code shows the server's message.
						if (userData.getCode() == 1) {
							MyApplication.userData = userData.getContent();
							if (MyApplication.userData != null) {
								MobclickAgent.onProfileSignIn(MyApplication.userData.getAccount());
								MyApplication.getInstance().saveUserInfoPreference(MyApplication.userData);
								// Every account signs into the chat service with the same
								// Constants.HUANXINPWD, not with the user's own password.
								loginHuanXin(MyApplication.userData.getAccount(), Constants.HUANXINPWD, loginHandler);
								DataManager.getInstance(LoginActivity.this).getFriendsFromNet(getFriendsFromNetHandler);
							} else {
								MyApplication.getInstance().showToast("登录失败");
							}
						} else {
							MyApplication.getInstance().showToast(userData.getMsg());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The dialog is dismissed on both the success and the error path, before
						// any message appears.
						dismissProgressDialog();
						showVolleyError(volleyError.getMessage());
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("identifier", usernameEditText.getText().toString().trim());
				map.put("password", MD5Util.md5(passwordEditText.getText().toString().trim()));
				return map;
			}
		};
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides any soft keyboard still showing as the screen closes.
		hideSoftKeyboard();
	}
}
