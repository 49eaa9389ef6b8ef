/*
 * Shows a paged list of users fetched through TransceiverActivityPresenter and opens a user's home
 * page when a row is tapped. The presenter reports each page through successDataFromHttpSocket, or
 * a failure code through requestFailure. On success the paging counters are stored and mHandler
 * appends the page to usersList, which the adapter also holds. The scroll listener asks for the
 * next page when the last row comes into view. The loadingMore flag blocks a second request while
 * one is running, and the list footer offers a manual retry.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.TransceiverAdapter;
import com.galvivan.bean.Users;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.ListViewFoot;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.find.TransceiverActivityPresenter;
import com.galvivan.presenters.interfaces.TransceiverActivityInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransceiverActivity extends Activity implements TransceiverActivityInterface, View.OnClickListener {

	private ListView listView;
	private TransceiverActivityPresenter transceiverActivityPresenter;

	private EasyLayerFrameLayout easyLayerFrameLayout;

	/**
	 * Backing list shared with the adapter; it only grows, one page at a time.
	 */
	private List<Users> usersList = new ArrayList<Users>();
	/**
	 * Holds the latest page until the handler appends it.
	 */
	private List<Users> us_usersList = new ArrayList<Users>();

	private TransceiverAdapter transceiverAdapter;

	private final int GET_RADIOSTATION_CODE = 200;

	private final int INTO_USERDETAILS_CODE = 207;
	/**
	 * Row position of the profile last opened; stays -1 until a row is tapped.
	 */
	private int into_userdetails_order = -1;

	private ListViewFoot footLoadingView;

	/**
	 * More pages exist while page < page_count. For example, page 3 and page_count 3 means the end
	 * is reached.
	 */
	private int page = 0;
	private int page_count = 0;
	/**
	 * Set only when the scroll listener starts a request; cleared again on both success and
	 * failure.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transceiver_main);

		init();
		View view = new View(this);
		listView.addHeaderView(view);
		listView.removeHeaderView(view);

		// 再创建一个it,注意的是这个是用来作为item的监听器
		listView.setOnItemClickListener(new OnItemToHomeListener());
		listView.setOnScrollListener(mScrollListener);

		// 创建控制器
		transceiverActivityPresenter = new TransceiverActivityPresenter(this, this);

		transceiverActivityPresenter.getDataFromSocket(0);// 获取电台列表

		// The adapter wraps this same usersList, so rows the handler appends show after
		// notifyDataSetChanged.
		transceiverAdapter = new TransceiverAdapter(this, usersList, transceiverActivityPresenter);
		listView.setAdapter(transceiverAdapter);
	}

	public void init() {

		listView = findViewById(R.id.lv_transceiverlist);// ListView声明

		easyLayerFrameLayout = findViewById(R.id.topiclistsparelayout);

		Button btn_topiclistback = findViewById(R.id.btn_topiclistback);
		btn_topiclistback.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTO_USERDETAILS_CODE && data != null) {
			Users user = (Users) data.getSerializableExtra("user");
			if (into_userdetails_order != -1 && user != null && !usersList.isEmpty()) {
				// Fields are copied back only when the row at the stored position still has the
				// returned user's id.
				if (user.getUserId() == usersList.get(into_userdetails_order).getUserId()) {
					usersList.get(into_userdetails_order).setFollow_state(user.getFollow_state());
					usersList.get(into_userdetails_order).setFollower_count(user.getFollower_count());
					usersList.get(into_userdetails_order).setAvatar(user.getAvatar());
					usersList.get(into_userdetails_order).setSignature(user.getSignature());

					transceiverAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void successDataFromHttpSocket(List<Users> mList, int page, int page_count) {

		// Stores the paging state and hands the page to mHandler; the list itself changes only
		// inside the handler.
		this.page = page;
		this.page_count = page_count;
		loadingMore = false;
		us_usersList = mList;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(GET_RADIOSTATION_CODE);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RADIOSTATION_CODE:
				// An empty page leaves the list and the footer as they are.
				if (us_usersList.size() > 0) {
					easyLayerFrameLayout.showContent();
					if (easyLayerFrameLayout.getVisibility() == View.VISIBLE) {
						easyLayerFrameLayout.setVisibility(View.GONE);
					}
					usersList.addAll(us_usersList);
					us_usersList.clear();

					transceiverAdapter.notifyDataSetChanged();

					// Rebuilds the footer; it comes back only while more pages remain.
					getFootViewShowMoreLoading(true, false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void requestFailure(int code) {
		// 504 shows the network error view, whose retry requests the current page again. Any other code
		// shows the data error view.
		loadingMore = false;
		if (code == 504) {// 没有网络请求
			easyLayerFrameLayout.showNetworkErrorView();
			easyLayerFrameLayout.setNetWorkErrorView(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					transceiverActivityPresenter.getDataFromSocket(page);
				}
			});
		} else {
			easyLayerFrameLayout.showGetDataErrorView();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_topiclistback:
			finish();
			break;
		default:
			break;
		}
	}

	class OnItemToHomeListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			into_userdetails_order = i;
			Intent intent = new Intent();
			// The click position is used directly as the index into usersList.
			intent.putExtra("user", (Serializable) usersList.get(i));
			intent.setClass(TransceiverActivity.this, UserHomePageActivity.class);
			startActivityForResult(intent, INTO_USERDETAILS_CODE);
		}

	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		// 当前可见的最后一项的位置
		private int lastItemIndex;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 停止滚动或快速滑动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if (transceiverAdapter != null) {
					transceiverAdapter.notifyDataSetChanged();
					// Loads more only when the last visible data row is the adapter's last row and
					// no request is running.
					if (lastItemIndex == transceiverAdapter.getCount() - 1 && !loadingMore) {
						footLoadingView.showLoading();
						// 判断是否有下一页
						if (page >= page_count) {
							// At the last page, a toast is shown and the footer removed.
							ToastUtil.show(TransceiverActivity.this, "没有更多数据了");
							getFootViewShowMoreLoading(false, false);
						} else if (!NetworkUtil.checkNetworkState(TransceiverActivity.this) && mHandler != null) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									getFootViewShowMoreLoading(true, false);
								}
							}, 2000);
						} else {// 加载数据
							loadingMore = true;
							transceiverActivityPresenter.getDataFromSocket(page);
						}
					}
				}
				break;
			}
		}

		// 记录当前可见的最后一项的位置
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Subtracting 2 allows for the footer row. With 10 data rows plus the footer, first
			// position 5 and 6 visible rows (positions 5 to 10) give 9, which equals getCount() -
			// 1.
			lastItemIndex = firstVisibleItem + visibleItemCount - 2;
		}
	};

	public void getFootViewShowMoreLoading(boolean add, boolean netWork) {
		if (footLoadingView != null) {
			// The footer is removed first, so it is never attached twice.
			listView.removeFooterView(footLoadingView.getView());
		}

		// Every call in this file passes netWork false, so a re-added footer shows its retry
		// state.
		if (add && page < page_count) {
			if (footLoadingView == null) {
				// The footer is created once and reused. A click on it shows loading and requests
				// the current page again.
				footLoadingView = new ListViewFoot(TransceiverActivity.this);
				footLoadingView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						footLoadingView.showLoading();
						transceiverActivityPresenter.getDataFromSocket(page);
					}
				});
			}
			listView.addFooterView(footLoadingView.getView());
			if (add && netWork) {
				if (page >= page_count) {
					listView.removeFooterView(footLoadingView.getView());
				}
				footLoadingView.showLoading();
			} else {
				footLoadingView.showTryAgain();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
