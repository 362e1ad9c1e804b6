/*
 * Lets the signed-in user edit their profile, starting from the cached MyApplication.userData and
 * sending the result to the server. initView wires the title bar, text watchers and click
 * handlers, and initData fills both the views and the m* fields from userData. The pickers, a date
 * dialog and a crop-and-upload step update the m* fields and the matching views. On submit, verify
 * copies the view text into those fields and checks them, then a Volley POST sends them. When the
 * server returns code 1, the fields are written back into userData and saved, and the activity
 * finishes.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.RoleData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.widget.MyTitleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picked values are held in the m* fields, not read back from the views, except for nickname,
 * signature and major, which verify reads straight from their EditTexts.
 */
public class UserInfoEditActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "UserInfoEditActivity";
	/**
	 * Result code sent to the caller when the saved profile differs from what was cached before
	 * submit. An unchanged save returns RESULT_CANCELED instead.
	 */
	public static final int HAS_CHANGE = 7;
	public static final int REQUEST_CODE_GET_PHOTO = 1;
	public static final int REQUEST_CODE_CHANGE_SEX = 3;
	public static final int REQUEST_CODE_CHANGE_CITY = 4;
	public static final int REQUEST_CODE_CHANGE_SCHOOL = 5;
	public static final int REQUEST_CODE_CHANGE_JOB = 6;
	public static final int REQUEST_CODE_CHANGE_ROLE = 8;
	
	/**
	 * Request code for the photo chooser. Its result path is cropped, and the crop comes back
	 * under RESULT_PHOTO_REQUEST_CODE.
	 */
	public static final int REQUEST_IMAGE = 110;
	public static final int RESULT_PHOTO_REQUEST_CODE = 2;// 调用系统裁剪

	private MyTitleView myTitleView;
	private ImageView headIv;
	private EditText nicknameEt;
	private TextView sexTv;
	private TextView birthdayTv;
	private TextView phoneTv;
	private TextView cityTv;
	private TextView schoolTv;
	private EditText majorTv;
	private TextView jobTv;
	private EditText signatureEt;
	private TextView entranceTimeTv;
	private TextView roleTv;
	private MyImageLoader myImageLoader;
	private int mAge;
	private String mBirthday;
	private String mSchool;
	private String mSchoolId;
	private String mMajor;
	private String mJob;
	private String mJobId;
	private String mCity;
	private String mCityId;
	private String mNickName;
	private String mHeadUrl;
	private String mSex;
	private String mEntranceTime;
	private String mSignature;
	/**
	 * Roles currently marked selected. Rebuilt by initRole, cleared when sex changes, and sent as
	 * a comma-separated id list.
	 */
	private List<RoleData> mRoles = new ArrayList<RoleData>();
	/**
	 * Initial date for each picker dialog. Months are zero-based as in Calendar and DatePicker, so
	 * 1 means February until initData overwrites these.
	 */
	private int  birthYear = 1990,birthMonth = 1,birthDay = 1,entranceYear = 1990,entranceMonth = 1,entranceDay = 1;
	public static final int DATETYPE_BIRTH = 1;//出生日期
	public static final int DATETYPE_ENTRANCE = 2;//入学时间
	/**
	 * Tells the one shared MyDatePickerDialog listener whether to write the birthday or the
	 * entrance time.
	 */
	private int dateType;//日期type
	private String mOrignalProvinceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);

		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		myTitleView = (MyTitleView) findViewById(R.id.complete_title);
		myTitleView.setTitle("个人信息修改");
		myTitleView.setLeftVisibility(View.VISIBLE);
		myTitleView.setLeftImageRes(R.drawable.icon_back);
		myTitleView.setOnLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myTitleView.setRightVisibility(View.VISIBLE);
		myTitleView.setRightTitle("提交");
		myTitleView.setRightTitleColor(getResourcesColor(R.color.black));
		myTitleView.setOnRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		headIv = (ImageView) findViewById(R.id.img_head);
		nicknameEt = (EditText) findViewById(R.id.nickname);
        
        // The first edit turns the field black and right-aligned, the same look the pickers apply
        // once a value is chosen.
        nicknameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nicknameEt.setTextColor(getResourcesColor(R.color.black));
				nicknameEt.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sexTv = (TextView) findViewById(R.id.sex);
		birthdayTv = (TextView) findViewById(R.id.age);
		cityTv = (TextView) findViewById(R.id.city);
		schoolTv = (TextView) findViewById(R.id.school);
		majorTv = (EditText) findViewById(R.id.major);
		
		majorTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				majorTv.setTextColor(getResourcesColor(R.color.black));
				majorTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		jobTv = (TextView) findViewById(R.id.job);
		signatureEt = (EditText) findViewById(R.id.signature);
		signatureEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				signatureEt.setTextColor(getResourcesColor(R.color.black));
				signatureEt.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		phoneTv = (TextView) findViewById(R.id.phone);
		entranceTimeTv = (TextView) findViewById(R.id.entranceTime);
		roleTv = (TextView) findViewById(R.id.role);

		// The sex row is not registered here, so only these views reach onClick.
		headIv.setOnClickListener(this);
		birthdayTv.setOnClickListener(this);
		cityTv.setOnClickListener(this);
		schoolTv.setOnClickListener(this);
		jobTv.setOnClickListener(this);
		entranceTimeTv.setOnClickListener(this);
		roleTv.setOnClickListener(this);
		
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	/**
	 * Fills the views and the m* fields from the cached user. The fields, not the views, are what
	 * gets submitted.
	 */
	private void initData() {
		myImageLoader.displayImageThump(MyApplication.userData.getPhoto(), headIv);
		signatureEt.setText(MyApplication.userData.getSignature());
		nicknameEt.setText(MyApplication.userData.getNickName());
		sexTv.setText(MyApplication.userData.getSex() == 1 ? "男" : "女");
		birthdayTv.setText(MyApplication.userData.getBirthday());
		cityTv.setText(MyApplication.userData.getOrignalCity());
		phoneTv.setText(MyApplication.userData.getPhone());
		schoolTv.setText(MyApplication.userData.getSchool());
		majorTv.setText(MyApplication.userData.getMajor().equals(0)?"":MyApplication.userData.getMajor());
		jobTv.setText(MyApplication.userData.getJob());
		entranceTimeTv.setText(MyApplication.userData.getEntranceTime());
		
		// Runs before the m* copies because it rebuilds mRoles from userData's roles.
		initRole();
		
		mHeadUrl = MyApplication.userData.getPhoto();
		mSignature = MyApplication.userData.getSignature();
		mNickName = MyApplication.userData.getNickName();
		// mSex starts as the display label, 1 mapping to "男" and anything else to "女". getParams
		// and showRoleList later turn it into "1" or "2".
		mSex = MyApplication.userData.getSex() == 1 ? "男" : "女";
		mBirthday = MyApplication.userData.getBirthday();
		mAge = MyApplication.userData.getAge();
		mOrignalProvinceId = MyApplication.userData.getOrignalProvinceId()+"";
		mCityId = MyApplication.userData.getOrignalCityId()+"";
		mCity = MyApplication.userData.getOrignalCity();
		mSchool = MyApplication.userData.getSchool();
		mSchoolId = MyApplication.userData.getSchoolId()+"";
		
		mMajor = MyApplication.userData.getMajor();
		mJob = MyApplication.userData.getJob();
		mJobId = MyApplication.userData.getJobId()+"";
		mEntranceTime = MyApplication.userData.getEntranceTime();
		
		// Seeds the picker start dates from the stored strings. Calendar.MONTH is zero-based,
		// which is what DatePickerDialog expects, so no shift is applied here.
		Calendar calendar = DateUtils.getYMD(mBirthday);
		birthYear = calendar.get(Calendar.YEAR);
		birthMonth = calendar.get(Calendar.MONTH);
		birthDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		Calendar entranceCalendar = DateUtils.getYMD(mEntranceTime);
		entranceYear = entranceCalendar.get(Calendar.YEAR);
		entranceMonth = entranceCalendar.get(Calendar.MONTH);
		entranceDay = entranceCalendar.get(Calendar.DAY_OF_MONTH);

	}
	
	/**
	 * Joins the names of the selected roles for display. Example: roles [A selected, B not, C
	 * selected] give "A," after index 0, nothing at index 1, then "A,C" since C is the last index.
	 * The list and the view change only when the user has at least one role.
	 */
	private void initRole(){
		String roles = "";
		if(MyApplication.userData.getRoles() != null && !MyApplication.userData.getRoles().isEmpty()&&MyApplication.userData.getRoles().size()>0){
			mRoles.clear();
			for(int i=0; i<MyApplication.userData.getRoles().size(); i++){
				RoleData roleData = MyApplication.userData.getRoles().get(i);
				if(roleData.isSelected()){
					roles += roleData.getName();
					if(i != MyApplication.userData.getRoles().size()-1){
						roles += ",";
					}
					mRoles.add(roleData);
				}
			}
			roleTv.setText(roles);
			roleTv.setTextColor(getResourcesColor(R.color.black));
		}
	}
	
	/**
	 * Does nothing when verify fails. Otherwise it shows the progress dialog, and either response
	 * listener or finish dismisses it.
	 */
	private void submit(){
		if(verify()){
			showProgressDialog();
			try {
				// Element 0 is formatted into the URL along with the account, and element 1 is
				// passed to GsonRequest.
				String[] signAuth = MyApplication.getSignAuth();

				GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<GsonBaseData>(
						Method.POST, String.format(Constants.EDITUSERINFO, MyApplication.userData.getAccount(), signAuth[0]), GsonBaseData.class, signAuth[1],
						new Listener<GsonBaseData>() {

							@Override
							public void onResponse(GsonBaseData baseData) {
								
								// Compares the cached userData against the values about to be
								// applied. This must happen before the setters below, or every
								// field would match. Integer.parseInt(mSex) works because
								// getParams has already turned mSex into "1" or "2" by the time a
								// response arrives.
								boolean hasChange = false;
								if(!MyApplication.userData.getNickName().equals(mNickName) || MyApplication.userData.getSex() != Integer.parseInt(mSex) || !MyApplication.userData.getPhoto().equals(mHeadUrl) 
										|| !MyApplication.userData.getSignature().equals(mSignature) || !MyApplication.userData.getBirthday().equals(mBirthday) 
										|| MyApplication.userData.getAge() != mAge || MyApplication.userData.getOrignalProvinceId() != Integer.parseInt(mOrignalProvinceId) || MyApplication.userData.getOrignalCityId() != Integer.parseInt(mCityId) 
										|| !MyApplication.userData.getOrignalCity().equals(mCity) || !MyApplication.userData.getSchool().equals(mSchool) || MyApplication.userData.getSchoolId() != Integer.parseInt(mSchoolId) 
										|| !MyApplication.userData.getMajor().equals(mMajor) || !MyApplication.userData.getJob().equals(mJob) || MyApplication.userData.getJobId() != Integer.parseInt(mJobId)
										|| !MyApplication.userData.getEntranceTime().equals(mEntranceTime)
										|| !MyApplication.userData.getRoles().equals(mRoles)){
									hasChange = true;
								}
								
								// Only code 1 counts as success. Any other code keeps the screen
								// open and shows the server's message.
								if (baseData.getCode() == 1) {
									MyApplication.userData.setNickName(mNickName);
									MyApplication.userData.setSex(Integer.parseInt(mSex));
									MyApplication.userData.setPhoto(mHeadUrl);
									MyApplication.userData.setSignature(mSignature);
									MyApplication.userData.setBirthday(mBirthday);
									MyApplication.userData.setAge(mAge);
									MyApplication.userData.setOrignalProvinceId(Integer.parseInt(mOrignalProvinceId));
									MyApplication.userData.setOrignalCityId(Integer.parseInt(mCityId));
									MyApplication.userData.setOrignalCity(mCity);
									MyApplication.userData.setSchool(mSchool);
									MyApplication.userData.setSchoolId(Integer.parseInt(mSchoolId));
									MyApplication.userData.setMajor(mMajor);
									MyApplication.userData.setJob(mJob);
									MyApplication.userData.setJobId(Integer.parseInt(mJobId));
									MyApplication.userData.setEntranceTime(mEntranceTime);
									MyApplication.userData.setRoles(mRoles);
									// Saves the updated user so the edit survives outside this
									// process's cached copy.
									MyApplication.getInstance().saveUserInfoPreference(MyApplication.userData);
								
									// The caller receives the updated user in both cases, and the
									// result code tells it whether anything changed.
									getIntent().putExtra("user", MyApplication.userData);
									if(hasChange){
										setResult(HAS_CHANGE, getIntent());
									}else{
										setResult(RESULT_CANCELED, getIntent());
									}
									finish();
								} else {
									dismissProgressDialog();
									MyApplication.getInstance().showToast("" + baseData.getMsg());
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								dismissProgressDialog();
								// On a network or parse error the screen stays open with the
								// user's edits intact.
								MyApplication.getInstance().showToast("fail");
							}
						}) {
					@SuppressWarnings("unchecked")
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("nickName", mNickName);
						// Turns the display label into the sent code: "男" becomes "1", and any
						// other label becomes "2". Values already converted are left as they are.
						if(!mSex.equals("1") && !mSex.equals("2")){
							if(mSex.equals("男")){
								mSex = "1";
							}else{
								mSex = "2";
							}
						}
						map.put("sex", mSex);
						map.put("photo", mHeadUrl);
						// One uploaded URL is sent for every size field.
						map.put("photo150X150", mHeadUrl);
						map.put("photo100X100", mHeadUrl);
						map.put("photo50X50", mHeadUrl);
						map.put("signature", mSignature);
						map.put("birthday", mBirthday);
						map.put("age", mAge+"");
						map.put("orignalProvinceId", mOrignalProvinceId);
						map.put("orignalCityId", mCityId);
						map.put("orignalCity", mCity);
						map.put("schoolId", mSchoolId);
						map.put("school", mSchool);
						map.put("major", mMajor);
						map.put("jobId", mJobId);
						map.put("job", mJob);
						map.put("entranceTime", mEntranceTime);
						
						// Joins role ids with commas and no trailing comma. For example, ids 3 and
						// 7 give "3,7".
						String roles = "";
						for(int i=0; i<mRoles.size(); i++){
							RoleData roleData = mRoles.get(i);
							roles += roleData.getId();
							if(i != mRoles.size()-1){
								roles += ",";
							}
						}
						map.put("selectedStr", roles);
						
						return map;
					}
				};
				MyApplication.getInstance().getRequestQueue().add(gsonRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the view state into the fields and checks them in a fixed order, toasting the first
	 * failure. A picker row that still shows the placeholder blanks its field so the matching
	 * check fails. The city check covers only mCity, not the province or city ids.
	 */
	private boolean verify(){
		String defaultStr = "请选择";
		
		mNickName = nicknameEt.getText().toString().trim();
		mSex = sexTv.getText().toString().trim().equals(defaultStr) ? "" : mSex;
		mBirthday = birthdayTv.getText().toString().trim().equals(defaultStr) ? "" : mBirthday;
		mCity = cityTv.getText().toString().trim().equals(defaultStr) ? "" : mCity;
		mSchool = schoolTv.getText().toString().trim().equals(defaultStr) ? "" : mSchool;
		mSignature = signatureEt.getText().toString().trim();
		mMajor = majorTv.getText().toString().trim();
		mJob = jobTv.getText().toString().trim().equals(defaultStr) ? "" : mJob;
		mEntranceTime = entranceTimeTv.getText().toString().trim().equals(defaultStr) ? "" : mEntranceTime;
		
		// mHeadUrl starts as the cached photo, so this fails only when the user has no photo and
		// has not uploaded one.
		if(TextUtils.isEmpty(mHeadUrl)){
			MyApplication.getInstance().showToast("请上传头像");
			return false;
		}else if(TextUtils.isEmpty(mNickName)){
			MyApplication.getInstance().showToast("请输入名字");
			return false;
		}else if(!checkNameChese(mNickName)){
			MyApplication.getInstance().showToast("名字必须是汉字");
			return false;
		}else if(TextUtils.isEmpty(mSignature)){
			MyApplication.getInstance().showToast("请输入个性签名");
			return false;
		}else if(TextUtils.isEmpty(mSex)){
			MyApplication.getInstance().showToast("请选择性别");
			return false;
		}else if(TextUtils.isEmpty(mBirthday)){
			MyApplication.getInstance().showToast("请选择生日");
			return false;
		}else if(TextUtils.isEmpty(mCity)){
			MyApplication.getInstance().showToast("请选择城市");
			return false;
		}else if(TextUtils.isEmpty(mSchool)){
			MyApplication.getInstance().showToast("请选择学校");
			return false;
		}else if(TextUtils.isEmpty(mMajor)){
			MyApplication.getInstance().showToast("请选择专业");
			return false;
		}else if(TextUtils.isEmpty(mJob)){
			MyApplication.getInstance().showToast("请选择职位");
			return false;
		}else if(TextUtils.isEmpty(mJob)){
			MyApplication.getInstance().showToast("请选择职位");
			return false;
		}else if(mRoles == null || mRoles.isEmpty() || mRoles.size() < 1){
			MyApplication.getInstance().showToast("请选择个性角色");
			return false;
		}else if(TextUtils.isEmpty(mEntranceTime)){
			MyApplication.getInstance().showToast("请大学入学时间");
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onClick(View view) {
		// A single Intent is reused. Each case sets the target class, and the date and role cases
		// ignore it.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.img_head:
			// 获取图片
			intent.setClass(UserInfoEditActivity.this,SelectPhotoActivity.class);
			// Asks the chooser to return at most one image. onActivityResult uses only the first
			// path.
			intent.putExtra("isHeadImg", false);
			intent.putExtra("isNight", true);
			intent.putExtra("isMulitSeleted", true);
			intent.putExtra("maxSize", 1);
			intent.putExtra("nowSize",0);       
			startActivityForResult(intent, REQUEST_IMAGE);
			
			break;
		case R.id.sex:
			// 选择性别
			intent.setClass(UserInfoEditActivity.this, SelectInfoActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_SEX);
			break;
		// The birthday row has the id age. Both date rows share one dialog, and dateType says
		// which field the listener should fill.
		case R.id.age:
			dateType = DATETYPE_BIRTH;
			showDatePickerDialog();
			break;
		case R.id.city:
			// 选择城市
			intent.setClass(UserInfoEditActivity.this, CompleteInfoActivity.class);
			intent.putExtra("type", "province");
			startActivityForResult(intent, REQUEST_CODE_CHANGE_CITY);
			break;
		case R.id.school:
			// 选择学校
			intent.setClass(UserInfoEditActivity.this, CompleteInfoActivity.class);
			intent.putExtra("type", "school");
			startActivityForResult(intent, REQUEST_CODE_CHANGE_SCHOOL);
			break;
		case R.id.job:
			// 选择职位
			intent.setClass(UserInfoEditActivity.this, SelectInfoActivity.class);
			intent.putExtra("type", 3);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_JOB);
			break;
		case R.id.entranceTime:
			// 选择大学入学时间
			dateType = DATETYPE_ENTRANCE;
			showDatePickerDialog();
			break;
		case R.id.role:
			showRoleList();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The role dialog needs a numeric sex, so the label is converted with the same rule as
	 * getParams. This also leaves mSex as "1" or "2" afterwards.
	 */
	private void showRoleList(){
		if(!mSex.equals("1") && !mSex.equals("2")){
			if(mSex.equals("男")){
				mSex = "1";
			}else{
				mSex = "2";
			}
		}
		Intent intent = new Intent(UserInfoEditActivity.this,RoleListDialogAcitivity.class);
		intent.putExtra("sex", Integer.parseInt(mSex));
		startActivityForResult(intent, REQUEST_CODE_CHANGE_ROLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled child result is ignored for every request. Each picker case also checks its
		// own expected result code, for example 4 for the city picker, before reading the extras.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CODE_CHANGE_SEX://性别
				if (resultCode == 3	){
					// Compares the returned label with the current mSex. Any difference clears the
					// selected roles, both locally and in the cached user's list.
					if(!mSex.equals(data.getStringExtra("sex")))
					{
						//更改性别则清空角色
						MyApplication.userData.getRoles().clear();
						mRoles.clear();
						roleTv.setText("");
						
					}
					// mSex becomes the returned label again, so the sex view and the field stay in
					// step.
					mSex = data.getStringExtra("sex");
					sexTv.setText(mSex);
					sexTv.setTextColor(getResourcesColor(R.color.black));
					sexTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}
				break;
			case REQUEST_CODE_CHANGE_CITY://城市
				if (resultCode == REQUEST_CODE_CHANGE_CITY) {
					// These extras are cast to String, so the picker has to send them as strings.
					// submit later parses the ids with Integer.parseInt.
					mOrignalProvinceId = (String) data.getExtras().get("orignalProvinceId");//省份id
					mCityId = (String) data.getExtras().get("orignalCityId");
					mCity = (String) data.getExtras().get("choice");//城市名
					
					cityTv.setText(mCity);
					cityTv.setTextColor(getResourcesColor(R.color.black));
					cityTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}

				break;
			case REQUEST_CODE_CHANGE_SCHOOL://学校
				if (resultCode == 5) {
					mSchool = (String) data.getExtras().get("choice");
					mSchoolId = (String) data.getExtras().get("schoolId");
					schoolTv.setText(mSchool);
					schoolTv.setTextColor(getResourcesColor(R.color.black));
					schoolTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}

				break;
			case REQUEST_CODE_CHANGE_JOB://职位
				if (resultCode == 6) {
					mJob = (String) data.getExtras().get("job");
					mJobId = (String) data.getExtras().get("jobId");
					jobTv.setText(mJob);
					jobTv.setTextColor(getResourcesColor(R.color.black));
					jobTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}
				
				break;
				
			// The crop result itself is ignored apart from the null check. getImageToView reads
			// the cropped image from the temp file that startPhotoZoom named.
			case RESULT_PHOTO_REQUEST_CODE://裁剪结果
				if (data != null){
					getImageToView(data);//更改头像
				}

				break;
				
			case REQUEST_IMAGE://选图返回
				try{				
					// Only the first chosen path is cropped. A missing list or an empty list
					// throws and is caught below.
					ArrayList<String> imgs=data.getStringArrayListExtra("data");
					File tempFile = new File(imgs.get(0));
					startPhotoZoom(Uri.fromFile(tempFile));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					System.gc();
					MyApplication.getInstance().showToast("上传图片太大了");
				}
				
				break;
			// Only the result code is checked, since initRole reads the selection back from
			// MyApplication.userData, where the role dialog's choice is expected to be.
			case REQUEST_CODE_CHANGE_ROLE:
				initRole();
				break;
			// Handles a single path returned in photo_path, sent through the same crop step as the
			// chooser.
			case REQUEST_CODE_GET_PHOTO:
				try{				    
					String picPath=data.getStringExtra("photo_path");
					File tempFile =new File(picPath);
					startPhotoZoom(Uri.fromFile(tempFile));
				} catch (Exception e) {
					e.printStackTrace();
				}catch(OutOfMemoryError e){
					System.gc();
					MyApplication.getInstance().showToast("上传图片太大了");
				} 
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 修改头像裁剪
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks an external crop activity for a square crop. The result is written to a file and
		// reported back under RESULT_PHOTO_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		// This fixed file is shared with getImageToView, which decodes the same path.
		intent.putExtra("output", Uri.fromFile(new File("/mnt/sdcard/love_temp.png")));
		intent.putExtra("outputFormat", "PNG");
		// With return-data false the bitmap does not travel in the Intent, which keeps large
		// images out of the result.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, RESULT_PHOTO_REQUEST_CODE);
	}

	/**
	 * 头像上传完成后保存头像地址并显示
	 */
	Handler uploadImageHandler = new Handler() {
		// Receives the uploaded image URL in msg.obj. It becomes the new head photo only in the
		// fields and the view, and reaches the server on the next submit.
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			final String imageUrl = (String) msg.obj;
			mHeadUrl= imageUrl;
			myImageLoader.displayImageThump(imageUrl, headIv);
		}
	};

	/*
	 * 读取裁剪后的图片并上传
	 */
	private void getImageToView(Intent data) {
			// A file that cannot be decoded gives a null bitmap. Nothing is uploaded then, and no
			// progress dialog is shown.
			String url ="/mnt/sdcard/love_temp.png";
			Bitmap bitmap = BitmapFactory.decodeFile(url);
			if (bitmap != null) {
				showProgressDialog();
				// The upload reports back through uploadImageHandler, which dismisses the progress
				// dialog shown just above.
				CommonHttp.uploadImages(bitmap, 0, uploadImageHandler);
			}
	}

	/**
	 * Opens the dialog at the stored date for the current dateType. The start dates are updated on
	 * every pick, so reopening shows the last choice.
	 */
	private void showDatePickerDialog(){
		 DatePickerDialog mDatePicker;
		 if(dateType == DATETYPE_BIRTH){
			  mDatePicker=new DatePickerDialog(this, new MyDatePickerDialog(), birthYear, birthMonth, birthDay);
		 }else{
			  mDatePicker=new DatePickerDialog(this, new MyDatePickerDialog(), entranceYear, entranceMonth, entranceDay);
		 }
		    
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
         DatePicker datePicker = mDatePicker.getDatePicker();
         // Formats today and parses it back, giving a limit at the start of the current day so
         // that future dates cannot be chosen.
         datePicker.setMaxDate(DateUtils.transferStringDateToLong("yyyy-MM-dd", sdf.format(new Date())));
         mDatePicker.show();
 }
	
	/**
	 * Shared by both date rows. dateType, set in onClick before the dialog opens, picks which
	 * fields are updated.
	 */
	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if(dateType == DATETYPE_BIRTH){
				birthYear = year;
				birthMonth = monthOfYear;
				birthDay = dayOfMonth;
				SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");  
			    try {					    
			    	// The picker month is zero-based, so it is shifted by one and zero-padded. For
			    	// example, 1995, month 2, day 7 gives "1995-03-07". Reparsing that string with
			    	// the same pattern gives the Date that DateUtils.getAge uses to work out mAge.
			    	mBirthday = year+"-"+String.format("%02d",(monthOfYear+1))+"-"+String.format("%02d",dayOfMonth);
			    	Date mydate = myFormatter.parse(mBirthday);
			    	mAge = DateUtils.getAge(mydate);
			    	birthdayTv.setText(mBirthday);
			    	birthdayTv.setTextColor(getResourcesColor(R.color.black));
			    	birthdayTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}else{
				// Entrance time stores only the formatted date, and no age is derived from it.
				entranceYear = year;
				entranceMonth = monthOfYear;
				entranceDay = dayOfMonth;
				
				try {					    
					mEntranceTime = year+"-"+String.format("%02d",(monthOfYear+1))+"-"+String.format("%02d",dayOfMonth);
			    	entranceTimeTv.setText(mEntranceTime);
			    	entranceTimeTv.setTextColor(getResourcesColor(R.color.black));
			    	entranceTimeTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Counts as Chinese any character from the CJK ideograph, extension A and compatibility
	 * blocks, as well as general punctuation, CJK symbols and punctuation, and halfwidth and
	 * fullwidth forms. Fullwidth Latin letters therefore pass too.
	 */
	public boolean isChinese(char c){//判断字符是否属于中文字符块
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if(ub==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub==Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub==Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub==Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub==Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
		{
		                return true;
		}
		return false;
	}

	/**
	 * Returns true only when every character passes isChinese, and stops at the first failure. An
	 * empty name returns true, so verify checks emptiness first.
	 */
	public boolean checkNameChese(String name){
		  boolean res=true;
		  char[] cTemp = name.toCharArray();
		  for(int i=0;i<name.length();i++){
		    if(!isChinese(cTemp[i])){
		      res=false;
		      break;
		    }
		  }
		  return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any keyboard left open by the three EditTexts after the base teardown has run.
		hideSoftKeyboard();
	}


}
