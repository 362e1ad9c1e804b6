/*
 * Second step of a two-screen reset: the phone number and verification code arrive as intent
 * extras, and the user types the new password twice. When both match, the MD5 hash is POSTed with
 * phone and code; on success the login screen opens with the phone number and this screen closes.
 * The title bar has no back arrow.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class FindBackPasswordSecondActivity extends BaseActivity{
	private EditText passwod,rePassword;
	private MyTitleView titleView;
	private Button resetPwdBtn;
	private String verificationCode,phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd_second);
		verificationCode = getIntent().getStringExtra("verificationCode");
		phone = getIntent().getStringExtra("phone");
		initView();
	}

	private void initView(){
		titleView = (MyTitleView)findViewById(R.id.titleview);
		titleView.setLeftVisibility(View.GONE);
		titleView.setTitle("找回密码");

		passwod = (EditText)findViewById(R.id.remark);
		rePassword = (EditText)findViewById(R.id.re_password);
		resetPwdBtn = (Button)findViewById(R.id.second_step_ok);
		resetPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires a non-empty trimmed password equal to the trimmed repeat; no minimum
				// length is checked, and the hash is taken of the untrimmed text.
				if(!passwod.getText().toString().trim().equals("") &&
						passwod.getText().toString().trim().equals(rePassword.getText().toString().trim())){
					reset(MD5Util.md5(passwod.getText().toString()));
				} else{
					MyApplication.getInstance().showToast("密码输入有误！");
				}
			}
		});
	}

	private void reset(String pwd){
		showProgressDialog();
		try {
			String[] signAuth = MyApplication.getSignAuth();
			StringBuffer path = new StringBuffer(
					String.format(Constants.RESETPASSWORD));
			// The request matches the first screen's reset; the dialog is dismissed in both
			// callbacks and in the catch block.
			GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
					Request.Method.POST, path.toString(), BaseData.class,
					signAuth[1],
					new Response.Listener<BaseData>() {
						@Override
						public void onResponse(BaseData baseData) {
							if (baseData.getCode() == 1) {
								toLogin();
							} else
								MyApplication.getInstance().showToast(
										baseData.getMsg());
							dismissProgressDialog();
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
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
					params.put("phone",phone);
					params.put("verificationCode",verificationCode);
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
	 * Passes the phone number on to LoginActivity, and finish() takes this screen off the back
	 * stack.
	 */
	private void toLogin(){
		Intent intent = new Intent(FindBackPasswordSecondActivity.this, LoginActivity.class);
		intent.putExtra("phone",phone);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftKeyboard();
	}
}
