/*
 * Downloads the file attached to a chat file message, which arrives as the "msgbody" parcelable,
 * into that message's local path while a progress bar tracks the download. On success it opens the
 * file and finishes. On error it deletes any partial file, shows a toast and finishes. The
 * download callbacks run off the UI thread, so each posts its work with runOnUiThread.
 */
package com.garrovia.love.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.garrovia.love.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件
 * 文件下载界面
 */
public class ShowNormalFileActivity extends BaseActivity{
	private File file;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
		// The same local path is the download target, the file that gets opened and the file
		// deleted on failure.
		file = new File(messageBody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
        // The share-secret header is sent only when the message carries a non-empty secret.
        if (!TextUtils.isEmpty(messageBody.getSecret())) {
			maps.put("share-secret", messageBody.getSecret());
		}
        EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			
			@Override
			public void onError(int error, final String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Removes whatever was partly written before the error, so a broken file
						// is not left at the local path.
						if(file != null && file.exists() && file.isFile())
							file.delete();
						String failedText = getResources().getString(R.string.Failed_to_download_file);
						// The library's error message is appended to the localized failure text.
						Toast.makeText(ShowNormalFileActivity.this,failedText + msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
    }

}
