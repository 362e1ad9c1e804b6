/*
 * Shows the friend requests for the logged-in account as a pull-to-refresh list, fetched page by
 * page through Volley and fed into NewFriendsAdapter. Paging state lives in the static start and
 * limit fields, which every fetch reads and each response advances. The adapter calls back into
 * onPlayClick to play a request's voice clip with one shared MediaPlayer, and into onOperateClick
 * to answer a request, after which the list reloads. Clearing goes through
 * OperateNewFriendActivity: its result saves the newest seen creation time as a from cutoff that
 * later fetches send to the server.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.NewFriendsAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.GsonNewFriendsListUserData;
import com.garrovia.love.model.NewFriendsUserData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.XListView;

import java.util.ArrayList;

/**
 * 新朋友界面
 */
public class NewFriendsActivity extends BaseActivity implements
		XListView.IXListViewListener, NewFriendsAdapter.OnItemClickLitener {

	/**
	 * Request code for OperateNewFriendActivity; onActivityResult only acts on results that carry
	 * this code.
	 */
	public static final int REQUEST_CODE_CLEAR = 1;
	private NewFriendsAdapter adapter;
	private MediaPlayer mediaPlayer;
	private MyTitleView titleView;
	private XListView newFriendsListView;
	/**
	 * Holds only the most recent page from the server; the adapter keeps the rows gathered so far.
	 */
	private ArrayList<NewFriendsUserData> newFriendsList = new ArrayList<NewFriendsUserData>();
	/**
	 * Offset of the next page; being static it is shared by all instances and outlives the
	 * activity, which is why every fresh load resets it to 0.
	 */
	public static int start = 0;
	public static int limit = 30;
	/**
	 * from is the cutoff sent with every request and is loaded from preferences; curFrom is the
	 * creation time of the first item of the latest page, the value a clear saves as the new
	 * cutoff.
	 */
	private String curFrom,from;
	/**
	 * imageView is the play button being handled now and lastImageView the one handled before, so
	 * the old icon can be reset when another clip is tapped.
	 */
	private ImageView lastImageView,imageView;

	private SharedPreferences preferencesOther;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriends_layout);
		// Opening this screen counts every pending request as read: the in-memory counter is
		// zeroed and that zero is also stored under newFriendRequest.
		MyApplication.newfriend_unread = 0;
		preferencesOther = getSharedPreferences("sharedpreferences_other", MODE_PRIVATE);
		SharedPreferences.Editor editorOhter = preferencesOther.edit();
		editorOhter.putInt("newFriendRequest",
				MyApplication.newfriend_unread);
		editorOhter.commit();
		from = preferencesOther.getString("newFriendStratTime", "");

		initView();
		initData();
	}

	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.newfriend_titleview);
		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setTitle("好友申请");
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		titleView.setRightVisibility(View.VISIBLE);
		titleView.setRightImageRes(R.drawable.more);
		titleView.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewFriendsActivity.this,
						OperateNewFriendActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CLEAR);
			}
		});
		newFriendsListView = (XListView) findViewById(R.id.new_friends);
		newFriendsListView.setXListViewListener(this);
		// Loading more stays off until a refresh turns it on, because the first load goes through
		// initData rather than onRefresh.
		newFriendsListView.setPullLoadEnable(false);
		newFriendsListView.setPullRefreshEnable(true);
		newFriendsListView.setXListViewListener(this);
		adapter = new NewFriendsAdapter(this);
		adapter.setOnItemClickLitener(this);
		newFriendsListView.setAdapter(adapter);

	}

	private void initData() {
		adapter.getData().clear();
		getNewFriendsFromNet(false);
	}

	@Override
	public void onRefresh() {
		// Turns loading more back on, since earlier paging may have switched it off on reaching
		// the total.
		newFriendsListView.setPullLoadEnable(true);
		newFriendsListView.setPullIsEnable(true);
		adapter.getData().clear();
		start = 0;
		getNewFriendsFromNet(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and frees the player when the screen is left, so playback does not go on in the
		// background; the icon goes back to play.
		if (isPlaying && mediaPlayer != null && mediaPlayer.isPlaying()) {
			imageView.setImageResource(R.drawable.icon_play);
			mediaPlayer.stop();
			mediaPlayer.release();
			isPlaying = false;
			mediaPlayer = null;
		}
	}
	
	@Override
	public void onLoadMore() {
		getNewFriendsFromNet(true);
	}

	public void stopLoad() {
		newFriendsListView.stopRefresh();
		newFriendsListView.stopLoadMore();
	}

	/**
	 * Builds a GET URL from the account, signAuth[0], paging and the cutoff, and sends it with
	 * signAuth[1]. With loaderMore false it restarts at offset 0 behind a progress dialog;
	 * otherwise it appends the next page.
	 */
	public void getNewFriendsFromNet(final boolean loaderMore) {
		if (!loaderMore) {
			showProgressDialog();
			start = 0;
		}

		String[] signAuth = MyApplication.getSignAuth();

		UserData userData = MyApplication.getInstance()
				.getUserInfoPreference();

		StringBuffer sb = new StringBuffer(String.format(
				Constants.GETNEWFRIENDSLIST,
				userData.getAccount(), signAuth[0]));
		sb.append("start=").append(start).append("&limit=").append(limit);
		// Both branches append the cutoff; a non-empty one has its spaces encoded as %20 so the
		// URL stays valid.
		if(from.equals("")){
			sb.append("&from=").append(from);
		}else{
			sb.append("&from=").append(from.replace(" ", "%20"));

		}
		GsonRequest<GsonNewFriendsListUserData> gsonRequest = new GsonRequest<GsonNewFriendsListUserData>(
				Request.Method.GET, sb.toString(), GsonNewFriendsListUserData.class,
				signAuth[1], new Response.Listener<GsonNewFriendsListUserData>() {

					@Override
					public void onResponse(
							GsonNewFriendsListUserData gsonListUserData) {
						if (!loaderMore)
							dismissProgressDialog();
						if (gsonListUserData.getCode() == 1) {
							// Example: with total 45 and limit 30 the first page brings 30, so
							// start becomes 30 and more can load. The next page brings 15, start
							// reaches 45 and loading more is switched off.
							start += gsonListUserData.getContent().getList()
									.size();
							if (start >= gsonListUserData.getContent()
									.getTotal()) {
								newFriendsListView.setPullLoadEnable(false);
								newFriendsListView.setPullIsEnable(false);
							}
							if (!loaderMore) {
								// A fresh load replaces the adapter's rows, while a load-more
								// appends to them.
								adapter.getData().clear();
							}
							newFriendsList = gsonListUserData.getContent()
									.getList();
							if (newFriendsList != null && !newFriendsList.isEmpty()) {
								// Only the first item of the newest page is kept, so after a
								// load-more curFrom comes from that page, not from the first one.
								curFrom = newFriendsList.get(0).getCreateTime();
							} else {
								curFrom = "";
							}
							adapter.addAll(newFriendsList);

						} else {
							MyApplication.getInstance().showToast(
									gsonListUserData.getMsg());
						}
						// Runs on every response so the pull header and footer always stop
						// spinning.
						stopLoad();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (!loaderMore)
							dismissProgressDialog();
						showVolleyError(volleyError.getMessage());
						stopLoad();
					}
				});
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored, including the cancel button and outside taps in
		// OperateNewFriendActivity.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case REQUEST_CODE_CLEAR:
				// OperateNewFriendActivity returns result code 1 with the clear extra for a
				// confirmed clear.
				if (resultCode == 1) {
					boolean isClear = data.getBooleanExtra("clear", false);
					if (isClear) {
						// Nothing was listed by the last load, so there is no time to use as a
						// cutoff.
						if(curFrom == null || curFrom.equals("")){
							MyApplication.getInstance().showToast("没有需要清除的数据");

						}else{
							SharedPreferences.Editor editorOhter = preferencesOther.edit();
							// The cutoff is reused by every later fetch, even after the activity
							// is recreated, because onCreate reads it back.
							from = curFrom;
							editorOhter.putString("newFriendStratTime", from);
							editorOhter.commit();
							initData();
						}
						
					}
				}
				break;

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True while a clip started here is playing; onPause checks it before stopping the player.
	 */
	private boolean isPlaying = false;
	@Override
	public void onPlayClick(View view,final NewFriendsUserData data) {
		 imageView = (ImageView) view;
		try {
			// Resets the previously tapped button so only the active row shows a stop icon.
			if(lastImageView!=null){
				lastImageView.setImageResource(R.drawable.icon_play);
			}
			if (mediaPlayer == null) {
				imageView.setImageResource(R.drawable.icon_stop);
				mediaPlayer = new MediaPlayer();
				
				mediaPlayer.setDataSource(data.getVoice());
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								imageView.setImageResource(R.drawable.icon_play);
								mediaPlayer.release();
								mediaPlayer = null;

							}
						});
				mediaPlayer
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer arg0, int arg1,
									int arg2) {
								imageView.setImageResource(R.drawable.icon_play);
								mediaPlayer.release();
								isPlaying = false;
								
								mediaPlayer = null;
								return false;
							}
						});
				// prepare blocks until the source is ready; a bad source throws, and the catch
				// block shows a load-failure toast.
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlaying = true;
				
			} else {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				isPlaying = false;
				imageView.setImageResource(R.drawable.icon_play);
			}
		} catch (Exception e) {
			imageView.setImageResource(R.drawable.icon_play);
			mediaPlayer.release();
			mediaPlayer = null;
			isPlaying = false;
			MyApplication.getInstance().showToast(getString(R.string.voice_path_load_failer));
		}
		// Remembered so the next tap can reset this icon.
		lastImageView = imageView;
	}

	@Override
	public void onOperateClick(final NewFriendsUserData data,final String op) {
		showProgressDialog();
		String[] signAuth = MyApplication.getSignAuth();
		UserData userData = MyApplication.getInstance()
				.getUserInfoPreference();
		StringBuffer sb = new StringBuffer(String.format(
				Constants.OPREQUEST,
				userData.getAccount(),data.getId(),signAuth[0]));
		sb.append("op=").append(op);
		GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
				Request.Method.POST, sb.toString(), BaseData.class,
				signAuth[1], new Response.Listener<BaseData>() {

					@Override
					public void onResponse(BaseData baseData) {
						dismissProgressDialog();
						// 回复成功
						if (baseData.getCode() == 1) {
							if(op.equals("1")){
								UserData userData = new UserData();
								userData.setAccount(data.getAccount());
								userData.setNickName(data.getNickName());
								userData.setPhoto(data.getPhoto());
								MyApplication.getInstance().addToLocalFriend(
										NewFriendsActivity.this, userData);

								// Set so that other parts of the app can learn the friend list has
								// changed.
								MyApplication.hasNewFriend = true;
							}
							MyApplication.getInstance().showToast("处理成功");
							getNewFriendsFromNet(false);
						} else {
							MyApplication.getInstance().showToast(
									baseData.getMsg());
							
							getNewFriendsFromNet(false);

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						// A message from Volley is shown as is; without one, a generic network
						// error string is shown.
						if (volleyError.getMessage() != null) {
							if (volleyError.getCause() != null) {
								volleyError.getCause().printStackTrace();
							}
							MyApplication.getInstance().showToast(
									volleyError.getMessage());
						} else {
							MyApplication.getInstance().showToast(
									R.string.network_error);

						}
					}
				});
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}
}
