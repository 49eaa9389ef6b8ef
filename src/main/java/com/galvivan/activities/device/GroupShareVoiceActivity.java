/*
 * Lists the voices shared to the current device's group, 15 per page, with pull to refresh, load
 * more, swipe to delete and tap to play. FrameBaseActivity drives the setup: setUseSocketAndInit
 * reads the group and the voice count for HomePageActivity.serialNum from the DAOs and creates the
 * presenter, onCreateTitleView builds the header with the player, onCreateSuccessView builds the
 * list, and loadMainRun requests a page. The presenter answers through this object's callbacks.
 * success with a list fills or extends groupVoicesList, and the no-argument success removes the
 * row whose index was saved when the delete was requested. The fields page, position and isDelete
 * carry state between the requests and these callbacks. HomePageActivity.playPermis gates playing
 * and deleting.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.DeviceDownloadEvent;
import com.galvivan.entity.GroupInfo;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.adapter.DeviceShareVoiceAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.customview.DeleteListView;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.device.PlayerCallback;
import com.galvivan.customview.dialog.NoTitleOneButtonDialog;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.models.callback.ResultCallback;
import com.galvivan.presenters.callback.PagedVoiceCallback;
import com.galvivan.presenters.device.HwGroupVoiceListPresenter;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 硬件群分享声音界面
 */
public class GroupShareVoiceActivity extends FrameBaseActivity implements PlayerCallback, ResultCallback, PagedVoiceCallback {

	/** 返回按钮 */
	private Button btn_back;
	/** 标题 */
	private TextView tv_titlename;
	/** 群分享列表 */
	private DeleteListView dlv_device_groupshare;
	/** 刷新组件 */
	private PullToRefreshLayout refresh_device_groupshare;
	/** 侧滑菜单 */
	private SwipeMenuCreator creator;
	/** 音频数据源 */
	private List<AudioItem> groupVoicesList = new ArrayList<AudioItem>();
	/** 硬件群分享的音频数据DAO */
	private VoiceDao hwGroupVoiceDao;
	/** 硬件群分享的音频列表适配器 */
	private DeviceShareVoiceAdapter groupShareVoiceAdapter;
	/** 总的数据条数 */
	private int allCount;
	/** 总的页数 */
	private int pageSize = 1;
	/** 声音播放器 */
	private DevicePlayerViewLinearLayout pv_common_player;
	/**
	 * Kept as a field so onDestroy can remove the pending dialog-dismiss task from the handler.
	 */
	private Runnable runnable;
	/** 无权限提示框 */
	private NoTitleOneButtonDialog noTitleOneButtonDialog;
	/** 硬件群组 */
	private GroupInfo group;
	private GroupDao hwGroupDao;
	private int page = 1;
	private HwGroupVoiceListPresenter hwGroupVoiceListPresenter;
	/**
	 * Set when a delete is requested and not cleared anywhere here; while it is true, loadMainRun
	 * makes no request.
	 */
	private boolean isDelete;
	/**
	 * Index of the row chosen for deletion, which success() removes.
	 */
	private int position;

	@Override
	protected void setUseSocketAndInit() {
		// Paired with EventBus.getDefault().unregister(this) in onDestroy.
		EventBus.getDefault().register(this);
		hwGroupDao = GroupDao.getInstance(this);
		hwGroupVoiceDao = VoiceDao.getInstance(this);
		// The count comes from the local DAO for the current device serial and user, not from the
		// server.
		allCount = hwGroupVoiceDao.queryCount(HomePageActivity.serialNum, AppApplication.userInfo.getUserId());
		// 每页的数据条数为15
		pageSize = (allCount / 15);
		if (allCount % 15 != 0) {
			pageSize = allCount / 15 + 1;
		}
		// The group may be null, in which case loadMainRun shows the empty state instead of
		// requesting.
		group = hwGroupDao.queryGroup(HomePageActivity.serialNum, AppApplication.userInfo.getUserId());
		hwGroupVoiceListPresenter = new HwGroupVoiceListPresenter(this, group);

		// Sets up the icon and text that the base class's load page shows when there is no data.
		loadPage.btn_noData.setVisibility(View.GONE);
		loadPage.rl_nodata.setVisibility(View.GONE);
		loadPage.iv_getDataError.setImageResource(R.drawable.icon_public_novoice);
		loadPage.tv_getDataError.setText("暂无群分享声音");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The adapter is null until onCreateSuccessView has run, so it is checked first.
		if (groupShareVoiceAdapter != null) {
			groupShareVoiceAdapter.refreshState();
		}
		pv_common_player.refreshVrAnimation();
	}

	/** 子类直接获取数据网络请求 */
	@Override
	protected void loadMainRun() {
		if (isDelete) {
			return;
		}
		if (group != null) {
			// The first load passes true for the fourth argument, while pull refresh and load more
			// in initEvent pass false.
			hwGroupVoiceListPresenter.getGroupVoiceList(AppApplication.userInfo.getUserId(), group, page, true, this);
		} else {
			showPageState(FrameLoadLayout.PageState.empty);
		}
	}

	@Override
	public Activity setActivityName() {
		return this;
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflate) {
		View headerViews = inflate.inflate(R.layout.layout_device_header, null, false);
		tv_titlename = headerViews.findViewById(R.id.tv_header_title);
		tv_titlename.setVisibility(View.VISIBLE);
		pv_common_player = headerViews.findViewById(R.id.pv_common_player);
		pv_common_player.setCallback(this);
		btn_back = headerViews.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupShareVoiceActivity.this.finish();
			}
		});
		tv_titlename.setText("分享到群组的声音");

		int assignHeight = DensityUtil.dip2px(this, 48f);
		headerViews.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, assignHeight));
		return headerViews;
	}

	/** 初始化播放器 */
	private void initPlayer() {
		// This takes effect only when the audio currently playing is in this list and the static
		// player type is 5. The static playlist is then pointed at this same list object, so later
		// additions and removals show through it.
		if (AppConfig.currentAudio != null && groupVoicesList.contains(AppConfig.currentAudio)
				&& DevicePlayerViewLinearLayout.playerType == 5) {
			DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) groupVoicesList;
			DevicePlayerViewLinearLayout.playListName = "";
		}
	}

	@Override
	protected View onCreateSuccessView() {
		View deviceGroupDetailView = View.inflate(this, R.layout.activity_device_groupsharevoice, null);
		refresh_device_groupshare = deviceGroupDetailView.findViewById(R.id.refresh_device_groupshare);
		dlv_device_groupshare = deviceGroupDetailView.findViewById(R.id.dlv_device_groupshare);
		// Each row's swipe menu gets a single item built here. Its clicks are handled in
		// initEvent, where the item index is not looked at.
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem del_item = new SwipeMenuItem(GroupShareVoiceActivity.this.getApplicationContext());
				del_item.d(R.color.color_ff3b2f);
				del_item.a("删除");
				del_item.b(Color.parseColor("#ffffff"));
				del_item.a(16);
				del_item.e(DensityUtil.dip2px(GroupShareVoiceActivity.this, 68f));
				menu.a(del_item);
			}
		};
		// 初始化数据
		initData();
		initEvent();

		// A playPermis of 0 shows a no-permission dialog. Only the second runnable, which cancels
		// the dialog, is posted, replacing the first one in the field, and it runs after 3000 ms
		// on the base class's handler.
		if (HomePageActivity.playPermis == 0) {
			noTitleOneButtonDialog = new NoTitleOneButtonDialog(this);
			noTitleOneButtonDialog.show("你还没有播放音乐的权限哦");
			runnable = new Runnable() {
				@Override
				public void run() {
					if (noTitleOneButtonDialog != null) {
						noTitleOneButtonDialog.dismiss();
					}
				}
			};

			runnable = new Runnable() {
				@Override
				public void run() {
					if (noTitleOneButtonDialog != null) {
						noTitleOneButtonDialog.cancel();
					}
				}
			};
			handler.postDelayed(runnable, 3000);
		}
		return deviceGroupDetailView;
	}

	private void initEvent() {
		refresh_device_groupshare.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Resetting to page 1 makes success() clear the list and replace it with the
				// response.
				page = 1;
				hwGroupVoiceListPresenter.getGroupVoiceList(AppApplication.userInfo.getUserId(), group, page, false, GroupShareVoiceActivity.this);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page number is raised before the request, and it is not compared with
				// pageSize here.
				page = page + 1;
				hwGroupVoiceListPresenter.getGroupVoiceList(AppApplication.userInfo.getUserId(), group, page, false, GroupShareVoiceActivity.this);
			}
		});

		dlv_device_groupshare.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				if (HomePageActivity.playPermis == 0) {
					return false;
				}
				// Guards against a position with no matching voice in the list.
				if (position >= groupVoicesList.size()) {
					return false;
				}
				isDelete = true;
				hwGroupVoiceListPresenter.delGroupVoice(group, groupVoicesList.get(position), GroupShareVoiceActivity.this);
				// success() reads this index to remove the deleted row from the list.
				GroupShareVoiceActivity.this.position = position;
				return false;
			}
		});

		dlv_device_groupshare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without play permission, tapping a row does nothing.
				if (HomePageActivity.playPermis != 0) {
					groupShareVoiceAdapter.onClick(position, view);
				}
			}
		});
	}

	/** 初始化数据 */
	private void initData() {
		// listview设置适配器获取显示数据
		groupShareVoiceAdapter = new DeviceShareVoiceAdapter(this, groupVoicesList);
		dlv_device_groupshare.setMenuCreator(creator);
		dlv_device_groupshare.setAdapter(groupShareVoiceAdapter);
		initPlayer();
	}

	// 刷新界面数据
	@Override
	protected void refreshOrLoadView() {
		groupShareVoiceAdapter.refreshState();
		groupShareVoiceAdapter.notifyDataSetChanged();
	}

	@Override
	public void loading() {
	}

	@Override
	public void success() {
		// If the deleted voice is the one currently loaded in a type 5 player, the playing flag is
		// cleared and the player animation refreshed before the row is removed.
		if (groupVoicesList.get(position).equals(AppConfig.currentAudio) && AppConfig.currentAudio.getPlayerType() == 5) {
			AppConfig.isPlaying = false;
			pv_common_player.refreshVrAnimation();
		}
		// This removes by index, so it relies on position still matching the row that was deleted.
		groupVoicesList.remove(position);
		groupShareVoiceAdapter.refreshState();
		showPageState(checkData(groupVoicesList));
		Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void failed(int errorCode, String msg) {
		// The check is an exact match on the server's message text; any other message shows the
		// generic failure toast.
		if (msg.equals("非主控不能删除群声音")) {
			Toast.makeText(this, "你不能删除其他群成员分享的声音哦", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void success(List<AudioItem> data, int allcount) {
		// Page 1 replaces the list content, while later pages append to it.
		if (page == 1) {
			if (data != null && !data.isEmpty()) {
				groupVoicesList.clear();
				List<AudioItem> trueData = new ArrayList<AudioItem>();
				for (int i = 0; i < data.size(); i++) {
					data.get(i).setShareStatus(1L);
					// 状态为2的声音不显示
					if (data.get(i).getStatus() != 2L) {
						trueData.add(data.get(i));
					}
				}
				// If the server returned items but every one had status 2, the empty state is
				// shown. For example, 15 returned items with 2 at status 2 leave 13 rows.
				if (trueData.size() > 0) {
					groupVoicesList.addAll(trueData);
					showPageState(FrameLoadLayout.PageState.success);
					if (refresh_device_groupshare != null) {
						refresh_device_groupshare.refreshFinish(0);
					}
					// pageSize comes from the local count read at setup, not from the allcount
					// passed to this callback.
					dlv_device_groupshare.updatePageState(page, pageSize);
				} else {
					showPageState(FrameLoadLayout.PageState.empty);
					if (refresh_device_groupshare != null) {
						refresh_device_groupshare.refreshFinish(1);
					}
				}
			} else if (data != null && data.isEmpty()) {
				showPageState(FrameLoadLayout.PageState.empty);
				if (refresh_device_groupshare != null) {
					refresh_device_groupshare.refreshFinish(1);
				}
			} else {
				// A null list on page 1 is treated as an error rather than as empty.
				if (refresh_device_groupshare != null) {
					refresh_device_groupshare.refreshFinish(1);
				}
				showPageState(FrameLoadLayout.PageState.error);
			}
		} else {
			if (data != null) {
				for (AudioItem info : data) {
					// Later pages mark every item as shared but, unlike page 1, do not filter out
					// status 2.
					info.setShareStatus(1L);
				}
				groupVoicesList.addAll(data);
				// Re-run so the static playlist is attached if the current audio arrived in this
				// page.
				initPlayer();
				dlv_device_groupshare.updatePageState(page, pageSize);
				refresh_device_groupshare.loadmoreFinish(0);
				groupShareVoiceAdapter.refreshState();
			}
		}
	}

	@Override
	public void failed(String msg) {
	}

	@Override
	public void update(boolean isSuccess) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (handler != null) {
			// Removes the pending dialog task so it cannot run after the screen is gone.
			handler.removeCallbacks(runnable);
		}
		// Releases the header player created in onCreateTitleView.
		pv_common_player.release();
	}

	@Override
	public void startPlayState() {
		if (groupShareVoiceAdapter != null) {
			groupShareVoiceAdapter.refreshState();
		}
	}

	@Override
	public void controlState(int isPlaying) {
		if (groupShareVoiceAdapter != null) {
			groupShareVoiceAdapter.refreshState();
		}
	}

	@Override
	public void voiceListChange(List<AudioItem> audioItems) {

	}

	public void onEventMainThread(DeviceDownloadEvent event) {
		// Reloads from page 1, only for this device, action 1 and voice type 5.
		if (event.getSerialNum().equals(HomePageActivity.serialNum) && event.getAction() == 1
				&& event.getVoiceType() == 5L) {
			// Resetting the page makes success() treat the response as a first page and replace
			// the list.
			page = 1;
			hwGroupVoiceListPresenter.getGroupVoiceList(AppApplication.userInfo.getUserId(), group, page, true, this);
		}
	}
}
