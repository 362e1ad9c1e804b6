/*
 * Wraps the process-wide universal-image-loader singleton. The first instance configures it with
 * an unlimited disk cache, and each instance builds two option sets from its own placeholder
 * resource. displayImage uses the full decode options and displayImageThump the scaled ones. Both
 * calls hand loading, caching and view binding to the library.
 */
package com.garrovia.love.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garrovia.love.MyApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Shows network images through the shared universal-image-loader, with a placeholder drawable
 * while loading and for an empty or failed URL.
 */
public class MyImageLoader {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions thumbOptions;

    public MyImageLoader(int defaultImageRes) {
        imageLoader = ImageLoader.getInstance();
        // The singleton is initialised only once per process; later instances reuse that
        // configuration whatever it is.
        if (!imageLoader.isInited()) {
            MyApplication app = MyApplication.getInstance();
            // The cache folder is named from the package name plus /image/cache inside the
            // directory StorageUtils picks. UnlimitedDiscCache applies no size limit, so files are
            // never evicted for size.
            imageLoader.init(new ImageLoaderConfiguration.Builder(app)
                    .diskCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(app,
                            app.getPackageName() + "/image/cache")))
                    .build());
        }
        // One resource serves loading, empty URL and failure, and both memory and disk caching are
        // on, so a repeated URL is not downloaded again.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes)
                .showImageOnFail(defaultImageRes)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        options = builder.build();
        // The builder is reused after build(), so thumbOptions keeps every setting above and adds
        // exact scaling and RGB_565. options was already built and is unaffected.
        thumbOptions = builder.imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void displayImage(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, options);
    }

    /** For thumbnails: decoded down to the view's size, in 16-bit colour. */
    public void displayImageThump(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, thumbOptions);
    }
}
