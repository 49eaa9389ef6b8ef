/*
 * Lists users in a paged ListView loaded through FollowPresenter.requestLessonsCached, with the
 * presenter answering through the LessonContract.View2 callbacks. loadUsers either resets the
 * paging state or requests the current page. The scroll listener advances page when scrolling
 * stops on the last row, and showLessonList appends the results and rebuilds a LoadMoreFooter.
 * Tapping a user opens UserHomePageActivity for result 207, and onActivityResult copies follow
 * state and counts back onto that row. onResume restarts the activity if the signed-in account
 * changed after onCreate.
 */
package com.galvivan.activities.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.UserInfo;
import com.galvivan.adapter.UserInfoListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.LessonContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.LoadMoreFooter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.group.FollowPresenter;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;

public class HotRadioListActivity extends Activity implements View.OnClickListener, LessonContract.View2 {
		
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	private UserInfoListAdapter  adapter;
	private ListView listView;
	private UserInfo user;
	private LessonContract.Model presenter;
	private PlayerViewLinearLayout playerLayout;
	private TextView titleView;
	private EasyLayerFrameLayout easyLayout;
	/**
	 * Page to request; it starts at 1, and the scroll listener increments it before calling
	 * loadUsers.
	 */
	private int page = 1;
	private int pageSize = 20;
	private long totalCount = 0;
	/**
	 * Page count from the last showLessonList, 0 before any page arrives; showLoading uses it to
	 * choose between footer retry and the error layer.
	 */
	private long maxPage = 0;
	/**
	 * Last visible index that already triggered a request, so stopping twice at the same row does
	 * not load the same page twice.
	 */
	private int lastRequestedPosition;
	/**
	 * Created lazily by updateFooter, so it is null until a page with more to come has been shown.
	 */
	private LoadMoreFooter loadMoreFooter;
	
	/**
	 * Cleared by the showLoading, hideLoading and detach callbacks and set again by
	 * showLessonList; it gates scroll-triggered loads.
	 */
	private boolean canLoadMore = true;

	/**
	 * Account id captured in onCreate and compared in onResume.
	 */
	private long userId;

	/**
	 * -1 means no row has been opened yet.
	 */
	private int clickedPosition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotradio_list);
		
		titleView = findViewById(R.id.tv_title);
		titleView.setText("热门电台");
		
		playerLayout = findViewById(R.id.pv_follow_list);
		
	
		easyLayout = findViewById(R.id.easy_layout);
		easyLayout.setNetWorkErrorView(new View.OnClickListener() {
			public void onClick(View v) {
				loadUsers(true, true);
			}
		});
		
		easyLayout.setGetDataErrorView(new View.OnClickListener() {
			public void onClick(View v) {
				loadUsers(true, true);
			}

		});
		
		listView = findViewById(R.id.lv_follow_list);
		listView.setOnScrollListener(scrollListener);

		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		
		// The header view is removed again before setAdapter, so list positions map directly to
		// indices in users.
		TextView view= new TextView(this);	
		listView.addHeaderView(view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
					// Ignores positions past the data, such as a footer row.
					if(position >= users.size()) {
						return;
					}
					clickedPosition=position;
					Intent intent = new Intent();	
					intent.putExtra("user", users.get(clickedPosition));	
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(HotRadioListActivity.this, UserHomePageActivity.class);

					startActivityForResult(intent, 207);
				
			}
		});
		listView.removeHeaderView(view);
		userId=AppApplication.account.getUserId();

		// The "user" extra must be present, because its id is sent in every request.
		user = (UserInfo) getIntent().getSerializableExtra("user");
		
		presenter = new FollowPresenter(this, ModelFactory.createAlbumDetailModel(this),ModelFactory.createFeedModel(this));

		adapter = new UserInfoListAdapter(this, presenter, users, "HotRadioListActivity");
		listView.setAdapter(adapter);

		loadUsers(true, true);
		
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public void onResume() {
			
		// When the signed-in account differs from the one captured in onCreate, the activity
		// relaunches itself with the same user extra and finishes.
		if(userId!=AppApplication.account.getUserId()){
			
			Intent intent = new Intent();
			intent.putExtra("user", user);	
			intent.setClass(HotRadioListActivity.this, HotRadioListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		presenter.refresh();
		playerLayout.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 207 && data != null) {
			UserInfo user = (UserInfo) data.getSerializableExtra("user");
			// Applies the result only when a row was opened and the returned user id matches that
			// row.
			if(clickedPosition == -1 || user == null || users.isEmpty() || (user.getUserId() != users.get(clickedPosition).getUserId())) {
				return;
			}
			users.get(clickedPosition).setFollowState(user.getFollowState());
			users.get(clickedPosition).setFansCount(user.getFansCount());
			users.get(clickedPosition).setFollowCount(user.getFollowCount());

			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		
		switch(v.getId()) {

		case R.id.btn_back:
			// The back button finishes with result code 208.
			setResult(208);
			finish();
			break;
		}
	}

	/**
	 * Image loading pauses while the list scrolls and flings (the two true flags).
	 */
	private PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {

		private int lastVisibleItem;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
		
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.notifyDataSetChanged();
				// Paging triggers only when scrolling stops with lastVisibleItem equal to the
				// adapter's last index.
				if(lastVisibleItem == adapter.getCount() - 1) {
					loadMoreFooter.showLoading();
					// At or past maxPage it shows a toast and drops the footer; otherwise it loads
					// the next page if loads are allowed and this row has not already triggered
					// one.
					if(page >= maxPage && canLoadMore) {
						showToast("没有更多数据了");
						updateFooter(false, false);
					} else {
						if(canLoadMore && lastRequestedPosition != lastVisibleItem) {
							lastRequestedPosition = lastVisibleItem;
							page++;
							loadUsers(false, false);
						}
					}
				}
				break;
			default :
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
			// Subtracts 2 from the visible span; for example, first 10 with 8 visible gives 16,
			// which matches a 17-row adapter.
			lastVisibleItem = firstVisibleItem + visibleItemCount - 2;
			
		}
	};
	

	
	/**
	 * Always detaches the current footer, and re-adds it only when isAdd is set and page <
	 * maxPage. isItemClick then selects the loading state; otherwise the footer shows retry.
	 */
	private void updateFooter(boolean isAdd, boolean isItemClick) {
		if(loadMoreFooter != null) {
			listView.removeFooterView(loadMoreFooter.getView());
		}
		if(isAdd && page < maxPage) {
			if(loadMoreFooter == null) {
				loadMoreFooter = new LoadMoreFooter(this);
				loadMoreFooter.setOnRetryClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Retry requests the current page again without a reset.
						loadMoreFooter.showLoading();
						loadUsers(false, false);
					}
				});
			}
			listView.addFooterView(loadMoreFooter.getView());
			
			if(isItemClick) {
				if(page >= maxPage) {
					listView.removeFooterView(loadMoreFooter.getView());
				}
				loadMoreFooter.showLoading();
			} else {
				loadMoreFooter.showRetry();
			}
		}
	}

	/**
	 * A reset clears the rows, sets page to 1 and zeroes the counters before requesting;
	 * isFromService is passed through to the presenter.
	 */
	private void loadUsers(boolean isReset, boolean isFromService) {
		if(isReset) {
			users.clear();
			page = 1;
			totalCount = 0;
			maxPage = 0;
		}
		presenter.requestLessonsCached(user.getUserId(), page, pageSize, isFromService);
	}
	
	@Override
	public void attach() {
		easyLayout.showLoadingView();
	}
	
	@Override
	public void showLoading() {
		canLoadMore = false;
		if(maxPage > 0) {
			loadMoreFooter.showRetry();
		} else {
			updateFooter(false, false);
			easyLayout.showGetDataErrorView();
		}
	}

	@Override
	public void hideLoading() {
		canLoadMore = false;
		easyLayout.showNoDataView();
	}

	@Override
	public void detach() {
		// The network-error layer appears only when nothing has loaded yet.
		canLoadMore = false;
		if(totalCount <= 0) {
			easyLayout.showNetworkErrorView();
		}
	}	

	@Override
	public void showToast(String message) {
		if((message != null) && (message.length() > 0)) {
			ToastUtil.show(this, message);
		}
	}

	@Override
	public void showLessons(ArrayList<UserInfo> result) {
		
		
	}

	@Override
	public void showLessonList(int page, long maxPage, long totalCount, ArrayList<UserInfo> result, boolean isReset) {
		
		canLoadMore = true;
		
		easyLayout.showContent();
		if(page == 1 || isReset) {
			users.clear();
			adapter.notifyDataSetChanged();
		}
		
		this.maxPage = maxPage;
		this.totalCount = totalCount;
		users.addAll(result);

		if(users.size() != 0) {
			adapter.notifyDataSetChanged();
			updateFooter(true, true);
		}
	}

	@Override
	public void showLessonFlag(int position, boolean flag) {
		if (flag) {
			if(!users.get(position).getFollowState()) {
					users.get(position).setFollowState(true);
			} else {
					users.get(position).setFollowState(false);
			}
			users.get(position).setFollowMutual(true);
			
		} else {
				users.get(position).setFollowMutual(true);
			
		}
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void showLessonPage(int page, int maxPage) {
		
		
	}

	@Override
	public void showLessonCount(int count) {
		
		
	}
}
