/*
 * Second withdrawal step: takes the account and name passed as the "zfb" and "realname" extras,
 * lets the user enter an amount, and POSTs all three to the WITHDRAWCASH endpoint. A TextWatcher
 * normalizes the amount as it is typed and warns when it exceeds the stored balance. A GET to
 * GETBALANCE on creation refreshes MyApplication.userData and mBanlance. next() submits only after
 * verify() accepts, which requires that fetch to have produced a balance of at least 100.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.widget.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class WithDrawSecondActivity extends BaseActivity {
	private TextView tv_banlance;
	private EditText et_money;
	private MyTitleView myTitleView;
	private String zfb, realname;
	/**
	 * Zero until getBalance() succeeds, so verify() rejects any submission made before the
	 * response arrives (0 < 100).
	 */
	private double mBanlance = 0.00;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_first);
		// These are null if the screen starts without the extras; getParams puts them into the
		// POST parameters as they are.
		zfb = getIntent().getStringExtra("zfb");
		realname = getIntent().getStringExtra("realname");
		myTitleView = (MyTitleView) findViewById(R.id.titleview);
		myTitleView.setLeftImageRes(R.drawable.icon_back);
		myTitleView.setTitle("提现");
		myTitleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WithDrawSecondActivity.this.finish();
				
			}
		});
		
		tv_banlance = (TextView) findViewById(R.id.tv_banlance);
		// Shows the cached userData balance at once; getBalance below refreshes userData and
		// mBanlance but does not touch this label.
		tv_banlance.setText(String.format(getResourcesString(R.string.money) , MyApplication.userData.getBalance()));
		et_money = (EditText) findViewById(R.id.et_money);
		et_money.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change resets the text to black, left-aligned and vertically centred.
				et_money.setTextColor(getResourcesColor(R.color.black));
				et_money.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// keep at most two decimal places
				if (s.toString().contains(".")) {
					// With "12.345", length 6 minus 1 minus the dot index 2 gives 3 decimals, so
					// the text is cut to the first index+3 = 5 characters, "12.34", with the
					// cursor at the end. setText then re-enters this watcher with the shorter
					// text.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_money.setText(s);
						et_money.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after it, at position 2.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_money.setText(s);
					et_money.setSelection(2);
				}
				
				// A leading zero may only be followed by a dot: "05" is cut back to "0", and the
				// early return skips the balance check for that keystroke, while "0.5" passes
				// through.
				if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_money.setText(s.subSequence(0, 1));
						et_money.setSelection(1);
						return;
					}
				}
				
				// Reads the field again rather than s, because the steps above may have replaced
				// the text; an amount above the userData balance only triggers a warning toast and
				// the text is kept.
				if (!et_money.getText().toString().trim().equals("")) {
					if (Double.parseDouble(et_money.getText().toString().trim()) > Double.parseDouble(MyApplication.userData.getBalance())) {
						MyApplication.getInstance().showToast("请提现金额不能大于您的余额");
					}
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
		getBalance();
	}
	
	public void next(View view) {
		if (verify()) {
			submitCash();
		}
	}
	
	/**
	 * Checks run in order and only the first failure is toasted: balance below 100, empty amount,
	 * then amount above balance. With a balance of 200 and an amount of 250, the third check
	 * fails. The first check uses mBanlance, while the third re-parses the userData balance
	 * string.
	 */
	private boolean verify() {
		boolean flag = false;
		if (mBanlance < 100) {
			MyApplication.getInstance().showToast("您的余额低于100元，不能提现");
		} else if (TextUtils.isEmpty(et_money.getText().toString().trim())) {
			MyApplication.getInstance().showToast("请输入提现金额");
		} else if (Double.parseDouble(et_money.getText().toString().trim()) > Double.parseDouble(MyApplication.userData.getBalance())) {
			MyApplication.getInstance().showToast("请提现金额不能大于您的余额");
		} else {
			flag = true;
		}
		return flag;
		
	}
	
	/**
	 * Both the success and error callbacks dismiss this progress dialog, so every finished request
	 * closes it.
	 */
	private void submitCash() {
		showProgressDialog();
		String[] signauth = MyApplication.getSignAuth();
		// As in getBalance, signauth[0] goes into the URL with the account and signauth[1] goes to
		// GsonRequest.
		GsonRequest<BaseData> gosnUserDataListGsonRequest = new GsonRequest<BaseData>(Request.Method.POST, String.format(Constants.WITHDRAWCASH, MyApplication.userData.getAccount(), signauth[0]), BaseData.class, signauth[1],
				new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData baseData) {
						dismissProgressDialog();
						if (baseData.getCode() == 1) {
							MyApplication.getInstance().showToast("提现成功");
						} else {
							// Appending "" turns a null message into the text "null" instead of
							// passing null to showToast.
							MyApplication.getInstance().showToast(baseData.getMsg() +"");
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						showVolleyError(error.getMessage());
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("alipayAccount", zfb);
						params.put("receiver", realname);
						params.put("amount", et_money.getText().toString().trim());
						return params;
					}
				};
		MyApplication.getInstance().getRequestQueue().add(gosnUserDataListGsonRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.hideSoftKeyboard();
	}
	
	private void getBalance() {
		MyApplication application = MyApplication.getInstance();
		String[] signauth = MyApplication.getSignAuth();
		StringBuffer sb = new StringBuffer(String.format(Constants.GETBALANCE, MyApplication.userData.getAccount(), signauth[0]));
		GsonRequest<GsonBaseData> gosnUserDataListGsonRequest = new GsonRequest<GsonBaseData>(Request.Method.GET, sb.toString(), GsonBaseData.class, signauth[1],
				new Response.Listener<GsonBaseData>() {
					@Override
					public void onResponse(GsonBaseData gosnUserDataList) {
						if (gosnUserDataList.getCode() == 1) {
							if (!gosnUserDataList.getContent().equals("")) {
								MyApplication.userData.setBalance(gosnUserDataList.getContent());
								// mBanlance is the value verify() compares against 100; the
								// content must be numeric text for this parse to succeed.
								mBanlance = Double.parseDouble(MyApplication.userData.getBalance());
							}
							
						} else {
							MyApplication.getInstance().showToast(gosnUserDataList.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors without a message show nothing; others show the generic
						// network_error string.
						if (error.getMessage() != null) {
							MyApplication.getInstance().showToast(R.string.network_error);
						}
						
					}
				});
		application.getRequestQueue().add(gosnUserDataListGsonRequest);
	}
	
}
