package com.melrorio.galvivan.activities;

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

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.BaseListAdapter;
import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.holders.BaseHolder;
import com.melrorio.galvivan.models.RecommendUser;
import com.melrorio.galvivan.models.UserInfo;
import com.melrorio.galvivan.utils.AppManager;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;
import com.melrorio.galvivan.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 找朋友
 */
public class FindFriendActivity extends Activity implements OnClickListener{
	Intent intent;
	UserInfo user;
	/**
	 * Relative endpoint path, passed to httpHelper.request.
	 */
	private String recommendUrl = "user/login_first_recommend_list";
	NetworkHelper httpHelper;
	private String responseJson;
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
	RecommendUser recommendUser;
	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findfriend);
		imageLoader = new ImageLoader(this);
		user = (UserInfo) getIntent().getSerializableExtra("user");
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
		listView = (ListView) findViewById(R.id.lv_findfriend_suggest);
		listView.setOnItemClickListener(new RecommendItemClickListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("1111111");
		// Only result code 207 is handled, whatever the request code. The returned follow state is
		// copied onto the field recommendUser, and the list is redrawn.
		if(resultCode == 207){
			UserInfo rightUser = (UserInfo) data.getSerializableExtra("user");
			recommendUser.setFollowState(rightUser.getFollowState());
			System.out.println("user.getFollow_state()" + rightUser.getFollowState());
			adapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * 发送请求,获取数据
	 */
	private void initData() {
		httpHelper = new NetworkHelper(this);	//网络请求工具类
		// The request runs on the shared thread pool, not the main thread. The result comes back
		// to the UI as a handler message.
		AppManager.getInstance().getThreadPool().execute(new RecommendCallback(this));
	}
	
	/**
	 * 向网络请求数据
	 * @param handler 
	 */
	protected void requestRecommend(Handler handler) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", user.getUserId());
		// The signature covers the session user's id plus the api_user and from strings. Those two
		// strings must stay identical to the values put in params below.
		params.put("sign", SignUtil.sign("user_id=" + AppApplication.UserSession.getUserId(), "api_user=ios_280", "from=android"));
		params.put("api_user", "ios_280");
		params.put("from", "android");
		responseJson = httpHelper.request(recommendUrl, params, null, null);
		if(responseJson != null && httpHelper != null){
			recommendList = parseRecommendJson();
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 解析推荐json
	 * @return recommend list
	 */
	private List parseRecommendJson() {
		// Entries are read only when code is 200. A missing key or wrong type throws
		// JSONException, and the entries added before it are still returned.
		try {
			JSONObject responseObj = new JSONObject(responseJson);
			int code = responseObj.getInt("code");
			if(code == 200){
				JSONArray dataArr = responseObj.getJSONArray("data");
			for(int i = 0;i<dataArr.length();i++){
				RecommendUser recommendUser = new RecommendUser();
				JSONObject recommendObj = dataArr.getJSONObject(i);
				recommendUser.setUserId(recommendObj.getInt("user_id"));
				recommendUser.setAvatar(recommendObj.getString("avatar"));
				recommendUser.setFollowerCount(recommendObj.getInt("follower_count"));
				recommendUser.setNickname(recommendObj.getString("nickname"));
				recommendUser.setSex(recommendObj.getInt("sex"));
				recommendUser.setVoiceCount(recommendObj.getInt("voice_count"));
				recommendUser.setSignature(recommendObj.getString("signature"));
				recommendUser.setProfile(recommendObj.getString("profile"));
				recommendUser.setLevel(recommendObj.getInt("level"));
				recommendUser.setFollowState(recommendObj.getInt("follow_state"));
				recommendList.add(recommendUser);
				
			}
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recommendList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_circledetailsback:
			onDestroy();
			break;
		case R.id.layout_findcontactfriend:
			intent = new Intent();
			intent.setClass(this, Settings_GetContactFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_findsinafriend:
			intent = new Intent();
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
	class RecommendAdapter extends BaseListAdapter {

		public RecommendAdapter(List list) {
			super(list);
		}

		@Override
		protected BaseHolder getHolder() {
			RecommendHolder recommendHolder = new RecommendHolder();
			return recommendHolder;
		}
		
	}
		
	class RecommendHolder extends BaseHolder implements OnClickListener{
		private CircleImageView logoView;
		private TextView nameView;
		private TextView descriptionView;
		private TextView memberCountView;
		private TextView friendsHintView;
		private TextView trendsView;
		private Button joinButton;
		private Button joinedButton;
		
		@Override
		protected void refreshView(Object data) {
			bindData((RecommendUser) data);
		}
		
		protected void bindData(RecommendUser recommendUser) {
			logoView.setTag(recommendUser.getAvatar());
			imageLoader.displayImage(recommendUser.getAvatar(), logoView, false, true, false);
	        nameView.setText(recommendUser.getNickname());
	        descriptionView.setText(recommendUser.getSignature());
	        memberCountView.setText(String.valueOf(recommendUser.getFollowerCount()));
	        trendsView.setText(String.valueOf(recommendUser.getVoiceCount()));
	        friendsHintView.setVisibility(View.GONE);	//现在为不显示状态
	        
	        joinButton.setText("关注");
	        joinButton.setOnClickListener(this); 
			
	        if(recommendUser.getFollowState() != 1){	//1表示已关注,否则显示关注按钮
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
			View view = View.inflate(FindFriendActivity.this, R.layout.itemview_trends_circle_item_recommended, null);
			logoView = (CircleImageView) view.findViewById(R.id.circleLogoRecommended);
			nameView = (TextView) view.findViewById(R.id.circleNameRecommended);
			descriptionView = (TextView) view.findViewById(R.id.circleDescriptionRecommended);
			memberCountView = (TextView) view.findViewById(R.id.txtCircleMemberCountRecommended);
			friendsHintView = (TextView) view.findViewById(R.id.circleFriendsHintRecommended);
			trendsView = (TextView) view.findViewById(R.id.txtCircleTrendsRecommended);
			joinButton = (Button) view.findViewById(R.id.btnCircleJoin);
			joinedButton = (Button) view.findViewById(R.id.btnCircleJoined);
			return view;
		} 
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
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
		imageLoader = null;
		finish();
	}
}
