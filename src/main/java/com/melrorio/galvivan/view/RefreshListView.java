/*
 * A ListView with pull-to-refresh and load-more. The header and footer are hidden by a negative
 * top padding equal to their height. Dragging at the top reveals the header at half the finger's
 * speed. Crossing full reveal switches between NORMAL and PULL, and a release in PULL enters
 * REFRESHING and calls onPullRefresh. Scrolling to rest at the end shows the footer and calls
 * onLoadingMore. onLoadComplete hides whichever one is active.
 */
package com.melrorio.galvivan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrorio.galvivan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private View headerView;
	private View footerView;
	private int headerHeight;
	/**
	 * Measured once at construction; padding of minus these values hides the views.
	 */
	private int footerHeight;

	/**
	 * Only compared with each other: equal values block load-more.
	 */
	private int totalItems;
	private int pageSize;

	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView stateText;
	private TextView timeText;

	private final int STATE_NORMAL = 0;
	private final int STATE_PULL = 1;
	private final int STATE_REFRESHING = 2;
	private int state = STATE_NORMAL;

	private RotateAnimation rotateAnimation;
	private RotateAnimation rotateReverseAnimation;

	/**
	 * True from the load-more trigger until onLoadComplete, and decides whether that call resets
	 * the footer or the header.
	 */
	private boolean loadingMore = false;

	private int touchDownY;

	private RefreshListener refreshListener;

	public RefreshListView(Context context) {
		super(context);
		initViews();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * When false, ACTION_MOVE never moves the header or changes state.
	 */
	private boolean headerEnabled = true;

	
	public void setHeaderViewFlag(boolean headFlag){
		headerEnabled = headFlag;
	}
	private void initViews() {
		// The overridden setOnScrollListener always registers this view itself; outside listeners
		// go through setOnScroll.
		setOnScrollListener(this);
		initHeader();
		initAnimations();
		initFooter();
	}

	private void initHeader(){
		headerView = View.inflate(getContext(), R.layout.layout_header, null);
		arrowImage = (ImageView) headerView.findViewById(R.id.iv_arrow);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_rotate);
		stateText = (TextView) headerView.findViewById(R.id.tv_state);
		timeText = (TextView) headerView.findViewById(R.id.tv_time);

		headerView.measure(0, 0);
		// The list's own top padding is included, so the header hides fully above it.
		headerHeight = headerView.getMeasuredHeight() + getPaddingTop();
		headerView.setPadding(0, -headerHeight, 0, 0);
		
		// Added as a header that is not selectable and has no data.
		addHeaderView(headerView, null, false);
	}
	
	/**
	 * 初始化动画
	 */
	private void initAnimations() {
		/* 旋转的动画 */
		rotateAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Entering PULL turns the arrow to -180 over 2 s. Going back turns it on to -360, which
		// looks the same as 0. Fill-after keeps each end angle.
		rotateAnimation.setDuration(2000);
		rotateAnimation.setFillAfter(true);
		rotateReverseAnimation = new RotateAnimation(-180, -360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateReverseAnimation.setDuration(1000);
		rotateReverseAnimation.setFillAfter(true);
	}
	
	private void initFooter(){
		footerView = View.inflate(getContext(), R.layout.layout_footer, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A release in REFRESHING changes nothing; only onLoadComplete leaves that state.
			if (state == STATE_NORMAL) {
				headerView.setPadding(0, -headerHeight, 0, 0);
			} else if (state == STATE_PULL) {
				headerView.setPadding(0, 0, 0, 0);
				state = STATE_REFRESHING;
				updateHeaderState();
				/* 通知回调 */
				if (refreshListener != null) {
					refreshListener.onPullRefresh();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (state != STATE_REFRESHING){
				int deltaY = (int) (ev.getY() - touchDownY);
				// Header padding follows half the drag. With headerHeight 100, a 260 px drag gives
				// 30, which is past full reveal, so the state becomes PULL. A 120 px drag gives
				// -40, so the header is partly shown and the state stays NORMAL.
				int totalPadding = -headerHeight + deltaY / 2;
				
					// Padding at or below -headerHeight+50 is ignored, which means the first 100
					// px of drag, as is any drag when the list is not at its first item.
					if (!headerEnabled ||totalPadding <= -headerHeight + 50
							|| getFirstVisiblePosition() != 0) {
						break;
					}
				
				/* 正在滑动 */
				
				if (totalPadding < 0) {
					headerView.setPadding(0, totalPadding, 0, 0);
				} else {
					// Past full reveal, the header grows by only a quarter of the finger's
					// movement.
					headerView.setPadding(0, totalPadding / 2, 0, 0);
				}

				if (totalPadding >= 0 && state == STATE_NORMAL) {
					state = STATE_PULL;
					updateHeaderState();
				} else if (totalPadding < 0 && state == STATE_PULL) {
					state = STATE_NORMAL;
					updateHeaderState();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderState() {
		switch (state) {
		case STATE_NORMAL:
			timeText.setVisibility(View.VISIBLE);
			stateText.setText("下拉刷新");
			arrowImage.startAnimation(rotateReverseAnimation);
			break;
		case STATE_PULL:
			timeText.setVisibility(View.VISIBLE);
			stateText.setText("放开以刷新");
			arrowImage.startAnimation(rotateAnimation);
			break;
		case STATE_REFRESHING:
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			stateText.setText("正在加载");
			break;
		}
	}
	/**
	 * The owner must call this after either callback's work. With load-more active only the footer
	 * is hidden; otherwise the header resets and shows the refresh time.
	 */
	@SuppressLint("SimpleDateFormat") public void onLoadComplete() {
		if (loadingMore) {
			footerView.setPadding(0, -footerHeight, 0, 0);
			loadingMore = false;
		} else {
			headerView.setPadding(0, -headerHeight, 0, 0);
			state = STATE_NORMAL;
			progressBar.setVisibility(View.INVISIBLE);
			arrowImage.setVisibility(View.VISIBLE);
			stateText.setText("下拉刷新");
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(getCurrentTime1());
		}
	}
	@SuppressLint("SimpleDateFormat") private String getCurrentTime1(){
		SimpleDateFormat sdf = new SimpleDateFormat("M月dd日 HH:mm:ss"); 
		return sdf.format(new Date()); 
	}

	

	public void setOnRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public interface RefreshListener {
		void onPullRefresh();

		void onLoadingMore();
	}

	OnScrollListener scrollListener = null;

	public void setOnScroll(OnScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * The argument is ignored, so the refresh logic in onScrollStateChanged cannot be replaced.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// Load-more needs: counts that differ, a scroll that has stopped, the last item visible,
		// no load already running, and a list scrolled off its first item. For example,
		// setItemCounts(20, 20) blocks it and setItemCounts(37, 20) allows it.
		if (totalItems != pageSize && arg1 == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1 && !loadingMore
				&& getFirstVisiblePosition() != 0) {
			loadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Jumps to the end so the revealed footer is in view.
			setSelection(getCount());
			/* 通知回调 */
			if (refreshListener != null) {
				refreshListener.onLoadingMore();
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(arg0, arg1);
		}
	}

	/**
	 * 加载后设置条目总数
	 * 
	 * @param totalItems 本次加载后包含条目的总数
	 * @param pageSize 每页显示的条目数
	 */
	public void setItemCounts(int totalItems, int pageSize) {
		// Only stored here; read when scrolling stops.
		this.totalItems = totalItems;
		this.pageSize = pageSize;
	}

}
