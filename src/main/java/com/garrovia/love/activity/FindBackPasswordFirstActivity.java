/*
 * Resets a forgotten password on one screen, using the phone number, an SMS code and a new
 * password. Tapping the SMS button checks the phone number, sends a GET for a code and starts a
 * 60-second countdown on the button, driven by the handler re-posting itself each second. next()
 * checks the fields, then POSTs phone and code to the same endpoint. Only when the server answers
 * code 1 is the password checked and reset() called, which POSTs its MD5 hash and closes the
 * screen on success. Every request shows the progress dialog first, and each callback dismisses
 * it.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.utils.MD5Util;
import com.garrovia.love.widget.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class FindBackPasswordFirstActivity extends BaseActivity implements OnClickListener{
	private MyTitleView myTitleView;
	private LinearLayout sendSmsBg;
	private ImageView icon_see,icon_clear;
	private EditText passwod,userNameEditText,smsEdit;
	private TextView getSms;
	/**
	 * Toggled by icon_see: 0 means masked input with the no-see icon, 1 means visible text with
	 * the see icon.
	 */
	private int passwordDisplayMethod=0;// 默认为隐藏密码0，显示密码为1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd_first);
		myTitleView = (MyTitleView) findViewById(R.id.register_title);
		myTitleView.setTitle("找回密码");
		myTitleView.setLeftImageRes(R.drawable.icon_back);
		myTitleView.setOnLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FindBackPasswordFirstActivity.this.finish();
			}
		});
		myTitleView.setRightVisibility(View.GONE);
		userNameEditText = (EditText) findViewById(R.id.input_money);

		// 清除登录框中的内容
		icon_clear = (ImageView) findViewById(R.id.icon_clear);
		// The clear icon shows only while the phone field has text; INVISIBLE keeps its space in
		// the layout.
		userNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					icon_clear.setVisibility(View.VISIBLE);
				} else {
					icon_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		icon_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				userNameEditText.getText().clear();
			}
		});

		sendSmsBg = (LinearLayout) findViewById(R.id.linearLayout_get_sms);
		smsEdit = (EditText) findViewById(R.id.code);
		getSms = (TextView) findViewById(R.id.get_sms);
		getSms.setOnClickListener(this);
		icon_see = (ImageView) findViewById(R.id.icon_see);
		passwod = (EditText) findViewById(R.id.pwd);
		icon_see.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (passwordDisplayMethod == 0) {// 如果当前是隐藏密码，则显示密码
					passwod.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					icon_see.setImageResource(R.drawable.icon_see);
					passwordDisplayMethod = 1;
				} else {
					passwod.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					icon_see.setImageResource(R.drawable.icon_nosee);
					passwordDisplayMethod = 0;
				}
				// Places the cursor at the end of the text after the input type is changed.
				passwod.setSelection(passwod.getText().toString().trim().length());
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; nothing is sent unless verify() passes.
	 */
	public void next(View view){
		if (verify()) {
			checkSMS();
		}
	}

	/**
	 * Sends the already-hashed password with phone and code; signAuth[1] is passed to the request
	 * as it is. getParams reads the fields (trimmed) when the request is built for sending, not
	 * when reset is called. Code 1 closes the screen; otherwise the server message is shown.
	 */
	private void reset(String pwd){
		showProgressDialog();
		try {
			String[] signAuth = MyApplication.getSignAuth();
			StringBuffer path = new StringBuffer(
					String.format(Constants.RESETPASSWORD));
			GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
					Request.Method.POST, path.toString(), BaseData.class,
					signAuth[1],
					new Response.Listener<BaseData>() {
						@Override
						public void onResponse(BaseData baseData) {
							if (baseData.getCode() == 1) {
								finish();
							} else
								MyApplication.getInstance().showToast(
										baseData.getMsg());
							dismissProgressDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Prefers Volley's own message and falls back to the generic
							// network_error string when there is none.
							if (error.getMessage() != null) {
								if (error.getCause() != null) {
									error.getCause().printStackTrace();
								}
								MyApplication.getInstance().showToast(
										error.getMessage());
							} else
								MyApplication.getInstance().showToast(
										R.string.network_error);
							dismissProgressDialog();
						}
					}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String,String> params = new HashMap<String, String>();
					params.put("phone",userNameEditText.getText().toString().trim());
					params.put("verificationCode",smsEdit.getText().toString().trim());
					params.put("newPassword",pwd);
					return params;
				}
			};
			MyApplication.getInstance().getRequestQueue().add(gsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			MyApplication.getInstance().showToast(
					"网络连接错误，请稍后再试！");
		}
	}

	/**
	 * Phone and code are sent untrimmed here, unlike in verify() and reset().
	 */
	private void checkSMS(){
		showProgressDialog();
		GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.POST, Constants.FINDBACK_VERIFICATIONCODE, BaseData.class, null,
				new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData baseData) {
						dismissProgressDialog();
						// The password is only checked after the server accepts the code; the
						// minimum of 6 applies to the trimmed text, while the hash is taken of the
						// text as typed.
						if (baseData.getCode() == 1) {
							if (passwod.getText().toString().trim() != null && !passwod.getText().toString().trim().equals("")) {
								if (passwod.getText().toString().trim().length() < 6)
									MyApplication.getInstance().showToast("密码不能少于6位！");
								else {
									reset(MD5Util.md5(passwod.getText().toString()));
								}
							} else {
								MyApplication.getInstance().showToast("请输入密码！");
							}
						} else {
							MyApplication.getInstance().showToast(
									"" + baseData.getMsg());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				MyApplication.getInstance().showToast(
						getString(R.string.network_error));
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();
				params.put("phone",userNameEditText.getText().toString());
				params.put("verificationCode",smsEdit.getText().toString());
				return params;
			}
		};

		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	/**
	 * Checks in order: empty phone, phone length not 11, empty code. The first failure shows its
	 * toast and returns false, e.g. "138" fails the length check before the code is looked at.
	 */
	private boolean verify() {
		if (TextUtils.isEmpty(userNameEditText.getText().toString().trim())) {
			MyApplication.getInstance().showToast("请输入手机号");
			return false;
		} else if (userNameEditText.getEditableText().toString().trim()
				.length() != 11) {
			MyApplication.getInstance().showToast("手机号输入有误");
			return false;
		} else if (TextUtils.isEmpty(smsEdit.getText().toString().trim())) {
			MyApplication.getInstance().showToast("请输入验证码");
			return false;
		}
		return true;
	}

	/**
	 * Shared by getSMS callbacks and the handler; counts 60 down to 0, and -1 ends the countdown.
	 */
	private int totalTime = 60;
	public void getSMS() {
		try {
			showProgressDialog();
			smsEdit.requestFocus();
			smsEdit.setText("");
			// Stays disabled until the handler's case 0 enables it again.
			getSms.setEnabled(false);
			totalTime = 60;
			// The first tick runs at once, so the button shows 60 before the request returns.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
					Request.Method.GET, Constants.FINDBACK_VERIFICATIONCODE + "?phone="
					+ userNameEditText.getText().toString().trim(),
					BaseData.class,
					null,
					new Response.Listener<BaseData>() {
						@Override
						public void onResponse(BaseData baseData) {
							dismissProgressDialog();
							if (baseData.getCode() == 1) {
								MyApplication.getInstance().showToast(
										getString(R.string.send_success));
							} else {
								// Forcing -1 lets a tick already queued end the loop as well,
								// instead of counting on.
								totalTime = -1;
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);
								MyApplication.getInstance().showToast(
										"" + baseData.getMsg());
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					totalTime = -1;
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
					MyApplication.getInstance().showToast(
							getString(R.string.network_error));
				}
			});
			MyApplication.getInstance().getRequestQueue().add(gsonRequest);
		} catch (Exception e) {
			totalTime = -1;
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	/**
	 * Case 1 shows the current count, decrements it and queues the next tick one second later.
	 * From 60 it shows 60 down to 0 (61 ticks). At -1 it queues case 0, which restores the button
	 * text, colour and orange background.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Message message = new Message();
					if (totalTime >= 0) {
						getSms.setText(getResourcesString(R.string.reget_sms,
								totalTime));
						totalTime--;
						message.what = 1;
						getSms.setTextColor(getResourcesColor(R.color.white));
						sendSmsBg.setBackgroundResource(R.drawable.c3_bg);
					} else {
						message.what = 0;
					}
					// Posted in both branches, so the reset happens one second after the count
					// reaches -1.
					handler.sendMessageDelayed(message, 1000);
					break;
				case 0:
				default:
					getSms.setEnabled(true);
					getSms.setText(R.string.get_sms);
					getSms.setTextColor(Color.WHITE);
					sendSmsBg.setBackgroundResource(R.drawable.orange_corner_bg);
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_sms:
			// Only the length test decides here; getSMS() runs for exactly 11 trimmed characters.
			if (userNameEditText.getEditableText().toString().trim() != null) {
				if (userNameEditText.getEditableText().toString().trim()
						.length() != 11) {
					MyApplication.getInstance().showToast("手机号输入有误！");
				} else {
					getSMS();
				}
			} else
				MyApplication.getInstance().showToast("手机号输入有误！");
			break;

		default:
			break;
		}
	}

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard as the screen is destroyed.
		hideSoftKeyboard();
	}
}
