/*
 * Lets the user record a voice clip of up to 30 seconds, play it back, pick and crop one cover
 * picture, and enter a name and an intro text, then publishes them as a new group post. The
 * recording, playback and image results all feed canSend, which enables the title bar's right
 * button only when all four inputs are present. Publishing runs as a chain: the mp3 is uploaded,
 * its returned URL is stored, a public chat group is created, and its id is posted with the other
 * fields to the channel endpoint. Two Handlers drive the flow on the UI thread, one for the image
 * upload result and one for the one-second record and playback ticks.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.http.MultipartRequest;
import com.garrovia.love.http.MultipartRequestParams;
import com.garrovia.love.model.BaseData;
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
 * The screen switches between two layouts: ll_voice_control holds the hold-to-record button, and
 * ll_voice_recontrol holds the play and re-record controls once a recording of usable length
 * exists.
 */
public class VoiceDynamicPublishActivity extends BaseActivity {

    /**
     * 请求相册
     */
    public static final int TO_SELECT_PHOTO = 1024;
    /**
     * 截取后返回
     */
    public static final int RESULT_PHOTO_REQUEST_CODE = 0x000002;
    /**
     * Request code for the photo picker; its result is passed on to the crop step, which returns
     * under RESULT_PHOTO_REQUEST_CODE.
     */
    public  static final  int REQUEST_IMAGE = 110;
    /**
     * Result code set by backControl, both on a successful publish and on the back key; the title
     * bar's left button calls finish directly and sets no result.
     */
    public static final int IS_PUBLISH = 0X000003;
    private static final String TAG = "VoiceDynamic";
    //图片地址
    private String mImages = null;
    private  EditText  mGroupNameEt;

    private EditText mGroupInfoEt;

    private MediaPlayer mPlayer = null;

    private MyTitleView titleView;

    private CircleImageView civ_grouppic;

    private LinearLayout ll_pichint;

    /**
     * Stays false until the first recording starts, so the recorder's cleanFile(3) is skipped on
     * the very first recording.
     */
    private boolean canClean = false;

    private InputMethodManager manager;

    private TextView tv_time,tv_hint;

    private ImageView iv_voice, iv_voice_right, iv_voice_left;

    private RoundProgressBar iv_voice_play;

    private LinearLayout ll_voice_control, ll_voice_recontrol;

    private TextView iv_voice_re, tv_timeplay;

    /**
     * recordName is the absolute mp3 path and rawRecordName the matching raw path; recordName is
     * set back to null whenever the recording is discarded, and canSend treats null as no
     * recording.
     */
    private String recordName,rawRecordName;

    private String currentRecName;

    private boolean isRecording = false, isPlaying = false;

    /**
     * Recording limit in seconds, checked on each tick of message 1 before the counter is
     * advanced.
     */
    private int maxTime = 30;

    private String timeUsed;

    private long lastDownTime;

    /**
     * Counts up once per second while recording and counts down from totalTime while playing, so
     * both clocks share this one counter.
     */
    private int timeUsedInsec;

    private AudioRecorder2Mp3Util audioUtil = null;

    private MyImageLoader myImageLoader;

    /**
     * Filled from the voice upload response and read by submitDynamic, which only runs after that
     * assignment.
     */
    private String voiceUrl;

    /**
     * Length of the last kept recording in seconds, copied from timeUsedInsec when recording
     * stops.
     */
    private int totalTime;

    /**
     * Target channel from the launching Intent, formatted into the publish URL.
     */
    private String channelId;

    private int touchTime;

    int windowWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_publish);
        // The first element of the returned array is used as the width basis; both text fields
        // below are limited to a third of it.
        windowWidth = DensityUtil.decodeDisplayMetrics(this)[0];
        // The placeholder drawable is shown until a cover image URL is displayed into
        // civ_grouppic.
        myImageLoader=new MyImageLoader(R.drawable.icon_add_photo_1);
        channelId=getIntent().getStringExtra("channelId");
        initView();
    }

    private void initView(){
        titleView= (MyTitleView) findViewById(R.id.titleview);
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
        // The right title starts disabled and grey; only canSend turns it on once every required
        // input is present.
        titleView.setRightTitleClickable(false);
        titleView.setRightTitleColor(getResourcesColor(R.color.item_gray));
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceUpload();
            }
        });
        mGroupInfoEt=(EditText)findViewById(R.id.et_groupinfo);
        mGroupInfoEt.setMaxWidth(windowWidth/3);
        mGroupInfoEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text edit re-checks whether publishing can be enabled.
                canSend();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mGroupNameEt=(EditText)findViewById(R.id.et_groupname);
        mGroupNameEt.setMaxWidth(windowWidth/3);
        mGroupNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                canSend();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
        // ACTION_DOWN starts a recording and ACTION_UP stops it only if startRecord actually got
        // as far as setting isRecording. Returning true keeps the touch stream, so the UP event
        // reaches this listener.
        iv_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isRecording) {
                            stopRecord();
                        }
                        break;
                }
                return true;
            }
        });
        iv_voice_right = (ImageView) findViewById(R.id.iv_voice_right);
        ll_pichint = (LinearLayout) findViewById(R.id.ll_pichint);
        ll_voice_control = (LinearLayout) findViewById(R.id.ll_voice_control);
        ll_voice_recontrol = (LinearLayout) findViewById(R.id.ll_voice_recontrol);
        ll_voice_control.setVisibility(View.VISIBLE);
        ll_voice_recontrol.setVisibility(View.GONE);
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
            @Override
            public void onClick(View v) {
                // Re-record stops any playback, switches back to the record layout, deletes the
                // mp3 and clears the counter and path so canSend disables publishing again.
                if (isPlaying) {
                    stopPlay();
                }
                initRecord();
                delFile(recordName);
                timeUsedInsec = 0;
                recordName = null;
            }
        });

        tv_timeplay = (TextView) findViewById(R.id.tv_timeplay);
    }
    /**
     * 提交动态到服务器
     */
    private void submitDynamic(final String groupId) {
        // Runs as the last step of voiceUpload, after the voice URL is known and the chat group
        // exists. It form-posts all fields, and on code 1 it returns to the caller through
        // backControl.
        showProgressDialog();
        final String[] sign_auth = MyApplication.getSignAuth();
        // The first sign value is formatted into the URL together with channelId, and the second
        // is passed straight to the request.
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.POST,
                String.format(Constants.SENDONECHANNEL,channelId, sign_auth[0]),
                BaseData.class,
                sign_auth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                dismissProgressDialog();
                // Any code other than 1 counts as failure, and the server's message is shown in a
                // toast.
                if (baseData.getCode()==1) {
                    MyApplication.getInstance().showToast("发布成功");
                    backControl();
                } else {
                    MyApplication.getInstance().showToast(""+baseData.getMsg());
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
                // Volley calls getParams when it builds the body, so the current text of both
                // fields is read at send time, not when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("userAccount", MyApplication.userData.getAccount());
                params.put("images", mImages);
                params.put("content", mGroupInfoEt.getText().toString());
                params.put("voice", voiceUrl);
                params.put("voiceDuration", totalTime+"");
                params.put("groupId",groupId);
                params.put("groupName",mGroupNameEt.getText().toString().trim());
                params.put("msg","");
                params.put("amount","0");
                params.put("part","0");
                params.put("sex","0");
                return params;
            }
        };
        // The request runs asynchronously on the application's shared queue, and both listeners
        // dismiss the progress dialog.
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * 弹出图片选择框
     */
    private void showDialog(){
        // The picker is limited to a single image, with none chosen yet, and answers under
        // REQUEST_IMAGE.
        Intent intent=new Intent(this,SelectPhotoActivity.class);
        intent.putExtra("isHeadImg",false);
        intent.putExtra("isNight",true);
        intent.putExtra("isMulitSeleted",true);
        intent.putExtra("maxSize",1);
        intent.putExtra("nowSize",0);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, but the superclass is still called either way.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    try {
                        // Only the first returned path is used, which matches the picker's limit
                        // of one. A missing extra or list ends up in the Exception catch.
                        ArrayList<String> imgs = data.getStringArrayListExtra("data");
                        File imgfile =  new File( imgs.get(0));
                        Uri uri = Uri.fromFile(imgfile);
                        startPhotoZoom(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // An OutOfMemoryError while handling the image is caught, and the user is
                        // told the picture is too large.
                        System.gc();
                        MyApplication.getInstance().showToast("上传图片太大了");
                    }
                    break;
                // The crop writes its output to a file, not into the Intent, so data being
                // non-null is the only thing checked here.
                case RESULT_PHOTO_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square 1:1 crop scaled to 500 by 500 pixels and saved as PNG. With
        // return-data false, the result is read back from the file, not from the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX , aspectY :横纵比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        // The same fixed file path is decoded in getImageToView, so both methods must agree on it.
        intent.putExtra("output", Uri.fromFile(new File("/mnt/sdcard/love_temp.png")));
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("return-data", false);

        startActivityForResult(intent, RESULT_PHOTO_REQUEST_CODE);
    }

    /**
     * 自定义控件显示图片
     * @param data
     */
    private void getImageToView(Intent data) {
        String url = "/mnt/sdcard/love_temp.png";
        // If the file is missing or can't be decoded, decodeFile yields null, nothing is uploaded
        // and no progress dialog appears.
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        if (bitmap != null) {
            //压缩并上传
            showProgressDialog();
            // The upload result arrives in uploadImagesHandler, which dismisses the progress
            // dialog shown just above.
            CommonHttp.uploadImages(bitmap, 3, uploadImagesHandler);
        }
    }

    /**
     * Created during field initialisation on the activity's main thread, so handleMessage runs on
     * the UI thread and may touch views.
     */
    Handler uploadImagesHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            // The message object is taken as the uploaded image URL. It is then sent as the images
            // parameter and used for the group description.
            mImages= (String) msg.obj;
            myImageLoader.displayImageThump(mImages, civ_grouppic);
            ll_pichint.setVisibility(View.GONE);
            canSend();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through backControl, so the caller always receives IS_PUBLISH, whether
        // or not anything was published.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backControl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回退更新
     */
    private  void backControl(){
        // Hands the launching Intent back unchanged as the result data.
        Intent intent=getIntent();
        setResult(IS_PUBLISH,intent);
        finish();
    }


    public  void  onPhotoClick(View view){
        showDialog();
    }

    /**
     * 获取源文件路径
     * @param fileName
     * @return
     */
    private File getCurrentVoicePath(String fileName){
        // Voice files live in the application's voice store directory.
        return new File( MyApplication.getInstance().getVoiceStore(null),fileName);
    }
    /**
     * 开始录音
     */
    private void startRecord() {
        try {
            // Two separate currentTimeMillis calls name the raw and mp3 files, so their numeric
            // parts can differ by a few milliseconds.
            currentRecName = System.currentTimeMillis() + ".raw";
            File rawRecord=getCurrentVoicePath(currentRecName);
            rawRecordName=rawRecord.getAbsolutePath();
            currentRecName = System.currentTimeMillis() + ".mp3";
            File mp3Record=getCurrentVoicePath(currentRecName);
            recordName=mp3Record.getAbsolutePath();
            // stopRecord closes and nulls audioUtil, so a fresh recorder bound to the new file
            // paths is normally created here.
            if (audioUtil == null) {
                audioUtil = new AudioRecorder2Mp3Util(null, rawRecordName, recordName);
            }
            // From the second recording on, the recorder is asked to clean up with cleanFile(3)
            // before it starts.
            if (canClean) {
                audioUtil.cleanFile(3);
            }
            startAnim();
            audioUtil.startRecording();
            iv_voice.setImageResource(R.drawable.btn_record_1);
            canClean = true;
            // Any pending tick is cleared before a new one is scheduled, so only one one-second
            // chain of message 1 runs.
            uiHandle.removeMessages(1);
            startTime();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(VoiceDynamicPublishActivity.this, "请先开启录音权限", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 停止录音
     */
    private void stopRecord() {
        // Reached from ACTION_UP, from the 30-second limit in uiHandle, or from onPause. The
        // converted mp3 is kept, and the recorder is closed and released so the next recording
        // builds a new one.
        stopAnim();
        Log.e("voice","stopRecord");
        audioUtil.stopRecordingAndConvertFile();
        Log.e("voice","stopRecordingAndConvertFile");
        audioUtil.cleanFile(1);
        Log.e("voice","cleanFile");
        audioUtil.close();
        audioUtil = null;
        Log.e("voice", "audioUtil");
        isRecording = false;
        isPlaying = false;
        // The counter is saved as the clip length before the short-recording branch may reset it
        // to zero.
        totalTime = timeUsedInsec;
        uiHandle.removeMessages(1);
        iv_voice.setImageResource(R.drawable.btn_record_2);
        // A kept clip switches to the playback layout. A short one is deleted, and after one
        // second message 3 restores the record layout.
        if(judgeVoice()){
            MyApplication.getInstance().showToast("录制完成");
            initPlay();
        }else{
            MyApplication.getInstance().showToast("录制时间过短，请重新录制");
            tv_time.setText("");
            timeUsedInsec=0;
            delFile(recordName);
            recordName=null;
            uiHandle.sendEmptyMessageDelayed(3,1000);
        }
    }

    /**
     * 播放声音
     */
    private void startPlay() {
        // The counter is reloaded from totalTime so that message 2 can count it down to zero. For
        // example, a 7-second clip starts at 7 and shows 7″.
        timeUsedInsec = totalTime;
        mPlayer = new MediaPlayer();
        tv_hint.setText("点击停止");
        tv_timeplay.setText(totalTime + "″");
        iv_voice_play.setBackgroundResource(R.drawable.btn_voice_stop);
        try {
            mPlayer.setDataSource(recordName);
            mPlayer.prepare();
            mPlayer.start();
            // Playback ticks start only after start succeeds, so an IOException from setDataSource
            // or prepare schedules no countdown.
            uiHandle.removeMessages(2);
            startPlayVoice();
        } catch (IOException e) {

        }
        isPlaying = true;
    }
    /**
     * 停止播放
     */
    private int progress = 0;
    /**
     * Resets the ring to zero and the label to the full clip length, and releases the player.
     * mPlayer must be non-null here, which startPlay ensures before the countdown or the play
     * button can call this.
     */
    private void stopPlay() {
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

    /**
     * 删除文件
     * @return
     */
    public static boolean delFile(String filePath){
        // A path that doesn't exist counts as already deleted and returns true; otherwise the
        // result of File.delete is returned.
        File file = new File(filePath);
        if(!file.exists()){
            return true;
        }
        return file.delete();
    }
    /**
     * 更新录音的ui
     */
    private void updateClockUI() {
        tv_time.setVisibility(View.VISIBLE);
        // Formats the elapsed seconds into the time_type string resource.
        tv_time.setText(String.format(getResourcesString(R.string.time_type), timeUsedInsec + ""));
    }
    /**
     * 增加录制时间
     */
    public void addTimeUsed() {
        // timeUsed gets the seconds as text with a ″ suffix; only the counter drives the UI.
        ++timeUsedInsec;
        timeUsed = getSec() + "″";
    }
    /**
     * 更新播放进度的ui
     */
    private void updatePlayUI() {
        // Each tick adds 100 / totalTime using integer division, and the last tick forces 100. For
        // a 7-second clip the step is 14, so the ring reads 14, 28, … 84, then 100 when the
        // counter reaches 0.
        if (timeUsedInsec == 0) {
            progress = 100;
        } else {
            progress = progress + 100 / totalTime;
        }
        iv_voice_play.setProgress(progress);
        tv_timeplay.setText(String.format(getResourcesString(R.string.time_type), timeUsedInsec + ""));
    }
    /**
     * 播放时减少时间
     */
    public void delTimeUsed() {
        --timeUsedInsec;
        timeUsed = getSec() + "″";
    }

    public CharSequence getSec() {
        // Seconds modulo 60; with maxTime at 30 the result always equals the counter.
        int sec = timeUsedInsec % 60;
        return String.valueOf(sec);
    }

    /**
     * 开始录制
     */
    private void startTime() {
        // The first record tick fires one second after recording starts; later ticks are scheduled
        // by uiHandle itself.
        uiHandle.sendEmptyMessageDelayed(1, 1000);
    }
    /**
     * 开始播放
     */
    private void startPlayVoice() {
        uiHandle.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Message 1 is the recording clock, message 2 is the playback countdown, and message 3 returns
     * to the record layout after a rejected short recording. Each tick reschedules itself until
     * its stop condition is met.
     */
    private Handler uiHandle = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // At maxTime the counter no longer advances and the recording stops, giving a
                    // clip of exactly 30 seconds.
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
                    // A tick that finds the counter already at 0 stops playback. For a 7-second
                    // clip, that is the eighth tick, one second after the ring hits 100.
                    if (timeUsedInsec > 0) {
                        delTimeUsed();
                        updatePlayUI();
                        uiHandle.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        stopPlay();
                    }
                    break;
                case 3:
                    // Runs one second after a rejected recording, so the short-recording toast
                    // shows over the old layout first.
                    initRecord();
                    break;
            }
        }

    };
    /**
     * 开始动画
     */
    private void startAnim() {
        // The animation resources are set as images, and each ImageView's drawable is then cast to
        // AnimationDrawable and started.
        iv_voice_left.setImageResource(R.anim.voice_left_anim);
        iv_voice_right.setImageResource(R.anim.voice_right_anim);
        AnimationDrawable anim_left = (AnimationDrawable) iv_voice_left.getDrawable();
        anim_left.start();
        AnimationDrawable anim_right = (AnimationDrawable) iv_voice_right.getDrawable();
        anim_right.start();
    }
    /**
     * 停止动画
     */
    private void stopAnim() {
        // Expects the animation drawables set by startAnim to still be on the views. It then puts
        // back the static empty images.
        AnimationDrawable anim_left = (AnimationDrawable) iv_voice_left.getDrawable();
        anim_left.stop();
        AnimationDrawable anim_right = (AnimationDrawable) iv_voice_right.getDrawable();
        anim_right.stop();
        iv_voice_left.setImageResource(R.drawable.pic_voice_left_null);
        iv_voice_right.setImageResource(R.drawable.pic_voice_right_null);
    }
    /**
     * 页面暂停时停止录音，停止播放
     */
    @Override
    protected void onPause() {
        // Leaving the screen stops active playback and saves any recording in progress through
        // stopRecord, so neither continues in the background.
        super.onPause();
        if (isPlaying) {
            if (null != mPlayer && mPlayer.isPlaying()) {
                stopPlay();
                isPlaying = false;
            }
        }
        if (isRecording) {
            if (audioUtil != null) {
                stopRecord();
                isRecording = false;
            }
        }
    }

    private void canSend(){
        // Publishing requires a kept recording, an uploaded image URL, and a non-blank name and
        // intro. If any one is missing, the button is disabled and grey; otherwise it is enabled
        // and pink.
        if(recordName==null||mImages==null
                || mGroupNameEt.getText().toString().trim().equals("")
                ||mGroupInfoEt.getText().toString().trim().equals("")){
            titleView.setRightTitleClickable(false);
            titleView.setRightTitleColor(getResourcesColor(R.color.item_gray));
        }else {
            titleView.setRightTitleClickable(true);
            titleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
        }
    }

    private  boolean judgeVoice(){
        boolean canUse=true;
        // A clip needs at least 3 counted seconds. With 2 ticks (2 seconds) it is rejected, and
        // with 3 it is kept.
        if(timeUsedInsec<=2){
            canUse=false;
        }
        return canUse;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the playback tick and releases any remaining recorder and player, so no callback
        // touches them after destruction.
        hideSoftKeyboard();
        isPlaying = false;
        isRecording = false;
        timeUsedInsec = 0;
        totalTime = 0;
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

    /**
     * 上传录音
     */
    private  void voiceUpload(){
        // The upload name is the part of the path after the last slash, such as the timestamped
        // .mp3 file name.
        String name=recordName.substring(recordName.lastIndexOf("/")+1,recordName.length());
        // Without logged-in user data nothing is sent and no progress dialog is shown.
        if (MyApplication.userData!=null){
            try {
                showProgressDialog();
                final String[] sign_auth = MyApplication.getSignAuth();
                MultipartRequestParams params = new MultipartRequestParams();
                // read returns null if the file can't be opened; the stream is handed to the
                // multipart parameters as it is.
                InputStream input = read(recordName);
                params.put("file", input, name);
                params.put("name", name);
                // The directory field is sent as the fixed value "0" under the key spelled
                // derectory.
                params.put("derectory", "0");
                MultipartRequest<GsonBaseData> request = new MultipartRequest<>(Request.Method.POST, params, String.format(Constants.VOICEINTROUPLOAD, sign_auth[0]), GsonBaseData.class, sign_auth[1], new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData gsonBaseData) {
                        dismissProgressDialog();
                        if (gsonBaseData.getCode()==1) {
                            // The returned content is kept as the voice URL that submitDynamic
                            // sends.
                            voiceUrl=gsonBaseData.getContent();
                            EMGroup emGroup = null;
                            try {
                                // Creates a public group with no initial members, named after the
                                // trimmed name field, with a description that MyApplication builds
                                // from the image URL and the intro text. It runs inside the
                                // response callback, and failure shows a network error toast.
                                emGroup = EMGroupManager.getInstance().createPublicGroup(mGroupNameEt.getText().toString().trim(), MyApplication.getInstance().getGroupDesc(mImages, mGroupInfoEt.getText().toString().trim()), new String[0], false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyApplication.getInstance().showToast(R.string.network_error);
                            }
                            // The post is submitted only if the group was created, because its id
                            // is a required field.
                            if (emGroup != null) {
                                submitDynamic(emGroup.getGroupId());
                            }
                        } else {
                            MyApplication.getInstance().showToast(""+gsonBaseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        showVolleyError(volleyError.getMessage());
                    }
                });
                MyApplication.getInstance().getRequestQueue().add(request);
            } catch (Exception e) {

            }
        }
    }

    //上传文件时，把file输入流
    public static InputStream read(String filePath) {
        // Opens the file wrapped in a buffered stream and does not close it. If opening fails, the
        // exception is printed and null is returned.
        BufferedInputStream bufis = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            bufis = new BufferedInputStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bufis;
    }

    private  void initRecord(){
        // Shows the record controls with the hold-to-record hint, clears the clock, and re-checks
        // publishing, since a cleared recording disables it.
        ll_voice_control.setVisibility(View.VISIBLE);
        ll_voice_recontrol.setVisibility(View.GONE);
        tv_time.setText("");
        tv_hint.setText("长按开始录音");
        canSend();
    }

    private  void  initPlay(){
        // Sets the play ring to a fixed 110 dp square before it is shown, then swaps to the
        // playback layout showing the full clip length.
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams( DensityUtil.dip2px(110), DensityUtil.dip2px(110));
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
