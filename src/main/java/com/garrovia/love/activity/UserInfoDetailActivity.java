/*
 * Shows the profile of the user passed as the serializable "user" extra, and closes at once if
 * that extra is missing. onCreate binds the views and sets up the title bar, and onResume fills
 * them through initData, so values are drawn only after the views exist. When the shown account
 * matches the logged-in MyApplication.userData, the right title action opens editing and the phone
 * number is shown in full. In that case getUserInfo also refetches the profile and copies some
 * fields into the global user. For any other user the action opens a report dialog and the phone
 * is masked. Leaving by the back key or the title back button returns the current user with result
 * code 7.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonUserData;
import com.garrovia.love.model.RoleData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.MyTitleView;

/**
 * 个人信息
 */
public class UserInfoDetailActivity extends BaseActivity {
	private static final String TAG = UserInfoDetailActivity.class
			.getSimpleName();
	private MyTitleView myTitleView;
	private ImageView headIv;
	private TextView nicknameEt;
	private TextView sexTv;
	private TextView birthdayTv;
	private TextView cityTv;
	private TextView schoolTv;
	private TextView constellationTv;
	private TextView majorTv;
	private TextView jobTv;
	private TextView signatureEt;
	private TextView phoneTv;
	private TextView entranceTimeTv;
	private TextView roleTv;
	/**
	 * The user on screen; it is replaced in onResume for your own profile, in onActivityResult and
	 * after a successful fetch.
	 */
	private UserData userInfo;

	private MyImageLoader myImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_detail);
		// Without a user there is nothing to show, so the activity closes before any views are
		// bound.
		userInfo = (UserData) getIntent().getSerializableExtra("user");
		if (userInfo == null) {
			finish();
		} else {
			initView();
		}
	}

	private void initView() {
		myTitleView = (MyTitleView) findViewById(R.id.complete_title);
		myTitleView.setTitle("个人信息");
		myTitleView.setLeftVisibility(View.VISIBLE);
		myTitleView.setLeftImageRes(R.drawable.icon_back);
		myTitleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				backControl();
				finish();
			}
		});
		myTitleView.setRightTextVisibility(View.VISIBLE);
		// The owner check compares account strings and needs the global user's account to be
		// non-null; the same check is repeated in initData and onResume, so all three must stay in
		// step.
		if (MyApplication.userData != null
				&& MyApplication.userData.getAccount().equals(
						userInfo.getAccount())) {
			myTitleView.setRightTitle("修改");
			myTitleView.setRightTitleColor(getResourcesColor(R.color.black));
			myTitleView.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoDetailActivity.this,
							UserInfoEditActivity.class);
					startActivity(intent);
				}
			});
		} else {
			myTitleView.setRightTitle("举报");
			myTitleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
			myTitleView.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoDetailActivity.this,
							SendReportRequestDialogAcitivity.class);
					// The reported account is sent twice, as reportAccount and as entity_id, with
					// the entity type "user".
					intent.putExtra("reportAccount", userInfo.getAccount());
					intent.putExtra("entity", "user");
					intent.putExtra("entity_id", userInfo.getAccount());
					startActivity(intent);
				}
			});
		}
		headIv = (ImageView) findViewById(R.id.img_head);
		nicknameEt = (TextView) findViewById(R.id.nickname);
		sexTv = (TextView) findViewById(R.id.sex);
		birthdayTv = (TextView) findViewById(R.id.age);
		cityTv = (TextView) findViewById(R.id.city);
		schoolTv = (TextView) findViewById(R.id.school);
		majorTv = (TextView) findViewById(R.id.major);
		jobTv = (TextView) findViewById(R.id.job);
		signatureEt = (TextView) findViewById(R.id.signature);
		phoneTv = (TextView) findViewById(R.id.phone);
		entranceTimeTv = (TextView) findViewById(R.id.entranceTime);
		roleTv = (TextView) findViewById(R.id.role);
		constellationTv = (TextView) findViewById(R.id.constellation);
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	/**
	 * Writes the fields of userInfo into the views; it runs on every resume and again after a
	 * fetch, so it must be safe to call repeatedly.
	 */
	private void initData() {
		myImageLoader.displayImageThump(userInfo.getPhoto(), headIv);
		if (MyApplication.userData != null
				&& MyApplication.userData.getAccount().equals(userInfo.getAccount())) {
			// A null or whitespace-only signature shows a default text, with one wording for your
			// own profile and another for other users.
			if (userInfo.getSignature() == null
					|| userInfo.getSignature().trim().equals("")) {
				signatureEt.setText(getResourcesString(R.string.signature_default_self));
			} else {
				signatureEt.setText(userInfo.getSignature().trim());
			}
		} else {
			if (userInfo.getSignature() == null
					|| userInfo.getSignature().trim().equals("")) {
				signatureEt.setText(getResourcesString(R.string.signature_default_ta));
			} else {
				signatureEt.setText(userInfo.getSignature().trim());
			}
		}
		nicknameEt.setText(userInfo.getNickName());
		// Sex code 1 shows 男; any other value, including 0, shows 女.
		sexTv.setText(userInfo.getSex() == 1 ? "男" : "女");
		birthdayTv.setText(userInfo.getBirthday());
		cityTv.setText(userInfo.getOrignalCity());
		if (MyApplication.userData != null
				&& MyApplication.userData.getAccount().equals(
						userInfo.getAccount())) {
			phoneTv.setText(userInfo.getPhone());
		} else {
			// Other users' phone numbers are replaced by a fixed run of asterisks, whatever the
			// real length.
			phoneTv.setText("***********");
		}
		schoolTv.setText(userInfo.getSchool());
		majorTv.setText(userInfo.getMajor().equals(Integer.valueOf(0))?"":userInfo.getMajor());
		jobTv.setText(userInfo.getJob());
		entranceTimeTv.setText(userInfo.getEntranceTime());
		constellationTv.setText(userInfo.getConstellation());
		// Role names are joined with commas and no trailing comma, so roles A, B, C give "A,B,C";
		// a null or empty list leaves roleTv unchanged, keeping any earlier text.
		String roles = "";
		if (userInfo.getRoles() != null && !userInfo.getRoles().isEmpty()
				&& userInfo.getRoles().size() > 0) {
			for (int i = 0; i < userInfo.getRoles().size(); i++) {
				RoleData roleData = userInfo.getRoles().get(i);
				roles = roles + roleData.getName();
				if (i != userInfo.getRoles().size() - 1) {
					roles = roles + ",";
				}
			}
			roleTv.setText(roles);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// For your own profile the global user replaces the passed one, is shown and is refetched,
		// so edits made in UserInfoEditActivity show on return.
		if (MyApplication.userData != null
				&& MyApplication.userData.getAccount().equals(
						userInfo.getAccount())) {
			userInfo = MyApplication.userData;
			initData();
			// The cached values are drawn first, and the fetch redraws them when its response
			// arrives.
			getUserInfo();
		} else {
			initData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-cancelled result with request code 7 reloads userInfo from this activity's own
		// "user" intent extra and redraws.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 7:
				userInfo = (UserData) getIntent().getSerializableExtra("user");
				initData();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取当前登录用户的信息，并更新当前用户的入学时间、角色和星座
	 * */
	private void getUserInfo() {
		// With no logged-in user, no request is sent and no progress dialog is shown.
		if (MyApplication.userData != null) {
			showProgressDialog();
			String[] signAuth = MyApplication.getSignAuth();
			// The URL formats GETUSERINFO with the account and the first sign token, then appends
			// the account query; the second token is passed to GsonRequest.
			StringBuffer sb = new StringBuffer(
					String.format(
							Constants.GETUSERINFO,
							MyApplication.userData.getAccount(), signAuth[0]));
			sb.append("account=").append(MyApplication.userData.getAccount());
			GsonRequest<GsonUserData> gsonRequest = new GsonRequest<GsonUserData>(
					Request.Method.GET, sb.toString(),
					GsonUserData.class, signAuth[1],
					new Response.Listener<GsonUserData>() {
						@Override
						public void onResponse(GsonUserData gsonUserData) {
							// Code 1 counts as success; only entrance time, roles and
							// constellation are copied into the global user, while the other
							// fetched fields are just displayed.
							if (gsonUserData.getCode() == 1) {
								userInfo = gsonUserData.getContent();
								MyApplication.userData.setEntranceTime(userInfo
										.getEntranceTime());
								MyApplication.userData.setRoles(userInfo
										.getRoles());
								MyApplication.userData.setConstellation(userInfo
										.getConstellation());
								initData();
							} else {
								MyApplication.getInstance().showToast(
										gsonUserData.getMsg());
							}
							// The dialog is dismissed on both the success and the error path, so
							// it never stays open after a reply.
							dismissProgressDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// The network toast appears only when the error carries a message, but
							// the dialog is dismissed either way.
							if (volleyError.getMessage() != null) {
								MyApplication.getInstance().showToast(
										R.string.network_error);
							}
							dismissProgressDialog();
						}
					});
			MyApplication.getInstance().getRequestQueue()
					.add(gsonRequest);
		}

	}

	private void backControl() {
		Intent intent = getIntent();
		// The current userInfo is put back into the launching intent and returned with code 7, so
		// the caller gets any refreshed data.
		intent.putExtra("user", userInfo);
		setResult(7, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is consumed, so the default back handling never runs and the result always
		// goes through backControl.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backControl();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
