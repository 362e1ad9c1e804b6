/*
 * First step of a withdrawal: collects the et_zfb account and the real name, and forwards both to
 * WithDrawSecondActivity. On creation it asks the server for the balance. A successful response
 * updates the shared MyApplication.userData balance, the tv_banlance label and the local mBanlance
 * that verify() checks. next() starts the second step only when verify() accepts, passing the
 * trimmed entries as the extras "zfb" and "realname".
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.widget.MyTitleView;

public class WithDrawFirstActivity extends BaseActivity {
	private EditText et_zfb, et_real_name;
	private TextView tv_banlance;
	private MyTitleView myTitleView;
	/**
	 * Stays 0.00 until the balance request succeeds with non-empty content, so verify() refuses
	 * every attempt made before then, since 0 < 100.
	 */
	private double mBanlance = 0.00;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_second);
		myTitleView = (MyTitleView) findViewById(R.id.titleview);
		myTitleView.setLeftImageRes(R.drawable.icon_back);
		myTitleView.setTitle("提现");
		myTitleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WithDrawFirstActivity.this.finish();
				
			}
		});
		
		et_zfb = (EditText) findViewById(R.id.et_zfb);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		tv_banlance = (TextView) findViewById(R.id.tv_banlance);
		getBalance();
	}
	
	public void next(View view) {
		if (verify()) {
			Intent intent = new Intent(WithDrawFirstActivity.this, WithDrawSecondActivity.class);
			intent.putExtra("zfb", et_zfb.getText().toString().trim());
			intent.putExtra("realname", et_real_name.getText().toString().trim());
			startActivity(intent);
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is shown as a toast: balance below
	 * 100, then an empty account, then an empty name. For example, a balance of 150 with a blank
	 * account reports only the account message.
	 */
	private boolean verify() {
		boolean flag = false;
		if (mBanlance < 100) {
			MyApplication.getInstance().showToast("您的余额低于100元，不能提现");
		} else if (TextUtils.isEmpty(et_zfb.getText().toString().trim())) {
			MyApplication.getInstance().showToast("请输入支付宝账号");
		} else if (TextUtils.isEmpty(et_real_name.getText().toString().trim())) {
			MyApplication.getInstance().showToast("请输入真实姓名");
		} else {
			flag = true;
		}
		return flag;
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.hideSoftKeyboard();
	}
	
	
	private void getBalance() {
		MyApplication application = MyApplication.getInstance();
		// getSignAuth() yields a pair: element 0 is formatted into the GETBALANCE URL together
		// with the account, and element 1 is handed to GsonRequest.
		String[] signauth = MyApplication.getSignAuth();
		StringBuffer sb = new StringBuffer(String.format(Constants.GETBALANCE, MyApplication.userData.getAccount(), signauth[0]));
		GsonRequest<GsonBaseData> gosnUserDataListGsonRequest = new GsonRequest<GsonBaseData>(Request.Method.GET, sb.toString(), GsonBaseData.class, signauth[1],
				new Response.Listener<GsonBaseData>() {
					@Override
					public void onResponse(GsonBaseData gosnUserDataList) {
						// Code 1 counts as success; any other code shows the server's message
						// instead. An empty content string leaves the stored balance, the label
						// and mBanlance as they were.
						if (gosnUserDataList.getCode() == 1) {
							if (!gosnUserDataList.getContent().equals("")) {
								MyApplication.userData.setBalance(gosnUserDataList.getContent());
								tv_banlance.setText("您当前余额为" + MyApplication.userData.getBalance());
								// The content is stored first and then parsed with
								// Double.parseDouble, so it must be numeric text for mBanlance to
								// be set.
								mBanlance = Double.parseDouble(MyApplication.userData.getBalance());
							}
							
						} else {
							MyApplication.getInstance().showToast(gosnUserDataList.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors that carry no message are dropped without a toast; all others
						// show the generic network_error string.
						if (error.getMessage() != null) {
							MyApplication.getInstance().showToast(R.string.network_error);
						}
						
					}
				});
		// The request runs asynchronously, so onCreate returns before the balance arrives and the
		// label stays empty until then.
		application.getRequestQueue().add(gosnUserDataListGsonRequest);
	}
	
}
