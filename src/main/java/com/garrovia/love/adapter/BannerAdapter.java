/*
 * Feeds a ViewPager with one full-size ImageView per banner entry and loads each picture through
 * MyImageLoader, which shows a default placeholder. Callers append items with addAll or empty the
 * list with clear, and each call tells the pager to refresh. Each page view is built on demand in
 * instantiateItem and removed in destroyItem. Tapping a page opens a screen chosen by the banner's
 * type string.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrovia.love.R;
import com.garrovia.love.activity.RedBagDynamicAllListActivity;
import com.garrovia.love.activity.VoiceDynamicAllListActivity;
import com.garrovia.love.activity.XiaoHuaActivity;
import com.garrovia.love.model.BannerData;
import com.garrovia.love.tools.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BannerAdapter<T>  extends PagerAdapter {
    private Context context;
    /**
     * Elements are cast to BannerData when a page is built, so only BannerData items belong in
     * this list.
     */
    private List<T> list = new ArrayList<>();

    private MyImageLoader myImageLoader;

    public BannerAdapter(Context context) {
        super();
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    /**
     * A null collection is ignored; otherwise the items are appended after the existing ones
     * rather than replacing them.
     */
    public void addAll(Collection<? extends T> collection){
        if (collection != null){
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, so changes made through it reach the pager only after the
     * caller invokes notifyDataSetChanged.
     */
    public List<T> getData(){
        return list;
    }

    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough to match a page to its view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        ImageView photoView = new ImageView(context);
        try {
            final BannerData bannerData = (BannerData) list.get(position);
            myImageLoader.displayImageThump(bannerData.getImage(),photoView);
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type "1" opens XiaoHuaActivity with no extras. Types "2" and "3" open the
                    // red-bag and voice lists and pass the type as channelId and the description
                    // as channelName. For any other type the tap does nothing.
                    if(bannerData.getType().equals("1")){
                        Intent intent = new Intent(context, XiaoHuaActivity.class);
                        context.startActivity(intent);
                    }else if(bannerData.getType().equals("2")){
                        Intent intent = new Intent(context, RedBagDynamicAllListActivity.class);
                        intent.putExtra("channelId", bannerData.getType());
                        intent.putExtra("channelName", bannerData.getDesc());
                        context.startActivity(intent);
                    }else if(bannerData.getType().equals("3")){
                        Intent intent = new Intent(context, VoiceDynamicAllListActivity.class);
                        intent.putExtra("channelId", bannerData.getType());
                        intent.putExtra("channelName", bannerData.getDesc());
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
        }
        return photoView;
    }
}
