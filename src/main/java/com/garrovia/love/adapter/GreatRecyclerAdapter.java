/*
 * Lists Great entries in a RecyclerView, showing each one's photo and nickname, and hands a tapped
 * entry to an optional item-click listener. Data is appended with addAll and dropped with clear,
 * and each call is followed by a full refresh. Items are cast to Great when bound, so T must hold
 * Great objects at run time.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.Great;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GreatRecyclerAdapter<T>  extends RecyclerView.Adapter<GreatRecyclerAdapter.ViewHolder> {

	private List<T> list = new ArrayList<T>();
	private MyImageLoader myImageLoader;
	private Context context;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		CircleImageView headUrl;
		TextView name;
		ImageView sex;
		TextView age;
		TextView school;

		public ViewHolder(View v) {
			super(v);
		}
	}

	public GreatRecyclerAdapter(Context context){
		this.context = context;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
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
		// Inflates follow_item with the parent for its layout params but does not attach it,
		// because RecyclerView attaches the row itself.
		View convertView = LayoutInflater.from(context).inflate(R.layout.follow_item,parent, false);
		ViewHolder holder = new ViewHolder(convertView);
		holder.headUrl = (CircleImageView) convertView.findViewById(R.id.headUrl);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.sex = (ImageView) convertView.findViewById(R.id.sex);
		holder.age = (TextView) convertView.findViewById(R.id.age);
		holder.school = (TextView) convertView.findViewById(R.id.school);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Great data = (Great) list.get(position);
		myImageLoader.displayImageThump(data.getPhoto(), holder.headUrl);
		holder.name.setText(data.getNickName());
		// The click handler is attached only when a listener is already set at bind time, so
		// setOnItemClickLitener should be called before data is added; rows bound earlier get no
		// handler until they are bound again.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the Great captured when this row was bound rather than a position, so
					// the callback receives that item directly.
					mOnItemClickLitener.onItemClick(data);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public interface OnItemClickLitener  
	{  
		public void onItemClick(Great user);  
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {  
		this.mOnItemClickLitener = mOnItemClickLitener;  
	}  
}
