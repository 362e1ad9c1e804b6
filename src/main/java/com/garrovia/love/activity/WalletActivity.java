/*
 * Shows the user's wallet: a title bar whose back arrow finishes the screen, a balance label, and
 * three rows that open the charge, withdrawal and transaction-detail screens. The balance is read
 * from MyApplication.userData and formatted with the R.string.money pattern both when the views
 * are built and again on every resume. A balance changed by another screen is therefore shown on
 * return.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.widget.MyTitleView;

public class WalletActivity extends BaseActivity implements View.OnClickListener{
	
	private MyTitleView myTitleView;
	private LinearLayout pay_layout, detail_layout, withdraw_layout;
	private TextView balance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initView();
	}
	private void initView() {
		myTitleView = (MyTitleView) findViewById(R.id.titleview);
		myTitleView.setTitle("我的钱包");
		myTitleView.setLeftVisibility(View.VISIBLE);
		myTitleView.setLeftImageRes(R.drawable.icon_back);
		myTitleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WalletActivity.this.finish();
				
			}
		});
		pay_layout = (LinearLayout) findViewById(R.id.pay_layout);
		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
		withdraw_layout = (LinearLayout) findViewById(R.id.withdraw_layout);
		balance = (TextView) findViewById(R.id.balance);
		// getBalance() is concatenated with an empty string, so the format argument is always a
		// String; MyApplication.userData must already be set when this screen is created.
		balance.setText(String.format(getResourcesString(R.string.money) , MyApplication.userData.getBalance()+""));
		pay_layout.setOnClickListener(this);
		detail_layout.setOnClickListener(this);
		withdraw_layout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.pay_layout:
			intent = new Intent(WalletActivity.this, SelectChargeTypeActivity.class);
			break;
		case R.id.withdraw_layout:
			intent = new Intent(WalletActivity.this, WithDrawFirstActivity.class);
			break;
		case R.id.detail_layout:
			intent = new Intent(WalletActivity.this, DealDetailSearchActivity.class);
			break;
		}
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		// Reformats the label because onResume runs after returning from the withdrawal or charge
		// screens, which may have updated userData's balance.
		super.onResume();
		balance.setText(String.format(getResourcesString(R.string.money) , MyApplication.userData.getBalance()+""));
	}
	
}
