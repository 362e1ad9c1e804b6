/*
 * Loads one image by URL off the main thread through the shared ImageLoader, puts it into the
 * given ImageView, then notifies the Handler with message code 1.
 */
package com.garrovia.love.tools;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.garrovia.love.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DownloadImgTask extends AsyncTask<String,Float,Bitmap>{
	
	private Handler handler;
	private static final String TAG = "DownloadImgTask";
	private ImageView showpic;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public DownloadImgTask(Handler handler,ImageView showpic){
		this.handler=handler;
		this.showpic=showpic;
		imageLoader=ImageLoader.getInstance();
		// Empty URIs and load failures fall back to pic_default, and results are cached in memory
		// and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pic_default).showImageOnFail(R.drawable.pic_default).cacheInMemory(true).cacheOnDisk(true).build();
	}
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Bitmap doInBackground(String... params) {
	    Bitmap bitmap = null;  
		 try {  
			 // Only the first parameter is used; an exception leaves the result null.
			 bitmap = imageLoader.loadImageSync(params[0], options);
		 }catch(Exception e){ 
			 e.printStackTrace();
        }  
        return bitmap;  
	}
	@Override
	protected void onProgressUpdate(Float... values) { 
	}
	@Override
	protected void onPostExecute(Bitmap bit) {
		// Runs on the UI thread; a null bitmap clears the view, and code 1 is sent whether or not
		// loading succeeded.
		showpic.setImageBitmap(bit);
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
}
