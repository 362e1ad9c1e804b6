/*
 * Shows a swipeable gallery of the image URLs passed in the imgList extra, opened at the
 * selectPosition index. MyAdapter builds one PhotoView per page, using the page index as its view
 * id, and displays it with Universal Image Loader. It prefers the URL with a size marker removed
 * when that copy is already in the disk cache. The first page built, and any later selected page
 * whose listed URL is not in the disk cache, post a message to handler, which starts a
 * DownloadImgTask and shows the progress bar. A long press fetches that page's image on a
 * background thread, writes it as a JPEG under the app's external DCIM files directory and reports
 * the result through messageHandler.
 */
package com.garrovia.love.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.tools.DownloadImgTask;
import com.garrovia.love.widget.ScalePhotoViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 滑动浏览图片
 */
public class DragImageActivity extends BaseActivity {
    private static final String TAG = "DragImageActivity";
    public static final String LIST = "imgList";
    public static final String POSITION = "selectPosition";
    /**
     * Stays true until onPageSelected finds an instantiated page; together with count it limits
     * the download in instantiateItem to the first page built.
     */
    private boolean isFirstLoad = true;
    //图片的集合
    private List<String> imgList = new ArrayList<>();
    private int selectItem;
    private ScalePhotoViewPager viewPager;
    private TextView indexTextView;
    private String mSaveMessage;
    /**
     * Index of the long-pressed page. It is set on the main thread before the save thread reads it
     * in saveFileRunnable and getName.
     */
    private int curIndex;//储存当前图片的索引
    private ProgressBar progressBar;
    private boolean needLoad;
    ImageLoader loader;
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_image);
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        // The extra replaces the initializer's empty list and is needed at once, since
        // imgList.size() is called on it below.
        imgList = getIntent().getStringArrayListExtra(LIST);
        selectItem = getIntent().getIntExtra(POSITION, 0);
        findView();

        // The indicator is one-based: position 0 of 5 images passes 1 and 5 to the
        // viewpager_indicator format.
        indexTextView.setText(getString(R.string.viewpager_indicator, (selectItem + 1), imgList.size()));
        viewPager.setAdapter(new MyAdapter());
        viewPager.setCurrentItem(selectItem);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                selectItem = i;
                indexTextView.setText(getString(R.string.viewpager_indicator, (i + 1), imgList.size()));
                Log.e("TAG", "onPageSelected");
                // Pages carry their position as view id, so this finds the page only if the
                // adapter has already instantiated it.
                if (viewPager.findViewById(i) != null) {
                    isFirstLoad = false;
                    // Looks up the disk cache with the URL exactly as listed, not the
                    // marker-stripped form used in instantiateItem.
                    File file = loader.getDiskCache().get(imgList.get(i));
                    if (file == null) {
                        Log.e("TAG", "onPageSelected null");
                        // obj carries the PhotoView and arg1 the list index, which is the shape
                        // handler expects for what 0.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = viewPager.findViewById(i);
                        msg.arg1 = i;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 根据网络图片URL 获取图片Bitmap
     */
    public Bitmap getHttpBitmap(String url) {
        URL pictureUrl = null;
        Bitmap bitmap = null;
        try {
            // Opening the stream blocks on the network, so this must run off the main thread. It
            // returns null on a malformed URL or an I/O failure, and decodeStream also yields null
            // for data it cannot decode.
            pictureUrl = new URL(url);
            InputStream in = pictureUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Save图片到手机文件夹
     *
     * @param bmp 传入Bitmap对象
     */
    public void savePicture(Bitmap bmp) {

        // App-specific external storage; the directory is created below if it is missing, before
        // the file is opened.
        String sDir = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath();

        String pictureName = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + File.separator + getName();

        File file = new File(pictureName);
        File destDir = new File(sDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Always encodes JPEG at quality 100, whatever extension getName copied from the URL.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String getName() {
        // The name is the Unix time in seconds plus the URL's suffix, so a URL ending in /a.png
        // gives <seconds>.png, and two saves in the same second share a name.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();

        String url = imgList.get(curIndex);
        // The suffix starts at the URL's last dot and includes it.
        String back = url.substring(url.lastIndexOf("."), url.length());
        return ts + back;
    }

    //单独保存图片的线程
    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {

            // A null bitmap from getHttpBitmap makes compress throw a NullPointerException, which
            // lands here. IOExceptions are caught inside savePicture and never reach this catch.
            try {

                Bitmap bitmap = getHttpBitmap(imgList.get(curIndex));
                savePicture(bitmap);
                mSaveMessage = "图片保存成功！";
            } catch (Exception e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            }
            // The result goes to messageHandler because the toast must be shown on the main
            // thread; the message itself is empty, so the text travels in mSaveMessage.
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    };

    //保存图片结果的消息处理
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, mSaveMessage);
            MyApplication.getInstance().showToast(mSaveMessage);
        }
    };

    private void findView() {
        viewPager = (ScalePhotoViewPager) this.findViewById(R.id.viewPager);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        indexTextView = (TextView) this.findViewById(R.id.index);
    }


    @Override
    protected void onDestroy() {
        // Detaching the adapter makes the pager remove its current pages through destroyItem.
        viewPager.setAdapter(null);
        super.onDestroy();
    }


    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the PhotoView that instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(DragImageActivity.this);
            // The position doubles as the view id, so onPageSelected and the first-load message
            // can find this page with findViewById.
            photoView.setId(position);


            try {
                File file = null;
                // For a URL containing a size marker (50_50, 100_100, 150_150 or 300_300), only
                // the first marker matched is removed for the cache lookup, e.g.
                // .../img_100_100.jpg is looked up as .../img_.jpg.
                if (imgList.get(position).contains("50_50")) {
                    file = loader.getDiskCache().get(imgList.get(position).replace("50_50", ""));
                } else if (imgList.get(position).contains("100_100")) {
                    file = loader.getDiskCache().get(imgList.get(position).replace("100_100", ""));
                } else if (imgList.get(position).contains("150_150")) {
                    file = loader.getDiskCache().get(imgList.get(position).replace("150_150", ""));
                } else if (imgList.get(position).contains("300_300")) {
                    file = loader.getDiskCache().get(imgList.get(position).replace("300_300", ""));
                } else {
                    file = loader.getDiskCache().get(imgList.get(position));
                }
                // On a cache miss the URL is shown as listed; on a hit the stripped URL is shown,
                // so the loader can serve the cached copy.
                if (file == null) {
                    loader.displayImage(imgList.get(position), photoView, options);
                } else {
                    Log.e("TAG", "not null");
                    if (imgList.get(position).contains("50_50")) {
                        loader.displayImage(imgList.get(position).replace("50_50", ""), photoView, options);
                    } else if (imgList.get(position).contains("100_100")) {
                        loader.displayImage(imgList.get(position).replace("100_100", ""), photoView, options);
                    } else if (imgList.get(position).contains("150_150")) {
                        loader.displayImage(imgList.get(position).replace("150_150", ""), photoView, options);
                    } else if (imgList.get(position).contains("300_300")) {
                        loader.displayImage(imgList.get(position).replace("300_300", ""), photoView, options);
                    } else {
                        loader.displayImage(imgList.get(position), photoView, options);
                    }
                }
                // FILL_PARENT is the older name of MATCH_PARENT.
                container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                    }
                });
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Records the page before the thread starts, so the save uses this page's
                        // URL.
                        curIndex = position;
                        new Thread(saveFileRunnable).start();
                        return true;
                    }
                });

                // count lets this fire only once, and only while isFirstLoad is true, whether or
                // not the image is cached. The view was added to the pager above, so
                // findViewById(position) finds it.
                if (isFirstLoad && count == 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = viewPager.findViewById(position);
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                    count++;
                }
            } catch (Exception e) {

            }

            return photoView;
        }
    }

    /**
     * Counts first-load downloads; it only ever goes from 0 to 1.
     */
    private int count = 0;

    /**
     * 用于创建加载图片的线程
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DownloadImgTask downloadImgTask = new DownloadImgTask(handler, (PhotoView) msg.obj);
                    // Downloads the URL exactly as listed, without removing any size marker.
                    downloadImgTask.execute(imgList.get(msg.arg1));
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    break;
                case 1:
                    progressBar.setVisibility(ProgressBar.GONE);
                    break;
                default:
                    break;
            }
        }
    };
}
