/*
 * Collects the user's friend list from Sina Weibo or Tencent Weibo one page at a time through
 * ShareSDK; the 'from' extra picks the platform (1 or 2). onCreate shows a loading view and calls
 * requestFriendList. Each non-empty page in onComplete is parsed into fetchedUsers, its IDs are
 * appended to friendIds, and pageIndex is advanced before the next request. An empty page or
 * onError ends the paging by calling loadFriends, which starts LoadFriendsThread when the network
 * is up or retries through the handler after two seconds. The show methods swap the list for a
 * loading, network-error or no-data view in contentLayout.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.ThirdPartyFriendAdapter;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.UserInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the friends of the user's Sina Weibo or Tencent Weibo account.
 */
public class Settings_FindFriendsActivity extends Activity implements View.OnClickListener, PlatformActionListener {

	private Intent intent;
	/**
	 * users is the list that onActivityResult updates by selectedIndex; fetchedUsers gathers
	 * parsed platform friends across all pages.
	 */
	ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	ArrayList<UserInfo> fetchedUsers = new ArrayList<UserInfo>();
	ArrayList<UserInfo> selectedUsers = new ArrayList<UserInfo>();
	ListView listView;
	/**
	 * 1 selects Sina Weibo and 2 selects Tencent Weibo. Any other value, including the default 0,
	 * matches neither branch, so no friend request is sent.
	 */
	int platformType;
	ThirdPartyFriendAdapter adapter;
	private final int requestCodeUser = 207;
	ImageLoader helper = new ImageLoader(this);
	/**
	 * Zero-based index of the page requested next; it advances after each non-empty page.
	 */
	private int pageIndex = 0;
	String userId = null;
	/**
	 * -1 means no row is selected, and onActivityResult then ignores any returned user.
	 */
	int selectedIndex = -1;

	private final int sinaPlatformType = 1;

	private View loadingView;
	private View networkErrorView;
	RelativeLayout contentLayout;
	private TextView platformNameView;
	private View noDataView;

	NetworkHelper networkUtil = new NetworkHelper(this);

	/**
	 * Comma-separated platform IDs of every friend fetched so far; it stays null until the first
	 * one arrives and is then passed to loadFriends.
	 */
	private String friendIds = null;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settings_findfriends_main);
		ShareSDK.initSDK(this);
		loadingDialog = new LoadingDialog(this);
		intent = getIntent();

		listView = (ListView) this.findViewById(R.id.lv_thirduserlv);
		platformNameView = (TextView) this.findViewById(R.id.tv_thirdplatformname);
		Button btn = (Button) findViewById(R.id.btn_addthirduserback);
		btn.setOnClickListener(this);
		contentLayout = (RelativeLayout) findViewById(R.id.thirdusersparelayout);
		// The header is added here, before any adapter is set, because ListView on older Android
		// versions throws when headers are added after setAdapter.
		addHeader();

		platformType = intent.getIntExtra("from", 0);
		if (platformType == sinaPlatformType) {
			platformNameView.setText("新浪微博好友");
		} else if (platformType == 2) {
			platformNameView.setText("腾讯微博好友");
		}
		showLoading();
		requestFriendList();
		super.onCreate(savedInstanceState);
	}

	public void addHeader() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View myHead = mInflater.inflate(R.layout.assist_thirdplatfrom_headview, null);
		listView.addHeaderView(myHead);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The result is applied only when a row is selected and the returned user's ID equals that
		// row's. Otherwise the method returns early and skips super.
		case requestCodeUser:
			if (data != null) {
				UserInfo user = (UserInfo) data.getSerializableExtra("user");
				// 不匹配时直接返回，不调用super
				if (selectedIndex == -1 || user == null || users.isEmpty()
						|| user.getUserId() != users.get(selectedIndex).getUserId()) {
					return;
				}

				// Copies follow state, fan count, avatar and description into the existing row
				// object, so the adapter can redraw that row in place.
				users.get(selectedIndex).setFollowState(user.getFollowState());
				users.get(selectedIndex).setFansCount(user.getFansCount());
				users.get(selectedIndex).setAvatarUrl(user.getAvatarUrl());
				users.get(selectedIndex).setDescription(user.getDescription());

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call asks for one page of up to 100 friends at pageIndex, with this activity as the
	 * listener. With no network connection, or once onDestroy has cleared networkUtil, it shows
	 * the network-error view instead.
	 */
	public void requestFriendList() {

		if (networkUtil != null && networkUtil.isNetworkAvailable()) {
			if (platformType == sinaPlatformType) {
				SinaWeibo weibo = new SinaWeibo(this);
				weibo.setPlatformActionListener(this);
				weibo.listFriend(100, pageIndex, null);
			} else if (platformType == 2) {
				TencentWeibo tencentWeibo = new TencentWeibo(this);
				tencentWeibo.setPlatformActionListener(this);
				tencentWeibo.listFriend(100, pageIndex, null);// 100代表每页数量
			}
		} else {
			showNetworkError();
		}
	}

	/**
	 * All three show methods follow one pattern: hide the list, make contentLayout visible, clear
	 * it, inflate their view only on first use, and add it filling and centred. Clearing comes
	 * first because the cached view is reused, and it cannot be added while still attached from an
	 * earlier call.
	 */
	public void showLoading() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}

		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}
		contentLayout.removeAllViews();
		if (null == loadingView) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(lp);
		}
		contentLayout.addView(loadingView);

	}

	public void showNetworkError() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}

		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}
		contentLayout.removeAllViews();
		if (null == networkErrorView) {
			networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
			Button retryButton = (Button) networkErrorView.findViewById(R.id.btn_network);

			// The retry listener is attached once, when the error view is first inflated, and is
			// reused on every later show.
			retryButton.setOnClickListener(new RetryListener(this));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(lp);

		}
		contentLayout.addView(networkErrorView);

	}

	public void showNoData() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}

		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}
		contentLayout.removeAllViews();
		if (null == noDataView) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView txtView = (TextView) noDataView.findViewById(R.id.tv_msgtext);
			// The message text is set only once, at first inflation.
			txtView.setText("数据获取失败!");

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(lp);
		}
		contentLayout.addView(noDataView);

	};

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Cancelling the friend-list request closes the screen.
		finish();
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {

		if (SinaWeibo.NAME.equals(plat.getName())) {
			// Only results with action code 2 and a non-null map are parsed. The local list named
			// users shadows the field, and parsed entries go to fetchedUsers.
			if (action == 2 && res != null) {
				if (userId == null) {
					userId = plat.getDb().getUserId();
				}
				List<HashMap<String, Object>> users = (List<HashMap<String, Object>>) res.get("users");

				// 获取list中的HashMap，提取出用户信息
				if (!users.isEmpty()) {
					for (Object object : users) {
						UserInfo user = new UserInfo();
						HashMap<String, Object> data = (HashMap<String, Object>) object;
						user.setThirdParty(true);
						user.setNickname(data.get("screen_name").toString());
						// Third-party friends get app user ID 0 and keep their platform ID in a
						// separate field.
						user.setUserId(0);
						user.setPlatformUserId(data.get("idstr").toString());
						user.setAvatarUrl(data.get("profile_image_url").toString());
						user.setDescription(data.get("description").toString());

						fetchedUsers.add(user);

						// ID整合为以逗号间隔
						if (friendIds == null || friendIds.length() == 0) {
							friendIds = "" + data.get("idstr");
						} else {
							friendIds = friendIds + "," + data.get("idstr");
						}
					}
					// Advancing the page and requesting again repeats until the platform returns
					// an empty list, which ends the paging in the else branch.
					pageIndex++;

					requestFriendList();
				} else {
					if (handler != null) {
						loadFriends(platformType, friendIds);
					}
				} // end else
			}
		}

		if (TencentWeibo.NAME.equals(plat.getName())) {
			if (action == 2 && res != null) {
				if (userId == null) {
					userId = plat.getDb().getUserId();
				}
				List<HashMap<String, Object>> users = (List<HashMap<String, Object>>) res.get("info");

				// 获取list中的HashMap，提取出用户信息
				if (!users.isEmpty()) {
					for (Object object : users) {
						UserInfo user = new UserInfo();
						HashMap<String, Object> data = (HashMap<String, Object>) object;
						user.setThirdParty(true);
						user.setNickname(data.get("nick").toString());
						user.setUserId(0);
						user.setPlatformUserId(data.get("openid").toString());
						// A trailing slash is appended to the Tencent head value before it is
						// stored as the avatar URL, and location is stored as the description.
						String imagePath = data.get("head").toString() + "/";
						user.setAvatarUrl(imagePath);
						user.setDescription(data.get("location").toString());

						fetchedUsers.add(user);

						// ID整合为以逗号间隔
						if (friendIds == null || friendIds.length() == 0) {
							friendIds = "" + data.get("openid");
						} else {
							friendIds = friendIds + "," + data.get("openid");
						}
					}
					pageIndex++;

					requestFriendList();
				} else {
					if (handler != null) {
						loadFriends(platformType, friendIds);
					}
				}// end else
			}
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// Any error, for any platform or page, ends the paging and loads with whatever IDs were
		// collected so far. friendIds may still be null if the first page failed.
		if (handler != null) {
			loadFriends(platformType, friendIds);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addthirduserback:
			finish();
			break;

		}
	}

	/**
	 * Instance fields are initialised at construction, so this handler exists before onCreate,
	 * even though it is declared after the callbacks that use it.
	 */
	Handler handler = new FriendsHandler(this);

	/**
	 * The parameters shadow the fields of the same name. With no network, DelayedLoadFriendsTask
	 * is posted to run on the handler after 2000 ms.
	 */
	private void loadFriends(int platformType, String friendIds) {
		if (networkUtil != null && networkUtil.isNetworkAvailable()) {
			new LoadFriendsThread(this, platformType, friendIds).start();
		} else {
			handler.postDelayed(new DelayedLoadFriendsTask(this), 2000);
		}
	}

	@Override
	protected void onDestroy() {

		// Clearing networkUtil sends any later requestFriendList or loadFriends call down its
		// no-network branch. helper is released and dropped so it is not reused.
		if (networkUtil != null) {
			networkUtil = null;
		}
		if (helper != null) {
			helper.release();
			helper = null;
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
