/*
 * Lists the current user's notices in a swipe-to-delete list. They are loaded through
 * MineNoticePresenter, which reports back via showContacts. notices is the one list shared by the
 * adapter, the delete and clear actions and the EventBus handler. refreshList must run after every
 * change to it, switching between the content and empty views and updating the adapter. Tapping a
 * notice marks it read and opens a screen chosen by its type code, and notices posted on EventBus
 * are inserted at the top. Pausing resets the new-notice count, and destroying the screen has the
 * presenter mark notices read and clear them.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.activities.album.AlbumCommentActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.activities.live.LiveCommentActivity;
import com.galvivan.adapter.NoticeAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.DeleteListView;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.ContactItem;
import com.galvivan.entity.LiveInfo;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.presenters.message.MineNoticePresenter;
import com.galvivan.presenters.message.callback.ContactListCallback;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知管理页面
 */
public class MineNoticeManageActivity extends Activity implements View.OnClickListener, ContactListCallback {

	private Button backButton;//返回按钮
	private Button rightButton;//右边按钮
	private DeleteListView listView;//通知列表（可删除）
	private List<ContactItem> notices;//通知列表
	private NoticeAdapter adapter;//适配器
	private SwipeMenuCreator menuCreator;//滑动菜单
	private EasyLayerFrameLayout layerLayout;
	
	private MineNoticePresenter messagePresenter;
	
	private View.OnClickListener refreshListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Reloads notices for the current user; the results arrive in showContacts.
			messagePresenter.loadNotices(AppApplication.currentUser.getUserId(), MineNoticeManageActivity.this);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_minenoticemanage_main);
		initViews();
		bindListeners();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mine_notice_back:
			finish();
			break;
		case R.id.btn_mine_notice_right:
			// The clear confirmation is only built when notices is non-empty. Its right button
			// empties the local list and refreshes first, then asks the presenter to remove the
			// stored notices.
			if(notices.size()!=0){
				LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(this);
				dialog.setButtonTexts("取消", "清空");
				dialog.setMessage("确定清空所有通知吗?");
				dialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener(){
					@Override
					public void onClickRight() {
						notices.clear();
						refreshList();
						messagePresenter.removeNotice(AppApplication.currentUser.getUserId());
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void showContacts(List<ContactItem> dbList) {
		// An empty result leaves the current notices untouched rather than clearing them.
		// Otherwise the list is rebuilt, skipping items with empty content; for example, 3 rows
		// with one empty-content row give 2 notices.
		if(dbList.size() > 0) {
			notices.clear();
			for(int i=0;i<dbList.size();i++){
				if(!"".equals(dbList.get(i).getContent())){
					notices.add(dbList.get(i));
				}
			}
		}
		refreshList();
	}
	
	private void refreshList(){
		// The adapter is created only once, over the same notices list, so later changes need only
		// notifyDataSetChanged. The menu creator is set before setAdapter so that rows get the
		// delete item.
		if(notices.size() > 0) {
			layerLayout.showContent();
		}else {
			layerLayout.showNoDataView();
		}
		
		if(adapter == null) {
			adapter = new NoticeAdapter(this, notices);
			listView.setMenuCreator(menuCreator);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// Refreshing before the first load shows the empty view until showContacts arrives.
		// initViews must already have run, since this uses the presenter, list and layout it
		// creates.
		refreshList();
		messagePresenter.loadNotices(AppApplication.currentUser.getUserId(), this);
		
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Swipe delete passes the item to updateNotice, then removes it locally. The menu
				// has one item, so index is not checked, and returning false lets the list close
				// the menu.
				ContactItem contactItem = notices.get(position);
				messagePresenter.updateNotice(contactItem);
				notices.remove(position);
				refreshList();
				return false;
			}
		});
		 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactItem item = notices.get(position);
				// Marks the item read (state 1) locally and refreshes, then passes it to addNotice
				// before navigating.
				item.setReadState(1);
				refreshList();
				messagePresenter.addNotice(item);
				// Types 1, 2, 6 and 7 open audio playback with a one-item play list. Types 6 and 7
				// set audio type 1 with replay; types 1 and 2 set type 0.
				if(item.getType() ==1 || item.getType() ==2 || item.getType()==6 || item.getType() ==7){
					Intent intent = new Intent();
					AudioItem audioItem = new AudioItem();
					audioItem.setAudioId(item.getTargetId());
					if(item.getType()!=6 && item.getType()!=7)
						audioItem.setType(0L);
					else {
						audioItem.setType(1L);
						audioItem.setReplay(true);
					}
					ArrayList<AudioItem> fList = new ArrayList<AudioItem>();
					fList.add(audioItem);
					intent.setClass(MineNoticeManageActivity.this,AudioPlayActivity.class);
					intent.putExtra("playList",fList);
					intent.putExtra("audio",audioItem);
					startActivity(intent);				  
				}
				else if(item.getType() ==3 || item.getType() ==4 || item.getType() ==5 || item.getType()==8 || item.getType() ==9 || item.getType()==10){
					Intent intent = new Intent();
					AudioItem audioItem = new AudioItem();
					audioItem.setAudioId(item.getTargetId());
					if(item.getType()!=8 && item.getType()!=9 && item.getType()!=10)
						audioItem.setType(0L);
					else {
						audioItem.setType(1L);
						audioItem.setReplay(true);
					}
					new ArrayList<AudioItem>().add(audioItem);
					intent.setClass(MineNoticeManageActivity.this,CommentAudioActivity.class);
					intent.putExtra("audio",audioItem);
					startActivity(intent);					  
				}
				else if(item.getType() ==14 || item.getType() ==15 ){
					Intent intent = new Intent();
					LiveInfo live = new LiveInfo();
					live.setLiveId(item.getTargetId());
					intent.setClass(MineNoticeManageActivity.this, LiveBroadcastActivity.class);
					intent.putExtra("live", live);
					startActivity(intent);
				}
				else if(item.getType() ==11 || item.getType() ==12 || item.getType()==13){
					Intent intent = new Intent();
					Album album = new Album();
					album.setType(2L);
					album.setAlbumId(item.getTargetId());
					album.setFromNotice(true);
					intent.setClass(MineNoticeManageActivity.this, AlbumCommentActivity.class);
					intent.putExtra("album", album);
					startActivity(intent);		  
				}
				else if(item.getType() ==16 || item.getType() ==17 || item.getType()==18){
					Intent intent = new Intent();
					LiveInfo live = new LiveInfo();
					live.setLiveId(item.getTargetId());
					live.setPageType(2L);
					intent.setClass(MineNoticeManageActivity.this, LiveCommentActivity.class);
					intent.putExtra("live", live);
					startActivity(intent);		  
				}
				
				
			}
		});
	}
	
	private void initViews(){
		backButton = findViewById(R.id.btn_mine_notice_back);
		rightButton = findViewById(R.id.btn_mine_notice_right);
		listView = findViewById(R.id.lv_mine_notice);
		layerLayout = findViewById(R.id.efl_mine_notice);
		messagePresenter=new MineNoticePresenter(this);
		notices = new ArrayList<ContactItem>();
		// Each row's swipe menu has one red delete item, 68dp wide, converted to pixels for the
		// current screen density.
		menuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				item.setWidth(DensityUtil.dip2px(MineNoticeManageActivity.this, 68.0F));
				item.setTitle("删除");
				item.setTitleSize(16);
				item.setTitleColor(Color.WHITE);
				menu.addMenuItem(item);
			}
		};
	}
	
	/**
	 * A ContactItem posted on EventBus arrives on the main thread and goes to the top of the list;
	 * null posts are ignored. It also resets the new-notice count and asks the home news tab to
	 * refresh.
	 */
	public void onEventMainThread(ContactItem contactItem){
		if (contactItem != null) {
			notices.add(0, contactItem);
			refreshList();
			AppConfig.newNoticeCount=0;
			EventBus.getDefault().post(new RefreshEvent("MainPage_NewsFragment"));//通知首页刷新
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Resets the global new-notice count every time the screen pauses, not only when it is
		// destroyed.
		AppConfig.newNoticeCount=0;
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops events from reaching the screen while the presenter marks
		// notices read and clears them.
		EventBus.getDefault().unregister(this);
		messagePresenter.readNotice(AppApplication.currentUser.getUserId());
		messagePresenter.clearNotices();
		super.onDestroy();
	}
}
