/*
 * Lists users in a RecyclerView with photo, nickname, sex icon, age and school, and forwards a
 * tapped user to an optional item-click listener. Items are appended with addAll or removed with
 * clear, each followed by a full refresh, and every item is cast to UserData when bound.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JiaoWangPeopleRecyclerAdapter<T>  extends RecyclerView.Adapter<JiaoWangPeopleRecyclerAdapter.ViewHolder>{

	private static final String TAG = "JiaoWangPeopleRecyclerAdapter";
	private List<T> list = new ArrayList<T>();
	private MyImageLoader myImageLoader;
	private Context context;
	ViewHolder holder;
	List<UserData> userList;
	List<UserData> copyUserList;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView headUrl;
		TextView name;
		ImageView sex;
		TextView age;
		TextView school;

		public ViewHolder(View v) {
			super(v);
		}
	}

	public JiaoWangPeopleRecyclerAdapter(Context context){
		this.context = context;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
		userList = new ArrayList<UserData>();
		copyUserList = new ArrayList<UserData>();
	}

	@SuppressWarnings("unchecked") 
	public void addAll(Collection<? extends T> collection) { 
		if(collection != null){ 
			list.addAll(collection); 
			this.notifyDataSetChanged(); 
		} 
	}

	public List<T> getData() {
		return list;
	}

	public void clear() { 
		list.clear(); 
		this.notifyDataSetChanged(); 
	} 

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.jiaowang_item,parent, false);
		holder = new ViewHolder(convertView);
		// headUrl is declared as ImageView but the found view is cast to CircleImageView, so the
		// layout must use that widget here or the cast throws.
		holder.headUrl = (CircleImageView) convertView.findViewById(R.id.headUrl);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.sex = (ImageView) convertView.findViewById(R.id.sex);
		holder.age = (TextView) convertView.findViewById(R.id.age);
		holder.school = (TextView) convertView.findViewById(R.id.school);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final UserData data = (UserData) list.get(position);
		myImageLoader.displayImageThump(data.getPhoto(), holder.headUrl);
		// The user id is stored as the name view's tag, so code holding only that view can read
		// which user it shows.
		holder.name.setTag(data.getId());
		holder.name.setText(data.getNickName());
		// The handler is set only when a listener already exists at bind time; setting the
		// listener later affects only rows bound after that.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// clicking on the logged-in user's own entry does nothing
					if(MyApplication.userData != null && TextUtils.equals(data.getAccount(), MyApplication.userData.getAccount())){
						return;
					}
					mOnItemClickLitener.onItemClick(data);
				}
			});
		} 
		// Only the value 2 selects the female icon; every other value, including 0 or any unknown
		// code, shows the male icon.
		if(data.getSex() == 2){
			holder.sex.setImageResource(R.drawable.icon_female_s);
		}else{
			holder.sex.setImageResource(R.drawable.icon_male_s);
		}
		// The age is shown as the number followed by 岁, so an age of 23 displays as 23岁.
		holder.age.setText(data.getAge() + "岁");
		holder.school.setText(data.getSchool());
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public interface OnItemClickLitener  
	{  
		public void onItemClick(UserData user);  
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {  
		this.mOnItemClickLitener = mOnItemClickLitener;  
	}  
}
