/*
 * Shows the signed-in user's drafts as a paged, swipeable list, and lets each draft be played,
 * synced, published or deleted. onCreate wires the views, registers for EventBus events and
 * requests page 1 through a GroupApplyPresenter, which is given this activity as its view. The
 * ItemStateView callbacks below take the presenter's results and switch the EasyLayerFrameLayout
 * between loading, content, empty and error views. Scrolling to the last row while idle asks for
 * the next page, and main-thread events reload the list or redraw one draft's row. The adapter
 * reads the shared drafts list and the static AudioPlayService fields to draw each row's play
 * state.
 */
package com.galvivan.activities.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.Applicant;
import com.galvivan.model.AudioEvent;
import com.galvivan.activities.AudioSendPublishActivity;
import com.galvivan.activities.square.SquareActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.SwipeListView;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvivan.library.util.FileSizeUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.activity.ItemStateCallbacks;
import com.galvivan.presenters.group.GroupApplyPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.TimeUtil;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class DraftListActivity extends FragmentActivity implements
		OnClickListener, OnItemClickListener, ItemStateCallbacks.ItemStateView {

	private RelativeLayout alertLayout;
	private ImageView closeImage;
	private SwipeListView listView;
	private LoadingDialog loadingDialog;
	private ConfirmDialog confirmDialog;
	private EasyLayerFrameLayout easyLayout;
	private AudioListAdapter adapter;
	/**
	 * Comes from the "square" intent extra. When it is non-null, going back opens SquareActivity
	 * with it, rows hide their sync button, and publishing finishes this activity.
	 */
	private ActivityInfo square;
	private Intent intent;
	private ItemStateCallbacks.ItemStateUpdater presenter;
	
	/**
	 * The row index that last triggered a next-page request, so idling again at the same row does
	 * not ask for another page. showItems resets it to 0 when the draft count changes.
	 */
	private int lastRequestedPosition;
	private ArrayList<Applicant> drafts = new ArrayList<Applicant>();
	/**
	 * page is 1-based and is the page the next request asks for. pageCount and totalCount stay 0
	 * until showItems stores the presenter's values.
	 */
	private int page = 1;
	private int pageSize = 20;
	private int pageCount = 0;
	private int totalCount = 0;
	private LoadMoreFooter loadMoreFooter;
	/**
	 * Set true by showItems and false by the error and empty callbacks, so scroll paging stops
	 * after a failed or empty load until content arrives again.
	 */
	private boolean canLoadMore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_draft);
		square = (ActivityInfo) getIntent().getSerializableExtra("square");
		// Events arrive in onEventMainThread, and onDestroy unregisters.
		EventBus.getDefault().register(this);
		((Button)findViewById(R.id.btn_back)).setOnClickListener(this);
		easyLayout = findViewById(R.id.easy_layout);
		easyLayout.setNetWorkErrorView(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDrafts(true, true);
			}
		});
		easyLayout.setGetDataErrorView(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDrafts(true, true);
			}
		});
		alertLayout = findViewById(R.id.rl_alert);
		closeImage = findViewById(R.id.iv_close);
		closeImage.setOnClickListener(this);
		listView = findViewById(R.id.lv_audio_list);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(this);
		loadingDialog = new LoadingDialog(this);
		confirmDialog = new ConfirmDialog(this);
		adapter = new AudioListAdapter();
		listView.setAdapter(adapter);
		// The presenter and adapter must both exist before the first loadDrafts, which notifies
		// the adapter and calls presenter.setWindow.
		presenter = new GroupApplyPresenter(this, ModelFactory.createDraftListModel(this));
		loadDrafts(true, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped only when playState is 1 and playType is 2, the same pair the rows
		// treat as one of these drafts playing.
		if(AudioPlayService.playState == 1 && AudioPlayService.playType == 2) {
			AppApplication.audioPlayService.stopPlay();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if(square != null) {
				intent = new Intent();
				intent.putExtra("square", square);
				intent.setClass(DraftListActivity.this, SquareActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.iv_close:
			alertLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held key does not reopen SquareActivity again and again.
		// super.onKeyDown still runs after finish.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(square != null) {
				intent = new Intent();
				intent.putExtra("square", square);
				intent.setClass(DraftListActivity.this, SquareActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 765 is the request code the publish button uses when square is null. On return the
		// current page is asked for again without clearing, and showItems then replaces just that
		// page's slice.
		if (requestCode == 765) {
			loadDrafts(false, false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(AudioEvent event){
		if(event != null) {
			// Type 700 shows the message and reloads from page 1. Type 701 shows the message and
			// redraws the matching draft. Type 702 only passes the draft's progress on to its row.
			if(event.getType() == 700){
				showToast(event.getMessage());
				loadDrafts(true, true);
			}else if(event.getType() == 701) {
				showToast(event.getMessage());
				refreshDraft(event.getDraft());
			}else if(event.getType() == 702) {
				updateDraftProgress(event.getDraft(), event.getProgress());
			}
		}
	}

	/**
	 * Besides pausing image loading during scrolls, it pages the list. For example, with pageSize
	 * 20, page 1 and pageCount 3, idling with lastVisibleItem 19 (the last of 20 rows) moves page
	 * to 2 and requests it.
	 */
	private PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
		private int lastVisibleItem;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Every idle redraws all rows, so play and sync states caught up while scrolling.
				adapter.notifyDataSetChanged();
				if(lastVisibleItem == adapter.getCount()-1) {
					loadMoreFooter.showLoading();
					// Once page has reached pageCount, the end toast shows and
					// updateLoadMoreFooter(false, false) removes the footer.
					if (page >= pageCount && canLoadMore) {
						showToast("没有更多数据了");
						updateLoadMoreFooter(false, false);
					} else {
						if(canLoadMore && lastRequestedPosition != lastVisibleItem) {
							lastRequestedPosition = lastVisibleItem;
							page++;
							loadDrafts(false, false);
						}
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Last visible data row, not counting the footer view
			lastVisibleItem = firstVisibleItem+visibleItemCount-2;
		}
	};
	
	/**
	 * The footer is always removed first, so it is never added twice. It comes back only with a
	 * network and more pages left (page < pageCount), and shows loading or retry depending on
	 * showLoadMore. A call with hasNetwork false only removes it. The footer is built once, and
	 * its retry asks for the current page again.
	 */
	private void updateLoadMoreFooter(boolean hasNetwork, boolean showLoadMore) {
		if(loadMoreFooter != null) {
			listView.removeFooterView(loadMoreFooter.getView());
		}
		if(hasNetwork && page < pageCount) {
			if(loadMoreFooter == null) {
				loadMoreFooter = new LoadMoreFooter(this);
				loadMoreFooter.setOnRetryClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadMoreFooter.showLoading();
						loadDrafts(false, false);
					}
				});
			}
			listView.addFooterView(loadMoreFooter.getView());
			if(hasNetwork && showLoadMore) {
				if (page >= pageCount) {
					listView.removeFooterView(loadMoreFooter.getView());
				}
				loadMoreFooter.showLoading();
			}else {
				loadMoreFooter.showRetry();
			}
		}
	}
	
	private void loadDrafts(boolean clear, boolean hasNetwork) {
		// A clearing load restarts at page 1, and the list is told at once that its rows are gone.
		// Otherwise the current value of page is requested.
		if(clear) {
			drafts.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			totalCount = 0;
			pageCount = 0;
		}
		// Only the user id, the page window and the network flag go to the presenter. Results
		// return through the callbacks below.
		presenter.setWindow(AppApplication.userInfo.getUserId(), page, pageSize, hasNetwork);
	}
	
	@Override
	public void attach() {
		easyLayout.showLoadingView();
	}

	@Override
	public void showLoading() {
		// If some pages have already loaded, the list stays and the footer offers a retry. On a
		// first load, the footer is removed and the full network error view appears, whose click
		// reloads from page 1.
		canLoadMore = false;
		if (pageCount > 0) {
			if(loadMoreFooter != null) {
				loadMoreFooter.showRetry();
			}
		} else {
			updateLoadMoreFooter(false, false);
			easyLayout.showNetworkErrorView();
		}
	}

	@Override
	public void hideLoading() {
		canLoadMore = false;
		// Replaces the content with the empty-drafts hint.
		easyLayout.configureNoDataView(0, getResources().getString(R.string.my_draft_empty_hint));
		easyLayout.showNoDataView();
	}

	@Override
	public void detach() {
		canLoadMore = false;
		// Shows the get-data error view, whose click reloads from page 1.
		easyLayout.showGetDataErrorView();
	}

	@Override
	public void showToast(String info) {
		// Null or empty messages are skipped, so event messages can be passed on unchecked.
		if (info != null && info.length() > 0) {
			ToastUtil.show(this, info);
		}
	}

	@Override
	public void showItems(int pageCount, int totalCount, ArrayList<Applicant> items) {
		// A response adds its page after the earlier pages, in place of an earlier load of the same
		// page. A changed draft count starts the list again from this page, as the model's play list
		// does, so a row's position stays the model's index.
		canLoadMore = true;
		easyLayout.showContent();
		// A clearing load resets totalCount to 0, so its first response with drafts always takes
		// this branch.
		if (totalCount != this.totalCount) {
			drafts.clear();
			lastRequestedPosition = 0;
		} else {
			// For example, page 3 with 45 drafts held clears rows 40 to 44 before the new items
			// are added. With only 30 held, min gives the empty range 30 to 30.
			drafts.subList(Math.min(drafts.size(), (page - 1) * pageSize), drafts.size()).clear();
		}
		this.pageCount = pageCount;
		this.totalCount = totalCount;
		drafts.addAll(items);
		if (!drafts.isEmpty()){
			// The alert is shown once any draft is present. Only the close image hides it again.
			alertLayout.setVisibility(View.VISIBLE);
		}
		// The list is told of every change; with no items, the footer is left unchanged.
		adapter.notifyDataSetChanged();
		if(drafts.size()!=0){
			updateLoadMoreFooter(true, true);
		}
	}

	@Override
	public void showProgress() {
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在处理");
			loadingDialog.show();
		}
	}

	@Override
	public void hideProgress() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void showItem(final Applicant applicant) {
		// Asks for confirmation. On confirm, this draft's playback is ended if it is playing, and
		// then presenter.remove is called. Either button closes any swiped-open row.
		if (confirmDialog != null) {
			confirmDialog.setMessage("确定删除这条声音？");
			confirmDialog.setOnConfirmClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					listView.closeOpenedItems();
					// Unlike the row buttons, this check does not look at playType.
					if(AudioPlayService.playIngUrl != null && AudioPlayService.playIngUrl.equals(applicant.getPath()) && AudioPlayService.playState == 1) {
						AppApplication.audioPlayService.endPlayAudio();
					}
					presenter.remove(applicant);
				}
			});
			confirmDialog.setOnCancelClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					listView.closeOpenedItems();
				}
			});
			confirmDialog.show();
		}
	}
	
	/**
	 * Matches drafts by title and replaces the first match. If nothing matches it returns 0, so
	 * the update lands on row 0. If two drafts share a title, only the first is updated.
	 */
	private int updateDraft(Applicant draft) {
		for (int i=0; i<drafts.size(); i++) {
			if (drafts.get(i).getTitle().equals(draft.getTitle())) {
				drafts.set(i, draft);
				return i;
			}
		}
		return 0;
	}
	
	public void updateDraftProgress(Applicant draft, int progress) {
		// The progress is kept in a single adapter field, so every row drawn in the syncing state
		// shows this same value.
		adapter.updateProgress(updateDraft(draft), progress);
	}
	
	public void refreshDraft(Applicant draft) {
		adapter.refreshItem(updateDraft(draft));
	}

	@Override
	public void showEmpty() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the activity's drafts list directly and uses each position as the item id. refreshItem
	 * redraws one visible row in place without notifying the whole list.
	 */
	public class AudioListAdapter extends BaseAdapter{
		
		private Animation rotateAnimation;
		private ListView listView;
		private int progress;
		
		public AudioListAdapter() {
			// The field is always null here, so the rotation is loaded once for each adapter. The
			// linear interpolator keeps it turning at a steady speed.
			if (rotateAnimation == null) {
				rotateAnimation = AnimationUtils.loadAnimation(DraftListActivity.this, R.anim.playaudio_rotate);
			}
			LinearInterpolator lir = new LinearInterpolator();
			rotateAnimation.setInterpolator(lir);
		}
		
		public void refreshItem(int position) {
			// listView is set by the first getView. Before that, refresh requests are ignored, and
			// rows that are not on screen are skipped.
			if (listView != null) {
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				int lastVisiblePosition = listView.getLastVisiblePosition();
				for(int i = firstVisiblePosition; i <= lastVisiblePosition; i++ ){
					if(position == listView.getItemIdAtPosition(i)){
						// Child views are indexed from the first visible row. For example, with
						// first visible position 5, position 7 is child 2. Calling getView with
						// that child as convertView redraws it in place.
						View child = listView.getChildAt(i - firstVisiblePosition);
						getView(i, child, listView);
						return;
					}
				}
			}
		}
		
		public void updateProgress(int position, int progress) {
			this.progress = progress;
			refreshItem(position);
		}

		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public Object getItem(int position) {
			return drafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (listView == null || listView != parent) {
				// Keeps the real parent list so refreshItem can find the rows that are on screen.
				listView = (ListView) parent;
			}
			ItemViewHolder holder;
			// Inflates a row only when there is none to reuse, and caches its views in a holder
			// stored as the tag.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = LayoutInflater.from(DraftListActivity.this).inflate(R.layout.itemview_my_draft, null);
				holder.coverImage = convertView.findViewById(R.id.iv_audio_picture);
				holder.playButton = convertView.findViewById(R.id.ib_audio_play);
				holder.titleText = convertView.findViewById(R.id.tv_title);
				holder.timeText = convertView.findViewById(R.id.tv_time);
				holder.durationText = convertView.findViewById(R.id.tv_duration);
				holder.sizeText = convertView.findViewById(R.id.tv_audio_size);
				holder.publishButton = convertView.findViewById(R.id.btn_publish);
				holder.syncButton = convertView.findViewById(R.id.btn_sync);
				holder.progressBar = convertView.findViewById(R.id.pb_download);
				holder.percentText = convertView.findViewById(R.id.tv_percent);
				holder.deleteButton = convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			final Applicant applicant = drafts.get(position);
			// Reused rows keep their old icon, enabled state and animation, so these defaults are
			// restored before the play state is applied.
			holder.coverImage.setImageResource(R.drawable.icon_my_audio_logo);
			holder.playButton.setImageResource(R.drawable.icon_my_audio_play);
			holder.playButton.setEnabled(true);
			holder.playButton.clearAnimation();
			// Applies only when this draft's path is the one playing and playType is 2. playState
			// 1 shows pause, and playState 0 shows a disabled, spinning wait icon.
			if(AudioPlayService.playIngUrl != null && AudioPlayService.playIngUrl.equals(applicant.getPath()) 
					&& AudioPlayService.playType == 2) {
				if(AudioPlayService.playState == 1) {
					holder.playButton.setImageResource(R.drawable.icon_my_audio_pause);
					holder.playButton.clearAnimation();
				}else if(AudioPlayService.playState == 0){
					holder.playButton.setEnabled(false);
					holder.playButton.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
					if(rotateAnimation != null) {
						holder.playButton.startAnimation(rotateAnimation);
					}
				}
			}
			holder.playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the presenter the row position, which showItems keeps equal to the
					// model's index.
					presenter.setMode(position);
				}
			});
			holder.titleText.setText(applicant.getTitle());
			holder.timeText.setText(TimeUtil.formatRelativeTime(applicant.getCreateTime(), new Date().getTime()));
			holder.durationText.setText("时长："+TimeUtil.formatDuration(applicant.getDuration()));
			holder.sizeText.setText(FileSizeUtil.format(applicant.getSize(), false));
			
			if(square != null) {
				holder.syncButton.setVisibility(View.GONE);
			}else {
				holder.syncButton.setVisibility(View.VISIBLE);
			}
			// State 0 offers sync. State 1 disables the button and shows the adapter's shared
			// progress as a bar and a percent.
			if(applicant.getSyncState() == 0) {
				holder.syncButton.setText("同步");
				holder.syncButton.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				holder.syncButton.setEnabled(true);
				holder.progressBar.setVisibility(View.GONE);
				holder.percentText.setVisibility(View.GONE);
			}else if(applicant.getSyncState() == 1){
				holder.syncButton.setText("正在同步");
				holder.syncButton.setTextColor(getResources().getColor(R.color.sep_smblack_cccccc));
				holder.syncButton.setEnabled(false);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.percentText.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(progress);
				holder.percentText.setText(progress+"%");
			}
			
			holder.syncButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the shared progress, stops this draft if it is playing, starts the
					// sync service on it, then redraws the row at 0%.
					progress = 0;
					if(AudioPlayService.playIngUrl != null && AudioPlayService.playIngUrl.equals(applicant.getPath()) 
							&& AudioPlayService.playType == 2 
							&& AudioPlayService.playState == 1) {
						AppApplication.audioPlayService.stopPlay();
					}
					AppApplication.syncService.startSync(applicant);
					updateProgress(position, progress);
				}
			});
			holder.publishButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops this draft if it is playing, then passes its title, path, duration and
					// two flags to the publish screen. With a square, that screen opens and this
					// activity finishes. Without one, it opens for result 765 so the list reloads
					// on return.
					if(AudioPlayService.playIngUrl != null && AudioPlayService.playIngUrl.equals(applicant.getPath()) 
							&& AudioPlayService.playType == 2 
							&& AudioPlayService.playState == 1) {
						AppApplication.audioPlayService.stopPlay();
					}
					Intent intent = new Intent();
					intent.putExtra("audioTitle", applicant.getTitle());
					intent.putExtra("audioPath", applicant.getPath());
					intent.putExtra("audioTime", applicant.getDuration());
			    	intent.putExtra("completeDeleteVoiceSource", true);
			    	intent.putExtra("galvivanRecord", true);
			    	if(square != null) {
			    		intent.putExtra("square", square);
			    		intent.setClass(DraftListActivity.this, AudioSendPublishActivity.class);
			    		startActivity(intent);
			    		finish();
			    	}else {
			    		intent.setClass(DraftListActivity.this, AudioSendPublishActivity.class);
			    		startActivityForResult(intent, 765);
			    	}
				}
			});
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only hands the draft to presenter.update. presenter.remove is called only
					// from the confirm listener in showItem.
					presenter.update(applicant);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's views so a reused row need not look them up again.
	 */
	class ItemViewHolder {
		private ImageView coverImage;
		private ImageButton playButton;
		private TextView titleText;
		private TextView timeText;
		private TextView durationText;
		private TextView sizeText;
		private Button publishButton;
		private Button syncButton;
		private ProgressBar progressBar;
		private TextView percentText;
		private Button deleteButton;
	}

}
