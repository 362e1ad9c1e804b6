/*
 * Shows one of three pick-panels in a dialog-style screen, chosen by the integer "type" extra: a
 * photo source picker (1), a sex picker (2) or a job list loaded from the server (3); any other
 * value closes it at once. Each panel writes its choice into the launching intent and closes with
 * its own result code: 3 for sex, 6 for job, 110 for a multi-image list and RESULT_OK for a single
 * photo path. Photo picks go out through startActivityForResult and come back through
 * onActivityResult and doPhoto. The camera target URI is kept across recreation through the
 * saved-instance bundle.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.SelectInfoAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.CompleteInfoData;
import com.garrovia.love.model.CompleteInfoDataContent;
import com.wq.photo.MediaChoseActivity;
import com.wq.photo.widget.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择照片，性别，工作
 * Activity自己没有的话，intent.getIntExtra("type", 0)会一直传0
 *
 */
public class SelectInfoActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_take_photo;
	private Button btn_pick_photo;
	private Button btn_cancel;
	/**
	 * MediaStore URI that the camera writes into, or the URI of the gallery pick; doPhoto reads
	 * the file path from it.
	 */
	private Uri photoUri;
	
	private Button btn_sex_all;
	private Button btn_male;
	private Button btn_female;
	
	/**
	 * 1 photo, 2 sex, 3 job, taken from the launching intent in onCreate.
	 */
	private int type = 0;
	/**
	 * Server job list plus an appended "取消" row; onItemClick indexes it by list position.
	 */
	private List<CompleteInfoData> jobList;
	private ListView jobLv;
	private SelectInfoAdapter selectInfoAdapter;
	File currentfile;
	private String picPath;
	/**
	 * The launching intent, reused as the result intent so the caller gets its own extras back
	 * along with the choice.
	 */
	private Intent lastIntent;
	/**
	 * Upper limit passed to the multi-image chooser, set in initPhoto.
	 */
	private int totalSize;
	public static final String KEY_PHOTO_PATH = "photo_path"; 
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2; 
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int REQUEST_IMAGE = 110;
	
	private boolean isMulitSeleted;	
	private boolean isHeadImg;
	private boolean isNight;
	private int nowSize;
	private Boolean hasAllSex;

	private Button sex_cancel;
	private LinearLayout photo_layout;
	private LinearLayout sex_layout;
	private LinearLayout job_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera target URI so a result that arrives after the activity was
			// recreated can still be resolved.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		
		setContentView(R.layout.activity_select_info);
		lastIntent = getIntent();
		type = lastIntent.getIntExtra("type", 0);

		photo_layout = (LinearLayout)findViewById(R.id.photo_layout);
		sex_layout = (LinearLayout)findViewById(R.id.sex_layout);
		job_layout = (LinearLayout)findViewById(R.id.job_layout);

		selectInfoAdapter = new SelectInfoAdapter(this);
		jobLv = (ListView) findViewById(R.id.job_listview);
		jobLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CompleteInfoData completeInfoData = jobList.get(position);
				// The appended sentinel row is matched by name, so picking it closes without a
				// result.
				if(completeInfoData.getName().equals("取消")) {
					finish();
				} else {
					lastIntent.putExtra("jobId", completeInfoData.getId());
					lastIntent.putExtra("job", completeInfoData.getName());
					setResult(6, lastIntent);
					finish();
				}
			}
		});
		// The adapter starts empty; rows appear only after getJobList succeeds.
		jobLv.setAdapter(selectInfoAdapter);
		
		switch (type) { 
			case 0:
				finish();
				break;
			case 1:
				initPhoto();
				break;
			case 2:
				initSex();
				break;
			case 3:
				initJob();
				break;
		}
	}

	private void initPhoto() {
		photo_layout.setVisibility(View.VISIBLE);
		sex_layout.setVisibility(View.GONE);
		job_layout.setVisibility(View.GONE);
		
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		// Photo options come from the caller; isHeadImg defaults to true, so without the extra the
		// system picker is used.
		isMulitSeleted = lastIntent.getBooleanExtra("isMulitSeleted", false);
		isHeadImg = lastIntent.getBooleanExtra("isHeadImg", true);
		isNight = lastIntent.getBooleanExtra("isNight", false);
		nowSize = lastIntent.getIntExtra("nowSize", 0);
		// Slots left for the chooser; for example nowSize 3 gives 6 with isNight and 5 without. A
		// nowSize above the base gives a negative count.
		if (isNight) {
			totalSize = 9 - nowSize;
		} else {
			totalSize = 8 - nowSize;
		}
		
		
		//多选时不提供拍照
		if(isMulitSeleted) {
			btn_take_photo.setVisibility(View.GONE);
		} else {
			btn_take_photo.setVisibility(View.VISIBLE);
			btn_take_photo.setOnClickListener(this);
		}
		
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

    private void initSex() {
    	photo_layout.setVisibility(View.GONE);
		sex_layout.setVisibility(View.VISIBLE);
		job_layout.setVisibility(View.GONE);
		
		btn_sex_all = (Button) findViewById(R.id.btn_sex_all);
		btn_male = (Button) findViewById(R.id.btn_male);
		btn_female = (Button) findViewById(R.id.btn_female);
		sex_cancel = (Button) findViewById(R.id.sex_cancel);
		
		btn_male.setOnClickListener(this);
		btn_female.setOnClickListener(this);
		sex_cancel.setOnClickListener(this);
		
		//只有intent传了hasAllSex时才根据其值显示或隐藏btn_sex_all
		if(getIntent().hasExtra("hasAllSex")) {
			// The false default is never used here because hasExtra was checked first; when the
			// extra is absent the button keeps its layout visibility and gets no click listener.
			hasAllSex = getIntent().getBooleanExtra("hasAllSex", false);
			if(hasAllSex){
				btn_sex_all.setVisibility(View.VISIBLE);
				btn_sex_all.setOnClickListener(this);
			} else {
				btn_sex_all.setVisibility(View.GONE);
				btn_sex_all.setOnClickListener(null);
			}
		}
	}

	private void initJob() {
		photo_layout.setVisibility(View.GONE);
		sex_layout.setVisibility(View.GONE);
		job_layout.setVisibility(View.VISIBLE);
		getJobList();
	}

	@Override
	public void onClick(View v) {
		// Sex results all use result code 3 and differ only in the "sex" extra; both cancel
		// buttons close without setting a result.
		switch (v.getId()) {
	    case R.id.btn_take_photo:
	    	takePhoto();
	    	break;
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		case R.id.sex_cancel:
		case R.id.btn_cancel:
			finish();
			break;
			
		case R.id.btn_sex_all: // 全部
			lastIntent.putExtra("sex", "全部");
			setResult(3, lastIntent);
			finish();
			break;
		case R.id.btn_male: // 男
			lastIntent.putExtra("sex", "男");
			setResult(3, lastIntent);
			finish();
			break;
			
		case R.id.btn_female: // 女
			lastIntent.putExtra("sex", "女");
			setResult(3, lastIntent);
			finish();
			break;
		}
	}
	
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	// 判断内存卡是否存在
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty image row and gives its URI to the camera as the output target, so
			// the picture lands in that row.
			photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); 
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);	// 采用ForResult打开
		} else {
			Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	public File getTempFile() {
		// Builds a DCIM path named "IMG_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg"; only the
		// File object is made, nothing is written to disk.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date(System.currentTimeMillis());
		String timeStamp = dateFormat.format(date); 
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_" + timeStamp + ".jpg");
	}

	private void pickPhoto() {
		// The avatar path uses the system single-image picker (result code 2); otherwise the
		// in-app chooser runs in mode 1 with the slot limit from initPhoto (result code 110).
		if(isHeadImg) { // 从个人头像修改
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO); // 采用ForResult打开
		} else {
			Intent intent = new Intent(this, MediaChoseActivity.class);
			intent.putExtra("chose_mode", 1);
			intent.putExtra("max_chose_count", totalSize);	// 设置最多可选张数
			startActivityForResult(intent, REQUEST_IMAGE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reaching the activity's own touch handling closes it with no result.
		finish();
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera or picker, are dropped and the
		// panel stays open.
		if(resultCode == RESULT_OK){
			doPhoto(requestCode, data);	// 选择图片
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(int requestCode, Intent data) {
		// A multi-select result is passed straight back as the "data" string list under result
		// code 110; an empty list leaves the panel open.
		if(requestCode == REQUEST_IMAGE) {
			if(data == null) {
				Toast.makeText(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			} else {
				ArrayList<String> imgs = data.getStringArrayListExtra("data");
				if(imgs.isEmpty() || imgs.size() <= 0) {
				} else {
					lastIntent.putStringArrayListExtra("data", imgs);
					setResult(REQUEST_IMAGE, lastIntent);
					finish();
				}
			}
		} else {// 如果是图库选择返回
			if(requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if(data == null) {
					Toast.makeText(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
					return;
				}
				// Gallery path: the picked content URI replaces photoUri and is resolved to a file
				// path below.
				photoUri = data.getData();
				if(photoUri == null ) {
					Toast.makeText(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {	// 如果拍照选择
				// Camera path: when the newest media image is a different row from photoUri, that
				// newest row is deleted; a zero id or a match leaves everything untouched.
				int photoid = new FileUtil(this).getLatestImageId();	// 拍照后删除自动保存到相册的副本（最新一张就是这张照片时不删）
				if (photoid != 0 && photoid != ContentUris.parseId(photoUri)) {
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver cr = this.getContentResolver();
				cr.delete(uri, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(photoid)});
				}
			}
			String[] projection = {MediaStore.Images.Media.DATA};	// 将图片URI转换成存储路径
			// Reads the DATA column of the first row to turn the URI into a file path;
			// managedQuery ties the cursor's lifetime to this activity.
			Cursor cursor = managedQuery(photoUri, projection, null, null, null);	
			if(cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);	// 获取照片路径
			}
			// A resolved path is returned as KEY_PHOTO_PATH with RESULT_OK; otherwise a toast is
			// shown and the panel stays open.
			if(picPath != null) {
				lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
				setResult(RESULT_OK, lastIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "选择图片文件不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 获取职业列表
	 */
	private void getJobList() {
		// GET request with no parameters; the progress dialog is dismissed in both the success and
		// the error callback.
		showProgressDialog();
		GsonRequest<CompleteInfoDataContent> gsonRequest = new GsonRequest<CompleteInfoDataContent>(Request.Method.GET, Constants.GETJOB, CompleteInfoDataContent.class, null, new Response.Listener<CompleteInfoDataContent>() {
			@Override
			public void onResponse(CompleteInfoDataContent baseData) {
				dismissProgressDialog();
				// Code 1 means success; the adapter's rows are cleared before the new list and the
				// "取消" sentinel (id and name both "取消") are added, so a reload does not duplicate
				// entries.
				if(baseData.getCode() == 1) {
					selectInfoAdapter.getData().clear();
					jobList = baseData.getContent();
					CompleteInfoData completeInfoData = new CompleteInfoData();
					completeInfoData.setId("取消");
					completeInfoData.setName("取消");
					jobList.add(completeInfoData);
					selectInfoAdapter.addAll(jobList);
				} else {
					// The empty-string concatenation turns the message into a String even when it
					// is null.
					MyApplication.getInstance().showToast(""+baseData.getMsg());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgressDialog();
				MyApplication.getInstance().showToast(getString(R.string.network_error));
			}
		});
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}
	
}
