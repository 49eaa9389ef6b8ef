/*
 * Reads the phone's contacts, sends their numbers to the server in one socket request, and lists
 * the users the server matches. onCreate fills mFriend_relation from the contacts map. It then
 * either shows the empty view or starts the request on a background thread. The socket callback
 * parses the reply into as_userList and posts a result code to mHandler, which updates the views
 * on the main thread. The adapter gets the same handler and can post INTO_USERDETAILS_CODE with a
 * row index to open that user's page; onActivityResult copies the changed fields back into the
 * row.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.account.req.ObtainPhoneContactReq;
import Jjd.messagePush.vo.account.resp.ObtainPhoneContactResp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.ContactUserListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.PhoneContacts;
import com.galvivan.bean.Users;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BeanAdapter;
import com.galvivan.util.GetPhoneContacts;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Settings_GetContactFriendActivity extends Activity implements View.OnClickListener {

	private Intent intent;

	private ListView lv_thirduserlv;
	private ActionWaitDialog dialog;
	private ContactUserListAdapter userAdapter;
	private static final int SUCCESS_CODE = 200;
	/**
	 * Used both as a handler message code from the adapter and as the request code for the profile
	 * screen.
	 */
	private static final int INTO_USERDETAILS_CODE = 207;
	/**
	 * Row index of the profile last opened; stays -1 until a row is opened, and onActivityResult
	 * ignores results while it is -1.
	 */
	private int into_userdetails_order = -1;

	// 数据
	private ArrayList<Users> userList = new ArrayList<Users>();// ListView数据
	private EasyLayerFrameLayout mFlEasyLayout;
	/**
	 * Filled by parseMsg on the callback thread and moved into userList by the handler on the main
	 * thread.
	 */
	private ArrayList<Users> as_userList = new ArrayList<Users>();// 临时数据
	/**
	 * Contacts keyed by phone number; the adapter also receives this map.
	 */
	private Map<String, PhoneContacts> map;
	/**
	 * Numbers sent to the server, with any "+86" prefix removed.
	 */
	private List<String> mFriend_relation = new ArrayList<String>();

	Message mMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings_findfriends_main);
		intent = getIntent();
		dialog = new ActionWaitDialog(this);
		lv_thirduserlv = (ListView) findViewById(R.id.lv_thirduserlv);
		Button btn_addthirduserback = (Button) findViewById(R.id.btn_addthirduserback);
		btn_addthirduserback.setOnClickListener(this);
		TextView tv_thirdplatformname = (TextView) findViewById(R.id.tv_thirdplatformname);
		tv_thirdplatformname.setText("通讯录好友");
		mFlEasyLayout = (EasyLayerFrameLayout) findViewById(R.id.easy_layout);

		// The contacts are read synchronously here, so when there are none the empty view replaces
		// the loading view and no request is sent.
		showLoadingView();
		GetPhoneContacts();
		if (mFriend_relation == null || mFriend_relation.isEmpty()) {
			showNoDataView();
		} else {
			Acount_Obtain_Phone_Contact();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTO_USERDETAILS_CODE && data != null) {
			Users user = (Users) data.getSerializableExtra("user");
			if (into_userdetails_order != -1 && user != null && !userList.isEmpty()) {
				// The id check makes sure the row at the stored index still belongs to the
				// returned user before its follow state, follower count, avatar and signature are
				// overwritten.
				if (user.getUserId() == userList.get(into_userdetails_order).getUserId()) {
					userList.get(into_userdetails_order).setFollow_state(user.getFollow_state());
					userList.get(into_userdetails_order).setFollower_count(user.getFollower_count());
					userList.get(into_userdetails_order).setAvatar(user.getAvatar());
					userList.get(into_userdetails_order).setSignature(user.getSignature());

					if (userAdapter != null) {
						userAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showLoadingView() {
		mFlEasyLayout.showLoadingView();
	}

	public void showNoNetworkView() {
		mFlEasyLayout.showNetWorkErrorView();
	}

	public void showNoDataView() {
		// Sets this screen's own picture and text for the empty view before showing it.
		mFlEasyLayout.setNoDataShowView(R.drawable.icon_group_list_no_date,
				"\u4f60\u8fd8\u6ca1\u6709\u5728\u4e00\u8bf4\u7684\u624b\u673a\u901a\u8baf\u5f55\u597d\u53cb\u54e6\uff0c\u5feb\u70b9\u544a\u8bc9\u4ed6\u4eec\u5427");
		mFlEasyLayout.showNoDataView();
	}

	// 获取通讯录好友列表
	private void GetPhoneContacts() {
		GetPhoneContacts get = new GetPhoneContacts(this);
		map = get.getPhoneContacts();
		// 通过以下代码可以进行循环遍历
		if (map != null && map.size() > 0) {
			// If a key contains "+86" anywhere, its first three characters are dropped, so
			// "+86123" becomes "123". Keys "+86123" and "123" therefore both add "123".
			for (String key : map.keySet()) {
				if (key.indexOf("+86") != -1) {
					key = key.substring(3, key.length());
				}
				mFriend_relation.add(key);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_addthirduserback:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 配账户系统，获取通讯录联系人
	 */
	public void Acount_Obtain_Phone_Contact() {
		// The socket call runs off the main thread; results come back through the callback and
		// then mHandler.
		new Thread() {
			@Override
			public void run() {
				// The request carries the logged-in user's id and all collected numbers.
				ObtainPhoneContactReq req = new ObtainPhoneContactReq.Builder().userId(AppApplication.consumer.getUserId()).contacts(mFriend_relation).build();

				// parseMsg accepts only replies carrying this same message type.
				SocketManager.getInstance(Settings_GetContactFriendActivity.this).sendRequest(-268308462, req.toByteArray(),
						new OnMinaCallBackInterface() {
							@Override
							public void loading() {
							}

							@Override
							public void success(MsgCmdVo msg) {
								parseMsg(msg);
							}

							@Override
							public void failed(int respCode) {
								// The failure code becomes the message's what value, so it reaches
								// the handler's default case. 503 and 504 get their own string
								// resources, and any other code gets the generic
								// connection-failure text.
								if (mHandler != null) {
									mMsg = mHandler.obtainMessage();
									mMsg.what = respCode;
									if (respCode == 503) {// 连接超时
										mMsg.obj = getResources().getString(R.string.overTime);
									} else if (respCode == 504) {// 没有网络连接
										mMsg.obj = getResources().getString(R.string.noNetwork);
									} else {
										mMsg.obj = getResources().getString(R.string.connectFail);
									}
									mHandler.sendMessage(mMsg);
								}
							}
						});
			}
		}.start();
	}

	private void parseMsg(final MsgCmdVo msgCmdVo) {
		try {
			// Replies whose type differs from the request type are ignored. A parse failure is
			// printed and sends an empty message, so the data error view is shown.
			if (msgCmdVo != null && msgCmdVo.getMsgType() == -268308462) {
				ObtainPhoneContactResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ObtainPhoneContactResp.class);

				long respCode = resp.state;
				// Only state 200 counts as success; any other state forwards that state and the
				// server's message text to the handler.
				if (respCode == 200) {
					List<ObtainPhoneContactResp.ObjThirdPartyFriend> objThirdPartyFriends = resp.result.objThirdPartyFriend;
					as_userList.addAll(BeanAdapter.ObtainToUsers(objThirdPartyFriends));
					List<ObtainPhoneContactResp.ObjRecommendUser> objRecommendUser = resp.result.objRecommendUser;
					// Matched friends come first. If there are fewer than 5 and the server sent
					// recommendations, a Users with id -1 goes between the two groups. For
					// example, 3 friends and 4 recommendations give 8 rows, with the id -1 entry
					// at index 3.
					if (as_userList.size() < 5 && (!objRecommendUser.isEmpty())) {
						Users us = new Users();
						us.setUserId((long) -1);
						as_userList.add(us);
						as_userList.addAll(BeanAdapter.RecommendObtainToUsers(objRecommendUser));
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
			if (mHandler != null) {
				mHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Every message, success or failure, first dismisses the wait dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			// 成功
			case SUCCESS_CODE:
				if (as_userList.size() == 0) {
					showNoDataView();
				} else {
					mFlEasyLayout.showNormalView();
					// The rows are appended to userList and as_userList is emptied, so the next
					// success does not add them twice. A new adapter is built on each success with
					// the map, dialog, this handler and a screen tag.
					userList.addAll(as_userList);
					userAdapter = new ContactUserListAdapter(userList, Settings_GetContactFriendActivity.this, map, dialog, mHandler, "Settings_GetContactFriendActivity");
					lv_thirduserlv.setAdapter(userAdapter);
					userAdapter.notifyDataSetChanged();
					as_userList.clear();
				}
				break;
			case INTO_USERDETAILS_CODE:
				// The adapter sends the clicked row index as an Integer. It is kept so
				// onActivityResult can find the row.
				into_userdetails_order = (Integer) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("user", (Serializable) userList.get(into_userdetails_order));
				intent.setClass(Settings_GetContactFriendActivity.this, UserHomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, INTO_USERDETAILS_CODE);
				break;
			default:
				// A message text equal to the fixed no-network text shows the network error view.
				// Any other text, or none (as with the -1 sent on a parse failure), shows the data
				// error view.
				String obj = (String) msg.obj;
				if (obj != null && obj.length() > 0) {
					if (obj.equals("没有网络连接，请检查网络")) {
						mFlEasyLayout.showNetWorkErrorView();
					} else {
						mFlEasyLayout.showGetDataErrorView();
					}
				} else {
					mFlEasyLayout.showGetDataErrorView();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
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
