/*
 * Builds a comma-separated list of phone numbers from the device contacts and starts a background
 * load for them, showing a loading view meanwhile. onCreate reuses the friend-finding layout and
 * calls buildContactIds. When no contacts are found it shows a toast and returns to
 * MainPagerActivity; otherwise loadContacts starts ContactLoadThread, or posts a retry after two
 * seconds when there is no network. onActivityResult copies an updated user back into the selected
 * row, and the back button also returns to MainPagerActivity.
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

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.ContactFriendAdapter;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.UserInfo;
import com.melrorio.galvivan.utils.ContactsReader;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.ToastUtil;
import com.melrorio.galvivan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Map;

public class Settings_GetContactFriendActivity extends Activity implements View.OnClickListener {
	private Intent intent;
	ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	ArrayList<UserInfo> contactUsers = new ArrayList<UserInfo>();
	ListView listView;
	/**
	 * Raw map from ContactsReader; only its keys, cast to String, are used to build contactIds.
	 */
	Map contacts;
	ContactFriendAdapter adapter;
	private final int requestCodeUser = 207;
	ImageLoader helper = new ImageLoader(this);
	private final int initialPage = 1;
	/**
	 * -1 means no row is selected, and onActivityResult then ignores returned data.
	 */
	int selectedIndex = -1;
	NetworkHelper networkUtil = new NetworkHelper(this);
	private View loadingView;
	private View networkErrorView;
	RelativeLayout contentLayout;
	LoadingDialog loadingDialog;

	private String contactIds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settings_findfriends_main);
		intent = getIntent();
		loadingDialog = new LoadingDialog(this);
		listView = (ListView) this.findViewById(R.id.lv_thirduserlv);
		Button btn = (Button) findViewById(R.id.btn_addthirduserback);
		btn.setOnClickListener(this);
		TextView platformNameView = (TextView) this.findViewById(R.id.tv_thirdplatformname);
		platformNameView.setText("添加通讯录好友");
		contentLayout = (RelativeLayout) findViewById(R.id.thirdusersparelayout);
		users = new ArrayList<UserInfo>();
		showLoading();

		// A null result covers both a null and an empty contact map. It leads to the toast and a
		// return to MainPagerActivity instead of loading.
		contactIds = buildContactIds();
		if (contactIds == null) {
			ToastUtil.show(this, "通讯录获取失败！");
			this.intent = new Intent();
			intent.setClass(this, MainPagerActivity.class);
			startActivity(intent);
			finish();
		} else {
			loadContacts();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case requestCodeUser:
			if (data != null) {
				// The returned user is applied only when a row is selected and the user's ID
				// equals that row's. Otherwise the method returns early without calling super, and
				// on a match it copies four fields into the row and refreshes the adapter.
				UserInfo user = (UserInfo) data.getSerializableExtra("user");
				// 不匹配时直接返回，不调用super
				if (selectedIndex == -1 || user == null || users.isEmpty()
						|| user.getUserId() != users.get(selectedIndex).getUserId()) {
					return;
				}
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
	 * Hides the list, clears contentLayout, inflates the loading view only once and re-adds the
	 * cached instance. Clearing first lets the cached view be added again without an existing
	 * parent.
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

			// The retry listener is attached once, when the error view is first inflated.
			retryButton.setOnClickListener(new ContactRetryListener(this));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(lp);

		}
		contentLayout.addView(networkErrorView);

	}

	// 通讯录号码以逗号拼接，去掉+86前缀
	private String buildContactIds() {

		// Each key is treated as a number, and any key containing +86 has its first three
		// characters removed. Example: keys "+86123" and "456" give "123,456", in the map's key
		// iteration order. The counter i only decides whether a comma goes before an entry.
		contacts = new ContactsReader(this).readContacts();
		if (contacts != null && contacts.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			int i = 0;

			for (Object key : contacts.keySet()) {
				String string = ((String) key).toString();
				if (string.indexOf("+86") != -1) {
					string = string.substring(3, string.length());
				}
				if (i == 0) {
					buffer.append(string);
				} else {
					buffer.append("," + string);
				}
				i++;
			}

			return buffer.toString();
		} else {
			return null;
		}

	}

	@Override
	public void onClick(View v) {
		// Back opens MainPagerActivity explicitly before finishing, rather than only finishing.
		switch (v.getId()) {
		case R.id.btn_addthirduserback:
			this.intent = new Intent();
			intent.setClass(this, MainPagerActivity.class);
			startActivity(intent);
			finish();
			break;

		}
	}

	/**
	 * Created at construction, so loadContacts can post to it from within onCreate.
	 */
	Handler handler = new ContactsHandler(this);

	/**
	 * With no network, or after onDestroy has cleared networkUtil, DelayedContactLoadTask is
	 * posted to run on the handler after 2000 ms instead of starting ContactLoadThread.
	 */
	final void loadContacts() {
		if (networkUtil != null && networkUtil.isNetworkAvailable()) {
			new ContactLoadThread(this).start();
		} else {
			handler.postDelayed(new DelayedContactLoadTask(this), 2000);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing networkUtil sends any later loadContacts call down the delayed branch, and the
		// image loader is released.
		if (networkUtil != null) {
			networkUtil = null;
		}
		if (helper != null) {
			helper.release();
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
