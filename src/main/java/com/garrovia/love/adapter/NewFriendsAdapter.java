/*
 * Binds friend-request rows in a list, each seen from the signed-in user in
 * MyApplication.userData. When that user sent the request, the row shows the recipient; when they
 * received it, the row shows the sender. getView reuses rows through the ViewHolder kept in the
 * view tag, picks the side by comparing accounts, and maps the agreement code to either a status
 * text or the accept, refuse and play buttons. Button taps go to the OnItemClickLitener, and
 * tapping the avatar opens UserInfoChannelActivity for the other user.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.model.NewFriendsUserData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;

public class NewFriendsAdapter extends MyBaseAdapter {
	/**
	 * Holder of the row being bound; it is shared across getView calls and replaced on each one.
	 */
	ViewHolder holder = null;
	private Context context;
	private MyImageLoader myImageLoader;
	private OnItemClickLitener mOnItemClickLitener;
	private int windowWidth;
	public NewFriendsAdapter(Context context) {
		super(context);
		this.context=context;
		// The cast requires an Activity context; the width is used to cap the remark at half the
		// screen.
		windowWidth = DensityUtil
				.decodeDisplayMetrics((Activity) context)[0];
		
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}
	@Override
	public View getView(int index, View v, ViewGroup parent) {
		// A new row is inflated once and stores its ViewHolder as the tag; recycled rows read the
		// holder back instead of looking up the views again.
		if(v==null){
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.new_friends_listitem, parent, false);
			holder.newFriendIconiView=(ImageView) v.findViewById(R.id.new_friend_icon);
			holder.newFriendName=(TextView) v.findViewById(R.id.new_friend_name);
			holder.newFriendRemark=(TextView) v.findViewById(R.id.new_friends_remark);		
			holder.newSexAge=(ImageView) v.findViewById(R.id.new_friend_sex);
			holder.agreeNewFriendBtn=(ImageView) v.findViewById(R.id.agree__new_friend_request_btn);
			holder.refuseNewFriendBtn=(ImageView) v.findViewById(R.id.refuse_new_friend_request_btn);	
			holder.playNewFriendBtn=(ImageView) v.findViewById(R.id.play_new_friend_request_btn);	
			holder.tv_state=(TextView) v.findViewById(R.id.tv_state);	
			v.setTag(holder);
		}else{
			 holder = (ViewHolder) v.getTag();
		}
		
		final NewFriendsUserData request = (NewFriendsUserData)getData().get(index);	
		// The remark is capped at half the screen width, for example 540px on a 1080px screen.
		holder.newFriendRemark.setMaxWidth(windowWidth/2);

		// Sent requests are checked first, so a request from the user to themselves takes this
		// branch.
		if(request.getFromUserAccount().equals(MyApplication.userData.getAccount())){
			myImageLoader.displayImageThump(request.getToUserPhoto(), holder.newFriendIconiView);	
			holder.newFriendIconiView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoChannelActivity.class);
					intent.putExtra("account", request.getToUserAccount());
					context.startActivity(intent);
				}
			});
			if(request.getToUserSex()==2){
				holder.newSexAge.setImageResource(R.drawable.icon_female_s);
			}else{
				holder.newSexAge.setImageResource(R.drawable.icon_male_s);
			}
			
			holder.newFriendName.setText(request.getToUserNickName());
			holder.newFriendRemark.setText(request.getRemark());
			
			
			// The sender cannot act on their own request, so all buttons are hidden and only the
			// status shows: agreement 0 is pending, 1 is accepted, and any other value is refused.
			holder.refuseNewFriendBtn.setVisibility(View.GONE);
			holder.agreeNewFriendBtn.setVisibility(View.GONE);	
			holder.playNewFriendBtn.setVisibility(View.GONE);	
			holder.tv_state.setVisibility(View.VISIBLE);
			if(request.getAgreement()==0){				
				holder.tv_state.setText("请求尚未处理");
			}else if(request.getAgreement()==1){
				holder.tv_state.setText("请求已接受");
			}else{
				holder.tv_state.setText("请求已拒绝");
			}
			
		}else if(request.getToUserAccount().equals(MyApplication.userData.getAccount())){
			// For a received request, the row shows the sender's photo, sex and nickname.
			myImageLoader.displayImageThump(request.getFromUserPhoto(), holder.newFriendIconiView);
			holder.newFriendIconiView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoChannelActivity.class);
					intent.putExtra("account", request.getFromUserAccount());
					context.startActivity(intent);
				}
			});
			if(request.getFromUserSex()==2){
				holder.newSexAge.setImageResource(R.drawable.icon_female_s);
			}else{
				holder.newSexAge.setImageResource(R.drawable.icon_male_s);
			}
			holder.newFriendName.setText(request.getFromUserNickName());			
			holder.newFriendRemark.setText(request.getRemark());
			
			// Pending (0) shows accept, refuse and play and hides the status; 1 shows added, and
			// any other value shows refused.
			if(request.getAgreement()==0){
				holder.refuseNewFriendBtn.setVisibility(View.VISIBLE);
				holder.agreeNewFriendBtn.setVisibility(View.VISIBLE);	
				holder.playNewFriendBtn.setVisibility(View.VISIBLE);	
				holder.tv_state.setVisibility(View.GONE);
			}else if(request.getAgreement()==1){
				holder.refuseNewFriendBtn.setVisibility(View.GONE);
				holder.agreeNewFriendBtn.setVisibility(View.GONE);	
				holder.playNewFriendBtn.setVisibility(View.GONE);	
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state.setText("已添加");
			}else{
				holder.refuseNewFriendBtn.setVisibility(View.GONE);
				holder.agreeNewFriendBtn.setVisibility(View.GONE);	
				holder.playNewFriendBtn.setVisibility(View.GONE);	
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state.setText("已拒绝");
			}
			// Listeners are attached in every state, but the buttons are visible only while
			// pending. Accept passes "1" and refuse passes "2" to onOperateClick.
			holder.agreeNewFriendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 MyApplication.getInstance().showToast("添加好友");
						 mOnItemClickLitener.onOperateClick(request,"1");
				}
			});
			holder.refuseNewFriendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onOperateClick(request,"2");						
				}
			});	
			holder.playNewFriendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onPlayClick(v,request);						
				}
			});	
		}
		return v;
	}

	private class ViewHolder {
		ImageView newFriendIconiView,newSexAge,agreeNewFriendBtn,refuseNewFriendBtn,playNewFriendBtn;
		TextView newFriendName, newFriendRemark,tv_state;
	}


	public interface OnItemClickLitener {

		/**
		 * state is "1" to accept or "2" to refuse; onPlayClick receives the tapped button view.
		 */
		public void onOperateClick(NewFriendsUserData userData, String state);
		public void onPlayClick(View view, NewFriendsUserData userData);		
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
