/*
 * Shows the members of the circle passed in the "circle" intent extra. pageSize is 1000, and no
 * scroll listener or load-more footer is attached. onCreate adds a header with the member count
 * and builds a CircleMemberAdapter, which also receives the handler and a LoadingDialog. It then
 * shows the loading view and calls loadNextPage, which starts a MemberThread or, when offline,
 * posts a MemberRunnable after 2000 ms. The more-action button opens a cached dialog menu chosen
 * by the circle's role, and processRequest shows the progress dialog before starting a
 * ProcessRequestThread. Leaving through the back button or the back key returns the circle to the
 * caller, with result 205 or 206.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.CircleMemberAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.dialog.LoadingDialog;

import java.util.ArrayList;

public class CircleMemberShowActivity extends Activity implements View.OnClickListener, ListViewImpl {

	private ImageLoader requestManager;
	Dialog dialog;
	RelativeLayout spareLayout;
	private View startView, errorView, noDataView;
	ListView listView;
	CircleMemberAdapter adapter;
	/**
	 * currentPage starts at 0; loadNextPage raises it to 1 before the first request.
	 */
	int pendingCount, currentPage, pageSize = 1000, totalPages;
	boolean isLoading;
	final private int requestCodeMember = 1;
	final private int requestCodeMore = 200;
	final int requestCodeAdd = 201;
	final int requestCodeQuit = 202;
	final private int requestCodeDismiss = 203;
	CircleInfo circle;
	Button managerButton;
	Intent intent;
	NetworkHelper userSession = new NetworkHelper(this);

	ArrayList memberList = new ArrayList();
	ArrayList pendingList = new ArrayList();

	TextView memberCountText;

	LoadingDialog progressDialog;

	ImageView moreButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.circlemembershow_main);
		progressDialog = new LoadingDialog(this);

		AppApplication application = (AppApplication) this.getApplication();
		this.intent = this.getIntent();
		// Required: initHeaderView and the adapter constructor both dereference this object.
		this.circle = (CircleInfo) intent.getSerializableExtra("circle");

		requestManager = new ImageLoader(this);
		spareLayout = this.findViewById(R.id.circlemembersparelayout);
		listView = this.findViewById(R.id.lv_circlemember);

		Button backButton = this.findViewById(R.id.btn_circledetailsback);
		backButton.setOnClickListener(this);

		moreButton = this.findViewById(R.id.iv_moreaction);
		moreButton.setOnClickListener(this);

		this.managerButton = this.findViewById(R.id.btn_managereturn);
		this.managerButton.setOnClickListener(this);

		// The header is added before setAdapter, which older ListView versions require for header
		// views to appear.
		initHeaderView();

		adapter = new CircleMemberAdapter(memberList, this, requestManager, circle.getId(),
				AppApplication.currentUser.getAccountId(), userSession, handler, progressDialog);
		listView.setAdapter(adapter);
		startLoadingView();
		loadNextPage();
		super.onCreate(savedInstanceState);
	}

	private void initHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.circlemembershow_headview, null);

		memberCountText = headerView.findViewById(R.id.tv_circlemembernum);
		// The count is read once, from the circle passed in at launch.
		memberCountText.setText("圈子成员(" + circle.getMemberCount() + "人)");

		listView.addHeaderView(headerView);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_circledetailsback:
			// Returns this.circle under result 205; the back key path below sends the same extra
			// under 206.
			intent = new Intent();
			intent.putExtra("circle", this.circle);

			setResult(205, intent);
			finish();
			break;
		case R.id.iv_moreaction:
			// Role 1 opens the master menu; any other role opens the member menu.
			if (this.circle.getRole() == 1) {
				showMasterMenu();
			} else {
				showMemberMenu();
			}
			break;
		case R.id.btn_managereturn:
			// Leaves management mode: the return button hides, the more button reappears, and the
			// adapter goes back to mode 0 before redrawing.
			this.managerButton.setVisibility(View.GONE);
			this.moreButton.setVisibility(View.VISIBLE);
			if (this.adapter != null) {
				adapter.setMode(0);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event is handled, so repeats from a held key fall through. Returning
		// true consumes the event, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			intent = new Intent();
			intent.putExtra("circle", this.circle);

			setResult(206, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startLoadingView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		if (startView == null) {
			startView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			startView.setLayoutParams(params);
		}
		spareLayout.addView(startView);
	}

	@Override
	public void notNetWorkView() {
		// Unlike the paged screens, every failure here replaces the list with the full-screen
		// error view, since this class has no footer to fall back on.
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		if (errorView == null) {
			errorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
			Button retryButton = errorView.findViewById(R.id.btn_network);
			retryButton.setOnClickListener(new MemberRetryListener(this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			errorView.setLayoutParams(params);
		}
		spareLayout.addView(errorView);
	}

	@Override
	public void setNoDataView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView nodataText = noDataView.findViewById(R.id.tv_msgtext);
			nodataText.setText("没有找到相关数据！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		spareLayout.addView(noDataView);
	}

	// Loads the next page, or retries after 2 seconds when the network is unavailable
	final synchronized void loadNextPage() {
		// A call made during a load returns immediately; synchronized keeps the check and the flag
		// set together.
		if (isLoading)
			return;
		isLoading = true;
		// Offline or after onDestroy, currentPage is left unchanged when the delayed
		// MemberRunnable is posted.
		if (this.userSession == null || (!this.userSession.isAvailable())) {
			handler.postDelayed(new MemberRunnable(this), 2000);
		} else {

			currentPage++;
			new MemberThread(this).start();

		}
	}

	Handler handler = new MemberHandler(this);

	/**
	 * showMemberMenu 展示普通成员的操作菜单
	 * 
	 */
	private void showMemberMenu() {
		// dialog is shared with showMasterMenu, so whichever menu is built first is the one both
		// methods show from then on. setCanceledOnTouchOutside lets a tap outside dismiss it.
		if (this.dialog == null) {
			View menu = LayoutInflater.from(this).inflate(R.layout.popwin_circlemember_membermoreaction,
					null);
			this.dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			this.dialog.setCanceledOnTouchOutside(true);

			ImageView hideButton = menu.findViewById(R.id.iv_popwinclose);
			hideButton.setOnClickListener(new CloseMenuClickListener(this));

			Button addButton = menu.findViewById(R.id.btn_requestfriendadd);
			addButton.setOnClickListener(new AddFriendClickListener(this));

			Button quitButton = menu.findViewById(R.id.btn_quitcircle);
			quitButton.setOnClickListener(new QuitCircleClickListener(this));
		}
		this.dialog.show();
	}

	/**
	 * showMasterMenu 展示圈主的操作菜单
	 * 
	 */
	private void showMasterMenu() {
		// Built once and cached in the same dialog field that the member menu uses.
		if (this.dialog == null) {
			View menu = LayoutInflater.from(this).inflate(R.layout.popwin_circlemember_mastermoreaction,
					null);
			this.dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			this.dialog.setCanceledOnTouchOutside(true);

			ImageView hideButton = menu.findViewById(R.id.iv_popwinclose);
			hideButton.setOnClickListener(new CloseMasterMenuClickListener(this));

			Button addButton = menu.findViewById(R.id.btn_requestfriendadd);
			addButton.setOnClickListener(new AddFriendMasterClickListener(this));

			Button dismissButton = menu.findViewById(R.id.btn_dismissmember);
			dismissButton.setOnClickListener(new DismissMemberClickListener(this));
		}
		this.dialog.show();
	}

	final void processRequest() {
		// The progress dialog is shown before the worker thread starts, so it is up for the whole
		// request; the null check skips it if it was never created.
		if (this.progressDialog != null) {
			this.progressDialog.setMessage("正在处理");
			this.progressDialog.show();
		}
		new ProcessRequestThread(this).start();
	}

	// 页面销毁前的操作

	@Override
	protected void onDestroy() {
		// The session is nulled and the handler queue cleared so no delayed MemberRunnable runs
		// after destruction; this screen has no player view to release.
		userSession = null;
		handler.removeCallbacksAndMessages(null);
		if (this.requestManager != null) {
			this.requestManager.release();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
