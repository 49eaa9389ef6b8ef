/*
 * Shows a group's voice list in a fragment. When the launching intent carries an audio path, it
 * also starts uploading that voice to the group. A spinning indicator runs until the
 * PublishCallback methods report the outcome. onCreate gives the group extra to the presenter
 * before initView builds the fragment and starts any upload. publishSucceed tells the fragment to
 * refresh. The header opens group info (request 101), the discussion (103) or the add-voice
 * picker, and an OK result from group info closes this screen.
 */
package com.galvivan.activities.device.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.activities.device.group.fragment.HwGroupVoiceListFragment;
import com.galvivan.activities.my.DraftListActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.models.publish.callback.PublishCallback;
import com.galvivan.presenters.device.HwGroupDetailsPresenter;

import java.util.ArrayList;

/**
 * 发布成功后，刷新下面的fragment
 */
public class HwGroupDetailsActivity extends FragmentActivity implements
		View.OnClickListener,PublishCallback{
	private Button btnBack, btnGroupData, btnAddVoice;
	private GroupInfo group;
	private HwGroupVoiceListFragment audioListFragment;
	private HwGroupDetailsPresenter presenter;
	/**
	 * Makes sure the fragment is added to the container once; later setFragment calls only show
	 * it.
	 */
	private boolean hasAdd;
	private LinearLayout linearRelease;
	private RelativeLayout linearLayout;
	private ImageView ivRelease;
	private Animation animation;
	public ImageView iv_group_comment;
	/**
	 * Set when the discussion screen (request 103) returns.
	 */
	public boolean isReturn=false;//标志从小组评论的页面回到小组的界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Drops saved fragment state before super.onCreate, so the support FragmentManager does
		// not restore an old fragment next to the new one that initView adds.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);

		presenter = new HwGroupDetailsPresenter(this,this);
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		// Reads the "group" extra, which initView then uses for the title, the fragment and the
		// role check.
		presenter.setGroupMemberList(group);
		initView();
		initListener();
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		btnGroupData.setOnClickListener(this);
		btnAddVoice.setOnClickListener(this);
		linearLayout.setOnClickListener(this);
	}

	private void initView() {
		btnBack = findViewById(R.id.btn_group_back);
		btnGroupData = findViewById(R.id.btn_group_deco);
		TextView text = findViewById(R.id.tv_group_title);
		btnAddVoice = findViewById(R.id.btn_group_detail_add_voice);
		linearLayout= findViewById(R.id.linear_group_detail_to_discuss);
		linearRelease = findViewById(R.id.linear_group_release);
		ivRelease = findViewById(R.id.iv_group_release);
		iv_group_comment= findViewById(R.id.iv_group_comment);
		animation= AnimationUtils.loadAnimation(this, R.anim.release_rotating);
		text.setText(group.getName());
		audioListFragment = new HwGroupVoiceListFragment();
		audioListFragment.setGroup(group);
		audioListFragment.setImageView(iv_group_comment);
		setFragment(audioListFragment);

		// Roles 2 and 3 show the comment icon; every other role hides it.
		if(group.getRole()==2||group.getRole()==3){
			iv_group_comment.setVisibility(View.VISIBLE);
		}else {
			iv_group_comment.setVisibility(View.GONE);
		}


		boolean publishSyncedVoice=getIntent().getBooleanExtra("publishSyncedVoice",false);
		String strPath=getIntent().getStringExtra("audioPath");
		String strName=getIntent().getStringExtra("audioName");
		int strLength=getIntent().getIntExtra("audioLength",0);
		String strDesc=getIntent().getStringExtra("audioDesc");
		ArrayList<String> picList= (ArrayList<String>) getIntent().getSerializableExtra("picList");

		VoiceUploadModel model=new VoiceUploadModel(this,this);

		// The synced path uploads the existing voice by its id, which defaults to 0 when absent.
		// In this branch the indicator starts whenever the flag is set.
		if(publishSyncedVoice){
			long voiceId=getIntent().getLongExtra("voiceId",0);
			if(!TextUtils.isEmpty(strPath)){
				model.uploadVoiceWithPics(group,null,strPath,voiceId,strName,
						strLength,strDesc,picList,true,2);
			}
			linearRelease.setVisibility(View.VISIBLE);
			//没有为当前动画指定插补器
			LinearInterpolator li=new LinearInterpolator();
			// A linear interpolator keeps the rotation at a steady speed.
			animation.setInterpolator(li);
			ivRelease.startAnimation(animation);
		}else {
			// The plain upload runs only when a path was passed. Both delete/record flags default
			// to false.
			if(!TextUtils.isEmpty(strPath)){
				boolean completeDeleteVoiceSource=getIntent().getBooleanExtra("completeDeleteVoiceSource",false);
				boolean galvivanRecord=getIntent().getBooleanExtra("galvivanRecord",false);
				model.uploadVoiceFile(group,null,strPath,strName,
						strLength,strDesc,picList,completeDeleteVoiceSource,galvivanRecord,2);
				linearRelease.setVisibility(View.VISIBLE);
				//没有为当前动画指定插补器
				LinearInterpolator li=new LinearInterpolator();
				animation.setInterpolator(li);
				ivRelease.startAnimation(animation);
			}
		}
	}

	/*
	 * 显示Fragment
	 */
	private void setFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// Only the first call adds the fragment; every call then shows and commits.
			if (!hasAdd) { // 如果还没有添加
				transaction.add(R.id.fl_group_fragment, audioListFragment);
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
		case R.id.btn_group_deco: // 小组信息
			Intent intent = new Intent(HwGroupDetailsActivity.this,
					HwGroupIntroduceActivity.class);
			intent.putExtra("group", group);
			startActivityForResult(intent, 101);
			break;
		case R.id.linear_group_detail_to_discuss:
			// Resets the group's local "newMessage" column to "0" for this user and hides the icon
			// before opening the discussion.
			String[] keys = new String[] { "newMessage" };
			String[] values = new String[] { "0" };
			GroupDao.getInstance(this).update(keys, values, group.getBaseInfo().getId(),
					AppApplication.instance.getUserId());

			iv_group_comment.setVisibility(View.GONE);
			Intent intent0 = new Intent(HwGroupDetailsActivity.this,
					HwGroupDiscussActivity.class);
			intent0.putExtra("from", "HwGroupDetailsActivity");
			intent0.putExtra("group", group);
			startActivityForResult(intent0, 103);

			break;
		case R.id.btn_group_detail_add_voice: // 添加声音
			Intent intent2 = new Intent(HwGroupDetailsActivity.this,
					HwAddVoiceActivity.class);
			intent2.putExtra("group", group);
			startActivity(intent2);
			break;
		}
	}


	@Override
	public void publishSucceed() {

		// Refreshes the list, then stops the indicator only if it is visible.
		audioListFragment.releaseSuccess();
		if(linearRelease.getVisibility()==View.VISIBLE){
			linearRelease.setVisibility(View.GONE);
			animation.cancel();
		}
	}

	@Override
	public void publishFail(int errorType) {
		// Type 1 stops the indicator and builds a dialog whose right button opens the draft list.
		if(errorType==1){//保存草稿
			if(linearRelease.getVisibility()==View.VISIBLE){
				linearRelease.setVisibility(View.GONE);
				animation.cancel();
			}
			LeftRightConfirmDialog confirmDialog=new LeftRightConfirmDialog(this);
			confirmDialog.setButtonTexts("我知道了", "去看看");
			confirmDialog.setMessage("啊呀，声音发布失败，小说已经帮你保存到草稿箱啦");
			confirmDialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onClickRight() {
					Intent intent=new Intent(HwGroupDetailsActivity.this, DraftListActivity.class);
					startActivity(intent);
				}
			});
		}else if(errorType==2){
			if(linearRelease.getVisibility()==View.VISIBLE){
				linearRelease.setVisibility(View.GONE);
				animation.cancel();
			}
			Toast.makeText(HwGroupDetailsActivity.this,"发布失败!",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void uploadProgress(int progress) {

	}

	public void md5CheckResult(int progress) {

	}

	@Override
	public void baiduIdentifyResult(String voiceContent) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from group info (101) closes this screen. Any result from the discussion
		// (103) marks the return and hides the comment icon.
		if(requestCode==101&&resultCode== RESULT_OK){
			finish();
		}
		if(requestCode==103){
			isReturn=true;
			iv_group_comment.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
