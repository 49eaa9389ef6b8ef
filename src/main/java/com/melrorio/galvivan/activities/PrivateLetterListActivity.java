/*
 * Shows the user's private-letter conversations in a swipeable list and routes taps to the
 * conversation, compose and delete actions. On creation it clears the global unread count, wires
 * the buttons and the adapter, puts a loading view in the spare container and calls loadLetters.
 * loadLetters starts a background loader thread when the network is available, or otherwise posts
 * a delayed no-data task on mainHandler. The three show methods share one container, so only one
 * of the loading, error or empty views is shown at a time. Slide callbacks track the one open row
 * and a clickable flag that onItemClick checks, while each row's delete button carries its list
 * position as a tag that onClick reads.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.bean.PrivateLetter;
import com.galvivan.entity.UserInfo;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.SlideItemPrivateLetterListView;
import com.galvivan.customview.SlideItemView;
import com.galvivan.activities.message.PrivateLetterDetailsActivity;
import com.galvivan.activities.message.PrivateLetterFriendListActivity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PrivateLetterListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SlideItemView.OnSlideListener {
	NetworkHelper networkHelper = new NetworkHelper(this);
	private ImageLoader imageLoader;
	SlideItemPrivateLetterListView letterListView;
	ArrayList<PrivateLetter> letterList = new ArrayList<PrivateLetter>();
	/**
	 * Raw list that none of the methods shown here read or write.
	 */
	ArrayList secondaryList = new ArrayList();
	private PlayerViewLinearLayout playerView;

	RelativeLayout letterContainer;
	/**
	 * 加载数据视图
	 */
	private View loadingView;
	/**
	 * 获取数据网络异常视图
	 */
	private View networkErrorView;
	/**
	 * 无数据视图
	 */
	private View noDataView;
	LoadingDialog waitDialog;

	private SimpleDateFormat dateFormat;

	/**
	 * Set by onSlide to slideStateFirst when another open row is closed, and reset to 0 on the
	 * next plain or open event.
	 */
	private int slideState;
	/**
	 * The row currently slid open, kept so that a different row starting to slide can close it
	 * first.
	 */
	private SlideItemView currentSlideItem;
	/**
	 * Copied from each slide callback, and the only gate on whether a row tap opens the
	 * conversation.
	 */
	private boolean itemClickable;

	private final int slideStateFirst = 1;
	private final int slideStateSecond = 2;
	private final int slideStateThird = 3;

	int pageIndex = 1;
	/**
	 * Thirty seconds expressed in milliseconds.
	 */
	int loadTimeout = 30 * 1000;
	int retryCount = 0;

	/**
	 * Runs the delayed no-data task, and onDestroy clears it so queued work does not outlive the
	 * screen.
	 */
	Handler mainHandler = new DelayedLoadHandler(this);

	Intent intent;

	LetterAdapter letterAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imageLoader = new ImageLoader(this);
		// 清零新私信数
		AppConfig.unreadLetterCount = 0;
		setContentView(R.layout.privateletterlist_main);

		waitDialog = new LoadingDialog(this);
		// 初始化控件
		Button backBtn = findViewById(R.id.btn_privateletterbackbtn);
		backBtn.setOnClickListener(this);

		Button writeBtn = findViewById(R.id.btn_writeletterbtn);
		writeBtn.setOnClickListener(this);

		playerView = findViewById(R.id.pv_privateletterlist);

		letterContainer = findViewById(R.id.privatelettersparelayout);
		letterListView = findViewById(R.id.lv_privateletterlv);
		letterListView.setOnItemClickListener(this);

		// The filled metrics are not read later in this method.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		letterAdapter = new LetterAdapter();
		letterListView.setAdapter(letterAdapter);
		// 加载私信数据
		showLoading();
		loadLetters();

		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示加载数据视图
	 */
	public void showLoading() {
		if (letterListView.getVisibility() == View.VISIBLE) {
			letterListView.setVisibility(View.GONE);
		}
		if (letterContainer.getVisibility() == View.GONE) {
			letterContainer.setVisibility(View.VISIBLE);
		}
		// Clearing first lets the cached view be added again: a View with a parent cannot be added
		// to a second one, and Android throws IllegalStateException.
		letterContainer.removeAllViews();
		// The view is inflated once and reused on later calls, so its layout params are set only
		// at that time.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(params);
		}
		letterContainer.addView(loadingView);
	}

	/**
	 * 显示获取数据网络异常视图
	 */
	public void showNetworkError() {
		if (letterListView.getVisibility() == View.VISIBLE) {
			letterListView.setVisibility(View.GONE);
		}
		if (letterContainer.getVisibility() == View.GONE) {
			letterContainer.setVisibility(View.VISIBLE);
		}
		letterContainer.removeAllViews();
		// The retry listener is attached only when the view is first inflated, because later calls
		// reuse the same cached view and button.
		if (networkErrorView == null) {
			networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
			Button retryBtn = networkErrorView.findViewById(R.id.btn_network);
			retryBtn.setOnClickListener(new RetryClickListener(this));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(params);

		}
		letterContainer.addView(networkErrorView);
	}

	/**
	 * 显示无数据视图
	 */
	public void showNoData() {
		if (letterListView.getVisibility() == View.VISIBLE) {
			letterListView.setVisibility(View.GONE);
		}
		if (letterContainer.getVisibility() == View.GONE) {
			letterContainer.setVisibility(View.VISIBLE);
		}
		letterContainer.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView textView = noDataView.findViewById(R.id.tv_msgtext);
			textView.setText("没有关于你的私信！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}

		letterContainer.addView(noDataView);
	}

	/**
	 * 加载私信列表
	 */
	void loadLetters() {
		if (networkHelper != null && networkHelper.isNetworkAvailable()) {
			new LoadLettersThread(this).start();

		} else {
			// With no network the screen waits two seconds on the loading view before
			// ShowNoDataTask runs.
			mainHandler.postDelayed(new ShowNoDataTask(this), 2000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_privateletterbackbtn:
			finish();
			break;
		case R.id.btn_writeletterbtn:
			intent = new Intent();
			intent.setClass(this, PrivateLetterFriendListActivity.class);
			startActivity(intent);
			break;
		/**
		 * 删除列表项
		 */
		case R.id.slidedeletelayout:
			// The tag is the row position that getView stored on the delete layout, and it indexes
			// letterList directly.
			int position = (Integer) v.getTag();
			deleteLetter(letterList.get(position).getIndexId());
			break;
		}

	}

	private String formatTime(long seconds) {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		// Seconds are turned into milliseconds for Timestamp. The pattern always gives a
		// 16-character string, and substring(5, 16) drops the year and its dash to leave MM-dd
		// HH:mm.
		return dateFormat.format(new Timestamp(seconds * 1000L)).substring(5, 16);
	}

	@Override
	public void onSlide(View view, int state, boolean clickable) {
		itemClickable = clickable;
		// State 1: if a different row is still open it is shrunk and forgotten, and slideState is
		// set to 1.
		if (state == 1) {
			if (currentSlideItem != null && currentSlideItem != view) {
				currentSlideItem.shrink();
				currentSlideItem = null;
				slideState = slideStateFirst;
			}
		} else if (state == 0) {
			// State 0 right after that closing step marks the item as not clickable once and
			// resets slideState, so the touch that closed the other row opens nothing.
			if (slideState > 0) {
				itemClickable = false;
				slideState = 0;
			}
		} else {
			// Any other state records this row as the open one.
			currentSlideItem = (SlideItemView) view;
			slideState = 0;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (itemClickable) {
			intent = new Intent();
			intent.putExtra("index_id", letterList.get(position).getIndexId());
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(letterList.get(position).getUserId());
			userInfo.setUserName(letterList.get(position).getUserName());
			// The local unread count is cleared and the list redrawn before the details screen
			// starts, so the badge disappears without a reload.
			letterList.get(position).setUnreadCount(0);
			letterAdapter.notifyDataSetChanged();
			intent.putExtra("user", userInfo);
			intent.setClass(this, PrivateLetterDetailsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 删除私信
	 * 
	 * @param index
	 *            要删除的私信ID
	 */
	private void deleteLetter(int index) {
		if (waitDialog != null) {
			waitDialog.setMessage("请稍后");
			waitDialog.show();
		}
		
		// Without a network the dialog shown above is dismissed at once and nothing is deleted.
		if (networkHelper != null && networkHelper.isNetworkAvailable()) {
			// The argument is the letter's index id from getIndexId, not its list position.
			new DeleteLetterThread(this, index).start();
		} else if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message, including a queued
		// ShowNoDataTask.
		mainHandler.removeCallbacksAndMessages(null);
		playerView.release();
		super.onDestroy();
	}

	/**
	 * 消息列表适配器
	 * 
	 */
	public class LetterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return letterList.size();
		}

		@Override
		public Object getItem(int position) {
			return letterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are always SlideItemViews made below, with their ViewHolder kept in
			// the tag.
			SlideItemView itemview = (SlideItemView) convertView;
			ViewHolder viewHolder;
			if (itemview == null) {
				View view = LayoutInflater.from(PrivateLetterListActivity.this).inflate(R.layout.itemview_privateletter, null);
				itemview = new SlideItemView(PrivateLetterListActivity.this);
				itemview.setContentView(view);
				itemview.setOnSlideListener(PrivateLetterListActivity.this);
				// The holder searches the whole slide item, so it finds child views inside the
				// content set on the line before.
				viewHolder = new ViewHolder(itemview);
				itemview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemview.getTag();
			}

			PrivateLetter letter = letterList.get(position);
			letter.setSlideView(itemview);
			// A recycled row may still be slid open from an earlier letter, so it is closed before
			// it is rebound.
			letter.getSlideView().shrink();

			// The tag is refreshed on every bind because a recycled row may now show a different
			// position.
			viewHolder.deleteLayout.setTag(position);
			viewHolder.deleteLayout.setOnClickListener(PrivateLetterListActivity.this);
			
			// The default head image is set first so a recycled row never shows the previous
			// letter's avatar while the URL loads or when there is no URL.
			imageLoader.displayResource( R.drawable.ic_public_mr_headpicture, viewHolder.avatarView,false);
			if (letter.getHeadUrl()!=null && letter.getHeadUrl().length()>0) {
				viewHolder.avatarView.setTag(letter.getHeadUrl());
				imageLoader.displayImage(letter.getHeadUrl(), viewHolder.avatarView, false ,true,false);
			} 
				
			viewHolder.nameView.setText(letter.getUserName());
			// Content type 0 is shown as text, and any other type shows the voice placeholder.
			if (letter.getContentType() == 0) {
				viewHolder.contentView.setText(letter.getContent());
			} else {
				viewHolder.contentView.setText("[语音]");
			}
			viewHolder.timeView.setText(formatTime(letter.getTime()));

			if (letter.getUnreadCount() > 0) {
				viewHolder.countView.setVisibility(View.VISIBLE);
				viewHolder.countView.setText(letter.getUnreadCount() + "");
			} else {
				// INVISIBLE rather than GONE keeps the badge's space in the row layout.
				viewHolder.countView.setVisibility(View.INVISIBLE);
			}

			return itemview;
		}

	}

	/**
	 * Caches the row's child views so getView does not call findViewById on every bind.
	 */
	class ViewHolder {
		public CircleImageView avatarView;
		public TextView nameView;
		public TextView contentView;
		public TextView countView;
		public TextView timeView;
		public RelativeLayout deleteLayout;
		public RelativeLayout itemLayout;

		ViewHolder(View view) {
			avatarView = view.findViewById(R.id.iv_letteruserhead);
			nameView = view.findViewById(R.id.tv_letterusername);
			contentView = view.findViewById(R.id.tv_lettercontent);
			timeView = view.findViewById(R.id.tv_lettertime);
			countView = view.findViewById(R.id.tv_letternum);
			deleteLayout = view.findViewById(R.id.slidedeletelayout);
			itemLayout = view.findViewById(R.id.layout_letterlayout);

		}
	}
}
