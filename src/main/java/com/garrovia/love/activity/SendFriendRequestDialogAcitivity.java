/*
 * Dialog that sends a friend request to one account with an editable remark. The target account
 * and other ids come from intent extras, and the remark starts as a greeting with the current
 * user's nickname. Confirm checks the remark is not empty, then POSTs the target account and
 * remark to the server. The dialog closes after any server reply, but stays open after a network
 * error.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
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
import com.garrovia.love.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 向指定用户发送好友申请
 */
public class SendFriendRequestDialogAcitivity extends BaseActivity{
	private EditText friend_remark;
	private Button cancle_request_send;
	private Button ok_request_send;
	
	private String toAccount;
	private String toNickName;
	/**
	 * Read from the intent but not used by the request; only toAccount is sent.
	 */
	private ArrayList<String> toAllVoipAccount;
	private String toVoipAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_friend_request_dialog);
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		
		toAccount = getIntent().getStringExtra("toAccount");
		toVoipAccount = getIntent().getStringExtra("toVoipAccount");
		toNickName = getIntent().getStringExtra("toNickName");
		toAllVoipAccount = getIntent().getStringArrayListExtra("toAllVoipAccount");
		
		initView();
	}
	
	private void initView() {
		friend_remark = (EditText) findViewById(R.id.friend_remark);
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
				AddFriend();
			}
		});
		
		// Pre-filled greeting, so verify passes unless the user clears the field.
		friend_remark.setText("你好，我是"+MyApplication.userData.getNickName());
	}
	
	private void AddFriend() {
		if (verify()) {
			// The first element of the sign pair is formatted into the URL together with the
			// user's account; the second is passed as the request's fourth constructor argument.
			final String[] signAuth = MyApplication.getSignAuth();
			UserData userData = MyApplication.getInstance().getUserInfoPreference();
			String url = String.format(Constants.ADDFRIENDREQUEST, userData.getAccount(), signAuth[0]);

			StringBuffer stringBuffer = new StringBuffer(url);
			showProgressDialog("正在发送好友申请");
			GsonRequest<BaseData> baseDataGsonRequest = new GsonRequest<BaseData>(Request.Method.POST, stringBuffer.toString(), BaseData.class, signAuth[1], new Response.Listener<BaseData>() {
				@Override
				public void onResponse(BaseData addFrData) {
					dismissProgressDialog();
				// Both server outcomes close the dialog: code 1 shows a success toast, any other
				// code shows the server message.
				if(addFrData.getCode() == 1) {
				MyApplication.getInstance().showToast("请求发送成功");
				finish();
				} else {
				MyApplication.getInstance().showToast(addFrData.getMsg());
				finish();
				}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					dismissProgressDialog();
					// On a network failure the dialog stays open so the user can try again.
					showVolleyError(volleyError.getMessage());
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Form fields for the POST body; the remark is read from the field when this
					// is called, not when the request is created.
					Map<String, String> map = new HashMap<String, String>();
					map.put("toUserAccount", toAccount);
					map.put("remark", friend_remark.getText().toString());
					return map;
				}

			};
			MyApplication.getInstance().getRequestQueue().add(baseDataGsonRequest);
		} else {
			MyApplication.getInstance().showToast("备注信息不能为空");
		}
	}
	
	/**验证备注信息不为空*/
	private boolean verify() {
		// Only null or "" fail; a remark of just spaces counts as filled.
		if ((friend_remark.getText() == null) || friend_remark.getText().toString().equals("")) {
			return false;
		}else {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard opened for the remark field when the dialog goes away.
		hideSoftKeyboard();
	}
}
