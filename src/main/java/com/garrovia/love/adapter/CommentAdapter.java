/*
 * Binds Comment items from the base adapter's data list into comment_item rows showing the
 * commenter's avatar, nickname, sex icon, age, school, a formatted creation time and the comment
 * text with emoticons. Each new row has its views looked up once and cached in a ViewHolder kept
 * as the row's tag, so recycled rows skip the lookups. The shared viewHolder field is simply
 * reassigned on every getView call. Tapping an avatar opens UserInfoChannelActivity for that
 * commenter. Any exception while binding is logged, and the row is returned with whatever fields
 * were already set.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.util.Log;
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
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.CircleImageView;

/**
 * 评论列表的适配器
 *
 */
public class CommentAdapter extends MyBaseAdapter {
	/**
	 * Kept for inflating rows, parsing emoticons and starting the profile activity.
	 */
	private Context context;
	private MyImageLoader myImageLoader;
	/**
	 * Holder of the row most recently bound; it is overwritten on each getView, so it must not be
	 * relied on between calls.
	 */
	ViewHolder viewHolder;
	@Override
	public int getCount() {
		return super.getCount();
	}

	public CommentAdapter(Context context) {
		super(context);
		this.context = context;
		// The loader is given pic_default as its placeholder image.
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headUrl = (CircleImageView) convertView.findViewById(R.id.comment_headUrl);
			viewHolder.name = (TextView) convertView.findViewById(R.id.comment_name);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.comment_sex);
			viewHolder.age = (TextView) convertView.findViewById(R.id.comment_age);
			viewHolder.school = (TextView) convertView.findViewById(R.id.comment_school);
			viewHolder.time = (TextView) convertView.findViewById(R.id.comment_time);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
			viewHolder.operate = (TextView) convertView.findViewById(R.id.comment_reply);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder in the tag, set when the row was first
			// inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			Comment data = (Comment) getData().get(position);
			myImageLoader.displayImageThump(data.getUserPhoto(), viewHolder.headUrl);
			// The listener captures the comment for this position. It is replaced on every bind,
			// so a recycled row never opens the profile of an earlier comment.
			viewHolder.headUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing happens when no user is logged in or when the avatar belongs to the
					// current user's own account.
					if(MyApplication.userData!=null&&!data.getUserAccount().equals(MyApplication.userData.getAccount()))
					{
					Intent intent = new Intent(context, UserInfoChannelActivity.class);
					intent.putExtra("account", data.getUserAccount());
					context.startActivity(intent);
					}
				}
			});

			viewHolder.name.setText(data.getUserNickName());
			// Only sex value 1 gets the male icon; 0, 2 or any other value shows the female icon.
			if (data.getUserSex() == 1 ){
				viewHolder.sex.setImageResource(R.drawable.icon_male_s);
			}else{
				viewHolder.sex.setImageResource(R.drawable.icon_female_s);
			}
			// The age is shown with the 岁 suffix, so an age of 20 shows as "20岁".
			viewHolder.age.setText(data.getUserAge()+"岁");
			viewHolder.school.setText(data.getUserSchool());

			//日期格式化
			if(data.getCreateTime() != null){
				// The stored string must match yyyy-MM-dd HH:mm:ss, for example "2000-01-01
				// 12:30:00", before DateUtils turns it into display text.
				viewHolder.time.setText(DateUtils.getTimeFormatText(DateUtils.StringToDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
			}
			String showName = "";
			// Type 1 marks a reply: for a reply nickname X and content "hi", the text becomes
			// "回复X：hi". Any other type shows only the content.
			if (data.getType() == 1) {
				showName = "回复"+data.getReplyNickName()+"：";
			}
			
			//表情包
			Spannable span = SmileUtils.getSmiledText(context,showName+ data.getContent());
			// The SPANNABLE buffer type keeps the emoticon spans built over the prefixed text.
			viewHolder.content.setText(span, TextView.BufferType.SPANNABLE);
			viewHolder.operate.setText("回复");

		} catch (Exception e) {
			Log.e("TAG", e.toString());
		}catch(OutOfMemoryError error){

		}

		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	static class ViewHolder {
		CircleImageView headUrl;
		ImageView sex;
		TextView name;
		TextView age;
		TextView school;
		TextView time;
		TextView content;
		TextView operate;
		
	}
}
