/*
 * Edits an existing group's name, description, cover image and short voice clip, then posts the
 * changes and hands the updated GroupData back to the caller. Holding the microphone button
 * records into a raw file that the recorder utility turns into an MP3, and one Handler drives both
 * the one-second recording count-up and the playback count-down through the shared timeUsedInsec
 * counter. canSend re-checks the done button after every change to text, image or voice. On done,
 * a new local recording is uploaded first and its returned URL is then sent with the other fields
 * by submitDynamic; without one, the existing voice URL is sent unchanged.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMGroupManager;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.http.MultipartRequest;
import com.garrovia.love.http.MultipartRequestParams;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.GroupData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.AudioRecorder2Mp3Util;
import com.garrovia.love.widget.CircleImageView;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.RoundProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 语音动态编辑
 */
public class VoiceDynamicEditActivity extends BaseActivity {

	public static final int TO_SELECT_PHOTO = 1024;
	/**
	 * Request code for the photo picker started in showDialog; onActivityResult only reacts to
	 * this code.
	 */
	public static final int REQUEST_IMAGE = 110;
	private static final String TAG = "VoiceDynamic";
	private String channelId;

	private MyTitleView titleView;
	private InputMethodManager manager;
	private EditText mGroupNameEt;
	private EditText mGroupInfoEt;
	private LinearLayout ll_voice_control;
	private LinearLayout ll_voice_recontrol;

	private ImageView iv_voice;
	private CircleImageView civ_grouppic;
	/**
	 * Image value sent as "images"; it starts as the group's current images and is replaced by the
	 * upload result, and null keeps the done button disabled.
	 */
	private String mImages = null;
	private GroupData mGroupData;
	private MyImageLoader myImageLoader;
	private MediaPlayer mPlayer = null;
	/**
	 * Set after the first recording so that later recordings clear the utility's old files before
	 * starting.
	 */
	private boolean canClean = false;
	private boolean isRecording = false;
	private boolean isPlaying = false;
	private TextView tv_time;
	private TextView tv_hint;
	private TextView tv_timeplay;
	private ImageView iv_voice_left, iv_voice_right;
	private RoundProgressBar iv_voice_play;
	private TextView iv_voice_re;
	/**
	 * Recording cap in seconds; the tick handler stops recording once timeUsedInsec reaches it.
	 */
	private int maxTime = 30;
	private AudioRecorder2Mp3Util audioUtil = null;

	private String recordName;

	/**
	 * Absolute path of the raw PCM file the utility writes before converting it to recordName.
	 */
	private String rawRecordName;

	private String currentRecName;// 当前录音文件的名称
	int windowWidth;
	private String timeUsed;
	/**
	 * Shared second counter: recording counts it up from 0, playback sets it to totalTime and
	 * counts it down to 0.
	 */
	private int timeUsedInsec;
	/**
	 * Remote voice address from the group data or from voiceUpload; used for playback when there
	 * is no local recording.
	 */
	private String voiceUrl;
	/**
	 * Voice length in seconds, sent as voiceDuration and used to size playback progress steps.
	 */
	private int totalTime;

	/**
	 * Receives the upload result from CommonHttp.uploadImages; msg.obj is taken as the new image
	 * string, then the thumbnail and done button are refreshed.
	 */
	Handler uploadImagesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mImages = (String) msg.obj;
			myImageLoader.displayImageThump(mImages, civ_grouppic);
			canSend();
		}
	};

	private Handler uiHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// What 1 is the recording tick, 2 the playback tick, 3 the delayed return to the
			// record controls after a too-short take; ticks 1 and 2 reschedule themselves every
			// 1000 ms until their limit.
			switch (msg.what) {
			case 1:
				// Example: after the 30th tick timeUsedInsec is 30, so the next tick shows the
				// full-time toast and stops recording instead of rescheduling.
				if (timeUsedInsec < maxTime) {
					addTimeUsed();
					updateClockUI();
					uiHandle.sendEmptyMessageDelayed(1, 1000);
				} else {
					MyApplication.getInstance().showToast("已录满30s");
					stopRecord();
				}

				break;
			case 2:
				// Counts down until 0; the tick that finds 0 ends playback, so a 7 second clip
				// stops on the eighth tick.
				if (timeUsedInsec > 0) {
					delTimeUsed();
					updatePlayUI();
					uiHandle.sendEmptyMessageDelayed(2, 1000);
				} else {
					stopPlay();
				}

				break;
			case 3:
				initRecord();
				break;
			default:
				break;
			}
		}

	};

	private long lastDownTime;

	private int touchTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_edit);
		// The caller must pass a GroupData under "mGroupData"; every later step reads it.
		mGroupData = (GroupData) getIntent().getExtras().get("mGroupData");
		windowWidth = DensityUtil.decodeDisplayMetrics(this)[0];
		myImageLoader = new MyImageLoader(R.drawable.icon_add_photo_1);
		channelId = getIntent().getStringExtra("channelId");
		initView();
		initData();
	}

	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.titleview);
		titleView.setLeftVisibility(View.VISIBLE);
		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView.setTitle("创建群组");
		titleView.setRightTextVisibility(View.VISIBLE);
		titleView.setRightTitle("完成");
		// The done button starts disabled and grey; canSend enables it once all fields are filled.
		titleView.setRightTitleClickable(false);
		titleView.setRightTitleColor(getResourcesColor(R.color.item_gray));
		titleView.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果录制过语音 做语音上传
				if (recordName != null) {
					voiceUpload();
				} else {
					submitDynamic(mGroupData.getId());
				}

			}
		});

		mGroupInfoEt = (EditText) findViewById(R.id.et_groupinfo);
		// Caps the field width at a third of the screen, e.g. 360 px on a 1080 px wide display.
		mGroupInfoEt.setMaxWidth(windowWidth / 3);
		mGroupInfoEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				canSend();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mGroupNameEt = (EditText) findViewById(R.id.et_groupname);
		mGroupNameEt.setMaxWidth(windowWidth / 3);
		mGroupNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				canSend();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));

		civ_grouppic = (CircleImageView) findViewById(R.id.civ_grouppic);
		civ_grouppic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setVisibility(View.INVISIBLE);
		iv_voice_left = (ImageView) findViewById(R.id.iv_voice_left);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		iv_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press-and-hold recording: down always tries to start, and up only stops if
				// startRecord succeeded and set isRecording.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;

				case MotionEvent.ACTION_UP:
					if (isRecording) {
						stopRecord();
					}
					break;
				default:
					break;
				}
				// Returning true consumes the whole gesture so the up event reaches this listener.
				return true;
			}
		});
		iv_voice_right = (ImageView) findViewById(R.id.iv_voice_right);
		ll_voice_control = (LinearLayout) findViewById(R.id.ll_voice_control);
		ll_voice_recontrol = (LinearLayout) findViewById(R.id.ll_voice_recontrol);
		ll_voice_control.setVisibility(View.GONE);
		ll_voice_recontrol.setVisibility(View.VISIBLE);
		tv_hint = (TextView) findViewById(R.id.tv_hint);

		iv_voice_play = (RoundProgressBar) findViewById(R.id.iv_voice_play);

		iv_voice_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlaying) {
					stopPlay();
				} else {
					startPlay();
				}
			}

		});

		iv_voice_re = (TextView) findViewById(R.id.iv_voice_re);
		iv_voice_re.setOnClickListener(new View.OnClickListener() {
			// Re-record: stops playback, shows the record controls again, deletes the previous
			// local MP3 and resets the counter.
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					stopPlay();
				}
				initRecord();
				// 重新录音的时候 把之前录的删除
				if (recordName != null) {
					delFile(recordName);
				}

				timeUsedInsec = 0;
				recordName = null;
			}
		});
		tv_timeplay = (TextView) findViewById(R.id.tv_timeplay);
	}

	private void initData() {
		// Starts from the group's saved values so an untouched form submits the current data.
		this.mImages = mGroupData.getImages();
		myImageLoader.displayImageThump(mGroupData.getImages(), civ_grouppic);
		mGroupNameEt.setText(mGroupData.getName());
		mGroupNameEt.setSelection(mGroupData.getName().length());
		mGroupInfoEt.setText(mGroupData.getContent());
		mGroupInfoEt.setSelection(mGroupData.getContent().length());
		totalTime = mGroupData.getVoiceDuration();
		voiceUrl = mGroupData.getVoice();
		// Shows the playback controls for the existing voice before any new recording.
		initPlay();
		canSend();
	}

	private void submitDynamic(String id) {
		showProgressDialog();
		String[] signAuth = MyApplication.getInstance().getSignAuth();
		// The URL is built from the group id and the first sign value; the second one is handed to
		// the request.
		StringBuffer sb = new StringBuffer(String.format(
				Constants.MODIFYGROUP, id, signAuth[0]));
		GsonRequest<BaseData> request = new GsonRequest<BaseData>(Request.Method.POST, sb.toString(),
				BaseData.class, signAuth[1], new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData info) {
						// Code 1 is success: the local GroupData is updated with the sent values
						// so the caller sees them via backControl.
						if (info.getCode() == 1) {
							dismissProgressDialog();
							MyApplication.getInstance().showToast("语音信息修改成功");
							mGroupData.setName(mGroupNameEt.getText().toString().trim());
							mGroupData.setContent(mGroupInfoEt.getText().toString().trim());
							mGroupData.setVoice(voiceUrl);
							mGroupData.setVoiceDuration(totalTime);
							mGroupData.setImages(mImages);
							// The chat group is renamed to match; a failure here is ignored so the
							// result still returns to the caller.
							try {
								EMGroupManager.getInstance().changeGroupName(id, mGroupData.getName());
							} catch (Exception e) {
							}
							backControl();
						} else {
							dismissProgressDialog();
							MyApplication.getInstance().showToast(info.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						showVolleyError(volleyError.getMessage());
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("name", mGroupNameEt.getText().toString().trim());
						params.put("content", mGroupInfoEt.getText().toString().trim());
						params.put("voice", voiceUrl);
						params.put("voiceDuration", totalTime + "");
						params.put("images", mImages);
						return params;
					}
				};

		MyApplication.getInstance().getRequestQueue().add(request);
	}

	private void showDialog() {
		// 不跳自带相册 跳转自定义相册
		Intent inten = new Intent(VoiceDynamicEditActivity.this, SelectPhotoActivity.class);
		inten.putExtra("isHeadImg", false);
		inten.putExtra("isNight", true);
		// Lets the picker return a list but limits it to one image.
		inten.putExtra("isMulitSeleted", true);
		inten.putExtra("maxSize", 1);
		inten.putExtra("nowSize", 0);
		startActivityForResult(inten, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case REQUEST_IMAGE:

				try {
					// The picker returns image paths under "data"; the upload result comes back
					// through uploadImagesHandler, which also closes the progress dialog.
					ArrayList<String> mImageList = data.getStringArrayListExtra("data");
					showProgressDialog();
					CommonHttp.uploadImages(mImageList, 3, uploadImagesHandler);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					System.gc();
					MyApplication.getInstance().showToast("上传图片太大了");
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is always routed through backControl, so the caller always receives the HAS_CHANGE
		// result with the current GroupData.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			backControl();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void backControl() {
		// Reuses the launching intent so its other extras travel back with the updated group.
		Intent intent = getIntent();
		intent.putExtra("mGroupData", mGroupData);
		setResult(GroupMemberActivity.HAS_CHANGE, intent);
		finish();
	}

	public void onPhotoClick(View v) {
		showDialog();
	}

	/**
	 * 获取音频文件的存储路径
	 */
	private File getCurrentVoicePath(String path) {
		return new File(MyApplication.getInstance().getVoiceStore(null), path);
	}

	private void startRecord() {
		try {
			// The raw and MP3 names each come from their own currentTimeMillis call, so their
			// numbers can differ.
			currentRecName = System.currentTimeMillis() + ".raw";
			File rawRecord = getCurrentVoicePath(currentRecName);
			rawRecordName = rawRecord.getAbsolutePath();
			currentRecName = System.currentTimeMillis() + ".mp3";
			File mp3Record = getCurrentVoicePath(currentRecName);
			recordName = mp3Record.getAbsolutePath();
			// The utility is created with the paths only when absent; stopRecord nulls it, so each
			// new take normally gets a fresh one with the new paths.
			if (audioUtil == null) {
				// 实例化录音工具
				audioUtil = new AudioRecorder2Mp3Util(null, rawRecordName, recordName);
			}
			if (canClean) {
				audioUtil.cleanFile(3);
			}
			startAnim();
			audioUtil.startRecording();
			iv_voice.setImageResource(R.drawable.btn_record_1);
			canClean = true;
			// Drops any pending tick before scheduling a new one so only one count-up runs.
			uiHandle.removeMessages(1);
			startTime();
			// Set last, so a failure above leaves isRecording false and the touch up event does
			// nothing.
			isRecording = true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请先开启录音权限", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		stopAnim();
		// Stops capture and converts the raw file to the MP3 at recordName before the utility is
		// closed and released.
		audioUtil.stopRecordingAndConvertFile();
		audioUtil.cleanFile(1);
		audioUtil.close();
		audioUtil = null;
		isRecording = false;
		isPlaying = false;
		uiHandle.removeMessages(1);
		iv_voice.setImageResource(R.drawable.btn_record_2);
		// Takes of 2 seconds or less are rejected; 3 seconds or more become the new totalTime.
		if (judgeVoice()) {
			this.totalTime = this.timeUsedInsec;
			MyApplication.getInstance().showToast("录制完成");
			initPlay();
		} else {
			MyApplication.getInstance().showToast("录制时间过短，请重新录制");
			tv_time.setText("");
			timeUsedInsec = 0;
			if (recordName != null) {
				delFile(recordName);
			}
			recordName = null;
			// Returns to the record controls one second later through message 3.
			uiHandle.sendEmptyMessageDelayed(3, 1000);
		}
	}

	private void startPlay() {
		// Nothing to play when there is neither a local take nor a remote voice.
		if (recordName == null && voiceUrl == null) {
			return;
		}
		this.timeUsedInsec = this.totalTime;
		mPlayer = new MediaPlayer();
		tv_hint.setText("点击停止");
		tv_timeplay.setText(totalTime + "″");
		iv_voice_play.setBackgroundResource(R.drawable.btn_voice_stop);
		try {
			// A new local recording takes priority over the saved remote voice.
			if (recordName != null) {
				mPlayer.setDataSource(recordName);
			} else {
				mPlayer.setDataSource(voiceUrl);
			}
			// prepare runs synchronously on this thread, so a remote URL is fetched before
			// playback starts.
			mPlayer.prepare();
			mPlayer.start();
			uiHandle.removeMessages(2);
			startPlayVoice();

		} catch (IOException e) {
		}
		isPlaying = true;
	}

	private void stopPlay() {
		// Resets the ring and the counter display to the idle state.
		progress = 0;
		iv_voice_play.setProgress(progress);
		tv_hint.setText("点击播放");
		mPlayer.release();
		mPlayer = null;
		uiHandle.removeMessages(2);
		isPlaying = false;
		tv_timeplay.setText(totalTime + "″");
		iv_voice_play.setBackgroundResource(R.drawable.btn_voice_play);
	}

	public static boolean delFile(String filePath) {
		File file = new File(filePath);
		// A missing file counts as deleted, so this returns true; otherwise it returns the result
		// of File.delete.
		if (!file.exists()) {
			return true;
		} else {
			return file.delete();
		}
	}

	/**
	 * 显示计时ui
	 */
	private void updateClockUI() {
		tv_time.setVisibility(View.VISIBLE);
		tv_time.setText(String.format(getResourcesString(R.string.time_type), "" + timeUsedInsec));
	}

	public void addTimeUsed() {
		timeUsedInsec++;
		timeUsed = getSec() + "″";

	}

	private int progress = 0;

	private void updatePlayUI() {
		// The final tick sets 100 so the ring completes despite integer steps; e.g. totalTime 7
		// gives steps of 100 / 7 = 14, reaching 84 before the jump to 100.
		if (this.timeUsedInsec == 0) {
			progress = 100;
		} else {
			progress = this.progress + 100 / totalTime;
		}
		iv_voice_play.setProgress(progress);
		tv_timeplay.setText(String.format(getResourcesString(R.string.time_type), "" + timeUsedInsec));
	}

	public void delTimeUsed() {
		timeUsedInsec--;
		timeUsed = getSec() + "″";

	}

	public CharSequence getSec() {
		// Seconds within a minute, e.g. 75 gives 15; recordings stop at 30 so the value is usually
		// unchanged.
		int sec = timeUsedInsec % 60;
		return String.valueOf(sec);
	}

	private void startTime() {
		uiHandle.sendEmptyMessageDelayed(1, 1000);

	}

	private void startPlayVoice() {
		uiHandle.sendEmptyMessageDelayed(2, 1000);

	}

	/**
	 * 调用动画开始播放
	 */
	private void startAnim() {
		iv_voice_left.setImageResource(R.anim.voice_left_anim);
		iv_voice_right.setImageResource(R.anim.voice_right_anim);
		AnimationDrawable animLeft = (AnimationDrawable) iv_voice_left.getDrawable();
		animLeft.start();
		AnimationDrawable animRight = (AnimationDrawable) iv_voice_right.getDrawable();
		animRight.start();
	}

	/**
	 * 停止动画
	 */
	private void stopAnim() {
		AnimationDrawable animLeft = (AnimationDrawable) iv_voice_left.getDrawable();
		animLeft.stop();
		AnimationDrawable animRight = (AnimationDrawable) iv_voice_right.getDrawable();
		animRight.stop();
		iv_voice_left.setImageResource(R.drawable.pic_voice_left_null);
		iv_voice_right.setImageResource(R.drawable.pic_voice_right_null);
	}

	/**
	 * 活动一旦停止 就把所有要停止的功能停止 1播放 2录音
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends playback and recording so the player and recorder are released.
		if (isPlaying) {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					stopPlay();
					isPlaying = false;
				}
			}
		}
		if (isRecording) {
			if (audioUtil != null) {
				stopRecord();
				isRecording = false;
			}
		}

	}

	private void canSend() {
		// Done stays disabled unless there is a voice (remote or local), an image value and
		// non-blank name and description.
		if (((voiceUrl == null) && (recordName == null)) || (mImages == null)
				|| (mGroupNameEt.getText().toString().trim().equals(""))
				|| (mGroupInfoEt.getText().toString().trim().equals(""))) {
			titleView.setRightTitleClickable(false);
			titleView.setRightTitleColor(getResourcesColor(R.color.item_gray));
		} else {
			titleView.setRightTitleClickable(true);
			titleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
		}
	}

	private boolean judgeVoice() {
		// Example: a take stopped at 2 seconds fails, one at 3 passes.
		if (timeUsedInsec <= 2) {
			return false;

		} else {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftKeyboard();
		isPlaying = false;
		isRecording = false;
		timeUsedInsec = 0;
		totalTime = 0;
		// Only playback ticks are removed here; recording is normally already stopped by onPause.
		uiHandle.removeMessages(2);
		if (audioUtil != null) {
			audioUtil.close();
			audioUtil = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void voiceUpload() {
		// Keeps the text after the last slash, e.g. "/store/123.mp3" gives "123.mp3".
		String fileName = recordName.substring(recordName.lastIndexOf("/") + 1, recordName.length());
		// Upload only happens with a logged-in user; otherwise done does nothing.
		if (MyApplication.userData != null) {
			try {
				showProgressDialog();
				String[] signAuth = MyApplication.getInstance().getSignAuth();
				MultipartRequestParams params = new MultipartRequestParams();
				params.put("file", read(recordName), fileName);
				params.put("name", fileName);
				params.put("derectory", "0");
				String path = String.format(Constants.VOICEINTROUPLOAD,
						signAuth[0]);
				MultipartRequest<GsonBaseData> multipartRequest = new MultipartRequest<GsonBaseData>(
						Request.Method.POST, params, path, GsonBaseData.class, signAuth[1],
						new Response.Listener<GsonBaseData>() {
							@Override
							public void onResponse(GsonBaseData data) {
								dismissProgressDialog();
								if (data.getCode() == 1) {
									// The returned content is the new voice address, which
									// submitDynamic then sends with the other fields.
									voiceUrl = data.getContent();
									submitDynamic(mGroupData.getId());
								}else{
									MyApplication.getInstance().showToast(data.getMsg()+"");
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								dismissProgressDialog();
								showVolleyError(volleyError.getMessage());
							}
						});
				MyApplication.getInstance().getRequestQueue().add(multipartRequest);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens the file as a buffered stream; if opening fails the error is printed and null is
	 * returned.
	 */
	public static InputStream read(String path) {

		BufferedInputStream bufis = null;
		try {
			FileInputStream fis = new FileInputStream(path);
			bufis = new BufferedInputStream(fis);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bufis;
	}

	/**
	 * 初始化控件 删除的适合用
	 */
	private void initRecord() {
		// Shows the record controls and hides the playback ones.
		ll_voice_control.setVisibility(View.VISIBLE);
		ll_voice_recontrol.setVisibility(View.GONE);
		tv_time.setText("");
		tv_hint.setText("长按开始录音");
		canSend();
	}

	/**
	 * 完成时的初始化画面
	 */
	private void initPlay() {

		// Fixes the play button at 110 dp square.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(110),
				DensityUtil.dip2px(110));
		iv_voice_play.setLayoutParams(layoutParams);
		ll_voice_control.setVisibility(View.GONE);
		ll_voice_recontrol.setVisibility(View.VISIBLE);
		tv_timeplay.setText(totalTime + "″");
		iv_voice_play.setBackgroundResource(R.drawable.btn_voice_play);
		canSend();
		tv_time.setText("");
		tv_hint.setText("点击播放");
	}
}
