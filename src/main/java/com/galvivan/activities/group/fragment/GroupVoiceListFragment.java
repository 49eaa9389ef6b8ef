/*
 * Shows a group's shared voices and live items in a pull-to-refresh list, loaded page by page
 * through RecordSyncPresenter. Its callbacks loading, success and failed read the shared page
 * counter to decide whether to replace or append voiceList. The host calls setGroup and
 * setTipImage, and onActivityCreated then builds the views, presenter and listeners and registers
 * with EventBus, which onDestroy undoes. Taps open a live broadcast, or an audio player with the
 * non-live items as its playlist, and the player's result updates play counts or drops a deleted
 * item. Long presses let the author or the group owner delete an item, and certain load errors
 * remove the group locally and close the host activity.
 */
package com.galvivan.activities.group.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.group.AddVoiceActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.adapter.TrendsFollowAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullToRefreshLayout.OnRefreshListener;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.group.callback.ResultCallback;
import com.galvivan.presenters.callback.PagedVoiceCallback;
import com.galvivan.presenters.voice.RecordSyncPresenter;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class GroupVoiceListFragment extends Fragment implements OnClickListener,
		PagedVoiceCallback {
	private PullToRefreshLayout refreshLayout;
	private PullableListView voiceListView;
	private EasyLayerFrameLayout stateLayout;

	private TrendsFollowAdapter voiceAdapter;
	private LoadingDialog loadingDialog;
	private SharedPreferences preferences;
	private View rootView;
	private GroupInfo group;

	/**
	 * Shared by refresh, load-more, onStart and the event handler: 1 makes the next success
	 * replace voiceList, higher values append.
	 */
	private int page = 1;
	private List<AudioItem> voiceList;
	private RecordSyncPresenter voicePresenter;
	private ImageView tipImage;

	/**
	 * Set by a player result and cleared by the next onStart, which then skips one reload.
	 */
	private boolean fromPlayResult;
	/**
	 * Last tapped position; onActivityResult indexes voiceList with it.
	 */
	private int clickedPosition = -1;
	private int dialogCount;
	private int[] shutLayouts = { R.layout.layout_group_shut,
			R.layout.layout_group_shut2 };

	public void setTipImage(ImageView imageView) {
		tipImage = imageView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_currency_list, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		bindListeners();
	}

	/**
	 * Only when the adapter is first created do the current user's items get the current avatar
	 * URL; later calls just notify the adapter over the same voiceList.
	 */
	private void updateList() {
		if (voiceList.size() > 0) {
			stateLayout.showContent();
		} else {
			stateLayout.showNoDataView();
		}

		if (voiceAdapter == null) {
			if (getActivity() != null) {
				for (int i = 0; i < voiceList.size(); i++) {
					if (voiceList.get(i).getUserId() == AppApplication.currentUser
							.getUserId()) {
						voiceList.get(i).setAvatarUrl(AppApplication.currentUser.getAvatarUrl());
					}
				}
			}
			voiceAdapter = new TrendsFollowAdapter(getActivity(),
					voiceList, "GroupVoiceListFragment");
			voiceListView.setAdapter(voiceAdapter);
		} else {
			voiceAdapter.notifyDataSetChanged();
		}
	}

	private void bindListeners() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout refreshView) {
				// A refresh restarts at page 1 so success clears the list first, while load-more
				// increments page so success appends, e.g. two pages of 10 items leave 20 entries.
				page = 1;
				voicePresenter.loadVoices(AppApplication.currentUser
						.getUserId(), group, page,
						GroupVoiceListFragment.this);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout refreshView) {
				page++;
				voicePresenter.loadVoices(AppApplication.currentUser
						.getUserId(), group, page,
						GroupVoiceListFragment.this);
			}
		});

		voiceListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickedPosition = position;
				AudioItem item = (AudioItem) parent
						.getItemAtPosition(position);

				Intent intent = new Intent();
				// Item type 2 opens a live broadcast carrying only the item's id. Any other type
				// opens the player with the tapped item, a playlist of every non-type-2 item in
				// list order, and request code 714, which onActivityResult handles.
				if (item.getItemType() == 2) {
					LiveInfo liveInfo = new LiveInfo();
					liveInfo.setLiveId(item.getId());
					intent.putExtra("live", liveInfo);
					intent.setClass(getActivity(), LiveBroadcastActivity.class);
					GroupVoiceListFragment.this.startActivity(intent);
				} else {

					intent.putExtra("audio", item);
					ArrayList<AudioItem> playList = new ArrayList<AudioItem>();
					for (int i = 0; i < voiceList.size(); i++) {
						if (voiceList.get(i).getItemType() != 2) {
							playList.add(voiceList.get(i));
						}
					}
					intent.putExtra("playList", playList);
					intent.putExtra("orderPlay", true);
					intent.setClass(getActivity(), AudioPlayActivity.class);
					startActivityForResult(intent, 714);
				}
			}
		});

		voiceListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long press is consumed in every case, but the delete dialog appears only
				// when the current user posted the item or owns the group.
				final AudioItem item = voiceList.get(position);
				if (item != null) {
					long userId = AppApplication.currentUser.getUserId();
					if (item.getUserId() == userId
							|| group.getOwnerId() == userId) {
						final LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(
								getActivity());
						confirmDialog.showMessage("确定要删除分享的声音吗?");
						confirmDialog
								.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
									@Override
									public void onClickRight() {
										voicePresenter
												.deleteVoice(
														group,
														item.getId(),
														item.getItemType(),
														new ResultCallback() {
															@Override
															public void loading() {
																loadingDialog
																		.show();
															}

															@Override
															public void success() {
																voiceList
																		.remove(item);
																updateList();
																loadingDialog
																		.cancel();
															}

															@Override
															public void failed(
																	int statusCode,
																	String eMsg) {
																loadingDialog
																		.cancel();
																// This server message says the voice is not in this
																// group, so the item is removed locally as on
																// success; any other message is only shown as a
																// toast.
																if (eMsg.equals("声音不存在此群中")) {
																	voiceList
																			.remove(item);
																	updateList();
																} else {
																	Toast.makeText(
																			getActivity(),
																			eMsg,
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}
														});
									}
								});
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned play count is copied only when the item at clickedPosition has the same
		// voice id.
		if (requestCode == 714 && data != null) {
			fromPlayResult = true;
			AudioItem backItem = (AudioItem) data
					.getSerializableExtra("audio");
			boolean isDelete = data.getBooleanExtra("isdelete", false);
			if (backItem != null && voiceList.get(clickedPosition).getVoiceId() == backItem.getVoiceId()) {
				if (backItem != null) {
					voiceList.get(clickedPosition).setPlayCount(
							backItem.getPlayCount());
					voiceAdapter.notifyDataSetChanged();
				}
			}

			// On a reported deletion the presenter removes the record, and list entries with the
			// same id are dropped, with the state view updated after each removal.
			if (isDelete) {
				voicePresenter.removeVoiceRecord(backItem.getId(),
						AppApplication.currentUser.getUserId());

				for (int i = 0; i < voiceList.size(); i++) {
					if (voiceList.get(i).getId() == backItem.getId()) {
						voiceList.remove(i);
						voiceAdapter.notifyDataSetChanged();

						if (voiceList.size() > 0) {
							stateLayout.showContent();
						} else {
							stateLayout.showNoDataView();
						}
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// page is reset to 1 on each start, and the reload is skipped once after a player result
		// so clickedPosition still matches the list; nothing loads while group is null.
		page = 1;

		boolean skipReload = fromPlayResult;
		fromPlayResult = false;
		if (group != null && !skipReload) {
			voicePresenter.loadVoices(AppApplication.currentUser
					.getUserId(), group, page,
					GroupVoiceListFragment.this);
		}
	}

	private void initViews() {
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.prl_fragment_currency_list);
		voiceListView = (PullableListView) rootView
				.findViewById(R.id.plv_fragment_currency_list);
		stateLayout = (EasyLayerFrameLayout) rootView
				.findViewById(R.id.elf_group_voice);
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.setMessage("正在处理...");
		EventBus.getDefault().register(this);

		stateLayout.configureNoDataView(R.drawable.icon_public_sofa, "还没人发布声音，赶紧抢沙发吧~");

		voiceList = new ArrayList<AudioItem>();
		// The presenter receives group at construction, so setGroup must run before
		// onActivityCreated for it to get a non-null group.
		voicePresenter = new RecordSyncPresenter(getActivity(), group);
		preferences = getActivity().getSharedPreferences("galvivan",
				Context.MODE_PRIVATE);
		voiceListView.setPageInfo(page, 10 * 10);

		if (!preferences.getBoolean("GroupVoiceFragment", false)) {
			showShutGuide();
		}
	}

	@Override
	public void onClick(View v) {
		// btn_noDataRefresh is the retry button of the error view wired in failed and reloads the
		// current page; any other view routed here opens AddVoiceActivity for this group under
		// request code 101.
		if (v.getId() == R.id.btn_noDataRefresh) {
			if (group != null) {
				voicePresenter.loadVoices(AppApplication.currentUser
						.getUserId(), group, page,
						GroupVoiceListFragment.this);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddVoiceActivity.class);
			intent.putExtra("group", group);
			startActivityForResult(intent, 101);
		}
	}

	public void loadFirstPage() {
		voicePresenter.loadVoices(AppApplication.currentUser.getUserId(),
				group, 1, GroupVoiceListFragment.this);
	}

	public void setGroup(GroupInfo group) {
		this.group = group;
	}

	/**
	 * greenrobot EventBus calls onEventMainThread methods on the main thread, so the adapter can
	 * be notified directly.
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		if (event.getState() == AudioUpdateEvent.UpdateState.BUFFER_UPDATA) {
			if (voiceAdapter != null) {
				voiceAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 该消息作用为刷新群组声音列表 **/
	public void onEventMainThread(UpdateFlagEvent msg) {
		if (msg.getType() == 16
				|| msg.getType() == 17) {
			page = 1;
			voicePresenter.loadVoices(AppApplication.currentUser
					.getUserId(), group, page,
					GroupVoiceListFragment.this);
		}
	}

	private void showShutGuide() {
		showGuideDialog(R.layout.layout_group_shut, false);
	}

	/**
	 * Trace: showShutGuide shows layout_group_shut with remember false and dialogCount becomes 1.
	 * Tapping it shows shutLayouts[1] with remember true, dialogCount becomes 2 and the preference
	 * flag is saved, so the guide is skipped on later creations. Tapping that dialog ends the
	 * chain.
	 */
	private void showGuideDialog(int layoutId, final boolean remember) {
		View view = View.inflate(getActivity(), layoutId, null);
		final Dialog dialog = new Dialog(getActivity(),
				R.style.matte_guide_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
		dialog.setContentView(view, params);
		dialog.setCanceledOnTouchOutside(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!remember && dialogCount < 2) {
					showGuideDialog(shutLayouts[dialogCount],
							dialogCount == 1 ? true : false);
				}
			}
		});
		dialog.show();
		dialogCount++;

		if (remember) {
			Editor editor = preferences.edit();
			editor.putBoolean("GroupVoiceFragment", true);
			editor.apply();
		}
	}

	@Override
	public void loading() {
		// The loading view replaces the list only for a first page with nothing shown yet;
		// refreshes and load-more keep current content visible.
		if (page == 1 && voiceList.size() < 1) {
			stateLayout.showLoadingView();
		} else {
			stateLayout.showContent();
		}
	}

	@Override
	public void success(List<AudioItem> list, int type) {
		if (type == 1) {
			tipImage.setVisibility(View.GONE);
		}

		if (page > 1 && (list == null || list.size() == 0)) {
			ToastUtil.show(getActivity(), "已全部加载完成");
		}

		if (page == 1) {
			voiceList.clear();
		}

		if (list != null && list.size() > 0) {
			for (AudioItem item : list) {
				// An item is marked when an id in AppConfig.markedIds equals its user id, or its
				// voice id when the user id is not positive.
				if (AppConfig.markedIds != null
						&& AppConfig.markedIds.size() > 0) {
					for (int i = 0; i < AppConfig.markedIds.size(); i++) {
						if (item.getUserId() > 0) {
							if (AppConfig.markedIds.get(i).equals(
									item.getUserId()))
								item.setMarked(1);
						} else {
							if (AppConfig.markedIds.get(i).equals(
									item.getVoiceId()))
								item.setMarked(1);
						}
					}
				}
			}
		}

		if (list != null) {
			voiceList.addAll(list);
		}
		if (page == 1 && voiceList.size() < 1) {
			stateLayout.showNoDataView();
			refreshLayout.refreshFinish(0);
			updateList();
		} else {
			stateLayout.showContent();
			refreshLayout.refreshFinish(0);
			updateList();
		}

		refreshLayout.loadMoreFinish(0);
	}

	@Override
	public void update(boolean fromLocal) {
		
	}

	@Override
	public void failed(String eMsg) {
		// These three messages mean the group can no longer be viewed: its local record is deleted
		// by group and user id, and the host finishes with RESULT_OK, though the state view below
		// is still updated.
		if (eMsg.equals("你不在此群中") || eMsg.equals("该群组已经被解散")
				|| eMsg.equals("该群组不存在！")) {
			GroupInfoDao.getInstance(
					AppApplication.appContext).deleteGroup(""
					+ group.getGroupId(),
					"" + AppApplication.currentUser.getUserId());
			if (getActivity() != null) {
				Toast.makeText(getActivity(), eMsg, Toast.LENGTH_SHORT).show();
			}
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), MainPagerActivity.class);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}

		// With nothing shown yet, the error view appears and its retry button calls onClick here;
		// otherwise the existing content stays.
		if (page == 1 && voiceList.size() < 1) {
			stateLayout.showGetDataErrorView();
			stateLayout.setGetDataErrorView(this);
		} else {
			stateLayout.showContent();
			refreshLayout.refreshFinish(0);
		}

		refreshLayout.loadMoreFinish(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		EventBus.getDefault().unregister(this);
	}
}
