/*
 * Shows the audio items of the album passed in the intent under "album", lets the user tick them
 * and asks the device to add the ticked ones to the custom play list. Items load 20 per page
 * through LocalAlbumVoiceListPresenter, and getLocalAlbumVoiceList either replaces the list (page
 * 1) or appends to it (later pages). groupAudiolist is the state shared by the adapter, the click
 * handlers and both presenter callbacks, and count tracks how many items are ticked. Pressing add
 * sends the ticked items to ControlCustomListPresenter, and a non-empty success list in
 * getAddVoiceState returns the user to CustomPlayActivity.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.BulkoperateInterface;
import com.galvivan.presenters.device.ControlCustomListPresenter;
import com.galvivan.presenters.device.LocalAlbumVoiceListInterface;
import com.galvivan.presenters.device.LocalAlbumVoiceListPresenter;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener and as the callback target of both presenters, which each
 * receive this activity twice.
 */
public class LocalAlbumAddDetailActivity extends FrameBaseActivity
	implements View.OnClickListener, BulkoperateInterface, LocalAlbumVoiceListInterface {

	private Button btn_back;
	private View contentView;
	private TextView tv_header_title, tv_groupaudio_allselect, tv_groupaudio_selectcount, tv_groupaudio_positionadd;
	private RelativeLayout rl_selectbottom;
	private PullToRefreshLayout refresh_view;
	private PullableListView lv_groupaudio_list;
	private DevicePlayerViewLinearLayout pv_common_player;

	/**
	 * Ticked-item count shown as "已选N项"; item clicks and later pages recount it over the whole
	 * list, while select-all counts only the items it changes.
	 */
	private int count;
	/**
	 * isAllSelect is flipped by the select-all button and is also read when later pages arrive.
	 */
	private boolean isSelect, isAllSelect, isContains;
	/**
	 * Backing list of the adapter; every position captured by a row listener indexes into it.
	 */
	private List<AudioItem> groupAudiolist = new ArrayList<AudioItem>();
	private ListAdapter listAdapter;
	/**
	 * Rebuilt on each add press and handed to the add request.
	 */
	private List<AudioItem> chooseList;
	private Album album;

	private LocalAlbumVoiceListPresenter localAlbumVoiceListPresenter;

	private ControlCustomListPresenter controlListVoicePresenter;

	/**
	 * 1-based index of the last requested page. It is raised before a load-more request and
	 * lowered again by requestFail.
	 */
	private Long page = 1L;
	/**
	 * Total page count, computed only when page 1 arrives.
	 */
	private int allPage = 1;

	@Override
	public Activity setActivityName() {
		return this;
	}

	@Override
	protected void setUseSocketAndInit() {
		// initView and every list request dereference album, so this extra must be present and
		// this method must run before onCreateSuccessView.
		this.album = (Album) getIntent().getSerializableExtra("album");
		localAlbumVoiceListPresenter = new LocalAlbumVoiceListPresenter(this, this);
		controlListVoicePresenter = new ControlCustomListPresenter(this, this);
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		View headerTitleView = inflater.inflate(R.layout.layout_device_header, null, false);
		// Header height of 48dp converted to pixels for the current screen density.
		int density = DensityUtil.dip2px(this, 48.0F);
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, density);
		headerTitleView.setLayoutParams(bodyParams);
		pv_common_player = headerTitleView.findViewById(R.id.pv_common_player);
		pv_common_player.refreshVrAnimation();
		tv_header_title = headerTitleView.findViewById(R.id.tv_header_title);
		tv_header_title.setVisibility(View.VISIBLE);
		tv_header_title.setText("添加本地专辑至自定义播放");
		btn_back = headerTitleView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		return headerTitleView;
	}

	@Override
	protected View onCreateSuccessView() {
		contentView = View.inflate(this, R.layout.fragment_device_addalbum, null);
		// Logs the component name of every activity held in AppApplication.activityList.
		for (Activity activity : AppApplication.activityList) {
			Log.d("LocalAlbumAddDetailActi",activity.getComponentName().toString());
		}
		// initView must come first because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();
		return contentView;
	}

	@Override
	protected void refreshOrLoadView() {

	}

	private void initEvent() {
		tv_groupaudio_allselect.setOnClickListener(this);
		tv_groupaudio_positionadd.setOnClickListener(this);

		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down is cancelled on the list in initView, so this only closes the
				// indicator and requests nothing.
				refresh_view.loadMoreFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Raising page first makes the reply take the append branch of
				// getLocalAlbumVoiceList.
				page++;
				// Page size 20, the same divisor used to compute allPage.
				localAlbumVoiceListPresenter.loadLocalAlbumVoiceList(AppApplication.userInfo.getUserId(), HomePageActivity.serialNum, album.getAlbumId(),
					page, 20L);
			}
		});
	}

	private void initData() {
		// Converts the Long page to an int through a string, so page 1 becomes 1.
		lv_groupaudio_list.setPageInfo(Integer.parseInt("" + page), allPage);

		chooseList = new ArrayList<AudioItem>();
		listAdapter = new ListAdapter();
		lv_groupaudio_list.setAdapter(listAdapter);
	}

	private void initView() {
		refresh_view = contentView.findViewById(R.id.refresh_view);
		lv_groupaudio_list = contentView.findViewById(R.id.lv_groupaudio_list);
		lv_groupaudio_list.setCancelPullDown(true);
		tv_groupaudio_allselect = contentView.findViewById(R.id.tv_groupaudio_allselect);
		tv_groupaudio_selectcount = contentView.findViewById(R.id.tv_groupaudio_selectcount);
		tv_groupaudio_positionadd = contentView.findViewById(R.id.tv_groupaudio_positionadd);
		rl_selectbottom = contentView.findViewById(R.id.rl_selectbottom);
		// The bottom selection bar is shown only for album type 2.
		if (this.album.getAlbumType() != 2L) {
			rl_selectbottom.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.tv_groupaudio_allselect:
			// Flips the button label between "取消" and "全选".
			isAllSelect = !isAllSelect;
			tv_groupaudio_allselect.setText(isAllSelect ? "取消" : "全选");
			count = 0;
			for (int i = 0; i < groupAudiolist.size(); i++) {
				// Only items that are not pre-existing and have status 2 or 5 are touched. For
				// example, with one pre-existing item, one item of status 3 and two of status 2,
				// selecting all ticks two items and count becomes 2.
				if (!groupAudiolist.get(i).isPreExist()) {
					if (groupAudiolist.get(i).getStatus() == 2L || groupAudiolist.get(i).getStatus() == 5L) {
						if (isAllSelect) {
							groupAudiolist.get(i).setSelected(true);
							count++;
						} else {
							// When clearing, count stays 0 for every item that gets unticked.
							count = 0;
							groupAudiolist.get(i).setSelected(false);
						}
					}

				}
			}
			tv_groupaudio_selectcount.setText("已选" + count + "项");
			listAdapter.notifyDataSetChanged();
			break;

		case R.id.tv_groupaudio_positionadd:
			if (count == 0) {
				// When nothing is ticked, this checks whether any item is still addable, to choose
				// between the "nothing chosen" and "all already added" toasts.
				boolean notAllSelect = false;
				for (int i = 0; i < groupAudiolist.size(); i++) {
					if (!groupAudiolist.get(i).isPreExist()) {
						notAllSelect = true;
					}
				}
				if (notAllSelect) {
					ToastUtil.show(this, "还没有选择音乐哦");
				} else{
					ToastUtil.show(this, "声音已经全部添加了");
				}
			} else {
				// Ticked items are collected in list order, their flags are cleared and count is
				// reset before the request is sent, so the rows show unticked whatever the
				// outcome.
				chooseList.clear();
				for (int i = 0; i < groupAudiolist.size(); i++) {
					if (groupAudiolist.get(i).isSelected()) {
						groupAudiolist.get(i).setSelected(false);
						chooseList.add(groupAudiolist.get(i));
					}
				}
				count = 0;
				tv_groupaudio_selectcount.setText("已选" + count + "项");
				listAdapter.notifyDataSetChanged();

				// The outcome comes back through getAddVoiceState or bulkOperateFail.
				controlListVoicePresenter.setAddListVoiceModel(AppApplication.userInfo.getUserId(), HomePageActivity.serialNum, chooseList);
			}
			break;
		}
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return groupAudiolist != null ? groupAudiolist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(LocalAlbumAddDetailActivity.this, R.layout.itemview_device_custom_play_list_add, null);
				holder.tv_voicename = convertView.findViewById(R.id.tv_item_groupaudio_voicename);
				holder.tv_voicelength = convertView.findViewById(R.id.tv_item_groupaudio_voicelength);
				holder.cb_select_status = convertView.findViewById(R.id.cb_item_select_status);
				holder.rl_customplauadd_item = convertView.findViewById(R.id.rl_customplauadd_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AudioItem soundInfo = groupAudiolist.get(position);
			// Pre-existing items get the disabled checkbox drawable and a disabled row.
			if (soundInfo.isPreExist()) {
				holder.cb_select_status.setSelected(true);
				Drawable drawable = getResources().getDrawable(R.drawable.bg_customplay_disableselect);
				holder.cb_select_status.setButtonDrawable(drawable);
				holder.rl_customplauadd_item.setEnabled(false);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.icon_device_custom_play_list_select);
				holder.cb_select_status.setButtonDrawable(drawable);
				holder.cb_select_status.setSelected(false);
				holder.rl_customplauadd_item.setEnabled(true);
			}
			// This status check runs last and sets the row's enabled state. A pre-existing item
			// with status 2 or 5 therefore ends up enabled, and any other status disables the row.
			if (soundInfo.getStatus() == 2L || soundInfo.getStatus() == 5L) {
				holder.rl_customplauadd_item.setEnabled(true);
				holder.tv_voicename.setTextColor(getResources().getColor(R.color.color_black_333333));
			} else {
				holder.tv_voicename.setTextColor(getResources().getColor(R.color.text_lblack_999999));
				holder.rl_customplauadd_item.setEnabled(false);
			}
			holder.tv_voicename.setText(soundInfo.getContentName());
			// The tick comes from the AudioItem's selected flag, so selection survives row
			// recycling.
			holder.cb_select_status.setChecked(soundInfo.isSelected());
			holder.tv_voicelength.setText(TimeUtil.formatDuration(soundInfo.getDuration()));
			// A fresh listener bound to this position is attached on every bind.
			holder.rl_customplauadd_item.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}
	}

	class ViewHolder {

		private CheckBox cb_select_status;
		private TextView tv_voicename, tv_voicelength;
		private RelativeLayout rl_customplauadd_item;
	}

	class ItemClickListener implements View.OnClickListener {
		/**
		 * Row position captured when the row was bound.
		 */
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Toggles the item, then recounts the ticked items that are not pre-existing over the
			// whole list.
			isSelect = !groupAudiolist.get(position).isSelected();
			groupAudiolist.get(position).setSelected(isSelect);
			count = 0;
			for (int i = 0; i < groupAudiolist.size(); i++) {
				if (!groupAudiolist.get(i).isPreExist()) {
					if (groupAudiolist.get(i).isSelected()) {
						count++;
					}
				}
			}
			tv_groupaudio_selectcount.setText("已选" + count + "项");
			listAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * First load requests the current page, which is 1 at start.
	 */
	@Override
	protected void loadMainRun() {
		localAlbumVoiceListPresenter.loadLocalAlbumVoiceList(AppApplication.userInfo.getUserId(), HomePageActivity.serialNum,
				album.getAlbumId(), page, 20L);
	}

	/**
	 * 根据专辑ID获取专辑下的语音列表
	 */
	@Override
	public void getLocalAlbumVoiceList(List<AudioItem> audioList, Long Total) {
		// allPage is the ceiling of Total / 20. For example, Total 45 gives 2 with a remainder of
		// 5, so allPage is 3, and Total 40 gives 2.
		if (page == 1) {
			allPage = (int) (Total / 20L);
			if (Total % 20L != 0) {
				allPage = (int) (Total / 20L + 1);
			}
			// The list is replaced only when checkData reports success, and showPageState shows
			// the resulting state either way.
			FrameLoadLayout.PageState pageState = checkData(audioList);
			if (pageState == FrameLoadLayout.PageState.success) {
				groupAudiolist.clear();
				for (AudioItem soundInfo : audioList) {
					// Page-1 items all get source type 2, while later pages set it only on items
					// that are not pre-existing.
					soundInfo.setSourceType(2L);
				}
				groupAudiolist.addAll(audioList);
			}
			showPageState(pageState);
		} else{
			if (audioList != null && !audioList.isEmpty()) {
				groupAudiolist.addAll(audioList);
				for (AudioItem soundInfo : audioList) {
					if (!soundInfo.isPreExist()) {
						// Newly loaded items with status 2 or 5 follow the current select-all state,
						// so select-all also covers pages loaded after it was pressed.
						if (isAllSelect && (soundInfo.getStatus() == 2L || soundInfo.getStatus() == 5L)) {
							soundInfo.setSelected(true);
						} else{
							soundInfo.setSelected(false);
						}
						soundInfo.setSourceType(2L);
					}
				}
				// recount the selected items over the whole list
				count = 0;
				for (AudioItem soundInfo : groupAudiolist) {
					if (!soundInfo.isPreExist() && soundInfo.isSelected()) {
						count++;
					}
				}
				tv_groupaudio_selectcount.setText("已选" + count + "项");
				listAdapter.notifyDataSetChanged();
				refresh_view.loadMoreFinish(PullToRefreshLayout.SUCCEED);
				// Tells the list the current page and the total, so it knows whether more pages
				// remain.
				lv_groupaudio_list.setPageInfo(Integer.parseInt("" + page), allPage);
			} else{
				// A null or empty later page reports FAIL and leaves page at its raised value.
				refresh_view.loadMoreFinish(PullToRefreshLayout.FAIL);
			}
		}
	}

	@Override
	public void requestFail(int reqCode) {
		Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
		// Rolling page back makes the next load-more request the same page again. A failure on
		// page 1 only shows the toast.
		if (page > 1) {
			page--;
			refresh_view.loadMoreFinish(PullToRefreshLayout.FAIL);
		}
	}

	/**
	 * 添加语音状态
	 */
	@Override
	public void getAddVoiceState(String devCode, Long status, ArrayList<AudioItem> addSuccessList) {
		if (addSuccessList != null && !addSuccessList.isEmpty()) {
			for (int i = 0; i < addSuccessList.size(); i++) {
				// Matching relies on AudioItem's equals. Name and duration are copied from the
				// loaded list into the returned items.
				int indexOf = groupAudiolist.indexOf(addSuccessList.get(i));
				if (indexOf != -1) {
					addSuccessList.get(i).setContentName(groupAudiolist.get(indexOf).getContentName());
					addSuccessList.get(i).setDuration(groupAudiolist.get(indexOf).getDuration());
				}
			}
			// A null or empty success list produces no toast and no navigation.
			ToastUtil.show(this, "添加成功");
			backResult(addSuccessList);
		}
	}

	@Override
	public void getDeleteVoiceState(String devCode, Long status) {
	}

	private void backResult(ArrayList<AudioItem> reslutList) {
		Intent intent = new Intent(this, CustomPlayActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if CustomPlayActivity is already in the task, the
		// activities above it, including this one, are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void bulkOperateFail(int errorCode) {
		// Only a toast is shown; the selection was already cleared when add was pressed.
		ToastUtil.show(this, "网络请求失败");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the header player view when the activity is destroyed.
		if (pv_common_player != null) {
			pv_common_player.release();
		}
	}
}
