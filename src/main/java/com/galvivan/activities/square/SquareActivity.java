/*
 * Loads one activity's detail first and its voices afterwards through AudioListPresenter, with
 * this class as its PageCallback. onItem fills the header, and on its first call it creates the
 * adapter and requests voices. onItems replaces the list with everything loaded so far and stores
 * the page position. Scrolling to the last row when idle asks for the next page, and the loading
 * flag keeps one page request out at a time. A MSG_VOTED message marks a row voted, and each
 * AudioUpdateEvent from EventBus redraws the list.
 */
package com.galvivan.activities.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.RecordAudioActivity;
import com.galvivan.adapter.SquareAudioAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.bean.Square;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.AudioListPresenter;
import com.galvivan.presenters.activity.PageCallback;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity (event): its picture and description, its voices newest or hottest first with
 * voting, sharing, and joining by recording a voice. Callers send the activity as "square", either
 * an ActivityInfo or a Square; "jpushInto" sends back to the main page on leaving.
 */
public class SquareActivity extends Activity implements View.OnClickListener, PageCallback {

	/**
	 * Its obj is the row's index in items.
	 */
	private static final int MSG_VOTED = 207;
	private static final String SOURCE = "SquareActivity";

	private AudioListPresenter presenter;
	private long activityId;
	/**
	 * Handed to the record screen; onItem copies the name, brief, picture and ended state onto it.
	 */
	private Square square;
	private ActivityInfo info;
	private boolean jpushInto;
	/**
	 * 0 newest first, 1 hottest first.
	 */
	private int orderBy = 0;
	private List<AudioItem> items = new ArrayList<AudioItem>();
	private SquareAudioAdapter adapter;
	private ListView listView;
	private EasyLayerFrameLayout easyLayout;
	private TextView titleView;
	private TextView descView;
	private ImageView picView;
	/**
	 * page is the last page reported by onItems and pageCount the total; more is requested only
	 * while page < pageCount.
	 */
	private int page;
	private int pageCount;
	/**
	 * Set by loadVoices and cleared by onItems with a nonzero status or by onCount. It blocks a
	 * second scroll request while one is out.
	 */
	private boolean loading;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_VOTED) {
				// The index must still be valid in items; a change of order clears the list.
				AudioItem audio = items.get((Integer) msg.obj);
				audio.setVoted(true);
				audio.setVoteCount(audio.getVoteCount() + 1);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_main);
		EventBus.getDefault().register(this);

		// The extra is cast to ActivityInfo when it is not a Square. In that case a new Square
		// holding only the id is made, so the record screen always gets one.
		Object extra = getIntent().getSerializableExtra("square");
		if (extra instanceof Square) {
			square = (Square) extra;
			activityId = square.getActivityId();
		} else {
			activityId = ((ActivityInfo) extra).getId();
			square = new Square();
			square.setActivityId(activityId);
		}
		jpushInto = getIntent().getBooleanExtra("jpushInto", false);

		titleView = findViewById(R.id.tv_title);
		descView = findViewById(R.id.tv_square_desc);
		picView = findViewById(R.id.iv_square_pic);
		easyLayout = findViewById(R.id.easy_layout);
		easyLayout.setNetWorkErrorView(new View.OnClickListener() {
			public void onClick(View v) {
				// Retry loads the detail again, which leads on to the voices through onItem.
				presenter.loadAlbum(activityId);
			}
		});
		listView = findViewById(R.id.lv_square_audio);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Next page only when scrolling has stopped, no request is out, pages remain and
				// the last row shows. With 20 items, for example, the last visible position must
				// be 19.
				if (scrollState == SCROLL_STATE_IDLE && !loading && page < pageCount
						&& view.getLastVisiblePosition() == items.size() - 1) {
					loadVoices();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.btn_latest).setOnClickListener(this);
		findViewById(R.id.btn_hot).setOnClickListener(this);
		findViewById(R.id.btn_join).setOnClickListener(this);

		presenter = new AudioListPresenter(this, this);
		// The loading view stays until onItems or onCount decides what to show.
		easyLayout.showLoadingView();
		presenter.loadAlbum(activityId);
	}

	private void loadVoices() {
		loading = true;
		presenter.loadAlbumPage(activityId, orderBy, SOURCE);
	}

	/**
	 * The detail arrives first; the voices are asked for once it is known, since every row reads it.
	 */
	@Override
	public void onItem(ActivityInfo activity) {
		// first is true only for the first detail. Later calls refresh the header and square but
		// keep the adapter and request nothing.
		boolean first = info == null;
		info = activity;
		square.setActivityName(info.getName());
		square.setActivityBrief(info.getDescription());
		square.setVoicePic(info.getImageUrl());
		square.setOverdue(info.isEnded());
		titleView.setText(info.getName());
		descView.setText(info.getDescription());
		if (info.getImageUrl() != null && info.getImageUrl().length() > 0) {
			ImageLoader.getInstance().displayImage(info.getImageUrl(), picView);
		}
		if (first) {
			// The adapter holds items itself, so the list changes by editing items and calling
			// notifyDataSetChanged.
			adapter = new SquareAudioAdapter(items, this, presenter, info, handler, SOURCE, SOURCE);
			listView.setAdapter(adapter);
			loadVoices();
		}
	}

	/**
	 * Pages come with everything loaded so far in the current order; the example voices come with
	 * page 0 and are not listed.
	 */
	@Override
	public void onItems(List<AudioItem> list, int status, int current) {
		if (status == 0) {
			// status carries the page number and current the page count, as the assignments below
			// show. Returning here leaves loading unchanged.
			return;
		}
		loading = false;
		page = status;
		pageCount = current;
		// Each answer holds all rows so far, so replacing instead of appending keeps rows from
		// doubling.
		items.clear();
		items.addAll(list);
		if (items.isEmpty()) {
			easyLayout.showNoDataView();
		} else {
			easyLayout.showContent();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCount(int count) {
		loading = false;
		// Ends a request. With no detail yet, the error view replaces the loading view; otherwise
		// the list stays.
		if (info == null) {
			easyLayout.showNetworkErrorView();
		}
	}

	/**
	 * The state of a vote request; 200 is success.
	 */
	@Override
	public void onId(long id) {
		// Only failures are reported here.
		if (id != 200) {
			ToastUtil.show(this, "投票失败");
		}
	}

	public void onEventMainThread(AudioUpdateEvent event) {
		// adapter is null until the first detail arrives.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			leave();
			break;
		case R.id.iv_share:
			if (info != null) {
				ShareHelper.shareActivity(info);
			}
			break;
		case R.id.btn_latest:
		case R.id.btn_hot:
			// Latest maps to 0 and hot to 1. Nothing happens when the order is unchanged or the
			// detail is still missing, since the adapter only exists after onItem.
			int order = v.getId() == R.id.btn_latest ? 0 : 1;
			if (order != orderBy && info != null) {
				orderBy = order;
				// Clearing first hides rows of the old order while the new order's first page
				// loads.
				items.clear();
				adapter.notifyDataSetChanged();
				easyLayout.showLoadingView();
				loadVoices();
			}
			break;
		case R.id.btn_join:
			Intent intent = new Intent();
			// A logged-out user or user id 0 goes to login with into_type 1 instead of recording.
			if (!AppConfig.isLogin || AppApplication.currentUser.getUserId() == 0) {
				intent.putExtra("into_type", 1);
				intent.setClass(this, LoginActivity.class);
			} else if (info != null && info.isEnded()) {
				ToastUtil.show(this, "活动已结束");
				return;
			} else {
				intent.putExtra("square", square);
				intent.setClass(this, RecordAudioActivity.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key leaves; repeats go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opened from a push, the page goes back to the main page.
	 */
	private void leave() {
		if (jpushInto) {
			startActivity(new Intent(this, MainPagerActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super, so no later event reaches this activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
