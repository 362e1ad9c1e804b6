/*
 * Feeds a RecyclerView whose rows are fixed by position: row 0 is a rotating banner built from a
 * List<BannerData>, row 1 a photo grid, row 2 a list of red packets, and every later row an audio
 * grid, each of those three built from a ChannelData. onCreateViewHolder inflates the layout for
 * the type given by getItemViewType, and onBindViewHolder fills it, handing child data to
 * BannerAdapter, ChannelVoiceAdaper or ChannelRedBagAdaper. The banner state (adViewList,
 * adDotList) lives on the adapter rather than the holder, and adHandler drives the rotation by
 * posting delayed messages that carry the holder; stopAdRotation ends that chain. All row and cell
 * clicks go to the OnItemClickLitener.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.AdData;
import com.garrovia.love.model.BannerData;
import com.garrovia.love.model.ChannelData;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.RedPackageData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;
import com.garrovia.love.widget.GridViewInScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ViewHolder> {
    /**
     * Holds the rows by position: index 0 must be a List<BannerData> and every other index a
     * ChannelData, because onBindViewHolder casts by position without checking.
     */
    private List<Object> list=new ArrayList<>();
    LinearLayout.LayoutParams layoutParams;
    private MyImageLoader myImageLoader;
    private Context context;

    /**
     * Appends and redraws every row; a null collection is ignored and triggers no refresh.
     */
    public void addAll(Collection<? extends Object> collection){
        if (collection!=null){
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }
    /**
     * Returns the live backing list, so changes made through it reach the screen only after a
     * notify call.
     */
    public List<Object> getData(){
        return list;
    }
    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }
    /**
     * The context must be an Activity, since the screen width is read through a cast to Activity
     * here and in the child adapters.
     */
    public ChannelRecyclerAdapter(final Context context) {
        this.context=context;
        myImageLoader=new MyImageLoader(R.drawable.pic_default);
        int width= DensityUtil.decodeDisplayMetrics((Activity) context)[0];
        windowWidth=width;
        // Square size of half the screen width less 20 dp; with a 1080 px screen and 20 dp as 60
        // px, each side is (1080-60)/2 = 510 px.
        layoutParams=new LinearLayout.LayoutParams((width-DensityUtil.dip2px(20))/2, (width-DensityUtil.dip2px(20))/2);
    }
    //广告栏数据
    private List<BannerData> adViewList=new ArrayList<>();
    /**
     * Cached screen width in px; the banner size in onBindViewHolder is derived from it.
     */
    int windowWidth;
    // 小圆点的图片的集合
    private List<ImageView> adDotList = new ArrayList<>();
    // 用于控制轮播
    private Handler adHandler = new Handler(){
        // Each tick greys the highlighted dot, advances the pager one page with wrap-around,
        // highlights the dot of the new page and schedules the next tick after 3000 ms while there
        // is more than one banner. The holder travels in msg.obj, so a chain serves only the
        // holder it was started for.
        public void handleMessage(Message msg) {
            ViewHolder holder = (ViewHolder) msg.obj;
            int position = holder.viewpager.getCurrentItem();

            if (holder.dotSelectImg == null){
                holder.dotSelectImg = adDotList.get(position);
                holder.dotSelectImg.setImageResource(R.drawable.icon_banner_1);
            } else {
                holder.dotSelectImg.setImageResource(R.drawable.icon_banner_1);
            }
            // Wraps to the first page after the last: with 3 banners, page 2 gives (2+1)%3 = 0.
            position = (position+1)%adViewList.size();
            holder.dotSelectImg = adDotList.get(position);
            holder.dotSelectImg.setImageResource(R.drawable.icon_banner_2);
            // When the page changes, this also fires onPageSelected from initTopAd, which repeats
            // the dot update on the same dot, so the two paths agree.
            holder.viewpager.setCurrentItem(position);
            if(adViewList.size()>1){
                Message message = new Message();
                message.obj = holder;
                // A new Message has what 0, which is the code removeMessages(0) matches elsewhere
                // in this file.
                adHandler.sendMessageDelayed(message, 3000);
            }
        }
    };
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder=null;
        // Type 0 is the banner row; its BannerAdapter is created once per holder and refilled on
        // every bind.
        if (viewType == 0) {
            View  v = LayoutInflater.from(context).inflate(R.layout.channel_ad_layout, parent, false);
            viewHolder = new ViewHolder(v);
            viewHolder.fl_ad=(FrameLayout)v.findViewById(R.id.fl_ad);
            viewHolder.viewpager=(ViewPager)v.findViewById(R.id.viewpager);
            viewHolder.ll_point=(LinearLayout)v.findViewById(R.id.ll_point);
            viewHolder.adAdapter=new BannerAdapter<>(context);
        }else if(viewType == 1){
            View  v = LayoutInflater.from(context).inflate(R.layout.channel_dynamic_photo_voice, parent, false);
            viewHolder = new ViewHolder(v);
            viewHolder.headUrl=(CircleImageView)v.findViewById(R.id.headUrl);
            viewHolder.name=(TextView)v.findViewById(R.id.name);
            viewHolder.newinfos=(TextView)v.findViewById(R.id.newinfos);
            viewHolder.more=(TextView)v.findViewById(R.id.more);
            viewHolder.gallerylistview=(GridViewInScrollView)v.findViewById(R.id.gallerylistview);
            // The true flag marks the photo grid, so its cells hide the play icon; the last branch
            // passes false for audio rows.
            viewHolder.avAdapter=new ChannelVoiceAdaper(context,true);
            viewHolder.imageUrlList=new ArrayList<>();
        }else if(viewType==2){
            // Type 2 is the red packet row, with its own prefixed fields and a ListView adapter
            // instead of a grid.
            View  v = LayoutInflater.from(context).inflate(R.layout.channel_dynamic_redbag, parent, false);
            viewHolder = new ViewHolder(v);
            viewHolder.rbheadUrl=(CircleImageView)v.findViewById(R.id.headUrl);
            viewHolder.rbname=(TextView)v.findViewById(R.id.name);
            viewHolder.rbnewinfos=(TextView)v.findViewById(R.id.newinfos);
            viewHolder.rbmore=(TextView)v.findViewById(R.id.more);
            viewHolder.lv_redbag=(ListView) v.findViewById(R.id.lv_redbag);
            viewHolder.arbAdapter = new ChannelRedBagAdaper(context);
            viewHolder.redPackageDataList=new ArrayList<>();
        }else{
            // Any other type, in practice 3, reuses the photo/voice layout but shows play icons.
            View  v = LayoutInflater.from(context).inflate(R.layout.channel_dynamic_photo_voice, parent, false);
            viewHolder = new ViewHolder(v);
            viewHolder.headUrl=(CircleImageView)v.findViewById(R.id.headUrl);
            viewHolder.name=(TextView)v.findViewById(R.id.name);
            viewHolder.newinfos=(TextView)v.findViewById(R.id.newinfos);
            viewHolder.more=(TextView)v.findViewById(R.id.more);
            viewHolder.gallerylistview=(GridViewInScrollView)v.findViewById(R.id.gallerylistview);
            viewHolder.avAdapter=new ChannelVoiceAdaper(context,false);
            viewHolder.imageUrlList=new ArrayList<>();
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final ViewHolder viewholder, int position) {
        // The type is derived from the position again, so it matches the holder only because both
        // come from getItemViewType.
        int viewType=getItemViewType(position);
        if(viewType==0){//广告
            // adViewList is shared adapter state, replaced from the row data on every bind so the
            // handler and the dot code read the current banners.
            adViewList.clear();
            adViewList.addAll((List<BannerData>) list.get(position));
            viewholder.adAdapter.clear();
            viewholder.adAdapter.addAll(adViewList);
            if (adViewList.size()>0) {
                // The banner keeps a 72:40 ratio to the screen width; at 1080 px wide it is
                // 1080*40/72 = 600 px tall. The frame gets RelativeLayout params, so this assumes
                // its parent in channel_ad_layout takes them.
                viewholder.fl_ad.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth, windowWidth * 40 / 72));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(windowWidth, windowWidth * 40 / 72);
                viewholder.viewpager.setLayoutParams(layoutParams);
                // Order matters: the pager adapter and page listener are set first, then the dots
                // are rebuilt and the first tick is posted.
                initTopAd(viewholder);
                initAdPoint(viewholder);
                viewholder.viewpager.setVisibility(View.VISIBLE);
            }else{
                // With no banners, no timer is started here, and one started earlier is stopped.
                adHandler.removeMessages(0);
                viewholder.viewpager.setVisibility(View.GONE);
            }
        }else if (viewType==3){
            // Type 3 is an audio channel; it binds like type 1 except for the prompt text and the
            // play icons its adapter shows.
            final ChannelData data=(ChannelData) list.get(position);
            //每个模块监听
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
            viewholder.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
            myImageLoader.displayImageThump(data.getCover(),viewholder.headUrl);
            viewholder.name.setText(data.getName());
            viewholder.newinfos.setText(data.getDesc());
            viewholder.more.setText("没听够？");
            viewholder.gallerylistview.setAdapter(viewholder.avAdapter);
            // Cleared before refilling, because the holder and its list are reused for other
            // channels.
            viewholder.imageUrlList.clear();
            if (data.getItems()!=null&&!data.getItems().isEmpty()){
                viewholder.gallerylistview.setVisibility(View.VISIBLE);
                for (ChannelItemData channelItemData:data.getItems()){
                    // At most 6 thumbnails, two rows of the 3-column grid; later items are still
                    // iterated but skipped.
                    if (viewholder.imageUrlList.size()<6){
                        // Only the first of the comma-separated images is used: "a.jpg, b.jpg"
                        // yields "a.jpg"; getImages() must not be null.
                        String[] strings=channelItemData.getImages().split(",");
                        viewholder.imageUrlList.add(strings[0].trim());
                    }
                }
            }else{
                viewholder.gallerylistview.setVisibility(View.GONE);
            }
            // Runs even when the grid is hidden, so an empty list clears thumbnails left from an
            // earlier bind.
            showPicGalarry(viewholder,viewholder.imageUrlList);
        }else if (viewType==1){
            // Type 1 is a photo channel, bound the same way as type 3 with a different prompt and
            // no play icons.
            final ChannelData data=(ChannelData) list.get(position);
            myImageLoader.displayImageThump(data.getCover(),viewholder.headUrl);
            viewholder.name.setText(data.getName());
            viewholder.newinfos.setText(data.getDesc());
            viewholder.more.setText("没看够？");
            //每个模块监听
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
            viewholder.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
            viewholder.gallerylistview.setAdapter(viewholder.avAdapter);
            viewholder.imageUrlList.clear();
            if (data.getItems()!=null&&!data.getItems().isEmpty()){
                viewholder.gallerylistview.setVisibility(View.VISIBLE);
                for (ChannelItemData channelItemData:data.getItems()){
                    if (viewholder.imageUrlList.size()<6){
                        String[] strings=channelItemData.getImages().split(",");
                        viewholder.imageUrlList.add(strings[0].trim());
                    }
                }
            }else{
                viewholder.gallerylistview.setVisibility(View.GONE);
            }
            showPicGalarry(viewholder,viewholder.imageUrlList);
        }else if(viewType==2){
            // Type 2 shows up to three red packets from the channel's items in a ListView.
            final ChannelData data=(ChannelData) list.get(position);
            myImageLoader.displayImageThump(data.getCover(),viewholder.rbheadUrl);
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
            viewholder.rbname.setText(data.getName());
            viewholder.rbnewinfos.setText(data.getDesc());
            viewholder.rbmore.setText("没抢够？");
            viewholder.lv_redbag.setAdapter(viewholder.arbAdapter);
            viewholder.lv_redbag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mOnItemClickLitener.onItemClick(data);
                }
            });
            // Unlike the grid rows, with no items the previous packets stay in arbAdapter and only
            // the list is hidden.
            if (data.getItems()!=null&&!data.getItems().isEmpty()){
                viewholder.lv_redbag.setVisibility(View.VISIBLE);
                viewholder.redPackageDataList.clear();
                for (ChannelItemData channelItemData:data.getItems()){
                    // At most 3 packets are shown, and each item must have a non-null
                    // getRedPackage().
                    if (viewholder.redPackageDataList.size()<3){
                        RedPackageData redPackageData=channelItemData.getRedPackage();
                        // The item's photo is written into the RedPackageData object itself, which
                        // is where ChannelRedBagAdaper reads it from.
                        redPackageData.setPhoto(channelItemData.getPhoto());
                        viewholder.redPackageDataList.add(redPackageData);
                    }
                }
                viewholder.arbAdapter.getData().clear();
                viewholder.arbAdapter.addAll(viewholder.redPackageDataList);
                // The ListView sits inside a scrolling RecyclerView, so its height is fixed to fit
                // every row: each row is built through getView, measured unconstrained, and the
                // dividers between rows are added. With 3 rows of 120 px and a 2 px divider, 360 +
                // 2*2 = 364 px.
                int totalHeight = 0;
                for (int i = 0; i < viewholder.arbAdapter.getCount(); i++) {
                    View listItem = viewholder.arbAdapter.getView(i, null, viewholder.lv_redbag);
                    listItem.measure(0, 0);  // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
                ViewGroup.LayoutParams layoutParams = viewholder.lv_redbag.getLayoutParams();
                layoutParams.height = totalHeight + (viewholder.lv_redbag.getDividerHeight() * (viewholder.arbAdapter.getCount() - 1));
                /*设置margin*/
                ViewGroup.MarginLayoutParams mpl= (ViewGroup.MarginLayoutParams)layoutParams;
                // The cast needs the list's layout params to be margin params, which depends on
                // its parent in channel_dynamic_redbag; the margins are 10 px, not dp.
                mpl.setMargins(10,10,10,10);//4个参数按顺序分别是左上右下
                viewholder.lv_redbag.setLayoutParams(layoutParams);
            }else{
                viewholder.lv_redbag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets 3 columns and replaces the grid adapter's contents with the given URLs.
     */
    private void showPicGalarry(ViewHolder holder,List<String> list){
            holder.gallerylistview.setNumColumns(3);
            holder.avAdapter.getData().clear();
            holder.avAdapter.addAll(list);
    }

    @Override
    public int getItemViewType(int position) {
        int type=1;
        if (position==0){
            type=0;
        }else if (position==1){
            type=1;
        }else if (position==2){
            type=2;//红包
        }else{
            type=3;//音频除此之外
        }
        return type;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
    // 轮播广告
    private void initTopAd(final ViewHolder holder) {
        // 设置适配器
        holder.viewpager.setAdapter(holder.adAdapter);
        // Fires for swipes and for the handler's setCurrentItem, moving the highlight from
        // dotSelectImg to the dot at the new position in the shared adDotList.
        holder.viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (holder.dotSelectImg == null) {
                    holder.dotSelectImg = adDotList.get(position);
                    holder.dotSelectImg.setImageResource(R.drawable.icon_banner_1);
                } else {
                    holder.dotSelectImg.setImageResource(R.drawable.icon_banner_1);
                }
                holder.dotSelectImg = adDotList.get(position);
                holder.dotSelectImg.setImageResource(R.drawable.icon_banner_2);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
    //广告栏底部点点点
    private void initAdPoint(ViewHolder holder) {
        // Dots are rebuilt from scratch on each bind, one per banner, so adDotList indices match
        // pager pages.
        adDotList.clear();
        holder.ll_point.removeAllViews();
        holder.dotSelectImg = null;
        for (int i = 0; i < adViewList.size(); i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            imageView.setImageResource(R.drawable.icon_banner_1);
            holder.ll_point.addView(imageView, layoutParams);
            adDotList.add(imageView);
        }

        // 默认选中第一个点
        if (holder.dotSelectImg == null) {
            // The old dots are gone, so a rebound holder selects the first new dot too; setAdapter
            // has put the pager back on its first page.
            holder.dotSelectImg = adDotList.get(0);
            holder.dotSelectImg.setImageResource(R.drawable.icon_banner_2);
        }
        // 启动轮播
        Message message = new Message();
        message.obj = holder;
        // Pending ticks are cleared before posting, so a rebind does not start a second chain;
        // since every tick uses what 0, this also drops a chain belonging to another holder.
        adHandler.removeMessages(0);
        adHandler.sendMessageDelayed(message, 3000);
    }
    /**
     * Stops the banner rotation; the owner calls it when its screen goes away.
     */
    public void stopAdRotation(){
        adHandler.removeMessages(0);
    }
    /**
     * Receives every row and cell click; it stays null until setOnItemClickLitener is called.
     */
    private OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public interface OnItemClickLitener {
        void onItemClick(ChannelData data);
        void onAdClick(AdData adData);
    }
    /**
     * One holder class serves all row types; only the group of fields for its type is filled in
     * onCreateViewHolder, and the rest stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        View convertView;
        public ViewHolder(View view) {
            super(view);
            convertView=view;
        }
        //广告
        FrameLayout fl_ad;
        ViewPager viewpager ;
        LinearLayout ll_point ;
        BannerAdapter adAdapter;
        /**
         * The dot currently highlighted; the handler and onPageSelected both move it, and
         * initAdPoint resets it.
         */
        ImageView dotSelectImg ;
        //话题和音频
        ImageView headUrl;
        TextView name;
        TextView newinfos;
        TextView more;
        GridViewInScrollView gallerylistview;
        ChannelVoiceAdaper avAdapter;
        List<String> imageUrlList;
        //红包
        ImageView rbheadUrl;
        TextView rbname;
        TextView rbnewinfos;
        TextView rbmore;
        ListView lv_redbag;
        List<RedPackageData> redPackageDataList;
        ChannelRedBagAdaper arbAdapter;
    }
}
