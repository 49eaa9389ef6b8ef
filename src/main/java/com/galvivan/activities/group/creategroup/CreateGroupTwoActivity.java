/*
 * Second step of group creation. It takes the group name, description, type and picture path from
 * the launching intent, loads the user's friends through RecordListPresenter, and lets the user
 * tick the friends to invite. Loaded friends are kept in allFriends, while shownFriends is the
 * list handed to the adapter; it is cleared and refilled in place as the search text changes.
 * Checkbox callbacks add members of shownFriends to selectedFriends or remove them, so a selection
 * made under one filter survives later filtering. The confirm button deduplicates the selection
 * and checks its size and the network, then asks the presenter to create the group, finishing with
 * result code 200 on success.
 */
package com.galvivan.activities.group.creategroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.message.FindFriendActivity;
import com.galvivan.adapter.FriendSelectAdapter;
import com.galvivan.adapter.FriendSelectAdapter.OnMemberCheckListener;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.HintDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.presenters.callback.VoiceActionCallback;
import com.galvivan.presenters.voice.RecordListPresenter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CreateGroupTwoActivity extends Activity implements OnClickListener,
		ListStatusCallback, OnMemberCheckListener {
	private Button backButton;
	private TextView confirmButton;
	private LoadMoreListView friendListView;
	private EasyLayerFrameLayout stateLayout;
	private RelativeLayout searchLayout;
	private TextView searchHint;
	private EditText searchInput;

	private FriendSelectAdapter friendAdapter;
	/**数据集合**/
	private List<GroupMember> allFriends = new ArrayList<GroupMember>(), pendingFriends, selectedFriends, shownFriends;
	private List<UserInfo> contactList;

	private RecordListPresenter createPresenter;
	private LoadingDialog loadingDialog;

	private String groupName, groupDesc, picPath;
	private int groupType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_friend_list);
		groupName = getIntent().getStringExtra("groupName");
		groupDesc = getIntent().getStringExtra("groupDesc");
		// groupType defaults to 1 when the extra is absent; the three string extras are null if
		// missing and go to createGroup as they are.
		groupType = getIntent().getIntExtra("groupType", 1);
		picPath = getIntent().getStringExtra("picPath");

		initViews();
	}

	private void initViews() {
		backButton = findViewById(R.id.btn_group_friend_back);
		TextView titleText = findViewById(R.id.tv_group_friend_title);
		confirmButton = findViewById(R.id.tv_group_friend_right);

		friendListView = findViewById(R.id.lv_group_friend);
		friendListView.setPullLoadEnable(false);
		stateLayout = findViewById(R.id.efl_group_friend);
		searchHint = findViewById(R.id.tv_search_hint);
		searchInput = findViewById(R.id.et_search);
		searchLayout = findViewById(R.id.rl_search);

		backButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		searchLayout.setVisibility(View.VISIBLE);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在获取好友");
		titleText.setText("选择好友");
		confirmButton.setText("完成");

		pendingFriends = new ArrayList<GroupMember>();
		selectedFriends = new ArrayList<GroupMember>();
		shownFriends = new ArrayList<GroupMember>();
		contactList = new ArrayList<UserInfo>();

		createPresenter = new RecordListPresenter(this);
		// The friend list comes back through this activity's ListStatusCallback methods, and
		// success is what first builds the adapter.
		createPresenter.loadDrafts(1, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_friend_back:
			finish();
			break;
		case R.id.tv_group_friend_right:
			// A LinkedHashSet drops members that are equal under GroupMember's equals and hashCode
			// and keeps first-seen order, e.g. [A, B, A] becomes [A, B]; it is written back so the
			// size checks and createGroup see the deduplicated list.
			Set<GroupMember> friendSet = new LinkedHashSet<GroupMember>();
			friendSet.addAll(selectedFriends);
			selectedFriends.clear();
			selectedFriends.addAll(friendSet);

			// Fewer than two distinct members blocks creation: zero and exactly one get different
			// hints, and no request is sent in either case.
			if (selectedFriends.size() < 2) {
				HintDialog hintDialog = new HintDialog(this);
				hintDialog.setConfirmListener((OnClickListener) null);
				if (selectedFriends.size() == 0) {
					hintDialog.showHint("你还没有选择邀请对象哦~");
				} else {
					hintDialog.showHint("群组成员必须大于2个哦");
				}
			} else if (!NetworkUtil2.isNetworkAvailable(this)) {
				ToastUtil.show(this, "额...网络出错了，检查一下网络吧");
			} else {
				createPresenter.createGroup(groupName, groupDesc, groupType, picPath,
						selectedFriends, new VoiceActionCallback() {
							@Override
							public void onVoiceResult(GroupInfo group) {
								Intent intent = new Intent();
								setResult(200, intent);
								if (loadingDialog != null) {
									loadingDialog.cancel();
								}
								finish();
							}

							@Override
							public void onVoiceError(String eMsg) {
								if (loadingDialog != null) {
									loadingDialog.cancel();
								}
								ToastUtil.show(CreateGroupTwoActivity.this, "创建失败");
							}
						});
				// The dialog cannot be dismissed while the request runs. Both callbacks cancel it;
				// success also finishes the activity.
				loadingDialog.setDismissible(false);
				loadingDialog.setMessage("正在处理，请稍后...");
				loadingDialog.show();
			}
			break;
		case R.id.rl_search:
			// Once the hint is hidden the search box is already active, so later taps return here,
			// which also keeps the TextWatcher from being added twice.
			if (searchHint.getVisibility() == View.GONE) {
				return;
			}
			searchHint.setVisibility(View.GONE);
			searchInput.setVisibility(View.VISIBLE);
			searchInput.addTextChangedListener(new SearchTextWatcher());
			searchInput.setFocusable(true);
			searchInput.setFocusableInTouchMode(true);
			searchInput.requestFocus();
			toggleKeyboard(true);
			break;
		}
	}

	@Override
	public void loading() {
	}

	@Override
	public void success(List<GroupMember> friendList) {
		// A null or empty result shows the error view, whose button opens FindFriendActivity, and
		// returns without touching the lists.
		if (friendList == null || friendList.size() < 1) {
			stateLayout.showGetDataErrorView();
			stateLayout.configureGetDataErrorView(R.drawable.icon_group_list_no_date,
					"酒和故事你都有，快去寻找朋友吧~", "立即添加", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(CreateGroupTwoActivity.this,
									FindFriendActivity.class);
							startActivity(intent);
						}
					});
			return;
		}

		stateLayout.showContent();
		contactList.clear();
		shownFriends.clear();
		allFriends.clear();
		// shownFriends starts unfiltered even if search text was already typed, until the next
		// text change runs filterFriends.
		shownFriends.addAll(friendList);
		allFriends.addAll(friendList);
		refreshFriendList();
	}

	@Override
	public void failed(int statusCode) {
	}

	@Override
	public void onMemberItemClick(CheckBox cb, int position) {
		if (cb.isChecked()) {
			selectedFriends.add(shownFriends.get(position));
		} else {
			selectedFriends.remove(shownFriends.get(position));
		}
	}

	/** 对数据集合进行筛选 **/
	private void filterFriends() {
		// With nothing loaded, friendAdapter may still be null, so typing before a successful load
		// does nothing.
		if (allFriends.size() == 0) {
			return;
		}

		String searchString = searchInput.getText().toString().trim();
		if (searchString.length() > 0) {
			if (shownFriends.size() > 0) {
				shownFriends.clear();
			}
			for (GroupMember friend : allFriends) {
				// Matching is a case-sensitive substring test on the nickname, and members with no
				// nickname never match, e.g. query "an" against "Anna" and "Dan" keeps only "Dan".
				if (friend.getNickName() != null && friend.getNickName().contains(searchString)) {
					shownFriends.add(friend);
				}
			}

			if (shownFriends.size() == 0) {
				stateLayout.configureNoDataView(R.drawable.icon_search_friend_blank, "没有该好友哦，你是不是记错昵称了?");
				stateLayout.showNoDataView();
			} else {
				stateLayout.showContent();
			}
			friendAdapter.notifyDataSetChanged();
		} else {
			stateLayout.showContent();
			shownFriends.clear();
			shownFriends.addAll(allFriends);
			friendAdapter.notifyDataSetChanged();
		}
	}

	/** 显示好友列表 **/
	private void refreshFriendList() {
		// The adapter is built once over shownFriends; later calls only notify it, because
		// filtering and reloading change that list in place.
		if (friendAdapter == null) {
			friendAdapter = new FriendSelectAdapter(this, null, shownFriends,
					1, this);
			friendListView.setAdapter(friendAdapter);
		} else {
			friendAdapter.notifyDataSetChanged();
		}
	}

	/** 筛选好友的监控类 **/
	class SearchTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			filterFriends();
		}
	}

	private void toggleKeyboard(boolean show) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (show) {
			searchInput.setFocusable(true);
			searchInput.setFocusableInTouchMode(true);
			searchInput.requestFocus();
			// showSoftInput runs 200 ms later on a new Timer's thread rather than right after
			// requestFocus.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					imm.showSoftInput(searchInput, 0);
				}
			}, 200);
		} else {
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
	}
}
