/*
 * Shows one user's audio items as a paged list inside UserHomePageActivity, with the presenter
 * answering through the UserAudioContract.View2 callbacks. onCreate reads the "user" argument and
 * builds the adapter and presenter, and onCreateView requests page 1. loadMore then asks for the
 * following pages until the list size reaches totalCount, and showExamList appends or replaces
 * rows. A long press by the list's owner opens a delete dialog, whose confirm calls
 * presenter.deleteAudio; showExamResult then removes the item at selectedPosition. Each callback
 * switches easyLayout between its content, no-data, data-error and network-error layers.
 */
package com.galvivan.activities.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.RecordAudioActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.adapter.TrendsFollowAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.UserAudioContract;
import com.galvivan.customview.AutoCountListView;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.presenters.group.LetterListPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;
import com.galvivan.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeAudioListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, UserAudioContract.View2 {

	/**
	 * The user whose audio is listed, read in onCreate; its id is used in every request and in the
	 * owner checks.
	 */
	private UserInfo user;
	private View rootView;
	private MessageDialog deleteDialog;
	private EasyLayerFrameLayout easyLayout;
	private AutoCountListView listView;
	private TrendsFollowAdapter adapter;
	/**
	 * Index into audioList set by onItemLongClick; the dialog confirm and showExamResult both read
	 * it, so the list must not change between the press and the delete result.
	 */
	private int selectedPosition;
	private ArrayList<AudioItem> audioList = new ArrayList<AudioItem>();
	private UserAudioContract.Model presenter;
	/**
	 * Last page number passed to showExamList; loadMore requests page + 1, and showExamResult
	 * resets it to 0 when the list empties.
	 */
	private int page = 0;
	private int pageSize = 10;
	/**
	 * Holds the maxPage value passed to showExamList.
	 */
	private long cursor = 0;
	/**
	 * Total reported by the presenter; loadMore compares it with audioList.size() to detect the
	 * end, and each delete decrements it.
	 */
	private long totalCount = 0;
	/**
	 * Set by loadMore; every load outcome reports onLoaded(false), and only loadMore's size check
	 * reports true.
	 */
	private LoadMoreListener loadMoreListener;
	/**
	 * Set when a delete is confirmed, so the next showExamList asks the host activity to
	 * refreshUserInfo once.
	 */
	private boolean pendingRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive AudioUpdateEvent; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// The arguments must carry a serializable "user", since user.getUserId() is called on the
		// following lines.
		user = (UserInfo) getArguments().getSerializable("user");
		adapter = new TrendsFollowAdapter(getActivity(), audioList, "HomeAudioListFragment");
		// When the signed-in account views its own page, the adapter is switched to like-count
		// mode.
		if (AppApplication.account.getUserId() == user.getUserId()) {
			adapter.setLikeCountMode(true);
		}
		presenter = new LetterListPresenter(this, ModelFactory.createMyPreviewModel(getActivity()),ModelFactory.createGroupModel(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_home_audio_list, null);
		easyLayout = rootView.findViewById(R.id.easy_layout);
		// Both error layers retry through reload.
		easyLayout.setNetWorkErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});

		easyLayout.setGetDataErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});

		listView = rootView.findViewById(R.id.float_layout_inner_view);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapter);

		// The delete confirmation is shown only from onItemLongClick, and only for the owner.
		deleteDialog = new MessageDialog(getActivity());
		deleteDialog.setTitleText("提示");
		deleteDialog.setMessageText("删除该声音？");
		deleteDialog.setOnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();

				pendingRefresh = true;

				// If the selected item is the audio held by the service and playState is 1,
				// playback is ended before the delete request is sent.
				if (AudioPlayService.playIngAudio != null && AudioPlayService.playState==1 && AudioPlayService.playIngAudio.getAudioId() == audioList.get(selectedPosition).getAudioId()) {
					AppApplication.playService.endPlayAudio();
				}
				// A groupId above 0 marks a group item; for example, groupId 0 gives isGroup
				// false.
				boolean isGroup = false;
				if (audioList.get(selectedPosition).getGroupId() > 0) {
					isGroup = true;
				}
				presenter.deleteAudio(user.getUserId(), audioList.get(selectedPosition).getAudioId(), isGroup, audioList.get(selectedPosition).getType(), selectedPosition);
			}
		});

		// First request: page 1 with reset true, so showExamList replaces any existing rows.
		presenter.loadAudios(user.getUserId(), 1, pageSize, 0, true);

		return rootView;
	}

	/**
	 * Casts the host to UserHomePageActivity, so the fragment must be attached to that activity;
	 * it reloads the header and then page 1.
	 */
	public void reload() {
		((UserHomePageActivity) getActivity()).reloadHeader();
		presenter.loadAudios(user.getUserId(), 1, pageSize, 0, true);
	}

	@Override
	public void onResume() {
		if (adapter != null) {
			adapter.refresh();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Releases the presenter before unregistering from EventBus.
		presenter.destroy();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * isEnd is true only when loadMore finds every item already loaded.
	 */
	public interface LoadMoreListener {
		public void onLoaded(boolean isEnd);
	}

	@Override
	public void attach() {

	}

	/**
	 * Shows the data-error layer and ends any pending load-more with isEnd false.
	 */
	@Override
	public void showLoading() {
		easyLayout.showGetDataErrorView();
		if (loadMoreListener != null) {
			loadMoreListener.onLoaded(false);
		}
	}

	/**
	 * Empty state: the owner gets an inflated view with a publish button, and other users get a
	 * text message; both then show the no-data layer.
	 */
	@Override
	public void hideLoading() {
		if (user.getUserId() == AppApplication.account.getUserId()) {
			View customView = LayoutInflater.from(getActivity()).inflate(R.layout.attach_home_no_voice, null);
			Button publishNowBtn = customView.findViewById(R.id.btn_publish_now);
			publishNowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// checkLoginOrRedirect opens login and returns true when signed out, so the
					// recorder opens only for a signed-in account.
					if (!checkLoginOrRedirect()) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RecordAudioActivity.class);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activitychange_bottomslidetotop, R.anim.activitychange_alphachange);
					}
				}

			});
			easyLayout.setNoDataShowView(customView);
		}else{
			easyLayout.configureNoDataView(0,"该用户比较低调，还没有发布过声音哦~");
		}
		easyLayout.showNoDataView();
	}

	/**
	 * Shows the network-error layer and releases a waiting load-more listener.
	 */
	@Override
	public void detach() {
		easyLayout.showNetworkErrorView();
		if (loadMoreListener != null) {
			loadMoreListener.onLoaded(false);
		}
	}

	@Override
	public void showToast(String message) {
		// Skips null or empty messages, and skips toasts while the fragment is detached from its
		// activity.
		if ((message != null) && (message.length() > 0) && getActivity() != null) {
			ToastUtil.show(getActivity(), message);
		}
	}

	@Override
	public void showExamList(int page, long maxPage, long totalCount, ArrayList<AudioItem> result, boolean reset) {
		easyLayout.showContent();
		this.page = page;
		if (this.page == 1 || reset) {
			audioList.clear();
			adapter.notifyDataSetChanged();
		}

		this.cursor = maxPage;
		this.totalCount = totalCount;
		audioList.addAll(result);

		// Consumes the flag set by the delete confirm, and only while an activity is attached.
		if (getActivity() != null && pendingRefresh) {
			pendingRefresh = false;
			((UserHomePageActivity) getActivity()).refreshUserInfo();
		}

		// An empty result needs no second notify, because clearing for page 1 already notified the
		// adapter.
		if (audioList.size() != 0) {
			adapter.notifyDataSetChanged();
		}

		if (loadMoreListener != null) {
			loadMoreListener.onLoaded(false);
		}
	}

	@Override
	public void showExamCount(int count) {

	}

	@Override
	public void onExamEmpty() {

	}

	@Override
	public void onExamRefresh() {

	}

	@Override
	public void showExamResult(int count) {
		MainPage_TrendsFragment.GLOBE_REFRESH_FOLLOW = true;
		boolean isListEmptyAfter = false;

		// the current playback comes from this list
		if (AudioPlayService.playIngAudio != null && AudioPlayService.playType == 0 && "UserHomePageActivity_Audio".equals(AudioPlayService.playIngAudio.getPlaySource())) {
			// Set true when the playing audio came from this list (playType 0 and this source
			// tag); it then decides whether the service play list is rebuilt below.
			isListEmptyAfter = true;
			if (audioList.get(selectedPosition).getAudioId() == AudioPlayService.playIngAudio.getAudioId()) {
				AppApplication.playService.endPlayAudio();
			}
		}

		// Removes the first row whose id matches the selected item; the loop breaks right after
		// the removal, so the lookup through selectedPosition never runs against the shortened
		// list.
		Iterator<AudioItem> it = audioList.iterator();
		while (it.hasNext()) {
			AudioItem audio = it.next();
			if (audio.getAudioId() == audioList.get(selectedPosition).getAudioId()) {
				it.remove();

				// Keeps loadMore's end check aligned: with 12 of 12 loaded, both become 11.
				totalCount--;
				((UserHomePageActivity) getActivity()).refreshUserInfo();

				break;
			}
		}

		// The service play list is replaced by the remaining rows only when playback came from
		// this list and rows remain.
		if (isListEmptyAfter && !audioList.isEmpty()) {
			AudioPlayService.playList.clear();
			AudioPlayService.playList.addAll(audioList);
		}

		adapter.notifyDataSetChanged();

		// An empty list resets paging and shows the empty state through hideLoading.
		if (audioList.isEmpty()) {
			page = 0;
			hideLoading();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		if (audioList.get(position).getType() == 2) {
			LiveInfo live = new LiveInfo();
			live.setLiveId(audioList.get(position).getAudioId());
			intent.putExtra("live", live);
			intent.setClass(getActivity(), LiveBroadcastActivity.class);
		} else {
			intent.putExtra("audio", audioList.get(position));

			ArrayList<AudioItem> list = new ArrayList<AudioItem>();
			for (int i = 0; i < audioList.size(); i++) {
				if (audioList.get(i).getType() != 2) {
					list.add(audioList.get(i));
				}
			}

			intent.putExtra("playList", list);
			intent.putExtra("orderPlay", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), AudioPlayActivity.class);
		}
		// Request code 714 is matched in onActivityResult.
		startActivityForResult(intent, 714);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (AppApplication.account.getUserId() == user.getUserId()) {
			selectedPosition = position;
			deleteDialog.show();
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Proceeds when either isLogin is set or the account id is nonzero; super is called
			// only inside this check.
			if (AppConfig.isLogin || 0 != AppApplication.account.getUserId()) {
				if (requestCode == 714) {
					boolean followState = data.getBooleanExtra("followState", false);

					AudioItem audio = (AudioItem) data.getSerializableExtra("audio");

					if (audio != null) {
						if (audio.getUserId() == user.getUserId()) {
							user.setFollowed(followState);
						}

						for (AudioItem a : audioList) {
							if (audio.getAudioId() == a.getAudioId()) {
								a.setLikeCount(audio.getLikeCount());
								a.setCommentCount(audio.getCommentCount());
								a.setShareCount(audio.getShareCount());
								a.setPlayCount(audio.getPlayCount());
								a.setLikeState(audio.getLikeState());

								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}

				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Redraws rows only for STATE_UPDATA events, delivered on the main thread.
	 */
	public void onEventMainThread(AudioUpdateEvent s) {
		if (s.getState() == AudioUpdateEvent.UpdateState.STATE_UPDATA) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns true after starting LoginActivity with into_type 1 when isLogin is false or the
	 * account id is 0.
	 */
	private boolean checkLoginOrRedirect() {
		if (!AppConfig.isLogin || 0 == AppApplication.account.getUserId()) {
			Intent intent = new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * For example, with totalCount 25, 20 rows loaded and page 2, it requests page 3 with reset
	 * false; with 25 of 25 loaded it reports isEnd true and sends no request.
	 */
	public void loadMore(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;

		if (totalCount == audioList.size()) {
			this.loadMoreListener.onLoaded(true);
			return;
		}
		presenter.loadAudios(user.getUserId(), page + 1, pageSize, 0, false);
	}

}
