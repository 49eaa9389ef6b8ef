/*
 * Lists audio items for the current device in pages of 20, lets the user tick items that are not
 * yet added, and submits the ticked ones as a batch. setUseSocketAndInit creates the DAO and both
 * presenters, so it must run before loadMainRun, which requests page 1; later pages come from
 * pull-up load-more. Load results arrive in getDeviceDownloadList and failures in requestFail. The
 * add button passes chooseList to the custom-list presenter, whose getAddVoiceState hands the
 * items back to the calling activity, while bulkOperateFail restores their ticks. The field count
 * is shared by every selection path and gates the add button.
 */
package com.galvivan.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.device.CustomPlayActivity;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.VoiceDao;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.BulkoperateInterface;
import com.galvivan.presenters.device.ControlCustomListPresenter;
import com.galvivan.presenters.device.DeviceDownloadListInterface;
import com.galvivan.presenters.device.DeviceDownloadListPresenter;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddOfflineAudioFragment extends BaseNewFragment implements View.OnClickListener, BulkoperateInterface, DeviceDownloadListInterface {

	private View mContent;
	private PullToRefreshLayout refresh_view;

	private PullableListView lv_groupaudio_list;
	private TextView tv_groupaudio_allselect;
	private TextView tv_groupaudio_selectcount;
	private TextView tv_groupaudio_positionadd;
	/**
	 * Rows shown in the list and backing the adapter; page 1 replaces them and later pages append
	 * to them.
	 */
	private List<AudioItem> groupAudiolist = new ArrayList<AudioItem>();
	private final int EMPTY = 0;
	private final int ERROR = 1;
	private final int SUCCESS = 2;
	private boolean isSelect = false;

	private List<AudioItem> chooseList;
	private ControlCustomListPresenter controlListVoicePresenter;
	private ListAdapter listAdapter;
	/**
	 * One-based page last requested; load-more increments it before the request, and requestFail
	 * steps it back so the next pull retries the same page.
	 */
	private int page = 1;
	/**
	 * Page total derived from the first page's response and passed to the list view together with
	 * the current page.
	 */
	private int allPage;

	private DeviceDownloadListPresenter deviceDownloadListPresenter;



	@Override
	protected void loadMainRun() {
		// Requests the current page with 20 rows per page; page is 1 on first load, so the result
		// takes the replace branch of getDeviceDownloadList.
		deviceDownloadListPresenter.loadDeviceDownloadList(AppApplication.userInfo.getUserId(), HomePageActivity.serialNum, page, 20L, 1);
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	private boolean isContains;

	private void initEvent() {
		tv_groupaudio_allselect.setOnClickListener(this);
		tv_groupaudio_positionadd.setOnClickListener(this);
		// Pull-down only ends the refresh with success and reloads nothing; pull-up advances page
		// and fetches the next 20 rows.
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refresh_view.finishRefresh(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page++;
				deviceDownloadListPresenter.loadDeviceDownloadList(AppApplication.userInfo.getUserId(), HomePageActivity.serialNum, page, 20L, 1);
			}
		});
	}

	/**
	 * Needs initView to have run, since it uses the list view; chooseList is created here and
	 * reused by every add.
	 */
	private void initData() {
		lv_groupaudio_list.setPageInfo(Integer.parseInt("" + page), allPage);
		chooseList = new ArrayList<AudioItem>();
		listAdapter = new ListAdapter();
		lv_groupaudio_list.setAdapter(listAdapter);
	}



	private VoiceDao hwGroupVoiceDao;
	/**
	 * Snapshot of the first 20 locally stored voices for this device and user, taken once at
	 * setup; getAddVoiceState uses it to decide which stored rows get their isCustom column
	 * written.
	 */
	private List<AudioItem> HwGroupVoices;

	@Override
	protected void setUseSocketAndInit() {
		// Builds the DAO and the presenters that every later request and callback use, and sets up
		// the empty-data view with an icon and message while hiding its button and no-data layout.
		hwGroupVoiceDao = VoiceDao.getInstance(getContext());
		HwGroupVoices = hwGroupVoiceDao.queryVoices(HomePageActivity.serialNum, 1, 20, AppApplication.userInfo.getUserId());
		deviceDownloadListPresenter = new DeviceDownloadListPresenter(getContext(), this);
		controlListVoicePresenter = new ControlCustomListPresenter(getContext(), this);
		loadPage.iv_getDataError.setImageResource(R.drawable.icon_public_novoice);
		loadPage.tv_getDataError.setText("暂无任何数据");
		loadPage.btn_noData.setVisibility(View.GONE);
		loadPage.rl_nodata.setVisibility(View.GONE);
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected View onCreateSuccessView() {
		mContent = inflater.inflate(R.layout.fragment_deviceadd_groupaudio, null, false);
		// initView must come first because initData and initEvent use the views it finds.
		initView();
		initData();
		initEvent();
		lv_groupaudio_list.setAdapter(listAdapter);
		return mContent;
	}

	@Override
	protected void refreshOrLoadView() {

	}





	private void initView() {
		refresh_view = mContent.findViewById(R.id.refresh_view);
		lv_groupaudio_list = mContent.findViewById(R.id.lv_groupaudio_list);
		lv_groupaudio_list.setCancelPullDown(true);
		tv_groupaudio_allselect = mContent.findViewById(R.id.tv_groupaudio_allselect);
		tv_groupaudio_selectcount = mContent.findViewById(R.id.tv_groupaudio_selectcount);
		tv_groupaudio_positionadd = mContent.findViewById(R.id.tv_groupaudio_positionadd);

	}

	private boolean isAllSelect;
	/**
	 * Number of selected rows that are not already added; select-all, row clicks and load-more
	 * update it, and the add button treats 0 as nothing chosen.
	 */
	private int count;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_groupaudio_allselect:

			// Select-all only touches rows that are not added, and on deselect the count ends at
			// 0. Example: with 5 rows of which 2 are added, select-all ticks 3 rows and shows a
			// count of 3.
			isAllSelect = !isAllSelect;
			tv_groupaudio_allselect.setText(isAllSelect ? "取消" : "全选");
			count = 0;
			for (int i = 0; i < groupAudiolist.size(); i++) {
				if (!groupAudiolist.get(i).isAdded()) {
					if (isAllSelect) {
						count++;
						groupAudiolist.get(i).setSelected(true);
					} else {
						count = 0;
						groupAudiolist.get(i).setSelected(false);
					}
				}
			}
			tv_groupaudio_selectcount.setText("已选" + count + "项");
			listAdapter.notifyDataSetChanged();

			break;
		case R.id.tv_groupaudio_positionadd:
			// With nothing counted, the toast tells apart rows still available to pick from the
			// case where every row is already added.
			if (count == 0) {
				boolean isAddAll = false;
				for (int i = 0; i < groupAudiolist.size(); i++) {
					if (!groupAudiolist.get(i).isAdded()) {
						isAddAll = true;
					}
				}
				if (isAddAll) {
					ToastUtil.show(getActivity(), "还没有选择音乐哦");
				} else {
					ToastUtil.show(getActivity(), "声音已经全部添加了");
				}
				return;
			}
			chooseList.clear();
			// Selected rows are unticked before sending but kept in chooseList, so bulkOperateFail
			// can tick them again if the request fails.
			for (int i = 0; i < groupAudiolist.size(); i++) {
				if (groupAudiolist.get(i).isSelected()) {
					groupAudiolist.get(i).setSelected(false);
					chooseList.add(groupAudiolist.get(i));
				}
			}
			controlListVoicePresenter.setAddListVoiceModel(AppApplication.userInfo.getUserId(), HomePageActivity.serialNum, chooseList);
			break;

		}
	}

	/**
	 * Returns the added items to the host activity under the key addAduioList with RESULT_OK and
	 * closes it, ending a successful add.
	 */
	private void backResult(ArrayList<AudioItem> selectList) {
		Intent intent = new Intent(getActivity(), CustomPlayActivity.class);
		intent.putExtra("addAduioList", selectList);
		getActivity().setResult(getActivity().RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public void getDeviceDownloadList(List<AudioItem> result, Long totalPage) {

		// Page 1 replaces the list and sets the page state. Example: a totalPage of 45 gives 45 /
		// 20 = 2 with remainder 5, so allPage becomes 3, while 40 gives exactly 2.
		if (page == 1) {
			FrameLoadLayout.PageState pageState = checkData(result);
			allPage = (int) (totalPage / 20);
			if (totalPage % 20 != 0) {// 是否有余数
				allPage = (int) (totalPage / 20 + 1);
			}
			if (pageState == FrameLoadLayout.PageState.success) {
				for (AudioItem audioItem : result) {
					// Every first-page row is marked with voice type 1 before it is shown.
					audioItem.setVoiceType(1L);
				}
				groupAudiolist.clear();
				groupAudiolist.addAll(result);
			}
			showPageState(pageState);

		} else {
			// Appended rows take the current select-all state. The count grows by the appended
			// rows that get selected, so it matches the selection. An empty or null page ends
			// load-more with 1 instead of 0.
			if (result != null && !result.isEmpty()) {
				groupAudiolist.addAll(result);
				for (AudioItem audioItem : result) {
					if (!audioItem.isAdded()) {
						if (isAllSelect) {
							count++;
							audioItem.setSelected(true);
						} else {
							audioItem.setSelected(false);
						}
						audioItem.setVoiceType(1L);
					}
				}
				tv_groupaudio_selectcount.setText("已选" + count + "项");
				listAdapter.notifyDataSetChanged();
				refresh_view.finishLoadMore(0);
				lv_groupaudio_list.setPageInfo(Integer.parseInt("" + page), allPage);
			} else {
				refresh_view.finishLoadMore(1);
			}
		}

	}

	@Override
	public void requestFail(int errorCode) {
		// A failed later page is undone so page points at the last loaded page; a failed first
		// page shows whatever state checkData gives for null.
		if (page > 1) {
			page--;
			refresh_view.finishLoadMore(1);
		} else {
			showPageState(checkData(null));
		}
	}

	@Override
	public void getDeleteVoiceState(String result, Long errorCode) {

	}

	@Override
	public void getAddVoiceState(String result, Long errorCode, ArrayList<AudioItem> selectList) {
		// An empty list and null both do nothing, so the screen stays open; otherwise each
		// returned item is matched to a row with indexOf, which relies on AudioItem equality, and
		// takes that row's name and duration.
		if (selectList != null && selectList.isEmpty()) {
		} else if (selectList != null) {
			for (int j = 0; j < selectList.size(); j++) {
				int index = groupAudiolist.indexOf(selectList.get(j));
				if (index != -1) {
					selectList.get(j).setName(groupAudiolist.get(index).getName());
					selectList.get(j).setDuration(groupAudiolist.get(index).getDuration());
					// Only items present in the setup snapshot get their stored isCustom flag set
					// to 1; other items are not written.
					if(HwGroupVoices.contains(selectList.get(j))){
						hwGroupVoiceDao.updateVoice(new String[] {"isCustom"},new String[]{"1"},selectList.get(j).getVoiceId(),HomePageActivity.serialNum,AppApplication.userInfo.getUserId());
					}
				}
			}
			ToastUtil.show(getContext(), "添加成功");
			backResult(selectList);
			
		}
	
	}

	@Override
	public void bulkOperateFail(int errorCode) {
		// Ticks back the items that were unticked when the add was sent; count was never reset, so
		// it still matches them.
		for (AudioItem item : chooseList) {
			item.setSelected(true);
		}
		listAdapter.notifyDataSetChanged();
		ToastUtil.show(getContext(), "网络请求失败");
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			if (groupAudiolist != null) {
				return groupAudiolist.size();
			}

			return 0;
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
			// Rows are recycled through the holder kept in the view tag, so every field is set
			// again on each bind.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.itemview_device_custom_play_list_add, null);
				holder.tv_voicename = convertView.findViewById(R.id.tv_item_groupaudio_voicename);
				holder.tv_voicelength = convertView.findViewById(R.id.tv_item_groupaudio_voicelength);
				holder.cb_select_status = convertView.findViewById(R.id.cb_item_select_status);
				holder.rl_customplauadd_item = convertView.findViewById(R.id.rl_customplauadd_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AudioItem item = groupAudiolist.get(position);
			Drawable drawable = null;
			// Added rows get the disabled drawable and a disabled row, and other rows the normal
			// drawable; setSelected marks added rows, while setChecked below mirrors the item's
			// own selection flag.
			if (item.isAdded()) {
				holder.cb_select_status.setSelected(true);
				drawable = getResources().getDrawable(R.drawable.bg_customplay_disableselect);
				holder.cb_select_status.setButtonDrawable(drawable);
				holder.rl_customplauadd_item.setEnabled(false);
			} else {
				holder.rl_customplauadd_item.setEnabled(true);
				drawable = getResources().getDrawable(R.drawable.icon_device_custom_play_list_select);
				holder.cb_select_status.setButtonDrawable(drawable);
				holder.cb_select_status.setSelected(false);
			}
			holder.tv_voicename.setText(item.getName());
			holder.cb_select_status.setChecked(item.isSelected());
			holder.tv_voicelength.setText(TimeUtil.formatDuration(item.getDuration()));

			// A new listener carries the current position, because a recycled row may now show a
			// different item.
			holder.rl_customplauadd_item.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}
	}

	class ItemClickListener implements View.OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Toggles the tapped row, then recounts the selected rows that are not added from
			// scratch, so count cannot drift from the list; the label is rewritten on each such
			// row and ends with the final count.
			AudioItem item = groupAudiolist.get(position);
			item.setSelected(!item.isSelected());
			count = 0;
			for (int b = 0; b < groupAudiolist.size(); b++) {
				if (!groupAudiolist.get(b).isAdded()) {
					if (groupAudiolist.get(b).isSelected()) {
						count++;
					}
					tv_groupaudio_selectcount.setText("已选" + count + "项");
				}
			}
			listAdapter.notifyDataSetChanged();
		}

	}

	class ViewHolder {
		private RelativeLayout rl_customplauadd_item;
		private TextView tv_voicename;
		private TextView tv_voicelength;
		private CheckBox cb_select_status;
	}

}
