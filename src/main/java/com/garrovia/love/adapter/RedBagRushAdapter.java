/*
 * Binds a list of red-packet grab records (RedPackageDisPatch) to rows that show avatar, nickname,
 * amount and relative time. getView inflates a row once, keeps its child views in a ViewHolder
 * stored as the view's tag, and fills them from the item at the requested position in the data
 * held by MyBaseAdapter. Tapping an avatar opens that user's profile screen unless no user is
 * signed in or the avatar belongs to the signed-in user.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.model.RedPackageDisPatch;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.widget.RoundCornerImageView;

public class RedBagRushAdapter extends MyBaseAdapter{

	private Context context;
	/**
	 * Shared across calls and reassigned on every getView to the holder of the row being bound.
	 */
	ViewHolder viewHolder;
	private MyImageLoader myImageLoader;

	public int getCount() { 		
		return super.getCount();
	}
	
	public RedBagRushAdapter(Context context) { 
		super(context);
		this.context = context;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final RedPackageDisPatch data;

		// Rows are inflated only when there is none to recycle; the looked-up views go into the
		// tag so reused rows skip findViewById.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.redbag_rush_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.headUrl = (RoundCornerImageView) convertView.findViewById(R.id.new_friend_icon); //头像
			viewHolder.name = (TextView) convertView.findViewById(R.id.name); //昵称
			viewHolder.money = (TextView) convertView.findViewById(R.id.money);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(viewHolder);	
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is logged and swallowed, so the row is still returned with
		// only the steps before the failure applied.
		try {
			data = (RedPackageDisPatch) getData().get(position);
			myImageLoader.displayImageThump(data.getPhoto(), viewHolder.headUrl);
			
			viewHolder.headUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The profile opens only when a signed-in user exists and the item's account
					// differs from theirs, so tapping your own avatar does nothing.
					if (MyApplication.userData != null && !data.getUserAccount().equals(MyApplication.userData.getAccount())) {
						Intent intent = new Intent(context, UserInfoChannelActivity.class);
						intent.putExtra("account", data.getUserAccount());
						context.startActivity(intent);					
					}
				}
			});
			
			viewHolder.name.setText(data.getNickName());
			if (data.getCreateTime() != null) {
				// The stored text is parsed with the pattern yyyy-MM-dd HH:mm:ss and turned into
				// display text by DateUtils; a null time leaves the field unchanged.
				viewHolder.time.setText(DateUtils.getTimeFormatText(DateUtils.StringToDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
			}			
			// An amount of 5 shows as 5元.
			viewHolder.money.setText(data.getAmount() + "元");
		} catch (Exception e) {
			Log.e("TAG", e.toString());
		} catch (OutOfMemoryError oom) {

		}
		return convertView;
	}

	static class ViewHolder {
		RoundCornerImageView headUrl;
		TextView name;
		TextView time;
		TextView money;
	}
}
