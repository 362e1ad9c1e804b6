/*
 * Drives a RecyclerView whose position 0 is a profile header built from a UserData, and whose
 * later positions show posts (DynamicListItem) from the adapter's list, shifted by one.
 * getItemViewType picks the header type for position 0, onCreateViewHolder inflates and caches the
 * matching views, and onBindViewHolder fills them, reading the header's user through getmUserInfo
 * at each bind. Post images are split from a comma-separated string and handed to a nested grid
 * adapter by showPicGalarry. The context must be an Activity, since the constructor and binding
 * both cast it to read the screen width.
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

public class UserInfoHeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;  //說明是带有Header的
    private static final int TYPE_ITEM = 1;

    /**
     * Holds posts only; the header is not stored here, so list index i is shown at adapter
     * position i + 1.
     */
    private List<T> list = new ArrayList<>();
    private UserData mUserInfo;          //第一个Item头部的数据
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;
    private OnOperateClickLitener mOnOperateClickLitener;
    /**
     * Screen width minus 20dp, used as the fixed height of each post's image grid.
     */
    int width ;
    /**
     * Shared by all four header thumbnails: a square a quarter of the screen width wide, e.g. 270
     * px on a 1080 px screen.
     */
    private LinearLayout.LayoutParams galleyLayoutParams;
    private MyImageLoader myImageLoader;


    public UserInfoHeaderAdapter(Context context, UserData mUserInfo) {
        this.context = context;
        this.mUserInfo = mUserInfo;
        // The cast means the adapter can only be built with an Activity context; index 0 of the
        // returned metrics is used as the window width.
        int windowWidth = DensityUtil.decodeDisplayMetrics((Activity) context)[0];
        this.width = windowWidth - DensityUtil.dip2px(20);
        galleyLayoutParams = new LinearLayout.LayoutParams(windowWidth/4, windowWidth/4);
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
        	View convertView = LayoutInflater.from(context).inflate(R.layout.userinfo_item, parent, false);
           holder = new VHItem(convertView);
            VHItem holder_VhItem = (VHItem)holder;
            
            // Fresh per holder; onBindViewHolder replaces these lists again on each bind.
            holder_VhItem.imageUrlList = new ArrayList<String>();
            holder_VhItem.greatList = new ArrayList<Great>();
            holder_VhItem.headUrl = (CircleImageView) convertView.findViewById(R.id.headUrl); //头像
			holder_VhItem.name = (TextView) convertView.findViewById(R.id.name); //昵称
			holder_VhItem.sex = (ImageView) convertView.findViewById(R.id.sex); //性别
			holder_VhItem.age = (TextView) convertView.findViewById(R.id.age); //年龄
			holder_VhItem.school = (TextView) convertView.findViewById(R.id.school); //学校
			holder_VhItem.time = (TextView) convertView.findViewById(R.id.time); //时间
			holder_VhItem.content = (TextView) convertView.findViewById(R.id.content); // 内容

			holder_VhItem.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
			holder_VhItem.mGreatContainer = (LinearLayout) convertView.findViewById(R.id.great_container);
			holder_VhItem.mGreatLayout = (LinearLayout) convertView.findViewById(R.id.great_layout);
			holder_VhItem.great = (TextView) convertView.findViewById(R.id.great);
			holder_VhItem.comment = (TextView) convertView.findViewById(R.id.comment);
			holder_VhItem.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.gallerylistview);
			// Each post row owns its own nested image adapter, created once here and refilled by
			// showPicGalarry on every bind.
			holder_VhItem.userDynamicAdaper = new DynamicImageStringAdaper(context, 0);
			holder_VhItem.gallerylistview.setAdapter(holder_VhItem.userDynamicAdaper);
        } else if (viewType == TYPE_HEADER) {
        	View header = LayoutInflater.from(context).inflate(R.layout.userinfo_header, parent, false);
            holder = new VHHeader(header);
            VHHeader holder_VhHeader = (VHHeader) holder ;
            
            holder_VhHeader.headUrl = (CircleImageView) header.findViewById(R.id.headUrl); //头像
            holder_VhHeader.name = (TextView) header.findViewById(R.id.name); //昵称
            holder_VhHeader.sex = (ImageView) header.findViewById(R.id.sex); //性别
            holder_VhHeader.age = (TextView) header.findViewById(R.id.age); //年龄
            holder_VhHeader.school = (TextView) header.findViewById(R.id.school); //学校
            holder_VhHeader.signature = (TextView) header.findViewById(R.id.signature); //签名信息
            holder_VhHeader.line = header.findViewById(R.id.line);
            holder_VhHeader.line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			// The four thumbnail slots are stored in this fixed order, add_img first; the bind
			// loops index this list from 0 to 3 and rely on it holding exactly four views.
			ImageView img = (ImageView) header.findViewById(R.id.add_img);
			holder_VhHeader.galleyImgList.add(img);
			ImageView img1 = (ImageView) header.findViewById(R.id.img_1);
			holder_VhHeader.galleyImgList.add(img1);
			ImageView img2 = (ImageView) header.findViewById(R.id.img_2);
			holder_VhHeader.galleyImgList.add(img2);
			ImageView img3 = (ImageView) header.findViewById(R.id.img_3);
			holder_VhHeader.galleyImgList.add(img3);
        }else{
			// getItemViewType returns only the two known types, so this is reached only if that
			// method changes.
			throw new RuntimeException("there is no type that matches the type "
					+ viewType + " + make sure your using types correctly");
		}
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    	final int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
        	final VHItem itemHolder = (VHItem) holder;
			// Adapter position 1 maps to list index 0 because position 0 is the header.
			final DynamicListItem data = (DynamicListItem) list.get(position - 1);
			
			itemHolder.imageUrlList = new ArrayList<String>();
			itemHolder.greatList = new ArrayList<Great>();
			// Same value as the width field; on a 1080 px screen where 20dp is 60 px it gives
			// 1020, so a text-only post is at least 340 px tall.
			int width = (DensityUtil.decodeDisplayMetrics((Activity) context)[0] - DensityUtil.dip2px(20));

			myImageLoader.displayImageThump(data.getPhoto(), itemHolder.headUrl);
			
			itemHolder.name.setTag(data.getId());
			itemHolder.name.setText(data.getNickName());

			// The listener is attached only if one was registered before binding; the position
			// passed is the adapter position, so the first post reports 1.
			if (mOnItemClickLitener != null) {
				itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnItemClickLitener.onItemClick(data, position);
					}
				});
			}

			// Sex code 2 shows the female icon; any other value shows the male icon.
			if (data.getSex() == 2) {
				itemHolder.sex.setImageResource(R.drawable.icon_female_s);
			}else {
				itemHolder.sex.setImageResource(R.drawable.icon_male_s);
			}
			itemHolder.age.setText(data.getAge() + "岁");
			itemHolder.school.setText(data.getSchool());
			
			String time = DateUtils.getTimeFormatText(DateUtils.StringToDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			// Type 0 posts get one suffix and every other type gets the other.
			if (data.getType() == 0) {
				itemHolder.time.setText(time + "发起了一个扎堆");
			} else {
				itemHolder.time.setText(time + "创建了一个动态");
			}
			itemHolder.great.setText(data.getGreatNum() + "");

			// Text-only posts become a coloured block: the post's own colour if present, otherwise
			// a random local colour, with white centred text and a minimum height of a third of
			// the width.
			if(data.getImages() == null || data.getImages().equals("")) {
				LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // textview 的宽高
				itemHolder.content.setPadding(10, 10, 10, 10);
				itemHolder.content.setLayoutParams(largeImageParm);

				if (data.getBackground() != null && !data.getBackground().equals("")) {
					// Expects a colour string that Color.parseColor accepts, such as #RRGGBB.
					itemHolder.content.setBackgroundColor(Color.parseColor(data.getBackground()));
				}else{
					itemHolder.content.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
				}

				itemHolder.content.setTextColor(context.getResources().getColor(R.color.white));
				itemHolder.content.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
				itemHolder.content.setMinHeight(width/3);
			}else {
				LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); // textview 的宽高
				itemHolder.content.setLayoutParams(largeImageParm);
				itemHolder.content.setTextColor(context.getResources().getColor(R.color.black));
				itemHolder.content.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				itemHolder.content.setBackgroundColor(context.getResources().getColor(R.color.white));
				itemHolder.content.setMinHeight(0);
			}
			// Emoticon codes in the content are turned into spans by SmileUtils before display.
			Spannable span = SmileUtils.getSmiledText(context, data.getContent());
			itemHolder.content.setText(span, TextView.BufferType.SPANNABLE);

			itemHolder.great.setText(data.getGreatNum()+"");
			itemHolder.comment.setText(data.getCommentNum()+"");

			// The listener reads itemHolder.imageUrlList when tapped, so the viewer opens on
			// whatever list the holder holds at that moment, starting at the tapped cell.
			itemHolder.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context, DragImageActivity.class);

					intent.putExtra("imgList", (ArrayList<String>)itemHolder.imageUrlList);
					intent.putExtra("selectPosition", position);
					context.startActivity(intent);
				}
			});

			itemHolder.imageUrlList.clear();
			// 显示 动态部分的图片
			if (data.getImages() != null && !data.getImages().isEmpty()) {
				itemHolder.gallerylistview.setVisibility(View.VISIBLE);

				// For example "a.jpg,b.jpg" yields two URLs; split drops trailing empty strings,
				// so a trailing comma adds no entry.
				String[] arr = data.getImages().split(",");
				for (String str : arr) {
					itemHolder.imageUrlList.add(str);
				}
			}else {
				itemHolder.gallerylistview.setVisibility(View.GONE);
			}

			// Called even when the grid is hidden, so the nested adapter is emptied for posts
			// without images.
			showPicGalarry(itemHolder, itemHolder.imageUrlList);

        } else if (type == TYPE_HEADER) {
			// The bound header holder is also kept in the vhHeader field.
			vhHeader = (VHHeader) holder;

			vhHeader.imageUrlList = new ArrayList<GalleryData>();

			// Re-read on every bind, so setmUserInfo followed by a notify call refreshes the
			// header.
			mUserInfo = getmUserInfo();
           	myImageLoader.displayImageThump(mUserInfo.getPhoto(), vhHeader.headUrl);

			vhHeader.headUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the image viewer on a one-element list holding only the avatar URL.
					Intent intent = new Intent(context, DragImageActivity.class);

					List<String> head = new ArrayList<String>();
					head.add(mUserInfo.getPhoto());

					intent.putExtra("imgList", (ArrayList<String>)head);
					context.startActivity(intent);
				}
			});

            vhHeader.name.setTag(mUserInfo.getId());
           	vhHeader.name.setText(mUserInfo.getNickName());
            if (mUserInfo.getSex() == 2) {
            	vhHeader.sex.setImageResource(R.drawable.icon_female_s);
			}else {
				vhHeader.sex.setImageResource(R.drawable.icon_male_s);
			}

			vhHeader.age.setText(mUserInfo.getAge() + "岁");
			vhHeader.school.setText(mUserInfo.getSchool());

			// A null signature leaves the text untouched; a blank one shows the default string,
			// otherwise the trimmed signature is shown.
			if (mUserInfo.getSignature() != null) {
				vhHeader.signature.setText(mUserInfo.getSignature().trim().equals("") ? context.getString(R.string.signature_default_ta) : mUserInfo.getSignature().trim());
			}

			vhHeader.imageUrlList.clear();
			if (mUserInfo.getGalleries() != null && !mUserInfo.getGalleries().isEmpty() && mUserInfo.getGalleries().size() > 0) {
				vhHeader.imageUrlList.addAll(mUserInfo.getGalleries());
			}

			showPicGalarry(vhHeader, vhHeader.imageUrlList);

			// At most four thumbnails are shown: six galleries fill slots 0 to 3, while two
			// galleries fill slots 0 and 1 and the second loop hides 2 and 3.
			int size = 0;
			if (vhHeader.imageUrlList.size() > 4) {
				size = 4;
			}else {
				size = vhHeader.imageUrlList.size();
			}
			for (int i = 0; i < size; i++) {
				ImageView imageView = vhHeader.galleyImgList.get(i);
				imageView.setVisibility(View.VISIBLE);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every thumbnail opens the same gallery screen with the whole user
						// object, whichever one was tapped.
						Intent intent = new Intent(context, GalleyActivity.class);
						intent.putExtra("user", mUserInfo);
						context.startActivity(intent);
					}
				});

				imageView.setLayoutParams(galleyLayoutParams);
				imageView.setPadding(10, 10, 10, 5);

				myImageLoader.displayImageThump(vhHeader.imageUrlList.get(i).getUrl(), imageView);
			}
			// Hiding the unused slots is needed because a recycled header may have shown more
			// pictures before.
			for (int i = size; i < 4; i++) {
				ImageView imageView = vhHeader.galleyImgList.get(i);
				imageView.setVisibility(View.GONE);
			}
        }
    }
    
    VHHeader vhHeader;
    
    private void showPicGalarry(VHHeader holder, List<GalleryData> list) {
    	
    }

    /**
     * Sizes a post's image grid and loads the list into its nested adapter: the grid spans the
     * full width with a height of the width field, one column for a single image and three
     * otherwise, so four images give three columns.
     */
    private void showPicGalarry(VHItem holder, List<String> list) {
		LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
		holder.gallerylistview.setLayoutParams(largeImageParm);
		
		if (list.size() == 1) {
			holder.gallerylistview.setNumColumns(1);
		} else {
			holder.gallerylistview.setNumColumns(3);
		}
		
		// The nested adapter's backing list is cleared directly before the new URLs are added, so
		// the grid does not mix images from two posts.
		holder.userDynamicAdaper.getData().clear();
		holder.userDynamicAdaper.addAll(list);
	}
    /** 回调接口 */
    public interface OnItemClickLitener {
        void onItemClick(DynamicListItem data,int position);
    }

    public interface OnOperateClickLitener {
        void onCollectClick();
    }

    @Override
    public int getItemCount() {
        // At least 1: an empty list still shows the header.
        return list.size() + 1;  //这里加1是因为header也要被计数算进去了
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * 判断item是否为header
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Indexes the list directly, without subtracting the header offset.
     */
    private T getItem(int position) {
        return list.get(position);
    }

    /**
     * A null collection is ignored; otherwise the posts are appended and the whole view is
     * refreshed.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        return list;
    }

    /**
     * Removes all posts; the header remains because the count never drops below one.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    class VHItem extends RecyclerView.ViewHolder {
    	
    	CircleImageView headUrl; //头像
		TextView name; //昵称
		ImageView sex;  //性别
		TextView age; //年龄
		TextView school; //学校
		TextView time; //时间
		TextView content; //内容
		
		/**
		 * Replaced on each bind and filled with the post's split image URLs; the grid click
		 * handler reads it to open the viewer.
		 */
		List<String> imageUrlList;
		List<Great> greatList;   // 点赞的人
		GridViewInScrollView gallerylistview;   // 显示图片动态栏显示的图片
		LinearLayout mGreatContainer;
		LinearLayout mGreatLayout;
		TextView great, comment;  //点赞 评论

		DynamicImageStringAdaper userDynamicAdaper;
        public VHItem(View itemView) {
            super(itemView);
        }
    }
    
    class VHHeader extends RecyclerView.ViewHolder {
    	CircleImageView headUrl; //头像
		TextView name; //昵称
		ImageView sex;  //性别
		TextView age; //年龄
		TextView school; //学校
		TextView signature; //个性签名

		public View line;
		/**
		 * Filled with exactly four slots in onCreateViewHolder.
		 */
		List<ImageView> galleyImgList = new ArrayList<>();
		List<GalleryData> imageUrlList;
		
        public VHHeader(View itemView) {
            super(itemView);
        }
    }
    
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    
    public void setOnOperateClickLitener(OnOperateClickLitener mOnOperateClickLitener) {
        this.mOnOperateClickLitener = mOnOperateClickLitener;
    }

    /**
     * 得到当前用户信息的引用
     */
    public UserData getmUserInfo() {
        return mUserInfo;
    }

    /**
     * 设置用户信息 引用
     */
    public void setmUserInfo(UserData mUserInfo) {
        // Only replaces the reference; callers must trigger a refresh for the header to show the
        // new user.
        this.mUserInfo = mUserInfo;
    }
}
