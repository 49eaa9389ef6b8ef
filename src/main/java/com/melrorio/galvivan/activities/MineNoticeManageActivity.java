/*
 * Lists the user's join notices, either invitations to a circle or applications to join one, and
 * each row slides open to show a delete action. onCreate builds the adapter over noticeItems,
 * shows the loading view and calls loadNotices. loadNotices starts LoadNoticesThread when the
 * network is up, or schedules NoticeDelayedLoadTask on the handler after two seconds. A row's
 * action icon answers its notice with action 1 and the slide delete button with action 0. Both go
 * through respondInvite or respondApply, chosen by notice type, which show the progress dialog and
 * start a worker thread; onSlide tracks the open row and onItemClick opens a user or circle page.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.models.NoticeItem;
import com.melrorio.galvivan.models.UserInfo;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.view.CircleImageView;
import com.melrorio.galvivan.view.LoadingDialog;
import com.melrorio.galvivan.view.PlayerViewLinearLayout;
import com.melrorio.galvivan.view.SlideItemNoticeListView;
import com.melrorio.galvivan.view.SlideItemView;

import java.util.ArrayList;

public class MineNoticeManageActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SlideItemView.OnSlideListener {

	/**
	 * The adapter reads this list directly, and the row positions stored as view tags index into
	 * it.
	 */
	ArrayList noticeItems = new ArrayList();
	ArrayList pendingItems = new ArrayList();
	int page = 1;
	int refreshInterval = 30000;
	int totalCount = 0;
	SlideItemNoticeListView noticeList;
	NoticeAdapter noticeAdapter;
	LoadingDialog progressDialog;
	RelativeLayout contentLayout;
	private View loadingView;// 启动加载提示界面
	private View networkErrorView;// 网络错误重新加载界面
	private View noDataView;// 没有找到相关数据界面
	Handler handler = new NoticeHandler(this);
	NetworkHelper userSession = new NetworkHelper(this);
	private PlayerViewLinearLayout playerView;
	private ImageLoader imageLoader;
	private Intent intent;

	// 菜单项正在打开的子菜单
	private SlideItemView openedItem;
	// 滑动开关
	private boolean slideOpened;
	// 滑动菜单打开状态
	private int openedState;
	/**
	 * Notice type codes compared with NoticeItem.getType(); being compile-time constants, they can
	 * serve as switch labels in onItemClick.
	 */
	private final int typeApply = 1, typeInvite = 2, requestCode = 115;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imageLoader = new ImageLoader(this);
		setContentView(R.layout.minenoticemanage_main);
		// Clears the global notice counter when this screen opens.
		AppConfig.noticeCount = 0;
		((Button) findViewById(R.id.btn_minenoticeback))
				.setOnClickListener(this);
		contentLayout = (RelativeLayout) findViewById(R.id.noticesparelayout);
		noticeList = (SlideItemNoticeListView) findViewById(R.id.lv_minenoticelv);
		playerView = (PlayerViewLinearLayout) findViewById(R.id.pv_minenoticemanage);
		noticeList.setOnItemClickListener(this);
		progressDialog = new LoadingDialog(this);
		// 初始化窗口信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		noticeAdapter = new NoticeAdapter();
		noticeList.setAdapter(noticeAdapter);
		// The loading view goes up before the fetch, so the list stays hidden until a result state
		// replaces it.
		showLoading();
		loadNotices();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示加载数据提示
	 */
	public void showLoading() {
		if (noticeList.getVisibility() == View.VISIBLE) {
			noticeList.setVisibility(View.GONE);
		}

		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}

		contentLayout.removeAllViews();

		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(
					R.layout.public_startloading, null);

			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			itemParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(itemParams);
		}

		contentLayout.addView(loadingView);
	}

	/**
	 * 显示网络错误提示
	 */
	public void showNetworkError() {
			// Unlike the news screen, this always hides the list and shows the error view,
			// whatever was loaded before; the retry button is wired only when the view is first
			// inflated.
			if (noticeList.getVisibility() == View.VISIBLE) {
				noticeList.setVisibility(View.GONE);
			}

			if (contentLayout.getVisibility() == View.GONE) {
				contentLayout.setVisibility(View.VISIBLE);
			}

			contentLayout.removeAllViews();

			if (networkErrorView == null) {
				networkErrorView = LayoutInflater.from(this).inflate(
						R.layout.mr_networkerror, null);

				Button btnRetry = (Button) networkErrorView
						.findViewById(R.id.btn_network);
				btnRetry.setOnClickListener(new NoticeRetryClickListener(this));

				RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT);
				itemParams.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(itemParams);
			}

			contentLayout.addView(networkErrorView);
	}

	/**
	 * 显示无数据提示
	 */
	public void showNoData() {
		if (noticeList.getVisibility() == View.VISIBLE) {
			noticeList.setVisibility(View.GONE);
		}

		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}

		contentLayout.removeAllViews();

		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(
					R.layout.mr_public_nodata, null);

			TextView msgText = (TextView) noDataView
					.findViewById(R.id.tv_msgtext);
			msgText.setText("你还没有通知哦！");

			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			itemParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(itemParams);
		}

		contentLayout.addView(noDataView);
	}

	/**
	 * 加载通知信息
	 */
	private void loadNotices() {
		// There is no in-progress guard here, so each call starts a new thread or schedules a new
		// delayed task.
		if (userSession != null && userSession.isNetworkAvailable()) {
			new LoadNoticesThread(this).start();
		} else {
			handler.postDelayed(new NoticeDelayedLoadTask(this), 2000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_minenoticeback:// 返回
			finish();
			break;
		// The delete button's tag holds the row position set in getView; deleting answers the
		// matching invite or application with action 0.
		case R.id.slidedeletelayout:// 删除通知
			int tag = (Integer) v.getTag();
			// The two type checks are separate ifs, so a notice whose type is neither 1 nor 2
			// sends no request.
			if (((NoticeItem) noticeItems.get(tag)).getType() == typeInvite) {// 邀请信息
				respondInvite(0, ((NoticeItem) noticeItems.get(tag)).getId());
			}

			if (((NoticeItem) noticeItems.get(tag)).getType() == typeApply) {// 申请信息
				respondApply(0, ((NoticeItem) noticeItems.get(tag)).getId());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSlide(View view, int status, boolean opened) {
		// slideOpened takes the reported state first and may be forced to false below.
		slideOpened = opened;
		// Status 1 with a different row open closes that row and sets openedState to 1, so a
		// following status 0 forces slideOpened false. Status 0 with openedState 0 leaves
		// slideOpened as reported. Any other status records this view as the open row.
		if (status == 1) {
			if (openedItem != null && openedItem != view) {
				openedItem.closeItem();
				openedItem = null;
				// 表明当前打开的是其他的item
				openedState = 1;
			}
		} else if (status == 0) {
			// 表明将关闭整个菜单
			if (openedState > 0) {
				slideOpened = false;
				openedState = 0;
			}
		} else {
			openedItem = (SlideItemView) view;
			openedState = 0;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Navigation runs only while slideOpened is true, and each click builds a fresh Intent
		// stored in the field.
		if (slideOpened) {
			intent = new Intent();
			NoticeItem noticeItem = (NoticeItem) noticeItems.get(position);
			switch (noticeItem.getType()) {
			// An application opens the applicant's home page, passing a UserInfo that carries only
			// the user id.
			case typeApply:
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(noticeItem.getUserId());
				intent.putExtra("user", userInfo);
				intent.setClass(this, UserHomePageActivity.class);
				break;
			// An invitation passes the circle id and name; joinState 0 picks CircleDetailsActivity
			// and any other value picks CircleVisitorDetailsActivity. Falling through into default
			// only reaches its break.
			case typeInvite:
				CircleInfo circleInfo = new CircleInfo();
				circleInfo.setCircleId(noticeItem.getCircleId());
				circleInfo.setCircleName(noticeItem.getCircleName());
				intent.putExtra("circle", circleInfo);
				if (noticeItem.getJoinState()==0) {
					intent.setClass(this, CircleDetailsActivity.class);
				}else {
					intent.setClass(this, CircleVisitorDetailsActivity.class);
				}
			default:
				break;
			}
			startActivity(intent);
		}
	}

	public class NoticeAdapter extends BaseAdapter {

		private ActionClickListener actionListener = new ActionClickListener();

		@Override
		public int getCount() {
			return noticeItems.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows arrive as a SlideItemView carrying a NoticeViewHolder tag; new rows
			// wrap the inflated layout in a SlideItemView that reports slides to this activity.
			SlideItemView slideItemView = (SlideItemView) convertView;
			NoticeViewHolder noticeViewHolder;
			if (slideItemView == null) {
				View itemView = LayoutInflater.from(MineNoticeManageActivity.this).inflate(
						R.layout.itemview_noticelist, null);
				slideItemView = new SlideItemView(MineNoticeManageActivity.this);
				slideItemView.setContentView(itemView);
				slideItemView.setOnSlideListener(MineNoticeManageActivity.this);
				noticeViewHolder = new NoticeViewHolder(slideItemView);
				slideItemView.setTag(noticeViewHolder);
			} else {
				noticeViewHolder = (NoticeViewHolder) slideItemView.getTag();
			}
			NoticeItem noticeItem = (NoticeItem) noticeItems.get(position);
			// Every bind closes the row, so a recycled view never appears already slid open for
			// another notice.
			noticeItem.setSlideView(slideItemView);
			noticeItem.getSlideView().closeItem();

			// Reset on every bind because invitation rows hide it below, and the same view may
			// later be recycled for an application.
			noticeViewHolder.reasonText.setVisibility(View.VISIBLE);

			// The position tag lets the activity's onClick find the notice to delete.
			noticeViewHolder.deleteButton.setTag(position);
			noticeViewHolder.deleteButton
					.setOnClickListener(MineNoticeManageActivity.this);

			// The default avatar is set first so a recycled row never keeps the previous notice's
			// picture. The real image is requested only for a non-empty URL, after the URL is
			// stored as the view's tag.
			imageLoader.displayResource(
					R.drawable.ic_public_mr_headpicture,
					noticeViewHolder.headIcon, false);
			if (noticeItem.getHeadIconUrl() != null
					&& noticeItem.getHeadIconUrl().length() > 0) {
				noticeViewHolder.headIcon.setTag(noticeItem
						.getHeadIconUrl());
				imageLoader.displayImage(noticeItem.getHeadIconUrl(),
						noticeViewHolder.headIcon, false, true,false);
			}

			String messageText = noticeItem.getMessage();
			StringBuffer tempText = new StringBuffer();
			String firstText = null;
			if (noticeItem.getType() == typeInvite) {
				firstText = "邀请您加入圈子";
				noticeViewHolder.reasonText.setVisibility(View.GONE);
			} else if (noticeItem.getType() == typeApply) {
				firstText = "申请加入圈子";
			}
			// The message must contain the type phrase with text after it. For "A邀请您加入圈子B" the
			// split gives ["A", "B"], so the name shows "A" and the message shows the phrase
			// followed by "B" in green.
			String[] subMessageText = messageText.split(firstText);
			tempText.append(firstText).append(
					"<font color='#5dc215'>" + subMessageText[1] + "</font>");
			noticeViewHolder.nameText.setText(subMessageText[0]);
			noticeViewHolder.messageText.setText(Html.fromHtml(tempText
					.toString()));
			// A missing or empty reason falls back to a fixed default text.
			if (noticeItem.getReason() != null
					&& noticeItem.getReason().length() > 0) {
				noticeViewHolder.reasonText.setText(noticeItem
						.getReason());
			} else {
				noticeViewHolder.reasonText.setText("求加入");
			}
			noticeViewHolder.timeText.setText(noticeItem
					.getTime());
			// Uses the same position-tag scheme as the delete button; the tag is read by the
			// adapter's single shared ActionClickListener.
			noticeViewHolder.actionIcon.setTag(position);
			noticeViewHolder.actionIcon.setOnClickListener(actionListener);
			return slideItemView;
		}
	}

	/**
	 * Holds a row's child views. They are looked up once per inflated row and stored as the row's
	 * tag, so rebinding skips findViewById.
	 */
	class NoticeViewHolder {
		//通知条目布局
		public RelativeLayout itemLayout;
		//删除按钮
		public RelativeLayout deleteButton;
		//头像
		public CircleImageView headIcon;
		//名字
		public TextView nameText;
		//通知内容
		public TextView messageText;
		//申请理由
		public TextView reasonText;
		//发送通知时间
		public TextView timeText;
		//状态按钮
		public ImageView actionIcon;

		NoticeViewHolder(View view) {
			headIcon = (CircleImageView) view.findViewById(R.id.iv_userheadicon);
			nameText = (TextView) view.findViewById(R.id.tv_username);
			messageText = (TextView) view.findViewById(R.id.tv_noticemessage);
			reasonText = (TextView) view.findViewById(R.id.tv_applyreason);
			timeText = (TextView) view.findViewById(R.id.tv_noticetime);
			actionIcon = (ImageView) view.findViewById(R.id.iv_noticeaction);
			itemLayout = (RelativeLayout) view
					.findViewById(R.id.layout_minenoticelayout);
			deleteButton = (RelativeLayout) view
					.findViewById(R.id.slidedeletelayout);
		}
	}
	
	/*
	 * 实现列表按钮监听类
	 */
	class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Accepting answers with action 1; as on the delete path, only types 1 and 2 send a
			// request.
			int tag = (Integer) v.getTag();
			if (((NoticeItem) noticeItems.get(tag)).getType() == typeInvite) {// 邀请消息
				respondInvite(1, ((NoticeItem) noticeItems.get(tag)).getId());
			}

			if (((NoticeItem) noticeItems.get(tag)).getType() == typeApply) {// 申请消息
				respondApply(1, ((NoticeItem) noticeItems.get(tag)).getId());
			}
		}
	}

	/**
	 * 处理加群请求
	 * 
	 * @param actionInt
	 *            0:不同意加群 1:加群
	 * @param noticeId
	 *            加群信息ID
	 */
	private void respondInvite(int actionInt, int noticeId) {
		// The dialog is shown before the thread starts and is not dismissed in this method.
		if (progressDialog != null) {
			progressDialog.setMessage("正在处理中");
			progressDialog.show();
		}

		// The thread receives the activity, the notice id and the action code.
		RespondInviteThread respondInviteThread = new RespondInviteThread(this,
				noticeId, actionInt);
		respondInviteThread.start();
	}

	/**
	 * 处理申请请求
	 */
	private void respondApply(int actionInt, int noticeId) {
		if (progressDialog != null) {
			progressDialog.setMessage("正在处理中");
			progressDialog.show();
		}

		// The same pattern as respondInvite: the dialog is shown first, then a thread is started
		// with the notice id and the action code.
		RespondApplyThread respondApplyThread = new RespondApplyThread(this,
				noticeId, actionInt);
		respondApplyThread.start();
	}

	@Override
	protected void onDestroy() {
		playerView.release();
		super.onDestroy();
	}
}
