/*
 * Backs a RecyclerView whose position 0 is a profile header built from a UserData and whose later
 * positions are feed cards, each read from the list at position minus one and cast to
 * DynamicListItem. onCreateViewHolder inflates and wires a VHHeader or VHItem for the type given
 * by getItemViewType, and onBindViewHolder fills it in. Cards get an avatar, an optional
 * comma-separated image grid, counters, and a body that is either plain or a coloured text-only
 * block. The header gets the profile fields and up to three gallery thumbnails next to an add
 * button. Header binding keeps its holder in vhHeader, which refreshGalarry writes into before it
 * asks for position 0 to be rebound. Clicks either start DragImageActivity or GalleyActivity, or
 * go out through the two listener interfaces.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.DragImageActivity;
import com.garrovia.love.activity.GalleyActivity;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 我的界面分享的adapter
 */
public class MyInfoHeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types from getItemViewType: 0 only for position 0, and 1 for every other position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * One loader, built with the pic_default drawable, is used for every avatar and thumbnail this
     * adapter shows.
     */
    private MyImageLoader myImageLoader;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;
    private OnOperateClickLitener mOnOperateClickLitener;
    /**
     * Profile shown by the header; it is re-read through getmUserInfo on every header bind.
     */
    private UserData mUserInfo;
    /**
     * Usable card width in pixels, the screen width minus 20dp; text-only bodies get width / 3 as
     * their minimum height and image grids get width / 4 as their height. For example, on a 1080px
     * screen where 20dp is 60px, width is 1020, so the minimum height is 340 and the grid height
     * is 255.
     */
    int width;
    /**
     * Square size for the four header image slots, a quarter of the full screen width; for example
     * 270 x 270 on a 1080px screen.
     */
    private LinearLayout.LayoutParams galleyLayoutParams;

    /**
     * Rows for positions 1 and up; list index i is shown at adapter position i + 1.
     */
    private List<T> list = new ArrayList<T>();

    public MyInfoHeaderAdapter(final Context context, UserData userData) {
        super();
        this.context = context;
        this.mUserInfo = userData;
        // The cast means the adapter must be built with an Activity context; hw[0] is used as the
        // screen width in pixels.
        int[] hw = DensityUtil.decodeDisplayMetrics((Activity) context);
        width = hw[0] - DensityUtil.dip2px(20);
        int windowWidth = hw[0];
        galleyLayoutParams = new LinearLayout.LayoutParams(
                windowWidth / 4, windowWidth / 4);

        myImageLoader = new MyImageLoader(
                R.drawable.pic_default);
    }

    /**
     * 创建新View，被LayoutManager所调用
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Item views are looked up once here, and each grid gets its own DynamicImageStringAdaper,
        // which showPicGalarry refills on every bind.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.myinfo_item, viewGroup, false);
            VHItem itemHolder = new VHItem(view);
            itemHolder.imageUrlList = new ArrayList<>();
            itemHolder.greatList = new ArrayList<>();
            itemHolder.headUrl = (CircleImageView) view.findViewById(R.id.headUrl);
            itemHolder.name = (TextView) view.findViewById(R.id.name);
            itemHolder.sex = (ImageView) view.findViewById(R.id.sex);
            itemHolder.age = (TextView) view.findViewById(R.id.age);
            itemHolder.school = (TextView) view.findViewById(R.id.school);
            itemHolder.time = (TextView) view.findViewById(R.id.time);
            itemHolder.content = (TextView) view.findViewById(R.id.content);
            itemHolder.gallerylistview = (GridViewInScrollView) view.findViewById(R.id.gallerylistview);
            itemHolder.mGreatContainer = (LinearLayout) view
                    .findViewById(R.id.great_container);
            itemHolder.mGreatLayout = (LinearLayout) view
                    .findViewById(R.id.great_layout);
            itemHolder.great = (TextView) view.findViewById(R.id.great);
            itemHolder.comment = (TextView) view.findViewById(R.id.comment);
            itemHolder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
            itemHolder.gallerylistview=(GridViewInScrollView) view
                    .findViewById(R.id.gallerylistview);
            itemHolder.userDynamicAdaper = new DynamicImageStringAdaper(context, 0);
            itemHolder.gallerylistview.setAdapter(itemHolder.userDynamicAdaper);

            holder = itemHolder;
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.myinfo_header, viewGroup, false);
            VHHeader vhHeader = new VHHeader(view);
            vhHeader.headUrl = (CircleImageView) view.findViewById(R.id.headUrl);
            vhHeader.name = (TextView) view.findViewById(R.id.name);
            vhHeader.sex = (ImageView) view.findViewById(R.id.sex);
            vhHeader.age = (TextView) view.findViewById(R.id.age);
            vhHeader.school = (TextView) view.findViewById(R.id.school);
            vhHeader.signature = (TextView) view.findViewById(R.id.signature);
            vhHeader.line = view.findViewById(R.id.line);
            vhHeader.line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速

            ImageView img = (ImageView) view.findViewById(R.id.add_img);
            img.setLayoutParams(galleyLayoutParams);
            // Outer edges get 10px padding and inner edges 5px, so the four squares keep even gaps
            // across the row.
            img.setPadding(10, 10, 10, 5);
            vhHeader.galleyImgList.add(img);
            ImageView img1 = (ImageView) view.findViewById(R.id.img_1);
            img1.setLayoutParams(galleyLayoutParams);
            img1.setPadding(5, 10, 5, 10);
            vhHeader.galleyImgList.add(img1);
            ImageView img2 = (ImageView) view.findViewById(R.id.img_2);
            img2.setLayoutParams(galleyLayoutParams);
            img2.setPadding(5, 10, 5, 10);
            vhHeader.galleyImgList.add(img2);
            ImageView img3 = (ImageView) view.findViewById(R.id.img_3);
            img3.setLayoutParams(galleyLayoutParams);
            img3.setPadding(5, 10, 10, 10);
            vhHeader.galleyImgList.add(img3);
            holder = vhHeader;
        } else {
            // Only the two types returned by getItemViewType are valid; any other value fails at
            // once.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            final VHItem itemHolder = (VHItem) holder;
            // Position 0 is the header, so card data sits at position - 1; for example, adapter
            // position 3 reads list index 2. Rows are cast to DynamicListItem whatever T is, so
            // the list must hold only that type.
            final DynamicListItem data = (DynamicListItem) list.get(position - 1);
            // Fresh lists on each bind mean a recycled holder does not start with the previous
            // row's images.
            itemHolder.imageUrlList = new ArrayList<>();
            itemHolder.greatList = new ArrayList<>();

            myImageLoader.displayImageThump(
                    data.getPhoto(),
                    itemHolder.headUrl);
            itemHolder.name.setTag(data.getId());
            itemHolder.name.setText(data.getNickName());
            // The whole-card click is wired only when a listener is already set at bind time. A
            // listener set later affects only cards bound after that.
            if (mOnItemClickLitener != null) {
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(data, position);
                    }
                });
            }

            //性别
            if (data.getSex() == 2) {
                itemHolder.sex
                        .setImageResource(R.drawable.icon_female_s);
            } else {
                itemHolder.sex
                        .setImageResource(R.drawable.icon_male_s);
            }
            itemHolder.age.setText(data.getAge() + "岁");
            itemHolder.school.setText(data.getSchool());
            // createTime must be in yyyy-MM-dd HH:mm:ss form to be parsed. The formatted time is
            // followed by a suffix: type 0 reads as starting a gathering, and any other type as
            // creating a post.
            String time = DateUtils.getTimeFormatText(
                    DateUtils.StringToDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            if (data.getType() == 0) {
                itemHolder.time.setText(time + "发起了一个扎堆");
            } else {
                itemHolder.time.setText(time + "创建了一个动态");
            }

            itemHolder.great.setText(data.getGreatNum() + "");
            // A null or empty images string makes a text-only card: padded, centred white text,
            // coloured background and minimum height width / 3.
            if (data.getImages() == null || data.getImages().equals("")) {
                LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemHolder.content.setPadding(10, 10, 10, 10);
                itemHolder.content.setLayoutParams(largeImageParm);
                if ((data.getBackground() != null) && !data.getBackground().equals("")) {
                    itemHolder.content.setBackgroundColor(Color.parseColor(data.getBackground()));
                } else {
                    itemHolder.content.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
                }
                itemHolder.content.setTextColor(context.getResources().getColor(R.color.white));
                itemHolder.content.setGravity(Gravity.CENTER);
                itemHolder.content.setMinHeight(width/3);
            } else {
                // Image cards reset the colours, gravity and minimum height that the text-only
                // branch sets, because holders are recycled and would otherwise keep a coloured,
                // centred body.
                LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                itemHolder.content.setLayoutParams(largeImageParm);
                itemHolder.content.setTextColor(context.getResources().getColor(R.color.black));
                itemHolder.content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                itemHolder.content.setBackgroundColor(context.getResources().getColor(R.color.white));
                itemHolder.content.setMinHeight(0);
            }
            // SmileUtils turns the content into a Spannable, and it is set as SPANNABLE so its
            // spans stay in the TextView.
            Spannable span = SmileUtils.getSmiledText(context, data.getContent());
            itemHolder.content.setText(span, TextView.BufferType.SPANNABLE);
            itemHolder.great.setText(data.getGreatNum() + "");
            itemHolder.comment.setText(data.getCommentNum() + "");
            // The listener reads itemHolder.imageUrlList at tap time, not at bind time, so it
            // opens the list filled below. The inner position is the tapped grid cell and is
            // passed as selectPosition.
            itemHolder.gallerylistview
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Intent intent = new Intent(context, DragImageActivity.class);
                            intent.putExtra("imgList", (ArrayList<String>) itemHolder.imageUrlList);
                            intent.putExtra("selectPosition", position);
                            context.startActivity(intent);
                        }
                    });
            itemHolder.imageUrlList.clear();
            if ((data.getImages() != null)
                    && !data.getImages().isEmpty()) {
                itemHolder.gallerylistview.setVisibility(View.VISIBLE);
                // Images are one comma-separated string; for example, two URLs joined by a comma
                // give two entries and a three-column grid.
                String arr[] = data.getImages().split(",");
                for (String url : arr) {
                    itemHolder.imageUrlList.add(url);
                }
            } else {
                itemHolder.gallerylistview.setVisibility(View.GONE);
            }
            showPicGalarry(itemHolder, itemHolder.imageUrlList);

            // Delete is reported through the item-click listener with the row and the adapter
            // position captured at bind time.
            itemHolder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onDelClick(data, position);
                }
            });

        } else if (viewType == TYPE_HEADER) {

            // Keeps the bound header holder in the shared vhHeader field that refreshGalarry
            // writes into.
            vhHeader = (VHHeader) holder;
            vhHeader.imageList = new ArrayList<>();
            vhHeader.imageUrlList = new ArrayList<>();
            mUserInfo = getmUserInfo();

            myImageLoader.displayImageThump(
                    mUserInfo.getPhoto(),
                    vhHeader.headUrl);
            // Tapping the avatar opens DragImageActivity with a one-element list holding the
            // profile photo URL.
            vhHeader.headUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DragImageActivity.class);
                    List<String> imgList = new ArrayList<>();
                    imgList.add(mUserInfo.getPhoto());
                    intent.putExtra("imgList", (ArrayList<String>) imgList);
                    context.startActivity(intent);

                }
            });
            vhHeader.name.setTag(mUserInfo.getId());
            vhHeader.name.setText(mUserInfo.getNickName());

            // Sex code 2 selects the female icon and every other value shows the male icon, the
            // same rule the cards use.
            if (mUserInfo.getSex() == 2) {
                vhHeader.sex
                        .setImageResource(R.drawable.icon_female_s);
            } else {
                vhHeader.sex
                        .setImageResource(R.drawable.icon_male_s);
            }
            vhHeader.age.setText(mUserInfo.getAge() + "岁");
            vhHeader.school.setText(mUserInfo.getSchool());
            // A null signature leaves the TextView as it was. A signature that is blank after trim
            // shows the default self-signature string.
            if (mUserInfo.getSignature() != null) {
                String sign = mUserInfo.getSignature().trim().equals("") ? context.getString(R.string.signature_default_self) : mUserInfo.getSignature().trim();
                vhHeader.signature.setText(sign);
            }
            // imageList is rebuilt from the profile's galleries on every bind, which is why
            // refreshGalarry stores new entries on mUserInfo first.
            vhHeader.imageList.clear();
            if ((mUserInfo.getGalleries() != null) && (!mUserInfo.getGalleries().isEmpty())
                    && (mUserInfo.getGalleries().size() > 0)) {
                vhHeader.imageList.addAll(mUserInfo.getGalleries());
            }
            // The add button reports how many gallery entries exist, which is the full count and
            // not just the three shown.
            vhHeader.galleyImgList.get(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnOperateClickLitener != null) {
                        mOnOperateClickLitener.onAddGallery(vhHeader.imageList.size());
                    }
                }
            });
            // At most three thumbnails fit, so listSize = min(size, 3). For example, 5 entries
            // show 3 thumbnails, and 1 entry shows slot 1 and hides slots 2 and 3 below.
            int listSize = 0;
            if ((vhHeader.imageList.size() > 3)) {
                listSize = 3;
            } else {
                listSize = vhHeader.imageList.size();
            }

            // Slot i shows gallery entry i - 1 because slot 0 is the add button. Each shown slot
            // opens GalleyActivity in edit mode with the whole profile.
            for (int i = 1; i <= listSize; i++) {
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
                myImageLoader.displayImageThump(
                        vhHeader.imageList.get(i - 1).getUrl(), imageView);

            }
            //隐藏部分
            for (int i = listSize + 1; i < 4; i++) {
                // Slots from listSize + 1 to 3 are hidden, which also hides thumbnails left
                // visible by an earlier bind that had more entries.
                ImageView imageView = vhHeader.galleyImgList.get(i);
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Last header holder bound; it is null until position 0 has been bound at least once.
     */
    VHHeader vhHeader;

    /**
     * Sets the grid height to width / 4, uses one column for a single image and three otherwise,
     * then replaces the grid adapter's contents with the URLs.
     */
    private void showPicGalarry(VHItem holder,
                                List<String> list) {
        LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, width / 4);
        holder.gallerylistview.setLayoutParams(largeImageParm);
        if (list.size() == 1) {
            holder.gallerylistview.setNumColumns(1);
        } else {
            holder.gallerylistview.setNumColumns(3);
        }
        holder.userDynamicAdaper.getData().clear();
        holder.userDynamicAdaper.addAll(list);
    }

    /**
     * 刷新画廊
     */
    public void refreshGalarry(List<GalleryData> datas) {
        // vhHeader is set only in onBindViewHolder, so the header must have been bound before this
        // is called. The rebind triggered below rebuilds imageList from mUserInfo.getGalleries(),
        // so the passed entries are stored there first.
        mUserInfo.setGalleries(new ArrayList<GalleryData>(datas));
        vhHeader.imageList.clear();
        vhHeader.imageList.addAll(datas);
        notifyItemChanged(0);
    }

    /**
     * 返回Item总条数
     */
    @Override
    public int getItemCount() {
        // One more than the number of rows, because the header is always present; an empty list
        // still gives a count of 1.
        return list.size() + 1;
    }

    /**
     * 返回头部或者Item
     */
    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private T getItem(int position) {
        return list.get(position);
    }

    /**
     * 批量添加
     */
    public void addAll(Collection<? extends T> collection) {
        // A null collection is ignored; otherwise rows are appended and the whole list is redrawn.
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list; changes made through it only appear after a notify call.
     */
    public List<T> getData() {
        return list;
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Removes every row but keeps the header, so the count drops to 1.
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * 分享item视图
     */
    class VHItem extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        TextView time;
        TextView name;
        ImageView sex;
        TextView age;
        TextView school;
        TextView content;
        GridViewInScrollView gallerylistview;
        TextView great;
        TextView comment;
        LinearLayout mGreatContainer;
        LinearLayout mGreatLayout;
        ImageView iv_del;

        DynamicImageStringAdaper userDynamicAdaper;
        public List<String> imageUrlList;
        public List<Great> greatList;


        public VHItem(View itemView) {
            super(itemView);
        }
    }


    class VHHeader extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        TextView name;
        ImageView sex;
        TextView age;
        TextView school;
        TextView signature;
        View line;

        /**
         * imageList mirrors the profile galleries from the last bind; galleyImgList holds the four
         * slots added in onCreateViewHolder.
         */
        public List<GalleryData> imageList;
        public List<String> imageUrlList;
        public List<ImageView> galleyImgList = new ArrayList<>();

        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    /**
     * item的点击事件
     */
    public interface OnItemClickLitener {
        /**
         * position is the adapter position captured at bind time, so the matching list index is
         * position - 1.
         */
        public void onItemClick(DynamicListItem data, int position);

        public void onDelClick(DynamicListItem data, int position);
    }

    /**
     * 设置item点击事件
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public interface OnOperateClickLitener {
        /**
         * size is the current number of gallery entries.
         */
        void onAddGallery(int size);

        void onDelGallery(GalleryData data);
    }

    public void setOnOperateClickLitener(OnOperateClickLitener listener) {
        this.mOnOperateClickLitener = listener;
    }

    public UserData getmUserInfo() {
        return mUserInfo;
    }

    /**
     * Does not notify; the header shows the new profile only when position 0 is bound again.
     */
    public void setmUserInfo(UserData mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
}
