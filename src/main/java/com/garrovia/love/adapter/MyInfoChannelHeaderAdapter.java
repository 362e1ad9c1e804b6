/*
 * Shows a user header followed by a feed in a RecyclerView, where each feed entry is either a
 * dynamic post or a channel post of the photo, red-package or voice kind. Adapter position 0 is
 * the header and position n maps to list index n - 1, so getItemViewType and onBindViewHolder both
 * use that offset. When the header is bound, its holder is kept in vhHeader, and setBg,
 * refreshGalarry and changMode write to it, so they need the header to have been bound first. Taps
 * go to two listener interfaces or open the image, gallery and user screens directly.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.DragImageActivity;
import com.garrovia.love.activity.GalleyActivity;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.DynamicListItem;
import com.garrovia.love.model.GalleryData;
import com.garrovia.love.model.Great;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.CircleImageView;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Entries are told apart at runtime with instanceof, so in practice T is a common supertype of
 * DynamicListItem and ChannelItemData, such as Object.
 */
public class MyInfoChannelHeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_ITEM = 1;    //说明是带有Item的
    /**
     * These are the view-type codes returned by getItemViewType, and they must stay distinct
     * because RecyclerView pools holders by them.
     */
    private static final int TYPE_CHANNEL_PHOTO = 3;
    private static final int TYPE_CHANNEL_RED = 4;
    private static final int TYPE_CHANNEL_VOICE = 5;
    private static final int TYPE_NULL = 6;

    /**
     * Holds feed entries only; the header is not stored here, which is why getItemCount adds one
     * and binding reads list.get(position - 1).
     */
    private List<T> list = new ArrayList<>();
    private Context context;
    private MyImageLoader myImageLoader;
    /**
     * The header binds from this user, so setBg and refreshGalarry write to it before rebinding
     * for the new values to appear.
     */
    private UserData mUserInfo;
    /**
     * A square size shared by the add button and the three gallery thumbnails in the header.
     */
    private LinearLayout.LayoutParams galleyLayoutParams;

    /**
     * The context is cast to Activity to read screen metrics, so it must be an Activity or
     * construction throws ClassCastException. Every size is fixed here, once, from the screen
     * metrics at creation time.
     */
    public MyInfoChannelHeaderAdapter(Context context, UserData info) {
        this.context = context;
        this.mUserInfo = info;
        // Only element 0 of the returned array is read, and each derived size below is based on
        // it.
        int[] screen_info = DensityUtil.decodeDisplayMetrics((Activity) context);
        width = screen_info[0] - DensityUtil.dip2px(20);
        rightWidth = screen_info[0] - DensityUtil.dip2px(80);
        // Example: with element 0 at 1080, each gallery cell is 270 by 270 pixels.
        galleyLayoutParams = new LinearLayout.LayoutParams(screen_info[0] / 4,
                screen_info[0] / 4);
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    /**
     * Element 0 minus 20dp; the header top is width / 3 * 2 tall, the voice picture is a width / 2
     * square, and dynamic gallery rows are width / 4 tall.
     */
    int width;
    /**
     * Element 0 minus 80dp; used as the side of the square photo-channel grid.
     */
    int rightWidth;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_ITEM) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.myinfo_channel_item, parent, false);
            VHItem holder = new VHItem(convertView);
            // Both lists are replaced again on each bind, so these first instances only matter
            // until the first bind.
            holder.imageUrlList = new ArrayList<>();
            holder.greatList = new ArrayList<>();
            holder.headUrl = (CircleImageView) convertView.findViewById(R.id.headUrl);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.age = (TextView) convertView.findViewById(R.id.age);
            holder.school = (TextView) convertView.findViewById(R.id.school);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
            holder.mGreatContainer = (LinearLayout) convertView.findViewById(R.id.great_container);
            holder.mGreatLayout = (LinearLayout) convertView.findViewById(R.id.great_layout);
            holder.great = (TextView) convertView.findViewById(R.id.great);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
            // Each dynamic row owns its grid adapter; showPicGalarry later refills that adapter's
            // data instead of setting a new adapter.
            holder.userDynamicAdaper = new DynamicImageStringAdaper(context, 0);
            holder.gallerylistview.setAdapter(holder.userDynamicAdaper);
            vh = holder;
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.myinfo_channel_header, parent, false);
            VHHeader holder = new VHHeader(view);
            holder.ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
            holder.iv_picbg = (ImageView) view.findViewById(R.id.iv_picbg);
            // The top bar and the background image both get height width / 3 * 2; integer division
            // means a width of 1000 gives 333 * 2 = 666 pixels, not 667.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 3 * 2);
            holder.ll_top.setLayoutParams(layoutParams);
            holder.iv_picbg.setLayoutParams(layoutParams);
            holder.headUrl = (CircleImageView) view.findViewById(R.id.headUrl);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.sex = (ImageView) view.findViewById(R.id.sex);
            holder.age = (TextView) view.findViewById(R.id.age);
            holder.school = (TextView) view.findViewById(R.id.school);
            holder.signature = (TextView) view.findViewById(R.id.signature);
            // The order of galleyImgList matters: index 0 is the add button, and indices 1 to 3
            // are the thumbnails that the bind fills with gallery entry index minus one.
            ImageView addImg = (ImageView) view.findViewById(R.id.add_img);
            addImg.setLayoutParams(galleyLayoutParams);
            addImg.setImageResource(R.drawable.add_pic);
            addImg.setPadding(10, 10, 10, 5);
            holder.galleyImgList.add(addImg);
            ImageView img1 = (ImageView) view.findViewById(R.id.img_1);
            img1.setLayoutParams(galleyLayoutParams);
            img1.setPadding(5, 10, 5, 10);
            holder.galleyImgList.add(img1);
            ImageView img2 = (ImageView) view.findViewById(R.id.img_2);
            img2.setLayoutParams(galleyLayoutParams);
            img2.setPadding(5, 10, 5, 10);
            holder.galleyImgList.add(img2);
            ImageView img3 = (ImageView) view.findViewById(R.id.img_3);
            img3.setLayoutParams(galleyLayoutParams);
            img3.setPadding(5, 10, 10, 10);
            holder.galleyImgList.add(img3);

            holder.tv_channel = (TextView) view.findViewById(R.id.tv_channel);
            holder.tv_category = (TextView) view.findViewById(R.id.tv_category);
            holder.tv_channel_line = (TextView) view.findViewById(R.id.tv_channel_line);
            holder.tv_category_line = (TextView) view.findViewById(R.id.tv_category_line);
            vh = holder;
        } else if (viewType == TYPE_CHANNEL_PHOTO) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_photo, parent, false);
            VHChannel holder = new VHChannel(convertView);
            holder.imageUrlList = new ArrayList<>();
            holder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
            holder.great = (TextView) convertView.findViewById(R.id.great);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
            // The photo grid is a square with side rightWidth, whatever the image count.
            LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(rightWidth, rightWidth);
            holder.gallerylistview.setLayoutParams(largeImageParm);
            holder.userDynamicAdaper = new RoundImageStringAdaper(context, rightWidth, 5);
            holder.gallerylistview.setAdapter(holder.userDynamicAdaper);
            vh = holder;
        } else if (viewType == TYPE_CHANNEL_RED) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_redbag_dynamic, parent, false);
            VHChannel holder = new VHChannel(convertView);
            holder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            // Caps the red-package text width at a third of element 0 of the screen metrics.
            holder.content.setMaxWidth(DensityUtil.decodeDisplayMetrics((Activity) context)[0] / 3);
            vh = holder;
        } else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_dynamic, parent, false);
            VHChannel holder = new VHChannel(convertView);
            holder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.rci_bg_pic = (RoundCornerImageView) convertView.findViewById(R.id.rci_bg_pic);
            // The cover picture is a square of half of width.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, width / 2);
            holder.rci_bg_pic.setLayoutParams(layoutParams);
            holder.tv_voicetime = (TextView) convertView.findViewById(R.id.tv_voicetime);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            vh = holder;
        }
        return vh;
    }

    /**
     * Loads the image straight into the header background, keeps it as the user's background and
     * then rebinds everything. Requires the header to be bound.
     */
    public void setBg(String url) {
        // The field is set before the rebind because onBindViewHolder reloads the background from
        // mUserInfo; setting only the view would be overwritten with the old URL on that rebind.
        mUserInfo.setBackground(url);
        myImageLoader.displayImageThump(url, vhHeader.iv_picbg);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            VHItem itemHolder = (VHItem) holder;
            // Example: position 1 reads list index 0, the first feed entry.
            final DynamicListItem data = (DynamicListItem) list.get(position - 1);
            // These are fresh lists on each bind; the grid click handler below reads
            // itemHolder.imageUrlList when tapped, so it sees the URLs of the row bound last.
            itemHolder.imageUrlList = new ArrayList<>();
            itemHolder.greatList = new ArrayList<>();
            myImageLoader.displayImageThump(data.getPhoto(),
                    itemHolder.headUrl);
            itemHolder.name.setTag(data.getId());
            itemHolder.name.setText(data.getNickName());
            // The click handler is attached only when a listener is set at bind time, and it
            // receives the adapter position, which is the list index plus one.
            if (mOnItemClickLitener != null) {
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickLitener.onItemClick(data, position);
                    }
                });
            }
            // Sex 2 shows the female icon; any other value, including 0, shows the male icon.
            if (data.getSex() == 2) {
                itemHolder.sex.setImageResource(R.drawable.icon_female_s);
            } else {
                itemHolder.sex.setImageResource(R.drawable.icon_male_s);
            }
            itemHolder.age.setText(data.getAge() + "岁");
            itemHolder.school.setText(data.getSchool());
            // Dynamic items parse createTime with seconds; the channel rows below use a pattern
            // without seconds.
            String time = DateUtils.getTimeFormatText(DateUtils
                    .StringToDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            // Type 0 gets the first suffix, and any other type gets the second.
            if (data.getType() == 0) {
                itemHolder.time.setText(time + "发起了一个扎堆");
            } else {
                itemHolder.time.setText(time + "创建了一个动态");
            }
            itemHolder.great.setText("" + data.getGreatNum());
            // A text-only post becomes a full-width coloured block with centred white text at
            // least width / 3 tall. The else branch undoes each of these settings, since a
            // recycled holder may carry them over from a text-only row.
            if (data.getImages() == null || data.getImages().equals("")) {
                LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                itemHolder.content.setPadding(10, 10, 10, 10);
                itemHolder.content.setLayoutParams(largeImageParm);
                // A missing or empty background takes a colour from MyApplication; otherwise the
                // value goes to Color.parseColor, which accepts forms like #RRGGBB or a colour
                // name and throws IllegalArgumentException for anything else.
                if (data.getBackground() == null || data.getBackground().equals("")) {
                    itemHolder.content.setBackgroundColor(MyApplication.getInstance()
                            .randromColorLocal());
                } else {
                    itemHolder.content.setBackgroundColor(Color.parseColor(data.getBackground()));
                }
                itemHolder.content.setTextColor(context.getResources().getColor(
                        R.color.white));
                itemHolder.content.setGravity(Gravity.CENTER);
                itemHolder.content.setMinHeight(width / 3);
            } else {
                LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                itemHolder.content.setLayoutParams(largeImageParm);
                itemHolder.content.setTextColor(context.getResources().
                        getColor(R.color.black));
                itemHolder.content.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                itemHolder.content.setBackgroundColor(context.getResources().getColor
                        (R.color.white));
                itemHolder.content.setMinHeight(0);
            }
            // SmileUtils returns a Spannable, and BufferType.SPANNABLE keeps its spans when it is
            // set on the view.
            Spannable span = SmileUtils.getSmiledText(context, data
                    .getContent());
            itemHolder.content.setText(span, TextView.BufferType.SPANNABLE);

            itemHolder.great.setText("" + data.getGreatNum());
            itemHolder.comment.setText("" + data.getCommentNum());

            itemHolder.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped grid index becomes selectPosition so the viewer opens on that
                    // image.
                    Intent intent = new Intent(context, DragImageActivity.class);
                    intent.putExtra("imgList", (ArrayList<String>) itemHolder.imageUrlList);
                    intent.putExtra("selectPosition", position);
                    context.startActivity(intent);
                }
            });

            itemHolder.imageUrlList.clear();
            if (data.getImages() != null && !data.getImages().isEmpty()) {
                itemHolder.gallerylistview.setVisibility(View.VISIBLE);
                // Images come as one comma-separated string, so "a,b,c" gives three URLs. split
                // keeps empty pieces between commas, so "a,,b" yields an empty middle URL.
                String[] arr = data.getImages().split(",");
                for (String str : arr) {
                    itemHolder.imageUrlList.add(str);
                }
            } else {
                itemHolder.gallerylistview.setVisibility(View.GONE);
            }
            // Sets one column for a single image and three for any other count, then refills the
            // row's grid adapter.
            showPicGalarry(itemHolder, itemHolder.imageUrlList);
        } else if (type == TYPE_HEADER) {
            // Stores the holder so that setBg, refreshGalarry and changMode can reach the header
            // views later.
            vhHeader = (VHHeader) holder;
            // The gallery list is rebuilt from mUserInfo on every header bind, so a change only
            // survives a rebind if it was written to mUserInfo first.
            vhHeader.imageList = new ArrayList<>();
            vhHeader.imageUrlList = new ArrayList<>();
            mUserInfo = getmUserInfo();
            vhHeader.ll_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onSetBgClick();
                }
            });
            myImageLoader.displayImageThump(mUserInfo.getBackground(), vhHeader.iv_picbg);
            myImageLoader.displayImageThump(mUserInfo.getPhoto(), vhHeader.headUrl);
            vhHeader.headUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer with a one-element list that holds the avatar URL and no
                    // selectPosition extra.
                    Intent intent = new Intent(context,DragImageActivity.class);
                    List<String> head = new ArrayList<String>();
                    head.add(mUserInfo.getPhoto());
                    intent.putExtra("imgList", (ArrayList<String>) head);
                    context.startActivity(intent);
                }
            });
            vhHeader.name.setTag(mUserInfo.getId());
            vhHeader.name.setText(mUserInfo.getNickName());
            if (mUserInfo.getSex() == 2) {
                vhHeader.sex.setImageResource(R.drawable.icon_female_s);
            } else {
                vhHeader.sex.setImageResource(R.drawable.icon_male_s);
            }
            vhHeader.age.setText(mUserInfo.getAge() + "岁");
            vhHeader.school.setText(mUserInfo.getSchool());
            // A null signature leaves the view's previous text; a blank one shows
            // signature_default_self, and any other is shown trimmed.
            if (mUserInfo.getSignature() != null) {
                vhHeader.signature.setText(mUserInfo.getSignature()
                        .trim().equals("") ? context
                        .getString(R.string.signature_default_self) : mUserInfo
                        .getSignature().trim());
            }
            vhHeader.imageList.clear();
            // A null or empty gallery list leaves imageList empty, which hides all three
            // thumbnails below.
            if (mUserInfo.getGalleries() != null && !mUserInfo.getGalleries().isEmpty()
                    && mUserInfo.getGalleries().size() > 0) {
                vhHeader.imageList.addAll(mUserInfo.getGalleries());
            }
            // The add slot reports the gallery count at tap time, read from vhHeader.imageList, so
            // it reflects refreshGalarry even before the rebind.
            vhHeader.galleyImgList.get(0).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnOperateClickLitener != null) {
                        mOnOperateClickLitener.onAddGallery(vhHeader.imageList.size());
                    }
                }
            });
            // size is the number of thumbnails to show, capped at 3: five galleries show the first
            // three, and two galleries show slots 1 and 2 and hide slot 3.
            int size;
            if (vhHeader.imageList.size() > 3) {
                size = 3;
            } else {
                size = vhHeader.imageList.size();
            }
            // Slot i shows gallery entry i - 1, and each thumbnail opens GalleyActivity in edit
            // mode with the whole user object.
            for (int i = 1; i <= size; i++) {
                ImageView imageView = vhHeader.galleyImgList.get(i);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GalleyActivity.class);
                        intent.putExtra("user", mUserInfo);
                        intent.putExtra("edit", true);
                        context.startActivity(intent);
                    }
                });
                myImageLoader.displayImageThump(vhHeader.imageList.get(i - 1).getUrl(), imageView);
            }
            // Hides the unused slots up to index 3; this has to be explicit because a recycled
            // header may have shown them.
            for (int i = size + 1; i < 4; i++) {
                ImageView imageView = vhHeader.galleyImgList.get(i);
                imageView.setVisibility(View.GONE);
            }
            // Each tab first restyles itself through changMode and then notifies
            // mOnOperateClickLitener.
            vhHeader.tv_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changMode(v.getId());
                    mOnOperateClickLitener.onCategoryClick();
                }
            });
            vhHeader.tv_channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changMode(v.getId());
                    mOnOperateClickLitener.onChannelClick();
                }
            });
        } else if (type == TYPE_CHANNEL_PHOTO) {
            VHChannel vhChannel = (VHChannel) holder;
            final ChannelItemData data = (ChannelItemData) list.get(position - 1);
            myImageLoader.displayImageThump(data.getPhoto(),
                    vhChannel.headUrl);
            vhChannel.headUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the poster's page only when no one is logged in or the poster's
                    // account differs from the logged-in account, so tapping one's own avatar does
                    // nothing.
                    if (MyApplication.userData == null ||
                            !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
                        Intent intent = new Intent(context, UserInfoChannelActivity.class);
                        intent.putExtra("account", data.getUserAccount());
                        context.startActivity(intent);
                    }
                }
            });
            vhChannel.name.setTag(data.getId());
            vhChannel.name.setText(data.getNickName());
            if (mOnItemClickLitener != null) {
                vhChannel.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Channel rows use the onItemClick overload that takes no position.
                        mOnItemClickLitener.onItemClick(data);
                    }
                });
            }
            Spannable span = SmileUtils.getSmiledText(context, data
                    .getContent());
            vhChannel.content.setText(span, TextView.BufferType.SPANNABLE);
            vhChannel.content.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            // Parsed with the pattern without seconds, unlike dynamic items.
            vhChannel.time.setText(DateUtils.getTimeFormatText(DateUtils
                    .StringToDate(data.getCreateTime(), "yyyy-MM-dd HH:mm")));

            vhChannel.great.setText("" + data.getGreatNum());
            vhChannel.comment.setText("" + data.getCommentNum());

            vhChannel.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, DragImageActivity.class);
                    intent.putExtra("imgList", (ArrayList<String>) vhChannel.imageUrlList);
                    intent.putExtra("selectPosition", position);
                    context.startActivity(intent);
                }
            });
            // Uses the same comma splitting as dynamic rows; the click handler reads
            // vhChannel.imageUrlList at tap time.
            vhChannel.imageUrlList.clear();
            if (data.getImages() != null && !data.getImages().isEmpty()) {
                vhChannel.gallerylistview.setVisibility(View.VISIBLE);
                String[] arr = data.getImages().split(",");
                for (String str : arr) {
                    vhChannel.imageUrlList.add(str);
                }
            } else {
                vhChannel.gallerylistview.setVisibility(View.GONE);
            }
            showPicGalarry(vhChannel, vhChannel.imageUrlList);
        } else if (type == TYPE_CHANNEL_RED) {
            VHChannel vhChannel = (VHChannel) holder;
            final ChannelItemData data = (ChannelItemData) list.get(position - 1);
            myImageLoader.displayImageThump(data.getPhoto(),
                    vhChannel.headUrl);
            vhChannel.headUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.userData == null ||
                            !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
                        Intent intent = new Intent(context, UserInfoChannelActivity.class);
                        intent.putExtra("account", data.getUserAccount());
                        context.startActivity(intent);
                    }
                }
            });
            vhChannel.name.setTag(data.getId());
            vhChannel.name.setText(data.getNickName());
            if (mOnItemClickLitener != null) {
                vhChannel.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickLitener.onItemClick(data);
                    }
                });
            }
            // The text falls back to the red package's message when content is null or empty, and
            // to a fixed greeting when that message is empty too.
            if (data.getContent() != null && !data.getContent().equals("")) {
                vhChannel.content.setText(data.getContent());
            } else {
                vhChannel.content.setText(data.getRedPackage().getMsg().equals("") ? "恭喜发财，大吉大利" : data.getRedPackage().getMsg());
            }
            vhChannel.time.setText(DateUtils.getTimeFormatText(DateUtils
                    .StringToDate(data.getCreateTime(), "yyyy-MM-dd HH:mm")));
            vhChannel.content.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        } else {
            VHChannel vhChannel = (VHChannel) holder;
            // Guards the list read: when position - 1 is past the end, the row is hidden instead,
            // and the VISIBLE below undoes that for a recycled holder.
            if (position - 1 < list.size()) {
                final ChannelItemData data = (ChannelItemData) list.get(position - 1);
                vhChannel.itemView.setVisibility(View.VISIBLE);
                myImageLoader.displayImageThump(data.getPhoto(), vhChannel.headUrl);
                vhChannel.headUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.userData == null ||
                                !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
                            Intent intent = new Intent(context, UserInfoChannelActivity.class);
                            intent.putExtra("account", data.getUserAccount());
                            context.startActivity(intent);
                        }
                    }
                });
                vhChannel.name.setTag(data.getId());
                vhChannel.name.setText(data.getNickName());
                if (mOnItemClickLitener != null) {
                    vhChannel.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnItemClickLitener.onItemClick(data);
                        }
                    });
                }
                vhChannel.content.setText(data.getContent());
                // Group count and duration get fixed suffixes; for example, a duration of 12 shows
                // as 12″.
                vhChannel.num.setText(data.getGroupNum()+"人");
                vhChannel.time.setText(DateUtils.getTimeFormatText(DateUtils.StringToDate(data
                        .getCreateTime(), "yyyy-MM-dd HH:mm")));
                vhChannel.content.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                vhChannel.tv_voicetime.setText(data.getVoiceDuration() + "″");
                vhChannel.tv_voicetime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickLitener != null) {
                            // The listener receives the tapped view and the item, so playback is
                            // left to it.
                            mOnItemClickLitener.onPlayClick(v, data);
                        }
                    }
                });
                // Here getImages is passed whole as one URL and is not split on commas.
                myImageLoader.displayImageThump(data.getImages(), vhChannel.rci_bg_pic);
            } else {
                vhChannel.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Highlights one tab: the id of tv_category selects the category tab, and any other id,
     * including that of tv_channel, selects the channel tab. The highlighted tab gets
     * customer_pink text, its _1 icon and a visible underline; the other gets item_gray text, its
     * _2 icon and an INVISIBLE underline that still keeps its space.
     */
    private void changMode(int id) {
        if (id == R.id.tv_category) {
            vhHeader.tv_channel.setTextColor(context.getResources().getColor(R.color.item_gray));
            Drawable left = context.getResources().getDrawable(R.drawable.icon_zhadui_2);
            // setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds
            // are set to the drawable's minimum size first.
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            vhHeader.tv_channel.setCompoundDrawables(left, null, null, null);
            vhHeader.tv_channel_line.setVisibility(View.INVISIBLE);
            vhHeader.tv_category.setTextColor(context.getResources().getColor(R.color.customer_pink));
            Drawable left1 = context.getResources().getDrawable(R.drawable.icon_pindao_1);
            left1.setBounds(0, 0, left1.getMinimumWidth(), left1.getMinimumHeight());
            vhHeader.tv_category.setCompoundDrawables(left1, null, null, null);
            vhHeader.tv_category_line.setVisibility(View.VISIBLE);
        } else {
            vhHeader.tv_channel.setTextColor(context.getResources().getColor(R.color.customer_pink));
            Drawable left = context.getResources().getDrawable(R.drawable.icon_zhadui_1);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            vhHeader.tv_channel.setCompoundDrawables(left, null, null, null);
            vhHeader.tv_channel_line.setVisibility(View.VISIBLE);
            vhHeader.tv_category.setTextColor(context.getResources().getColor(R.color.item_gray));
            Drawable left1 = context.getResources().getDrawable(R.drawable.icon_pindao_2);
            left1.setBounds(0, 0, left1.getMinimumWidth(), left1.getMinimumHeight());
            vhHeader.tv_category.setCompoundDrawables(left1, null, null, null);
            vhHeader.tv_category_line.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Holder for dynamic rows; its views are looked up once in onCreateViewHolder and filled on
     * each bind.
     */
    class VHItem extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        TextView name;
        ImageView sex;
        TextView age;
        TextView school;
        TextView time;
        TextView content;
        TextView great;
        TextView comment;
        List<Great> greatList;
        GridViewInScrollView gallerylistview;

        LinearLayout mGreatContainer;
        LinearLayout mGreatLayout;
        DynamicImageStringAdaper userDynamicAdaper;
        /**
         * URLs of the row bound last, read by the grid click handler when tapped.
         */
        List<String> imageUrlList;

        public VHItem(View itemView) {
            super(itemView);
        }
    }

    class VHHeader extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        /**
         * Filled in onCreateViewHolder in this order: the add button, then thumbnails 1 to 3.
         */
        List<ImageView> galleyImgList = new ArrayList<>();
        List<String> imageUrlList;
        TextView name;
        ImageView sex;
        TextView age;
        TextView school;
        TextView signature;
        /**
         * Gallery entries behind the thumbnails; rebuilt from mUserInfo on each bind and
         * overwritten by refreshGalarry.
         */
        List<GalleryData> imageList;
        LinearLayout ll_top;
        ImageView iv_picbg;
        TextView tv_channel;
        TextView tv_category;
        TextView tv_channel_line;
        TextView tv_category_line;

        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    /**
     * One holder class serves the photo, red-package and voice layouts, and each layout fills only
     * the fields it uses. Fields such as gallerylistview stay null for red and voice rows.
     */
    class VHChannel extends RecyclerView.ViewHolder {
        RoundCornerImageView headUrl;
        TextView name;
        TextView time;
        TextView great;
        TextView comment;
        TextView content;
        TextView num;
        TextView tv_voicetime;
        GridViewInScrollView gallerylistview;
        List<String> imageUrlList;
        RoundImageStringAdaper userDynamicAdaper;
        RoundCornerImageView rci_bg_pic;

        public VHChannel(View itemView) {
            super(itemView);
        }
    }

    /**
     * The header holder bound last; null until position 0 is first bound.
     */
    VHHeader vhHeader;

    private void showPicGalarry(VHHeader vhHeader, List<GalleryData> datas) {
    }

    /**
     * A single image gets one column and any other count gets three; with no images the caller has
     * already hidden the grid. The adapter's own list is cleared and refilled rather than
     * replaced.
     */
    private void showPicGalarry(VHChannel vhChannel, List<String> datas) {
        if (datas.size() == 1) {
            vhChannel.gallerylistview.setNumColumns(1);
        } else {
            vhChannel.gallerylistview.setNumColumns(3);
        }
        vhChannel.userDynamicAdaper.getData().clear();
        vhChannel.userDynamicAdaper.addAll(datas);
    }

    private void showPicGalarry(VHItem holder, List<String> datas) {
        // Unlike channel rows, dynamic rows set the grid height to width / 4 on each bind, for
        // example 250 pixels for a width of 1000.
        LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                width / 4);
        holder.gallerylistview.setLayoutParams(largeImageParm);
        if (datas.size() == 1) {
            holder.gallerylistview.setNumColumns(1);
        } else {
            holder.gallerylistview.setNumColumns(3);
        }
        holder.userDynamicAdaper.getData().clear();
        holder.userDynamicAdaper.addAll(datas);
    }

    /**
     * Replaces the header's gallery entries, keeps them as the user's galleries (the rebind reads
     * those) and rebinds only row 0, the header. Requires the header to be bound.
     */
    public void refreshGalarry(List<GalleryData> datas) {
        // A copy is stored, so later changes to the caller's list do not reach mUserInfo.
        mUserInfo.setGalleries(new ArrayList<GalleryData>(datas));
        // imageList is also updated at once, so an add tap before the rebind reports the new
        // count.
        vhHeader.imageList.clear();
        vhHeader.imageList.addAll(datas);
        notifyItemChanged(0);

    }
    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty list still shows one row.
        return list.size()+1 ;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 0, the header code, and position 0 maps to posi -1. Example: position 3 reads
        // list index 2, and a ChannelItemData there with channel id "2" gives TYPE_CHANNEL_RED.
        int type = 0;
        int posi = position-1;
        if(posi==-1){
            type = TYPE_HEADER;
        }
        else if(list.get(posi) instanceof DynamicListItem){
            type  =TYPE_ITEM;
        }else if(list.get(posi) instanceof ChannelItemData){
            ChannelItemData channelItemData = (ChannelItemData) list.get(posi);
            // getChannelId must not be null here, since equals is called on it.
            if (channelItemData.getChannelId().equals("1")){
                type = TYPE_CHANNEL_PHOTO;
            }else if (channelItemData.getChannelId().equals("2")){
                type = TYPE_CHANNEL_RED;
            }else if (channelItemData.getChannelId().equals("3")){
                type = TYPE_CHANNEL_VOICE;
            }
        }
        return type;
    }

    private boolean isPositionHeader(int position) {
        // Performs the same test as posi == -1 in getItemViewType.
        return position == 0;
    }

    /**
     * Takes a raw list index, not an adapter position, so callers holding a position subtract one
     * for the header.
     */
    private T getItem(int position) {
        return list.get(position);
    }

    /**
     * A null collection is ignored; otherwise the entries are appended and every row, header
     * included, is rebound.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes made through it are not shown until a notify call.
     */
    public List<T> getData() {
        return list;
    }

    /**
     * Empties the feed; the header row stays because getItemCount adds one.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * The adapter calls the DynamicListItem onItemClick with the adapter position, the
     * ChannelItemData overload for channel rows, onPlayClick for the voice duration and
     * onSetBgClick for the header top.
     */
    public interface OnItemClickLitener {
        void onItemClick(DynamicListItem dynamicListItem,int position);

        void onDelClick(DynamicListItem dynamicListItem,int position);

        void onItemClick(ChannelItemData channelItemData);

        void onPlayClick(View v, ChannelItemData data);

        void onSetBgClick();
    }

    /**
     * Header callbacks: onAddGallery receives the current gallery count, and onCategoryClick and
     * onChannelClick are called after changMode has restyled the tabs.
     */
    public interface OnOperateClickLitener {
        void onAddGallery(int size);

        void onDelGallery(GalleryData galleryData);

        void onCategoryClick();

        void onChannelClick();
    }

    /**
     * For feed rows this is read at bind time, so a listener set later only affects rows bound
     * after that; the header's top-area handler reads it at tap time.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(
            OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Read at tap time by the header handlers.
     */
    private OnOperateClickLitener mOnOperateClickLitener;

    public void setOnOperateClickLitener(OnOperateClickLitener listener) {
        mOnOperateClickLitener = listener;
    }

    public UserData getmUserInfo() {
        return mUserInfo;
    }

    /**
     * Does not notify; the header shows the new user after its next bind.
     */
    public void setmUserInfo(UserData mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
}
