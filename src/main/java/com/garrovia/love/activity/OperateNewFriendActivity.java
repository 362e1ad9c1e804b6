/*
 * A small dialog that asks whether to clear the friend requests: the clear button returns result
 * code 1 with clear set to true, while cancel or a touch outside the buttons finishes without a
 * result, which the caller sees as cancelled.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garrovia.love.R;

/**
 * 清除好友申请对话框
 * 
 */
public class OperateNewFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_male;

	private Button sex_cancel;


	private Intent lastIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_newmsg);

		lastIntent = getIntent();
		
		initButtons();

	}

	

	/**
	 * 初始化清除和取消按钮
	 */
	private void initButtons() {

		btn_male = (Button) findViewById(R.id.btn_male);
		sex_cancel = (Button) findViewById(R.id.sex_cancel);

		btn_male.setOnClickListener(this);
		sex_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 清空好友申请
		 */
		case R.id.btn_male:
			// The extra goes on the intent that started this activity, so the caller also gets
			// back any extras it sent.
			lastIntent.putExtra("clear", true);
			setResult(1, lastIntent);
			finish();

			break;
		/**
		 * 取消
		 */
		case R.id.sex_cancel:
			finish();
			break;


		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the buttons do not consume closes the dialog without setting a result.
		finish();
		return super.onTouchEvent(event);
	}

}
