/*
 * A RecyclerView adapter that shows a user's profile header at adapter position 0, followed by a
 * feed of posts. Each list element is either a DynamicListItem or a ChannelItemData, and a
 * ChannelItemData is split further by its channel id "1", "2" or "3". getItemViewType turns a
 * position into a layout type, using list index = position - 1. onCreateViewHolder inflates that
 * layout and caches its views in one of three holder classes, and onBindViewHolder fills them.
 * Binding the header stores its holder in vhHeader, which changMode later restyles when a tab is
 * tapped, so the tabs only work after the header has been bound. Row and tab taps are forwarded to
 * two listener interfaces that the host installs.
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
 * T only types the backing list. Rows are cast to DynamicListItem or ChannelItemData when bound,
 * and any element that matches neither keeps the default header type.
 */
public class UserInfoChannelHeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view-type codes that getItemViewType returns and both onCreateViewHolder and
     * onBindViewHolder branch on.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_CHANNEL_PHOTO = 3;
    private static final int TYPE_CHANNEL_RED = 4;
    private static final int TYPE_CHANNEL_VOICE = 5;
    private static final int TYPE_NULL = 6;
    /**
     * Holds the feed entries only. List index i is shown at adapter position i + 1, because
     * position 0 is reserved for the header.
     */
    private List<T> list = new ArrayList<T>();
    private Context context;
    /**
     * Screen width minus 20dp. It sizes the header banner height, the text-only post min height,
     * the post image grid height and the voice cover image.
     */
    int width;
    int windowWidth;
    /**
     * Screen width minus 80dp. It is used as both sides of the square image grid in photo channel
     * rows.
     */
    int rightWidth;
    /**
     * One LayoutParams object shared by all four header thumbnails, each a square of a quarter of
     * the screen width. On a 1080px-wide screen each thumbnail is 270 x 270 px.
     */
    private LinearLayout.LayoutParams galleyLayoutParams;
    private OnItemClickLitener mOnItemClickLitener;
    private OnOperateClickLitener mOnOperateClickLitener;
    private MyImageLoader myImageLoader;
    /**
     * Profile shown in the header row. It is read again at every header bind, so setmUserInfo only
     * takes effect the next time position 0 is bound.
     */
    private UserData mUserInfo;
    /**
     * Measures the screen once, so every size used later is fixed for the adapter's lifetime. The
     * context is cast to Activity here and in onCreateViewHolder, so it must be an Activity or a
     * ClassCastException is thrown.
     */
    public UserInfoChannelHeaderAdapter(Context context, UserData mUserInfo) {
        super();
        this.context = context;
        this.mUserInfo = mUserInfo;
        windowWidth = DensityUtil.decodeDisplayMetrics((Activity) context)[0];
        width = windowWidth - DensityUtil.dip2px(20.0F);
        rightWidth = windowWidth - DensityUtil.dip2px(80.0F);
        galleyLayoutParams = new LinearLayout.LayoutParams((windowWidth / 4), (windowWidth / 4));
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.userinfo_channel_item,
                    parent, false);
            /** 对ItemHolder中的控件进行初始化 */
            VHItem itemHolder = new VHItem(convertView);
            // These lists are replaced with fresh ones on every bind. They exist here only so a
            // holder never has null lists.
            itemHolder.imageUrlList = new ArrayList<String>();
            itemHolder.greatList = new ArrayList<>();
            itemHolder.headUrl = (CircleImageView) convertView.findViewById(R.id.headUrl);
            itemHolder.name = (TextView) convertView.findViewById(R.id.name);
            itemHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
            itemHolder.age = (TextView) convertView.findViewById(R.id.age);
            itemHolder.school = (TextView) convertView.findViewById(R.id.school);
            itemHolder.time = (TextView) convertView.findViewById(R.id.time);
            itemHolder.content = (TextView) convertView.findViewById(R.id.content);
            itemHolder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
            itemHolder.mGreatContainer = (LinearLayout) convertView.findViewById(R.id.great_container);
            itemHolder.mGreatLayout = (LinearLayout) convertView.findViewById(R.id.great_layout);
            itemHolder.great = (TextView) convertView.findViewById(R.id.great);
            itemHolder.comment = (TextView) convertView.findViewById(R.id.comment);
            itemHolder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
            // Each holder gets its own child grid adapter. A recycled row refills that adapter
            // instead of creating a new one.
            itemHolder.userDynamicAdaper = new DynamicImageStringAdaper(context, 0);
            itemHolder.gallerylistview.setAdapter(itemHolder.userDynamicAdaper);
            holder = itemHolder;
        } else if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(context).inflate(R.layout.userinfo_channel_header,
                    parent, false);
            VHHeader headerHolder = new VHHeader(header);
            headerHolder.ll_top = (LinearLayout) header.findViewById(R.id.ll_top);
            headerHolder.iv_picbg = (ImageView) header.findViewById(R.id.iv_picbg);
            // Banner height is computed as width / 3 * 2 in integer math, dividing before
            // multiplying. With width 1020 this gives 340 * 2 = 680 px. The same params object is
            // set on both the container and the background image so their heights match.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 3 * 2);
            headerHolder.ll_top.setLayoutParams(layoutParams);
            headerHolder.iv_picbg.setLayoutParams(layoutParams);
            headerHolder.headUrl = (CircleImageView) header.findViewById(R.id.headUrl);
            headerHolder.name = (TextView) header.findViewById(R.id.name);
            headerHolder.sex = (ImageView) header.findViewById(R.id.sex);
            headerHolder.age = (TextView) header.findViewById(R.id.age);
            headerHolder.school = (TextView) header.findViewById(R.id.school);
            headerHolder.signature = (TextView) header.findViewById(R.id.signature);
            // The order of additions fixes the indexes used when binding: add_img is index 0, then
            // img_1, img_2 and img_3. Gallery image i is drawn into the view at index i.
            ImageView img = (ImageView) header.findViewById(R.id.add_img);
            headerHolder.galleyImgList.add(img);
            img = (ImageView) header.findViewById(R.id.img_1);
            headerHolder.galleyImgList.add(img);
            img = (ImageView) header.findViewById(R.id.img_2);
            headerHolder.galleyImgList.add(img);
            img = (ImageView) header.findViewById(R.id.img_3);
            headerHolder.galleyImgList.add(img);
            headerHolder.tv_channel = (TextView)header.findViewById(R.id.tv_channel);
            headerHolder.tv_category= (TextView)header.findViewById(R.id.tv_category);
            headerHolder.tv_channel_line = (TextView)header.findViewById(R.id.tv_channel_line);
            headerHolder.tv_category_line = (TextView)header.findViewById(R.id.tv_category_line);
            holder = headerHolder;
        } else if (viewType == TYPE_CHANNEL_PHOTO) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_photo,
                    parent, false);
            /** 对ItemHolder中的控件进行初始化 */
            VHChannel itemHolder = new VHChannel(convertView);
            itemHolder.imageUrlList = new ArrayList<String>();
            itemHolder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
            itemHolder.name = (TextView) convertView.findViewById(R.id.name);
            itemHolder.time = (TextView) convertView.findViewById(R.id.time);
            itemHolder.content = (TextView) convertView.findViewById(R.id.content);
            itemHolder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
            itemHolder.great = (TextView) convertView.findViewById(R.id.great);
            itemHolder.comment = (TextView) convertView.findViewById(R.id.comment);
            itemHolder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
            // The photo grid is a fixed rightWidth square, no matter how many images the post has.
            LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(rightWidth, rightWidth);
            itemHolder.gallerylistview.setLayoutParams(largeImageParm);
            itemHolder.userDynamicAdaper = new RoundImageStringAdaper(context, rightWidth, 5);
            itemHolder.gallerylistview.setAdapter(itemHolder.userDynamicAdaper);
            holder = itemHolder;
        } else if (viewType == TYPE_CHANNEL_RED) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_redbag_dynamic,
                    parent, false);
            /** 对ItemHolder中的控件进行初始化 */
            VHChannel itemHolder = new VHChannel(convertView);
            itemHolder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
            itemHolder.name = (TextView) convertView.findViewById(R.id.name);
            itemHolder.time = (TextView) convertView.findViewById(R.id.time);
            itemHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            // Caps the red-package text at one third of the screen width, measured the same way as
            // in the constructor.
            itemHolder.content.setMaxWidth(DensityUtil.decodeDisplayMetrics((Activity) context)[0] / 3);
            holder = itemHolder;
        } else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_dynamic,
                    parent, false);
            /** 对ItemHolder中的控件进行初始化 */
            VHChannel itemHolder = new VHChannel(convertView);
            itemHolder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.headUrl);
            itemHolder.name = (TextView) convertView.findViewById(R.id.name);
            itemHolder.time = (TextView) convertView.findViewById(R.id.time);
            itemHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            itemHolder.rci_bg_pic = (RoundCornerImageView) convertView.findViewById(R.id.rci_bg_pic);
            // The voice row's cover image is a square of half of width.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, width / 2);
            itemHolder.rci_bg_pic.setLayoutParams(layoutParams);
            itemHolder.tv_voicetime = (TextView) convertView.findViewById(R.id.tv_voicetime);
            itemHolder.num = (TextView) convertView.findViewById(R.id.num);
            holder = itemHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            final VHItem itemHolder = (VHItem) holder;
            // Subtracting one skips the header. Adapter position 3, for example, shows list index
            // 2.
            final DynamicListItem data = (DynamicListItem) getItem(position - 1);
            itemHolder.imageUrlList = new ArrayList<String>();
            itemHolder.greatList = new ArrayList<>();
            myImageLoader.displayImageThump(data.getPhoto(), itemHolder.headUrl);
            itemHolder.name.setTag(data.getId());
            itemHolder.name.setText(data.getNickName());
            // The row click is only wired when a listener is already set at bind time. A listener
            // set later only reaches rows that are bound after that.
            if (mOnItemClickLitener != null) {
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(data, position);
                    }
                });
            }
            // A sex value of 2 shows the female icon. Every other value, including unset ones,
            // shows the male icon.
            if (data.getSex() == 2) {
                itemHolder.sex.setImageResource(R.drawable.icon_female_s);
            } else {
                itemHolder.sex.setImageResource(R.drawable.icon_male_s);
            }
            itemHolder.age.setText(data.getAge() + "岁");
            itemHolder.school.setText(data.getSchool());
            // Feed items carry seconds in their creation time, unlike the channel rows below,
            // which are parsed with "yyyy-MM-dd HH:mm".
            String time = DateUtils.getTimeFormatText(DateUtils.StringToDate(data.getCreateTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            // Type 0 gets one caption suffix and every other type gets the second one.
            if (data.getType() == 0) {
                itemHolder.time.setText(time + "发起了一个扎堆");
            } else {
                itemHolder.time.setText(time + "创建了一个动态");
            }
            itemHolder.great.setText(data.getGreatNum() + "");
            // A post without images is drawn as a colored card: full width, padded, white centered
            // text, and a minimum height of width / 3 (340 px when width is 1020).
            if (data.getImages() == null || data.getImages().equals("")) {
                LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
                itemHolder.content.setPadding(10, 10, 10, 10);
                itemHolder.content.setLayoutParams(largeImageParm);
                if (data.getBackground() == null || data.getBackground().equals("")) {
                    itemHolder.content.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
                } else {
                    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException for a string it cannot parse.
                    itemHolder.content.setBackgroundColor(Color.parseColor(data.getBackground()));
                }
                itemHolder.content.setTextColor(this.context.getResources().getColor(R.color.white));
                itemHolder.content.setGravity(Gravity.CENTER);
                itemHolder.content.setMinHeight(width / 3);
            } else {
                // This branch resets every property the card branch changes. Holders are recycled,
                // so without it a view last used for a text-only card would keep its color,
                // gravity and minimum height.
                LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.MATCH_PARENT);
                itemHolder.content.setLayoutParams(largeImageParm);
                itemHolder.content.setTextColor(this.context.getResources().getColor(R.color.black));
                itemHolder.content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                itemHolder.content.setBackgroundColor(context.getResources().getColor(R.color.white));
                itemHolder.content.setMinHeight(0);
            }
            Spannable span = SmileUtils.getSmiledText(context, data
                    .getContent());
            itemHolder.content.setText(span, TextView.BufferType.SPANNABLE);
            itemHolder.great.setText(data.getGreatNum() + "");
            itemHolder.comment.setText(data.getCommentNum() + "");
            // Reads itemHolder.imageUrlList when the tap happens, so it opens the list of the post
            // bound at that moment. The tapped grid index is passed as the starting image.
            itemHolder.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, DragImageActivity.class);
                    intent.putExtra("imgList", (ArrayList) itemHolder.imageUrlList);
                    intent.putExtra("selectPosition", position);
                    context.startActivity(intent);
                }
            });
            // The URLs come from one comma-separated string. For example, "a.jpg,b.jpg" gives two
            // grid cells, while null or "" hides the grid.
            itemHolder.imageUrlList.clear();
            if (data.getImages() != null && !data.getImages().isEmpty()) {
                itemHolder.gallerylistview.setVisibility(View.VISIBLE);
                String[] arr = data.getImages().split(",");
                for (String str : arr) {
                    itemHolder.imageUrlList.add(str);
                }
            } else {
                itemHolder.gallerylistview.setVisibility(View.GONE);
            }
            // Runs even when the list is empty, so the grid adapter is emptied instead of keeping
            // the previous row's images.
            showPicGalarry(itemHolder, itemHolder.imageUrlList);
        } else if (type == TYPE_HEADER) {
            // Keeps this holder for changMode, which restyles the tabs outside of binding.
            vhHeader = (VHHeader) holder;
            vhHeader.imageUrlList = new ArrayList<GalleryData>();
            mUserInfo = getmUserInfo();
            myImageLoader.displayImageThump(mUserInfo.getBackground(), vhHeader.iv_picbg);
            myImageLoader.displayImageThump(mUserInfo.getPhoto(), vhHeader.headUrl);
            // Tapping the avatar opens the image viewer with a one-element list holding the
            // profile photo.
            vhHeader.headUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DragImageActivity.class);
                    List<String> imageUrlList = new ArrayList<>();
                    imageUrlList.add(mUserInfo.getPhoto());
                    intent.putExtra("imgList", (ArrayList) imageUrlList);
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
            // A null signature leaves the view's current text unchanged. A blank one shows the
            // default string resource, and anything else is shown trimmed.
            if (mUserInfo.getSignature() != null)
                vhHeader.signature.setText(mUserInfo.getSignature().trim().equals("") ? context.getString(R.string.signature_default_ta) : mUserInfo
                        .getSignature().trim());
            // The gallery list is rebuilt from the profile on each header bind, so stale images
            // never carry over.
            vhHeader.imageUrlList.clear();
            if (mUserInfo.getGalleries() != null && !mUserInfo.getGalleries().isEmpty()) {
                if (mUserInfo.getGalleries().size() > 0) {
                    vhHeader.imageUrlList.addAll(mUserInfo.getGalleries());
                }
            }
            showPicGalarry(vhHeader, vhHeader.imageUrlList);
            // Only up to four gallery images can be shown, since there are four fixed views. With
            // six images, count is 4. With two, views 0 and 1 are shown and views 2 and 3 are
            // hidden below.
            int count = 0;
            if (vhHeader.imageUrlList.size() > 4) {
                count = 4;
            } else {
                count = vhHeader.imageUrlList.size();
            }
            for (int i = 0; i < count; i++) {
                final ImageView imageView = vhHeader.galleyImgList.get(i);
                imageView.setVisibility(View.VISIBLE);
                // Every thumbnail opens the gallery screen with the whole profile object, not a
                // single image. Because putExtra compiles with it, UserData must implement
                // Serializable or Parcelable.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GalleyActivity.class);
                        intent.putExtra("user", mUserInfo);
                        context.startActivity(intent);
                    }
                });
                imageView.setLayoutParams(galleyLayoutParams);
                // 设置间距、全通过此设置
                imageView.setPadding(10, 10, 10, 5);
                myImageLoader.displayImageThump(vhHeader.imageUrlList.get(i).getUrl(), imageView);
            }
            // 隐藏不用的图片
            for (int i = count; i < 4; i++) {
                ImageView imageView = vhHeader.galleyImgList.get(i);
                imageView.setVisibility(View.GONE);
            }
            // Both tabs call mOnOperateClickLitener without a null check. setOnOperateClickLitener
            // must be called before the user can tap a tab. changMode runs first, so the highlight
            // changes even before the host reacts.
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
            final VHChannel vhChannel = (VHChannel) holder;
            // Photo, red-package and voice rows all use ChannelItemData, and the channel id chose
            // which layout was built.
            final ChannelItemData data = (ChannelItemData) getItem(position - 1);
            myImageLoader.displayImageThump(data.getPhoto(), vhChannel.headUrl);
            vhChannel.headUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The author's profile opens only when it is not the logged-in user. When no
                    // one is logged in (userData is null), it always opens. In that case
                    // getUserAccount() must not be null.
                    if (MyApplication.userData == null || !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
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
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(data);
                    }
                });
            }
            Spannable span = SmileUtils.getSmiledText(context, data
                    .getContent());
            vhChannel.content.setText(span, TextView.BufferType.SPANNABLE);
            vhChannel.content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Channel creation times are parsed without seconds, unlike the feed item format
            // above.
            vhChannel.time.setText(DateUtils.getTimeFormatText(DateUtils.StringToDate(data.getCreateTime(),
                    "yyyy-MM-dd HH:mm")));
            vhChannel.great.setText(data.getGreatNum() + "");
            vhChannel.comment.setText(data.getCommentNum() + "");
            vhChannel.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, DragImageActivity.class);
                    intent.putExtra("imgList", (ArrayList) vhChannel.imageUrlList);
                    intent.putExtra("selectPosition", position);
                    context.startActivity(intent);
                }
            });
            // Same refill steps as the feed item. A null or empty image string hides the grid and
            // leaves its adapter empty.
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
            final VHChannel vhChannel = (VHChannel) holder;
            final ChannelItemData data = (ChannelItemData) getItem(position - 1);
            myImageLoader.displayImageThump(data.getPhoto(), vhChannel.headUrl);
            vhChannel.headUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.userData == null || !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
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
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(data);
                    }
                });
            }
            // Own text comes first. If it is empty, the red package's message is shown, and if
            // that is also "", the fixed greeting is used. In that fallback, getRedPackage() and
            // its message must not be null.
            if (data.getContent() != null && !data.getContent().equals("")) {
                vhChannel.content.setText(data.getContent());
            } else {
                vhChannel.content.setText(data.getRedPackage().getMsg().equals("") ? "恭喜发财，大吉大利" : data.getRedPackage().getMsg());
            }
            vhChannel.time.setText(DateUtils.getTimeFormatText(DateUtils.StringToDate(data.getCreateTime(),
                    "yyyy-MM-dd HH:mm")));
            vhChannel.content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            final VHChannel vhChannel = (VHChannel) holder;
            // Binds the row only when position - 1 is a valid list index. Otherwise the whole row
            // view is hidden instead of throwing.
            if (position - 1 < list.size()) {
                final ChannelItemData data = (ChannelItemData) getItem(position - 1);
                vhChannel.itemView.setVisibility(View.VISIBLE);
                myImageLoader.displayImageThump(data.getPhoto(), vhChannel.headUrl);
                vhChannel.headUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.userData == null || !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
                            Intent intent = new Intent(context, UserInfoChannelActivity.class);
                            intent.putExtra("account", data.getUserAccount());
                            context.startActivity(intent);
                        }
                    }
                });
                vhChannel.name.setTag(data.getId());
                vhChannel.name.setText(data.getNickName());
                // Shows the group count with a "人" suffix, for example 12 becomes "12人".
                vhChannel.num.setText(data.getGroupNum() + "人");
                if (mOnItemClickLitener != null) {
                    vhChannel.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickLitener.onItemClick(data);
                        }
                    });
                }
                vhChannel.content.setText(data.getContent());
                vhChannel.time.setText(DateUtils.getTimeFormatText(DateUtils.StringToDate(data.getCreateTime(),
                        "yyyy-MM-dd HH:mm")));
                vhChannel.content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Duration is shown with a "″" suffix. Tapping this label, not the row, calls
                // onPlayClick with the tapped view and the item.
                vhChannel.tv_voicetime.setText(data.getVoiceDuration() + "″");
                vhChannel.tv_voicetime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickLitener != null) {
                            mOnItemClickLitener.onPlayClick(v, data);
                        }
                    }
                });
                // In voice rows the images field holds a single URL that is loaded as the cover,
                // not a comma-separated list.
                myImageLoader.displayImageThump(data.getImages(), vhChannel.rci_bg_pic);
            } else {
                vhChannel.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The last header holder that was bound. It stays null until position 0 has been bound once,
     * and changMode dereferences it.
     */
    VHHeader vhHeader;

    /**
     * Switches which of the two header tabs looks selected. The category id selects the category
     * tab, and any other id selects the channel tab. The selected tab gets pink text, its "1" icon
     * and a visible underline. The other tab gets gray text, its "2" icon and a hidden underline.
     */
    private void changMode(int id) {
        if (id == R.id.tv_category) {
            vhHeader.tv_channel.setTextColor(context.getResources().getColor(R.color.item_gray));
            Drawable channelLeftDrawable = context.getResources().getDrawable(R.drawable.icon_zhadui_2);
            // setCompoundDrawables uses the drawable's existing bounds. Without setBounds the icon
            // would have empty bounds and would not appear.
            channelLeftDrawable.setBounds(0, 0, channelLeftDrawable.getMinimumWidth(), channelLeftDrawable.getMinimumHeight());
            vhHeader.tv_channel.setCompoundDrawables(channelLeftDrawable, null, null, null);
            // INVISIBLE keeps the underline's space, so switching tabs does not shift the layout.
            vhHeader.tv_channel_line.setVisibility(View.INVISIBLE);

            vhHeader.tv_category.setTextColor(context.getResources().getColor(R.color.customer_pink));
            Drawable categoryLeftDrawable = context.getResources().getDrawable(R.drawable.icon_pindao_1);
            categoryLeftDrawable.setBounds(0, 0, categoryLeftDrawable.getMinimumWidth(), categoryLeftDrawable.getMinimumHeight());
            vhHeader.tv_category.setCompoundDrawables(categoryLeftDrawable, null, null, null);
            vhHeader.tv_category_line.setVisibility(View.VISIBLE);
        } else {
            vhHeader.tv_channel.setTextColor(context.getResources().getColor(R.color.customer_pink));
            Drawable channelLeftDrawable = context.getResources().getDrawable(R.drawable.icon_zhadui_1);
            channelLeftDrawable.setBounds(0, 0, channelLeftDrawable.getMinimumWidth(), channelLeftDrawable.getMinimumHeight());
            vhHeader.tv_channel.setCompoundDrawables(channelLeftDrawable, null, null, null);
            vhHeader.tv_channel_line.setVisibility(View.VISIBLE);


            vhHeader.tv_category.setTextColor(context.getResources().getColor(R.color.item_gray));
            Drawable categoryLeftDrawable = context.getResources().getDrawable(R.drawable.icon_pindao_2);
            categoryLeftDrawable.setBounds(0, 0, categoryLeftDrawable.getMinimumWidth(), categoryLeftDrawable.getMinimumHeight());
            vhHeader.tv_category.setCompoundDrawables(categoryLeftDrawable, null, null, null);
            vhHeader.tv_category_line.setVisibility(View.INVISIBLE);
        }
    }

    private void showPicGalarry(VHHeader holder, List<GalleryData> list) {

    }

    /**
     * A single image gets one full-width column, and any other count uses three columns. The
     * grid's size was fixed at creation, so only the column count changes here.
     */
    private void showPicGalarry(VHChannel holder, List<String> list) {
        if (list.size() == 1) {
            holder.gallerylistview.setNumColumns(1);
        } else {
            holder.gallerylistview.setNumColumns(3);
        }
        // Empties the child adapter's data before adding this row's URLs, so a recycled holder
        // does not mix in images from the row it showed before.
        holder.userDynamicAdaper.getData().clear();
        holder.userDynamicAdaper.addAll(list);
    }

    /**
     * Unlike the channel version, this resets the grid's layout params on every bind: full width
     * and a height of width, whatever the image count. The column rule is the same, with 1 for one
     * image and 3 otherwise.
     */
    private void showPicGalarry(VHItem holder, List<String> list) {
        LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
        holder.gallerylistview.setLayoutParams(largeImageParm);
        if (list.size() == 1) {
            holder.gallerylistview.setNumColumns(1);
        } else {
            holder.gallerylistview.setNumColumns(3);
        }
        holder.userDynamicAdaper.getData().clear();
        holder.userDynamicAdaper.addAll(list);
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty list still shows one row.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_HEADER;
        int start = position - 1;
        if (start == -1) {
            type = TYPE_HEADER;
        } else if (list.get(start) instanceof DynamicListItem) {
            type = TYPE_ITEM;
        } else if (list.get(start) instanceof ChannelItemData) {
            ChannelItemData channelItemData = (ChannelItemData) list.get(start);
            // Ids are compared as strings: "1" is the photo layout, "2" the red-package layout and
            // "3" the voice layout.
            if (channelItemData.getChannelId().equals("1")) {
                type = TYPE_CHANNEL_PHOTO;
            } else if (channelItemData.getChannelId().equals("2")) {
                type = TYPE_CHANNEL_RED;
            } else if (channelItemData.getChannelId().equals("3")) {
                type = TYPE_CHANNEL_VOICE;
            }
        }
        return type;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Expects a list index. Callers pass position - 1, and an index out of range throws
     * IndexOutOfBoundsException.
     */
    private T getItem(int position) {
        return list.get(position);
    }

    /**
     * Appends the items to the end and refreshes the whole list. A null collection is ignored and
     * no refresh is sent.
     */
    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            list.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list. Changes made through it are not reported to the RecyclerView
     * until a notify call is made.
     */
    public List<T> getData() {
        return list;
    }

    /**
     * Removes all feed entries. The header row stays because getItemCount always adds one.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * 头布局里面的viewHolder：头布局显示照片、个性签名、相册
     */
    class VHHeader extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        TextView name;
        ImageView sex;
        TextView age;
        TextView school;
        TextView signature;
        /**
         * Always holds exactly four views, in the order added in onCreateViewHolder, and the bind
         * loops index them 0 to 3.
         */
        List<ImageView> galleyImgList = new ArrayList<ImageView>();
        LinearLayout ll_top;
        ImageView iv_picbg;
        /**
         * The gallery entries copied from the profile on the latest header bind. Only the first
         * four are displayed.
         */
        List<GalleryData> imageUrlList;
        TextView tv_channel_line;
        TextView tv_category_line;
        TextView tv_channel;
        TextView tv_category;

        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for DynamicListItem rows. imageUrlList is the same list the grid adapter was filled
     * from and the image viewer receives.
     */
    class VHItem extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        TextView name;
        ImageView sex;
        TextView age;
        TextView school;
        TextView time;
        TextView content;
        GridViewInScrollView gallerylistview;
        LinearLayout mGreatContainer;
        TextView great;
        TextView comment;
        List<Great> greatList;
        LinearLayout mGreatLayout;
        DynamicImageStringAdaper userDynamicAdaper;
        List<String> imageUrlList;

        public VHItem(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by the photo, red-package and voice layouts. Each layout fills only its own views, so
     * fields the layout lacks stay null, such as the grid in red-package and voice rows.
     */
    class VHChannel extends RecyclerView.ViewHolder {
        RoundCornerImageView headUrl;
        TextView name;
        TextView time;
        TextView content;
        GridViewInScrollView gallerylistview;
        TextView great;
        TextView comment;
        RoundImageStringAdaper userDynamicAdaper;
        List<String> imageUrlList;
        RoundCornerImageView rci_bg_pic;
        TextView tv_voicetime;
        TextView num;

        public VHChannel(View itemView) {
            super(itemView);
        }
    }

    /**
     * Host callbacks for rows. Channel rows use the one-argument onItemClick. Feed items get the
     * adapter position, which includes the header offset, so their list index is position - 1.
     */
    public interface OnItemClickLitener {
        void onPlayClick(View view, ChannelItemData data);

        void onItemClick(ChannelItemData data);

        void onItemClick(DynamicListItem data, int position);

    }

    /**
     * Host callbacks for the header's two tabs. Each runs after changMode has already restyled
     * them.
     */
    public interface OnOperateClickLitener {
        void onCategoryClick();

        void onChannelClick();
    }

    /**
     * Must be set before rows are bound for row taps to reach it, because binding only wires
     * clicks when a listener exists.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Must not be left unset once the header is visible, because the tab click handlers call it
     * unconditionally.
     */
    public void setOnOperateClickLitener(OnOperateClickLitener mOnOperateClickLitener) {
        this.mOnOperateClickLitener = mOnOperateClickLitener;
    }

    /**
     * Called by onBindViewHolder for the header, so it returns whatever profile was set most
     * recently.
     */
    public UserData getmUserInfo() {
        return mUserInfo;
    }

    /**
     * Replaces the profile without notifying the RecyclerView. The header shows it only after
     * position 0 is bound again.
     */
    public void setmUserInfo(UserData mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
}
