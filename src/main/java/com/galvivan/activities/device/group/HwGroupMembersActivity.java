/*
 * Shows a group's member list and hands it back to the caller when the screen closes. initView
 * reads the group from the launching intent and creates the presenter, and initListener then asks
 * the presenter for the members, so initView must run first. The presenter answers through
 * loading, success and failed, which switch the frame layout between loading, content, empty and
 * error views. Adding members opens HwAddOrDeleteMembersActivity with request 202, and the members
 * it returns are appended to the same shared list.
 */
package com.galvivan.activities.device.group;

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
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.presenters.views.callback.GroupMembersCallback;
import com.galvivan.presenters.device.HwGroupMemberPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员列表
 */

public class HwGroupMembersActivity extends Activity implements View.OnClickListener,GroupMembersCallback
{

	private Button btnBack;// 返回按钮
	private TextView tvRightBar;// 右边按钮
	private LoadMoreListView listView;// 成员列表
	private HwGroupMemberPresenter presenter;
	private List<GroupMember> members;
	private GroupMemberAdapter adapter;
	private GroupInfo group;
	private EasyLayerFrameLayout frameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_friend_list);
		// initListener uses the presenter and group that initView creates, so this order is
		// required.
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

		case R.id.tv_group_friend_right://增加成员
			Intent intent=new Intent(HwGroupMembersActivity.this, HwAddOrDeleteMembersActivity.class);
			// Request code 202 is the one onActivityResult checks before it reads the returned
			// members.
			intent.putExtra("status", 1);
			intent.putExtra("group",group);
			startActivityForResult(intent,202);
			break;

		default:
			break;
		}
	}

	@Override
	public void loading()
	{
		frameLayout.showLoadingView();
	}

	@Override
	public void success(List<GroupMember> info)
	{
		// Each load replaces the list. Add(0, …) moves the creator to the front, so [A,
		// B(creator), C] becomes [B, A, C].
		members.clear();
		if(info.size()>0){
			// 群主排在第一位
			for(int i=0;i<info.size();i++){
				if(info.get(i).getUserId()==group.getCreatorId()){
					members.add(0,info.get(i));
				}else{
					members.add(info.get(i));
				}
			}
			frameLayout.showContent();
			setAdapter();
		}else{
			frameLayout.showNoDataView();
		}
	}

	@Override
	public void failed(String error)
	{
		// When members are already shown, the list stays visible and only the no-network error is
		// toasted; other errors are silent. With nothing loaded, the no-network error and all
		// other errors get different full-screen views.
		if(members.size()>0){
			frameLayout.showContent();
			if(error.equals(getString(R.string.noNetwork))){
				Toast.makeText(HwGroupMembersActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}else{
			if(error.equals(getString(R.string.noNetwork))){
				frameLayout.showNetworkErrorView();
			}else{
				frameLayout.showGetDataErrorView();
			}
		}
	}

	private void setAdapter()
	{
		// The adapter is built once over the members list itself, so later changes to that list
		// only need a notify.
		if (adapter == null)
		{
			adapter = new GroupMemberAdapter(HwGroupMembersActivity.this, members);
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
		if(requestCode==202&&data!=null){
			List<GroupMember>	m=(List<GroupMember>) data.getSerializableExtra("members");
			// Returned members are appended only after the list has loaded, and they go after the
			// existing entries.
			if(m!=null&&m.size()>0&&members.size()>0){
				members.addAll(m);
				setAdapter();
			}
		}
	}

	private void initListener()
	{
		btnBack.setOnClickListener(this);
		tvRightBar.setOnClickListener(this);
		
		presenter.getGroupMembers(AppApplication.loginUser.getUserId(), group, this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// Position indexes members directly because the adapter shows that list in
						// the same order. The profile screen gets a UserInfo carrying only the
						// user id.
						Intent intent=new Intent(HwGroupMembersActivity.this, UserHomePageActivity.class);
						UserInfo user=new UserInfo();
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
		frameLayout=findViewById(R.id.efl_group_friend);
		listView.setPullLoadEnable(false);
		tvTitle.setText(R.string.group_members);
		tvRightBar.setText(R.string.group_add_member);
		members = new ArrayList<GroupMember>();
		presenter = new HwGroupMemberPresenter(this);
		group=(GroupInfo) getIntent().getSerializableExtra("group");
	}

	@Override
	public void finish()
	{
		// Set before finishing so the caller gets it; an empty list means nothing was loaded.
		if(members.size()>0){
			Intent intent=new Intent(HwGroupMembersActivity.this,HwGroupIntroduceActivity.class);
			// Members is an ArrayList, so the cast selects the Serializable overload of putExtra.
			intent.putExtra("members",(Serializable)members);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
}
