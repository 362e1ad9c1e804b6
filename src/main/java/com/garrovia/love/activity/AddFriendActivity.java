/*
 * A screen for sending a friend request that carries a recorded voice greeting and an optional
 * red-packet amount. Touching the voice area records when no recording exists; once one exists, a
 * short tap toggles playback and holding opens a screen to delete it. One Handler drives three
 * once-per-second timers that share timeUsedInsec: counting up while recording, counting down
 * while playing, and timing a long press. Submitting checks the balance fetched on each resume. It
 * then uploads the mp3, and only after that succeeds does it post the friend request with the
 * returned voice URL.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.http.MultipartRequest;
import com.garrovia.love.http.MultipartRequestParams;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.AudioRecorder2Mp3Util;
import com.garrovia.love.widget.MyTitleView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AddFriendActivity extends BaseActivity {
	private ImageView head_img, iv_voice;

	private RelativeLayout ll_voice, ll_voice_control, ll_redbag;
	private TextView tv_time, tv_voice_hint, tv_redbag_hint, iv_redbag,
			tv_banlance;
	private Button btn_submit;
	private MyTitleView myTitleView;
	private MediaPlayer mPlayer = null;
	private int windowWidth;
	private int totalWidth;
	private int minWidth;
	/**
	 * Stays false until the first recording starts; after that, every new recording calls
	 * cleanFile(3) before it begins.
	 */
	private boolean canClean = false;
	private boolean isRecording = false;
	private boolean isPlaying = false;
	/**
	 * lastDownTime and touchTime tell a tap from a long press on an existing recording; touchTime
	 * counts message-4 ticks.
	 */
	private long lastDownTime;
	private int touchTime;
	/**
	 * Absolute path of the mp3. Null means nothing is recorded, so a touch starts recording and
	 * submit asks the user to record first.
	 */
	private String recordName;
	private String currentRecName;
	private String rawRecordName;
	private String timeUsed;
	/**
	 * Seconds counter shared by recording (counts up toward maxTime) and playback (counts down
	 * from totalTime to zero).
	 */
	private int timeUsedInsec;
	/**
	 * Caps recording length and is the divisor when sizing the time bar, so the bar reaches full
	 * width at 30 seconds.
	 */
	private int maxTime = 30;
	private int minTimeWidth;
	private AudioRecorder2Mp3Util audioUtil = null;
	private double mBanlance = 0;
	public static final int REQUEST_CODE_CHANGE_REDBAG = 1;
	/**
	 * The red-packet amount at which the red-packet bar spans totalWidth.
	 */
	private static final double MAX_RED_BAG = 50;
	public static final int REQUEST_CODE_CLEAR_VOICE = 2;
	private static final String TAG = "AddFriend";
	/**
	 * Length in seconds of the last stopped recording; playback restarts its countdown from this
	 * value.
	 */
	private int totalTime;
	private int lastEventX;
	private int lastEventY;
	private MyImageLoader myImageLoader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initView();
		initData();
	}

	private void initView() {
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
		myTitleView = (MyTitleView) findViewById(R.id.register_title);
		myTitleView.setTitle("加为好友");
		myTitleView.setLeftImageRes(R.drawable.icon_back);
		myTitleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myTitleView.setRightVisibility(View.GONE);
		head_img = (ImageView) findViewById(R.id.head_img);
		ll_voice = (RelativeLayout) findViewById(R.id.ll_voice);
		ll_voice_control = (RelativeLayout) findViewById(R.id.ll_voice_control);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_voice_hint = (TextView) findViewById(R.id.tv_voice_hint);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		ll_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.e(TAG, "ACTION_DOWN" + event.getX());
					Log.e(TAG, "getRawX" + event.getRawX());
					// With a recording present, message 4 is sent at once and bumps touchTime to
					// 1, then re-posts after a second. A second tick opens VoiceClearActivity, so
					// holding about one second leads to deletion.
					if (recordName != null && !recordName.equals("")) {
						touchTime = 0;
						lastDownTime = event.getEventTime();
						uiHandle.sendEmptyMessage(4);
					} else if (null == recordName || recordName.equals("")) {
						tv_voice_hint.setVisibility(View.GONE);
						startRecord();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (isRecording) {
						stopRecord();
					} else {
						// Cancelling message 4 on release stops the long-press timer. A release
						// before the second tick leaves touchTime below 2 and counts as a tap.
						uiHandle.removeMessages(4);
						if (touchTime < 2) {
							Log.e(TAG, "touchTime < 2 " + touchTime);
							// Integer division makes this whole seconds, so any press under 2000
							// ms toggles playback. For example, 1500 ms gives 1.
							long totalTime = (event.getEventTime() - lastDownTime) / 1000;
							if (totalTime < 2) {
								if (isPlaying) {
									stopPlay();
								} else {
									startPlay();
								}
							}
						}
					}
					break;
				default:
					break;
				}
				// Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
				return true;
			}
		});

		ll_redbag = (RelativeLayout) findViewById(R.id.ll_redbag);
		tv_redbag_hint = (TextView) findViewById(R.id.tv_redbag_hint);
		iv_redbag = (TextView) findViewById(R.id.iv_redbag);
		ll_redbag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendActivity.this,
						SendFriendRedBagDialogAcitivity.class);
				startActivityForResult(intent, REQUEST_CODE_CHANGE_REDBAG);
			}
		});
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_banlance = (TextView) findViewById(R.id.tv_banlance);
	}

	private void initData() {
		windowWidth = DensityUtil.decodeDisplayMetrics(this)[0];
		// Screen width less a 30dp margin on each side. For example, 1080 px at density 3 gives
		// 1080 − 180 = 900.
		totalWidth = windowWidth - DensityUtil.dip2px(30) * 2;
		minWidth = windowWidth / 4;
		minTimeWidth = DensityUtil.dip2px(55);
		initRedBag();
		initTime();
	}

	private void initRedBag() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				totalWidth, totalWidth);
		head_img.setLayoutParams(layoutParams);
		// The head image is made square at totalWidth before the picture passed in the "headImage"
		// extra is loaded.
		myImageLoader.displayImageThump(
				getIntent().getStringExtra("headImage"), head_img);
		iv_redbag.setText("");
	}

	/**
	 * Puts the voice area back into its no-recording state. It is called at start-up, after a
	 * deletion, and one second after a too-short recording (message 3).
	 */
	private void initTime() {
		tv_voice_hint.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				minTimeWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ll_voice_control.setLayoutParams(layoutParams);
		btn_submit.setBackgroundResource(R.drawable.c3_bg);
		tv_time.setText("");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume updates mBanlance after the user returns from the recharge
		// screen that next() can open.
		getBalance();
	}

	public void next(View view) {
		// The balance is checked before the recording. mBanlance stays 0 until getBalance answers,
		// so any positive amount triggers the recharge prompt until then.
		if (mRedBag > mBanlance) {
			MyApplication.getInstance().showDialog(AddFriendActivity.this,
					"提示", "您的余额不足，是否进行充值？", handler);
		} else if (null == recordName) {
			MyApplication.getInstance().showToast("请先录音");
		} else {
            voiceUpload();
        }
	}

	private double mRedBag = 0;
	/**
	 * Any message from the dialog opens the recharge screen; msg is not inspected.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(AddFriendActivity.this,
					SelectChargeTypeActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each child screen returns its own request-code value as its success result code; a
		// cancelled result skips both cases.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CODE_CHANGE_REDBAG:
				if (resultCode == REQUEST_CODE_CHANGE_REDBAG) {
					// The amount arrives as a string extra; a non-numeric value makes parseDouble
					// throw.
					mRedBag = Double.parseDouble(data.getExtras().getString(
							"redBag"));
					if (mRedBag > 0) {
						tv_redbag_hint.setVisibility(View.GONE);
					} else {
						tv_redbag_hint.setVisibility(View.VISIBLE);
					}
					// Width is proportional to the amount. With totalWidth 900, 10 gives 900·10/50
					// = 180; that is below minWidth (270 on a 1080 px screen), so 270 is used. 50
					// gives the full 900.
					int width = (int) (totalWidth * mRedBag / MAX_RED_BAG);
					iv_redbag.setText(String.format(
							getResourcesString(R.string.money_type), mRedBag
									+ ""));
					RelativeLayout.LayoutParams layoutParams;
					if (width < minWidth) {
						layoutParams = new RelativeLayout.LayoutParams(
								minWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
					} else {
						layoutParams = new RelativeLayout.LayoutParams(width,
								RelativeLayout.LayoutParams.MATCH_PARENT);
					}
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					iv_redbag.setLayoutParams(layoutParams);
				}
				break;
			case REQUEST_CODE_CLEAR_VOICE:
				if (resultCode == REQUEST_CODE_CLEAR_VOICE) {
					boolean isClear = data
							.getBooleanExtra("clear", false);
					if (isClear) {
						// Playback is stopped before the file is deleted. Nulling recordName makes
						// the next touch record again.
						if (isPlaying) {
							stopPlay();
						}
						initTime();
						delFile(recordName);
						timeUsedInsec = 0;
						recordName = null;
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private File getCurrentVoicePath(String recordName) {
		return new File(MyApplication.getInstance().getVoiceStore(null),
				recordName);
	}

	private void startRecord() {
		try {
			// The raw and mp3 names come from two separate clock reads. The raw file is the
			// recorder's intermediate; only the mp3 path becomes recordName.
			currentRecName = System.currentTimeMillis() + ".raw";
			File recordRawPath = getCurrentVoicePath(currentRecName);
			rawRecordName = recordRawPath.getAbsolutePath();
			currentRecName = System.currentTimeMillis() + ".mp3";
			File recordPath = getCurrentVoicePath(currentRecName);
			recordName = recordPath.getAbsolutePath();
			// A recorder is created only when none exists. stopRecord nulls it, so each recording
			// normally gets a fresh one bound to the new paths.
			if (null == audioUtil) {
				audioUtil = new AudioRecorder2Mp3Util(null, rawRecordName,
						recordName);
			}
			if (canClean) {
				audioUtil.cleanFile(3);
			}
			audioUtil.startRecording();
			canClean = true;
			uiHandle.removeMessages(1);
			startTime();
			// isRecording is set last, so if starting throws, it stays false and the catch resets
			// the path and recorder.
			isRecording = true;
		} catch (Exception e) {
			recordName = null;
			audioUtil = null;
			Toast.makeText(AddFriendActivity.this, "请先开启录音权限",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Assumes audioUtil is non-null. It converts to mp3, calls cleanFile(1), and releases the
	 * recorder before the length check.
	 */
	private void stopRecord() {
		audioUtil.stopRecordingAndConvertFile();
		audioUtil.cleanFile(1);
		audioUtil.close();
		audioUtil = null;
		isRecording = false;
		isPlaying = false;
		totalTime = timeUsedInsec;
		uiHandle.removeMessages(1);
		if (judgeVoice()) {
			MyApplication.getInstance().showToast("录制完成，长按可删除");
			tv_voice_hint.setVisibility(View.GONE);
			btn_submit.setBackgroundResource(R.drawable.other_btn);
		} else {
			MyApplication.getInstance().showToast("录制时间过短，请重新录制");
			// A recording of 2 seconds or less is discarded. Message 3 restores the bar after one
			// second, leaving time for the toast.
			timeUsedInsec = 0;
			delFile(recordName);
			recordName = null;
			uiHandle.sendEmptyMessageDelayed(3, 1000);
		}

	}

	// 播放
	private void startPlay() {
		// Reloading the counter from totalTime makes message 2 count down from the recording's
		// length.
		timeUsedInsec = totalTime;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(recordName);
			mPlayer.prepare();
			mPlayer.start();
			uiHandle.removeMessages(2);
			startPlayVoice();
			isPlaying = true;
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;
		}

	}

	/**
	 * Assumes mPlayer is non-null. The time text goes back to the full length rather than the
	 * remaining seconds.
	 */
	private void stopPlay() {
		stopAnim();
		mPlayer.release();
		mPlayer = null;
		uiHandle.removeMessages(2);
		isPlaying = false;
		tv_time.setText(totalTime + "\u2033");
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            被删除文件的文件名
	 * @return 文件不存在或删除成功返回true,否则返回false
	 */
	public static boolean delFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return true;
		} else {
			return file.delete();
		}
	}

	/**
	 * 开始录音，更新录音时间UI
	 * 
	 */
	private void updateClockUI() {
		// The bar grows from minTimeWidth to totalWidth. With totalWidth 900, minTimeWidth 165 and
		// 10 seconds: 735·10/30 = 245, so the width is 410.
		int left_width = (totalWidth - minTimeWidth) * timeUsedInsec / maxTime;
		tv_time.setText(String.format(
				getResourcesString(R.string.time_type), timeUsedInsec + ""));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				minTimeWidth + left_width,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ll_voice_control.setLayoutParams(layoutParams);
	}

	public void addTimeUsed() {
		timeUsedInsec = timeUsedInsec + 1;
		timeUsed = getSec() + "\u2033";
	}

	private void updatePlayUI() {
		tv_time.setText(getSec() + "\u2033");
	}

	public void delTimeUsed() {
		timeUsedInsec = timeUsedInsec - 1;
		timeUsed = getSec() + "\u2033";
	}

	public CharSequence getSec() {
		// Because recording is capped at 30 seconds, the modulo never changes the shown value
		// here.
		int sec = timeUsedInsec % 60;
		return String.valueOf(sec);
	}

	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 录音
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
				// 播放
				if (timeUsedInsec > 0) {
					delTimeUsed();
					updatePlayUI();
					uiHandle.sendEmptyMessageDelayed(2, 1000);
				} else {
					stopPlay();
				}
				break;
			case 3:
				initTime();
				break;
			case 4:
				// 长按计时，超过一秒进入删除录音页面
				Log.e(TAG, "Handler touchTime" + touchTime);
				touchTime = touchTime + 1;
				if (touchTime > 1) {
					Log.e(TAG, "Handler touchTime > 1" + touchTime);
					uiHandle.removeMessages(4);
					Intent intent = new Intent(AddFriendActivity.this,
							VoiceClearActivity.class);
					startActivityForResult(intent,
							REQUEST_CODE_CLEAR_VOICE);
				} else {
					Log.e(TAG, "Handler touchTime < 1" + touchTime);
					uiHandle.sendEmptyMessageDelayed(4, 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	private void startTime() {
		uiHandle.sendEmptyMessageDelayed(1, 1000);
	}

	private void startPlayVoice() {
		startAnim();
		uiHandle.sendEmptyMessageDelayed(2, 1000);
	}

	private void startAnim() {
		iv_voice.setImageResource(R.anim.voice_anim);
		AnimationDrawable animator = (AnimationDrawable) iv_voice.getDrawable();
		animator.start();
	}

	private void stopAnim() {
		AnimationDrawable animator = (AnimationDrawable) iv_voice.getDrawable();
		animator.stop();
		iv_voice.setImageResource(R.drawable.icon_voice_3);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends playback and recording. A recording stopped this way still goes
		// through the 2-second length check in stopRecord.
		if (isPlaying) {
			if (null != mPlayer) {
				if (mPlayer.isPlaying()) {
					stopPlay();
					isPlaying = false;
				}
			}
		}
		if (isRecording) {
			if (null != audioUtil) {
				stopRecord();
				isRecording = false;
			}
		}
	}

	private boolean judgeVoice() {
		// Only recordings longer than 2 whole seconds are kept, so 3 seconds is the shortest
		// accepted.
		if (timeUsedInsec <= 2) {
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPlaying = false;
		isRecording = false;
		timeUsedInsec = 0;
		totalTime = 0;
		// Releases the recorder and player if they are still held when the screen is destroyed.
		if (audioUtil != null) {
			audioUtil.close();
			audioUtil = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

    private String voiceUrl;

    private void voiceUpload() {
        try {
            // The upload name is the path segment after the last slash, e.g. the timestamped
            // ".mp3" file name.
            String name = recordName.substring(recordName.lastIndexOf("/") + 1, recordName.length());
            // Without a logged-in user, nothing is sent and no feedback is shown.
            if (MyApplication.userData != null) {
                showProgressDialog();
                String[] auth = MyApplication.getSignAuth();
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("file", read(recordName), name);
                params.put("name", name);
                params.put("derectory", "0");
                // auth[0] is formatted into the URL and auth[1] is handed to the request, the same
                // pattern as the other two requests.
                MultipartRequest<GsonBaseData> request = new MultipartRequest<GsonBaseData>(Request.Method.POST, params,
                        String.format(Constants.VOICEINTROUPLOAD, auth[0]),
                        GsonBaseData.class, auth[1],
                        new Response.Listener<GsonBaseData>() {
                            @Override
                            public void onResponse(GsonBaseData response) {
                                // The progress dialog stays open on success so it spans the
                                // chained sendRequest. A response code of 1 marks success, and its
                                // content is taken as the voice URL.
                                if (response.getCode() == 1) {
                                    voiceUrl = response.getContent();
                                    sendRequest();
                                } else {
                                    dismissProgressDialog();
                                    MyApplication.getInstance().showToast(response.getMsg() + "");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        showVolleyError(error.getMessage());
                    }
                });
                MyApplication.getInstance().getRequestQueue().add(request);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns null if the file cannot be opened; the stream is given to the multipart params
     * unchanged.
     */
    public static InputStream read(String path) {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return in;
    }

	/**
	 * Runs only after a successful upload, because getParams reads voiceUrl.
	 */
	private void sendRequest() {
		String[] auth = MyApplication.getSignAuth();
		UserData userData = MyApplication.getInstance().getUserInfoPreference();
		StringBuffer urlBuffer = new StringBuffer(String.format(
				Constants.ADDFRIENDREQUEST,
				userData.getAccount(), auth[0]));
		showProgressDialog("正在发送好友申请");
		GsonRequest<BaseData> request = new GsonRequest<BaseData>(Request.Method.POST, urlBuffer.toString(),
				BaseData.class, auth[1],
				new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						dismissProgressDialog();
						// The screen closes whether the server accepts or rejects the request;
						// only a network error keeps it open.
						if (response.getCode() == 1) {
							MyApplication.getInstance().showToast("请求发送成功");
							finish();
						} else {
							MyApplication.getInstance().showToast(response.getMsg());
							finish();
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
				/**
				 * toUserAccount 用户账号
				 amount 金额
				 remark 描述
				 voice 语音url

				 */
				Map<String, String> params = new HashMap<String, String>();
				params.put("toUserAccount", getIntent().getStringExtra("toUserAccount"));
				// The remark mentions a red packet only when the amount is non-zero. The amount is
				// sent as its double text, e.g. "0.0".
				params.put("remark", mRedBag == 0 ? "对方请求加您为好友" : "对方请求加您为好友，有红包哦~");
				params.put("voice", voiceUrl);
				params.put("amount", mRedBag + "");
				return params;
			}
		};
		MyApplication.getInstance().getRequestQueue().add(request);
	}

	private void getBalance() {
		String[] auth = MyApplication.getSignAuth();
		StringBuffer urlBuffer = new StringBuffer(String.format(
				Constants.GETBALANCE,
				MyApplication.userData.getAccount(), auth[0]));
		GsonRequest<GsonBaseData> gosnUserDataListGsonRequest = new GsonRequest<GsonBaseData>(Request.Method.GET, urlBuffer.toString(),
				GsonBaseData.class, auth[1],
				new Response.Listener<GsonBaseData>() {
					@Override
					public void onResponse(GsonBaseData gosnUserDataList) {
						if (gosnUserDataList.getCode() == 1) {
							// The balance is stored on the shared user data and parsed into
							// mBanlance, which next() compares with the red-packet amount.
							MyApplication.userData.setBalance(gosnUserDataList.getContent());
							tv_banlance.setText("您当前余额为"
									+ MyApplication.userData.getBalance());
							mBanlance = Double
									.parseDouble(MyApplication.userData.getBalance());
						} else {
							MyApplication.getInstance().showToast(
									gosnUserDataList.getMsg());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors with a null message produce no toast.
				if (error.getMessage() != null) {
					MyApplication.getInstance().showToast(
							R.string.network_error);
				}
			}
		});
		MyApplication.getInstance().getRequestQueue().add(gosnUserDataListGsonRequest);
	}
}
