/*
 * Shows friend requests loaded through FriendIsAgreePresenter, which answers through this class's
 * callbacks. loadPage records the page and sets loading. successDataFromHttpSocket replaces the
 * shown list with the presenter's full list, and requestFailure clears loading and shows any
 * message. An idle scroll at the end asks for the next page while page is below the presenter's
 * page count. The adapter gets the presenter too, so row buttons act on it directly.
 */
package com.galvivan.activities.message;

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
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.FriendIsAgreeAdapter;
import com.galvivan.bean.FriendRequest;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.message.FriendIsAgreePresenter;
import com.galvivan.presenters.message.interfaces.IFriendIsAgreeInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友: the friend requests stored locally, 15 a page. A row agrees with its button, opens the
 * requester's home page on a tap and is deleted after a long press.
 */
public class FriendIsAgreeActivity extends Activity implements View.OnClickListener, IFriendIsAgreeInterface {

	private List<FriendRequest> requests = new ArrayList<FriendRequest>();
	private FriendIsAgreePresenter presenter;
	private FriendIsAgreeAdapter adapter;
	private EasyLayerFrameLayout easyLayout;
	private PlayerViewLinearLayout playerView;
	private int page = 1;
	/**
	 * True between a page request and its success or failure, so scrolling does not ask twice.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotradio_list);
		((TextView) findViewById(R.id.tv_title)).setText("新朋友");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		playerView = findViewById(R.id.pv_follow_list);
		easyLayout = findViewById(R.id.easy_layout);
		easyLayout.configureNoDataView(0, "暂时没有新朋友");

		presenter = new FriendIsAgreePresenter(this);
		adapter = new FriendIsAgreeAdapter(requests, this, presenter);
		ListView listView = findViewById(R.id.lv_follow_list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The >= test means an end reached with an empty or short list still counts, and
				// page < getPageCount() stops paging at the last page.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= requests.size() - 1
						&& !loading && page < presenter.getPageCount()) {
					loadPage(page + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendRequest request = requests.get(position);
				// The home page gets a UserInfo built from the requester's id, nickname, avatar
				// and level.
				UserInfo user = new UserInfo();
				user.setUserId(request.getFromUserId());
				user.setNickname(request.getFromNickname());
				user.setAvatar(request.getFromAvatar());
				user.setLevel(request.getFromLevel());
				Intent intent = new Intent();
				intent.putExtra("user", user);
				intent.setClass(FriendIsAgreeActivity.this, UserHomePageActivity.class);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// position is final so the dialog's callback can use it when the right button is
			// pressed later.
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(FriendIsAgreeActivity.this);
				dialog.setButtonTextColors(R.color.text_mgreen_5dc215, R.color.text_lblack_999999);
				dialog.setOnButtonClickListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onClickRight() {
						// Type 3 deletes the request; the model reloads the page afterwards.
						presenter.requestType(position, 3);
					}
				});
				dialog.showDialog("确定删除该请求吗？");
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		easyLayout.showLoadingView();
		loadPage(1);
	}

	private void loadPage(int page) {
		this.page = page;
		loading = true;
		presenter.getDataFromSocket(page);
	}

	@Override
	protected void onDestroy() {
		// The presenter and the player view are released before the activity is torn down.
		presenter.destory();
		playerView.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void successDataFromHttpSocket(List<FriendRequest> friendRequestList, boolean load) {
		loading = false;
		// The presenter hands over its whole accumulated list.
		requests.clear();
		requests.addAll(friendRequestList);
		adapter.notifyDataSetChanged();
		// If the list is empty after the replacement, the configured no-data text is shown.
		if (requests.isEmpty()) {
			easyLayout.showNoDataView();
		} else {
			easyLayout.showContent();
		}
	}

	@Override
	public void requestFailure(int errorCode, String msgError) {
		loading = false;
		// Rows already shown stay on failure; only an empty list turns into the no-data view.
		if (requests.isEmpty()) {
			easyLayout.showNoDataView();
		}
		// No toast is shown for a null or empty message.
		if (msgError != null && msgError.length() > 0) {
			ToastUtil.show(this, msgError);
		}
	}
}
