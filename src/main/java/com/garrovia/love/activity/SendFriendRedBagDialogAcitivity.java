/*
 * Dialog for entering a red packet amount in yuan. A text watcher keeps the input in money form
 * while typing, and the confirm button checks that the amount is at least 1. A valid amount goes
 * back to the caller as the "redBag" string extra with result code 1; cancel closes with no
 * result.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;

/**
 * @Description 红包金额输入对话框，金额最少为1元
 */
public class SendFriendRedBagDialogAcitivity extends BaseActivity{
	private EditText friend_remark;
	private Button cancle_request_send;
	private Button ok_request_send;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_friend_redbag_dialog);
		// Transparent window background so only the dialog layout shows over the previous screen.
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		
		initView();
	}
	
	private void initView() {
		friend_remark = (EditText) findViewById(R.id.friend_remark);
		/**
		 * 对输入框接口进行限制
		 */
		friend_remark.addTextChangedListener(new TextWatcher() {
			
			@Override 
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit resets the color and alignment. Each setText below fires this
				// listener again, which then sees the corrected text.
				friend_remark.setTextColor(getResourcesColor(R.color.black));
				friend_remark.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		        if (s.toString().contains(".")) { 
		            // Keeps at most two digits after the point: "12.345" has the point at 2 and
		            // 6-1-2=3 digits after it, so it becomes "12.34".
		            if (s.length() - 1 - s.toString().indexOf(".") > 2) { 
		                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3); 
		                friend_remark.setText(s); 
		                friend_remark.setSelection(s.length()); 
		            } 
		        } 
		        // Text that is only "." becomes "0.", with the cursor placed after the point.
		        if (s.toString().trim().substring(0).equals(".")) { 
		        	s = "0" + s; 
		        	friend_remark.setText(s); 
		        	friend_remark.setSelection(2); 
		        } 
		 
		        // A leading zero may only be followed by a point: "05" collapses to "0", while
		        // "0.5" is kept.
		        if (s.toString().startsWith("0") 
		                && s.toString().trim().length() > 1) { 
		            if (!s.toString().substring(1, 2).equals(".")) { 
		            	friend_remark.setText(s.subSequence(0, 1)); 
		            	friend_remark.setSelection(1); 
		                return; 
		            } 
		        }
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		cancle_request_send = (Button) findViewById(R.id.cancle_request_send);
		cancle_request_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ok_request_send = (Button) findViewById(R.id.ok_request_send);
		ok_request_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = friend_remark.getText().toString().trim();
				// Empty input is checked first so parseDouble never sees ""; anything below 1,
				// such as "0.5", shows the minimum-amount toast and keeps the dialog open.
				if(money.equals("") || !(Double.parseDouble(money) >= 1)){
					MyApplication.getInstance().showToast("红包金额最少为1元");
				}else{
					Intent intent = getIntent();
					// The amount is returned exactly as typed and trimmed, not as a parsed number.
					intent.putExtra("redBag", money);
					setResult(1,intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard opened for the amount field once the dialog is destroyed.
		hideSoftKeyboard();
	}

}
