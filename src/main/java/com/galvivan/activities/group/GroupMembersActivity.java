/*
 * Lists a group's members; GroupMemberPresenter loads them and reports back through loading,
 * success and failed. initView must run before initListener, because initListener sends the
 * request using the group and presenter that initView sets. The invite and remove screens return
 * the changed members in the "members" extra, and onActivityResult patches the local list instead
 * of loading it again. Tapping a row opens that member's home page.
 */
package com.galvivan.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.GroupMemberAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.NoTitleWhiteItemDialog;
import com.galvivan.customview.dialog.interfaces.OnDialogItemClickListener;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.presenters.group.GroupMemberPresenter;
import com.galvivan.presenters.group.interfaces.PVGroupMemberInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 群组成员列表. Expects the "group" extra. The right button invites members; the group owner can
 * also remove members.
 */
public class GroupMembersActivity extends Activity implements View.OnClickListener, PVGroupMemberInterface
{
	private Button btnBack;// 返回按钮
	private TextView tvRightBar;// 右边按钮
	private LoadMoreListView listView;// 成员列表
	private GroupMemberPresenter presenter;
	/**
	 * Shown in the list with the group creator, when present, at index 0.
	 */
	private List<GroupMember> members;
	private GroupMemberAdapter adapter;
	private GroupInfo group;
	private EasyLayerFrameLayout frameLayout;
	/**
	 * Built on first use and reused each time the right button is tapped.
	 */
	private NoTitleWhiteItemDialog actionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_friend_list);
		initView();
		initListener();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_group_friend_back:
			finish();
			break;

		case R.id.tv_group_friend_right:
			// Only the owner may remove members, so only the owner gets the choice.
			if (group.getOwnerId() == AppApplication.currentUser.getUserId())
			{
				showActionDialog();
			}
			else
			{
				addMembers();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 添加成员: an anchor (level above 0) invites from friends and fans, others from friends.
	 */
	private void addMembers()
	{
		Intent intent;
		if (AppApplication.currentUser.getLevel() > 0)
		{
			intent = new Intent(GroupMembersActivity.this, AddMembersFromAnchorActivity.class);
		}
		else
		{
			intent = new Intent(GroupMembersActivity.this, AddOrDeleteMembersActivity.class);
			// AddOrDeleteMembersActivity gets status 1 from here and status 0 from deleteMembers.
			intent.putExtra("status", 1);
		}
		intent.putExtra("group", group);
		startActivityForResult(intent, 202);
	}

	/**
	 * 删除成员
	 */
	private void deleteMembers()
	{
		Intent intent = new Intent(GroupMembersActivity.this, AddOrDeleteMembersActivity.class);
		intent.putExtra("status", 0);
		intent.putExtra("group", group);
		startActivityForResult(intent, 203);
	}

	private void showActionDialog()
	{
		if (actionDialog == null)
		{
			actionDialog = new NoTitleWhiteItemDialog(this);
			actionDialog.setItems(new String[] { getString(R.string.group_add_member), "删除成员" });
			actionDialog.setOnDialogItemClickListener(new OnDialogItemClickListener()
			{
				@Override
				public void onDialogItemClick(int position)
				{
					// The dialog is dismissed before the next screen starts.
					actionDialog.cancel();
					// Position 0 is the invite item; any other position is the remove item.
					if (position == 0)
					{
						addMembers();
					}
					else
					{
						deleteMembers();
					}
				}
			});
		}
		actionDialog.show();
	}

	@Override
	public void loading()
	{
		frameLayout.showLoadingView();
	}

	/**
	 * Rebuilds the list from scratch on every response, so repeated loads do not duplicate
	 * entries.
	 */
	@Override
	public void success(List<GroupMember> info)
	{
		// Clearing first also removes members added locally after an invite.
		members.clear();
		if (info.size() > 0)
		{
			// 群主排在第一位
			for (int i = 0; i < info.size(); i++)
			{
				// The creator id, not the owner id, decides the first place. Example: a response
				// [A, C, B] where C is the creator gives [C, A, B]; if several entries matched,
				// the last one would end up first.
				if (info.get(i).getUserId() == group.getCreatorId())
				{
					members.add(0, info.get(i));
				}
				else
				{
					members.add(info.get(i));
				}
			}
			frameLayout.showContent();
			setAdapter();
		}
		else
		{
			// The list was cleared above, so nothing from an earlier load remains.
			frameLayout.showNoDataView();
		}
	}

	/**
	 * If a list is already on screen it stays visible, and only the no-network message is toasted.
	 */
	@Override
	public void failed(String error)
	{
		if (members.size() > 0)
		{
			frameLayout.showContent();
			// Errors are matched by comparing the text with the no-network string; any other error
			// is silent while a list is shown.
			if (error.equals(getString(R.string.noNetwork)))
			{
				Toast.makeText(GroupMembersActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			if (error.equals(getString(R.string.noNetwork)))
			{
				frameLayout.showNetworkErrorView();
			}
			else
			{
				frameLayout.showGetDataErrorView();
			}
		}
	}

	private void setAdapter()
	{
		if (adapter == null)
		{
			// The adapter holds the members list itself, so later changes only need
			// notifyDataSetChanged.
			adapter = new GroupMemberAdapter(GroupMembersActivity.this, members);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, or one that returns no data, leaves the list as it is.
		if (data == null || resultCode != RESULT_OK)
		{
			return;
		}
		List<GroupMember> m = (List<GroupMember>) data.getSerializableExtra("members");
		if (m == null || m.size() < 1)
		{
			return;
		}
		// 202 returns the invited members, 203 the removed ones.
		if (requestCode == 202)
		{
			// Invited members are appended after the existing ones, so the creator stays first.
			members.addAll(m);
		}
		else if (requestCode == 203)
		{
			// Removed members are matched by user id, and every entry with that id is taken out.
			for (GroupMember removed : m)
			{
				Iterator<GroupMember> it = members.iterator();
				while (it.hasNext())
				{
					if (it.next().getUserId() == removed.getUserId())
					{
						it.remove();
					}
				}
			}
		}
		frameLayout.showContent();
		setAdapter();
	}

	private void initListener()
	{
		btnBack.setOnClickListener(this);
		tvRightBar.setOnClickListener(this);

		// The one request for the list is sent here, with the current user's id and the group.
		presenter.getGroupMembers(AppApplication.currentUser.getUserId(), group, this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(GroupMembersActivity.this, UserHomePageActivity.class);
				UserInfo user = new UserInfo();
				// Only the user id is copied into a fresh UserInfo for the home page.
				user.setUserId(members.get(position).getUserId());
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
	}

	private void initView()
	{
		btnBack = findViewById(R.id.btn_group_friend_back);
		tvRightBar = findViewById(R.id.tv_group_friend_right);
		listView = findViewById(R.id.lv_group_friend);
		TextView tvTitle = findViewById(R.id.tv_group_friend_title);
		frameLayout = findViewById(R.id.efl_group_friend);
		// Load-more is turned off, so the whole member list comes in one response.
		listView.setPullLoadEnable(false);
		tvTitle.setText(R.string.group_members);
		tvRightBar.setText(R.string.group_add_member);
		// The list exists before any presenter callback can use it.
		members = new ArrayList<GroupMember>();
		presenter = new GroupMemberPresenter(this);
		group = (GroupInfo) getIntent().getSerializableExtra("group");
	}
}
