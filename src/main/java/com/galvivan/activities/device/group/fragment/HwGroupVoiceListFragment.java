/*
 * Lists a group's shared voices with paging, pull-to-refresh, playback or live navigation,
 * long-press deletion and a first-run guide. The host must call setGroup before the fragment's
 * activity is created, because initView hands the group to the presenter. It must also call
 * setImageView before any result arrives, because success changes that view's visibility. Every
 * fetch goes through presenter.getGroupVoiceList and returns through loading, success and failed.
 * These callbacks read the shared page field and audioList to decide between replacing and
 * appending rows and which view layer to show. EventBus is registered in initView and unregistered
 * in onDestroy; the events refresh the rows or reload the list.
 */
package com.galvivan.activities.device.group.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrorio.galvivan.R;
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
import com.galvivan.db.GroupDao;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.models.callback.ResultCallback;
import com.galvivan.presenters.callback.PagedVoiceCallback;
import com.galvivan.presenters.device.HwGroupVoiceListPresenter;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组声音列表页面
 */
public class HwGroupVoiceListFragment extends Fragment implements
		View.OnClickListener, PagedVoiceCallback
{

	private View view;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	/**
	 * The page is 1-based. Refresh, onStart, releaseSuccess and group events reset it to 1, and
	 * load-more increments it.
	 */
	private int page = 1;
	private TrendsFollowAdapter adapter;
	private List<AudioItem> audioList;
	private HwGroupVoiceListPresenter presenter;
	private EasyLayerFrameLayout frameLayout;
	private GroupInfo group;
	private LoadingDialog waitDialog;
	// 用于保存是否是首次操作软件
	private SharedPreferences sp;
	/**
	 * Counts the guide dialogs shown so far, and picks the next layout from layouts.
	 */
	private int index;
	/**
	 * Set when a request-714 result arrives, so the next onStart skips one reload and keeps the
	 * patched counts.
	 */
	private boolean isReturnFormAudioPlay;
	/**
	 * Index of the last tapped row, used to match the player's result; it is -1 until a tap.
	 */
	private int mPosition=-1;
	private ImageView mImageView;
	private int[] layouts = new int[] {
			R.layout.layout_group_shut,
			R.layout.layout_group_shut2 
	};
	
	public void setImageView(ImageView mImageView) {
		this.mImageView = mImageView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_currency_list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// InitListener uses the views and presenter that initView creates.
		initView();
		initListener();
	}

	private void bindData()
	{

		if (audioList.size() > 0)
		{
			frameLayout.showContent();
		}
		else
		{
			frameLayout.showNoDataView();
		}
		// The adapter is created once over audioList; after that, changes to the list only need a
		// notify.
		if (adapter == null)
		{
			if (getActivity() != null)
				adapter = new TrendsFollowAdapter(getActivity(), audioList,
						"HwGroupVoiceListFragment");
			listView.setAdapter(adapter);
		}
		else
			adapter.notifyDataSetChanged();

	}

	private void initListener()
	{
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				// A refresh restarts at page 1, while load-more asks for the next page; success
				// uses the page to decide between replacing and appending.
				page = 1;
				presenter.getGroupVoiceList(AppApplication.loginUser.getUserId(),
						group, page, true, HwGroupVoiceListFragment.this);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				page++;
				presenter.getGroupVoiceList(AppApplication.loginUser.getUserId(),
						group, page, false, HwGroupVoiceListFragment.this);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id)
			{
				mPosition=position;
				// Type 2 items open the live screen with only the live id. All other items open
				// the player with a playlist that excludes type 2 items. Both use request 714.
				AudioItem audio = (AudioItem) parent.getItemAtPosition(position);
				Intent intent=new Intent();
				// 2为直播
				if (audio.getType() == 2)
				{
					LiveInfo live=new LiveInfo();
					live.setLiveId(audio.getLiveId());
					intent.putExtra("live", live);
					intent.setClass(getActivity(),
							LiveBroadcastActivity.class);
					startActivityForResult(intent, 714);
				}
				else
				{
					intent.putExtra("audio", audio);
					ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
					for(int i=0;i<audioList.size();i++){
						if(audioList.get(i).getType()!=2){
							audios.add(audioList.get(i));
						}
					}
					intent.putExtra("playList",audios);
					intent.putExtra("orderPlay", true);
					intent.setClass(getActivity(),
							AudioPlayActivity.class);
					startActivityForResult(intent, 714);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id)
			{
				// Only the uploader or the group creator gets the delete dialog. The method
				// returns true for every row so the long press is consumed.
				final AudioItem audio = audioList.get(position);
				if (audio != null)
				{
					long uid = AppApplication.loginUser.getUserId();
					if (audio.getUserId() == uid || group.getCreatorId()==uid)
					{
						// uid等于声音发布者或群创建者的id
						LeftRightConfirmDialog cd2 = new LeftRightConfirmDialog(getActivity());
						cd2.setMessage("确定要删除分享的声音吗?");
						cd2.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener()
						{

							@Override
							public void onClickRight()
							{
								// On success the item is removed and the list is rebound. A
								// failure saying the voice is not in this group is handled the
								// same way; any other error is toasted.
								presenter.delGroupVoice(group, audio, new ResultCallback() {
									
									@Override
									public void success() {
										audioList.remove(audio);
										bindData();
										waitDialog.cancel();
									}
									
									@Override
									public void loading() {
										waitDialog.show();
									}
									
									@Override
									public void failed(int status,String error) {
										waitDialog.cancel();
										if (error.equals("声音不存在此群中")) {
											audioList.remove(audio);
											bindData();
										} else {
											Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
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
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The returned item updates the row at mPosition only if the audio ids match. Praise and
		// comment counts are copied only for type 1 rows, while the play count is copied for all
		// of them.
		if (requestCode == 714&&data != null)
		{
			isReturnFormAudioPlay = true;
			AudioItem audio = (AudioItem) data
					.getSerializableExtra("audio");
			if (audio != null && audioList != null && audioList.size() > 0
					&& audioList.get(mPosition).getAudioId() == audio.getAudioId())
			{
				audioList.get(mPosition).setPlayCount(audio.getPlayCount());
				if(audioList.get(mPosition).getType()==1){
					audioList.get(mPosition).setPraiseCount(audio.getPraiseCount());
					audioList.get(mPosition).setCommentCount(audio.getCommentCount());
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Each start reloads page 1. After a player result, one reload is skipped and the flag is
		// cleared, so the next start reloads again.
		page = 1;
		if (group != null)
		{
			if (!isReturnFormAudioPlay)
			{
				presenter.getGroupVoiceList(AppApplication.loginUser.getUserId(),
						group, page, false, HwGroupVoiceListFragment.this);
			}
			else
			{
				isReturnFormAudioPlay = false;
			}
		}
	}

	private void initView()
	{
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.prl_fragment_currency_list);
		listView = (PullableListView) view
				.findViewById(R.id.plv_fragment_currency_list);
		frameLayout = (EasyLayerFrameLayout) view
				.findViewById(R.id.elf_group_voice);
		waitDialog = new LoadingDialog(getActivity());
		waitDialog.setMessage("正在处理...");
		// Registration here is matched by unregister in onDestroy.
		EventBus.getDefault().register(this);
		frameLayout.configureNoDataView(R.drawable.icon_public_sofa, "还没人发布声音，赶紧抢沙发吧~");
		audioList = new ArrayList<AudioItem>();
		presenter = new HwGroupVoiceListPresenter(getActivity(), group);
		sp = getActivity().getSharedPreferences("galvivan", Context.MODE_PRIVATE);
		listView.setPageInfo(page, 100);
		// The guide runs until the "GroupVoiceFragment" flag is saved.
		if (!sp.getBoolean("GroupVoiceFragment", false))
		{
			initFirst();
		}
	}

	@Override
	public void onClick(View v)
	{

		int id = v.getId();

		// The no-data refresh button reloads the current page. Any other click opens
		// AddVoiceActivity with request 101.
		if (id == R.id.btn_noDataRefresh)
		{
			// 数据加载失败，点击刷新
			if (group != null)
			{
				presenter.getGroupVoiceList(AppApplication.loginUser.getUserId(), group,
						page, true, HwGroupVoiceListFragment.this);
			}
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddVoiceActivity.class);
			intent.putExtra("group", group);
			startActivityForResult(intent, 101);
		}

	}

	// 分享声音返回刷新列表
	public void releaseSuccess()
	{
		// Page is reset together with the hard-coded page 1, so that success replaces the list
		// instead of appending to it.
		page = 1;
		presenter.getGroupVoiceList(AppApplication.loginUser.getUserId(), group, 1,
				true, HwGroupVoiceListFragment.this);
	}

	public void setGroup(GroupInfo group)
	{
		this.group = group;
	}

	// 声音在播放的时候更新缓冲
	public void onEventMainThread(AudioUpdateEvent event)
	{
		// Only buffer updates trigger a redraw; the adapter is null until the first bind.
		if (event.getState() == AudioUpdateEvent.UpdateState.BUFFER_UPDATA)
		{
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 第一次进行提示
	private void initFirst()
	{
		showFirstDialog(R.layout.layout_group_shut, false);
	}

	// 显示引导页，点击后显示下一页
	private void showFirstDialog(final int layoutId, final boolean isOver)
	{
		// Trace: initFirst shows layouts[0] with isOver false, and index becomes 1. A tap then
		// shows layouts[1] with isOver = (1 == 1), index becomes 2, and the flag is saved. A tap
		// on that page shows nothing more. Dismissing the first page by touching outside ends the
		// chain before the flag is saved.
		final View view = View.inflate(getActivity(), layoutId, null);

		Dialog dialog = new Dialog(getActivity(),
				R.style.matte_guide_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);

		dialog.setContentView(view, lp);
		dialog.setCanceledOnTouchOutside(true);

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (!isOver && index < layouts.length)
				{
					showFirstDialog(layouts[index], index == layouts.length - 1);
				}
			}
		});

		dialog.show();

		// The index is incremented after showing, so a tap reads the following layout.
		index++;

		if (isOver)
		{
			SharedPreferences.Editor localEditor = sp.edit();
			localEditor.putBoolean("GroupVoiceFragment", true);
			localEditor.apply();
		}
	}

	@Override
	public void loading()
	{
		// The full loading view appears only for the first page while nothing is listed; otherwise
		// the current rows stay visible.
		if (page == 1 && audioList.size() < 1)
		{
			frameLayout.showLoadingView();
		}
		else
		{
			frameLayout.showContent();
		}
	}

	@Override
	public void success(List<AudioItem> audio,int type)
	{
		// The view is shown only when the result type is 2.
		if(type!=2){
			mImageView.setVisibility(View.GONE);
		}else{
			mImageView.setVisibility(View.VISIBLE);
		}
		// Page 1 replaces the list, and later pages append to it.
		if (page == 1)
			audioList.clear();
		audioList.addAll(audio);
		if (page == 1 && audioList.size() < 1)
		{
			frameLayout.showNoDataView();
			refreshLayout.refreshFinish(0);
			bindData();
		}
		else
		{
			frameLayout.showContent();
			refreshLayout.refreshFinish(0);
			bindData();
		}
		// Both refresh and load-more are closed on every result, because the request may have come
		// from either one.
		refreshLayout.loadMoreFinish(0);
	}

	@Override
	public void failed(String error)
	{
		// These two errors delete the group from the local database and show a toast. They also
		// finish the host activity with RESULT_OK and a MainPagerActivity intent.
		if (error.equals("你不在此群中") || error.equals("该群组已经被解散"))
		{
			GroupDao.getInstance(AppApplication.appContext).deleteGroup(group.getDetail().getGroupId() + "",
					AppApplication.loginUser.getUserId() + "");
			if (getActivity() != null)
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			if (getActivity() != null)
			{
				Intent intent = new Intent(getActivity(),
						MainPagerActivity.class);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}
		// An empty first page shows the error view and passes this fragment as its handler, so the
		// retry button reaches onClick.
		if (page == 1 && audioList.size() < 1)
		{
			frameLayout.showGetDataErrorView();
			frameLayout.setGetDataErrorView(this);
		}
		else
		{
			frameLayout.showContent();
			refreshLayout.refreshFinish(0);
		}
		refreshLayout.loadMoreFinish(0);
	}

	public void onEventMainThread(UpdateFlagEvent event)
	{
		// 收到群组相关消息后更新群组并刷新列表
		if (event.getType() == 11
				|| event.getType() == 12)
		{
			// For event types 11 and 12, the group is updated through the presenter and page 1 is
			// reloaded.
			page = 1;
			presenter.groupUptate(group.getDetail().getGroupId());
			presenter.getGroupVoiceList(AppApplication.loginUser.getUserId(), group,
					page, true, HwGroupVoiceListFragment.this);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void update(boolean success)
	{
	}

}
