/*
 * Lists recommended users for the user passed in, or the logged-in user, beside entries that open
 * the contact and social friend finders. onCreate builds the views and then queues a task on the
 * shared pool that sends the recommendation request through the socket manager. A reply of the
 * matching type is parsed into Users appended to recommendList, and a message with what 1 is
 * posted to handler. Rows come from RecommendAdapter, and a follow button in a row starts a
 * JoinCircleThread. onActivityResult copies a returned follow state onto the field recommendUser
 * and redraws the list.
 */
package com.galvivan.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import Jjd.messagePush.vo.common.resp.RecommendUserResp;

import com.melrorio.galvivan.R;
import com.galvivan.activities.settings.Settings_FindFriendsActivity;
import com.galvivan.activities.settings.Settings_GetContactFriendActivity;
import com.galvivan.adapter.DefaultAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.holder.BaseHolder;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.ExecutorHolder;
import com.galvivan.util.NetWorkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @see 找朋友
 */
public class FindFriendActivity extends Activity implements OnClickListener{
	Intent intent;
	Users user;
	/**
	 * Created in initData before the request is queued; the socket callback parses a reply only
	 * while this is non-null.
	 */
	NetWorkManager httpHelper;
	/**
	 * parseRecommendJson appends to this list instead of replacing it, so parsing twice adds the
	 * new entries after the old ones.
	 */
	List recommendList = new ArrayList();
	private ImageLoader imageLoader;
	Handler handler = new RecommendHandler(this);
	RecommendAdapter adapter;
	/**
	 * This field is the row updated in onActivityResult. The local of the same name in
	 * parseRecommendJson hides it.
	 */
	Users recommendUser;
	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findfriend);
		imageLoader = ImageLoader.getInstance();
		user = (Users) getIntent().getSerializableExtra("user");
		// Views come first, so listView and its click listener exist before any data request is
		// sent.
		initViews();
		initData();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		findViewById(R.id.btn_circledetailsback).setOnClickListener(this);
		findViewById(R.id.layout_findcontactfriend).setOnClickListener(this);
		findViewById(R.id.layout_findsinafriend).setOnClickListener(this);
		findViewById(R.id.layout_findqqfriend).setOnClickListener(this);
		listView = findViewById(R.id.lv_findfriend_suggest);
		listView.setOnItemClickListener(new RecommendItemClickListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("1111111");
		// Only result code 207 is handled, whatever the request code. The returned follow state is
		// copied onto the field recommendUser, and the list is redrawn.
		if(resultCode == 207){
			// Only the follow state of the returned user is used; no other field of it is copied.
			Users rightUser = (Users) data.getSerializableExtra("user");
			recommendUser.setFollow_state(rightUser.getFollow_state());
			System.out.println("user.getFollow_state()" + rightUser.getFollow_state());
			adapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * 发送请求,获取数据
	 */
	private void initData() {
		httpHelper = new NetWorkManager(this);	//网络请求工具类
		// The request runs on the shared thread pool, not the main thread. The result comes back
		// to the UI as a handler message.
		ExecutorHolder.getInstance().getTaskExecutor().execute(new RecommendCallback(this));
	}
	
	/**
	 * 向网络请求数据
	 * @param handler 
	 */
	protected void requestRecommend(final Handler handler) {
		// The list is recommended for the user passed in, or for the logged-in user when none was.
		long userId = user != null ? user.getUserId() : AppApplication.currentUser.getUserId();
		// The loading and failed callbacks are empty, so a failed request leaves recommendList
		// unchanged and posts no message.
		SocketManager.getInstance(this).getCommon_Recommend_User(20, 0, userId, new OnMinaCallBackInterface() {
			@Override
			public void loading() {
			}

			@Override
			public void success(MsgCmdVo vo) {
				// Replies of any other message type are ignored. parseRecommendJson returns this
				// same list object, so the assignment keeps the reference that was already held.
				if(vo.getMsgType() == -267784160 && httpHelper != null){
					recommendList = parseRecommendJson(vo.getMsg());
					// The message is posted only after parsing has finished, so the list is
					// complete before handler receives what 1.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void failed(int code) {
			}
		});
	}

	/**
	 * 解析推荐用户
	 * @return recommend list
	 */
	private List parseRecommendJson(byte[] response) {
		// Entries are read only when the state is 200. A reply that cannot be parsed adds
		// nothing.
		try {
			// Decodes the raw bytes into RecommendUserResp; a decode failure throws IOException,
			// which the catch below logs.
			RecommendUserResp responseObj = IoHandler.getInstance().wire.parseFrom(response, RecommendUserResp.class);
			if(responseObj.state == 200){
			// Each ObjUser becomes one new Users. For example, a state 200 reply with three
			// entries adds three Users after any already in the list.
			for(RecommendUserResp.ObjUser recommendObj : responseObj.result.objUser){
				Users recommendUser = new Users();
				recommendUser.setUserId(recommendObj.userId);
				// The avatar field goes through BasicUtil.getPictureAddress, and the result is
				// what bindData later passes to the image loader.
				recommendUser.setAvatar(BasicUtil.getPictureAddress(recommendObj.avatar));
				recommendUser.setFollower_count(recommendObj.followerCount);
				recommendUser.setNickname(recommendObj.nickname);
				recommendUser.setVoice_count(recommendObj.voiceCount);
				recommendUser.setSignature(recommendObj.signature);
				recommendUser.setLevel(recommendObj.level);
				recommendUser.setFollow_state(recommendObj.followState);
				recommendList.add(recommendUser);
				
			}
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the field itself, so the caller gets earlier entries even when this parse added
		// none.
		return recommendList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_circledetailsback:
			finish();
			break;
		case R.id.layout_findcontactfriend:
			intent = new Intent();
			intent.setClass(this, Settings_GetContactFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_findsinafriend:
			intent = new Intent();
			// This branch and the next open the same screen and differ only in the extra "from", 1
			// here and 2 there.
			intent.putExtra("from", 1);
			intent.setClass(this, Settings_FindFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_findqqfriend:
			intent = new Intent();
			intent.putExtra("from", 2);
			intent.setClass(this, Settings_FindFriendsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Rows come from RecommendHolder, one holder per row view.
	 */
	class RecommendAdapter extends DefaultAdapter<Users> {

		public RecommendAdapter(List list) {
			super(list);
		}

		@Override
		protected BaseHolder<Users> getHolder(int position) {
			RecommendHolder recommendHolder = new RecommendHolder();
			return recommendHolder;
		}
		
	}
		
	class RecommendHolder extends BaseHolder<Users> implements OnClickListener{
		private CircleImageView logoView;
		private TextView nameView;
		private TextView descriptionView;
		private TextView memberCountView;
		private TextView friendsHintView;
		private TextView trendsView;
		private Button joinButton;
		private Button joinedButton;
		
		@Override
		protected void refreshView(Users data) {
			// All row drawing is in bindData, so refreshView and bindData always show the same
			// state.
			bindData(data);
		}
		
		/** The user this row shows. */
		Users getUser() {
			// Reads the data field inherited from BaseHolder; nothing in this class assigns it.
			return data;
		}
		
		protected void bindData(Users recommendUser) {
			logoView.setTag(recommendUser.getAvatar());
			imageLoader.displayImage(recommendUser.getAvatar(), logoView, R.drawable.ic_public_mr_headpicture);
	        nameView.setText(recommendUser.getNickname());
	        descriptionView.setText(recommendUser.getSignature());
	        memberCountView.setText("粉丝 " + recommendUser.getFollower_count());
	        trendsView.setText("声音 " + recommendUser.getVoice_count());
	        friendsHintView.setVisibility(View.GONE);	//现在为不显示状态
	        
	        // Text and listener are set again on every bind, so the row shows the follow state of
	        // the user it was last bound to.
	        joinButton.setText("关注");
	        joinButton.setOnClickListener(this); 
			
	        // false shows the follow button; true hides it and shows the "followed" button with
	        // its label set here.
	        if(!recommendUser.getFollow_state()){	//true表示已关注,否则显示关注按钮
	        	joinButton.setVisibility(View.VISIBLE);
	        	joinedButton.setVisibility(View.GONE);
	        }else{						
	        	joinButton.setVisibility(View.GONE);
	        	joinedButton.setVisibility(View.VISIBLE);
	        	joinedButton.setText("已关注");
	        }
			
		}

		@Override
		protected View initView() {
			// Inflated with no parent. Each lookup below must match an id in this row layout, or
			// bindData would fail on a null view.
			View view = View.inflate(FindFriendActivity.this, R.layout.itemview_trends_circle_item_recommended, null);
			logoView = view.findViewById(R.id.circleLogoRecommended);
			nameView = view.findViewById(R.id.circleNameRecommended);
			descriptionView = view.findViewById(R.id.circleDescriptionRecommended);
			memberCountView = view.findViewById(R.id.txtCircleMemberCountRecommended);
			friendsHintView = view.findViewById(R.id.circleFriendsHintRecommended);
			trendsView = view.findViewById(R.id.txtCircleTrendsRecommended);
			joinButton = view.findViewById(R.id.btnCircleJoin);
			joinedButton = view.findViewById(R.id.btnCircleJoined);
			return view;
		} 
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the follow button is handled, and it is the only view in the row given this
			// listener.
			switch (id) {
			case R.id.btnCircleJoin:
				// The buttons switch to "followed" before the request thread starts. Nothing here
				// switches them back if the request fails.
				joinButton.setVisibility(View.GONE);
				joinedButton.setVisibility(View.VISIBLE);
				joinCircle();
				joinedButton.setText("已关注");
				break;
			default:
				break;
			}
		}
		
		/**
		 * The lock on this holder is held only while the thread is started, so the follow request
		 * runs outside it.
		 */
		private synchronized void joinCircle(){
			new JoinCircleThread(this).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; from here the field no longer refers to the image loader.
		imageLoader = null;
		finish();
	}
}
