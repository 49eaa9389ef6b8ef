/*
 * Adds pull-to-refresh and load-more to a ListView. A header and a footer are hidden by a negative
 * top padding equal to their measured height. onTouchEvent moves the header through normal, pull
 * and refreshing states by changing that padding as the finger moves, and calls
 * RefreshListener.onRefresh on a release in the pull state. onScrollStateChanged shows the footer
 * and calls onLoadMore when the list comes to rest at its last row. Both stay visible until the
 * caller invokes onLoadComplete, and only scroll-state changes are forwarded to a listener set
 * through setOnScroll.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrorio.galvivan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

// 可下拉刷新的listview
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private View headerView;

	private RotateAnimation rotateAnimation;// 箭头动画

	private RotateAnimation reverseAnimation;

	/**
	 * The header's measured height plus the list's own top padding; using it as a negative top
	 * padding hides the header.
	 */
	private int headerHeight;

	private static final int STATE_NORMAL = 0;// 正常状态

	private static final int STATE_PULL = 1;// 下拉

	private static final int STATE_REFRESHING = 2;// 刷新

	/**
	 * Moves between NORMAL and PULL during a drag, from PULL to REFRESHING on release, and back to
	 * NORMAL only in onLoadComplete.
	 */
	private int state = 0;// 当前状态

	private ImageView arrowImage;// 箭头图标
	private ProgressBar progressBar;// 进度条
	private TextView stateText;// 状态文字
	private TextView timeText;// 最后刷新的时间

	/**
	 * Set to -1 on release or when another finger lifts, so moves are ignored until the next
	 * ACTION_DOWN.
	 */
	private int touchStartY;// 按下时的y坐标

	// 加载更多

	private View footerView;// 脚布局

	private int footerHeight;// 脚布局的高度

	/**
	 * Compared with lastItemCount in onScrollStateChanged; load more is offered only while the two
	 * differ.
	 */
	private int currentItemCount; // 当前的条数

	/**
	 * True from the moment the footer is shown until onLoadComplete, which blocks repeated
	 * onLoadMore calls.
	 */
	private boolean loadingMore = false;// 上拉加载的标记，默认为flase；

	private int lastItemCount;

	private RefreshListener refreshListener;

	/**
	 * When false, moves never reveal the header, so onRefresh cannot fire.
	 */
	private boolean headerEnabled = true;// 是否可下拉刷新
	
	/**
	 * First visible position, recorded at each scroll-state change and returned by
	 * getmCurrentPosition.
	 */
	private int currentPosition;// listview滑动的当前第一条数据的位置
	
	public void setHeaderViewFlag(boolean headerEnabled) {
		this.headerEnabled = headerEnabled;
	}

	public RefreshListView(Context context) {
		super(context);

		initView();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	/**
	 * 初始化方法
	 */
	private void initView() {
		// Goes through the override below, which always registers this instance.
		this.setOnScrollListener(this);

		initHeader();
		initAnimation();
		initFooter();
	}

	/**
	 * 初始化头布局的控件
	 */
	private void initHeader() {
		headerView = View.inflate(getContext(), R.layout.layout_header, null);// 根据id生成相应的view对象

		arrowImage = headerView.findViewById(R.id.iv_arrow);// 箭头图标
		progressBar = headerView.findViewById(R.id.pb_rotate);// 进度条
		stateText = headerView.findViewById(R.id.tv_state);// 状态文字
		timeText = headerView.findViewById(R.id.tv_time);// 最后刷新的时间

		// Measured with UNSPECIFIED specs to get its natural height before the list is laid out.
		headerView.measure(0, 0);// 主动通知系统测量该view的宽和高

		headerHeight = headerView.getMeasuredHeight() + getPaddingTop();// 头布局的高度加上内边填充

		headerView.setPadding(0, -headerHeight, 0, 0);// 设置填充

		addHeaderView(headerView, null, false);// 将头布局对象设置给listview，不允许点击
	}

	/**
	 * 初始化箭头动画
	 */
	private void initAnimation() {
		// 以自身中心为轴心旋转（RELATIVE_TO_SELF，0.5f）

		// 向上转（开始位置）
		rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		// The arrow turns 0 to 180 degrees over 2 s; fillAfter holds it at 180 until the reverse
		// animation turns it from 180 to 360.
		rotateAnimation.setDuration(2000);// 动画的执行时间

		rotateAnimation.setFillAfter(true);// 当动画执行完成，是否停留在结束位置上

		// 向下转动（结束位置）
		reverseAnimation = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		reverseAnimation.setDuration(1000);
		reverseAnimation.setFillAfter(true);
	}

	/**
	 * 初始化脚布局
	 */
	private void initFooter() {
		footerView = View.inflate(getContext(), R.layout.layout_footer, null);// 根据id生成相应的view对象

		footerView.measure(0, 0);// 主动通知系统测量该view的宽和高

		// Unlike the header, the footer height does not include the list's padding.
		footerHeight = footerView.getMeasuredHeight();// 根据系统测量的结果设置控件的高度

		footerView.setPadding(0, -footerHeight, 0, 0);// 设置填充

		addFooterView(footerView, null, false);// 将脚布局对象设置给listview，不允许点击
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = (int) ev.getY();// 获取按下时的y坐标；
			break;
		case MotionEvent.ACTION_UP:
			// A release in NORMAL hides the header. A release in REFRESHING changes nothing, so
			// the header stays until onLoadComplete.
			if (state == STATE_NORMAL) { // 当手指抬起时，如果是正常状态
				headerView.setPadding(0, -headerHeight, 0, 0);// 隐藏头布局
			} else if (state == STATE_PULL) { // 如果头布局是完全显示状态，手指抬起后，显示正在刷新，设置头布局的填充
				headerView.setPadding(0, 0, 0, 0);
				state = STATE_REFRESHING;
				updateHeaderState();// 更新头布局的状态

				if (refreshListener != null) {
					refreshListener.onRefresh();// 当下拉时调用刷新接口
				}
			}
			touchStartY = -1;
			break;

		case MotionEvent.ACTION_MOVE:
			// 判断当下的状态是否是正在刷新，如果是就直接过滤
			if (touchStartY != -1 && state != STATE_REFRESHING) {
				// 获取手指移动的便宜量
				int moveY = (int) (ev.getY() - touchStartY);
				// 根据偏移量移动头布局
				int topPadding = -headerHeight + moveY / 2;

				// 判断拉的距离是否大于80并且当前显示的条目是第一条的时候
				if (headerEnabled && topPadding > -headerHeight + 80 && getFirstVisiblePosition() == 0) {
					// The drag only counts once topPadding = -headerHeight + moveY/2 exceeds
					// -headerHeight + 80, i.e. moveY of at least 162 px. Example with headerHeight
					// 100: moveY 180 gives -10, so the header shows with padding -10 and stays or
					// returns to NORMAL; moveY 300 gives 50, padding 25 (halved again past full
					// reveal), and NORMAL switches to PULL.
					if (topPadding < 0) {
						headerView.setPadding(0, topPadding, 0, 0);
					} else {
						headerView.setPadding(0, topPadding / 2, 0, 0);
					}

					// State changes only when the header crosses padding 0, so each arrow
					// animation starts once per crossing.
					if (topPadding >= 0 && state == STATE_NORMAL) {// 当下拉填充大于等于0并且状态是正常的时候，将状态改为pull
						state = STATE_PULL;
						updateHeaderState();// 更新头布局的状态
					} else if (topPadding < 0 && state == STATE_PULL) {// 当下拉填充小于0并且状态是pull的时候，将状态改回正常
						state = STATE_NORMAL;
						updateHeaderState();// 更新头布局的状态
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			touchStartY = -1;
			break;
		}

		// Always passed on, so the list still scrolls normally during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * 更新头布局的显示状态
	 */
	private void updateHeaderState() {
		// REFRESHING swaps the arrow for the progress bar and hides the time text; onLoadComplete
		// swaps them back.
		switch (state) {
		case STATE_NORMAL:
			timeText.setVisibility(View.VISIBLE);
			stateText.setText("\u4e0b\u62c9\u5237\u65b0");
			arrowImage.startAnimation(reverseAnimation);
			break;
		case STATE_PULL:
			timeText.setVisibility(View.VISIBLE);
			stateText.setText("\u653e\u5f00\u4ee5\u5237\u65b0");
			arrowImage.startAnimation(rotateAnimation);
			break;
		case STATE_REFRESHING:
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			stateText.setText("\u6b63\u5728\u52a0\u8f7d");
			break;
		}
	}

	/**
	 * Formats the current moment using the default locale and time zone.
	 */
	private String getCurrentTime1() {
		SimpleDateFormat format = new SimpleDateFormat("M\u6708dd\u65e5 HH:mm:ss");
		return format.format(new Date());
	}

	/**
	 * 设置刷新的监听
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 外部的滑动监听，在内部滑动回调中转发
	 */
	AbsListView.OnScrollListener l;

	public void setOnScroll(AbsListView.OnScrollListener l) {
		this.l = l;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The argument is ignored, so this instance always stays the registered listener; outside
		// listeners go through setOnScroll.
		super.setOnScrollListener(RefreshListView.this);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 是否是自动加载
		if (lastItemCount != currentItemCount) {

			// 当滚动到达最底部的时候
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && getLastVisiblePosition() == this.getCount() - 1 && !loadingMore && getFirstVisiblePosition() != 0) {
				// Fires when the list is idle with its last row visible (getCount includes header
				// and footer) and the first visible row is not position 0, so a list that fits on
				// one screen does not load more. Example: getCount 22 and last visible 21 qualify.
				loadingMore = true;
				footerView.setPadding(0, 0, 0, 0);
				// Scrolls to the end so the footer that was just revealed is on screen.
				setSelection(getCount());

				if (refreshListener != null) {
					refreshListener.onLoadMore();// 当上拉时调用加载更多接口
				}
			}
		}

		// 伪造内部滑动监听
		if (l != null) {
			// Forwarded after the load-more check.
			l.onScrollStateChanged(view, scrollState);
		}

		currentPosition = getFirstVisiblePosition();// 滚动时一直更新当前的位置
	}
	
	/**
	 * Ends a pull refresh or a load more: hides the header and the footer again.
	 */
	public void onLoadComplete() {
		// Called by the owner when either onRefresh or onLoadMore has finished; it undoes the
		// arrow, progress and label changes made for REFRESHING.
		state = STATE_NORMAL;
		loadingMore = false;
		arrowImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		stateText.setText("\u4e0b\u62c9\u5237\u65b0");
		headerView.setPadding(0, -headerHeight, 0, 0);
		footerView.setPadding(0, -footerHeight, 0, 0);
	}

	/**
	 * Load more stays on while the two counts differ (the older screens pass the page loaded and
	 * the page count).
	 */
	public void setItemCounts(int currentItemCount, int lastItemCount) {
		this.currentItemCount = currentItemCount;
		this.lastItemCount = lastItemCount;
	}

	public int getmCurrentPosition() {
		return currentPosition;
	}

	/**
	 * 刷新的回调接口
	 */
	public interface RefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

}
