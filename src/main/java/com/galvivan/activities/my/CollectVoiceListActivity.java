/*
 * Shows one collection's voices in a paged list and runs the actions for each row. onCreate reads
 * the collection id and the logged-in user's id, builds the presenter with two models, and asks
 * for page 1. The presenter answers through the IView methods, which fill the shared audios list
 * that the adapter draws from. Stopping at the last row asks for page + 1 while page is below
 * pageCount. The adapter's more button reaches showOperateDialog, which records selectedPosition,
 * and onClick then reads that position for share, download or delete, so the dialog must be shown
 * before its buttons act.
 */
package com.galvivan.activities.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.adapter.CollectVoiceListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.CollectVoiceOperateDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.DelCollectVoiceModel;
import com.galvivan.presenters.interfaces.CollectVoiceList;
import com.galvivan.presenters.my.CollectVoiceListPresenter;
import com.galvivan.util.Injection;
import com.galvivan.util.ShareHelper;

import java.util.ArrayList;

/**
 * The voices of one of the user's collections (extras collectId, collectName), page after page as
 * the list is scrolled to its end: a row's play button plays it, its more button offers share,
 * download and delete.
 */
public class CollectVoiceListActivity extends Activity implements View.OnClickListener, CollectVoiceList.IView {

	/**
	 * Rows asked for per request, used for the first load, for reloads and for every later page.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * The adapter is given this same list, so every change made here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Audio> audios = new ArrayList<Audio>();
	private CollectVoiceListAdapter adapter;
	private CollectVoiceList.IPresenter presenter;
	private EasyLayerFrameLayout easyLayout;
	private LoadingDialog loadingDialog;
	private CollectVoiceOperateDialog operateDialog;
	private long userId;
	private long collectId;
	/**
	 * page and pageCount are set only by showAudioListView. Both stay 0 until the first page
	 * arrives, so no further page can be asked for before then.
	 */
	private int page;
	private long pageCount;
	/**
	 * Set by showOperateDialog and read by onClick as an index into audios.
	 */
	private int selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_voice_list);
		// Registered here and unregistered in onDestroy, so AudioUpdateEvent posts reach
		// onEventMainThread only while the screen exists.
		EventBus.getDefault().register(this);
		userId = AppApplication.loginUser.getUserId();
		// Falls back to 0 when the extra is missing.
		collectId = getIntent().getLongExtra("collectId", 0);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("collectName"));
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		operateDialog = new CollectVoiceOperateDialog(this);
		operateDialog.setBtnShareToClickListener(this);
		operateDialog.setBtnDownloadClickListener(this);
		operateDialog.setBtnDeleteClickListener(this);
		operateDialog.setBtnCancelClickListener(this);

		easyLayout = findViewById(R.id.easy_layout);
		// Both error views restart from page 1 with the loading view, just as the first load does.
		View.OnClickListener reload = new View.OnClickListener() {
			public void onClick(View v) {
				presenter.loadAudioList(userId, collectId, 1, PAGE_SIZE, true);
			}
		};
		easyLayout.setNetWorkErrorView(reload);
		easyLayout.setGetDataErrorView(reload);

		presenter = new CollectVoiceListPresenter(this, Injection.injectCollectVoiceListModel(this), new DelCollectVoiceModel(this));
		ListView listView = findViewById(R.id.lv_collect_voice_list);
		adapter = new CollectVoiceListAdapter(this, presenter, audios);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// At the last row, the next page is asked for while there is one.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == audios.size() - 1 && page < pageCount) {
					// With 20 rows from page 1, the last index is 19. An idle stop there with page
					// 1 and pageCount 3 asks for page 2.
					presenter.loadAudioList(userId, collectId, page + 1, PAGE_SIZE, false);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// First load, with the loading view shown.
		presenter.loadAudioList(userId, collectId, 1, PAGE_SIZE, true);
	}

	@Override
	protected void onDestroy() {
		// Stops events and lets the presenter end its work before the activity goes.
		EventBus.getDefault().unregister(this);
		presenter.destroy();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread for any AudioUpdateEvent and only redraws the rows from the current
	 * list.
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The back button shares this listener with the dialog's buttons, so it is handled first;
		// every other button acts on the selected row.
		if (v.getId() == R.id.btn_back) {
			finish();
			return;
		}
		// The dialog closes for every button, cancel included. Cancel matches no case below, so it
		// does nothing more.
		operateDialog.dismiss();
		Audio audio = audios.get(selectedPosition);
		switch (v.getId()) {
		case R.id.btn_share_to:
			ShareHelper.shareAudio(AudioItem.from(audio), null, getResources(), this);
			break;
		case R.id.btn_download:
			// A voice already flagged as downloaded is not queued again. Otherwise it is queued
			// and flagged at once, so a second tap only shows the notice.
			if (audio.isDownLoadSave()) {
				showToast("已经下载过了哦");
			} else {
				AppApplication.downloadService.startDownloadSingleAudio(AudioItem.from(audio));
				audio.setDownLoadSave(true);
				showToast("已添加到下载列表了，可以到“我的-离线收听”页面查看哦");
			}
			break;
		case R.id.btn_delete:
			// The row stays in the list until updateAfterDelVoice is called with the position
			// passed here.
			presenter.deleteAudio(userId, audio.getVoiceId(), collectId, selectedPosition);
			break;
		}
	}

	@Override
	public void showToast(String str) {
		// Null and empty messages are dropped.
		if (str != null && str.length() > 0) {
			ToastUtil.show(this, str);
		}
	}

	@Override
	public void showLoadingView() {
		easyLayout.showLoadingView();
	}

	@Override
	public void showNoNetworkView() {
		easyLayout.showNetworkErrorView();
	}

	@Override
	public void showGetDataErrorView() {
		easyLayout.showGetDataErrorView();
	}

	@Override
	public void showNoDataView() {
		// The rows are cleared as well, so a stale list never sits behind the empty view.
		audios.clear();
		adapter.notifyDataSetChanged();
		easyLayout.showNoDataView();
	}

	@Override
	public void showWaitDialog() {
		loadingDialog.setMessage("正在处理");
		loadingDialog.show();
	}

	@Override
	public void hideWaitDialog() {
		loadingDialog.dismiss();
	}

	/**
	 * The presenter hands on the model's page, page count and voice count with the page's voices;
	 * the first page replaces the list, later ones add to it.
	 */
	@Override
	public void showAudioListView(int page, long pageCount, long totalCount, ArrayList<Audio> list) {
		this.page = page;
		this.pageCount = pageCount;
		// For example, page 1 with 20 voices gives 20 rows, and page 2 with 5 voices then gives
		// 25. pageCount decides whether scrolling asks for more.
		if (page == 1) {
			audios.clear();
		}
		audios.addAll(list);
		easyLayout.showContent();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void updateListViewItem(int position) {
		adapter.updateItem(position);
	}

	/**
	 * The collection's whole list, for a select-all this screen does not offer.
	 */
	@Override
	public void addListForSelectAll(ArrayList<Audio> list) {
	}

	@Override
	public void showOperateDialog(int position) {
		selectedPosition = position;
		operateDialog.show();
	}

	@Override
	public void updateAfterDelVoice(int position) {
		// Removes by index, so later rows shift up one. When the last row goes, the empty view
		// replaces the list.
		audios.remove(position);
		adapter.notifyDataSetChanged();
		if (audios.isEmpty()) {
			easyLayout.showNoDataView();
		}
	}
}
