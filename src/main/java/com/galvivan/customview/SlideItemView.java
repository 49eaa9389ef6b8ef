/*
 * Lays out a row holding a content area and a delete button, and slides it sideways to show or
 * hide the button. Touch events come in only through handleTouchEvent, which whoever calls it must
 * feed. A drag moves the view's scroll offset between 0 and buttonWidth. On release or cancel the
 * row snaps fully open or shut with a Scroller animation, which computeScroll advances frame by
 * frame. The listener gets mode 1 on touch down, then 2 (open) or 0 (closed) on release, along
 * with whether the touch still counts as a click.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class SlideItemView extends LinearLayout {
	private Context context;

	private LinearLayout contentView;
	private Scroller scroller;
	private OnSlideListener slideListener;
	/**
	 * Given in dp here; initView overwrites it with the pixel value, so all later uses are in
	 * pixels.
	 */
	private int buttonWidth = 72; // the width of delete btn
	/**
	 * Coordinates of the previous event, saved at the end of every handleTouchEvent call so that
	 * each MOVE works with the change since the last event.
	 */
	private int lastX = 0;
	private int lastY = 0;
	
	private final int initialMode = 2;
	private boolean slideEnabled = true; // 是否启用滑动
	/**
	 * Set on touch down and reported on release; it is cleared by a drag past 30 px, by a cancel,
	 * or by a release that leaves the row open.
	 */
	private boolean clickable = false; //是否可以点击
	
	/**
	 * 滑动监听器，可监听item滑动的状态
	 *
	 */
	public static interface OnSlideListener {
		/**
		 * 滑动item的状态
		 * 
		 * @param view  当前的SlideItemView
		 * @param slideMode 滑动之后的模式
		 * @param clickable 是否可以点击
		 */
		public void onSlide(View view, int slideMode, boolean clickable);
	}
	
	public SlideItemView(Context context) {
		super(context);
		initView();
	}

	public SlideItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setButtonText(CharSequence text) {
		((TextView) findViewById(R.id.tv_slidedelete)).setText(text);
	}

	public void setContentView(View view) {
		contentView.addView(view);
	}
	
	public void setOnSlideListener(OnSlideListener slideListener) {
		this.slideListener = slideListener;
	}
	
	/**
	 * 子视图初始化
	 */
	private void initView() {
		context = getContext();
		scroller = new Scroller(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// Inflating attaches the layout's views as children of this row, so view_content and
		// tv_slidedelete must be defined in that layout.
		View.inflate(context, R.layout.slide_itemview_delete, this);
		contentView = findViewById(R.id.view_content);
		// For example, at density 2 the 72 dp width becomes 144 px.
		buttonWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, buttonWidth, getResources()
						.getDisplayMetrics()));
	}

	/**
	 * 关闭显示的删除view，通过弹回的动画
	 */
	public void shrink() {
		closeItem();
	}

	public void closeItem() {
		int moveX = getScrollX();
		// 判断删除button是否显示
		if (moveX != 0) {
			// 显示则弹回
			smoothScrollTo(0, 0);
		}
	}

	public void setSlideFlag(boolean flag) {
		this.slideEnabled = flag;
	}
	
	/**
	 * 处理滑动事件
	 * 
	 * @param event
	 */
	public void handleTouchEvent(MotionEvent event) {
		/* 得到x，y坐标 */
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clickable = true;
			// A new touch stops a running snap animation, so the row stays where it is and the
			// drag continues from there.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			if (slideListener != null) {
				slideListener.onSlide(this, 1, false);
			}
			break;
		case MotionEvent.ACTION_MOVE: { // 判断是用户是否真的在拖动

			int itemMove = x - lastX;
			int yMove = y - lastY;

			// Only mostly horizontal moves slide the row: with dx 10, a dy of 4 drags, while a dy
			// of 6 is ignored.
			if (Math.abs(itemMove) >= Math.abs(yMove)*2) {
				int newScrollX = scrollX - itemMove;
				// The click check uses the unclamped offset, and it applies even when sliding is
				// disabled.
				if(Math.abs(newScrollX) > 30) {
					clickable = false;
				}
				if (slideEnabled && itemMove != 0) {
					// A positive scroll shows the button. With a width of 144, a scroll of 100 and
					// itemMove -60 give 160, which is clamped to 144.
					if (newScrollX < 0) {
						newScrollX = 0;
					} else if (newScrollX > buttonWidth) {
						newScrollX = buttonWidth;
					}
					scrollTo(newScrollX, 0);
				}
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			// A cancel never counts as a click; it then settles the item as a release does.
			clickable = false;
		case MotionEvent.ACTION_UP: {
			int newScrollX = 0;
			// 大于buttonWidth的0.75
			if (scrollX - buttonWidth * 0.75 > 0) {
				newScrollX = buttonWidth;
				clickable = false;
			}
			smoothScrollTo(newScrollX, 0);

			if (slideListener != null) {
				slideListener.onSlide(this, newScrollX != 0 ? 2 : 0, clickable);
			}
			break;
		}
		default:
			break;
		}
		lastX = x;
		lastY = y;
	}

	/**
	 * 滑动一定距离
	 * 
	 * @param newScrollX
	 *            新的偏移位置
	 * @param newScrollY
	 *            暂时未使用，可用于上下滑动
	 */
	private void smoothScrollTo(int newScrollX, int newScrollY) {
		int dx = newScrollX - getScrollX();
		int scrollX = getScrollX();
		// The duration is 3 ms per pixel, so closing from 144 px takes 432 ms.
		scroller.startScroll(scrollX, 0, dx, 0, Math.abs(dx) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each draw pass moves to the scroller's current position and asks for another frame until
		// the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

}
