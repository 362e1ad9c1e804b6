/*
 * Binds Comment items into about_me_item rows showing the commenter's avatar, nickname, sex icon,
 * age and school, plus one preview of the related content. The preview is the first image when the
 * comment has any images, otherwise its text on a background color. Row views are cached in a
 * ViewHolder through the view tag, and the shared holder field is reassigned on each call. Tapping
 * the avatar opens UserInfoChannelActivity for another user's account. Unlike the other adapters
 * here, getView has no try/catch, so any exception during binding reaches the caller.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.model.Comment;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

public class DynamicMsgListAdapter extends MyBaseAdapter {
	private Context context;
	private MyImageLoader myImageLoader;
	/**
	 * Holder of the row most recently bound, overwritten on every getView.
	 */
	ViewHolder holder;
	
	public DynamicMsgListAdapter(Context context) {
		super(context);
		this.context = context;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching gives the row the parent's layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.about_me_item, parent, false);
			holder.headIcon = (CircleImageView) convertView.findViewById(R.id.header_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.school = (TextView) convertView.findViewById(R.id.school);
			holder.first_img = (ImageView) convertView.findViewById(R.id.first_img);
			holder.first_content = (TextView) convertView.findViewById(R.id.first_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Comment data = (Comment) getData().get(position);
		myImageLoader.displayImageThump(data.getUserPhoto(), holder.headIcon);
		
		holder.headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current account from MyApplication.userData and does nothing when the
				// avatar is the user's own.
				if(!data.getUserAccount().equals(MyApplication.userData.getAccount())){
				    Intent intent = new Intent(context, UserInfoChannelActivity.class);
					 intent.putExtra("account", data.getUserAccount());
					context.startActivity(intent);
				 }
			}
		});
		
		holder.name.setText(data.getUserNickName());
		// Sex value 1 gets the male icon; every other value gets the female icon.
		if (data.getUserSex() == 1 ){
			holder.sex.setImageResource(R.drawable.icon_male_s);
		}else{
			holder.sex.setImageResource(R.drawable.icon_female_s);
		}
		// An age of 20 is shown as "20岁".
		holder.age.setText(data.getUserAge()+"岁");
		holder.school.setText(data.getUserSchool());
         
		// The text check runs first, but the image check below runs after it. When both text and
		// images are present, the image wins and the text is hidden again.
		if(data.getContent()!=null&&!data.getContent().equals("")){
			
			holder.first_content.setVisibility(View.VISIBLE);
			holder.first_content.setText(data.getContent());
			if(data.getBackground()!=null&&!data.getBackground().equals("")){
				// The stored string goes to Color.parseColor, which accepts forms such as
				// "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for anything else.
				holder.first_content.setBackgroundColor(Color.parseColor(data.getBackground()));
			}else{
				// With no stored background, the color comes from randromColorLocal on the
				// application instance.
				holder.first_content.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
			}
			holder.first_img.setVisibility(View.GONE);
		
		}else{
			holder.first_content.setVisibility(View.GONE);
		 
		}
		
		if(data.getImage()!=null&&!data.getImage().equals("")){
			holder.first_content.setVisibility(View.GONE);
			// The image field is a comma-separated list, and only its first entry is previewed, so
			// "a.jpg,b.jpg" shows a.jpg.
			String[] imgs =data.getImage().split(",");
			holder.first_img.setVisibility(View.VISIBLE);
			myImageLoader.displayImageThump(imgs[0],holder.first_img);
		}else{
			// With neither text nor images, both preview views end up hidden.
			holder.first_img.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * A private inner class, so each holder keeps a reference to its adapter.
	 */
	private class ViewHolder{
		CircleImageView headIcon;
		ImageView sex;
		TextView name;
		TextView age;
		TextView school;
		TextView first_content;
		ImageView first_img;
	}
}
