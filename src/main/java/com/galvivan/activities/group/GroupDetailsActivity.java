/*
 * Shows one group's voices in a fragment and links to the group's members, its discussion and the
 * add-voice screen, each opened with the same group from the "group" extra. onCreate reads the
 * group, hands it to presenter.save, builds the views and then attaches the click listeners. The
 * voice fragment receives the group and the comment icon view. When the discussion returns
 * RESULT_OK, its result is passed on to this screen's caller and this screen finishes.
 */
package com.galvivan.activities.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.activities.group.fragment.GroupVoiceListFragment;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.presenters.voice.RecordSaver;

/**
 * 群组详情页面: the group's voices, with entries to its members, its discussion and adding a
 * voice. Expects the "group" extra.
 */
public class GroupDetailsActivity extends FragmentActivity implements View.OnClickListener {
	private Button btnBack, btnGroupData, btnAddVoice;
	private GroupInfo group;
	private GroupVoiceListFragment voiceListFragment;
	private RecordSaver presenter;
	/**
	 * Set true once the voice fragment is added, so a later setFragment call only shows it and
	 * does not add a second copy.
	 */
	private boolean hasAdd;
	private RelativeLayout discussLayout;
	private ImageView iv_group_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Dropping the saved fragment state before super.onCreate keeps the support library
			// from restoring the old fragment. initView then adds a fresh one, so a recreated
			// screen ends up with a single voice list.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);

		presenter = new RecordSaver(this);
		// The group must be read before save and initView, which both use it.
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		presenter.save(group);
		initView();
		initListener();
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		btnGroupData.setOnClickListener(this);
		btnAddVoice.setOnClickListener(this);
		discussLayout.setOnClickListener(this);
	}

	private void initView() {
		btnBack = findViewById(R.id.btn_group_back);
		btnGroupData = findViewById(R.id.btn_group_deco);
		TextView text = findViewById(R.id.tv_group_title);
		btnAddVoice = findViewById(R.id.btn_group_detail_add_voice);
		discussLayout = findViewById(R.id.linear_group_detail_to_discuss);
		iv_group_comment = findViewById(R.id.iv_group_comment);
		text.setText(group.getGroupName());
		voiceListFragment = new GroupVoiceListFragment();
		voiceListFragment.setGroup(group);
		voiceListFragment.setTipImage(iv_group_comment);
		// The fragment gets its group and icon before it is added, so they are in place when the
		// transaction commits.
		setFragment(voiceListFragment);

		// The comment icon shows while the group has unread discussion messages.
		if (group.getNewCount() > 0) {
			iv_group_comment.setVisibility(View.VISIBLE);
		} else {
			iv_group_comment.setVisibility(View.GONE);
		}
	}

	/*
	 * 显示Fragment
	 */
	private void setFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!hasAdd) { // 如果还没有添加
				transaction.add(R.id.fl_group_fragment, voiceListFragment);
				hasAdd = true;
			}
			transaction.show(fragment);
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_back: // 返回
			finish();
			break;
		case R.id.btn_group_deco: // 群组成员
			Intent intent = new Intent(GroupDetailsActivity.this,
					GroupMembersActivity.class);
			intent.putExtra("group", group);
			// onActivityResult acts only on 103, so whatever the members screen returns under 102
			// leaves this screen unchanged.
			startActivityForResult(intent, 102);
			break;
		case R.id.linear_group_detail_to_discuss:
			// The stored unread count of the group is cleared before the discussion opens.
			String[] keys = new String[] { "newMessage" };
			String[] values = new String[] { "0" };
			GroupInfoDao.getInstance(this).update(keys, values, group.getGroupId() + "");

			// The icon is hidden at once, without waiting for the discussion to return.
			iv_group_comment.setVisibility(View.GONE);
			Intent intent0 = new Intent(GroupDetailsActivity.this,
					GroupDiscussActivity.class);
			intent0.putExtra("group", group);
			startActivityForResult(intent0, 103);
			break;
		case R.id.btn_group_detail_add_voice: // 添加声音
			Intent intent2 = new Intent(GroupDetailsActivity.this,
					AddVoiceActivity.class);
			intent2.putExtra("group", group);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The discussion closes with RESULT_OK when the group is gone; this screen closes too.
		if (requestCode == 103) {
			// The icon is hidden on every return from the discussion, whatever the result code.
			iv_group_comment.setVisibility(View.GONE);
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
