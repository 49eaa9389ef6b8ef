/*
 * Finds the user's SinaWeibo friends and splits them into those who have accounts in this app and
 * those who do not. onCreate shows a loading layer and asks the SDK for a page of friends.
 * onComplete turns each friend into a Users entry in thirdUserList and collects their ids.
 * getThirdPartyFollowMessage sends the ids over SocketManager on a new thread. parseMsg builds
 * as_userList from the server reply and removes matched friends from thirdUserList. All UI work
 * then goes through mHandler: it merges both lists into userList for the adapter, and also takes
 * messages the adapter posts back and server error codes. onActivityResult copies follow changes
 * from the user page back into the list.
 */
package com.galvivan.activities.settings;

import Jjd.messagePush.vo.user.req.ThirdPartFriendReq;
import Jjd.messagePush.vo.user.resp.ThirdPartFriendResp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.ThirdUserListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查找新浪微博好友
 * 
 */
public class Settings_FindFriendsActivity extends Activity implements View.OnClickListener, PlatformActionListener {

	/**
	 * mHandler switches on msg.what, and server or socket error codes share that space with these
	 * constants. A returned code of 100, 200, 207 or 2000 is handled as that case and not shown as
	 * a toast.
	 */
	private final static int SUCCESS_CODE = 200;
	private static final int LOADING_CODE = 100;
	private ListView lv_thirduserlv;
	private TextView tv_thirdplatformname;
	private ThirdUserListAdapter userAdapter;
	private ActionWaitDialog dialog;
	private EasyLayerFrameLayout mFlEasyLayout;

	/**
	 * Order in userList: matched app users, then a separator entry with userId -1, then unmatched
	 * friends.
	 */
	private ArrayList<Users> userList = new ArrayList<Users>(); // adapter需要的
																// userlist
	private ArrayList<Users> thirdUserList = new ArrayList<Users>(); // 新浪微博返回的好友list
	private ArrayList<Users> as_userList = new ArrayList<Users>(); // 服务器返回的一说用户list
	private int page = 0;
	private String user_name = null;
	/**
	 * Index into userList of the user last opened from the list; -1 means none was opened.
	 */
	private int into_userdetails_order = -1;
	private final int CORD_MESSAGE = 1;

	private final static int INTO_USERDETAILS_CODE = 207;
	private Intent intent;
	Message mMsg;
	/**
	 * idstr values from the latest friends page, sent to the server for matching.
	 */
	private List<String> mFriendRelation = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings_findfriends_main);
		ShareSDK.initSDK(this);
		dialog = new ActionWaitDialog(this);
		intent = this.getIntent();
		lv_thirduserlv = this.findViewById(R.id.lv_thirduserlv);
		tv_thirdplatformname = this.findViewById(R.id.tv_thirdplatformname);
		Button btn_addthirduserback = this.findViewById(R.id.btn_addthirduserback);
		btn_addthirduserback.setOnClickListener(this);
		mFlEasyLayout = this.findViewById(R.id.easy_layout);
		addHeadViewLayout();
		tv_thirdplatformname.setText("新浪微博好友");
		// The loading layer stays until mHandler's SUCCESS_CODE case calls showContent.
		showLoadingView();
		getThirdUserList();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only applied when the user page was opened from this list and returned data.
		if (requestCode == INTO_USERDETAILS_CODE && data != null) {

			Users user = (Users) data.getSerializableExtra("user");
			if (into_userdetails_order == -1)
				return;
			if (user == null)
				return;
			if (userList.isEmpty())
				return;
			// The returned user must have the same id as the entry at the saved index, otherwise
			// the result is ignored.
			if (user.getUserId() != userList.get(into_userdetails_order).getUserId())
				return;

			// Four fields are updated in place and the adapter is refreshed, so the list is not
			// reloaded.
			userList.get(into_userdetails_order).setFollow_state(user.getFollow_state());
			userList.get(into_userdetails_order).setFollower_count(user.getFollower_count());
			userList.get(into_userdetails_order).setAvatar(user.getAvatar());
			userList.get(into_userdetails_order).setSignature(user.getSignature());

			if (userAdapter != null) {
				userAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void addHeadViewLayout() {
		// The header is added here, once, before mHandler sets any adapter.
		View headView = LayoutInflater.from(this).inflate(R.layout.itemview_thirdplatfrom_headview, null);
		lv_thirduserlv.addHeaderView(headView);
	}

	/**
	 * 获取第三方用户列表
	 */
	public void getThirdUserList() {

		// With no network the error view replaces the loading layer and no request is sent.
		if (!NetworkUtil.checkNetworkState(this)) { // 如果当前无网络
			showNoNetworkView();
		} else {
			SinaWeibo weibo = new SinaWeibo(this); // 获取新浪微博可用
			weibo.setPlatformActionListener(this); // 设置授权监听
			// Asks for up to 200 friends; page stays 0 in this code, so only the first page is
			// loaded. The result arrives in onComplete with action 2.
			weibo.listFriend(200, page, null);
		}
	}

	public void showLoadingView() {
		mFlEasyLayout.showLoadingView();
	}

	public void showNoNetworkView() {
		mFlEasyLayout.showNetworkErrorView();
	}

	public void setNoDataView() {
		mFlEasyLayout.configureNoDataView(R.drawable.icon_group_list_no_date, "你还没有在一说的微博好友哦，邀请加他们加入吧");
		mFlEasyLayout.showNoDataView();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

		// 2: 获取好友列表
		if (SinaWeibo.NAME.equals(platform.getName())) {
			if (action == 2) {
				if (res != null) {

					// Taken only from the first result that arrives.
					if (user_name == null) {
						user_name = platform.getDb().getUserId(); // 拿到新浪id
					}
					@SuppressWarnings("rawtypes")
					List list = (List) res.get("users"); // 拿到好友users
					// 所有的信息
					if (!list.isEmpty()) {
						// mFriendRelation holds only the current batch, while thirdUserList keeps
						// accumulating.
						mFriendRelation.clear();
						for (Object r : list) {
							Users user = new Users();
							HashMap<String, Object> c = (HashMap<String, Object>) r;
							user.setFromThirdUser(true);
							user.setNickname(c.get("screen_name").toString());
							// userId 0 marks a friend not yet matched to an app user; the
							// separator entry uses -1 instead.
							user.setUserId(0L);
							user.setIds(c.get("idstr").toString());
							user.setAvatar(c.get("profile_image_url").toString());
							user.setSignature(c.get("description").toString());
							thirdUserList.add(user);
							mFriendRelation.add(c.get("idstr").toString());
						}

						// 查询这些微博好友对应的一说用户
						getThirdPartyFollowMessage(mFriendRelation);
					} else if (mHandler != null) {
						// An empty friend list skips the server. SUCCESS_CODE then runs with empty
						// lists and shows the no-data view.
						mHandler.sendEmptyMessage(SUCCESS_CODE);
					}
				}
			}
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// Any SDK error still queries the server with the current mFriendRelation, which may be
		// empty.
		getThirdPartyFollowMessage(mFriendRelation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_addthirduserback:
			finish();
			break;
		}
	}

	private void getThirdPartyFollowMessage(final List<String> friendRelation) {
		// The socket request runs off the main thread. Its callbacks only post to mHandler, which
		// does all the UI work.
		new Thread() {
			@Override
			public void run() {

				ThirdPartFriendReq req = new ThirdPartFriendReq.Builder().userId(AppApplication.consumer.getUserId())
						.type(8).thirdId(friendRelation).build();
				// The message type passed here must match the type parseMsg checks, or the reply
				// is ignored.
				SocketManager.getInstance(Settings_FindFriendsActivity.this).sendRequest(
						-268111803, req.toByteArray(), new OnMinaCallBackInterface() {

							@Override
							public void loading() {
								if (mHandler != null) {
									mHandler.sendEmptyMessage(LOADING_CODE);
								}
							}

							@Override
							public void success(MsgCmdVo msg) {
								parseMsg(msg);
							}

							@Override
							public void failed(int respCode) {
								// Only 503, 504 and 501 get a text. Any other code is posted with
								// a null obj, which the default case does not show.
								if (mHandler != null) {
									mMsg = mHandler.obtainMessage();
									mMsg.what = respCode;
									if (respCode == 503) {
										mMsg.obj = getResources().getString(R.string.overTime);
									} else if (respCode == 504) {
										mMsg.obj = getResources().getString(R.string.noNetwork);
									} else if (respCode == 501) {
										mMsg.obj = getResources().getString(R.string.connectFail);
									}
									mHandler.sendMessage(mMsg);
								}
							}
						});
			}
		}.start();
	}

	private void parseMsg(MsgCmdVo msgCmdVo) {
		ThirdPartFriendResp resp;
		try {
			// Null messages or other message types are dropped. A parse IOException is only
			// printed, and in both cases nothing is posted to mHandler.
			if (msgCmdVo != null && msgCmdVo.getMsgType() == -268111803) {
				resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),
						ThirdPartFriendResp.class);
				long respCode = resp.state;
				if (respCode == 200) {
					long friendCount = resp.result.friendCount;
					long nonFriendCount = resp.result.nonFriendCount;

					List<ThirdPartFriendResp.ObjUser> objUsers = resp.result.objUser;

					for (ThirdPartFriendResp.ObjUser objUser : objUsers) {
						Users user = new Users();
						user.setUserId(objUser.userId);
						user.setAvatar(objUser.avatar);
						user.setNickname(objUser.nickname);
						user.setLevel(objUser.level);
						user.setSex(objUser.sex);
						user.setCommonFriendCount(objUser.coFriendCount);

						// Matches by comparing bindWeibo with each friend's idstr. The friend's
						// SinaWeibo screen name becomes the app user's signature, and the friend
						// is removed so it is listed once. For example, with friends A (id 1) and
						// B (id 2) and a server user bound to 2, as_userList gets that user with
						// signature "B" and thirdUserList keeps only A. The loop breaks right
						// after remove.
						for (Users u : thirdUserList) {
							if (u.getIds().equals(objUser.bindWeibo)) {
								user.setSignature(u.getNickname());
								thirdUserList.remove(u);
								break;
							}
						}
						user.setFollow_state(objUser.followedState);
						as_userList.add(user);
					}

					if (mHandler != null) {
						mHandler.sendEmptyMessage(SUCCESS_CODE);
					}
				} else {
					String respMsg = resp.msg;
					if (mHandler != null) {
						mMsg = mHandler.obtainMessage();
						mMsg.what = (int) respCode;
						mMsg.obj = respMsg;
						mHandler.sendMessage(mMsg);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message dismisses the wait dialog first, including ones posted by the adapter.
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case SUCCESS_CODE:
				mFlEasyLayout.showContent();
				// Entries are appended to userList. as_userList is cleared afterwards so a
				// repeated SUCCESS_CODE does not add the same matched users again.
				userList.addAll(as_userList);
				if (!thirdUserList.isEmpty()) {
					Users us = new Users();
					// The separator is added only when some friends are still unmatched.
					us.setUserId(-1L);
					userList.add(us);
					userList.addAll(thirdUserList);
				}
				// The adapter gets mHandler and the dialog, and posts 2000 and
				// INTO_USERDETAILS_CODE back here.
				userAdapter = new ThirdUserListAdapter(userList, Settings_FindFriendsActivity.this, mHandler, dialog,
						"Settings_FindFriendsActivity");
				lv_thirduserlv.setAdapter(userAdapter);
				as_userList.clear();
				if (userList.isEmpty()) {
					setNoDataView();
				}
				break;
			case 2000:
				if (userAdapter != null)
					userAdapter.notifyDataSetChanged();
				break;
			case INTO_USERDETAILS_CODE: // 点击进入人物详情界面
				// obj must be an Integer index into userList. It is saved so onActivityResult can
				// find the same entry.
				into_userdetails_order = (Integer) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("user", (Serializable) userList.get(into_userdetails_order));
				intent.setClass(Settings_FindFriendsActivity.this, UserHomePageActivity.class);
				startActivityForResult(intent, INTO_USERDETAILS_CODE);
				break;
			default:
				// Server or socket errors land here; the message is shown only when obj is a
				// non-empty string.
				String respMsg = (String) msg.obj;
				if (respMsg != null && respMsg.length() > 0) {
					ToastUtil.show(Settings_FindFriendsActivity.this, respMsg);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
