/*
 * Builds a feed whose first three rows are headers and whose later rows each show up to two
 * BeautyData entries side by side. Row 0 is an auto-advancing banner ViewPager with one dot per
 * ad, row 1 holds sign-up and history text labels, and row 2 holds two image tiles. All three
 * header rows share one layout, and bind hides the parts a row does not use. The banner ticks
 * through adHandler, which carries the holder in each message and reads the shared adViewList and
 * adDotList, so those must describe the ads last bound at row 0. stopAdRotation cancels pending
 * ticks, and OnItemClickLitener receives the header label taps.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.activity.XiaoHuaDetailActivity;
import com.garrovia.love.model.AdData;
import com.garrovia.love.model.BeautyData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.BeautyItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XiaoHuaRecyclerAdapter extends RecyclerView.Adapter<XiaoHuaRecyclerAdapter.ViewHolder> {

    /**
     * The element type depends on position: indexes 0 to 2 hold lists of AdData and later ones
     * hold lists of BeautyData, matching the casts in onBindViewHolder.
     */
    private List<Object> list = new ArrayList<>();
    /**
     * Copy of the row-0 ads; the handler uses its size as the page count when wrapping.
     */
    private List<AdData> adViewList = new ArrayList<>();//广告图片数据
    /**
     * Dots indexed by page, rebuilt by initAdPoint to match adViewList.
     */
    private List<ImageView> adDotList = new ArrayList<>();//广告点
    private Context context;
    private MyImageLoader myImageLoader;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * First value returned by DensityUtil.decodeDisplayMetrics, used for the banner and tile
     * sizes.
     */
    int windowWidth;
    LinearLayout.LayoutParams layoutParams;

    public XiaoHuaRecyclerAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        windowWidth = DensityUtil.decodeDisplayMetrics((Activity) context)[0];
        // A square whose side is half of what is left after subtracting 20dp; with a width of 1080
        // and dip2px(20) returning 60, each side is 510.
        layoutParams = new LinearLayout.LayoutParams((windowWidth-DensityUtil.dip2px(20))/2,(windowWidth-DensityUtil.dip2px(20))/2);
    }

    public void addAll(final Collection<? extends Object> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<Object> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // Type 0 inflates one header layout holding the banner, labels and tiles, and gives the
        // holder its own AdAdapter.
        if (viewType == 0) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.xiaohua_ad_layout, parent, false);
            holder = new ViewHolder(convertView);
            holder.fl_ad = (FrameLayout) convertView.findViewById(R.id.fl_ad);
            holder.viewpager = (ViewPager) convertView.findViewById(R.id.viewpager);
            holder.ll_point = (LinearLayout) convertView.findViewById(R.id.ll_point);
            holder.adAdapter = new AdAdapter(context);
            holder.ll_tv = (LinearLayout) convertView.findViewById(R.id.ll_tv);
            holder.tv_signup = (TextView) convertView.findViewById(R.id.tv_signup);
            holder.tv_history = (TextView) convertView.findViewById(R.id.tv_history);
            holder.ll_iv = (LinearLayout) convertView.findViewById(R.id.ll_iv);
            holder.iv_ad1 = (ImageView) convertView.findViewById(R.id.iv_ad1);
            holder.iv_ad2 = (ImageView) convertView.findViewById(R.id.iv_ad2);
        } else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.xiaohua_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            holder.biv_beauty1 = (BeautyItemView) convertView.findViewById(R.id.biv_beauty1);
            holder.biv_beauty2 = (BeautyItemView) convertView.findViewById(R.id.biv_beauty2);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            if (position == 0) {
                holder.fl_ad.setVisibility(View.VISIBLE);
                holder.ll_iv.setVisibility(View.GONE);
                holder.ll_tv.setVisibility(View.GONE);
                // Refilled from the row-0 entry on every bind, so the handler's page count and the
                // dots follow the newest data.
                adViewList.clear();
                adViewList.addAll((List<AdData>) list.get(position));
                holder.adAdapter.clear();
                holder.adAdapter.addAll(adViewList);
                if (adViewList.size() > 0) {
                    // The banner frame keeps a 108:39 ratio and the pager is two fifths of the
                    // width tall; a width of 1080 gives 390 and 432 pixels.
                    holder.fl_ad.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth, windowWidth*39/108));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(windowWidth, DensityUtil.decodeDisplayMetrics((Activity) context)[0]*2 / 5);
                    holder.viewpager.setLayoutParams(layoutParams);
                    // The pager adapter and listener are set before the dots are built, and
                    // initAdPoint then schedules the first tick.
                    initTopAd(holder);
                    initAdPoint(holder);
                    holder.viewpager.setVisibility(View.VISIBLE);
                } else {
                    // No ads left: a tick still pending from an earlier bind must not run.
                    adHandler.removeMessages(0);
                    holder.viewpager.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                holder.fl_ad.setVisibility(View.GONE);
                holder.ll_iv.setVisibility(View.GONE);
                holder.ll_tv.setVisibility(View.VISIBLE);
                // Expects at least two entries: the first feeds the sign-up label and the second
                // the history label, each showing its getImage value as text.
                final List<AdData> adData = (ArrayList<AdData>) list.get(position);
                holder.tv_signup.setText(adData.get(0).getImage());
                holder.tv_signup.setTextColor(context.getResources().getColor(R.color.customer_pink));
                holder.tv_signup.setGravity(Gravity.CENTER);
                Drawable img = context.getResources().getDrawable(R.drawable.icon_edit);
                // setCompoundDrawables needs bounds already set, so each icon is sized to its
                // minimum dimensions first.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.tv_signup.setCompoundDrawables(img, null, null, null);
                holder.tv_signup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called without a check, so it must be set before this
                        // label is tapped.
                        mOnItemClickLitener.onSignUpClick(adData.get(0));
                    }
                });

                holder.tv_history.setText(adData.get(1).getImage());
                holder.tv_history.setGravity(Gravity.CENTER);
                Drawable img1 = context.getResources().getDrawable(R.drawable.icon_lishi);
                img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                holder.tv_history.setCompoundDrawables(img1, null, null, null);
                holder.tv_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onHistoryClick(adData.get(1));
                    }
                });
            } else if (position == 2) {
                holder.fl_ad.setVisibility(View.GONE);
                holder.ll_iv.setVisibility(View.VISIBLE);
                holder.ll_tv.setVisibility(View.GONE);
                List<AdData> adData = (ArrayList<AdData>) list.get(position);
                // An empty or missing list stops here, after the tile row is already shown, and no
                // new images are loaded.
                if (adData==null||adData.size()==0){
                    return;
                }
                // Each tile is (width − 20dp) / 2 wide and a quarter of the width tall; with 1080
                // and dip2px(20) returning 60, that is 510 by 270. Both tiles share this one
                // params object.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((windowWidth-DensityUtil.dip2px(20))/2,DensityUtil.decodeDisplayMetrics((Activity) context)[0]*2/8);
                layoutParams.setMargins(DensityUtil.dip2px(5),DensityUtil.dip2px(5),DensityUtil.dip2px(5),0);
                myImageLoader.displayImageThump(adData.get(0).getImage(), holder.iv_ad1);
                holder.iv_ad1.setLayoutParams(layoutParams);
                holder.iv_ad1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                myImageLoader.displayImageThump(adData.get(1).getImage(), holder.iv_ad2);
                holder.iv_ad2.setLayoutParams(layoutParams);
                holder.iv_ad2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


            }
        } else {
            // Later rows carry zero, one or two BeautyData; other sizes match no case and leave
            // the cards as they were last bound.
            final List<BeautyData> data = (ArrayList<BeautyData>) list.get(position);
            switch (data.size()) {
                case 0:
                    holder.biv_beauty1.setVisibility(View.GONE);
                    holder.biv_beauty2.setVisibility(View.GONE);
                    break;
                // Case 2 binds the second item and then falls into case 1 to bind the first.
                case 2:
                    holder.biv_beauty2.setVisibility(View.VISIBLE);
                    holder.biv_beauty2.setImgageView(data.get(1).getPhoto());
                    holder.biv_beauty2.setName(data.get(1).getNickName());
                    holder.biv_beauty2.setSchoolText(data.get(1).getSchool());
                    holder.biv_beauty2.setSuportCountText(data.get(1).getVoteNum() + "");
                    holder.biv_beauty2.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, XiaoHuaDetailActivity.class);
                            // Both cards send the same extras: their own item, plus isHistory and
                            // isSelf set to false.
                            intent.putExtra("beautyData", data.get(1));
                            intent.putExtra("isHistory", false);
                            intent.putExtra("isSelf", false);
                            context.startActivity(intent);
                        }
                    });
                    // falls through to bind the first item
                case 1:
                    // Case 2 also reaches this line, so only a true single-item row hides the
                    // second card.
                    if (data.size() == 1) {
                        holder.biv_beauty2.setVisibility(View.GONE);
                    }
                    holder.biv_beauty1.setVisibility(View.VISIBLE);
                    holder.biv_beauty1.setImgageView(data.get(0).getPhoto());
                    holder.biv_beauty1.setName(data.get(0).getNickName());
                    holder.biv_beauty1.setSchoolText(data.get(0).getSchool());
                    holder.biv_beauty1.setSuportCountText(data.get(0).getVoteNum() + "");
                    holder.biv_beauty1.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, XiaoHuaDetailActivity.class);
                            intent.putExtra("beautyData", data.get(0));
                            intent.putExtra("isHistory", false);
                            intent.putExtra("isSelf", false);
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 are type 0 and the rest are type 1, so position 3 is the first
        // beauty row.
        return position < 3 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The count includes the three header entries.
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same view as itemView.
         */
        View convertView;
        ViewPager viewpager;
        LinearLayout ll_point;
        AdAdapter adAdapter;
        /**
         * The dot currently drawn as selected. Both the page listener and adHandler swap it, and
         * it persists across binds of this holder.
         */
        ImageView dotSelectImg;
        FrameLayout fl_ad;
        LinearLayout ll_tv;
        TextView tv_signup;
        TextView tv_history;
        LinearLayout ll_iv;
        ImageView iv_ad1;
        ImageView iv_ad2;
        BeautyItemView biv_beauty1;
        BeautyItemView biv_beauty2;

        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
        }
    }

    /**
     * Attaches the holder's AdAdapter and keeps the dots in step with paging. The previous dot
     * returns to the plain image, and the new page's dot, taken from adDotList by position, gets
     * the selected image.
     */
    private void initTopAd(final ViewHolder holder) {
        holder.viewpager.setAdapter(holder.adAdapter);
        holder.viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the first selection no dot is remembered, so only the new one is marked.
                if (holder.dotSelectImg == null) {
                    holder.dotSelectImg = adDotList.get(position);
                    holder.dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
                } else {
                    holder.dotSelectImg.setImageResource(R.drawable.selector_banner_point2);
                }
                holder.dotSelectImg = adDotList.get(position);
                holder.dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initAdPoint(ViewHolder holder) {
        // Creates one dot per ad, each with 10-pixel side margins, all starting unselected.
        adDotList.clear();
        ImageView imageView;
        holder.ll_point.removeAllViews();
        for (int i = 0; i < adViewList.size(); i++) {
            imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            imageView.setImageResource(R.drawable.selector_banner_point2);
            holder.ll_point.addView(imageView, layoutParams);
            adDotList.add(imageView);
        }
        // Highlights the first dot only when the holder has no selected dot yet.
        if (holder.dotSelectImg == null) {
            holder.dotSelectImg = adDotList.get(0);
            holder.dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
        }
        // A new Message has what set to 0, so removeMessages(0) drops any earlier tick and only
        // one three-second chain stays pending.
        Message message = new Message();
        message.obj = holder;
        adHandler.removeMessages(0);
        adHandler.sendMessageDelayed(message, 3000);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the adapter.
     */
    private Handler adHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ViewHolder holder = (ViewHolder) msg.obj;
            // Starts from the pager's current page, so a manual swipe is taken into account by the
            // next tick.
            int position = holder.viewpager.getCurrentItem();
            if (holder.dotSelectImg == null) {
                holder.dotSelectImg = adDotList.get(position);
                holder.dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
            } else {
                holder.dotSelectImg.setImageResource(R.drawable.selector_banner_point2);
            }
            // Moves one page forward and wraps; with three ads, page 2 goes to page 0.
            position = (position + 1) % adViewList.size();
            holder.dotSelectImg = adDotList.get(position);
            holder.dotSelectImg.setImageResource(R.drawable.selector_banner_point1);
            holder.viewpager.setCurrentItem(position);
            // Reschedules only when there is more than one ad, so a single ad gets one tick and
            // then stops.
            if (adViewList.size() > 1) {
                Message message = new Message();
                message.obj = holder;
                adHandler.sendMessageDelayed(message, 3000);
            }
        }
    };

    /**
     * Stops the banner's auto-advance; the owner calls it when its screen goes away.
     */
    public void stopAdRotation() {
        // Every tick is sent with what set to 0, so this removes all pending ones.
        adHandler.removeMessages(0);
    }

    /**
     * Must be set before the labels in row 1 are tapped.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onSignUpClick(AdData data);

        void onHistoryClick(AdData data);
    }
}
