/*
 * Shows a ViewPager page for each list element: an ImageView built when the page is needed and
 * filled through MyImageLoader, which uses pic_default as its default picture. addAll and clear
 * change the list and then tell the pager to refresh. The page object is the ImageView itself, so
 * isViewFromObject compares the two by identity and destroyItem detaches it.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrovia.love.R;
import com.garrovia.love.model.AdData;
import com.garrovia.love.tools.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pages full-width ad images. Each element is cast to AdData when its page is built, so only
 * AdData should be added.
 */
public class AdAdapter<T> extends PagerAdapter {
    private Context context;
    /**
     * Page n of the pager always shows element n of this list.
     */
    private List<T> list = new ArrayList<>();
    private MyImageLoader myImageLoader;

    public AdAdapter(Context context) {
        super();
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so this undoes that method's
        // addView.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        AdData adData = (AdData) list.get(position);
        myImageLoader.displayImageThump(adData.getImage(), imageView);
        // The page fills the pager both ways, and FIT_XY above stretches the image to that size
        // without keeping its aspect ratio.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }
}
