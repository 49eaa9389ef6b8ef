/*
 * Lets the user pick friends or fans to invite into the group passed in the intent, sends the
 * invitation and returns the chosen members to the caller. Startup asks for the group's current
 * members first. Their success callback then loads the active tab's friends or fans and flags
 * entries already in the group. Each loaded page goes through showList into shownMembers, the
 * single list the adapter displays, which also restores check marks from selectedMembers. Search
 * filters shownMembers by display name. Unchecking clears that member's check mark in the other
 * tab's list and removes it from the selection by user id.
 */
package com.galvivan.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UserInfo;
import com.galvivan.adapter.FriendSelectAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.HintDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.presenters.voice.callback.GroupMemberListCallback;
import com.galvivan.presenters.callback.ActionCallback;
import com.galvivan.presenters.voice.callback.UserInfoListCallback;
import com.galvivan.presenters.voice.RecordLoadPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddMembersFromAnchorActivity extends Activity implements View.OnClickListener, FriendSelectAdapter.OnMemberCheckListener, GroupMemberListCallback
{
	private Button btn_back;
	private TextView tv_right;
	private LoadMoreListView listView;
	private EasyLayerFrameLayout layerFrame;
	private TextView searchHint, friendTab, fansTab;
	private EditText searchEdit;
	private FriendSelectAdapter adapter;
	private GroupInfo group;
	/**
	 * Current group members, rebuilt by success() with the current user moved to index 0; used
	 * only to set each friend's or fan's inGroup flag by user id.
	 */
	private List<GroupMember> groupMembers;
	/**
	 * Members checked across both tabs; sent by the confirm action and returned to the caller as
	 * the "members" extra.
	 */
	private List<GroupMember> selectedMembers;
	/**
	 * friendMembers and fansMembers hold each tab's loaded data; shownMembers is the list instance
	 * the adapter was built on, so it is always cleared and refilled in place, never reassigned.
	 */
	private List<GroupMember> friendMembers, fansMembers, shownMembers;
	private List<UserInfo> friendInfos;
	/**
	 * Copy of the friend list, rebuilt together with friendMembers; filterBySearch returns at once
	 * while it is empty, so search does nothing on either tab until friends have loaded.
	 */
	private List<GroupMember> friendCache = new ArrayList<GroupMember>();
	private LoadingDialog loadingDialog;
	private RecordLoadPresenter presenter;
	private RelativeLayout rl_search;
	private View friendIndicator, fansIndicator;
	private boolean isFriendList = true;

	/**
	 * Only read in the shown code, so friends always load as page 1 and each load replaces the
	 * list.
	 */
	private int friendPage = 1;
	/**
	 * Fans page counter: reset to 1 on switching to the fans tab, incremented before each
	 * load-more request and decremented again if that request fails.
	 */
	private int fansPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchorgroup_list);
		initViews();
		// Must follow initViews, because bindListeners uses the presenter and group that initViews
		// creates.
		bindListeners();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_group_friend_back:
			finish();
			break;
		case R.id.tv_group_friend_right:
			// Confirm needs at least one selection; the toast asking to add a friend appears only
			// if friends have loaded, otherwise the tap is ignored silently.
			if (selectedMembers.size() < 1)
			{
				if (friendMembers.size() > 0) Toast.makeText(this, "至少添加一位好友", Toast.LENGTH_SHORT).show();
				return;
			}

			// On success the selected members go back to the caller with RESULT_OK and the screen
			// closes.
			presenter.inviteMembers(AppApplication.currentUser.getUserId(), group, selectedMembers, new ActionCallback()
			{

				@Override
				public void loading()
				{
					loadingDialog.setMessage("正在添加...");
					loadingDialog.show();
				}

				@Override
				public void success()
				{
					loadingDialog.cancel();
					Intent intent = new Intent(AddMembersFromAnchorActivity.this, GroupMembersActivity.class);
					intent.putExtra("members", (Serializable)selectedMembers);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void failed(String error)
				{
					loadingDialog.cancel();
					// The failure text is compared exactly with the server's member-limit message;
					// a match shows a hint dialog, any other error a toast.
					if (error.equals("群成员已达上限"))
					{
						HintDialog hDialog = new HintDialog(AddMembersFromAnchorActivity.this);
						hDialog.setOnConfirmListener((View.OnClickListener)null);
						hDialog.showHint("已达群成员上限");
					}
					else
					{
						Toast.makeText(AddMembersFromAnchorActivity.this, error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case R.id.tv_group_addfriend:
			// Switching to friends reuses the already loaded friendMembers without a new request.
			if (!isFriendList)
			{
				searchEdit.setText("");
				isFriendList = true;
				layerFrame.configureNoDataView(R.drawable.icon_group_list_no_date, getString(R.string.group_no_group_member));
				switchTab(friendTab, friendIndicator);
				showList(friendMembers, true);
			}
			break;
		case R.id.tv_group_addfans:
			if (isFriendList)
			{
				searchEdit.setText("");
				isFriendList = false;
				// The fans tab always restarts at page 1: the cached fansMembers are shown at
				// once, and loadFans replaces them when page 1 arrives.
				fansPage = 1;
				layerFrame.configureNoDataView(R.drawable.icon_group_list_no_fans, getString(R.string.group_no_group_fans));
				loadFans();
				switchTab(fansTab, fansIndicator);
				showList(fansMembers, true);
			}
			break;
		case R.id.rl_search:
			// Nothing in this class makes the hint visible again, so this branch and its watcher
			// registration run at most once.
			if (searchHint.getVisibility() != View.GONE)
			{
				searchHint.setVisibility(View.GONE);
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.addTextChangedListener(new SearchTextWatcher());
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				toggleKeyboard(true);
			}
			break;
		case R.id.btn_noDataRefresh:
			// Retry from the no-data or error view reloads the group members, whose success
			// callback in turn reloads friends or fans.
			presenter.loadMembers(AppApplication.currentUser.getUserId(), group, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Greys both tabs and hides both indicators, then highlights the chosen label and shows its
	 * line.
	 */
	private void switchTab(TextView label, View line)
	{
		friendTab.setTextColor(getResources().getColor(R.color.text_mblack_666666));
		friendIndicator.setVisibility(View.GONE);
		fansTab.setTextColor(getResources().getColor(R.color.text_mblack_666666));
		fansIndicator.setVisibility(View.GONE);
		label.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
		line.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces shownMembers with raw when resetData is true, otherwise appends. Example: a fans
	 * page of 50 entries enables pull-to-load, one of 49 disables it, and the friends tab never
	 * pages.
	 */
	private void showList(List<GroupMember> raw, boolean resetData)
	{
		// An empty raw list leaves whichever layer is currently visible.
		if (raw.size() > 0) layerFrame.showContent();

		if (!isFriendList)
		{
			if (raw.size() < 50) listView.setPullLoadEnable(false);
			else listView.setPullLoadEnable(true);
		}
		else
		{
			listView.setPullLoadEnable(false);
		}

		if (resetData) shownMembers.clear();
		shownMembers.addAll(raw);

		try
		{
			if (selectedMembers.size() > 0)
			{
				for (int i = 0; i < shownMembers.size(); i++)
				{
					for (int j = 0; j < selectedMembers.size(); j++)
					{
						// Matching is by user id; this loop only sets the checked flag and never
						// clears it.
						if (shownMembers.get(i).getUserId() == selectedMembers.get(j).getUserId()) shownMembers.get(i).setChecked(true);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The adapter is created once over shownMembers; later calls only notify it, which works
		// because shownMembers is mutated in place.
		if (adapter == null)
		{
			adapter = new FriendSelectAdapter(AddMembersFromAnchorActivity.this, group, shownMembers, 1, this);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	private void toggleKeyboard(boolean state)
	{
		final InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		if (state)
		{
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
			// The soft keyboard is shown 200 ms later on a Timer thread, after the focus request
			// has been made.
			new Timer().schedule(new TimerTask()
			{

				public void run()
				{
					manager.showSoftInput(searchEdit, 0);
				}
			}, 200);
		}
		else
		{
			manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Case-sensitive substring match on display name: the fans tab searches fansMembers, the
	 * friends tab friendCache. Example: "an" matches "Dan" but not "DAN". An empty or all-space
	 * keyword restores the full tab list.
	 */
	private void filterBySearch()
	{
		if (friendCache.size() == 0) return;
		String keyword = searchEdit.getText().toString().trim();
		if (keyword.length() > 0)
		{
			if (shownMembers.size() > 0) shownMembers.clear();

			if (!isFriendList)
			{
				for (GroupMember friend : fansMembers)
				{
					if (friend.getDisplayName() != null && friend.getDisplayName().contains(keyword))
					{
						shownMembers.add(friend);
					}
				}
				// Load-more is turned off while filtering, since the results are a filtered subset
				// rather than a page.
				listView.setPullLoadEnable(false);
				layerFrame.showContent();
				adapter.notifyDataSetChanged();

				if (shownMembers.size() == 0)
				{
					// An empty result swaps in the search-blank image and message, replacing the
					// tab's no-data view setup.
					layerFrame.configureNoDataView(R.drawable.icon_search_friend_blank, "没有该粉丝哦，你是不是记错昵称了?");
					layerFrame.showNoDataView();
				}
			}
			else
			{
				for (GroupMember friend : friendCache)
				{
					if (friend.getDisplayName() != null && friend.getDisplayName().contains(keyword))
					{
						shownMembers.add(friend);
					}
				}
				layerFrame.showContent();
				adapter.notifyDataSetChanged();

				if (shownMembers.size() == 0)
				{
					layerFrame.configureNoDataView(R.drawable.icon_search_friend_blank, "没有该好友哦，你是不是记错昵称了?");
					layerFrame.showNoDataView();
				}
			}
		}
		else
		{
			layerFrame.showContent();
			shownMembers.clear();
			if (isFriendList) showList(friendMembers, true);
			else showList(fansMembers, true);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Checking adds the shown entry without a duplicate check; unchecking clears the checked flag
	 * of the same user in the other tab's list and drops matching user ids from selectedMembers.
	 */
	@Override
	public void onMemberItemClick(CheckBox view, int position)
	{
		if (view.isChecked())
		{
			selectedMembers.add(shownMembers.get(position));
		}
		else
		{
			if (isFriendList)
			{
				for (int i = 0; i < fansMembers.size(); i++)
				{
					if (fansMembers.get(i).getUserId() == shownMembers.get(position).getUserId()) fansMembers.get(i).setChecked(false);
				}

			}
			else
			{
				for (int i = 0; i < friendMembers.size(); i++)
				{
					if (friendMembers.get(i).getUserId() == shownMembers.get(position).getUserId()) friendMembers.get(i).setChecked(false);
				}
			}

			for (int i = 0; i < selectedMembers.size(); i++)
			{
				if (selectedMembers.get(i).getUserId() == shownMembers.get(position).getUserId()) selectedMembers.remove(i);
			}
		}
	}

	private void bindListeners()
	{
		btn_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		// Starts the load chain: group members first, then friends or fans from success().
		presenter.loadMembers(AppApplication.currentUser.getUserId(), group, this);

		listView.setXListViewListener(new LoadMoreListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMoreData()
			{
				// Load-more only acts on the fans tab.
				if (!isFriendList)
				{
					fansPage++;
					presenter.loadCollections(AppApplication.currentUser.getUserId(), fansPage, new ListStatusCallback()
					{
						@Override
						public void success(List<GroupMember> result)
						{
							for (GroupMember fan : result)
							{
								boolean isMember = false;
								for (GroupMember member : groupMembers)
								{
									if (member.getUserId() == fan.getUserId()) isMember = true;
								}
								// A fan is flagged inGroup when its user id equals any current
								// group member's id.
								fan.setInGroup(isMember);
							}
							fansMembers.addAll(result);
							// Each new page is appended to shownMembers behind the pages already
							// shown.
							showList(result, fansPage == 1);
						}

						@Override
						public void loading()
						{

						}

						@Override
						public void failed(int errorCode)
						{
							fansPage--;
						}
					});
				}

			}
		});
	}

	/**
	 * Converts each returned UserInfo into a GroupMember tagged with the group id, the current
	 * user as inviter and an inGroup flag, then rebuilds friendMembers and friendCache.
	 */
	private void loadFriends()
	{
		presenter.loadDrafts(AppApplication.currentUser.getUserId(), friendPage, new UserInfoListCallback()
		{
			@Override
			public void success(List<UserInfo> result)
			{
				if (result != null && result.size() >= 1)
				{
					layerFrame.showContent();

					friendInfos.clear();
					friendInfos.addAll(result);
					friendMembers.clear();
					friendCache.clear();

					for (UserInfo user : result)
					{
						boolean isMember = false;

						for (GroupMember member : groupMembers)
						{
							if (member.getUserId() == user.getUserId()) isMember = true;
						}

						GroupMember member = new GroupMember();
						member.setGroupId(group.getGroupId());
						member.setInviterId(AppApplication.currentUser.getUserId());
						member.setUserId(user.getUserId());
						member.setNickname(user.getNickname());
						member.setAvatar(user.getAvatar());
						member.setDisplayName(user.getDisplayName());
						member.setInGroup(isMember);
						friendMembers.add(member);
						friendCache.add(member);
					}

					// With friendPage always 1 in the shown code, this replaces shownMembers.
					showList(friendMembers, friendPage == 1 ? true : false);

				}
				else
				{
					layerFrame.configureNoDataView(R.drawable.icon_group_list_no_date, getString(R.string.group_no_group_member));
					layerFrame.showNoDataView();
				}
			}

			@Override
			public void loading()
			{

			}

			@Override
			public void failed(String error)
			{
				// The error view appears only when no friends are loaded; the error is toasted
				// only when it is the no-network message.
				if (friendMembers.size() < 1)
				{
					layerFrame.showGetDataErrorView();
					layerFrame.setGetDataErrorView(AddMembersFromAnchorActivity.this);
				}
				if (error.equals(getString(R.string.noNetwork))) Toast.makeText(AddMembersFromAnchorActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadFans()
	{
		presenter.loadCollections(AppApplication.currentUser.getUserId(), fansPage, new ListStatusCallback()
		{
			@Override
			public void success(List<GroupMember> result)
			{
				// Example: 30 results disable pull-to-load, 50 results enable it.
				if (result != null && result.size() < 50) listView.setPullLoadEnable(false);
				else listView.setPullLoadEnable(true);

				if (friendPage != 1 && fansPage != 1 || result.size() >= 1)
				{
					try
					{
						for (int i = 0; i < result.size(); i++)
						{
							boolean isMember = false;
							for (GroupMember member : groupMembers)
							{
								if (member.getUserId() == result.get(i).getUserId()) isMember = true;
							}

							if (i < result.size()) result.get(i).setInGroup(isMember);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					layerFrame.showContent();
					// Page 1 replaces fansMembers; later pages append to it.
					if (fansPage == 1) fansMembers.clear();
					fansMembers.addAll(result);
					showList(result, fansPage == 1 ? true : false);
				}
				else
				{
					layerFrame.showNoDataView();
				}
			}

			@Override
			public void loading()
			{

			}

			@Override
			public void failed(int errorCode)
			{
				if (fansMembers.size() < 1)
				{
					layerFrame.showGetDataErrorView();
					layerFrame.setGetDataErrorView(AddMembersFromAnchorActivity.this);
				}
			}
		});
	}

	private void initViews()
	{
		btn_back = findViewById(R.id.btn_group_friend_back);
		((TextView)findViewById(R.id.tv_group_friend_title)).setText("邀请群成员");
		tv_right = findViewById(R.id.tv_group_friend_right);
		listView = findViewById(R.id.lv_group_friend);
		layerFrame = findViewById(R.id.efl_group_friend);
		searchHint = findViewById(R.id.tv_search_hint);
		searchEdit = findViewById(R.id.et_search);
		rl_search = findViewById(R.id.rl_search);
		friendTab = findViewById(R.id.tv_group_addfriend);
		fansTab = findViewById(R.id.tv_group_addfans);
		friendIndicator = findViewById(R.id.view_group_addfriend);
		fansIndicator = findViewById(R.id.view_group_addfans);

		friendTab.setOnClickListener(this);
		fansTab.setOnClickListener(this);
		rl_search.setOnClickListener(this);

		// The group comes from the "group" intent extra and is needed by every load and by the
		// adapter.
		group = (GroupInfo)getIntent().getSerializableExtra("group");
		loadingDialog = new LoadingDialog(this);
		tv_right.setText("完成");

		groupMembers = new ArrayList<GroupMember>();
		selectedMembers = new ArrayList<GroupMember>();
		friendMembers = new ArrayList<GroupMember>();
		fansMembers = new ArrayList<GroupMember>();
		shownMembers = new ArrayList<GroupMember>();
		friendInfos = new ArrayList<UserInfo>();
		// Created last; bindListeners and every loader depend on it.
		presenter = new RecordLoadPresenter(this);
	}

	/**
	 * Group-member callback: rebuilds groupMembers with the current user first, then loads the
	 * active tab's list so the inGroup flags can be computed.
	 */
	@Override
	public void success(List<GroupMember> result)
	{
		loadingDialog.cancel();

		groupMembers.clear();
		if (result != null && result.size() > 0)
		{
			layerFrame.showContent();

			for (int i = 0; i < result.size(); i++)
			{
				if (result.get(i).getUserId() == AppApplication.currentUser.getUserId())
				{
					groupMembers.add(0, result.get(i));
				}
				else
				{
					groupMembers.add(result.get(i));
				}
			}

			//判断是否获取了所有好友信息
			if (isFriendList)
			{
				// friendMembers is empty on first arrival, so containsAll is false and friends
				// load; a retry loads again unless every returned member is already in the list.
				if (!friendMembers.containsAll(result))
				{
					loadFriends();
				}
			}
			else
			{
				if (!fansMembers.containsAll(result))
				{
					loadFans();
				}
			}
		}
		else
		{
			// An empty member list shows the no-data view and skips loading friends or fans.
			layerFrame.showNoDataView();
		}
	}

	@Override
	public void loading()
	{

	}

	@Override
	public void failed(String error)
	{
		loadingDialog.cancel();
		// The error view replaces content only when no friends have loaded; otherwise the loaded
		// list stays visible.
		if (friendMembers.size() < 1)
		{
			layerFrame.showGetDataErrorView();
			layerFrame.setGetDataErrorView(this);
		}
		else
		{
			layerFrame.showContent();
		}
		if (error.equals(getString(R.string.noNetwork))) Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reruns the search filter after every edit to the search box.
	 */
	class SearchTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void afterTextChanged(Editable arg0)
		{
			filterBySearch();
		}
	}
}
