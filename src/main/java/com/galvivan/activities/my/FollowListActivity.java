/*
 * Shows a paged list of users for the user in the "user" extra and passes row actions through a
 * MessageFollowPresenter. loadUsers asks for a page, and the presenter answers through the View2
 * methods. showLessonList fills the shared users list, and updateFooter shows the load-more footer
 * while pages remain. page, maxPage, canLoadMore and pageFailed together keep one page request in
 * flight and retry the same page after a failure. Subclasses change the title, the list model and
 * what a tap on a row does.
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
import com.galvivan.adapter.UserInfoListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.contract.LessonContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.group.MessageFollowPresenter;
import com.galvivan.util.ModelFactory;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The users followed by the user in the "user" extra (a Users or a UserInfo), paged 20 at a time. Rows
 * follow, unfollow, request and delete friends; a tap opens the user's home page.
 */
public class FollowListActivity extends Activity implements View.OnClickListener, LessonContract.View2 {

	/**
	 * Shared with the adapter and with subclasses, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	protected ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	protected UserInfoListAdapter adapter;
	private ListView listView;
	protected LessonContract.Model presenter;
	private PlayerViewLinearLayout playerLayout;
	protected EasyLayerFrameLayout easyLayout;
	private LoadMoreFooter loadMoreFooter;
	private long userId;
	/**
	 * The current page. The scroll listener advances it only when the last request did not fail,
	 * so a retry asks for the same page again.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Stays 0 until the first reply, which keeps page < maxPage false and blocks paging.
	 */
	private long maxPage = 0;
	/**
	 * Cleared when a page request starts and set again by every reply or failure, so only one page
	 * request is out at a time.
	 */
	private boolean canLoadMore = true;
	private boolean pageFailed = false;
	/**
	 * The row whose home page was opened, or -1 before any row is tapped.
	 */
	private int clickedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotradio_list);
		((TextView) findViewById(R.id.tv_title)).setText(title());
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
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

		Serializable extra = getIntent().getSerializableExtra("user");
		// The extra must be a Users or a UserInfo; anything else, or no extra at all, fails here.
		userId = extra instanceof Users ? ((Users) extra).getUserId() : ((UserInfo) extra).getUserId();

		presenter = new MessageFollowPresenter(this, createListModel(),
				ModelFactory.createHomeModel(this), ModelFactory.createFeedModel(this), this);

		listView = findViewById(R.id.lv_follow_list);
		loadMoreFooter = new LoadMoreFooter(this);
		loadMoreFooter.setOnRetryClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreFooter.showLoading();
				loadUsers(false, false);
			}
		});
		// The footer is added before setAdapter and removed after it so that it can be added again
		// later, since older Android versions accept footers only when they are added before the
		// adapter.
		listView.addFooterView(loadMoreFooter.getView());
		adapter = new UserInfoListAdapter(this, presenter, users, getClass().getSimpleName());
		listView.setAdapter(adapter);
		listView.removeFooterView(loadMoreFooter.getView());
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the footer has a position past the rows and is ignored. A subclass that
				// handles the tap stops the home page from opening.
				if (position >= users.size() || onUserClicked(users.get(position))) {
					return;
				}
				clickedPosition = position;
				Intent intent = new Intent();
				intent.putExtra("user", users.get(position));
				intent.setClass(FollowListActivity.this, UserHomePageActivity.class);
				// Request code 207 ties this launch to onActivityResult.
				startActivityForResult(intent, 207);
			}
		});

		loadUsers(true, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The home page hands back the user with its follow state and counts.
		if (requestCode == 207 && data != null && clickedPosition >= 0 && clickedPosition < users.size()) {
			UserInfo user = (UserInfo) data.getSerializableExtra("user");
			// The result is applied only when the returned user is still the one at
			// clickedPosition, because the list may have been reloaded in the meantime.
			if (user != null && user.getUserId() == users.get(clickedPosition).getUserId()) {
				users.get(clickedPosition).setFollowState(user.getFollowState());
				users.get(clickedPosition).setFansCount(user.getFansCount());
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Ends the presenter through refresh and releases the player view before the activity
		// goes.
		presenter.refresh();
		playerLayout.release();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int lastVisibleItem;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// At the last row the next page is asked for, once per page.
			if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem >= users.size() - 1 && canLoadMore && page < maxPage) {
				// Blocks further requests until a reply or a failure sets it again.
				canLoadMore = false;
				// After a failed page, page was never reached, so it stays the same and that page
				// is asked for again. For example, if page 2 fails, pageFailed is true and the
				// next idle stop asks for page 2 again.
				if (!pageFailed) {
					page++;
				}
				loadMoreFooter.showLoading();
				loadUsers(false, false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Index of the last visible row, footer included, kept for use when scrolling stops.
			lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		}
	};

	private void loadUsers(boolean isReset, boolean showLoading) {
		if (isReset) {
			// A reset starts again from page 1 and blocks paging until a new maxPage arrives.
			page = 1;
			maxPage = 0;
		}
		presenter.requestLessonsCached(userId, page, pageSize, showLoading);
	}

	private void updateFooter() {
		listView.removeFooterView(loadMoreFooter.getView());
		// For example, page 2 of a maxPage of 3 keeps the footer, while page 3 of 3 drops it.
		// Removing the footer first keeps at most one on the list.
		if (page < maxPage) {
			listView.addFooterView(loadMoreFooter.getView());
			loadMoreFooter.showLoading();
		}
	}

	@Override
	public void attach() {
		// attach shows the full-screen loading view.
		easyLayout.showLoadingView();
	}

	@Override
	public void detach() {
		// detach handles a network failure. With no rows, the error view covers the screen;
		// otherwise the footer offers a retry, and pageFailed keeps the page number.
		canLoadMore = true;
		if (users.isEmpty()) {
			easyLayout.showNetworkErrorView();
		} else {
			pageFailed = true;
			loadMoreFooter.showRetry();
		}
	}

	@Override
	public void showToast(String message) {
		if (message != null && message.length() > 0) {
			ToastUtil.show(this, message);
		}
	}

	@Override
	public void showLoading() {
		// showLoading handles a data error the same way detach does, but shows the get-data error
		// view when there are no rows.
		canLoadMore = true;
		if (users.isEmpty()) {
			easyLayout.showGetDataErrorView();
		} else {
			pageFailed = true;
			loadMoreFooter.showRetry();
		}
	}

	@Override
	public void hideLoading() {
		// hideLoading handles an empty result: the rows are cleared and the empty view is shown.
		users.clear();
		adapter.notifyDataSetChanged();
		easyLayout.showNoDataView();
	}

	@Override
	public void showLessonList(int page, long maxPage, long totalCount, ArrayList<UserInfo> result, boolean isReset) {
		canLoadMore = true;
		pageFailed = false;
		easyLayout.showContent();
		// Page 1 replaces the rows; later pages are appended.
		if (page == 1) {
			users.clear();
		}
		// maxPage is taken from every reply, so the footer follows the latest count.
		this.maxPage = maxPage;
		users.addAll(result);
		adapter.notifyDataSetChanged();
		updateFooter();
	}

	@Override
	public void showLessons(ArrayList<UserInfo> result) {
	}

	@Override
	public void showLessonFlag(int position, boolean success) {
		// A successful follow or unfollow flips the row.
		if (success) {
			// Toggles the row's own state instead of reading one from the server, so it relies on
			// the row matching the state from before the request.
			users.get(position).setFollowState(!users.get(position).getFollowState());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showLessonPage(int action, int position) {
		// 0: the friend request went out; 1: the friend was deleted.
		users.get(position).setFriendState(action == 0 ? 1L : 0L);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showLessonCount(final int position) {
		// Asks before deleting. Only the right button deletes, with the logged-in user as the
		// owner.
		LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(this);
		dialog.setButtonTextColors(R.color.text_mgreen_5dc215, R.color.text_lblack_999999);
		dialog.setOnButtonClickListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onClickRight() {
				presenter.deleteLesson(AppApplication.loginUser.getUserId(), users.get(position), position);
			}
		});
		dialog.showDialog("确定删除该好友吗？");
	}

	protected String title() {
		return "关注";
	}

	/** A tap on a row; true when it was handled, otherwise the user's home page opens. */
	protected boolean onUserClicked(UserInfo user) {
		// The base list never handles a tap itself.
		return false;
	}

	protected LessonContract.Presenter createListModel() {
		// The default list model; subclasses return a different one.
		return ModelFactory.createMyWorksModel(this);
	}
}
