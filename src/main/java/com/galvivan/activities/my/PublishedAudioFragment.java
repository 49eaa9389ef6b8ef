/*
 * Shows one user's published audio list with paging, pull-to-refresh and a per-item menu, and
 * hands every request to a presenter that answers through the ExamContract.View2 callbacks.
 * onCreateView builds the views and dialogs, reads the user argument, creates the presenter and
 * the adapter, then loads page 1. Scrolling to the bottom raises pageIndex and asks for the next
 * page, and showExamList appends the results into audioList, which the adapter shares. pageIndex,
 * totalPages, totalAudioCount and canLoadMore are read and written by the scroll listener, the
 * footer and the presenter callbacks alike. A delete goes from the menu to a confirm dialog, then
 * to the presenter, and showExamResult removes the row by position.
 */
package com.galvivan.activities.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.adapter.AudioListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ExamContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.dialog.AudioMenuDialog;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.pullrefreshdata.TapeRotateLayout;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.image.loader.listener.EndlessScrollListener;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.group.LetterListPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.ShareHelper;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 发布声音列表的Fragment
 */
@SuppressLint("InflateParams")
public class PublishedAudioFragment extends Fragment implements OnClickListener, OnItemClickListener, ExamContract.View2 {

	private View										rootView;
	private UserInfo									user;	//声音主人的信息
	/**
	 * One-based page sent with each request; loadData(true, ...) and pull-to-refresh set it back
	 * to 1, and only the idle-scroll path below increases it.
	 */
	private int											pageIndex			= 1;					//网络请求的参数
	private int											pageSize			= 20;					//网络请求的参数
	/**
	 * Taken from the last showExamList; 0 means no page has arrived yet, which showLoading uses to
	 * choose between the footer and the full-screen error.
	 */
	private long										totalPages			= 0;
	private long										totalAudioCount		= 0;
	/**
	 * Reset to 0 on pull-to-refresh so the first scroll to the bottom afterwards is not mistaken
	 * for an already handled one.
	 */
	private int											lastLoadedPosition;							//上一个加载的item的位置，用于检查最后一屏是否已经加载过了
	/**
	 * This same instance is given to the adapter, so it is only ever cleared and refilled in
	 * place, never replaced.
	 */
	private ArrayList<AudioItem>						audioList			= new ArrayList<AudioItem>();	//分页加载的时候，本地维护的数据列表	
	private ExamContract.Model							presenter;									// 业务逻辑交给presenter来处理
	private EasyLayerFrameLayout						easyLayout;
	private TextView									statisticsText;										//音频的数据统计
	private ImageView									downloadButton;										//批量下载
	private ImageView									collectButton;										//批量收藏
	private TapeRotateLayout							refreshView;										//支持下拉刷新的ListView
	private ListView									audioListView;										//显示列表的LisView
	private AudioListAdapter							adapter;											//显示列表的Adapter
	private LoadMoreFooter								footerView;										//滑动加载更多的footer
	private int											selectedPosition;									//选中的音频的position
	/**
	 * True after a page arrives and false after any failure or empty callback, so no further page
	 * is requested until a load succeeds.
	 */
	private boolean										canLoadMore			= true;
	private AudioMenuDialog								audioMenuDialog;									//点击音频弹出的菜单dialog
	private ConfirmDialog								deleteDialog;										//点击删除的确认框
	private LoadingDialog								loadingDialog;
	private SharedPreferences							prefs;


	/**
	 * onScroll records the last visible position on every scroll, and onScrollStateChanged acts on
	 * it only when scrolling stops.
	 */
	private EndlessScrollListener						scrollListener		= new EndlessScrollListener(
																					ImageLoader.getInstance(), true, true) {
																				private int	lastVisiblePosition;					//上一个可见的item的位置
																				@Override
																				public void onScrollStateChanged(
																						AbsListView view,
																						int scrollState) {
																					switch (scrollState) {
																						case SCROLL_STATE_IDLE: //空闲状态
																							adapter.notifyDataSetChanged(); 
																							// Example: with 20 rows, count - 1 is 19, so the
																							// next page is requested once lastVisiblePosition
																							// reaches 19.
																							if (lastVisiblePosition == adapter.getCount() - 1) {				//判断是否滚到最后一屏		
																								footerView.showLoadingState();					//重置footerView的状态
																								// Example: totalPages 3 and pageIndex 3 means the
																								// final page is already shown, so the user is told
																								// and the footer is removed instead of requesting
																								// page 4.
																								if (pageIndex >= totalPages && canLoadMore) {	//是否加载完了所有的数据，如果true则给出提示，并说明没有更多数据了
																									showToast("没有更多数据了");
																									updateFooter(false, false);
																									return;
																								}
																								// The position check stops a second idle event at
																								// the same spot from raising pageIndex twice;
																								// loadData(false, ...) keeps the existing rows so
																								// the new page is appended.
																								if (canLoadMore
																										&& lastLoadedPosition != lastVisiblePosition) { //判断是否滚到了有效的对象
																									lastLoadedPosition = lastVisiblePosition;
																									pageIndex++;
																									loadData(false, false);

																								}
																							}
																							break;
																						default:
																							break;
																					}
																				}
																				@Override
																				public void onScroll(AbsListView view,
																						int firstVisibleItem,
																						int visibleItemCount,
																						int totalItemCount) {
																					// Example: firstVisibleItem 5 and visibleItemCount
																					// 16 give 19.
																					lastVisiblePosition = firstVisibleItem
																							+ visibleItemCount - 2;
																				}
																			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with the unregister in onDestroy; the two onEventMainThread methods receive
		// events only between these calls.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_my_audio_list, null);
		prefs = getActivity().getSharedPreferences("galvivan", Context.MODE_PRIVATE);
		// The flag is missing or true on first entry; showGuideDialog writes false, so the guide
		// appears once. It runs after rootView and prefs are set, because the dialog uses both.
		if (prefs.getBoolean("firstInPublishedAudio", true)) {
			showGuideDialog();
		}
		easyLayout = rootView.findViewById(R.id.easy_layout); //初始化一个EasyLayout，java代码来控制页面的状态
		// Both retry views do a full reset: the list is cleared, paging returns to page 1 and the
		// loading view is shown.
		easyLayout.setNetWorkErrorView(new OnClickListener() {	//网络错误的回掉
					@Override
					public void onClick(View v) {
						loadData(true, true); //刷新数据
					}
				});
		easyLayout.setGetDataErrorView(new OnClickListener() {	//获取数据失败的回调
					@Override
					public void onClick(View v) {
						loadData(true, true);//刷新数据
					}
				});
		statisticsText = rootView.findViewById(R.id.tv_statistics);

		downloadButton = rootView.findViewById(R.id.iv_downlaod); //批量下载
		downloadButton.setOnClickListener(this);

		collectButton = rootView.findViewById(R.id.iv_collect); //批量收藏
		collectButton.setOnClickListener(this);

		audioListView = rootView.findViewById(R.id.lv_audio_list);
		audioListView.setDividerHeight(0);
		audioListView.setOnScrollListener(scrollListener);
		audioListView.setOnItemClickListener(this);
		refreshView = rootView.findViewById(R.id.refresh_view);
		// This calls the presenter directly instead of loadData, so audioList is not cleared here;
		// showExamList clears it when page 1 arrives.
		refreshView.setOnRefreshListener(new TapeRotateLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;		//刷新数据时，将当前的加载页数置为1
				lastLoadedPosition = 0;
				presenter.requestExamList(user.getUserId(), pageIndex, pageSize); //刷新数据
			}
		}, audioListView); //设置刷新的监听器
		initDialogs();
		// The arguments must hold a Serializable UserInfo under "user"; its id is used by every
		// request and by the batch screen.
		user = (UserInfo) getArguments().getSerializable("user"); //获取参数
		// On older Android versions a footer could be added after setAdapter only if the list
		// already had one when the adapter was set; this placeholder lets updateFooter attach the
		// load-more footer later.
		TextView footer = new TextView(getActivity()); //临时的footer
		audioListView.addFooterView(footer);
		presenter = new LetterListPresenter(this, ModelFactory.createMyPreviewModel(rootView.getContext()),
				ModelFactory.createGroupModel(rootView.getContext()));
		// The adapter is given the presenter as well as audioList.
		adapter = new AudioListAdapter(rootView.getContext(), presenter, audioList);
		audioListView.setAdapter(adapter);
		audioListView.removeFooterView(footer); //移除footer
		// First load: it resets paging and shows the loading state.
		loadData(true, true);
		return rootView;
	}

	@Override
	public void onDestroy() {
		presenter.refresh();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Type 2 rows open the live screen with only the id; all other rows open the player with
		// the whole list as an ordered play queue. Because startActivityForResult is called on the
		// activity, results with code 714 reach the activity, not this fragment.
		if (audioList.get(position).getAudioType() == 2)//判断当前点击的是否为直播声音，如果是则跳转到直播页面
		{
			LiveInfo live = new LiveInfo();
			live.setLiveId(audioList.get(position).getAudioId());
			intent.putExtra("live", live);
			intent.setClass(getActivity(), LiveBroadcastActivity.class);
			getActivity().startActivityForResult(intent, 714);
		}
		else
		{
			intent.putExtra("audio", audioList.get(position));
			intent.putExtra("playList", audioList);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("orderPlay", true);
			intent.setClass(getActivity(), AudioPlayActivity.class);
			getActivity().startActivityForResult(intent, 714);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Only the two batch buttons use this listener; the extra carries "download" or "collect"
		// along with the list owner's id.
		switch (v.getId()) {
			case R.id.iv_downlaod:
				intent.putExtra("type", "download");
				break;
			case R.id.iv_collect:
				intent.putExtra("type", "collect");
				break;
		}
		intent.putExtra("userId", user.getUserId());
		intent.setClass(getActivity(), AudioBatchActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data Intent are not passed on to super.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Rows match only when both id and type equal the argument's; the local store write is keyed
	 * by the logged-in user's id, not by the list owner's.
	 */
	public void updateAudio(AudioItem ai)
	{
		// Runs only for a non-null item, and only when the login flag is set or the logged-in user
		// id is non-zero.
		if (( AppConfig.isLogin || (long) 0 != AppApplication.loginUser.getUserId()) && ai!=null)
		{
			// There is no break, so every row with the same id and type is updated. Each match also
			// writes its playCount to the local store.
			for (int i = 0; i < audioList.size(); i++)
			{
				if (ai.getAudioId() == audioList.get(i).getAudioId() && ai.getAudioType() == audioList.get(i).getAudioType())
				{
					audioList.get(i).setPraiseCount(ai.getPraiseCount());
					audioList.get(i).setCommentCount(ai.getCommentCount());
					audioList.get(i).setShareCount(ai.getShareCount());
					audioList.get(i).setPlayCount(ai.getPlayCount());
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
					}
					PublishedVoiceDao voiceDao2=new PublishedVoiceDao(rootView.getContext());
					String[] keys = { "playCount" };
					String[] arrValue_String = {ai.getPlayCount()+""};
					voiceDao2.updateFields(AppApplication.loginUser.getUserId(), audioList.get(i).getAudioId(), audioList.get(i).getAudioType(), keys, arrValue_String);
				}
			}
		}
	}


	/**
	 * 收到了声音更新的内容，更新本地的内容
	 * 
	 * @param e
	 */
	public void onEventMainThread(AudioUpdateEvent e) {
		// Other update states are ignored; this path only redraws rows and does not change
		// audioList.
		if (e.getState() == AudioUpdateEvent.UpdateState.STATE_UPDATA) {
			adapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(UpdateFlagEvent mEvent) {
		// Reloads only while the list is still on page 1, so pages already appended by scrolling
		// are not thrown away; it requests page 1 of 20 for the logged-in user.
		if (mEvent.getType() == 3 && pageIndex == 1) //刷新声音数据
		{
			presenter.requestExamList(AppApplication.loginUser.getUserId(), 1, 20);
		}
	}

	/**
	 * 展示引导dialog
	 */
	private void showGuideDialog() {
		// The guide fills the screen; tapping it or tapping outside closes it. The flag is written
		// as soon as the dialog is shown, so it is not shown again even if closed at once.
		View view = View.inflate(rootView.getContext(), R.layout.layout_published_audio_guide, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.matte_guide_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
		dialog.setContentView(view, lp);
		dialog.setCanceledOnTouchOutside(true);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		Editor edit = prefs.edit();
		edit.putBoolean("firstInPublishedAudio", false);
		edit.apply();
	}

	/**
	 * 初始化dialog
	 */
	private void initDialogs() {
		// Every menu action works on audioList at selectedPosition, which showExamCount sets just
		// before it opens this menu.
		audioMenuDialog = new AudioMenuDialog(rootView.getContext());
		audioMenuDialog.setOnCollectClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				audioMenuDialog.dismiss();
				// Type 2 (live) rows cannot be collected; any other row is sent alone to the
				// collect screen, whose result (789) goes to the activity.
				if(audioList.get(selectedPosition).getAudioType()==2)
				{
					ToastUtil.show(getActivity(), "直播声音不能收藏哦~");
				}
				else
				{
					ArrayList<AudioItem> playList = new ArrayList<AudioItem>();
					playList.add(audioList.get(selectedPosition));
					Intent intent = new Intent();
					intent.putExtra("isAddAudio", true);
					intent.putExtra("audioList", playList);
					intent.setClass(getActivity(), CollectListActivity.class);
					getActivity().startActivityForResult(intent, 789);
				}
			}
		});
		audioMenuDialog.setOnShareClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				audioMenuDialog.dismiss();
				// The network check comes first, so neither the analytics event nor the share runs
				// while offline.
				if(!NetworkUtil2.isNetworkAvailable(rootView.getContext())){
					showToast("额...网络出错了，检查一下网络吧");
					return;
				}
				com.baidu.mobstat.StatService.onEvent(rootView.getContext(), "ShareAudioBtnOnClick", "OnclickAction", 1);
				if(audioList.get(selectedPosition)==null)
				{
					return;
				}
				else
				{
					if(audioList.get(selectedPosition).getAudioType()==2)//判断当前点击的是否为直播声音，如果是则跳转到直播详情的分享
					{
						ToastUtil.show(getActivity(), "直播声音进入直播详情分享");
					}
					else
					{
						Resources resources = getResources();
						ShareHelper.shareAudio(audioList.get(selectedPosition), null, resources, rootView.getContext());
					}
				}
				
				
			}
		});
		audioMenuDialog.setOnDownloadClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				audioMenuDialog.dismiss();
				//直播声音不能离线
				if(audioList.get(selectedPosition).getAudioType()==2)
				{
					ToastUtil.show(getActivity(), "直播声音不能离线哦~");
				}
				else
				{
					com.baidu.mobstat.StatService.onEvent(rootView.getContext(), "DownloadAudioBtnOnClick", "OnclickAction", 1);
					// Marking the row downloaded right after queueing it makes a second tap show
					// the "already downloaded" toast instead of queueing it again.
					if (audioList.get(selectedPosition).isDownloaded()) {
						showToast("已经下载过了哦");
					} else {
						AppApplication.downloadService
								.startDownloadSingleAudio((audioList.get(selectedPosition)));

						audioList.get(selectedPosition).setDownloaded(true);
						showToast("已添加到下载列表了，可以到“我的-离线收听”页面查看哦");
					}

				}
			}
		});
		audioMenuDialog.setOnDeleteClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				audioMenuDialog.dismiss();
				// Delete only opens the confirm dialog; the request is sent from its confirm
				// button.
				deleteDialog.setMessage("确定删除这条声音？");
				deleteDialog.show();
			}
		});
		audioMenuDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				audioMenuDialog.dismiss();
			}
		});
		deleteDialog = new ConfirmDialog(rootView.getContext());
		deleteDialog.setOnConfirmClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The report-comment flag and selectedPosition go to the presenter, which hands
				// the position back to showExamResult.
				boolean hasReportComment = audioList.get(selectedPosition).getReportCommentCount()>0;
				presenter.requestExamScore(
						user.getUserId(),
						audioList.get(selectedPosition).getAudioId(),
						hasReportComment,audioList.get(selectedPosition).getAudioType(),
						selectedPosition
						);
				// Playback stops only for play types 0 or 3 with playState 1, and only when the
				// playing audio's id equals the deleted one; the type is not compared.
				if (AudioPlayService.playType == 0 || AudioPlayService.playType == 3) {
					if(AudioPlayService.playState == 1 && audioList.get(selectedPosition).getAudioId()==AudioPlayService.playIngAudio.getAudioId())
					{
						AppApplication.playService.stopPlay();
					}
				}
			}
		});
		deleteDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		loadingDialog = new LoadingDialog(rootView.getContext());
	}

	/**
	 * 更新底部的footerView
	 * 
	 * @param add
	 */
	private void updateFooter(boolean add, boolean more) {
		// The footer is always removed first so repeated calls never stack it, and it is added
		// back only when add is true and more pages remain. Example: pageIndex 2 and totalPages 5
		// add it; pageIndex 5 leaves it off.
		if (footerView != null) {
			audioListView.removeFooterView(footerView.getView());
		}
		if (add && pageIndex < totalPages) {
			if (footerView == null) {
				footerView = new LoadMoreFooter(rootView.getContext());
				// A footer tap reloads the current pageIndex without raising it, so it retries the
				// page that last failed.
				footerView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						footerView.showLoadingState();
						loadData(false, false);
					}
				});
			}
			audioListView.addFooterView(footerView.getView()); //将footerView 添加到listView 内部
			if (add && more) { //more 表示有更多或者没有更多了
				if (pageIndex >= totalPages) {
					audioListView.removeFooterView(footerView.getView());
				}
				footerView.showLoadingState();
			} else {
				footerView.showClickToLoadState();
			}
		}
	}

	/**
	 * 加载音频的列表
	 * 
	 * @param initPage
	 *            是否重置数据，true的时候将会重置数据
	 */
	private void loadData(boolean initPage, boolean isShowLoading)
	{
		// With initPage the list and counters are cleared before page 1 is requested; without it
		// the reply for the current pageIndex is appended.
		if (initPage) {
			audioList.clear();
			pageIndex = 1;
			totalAudioCount = 0;
			totalPages = 0;
		}
		presenter.requestExamResult(user.getUserId(), pageIndex, pageSize ,1,isShowLoading);
	}

	@Override
	public void attach() {
		// Switches the whole layout to its loading view.
		easyLayout.showLoadingView();
	}

	@Override
	public void showLoading() { //加载失败
		canLoadMore = false;
		// Once a page has loaded, only the footer changes to tap-to-retry and the rows stay;
		// before that the footer is removed and the full-screen network error is shown, which
		// retries through loadData.
		if (totalPages > 0) {
			if (footerView != null) {
				footerView.showClickToLoadState();
			}
		} else { //第一个加载页还没有加载完成
			updateFooter(false, false);
			easyLayout.showNetworkErrorView();
		}
	}

	@Override
	public void hideLoading() {
		// Empty state: the no-data view is set up with the "no published audio" text and shown.
		canLoadMore = false;
		easyLayout.configureNoDataView(0, getResources().getString(R.string.my_audio_published_empty));
		easyLayout.showNoDataView();
	}

	@Override
	public void detach() {
		canLoadMore = false;
		// The full-screen error is shown only when no audio has been counted yet, so rows already
		// on screen stay visible.
		if (totalAudioCount <= 0) {
			easyLayout.showGetDataErrorView(); //显示数据获取失败的提醒
		}
	}

	@Override
	public void showToast(String string) {
		// The pull-to-refresh spinner is stopped even when the message is empty or the fragment
		// has no activity; the toast itself needs both.
		refreshView.finishRefresh(); //网络请求校正的时候，取消回掉函数中的下拉加载界面
		if (string != null && string.length() > 0 && getActivity() != null) {
			ToastUtil.show(getActivity(), string);
		}
	}

	@Override
	public void showExamList(int pageIndex, long totalPageNum, long totalCount, ArrayList<AudioItem> resultList,
			boolean fromLocal) { //展示分页数据
		// The pageIndex parameter hides the field. Page 1 or a local-cache reply replaces the
		// list, and any other page is appended; example: 20 rows plus a page 2 of 20 gives 40.
		// Totals are overwritten by each reply.
		canLoadMore = true;
		easyLayout.showContent();
		refreshView.finishRefresh(); //取消回掉函数中的上拉加载
		if (pageIndex == 1 || fromLocal) {
			this.audioList.clear();
			adapter.notifyDataSetChanged();
		}
		this.totalPages = totalPageNum;
		this.totalAudioCount = totalCount;
		audioList.addAll(resultList);
		statisticsText.setText("共有" + totalAudioCount + "个声音");
		if (audioList.size() != 0) {
			adapter.notifyDataSetChanged();
			updateFooter(true, true);
		}
		
	}

	@Override
	public void showExamCount(int position) {
		// Stores the position that every menu and delete action reads, then opens the menu.
		this.selectedPosition = position;
		audioMenuDialog.show();
	}

	@Override
	public void onExamEmpty() {
		// Shows a blocking "processing" dialog; onExamRefresh dismisses it.
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在处理");
			loadingDialog.show();
		}
	}

	@Override
	public void onExamRefresh() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void showExamResult(int operatePosition) {
		// The position must still point at the row chosen when the delete was requested. When the
		// count reaches 0, hideLoading switches to the empty view.
		audioList.remove(operatePosition);
		totalAudioCount--;
		if (totalAudioCount == 0) {
			hideLoading();
		}
		statisticsText.setText("共有" + totalAudioCount + "个声音");
		adapter.notifyDataSetChanged();
	}

}
