/*
 * Builds the first tab of the find screen: a list of audio and album feeds whose header holds a
 * banner carousel, a hot-topic strip, a hot-user strip and a live strip, and whose footer links to
 * an interaction screen. HomePresenter reports each section through a separate MultiSourceCallback
 * method; each one stores its list and updates the page state, and bindData later copies the
 * stored lists into adapters. The banner rotates through handler message 5556, which queues itself
 * every 8 seconds and is stopped on pause and on pull-to-refresh. EventBus posts update a hot
 * user's follow state or trigger a reload of the lists.
 */
package com.galvivan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.Feed;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.entity.Notice;
import com.galvivan.entity.UserInfo;
import com.galvivan.entity.BannerItem;
import com.galvivan.activities.WonderfulActivity;
import com.galvivan.activities.live.LiveListActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.activities.topic.TopicDetailsActivity;
import com.galvivan.activities.topic.TopicListActivity;
import com.galvivan.activities.TransceiverActivity;
import com.galvivan.adapter.FindPageAdapter;
import com.galvivan.adapter.TopicAdapter;
import com.galvivan.adapter.HotUserAdapter;
import com.galvivan.adapter.HotLiveAdapter;
import com.galvivan.adapter.BannerPagerAdapter;
import com.galvivan.customview.CustomHorizontalScrollView;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.activity.MultiSourceCallback;
import com.galvivan.presenters.home.HomePresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：发现页：首页分页
 */
public class MainPage_FindingFragment_Find extends BaseNewFragment implements View.OnClickListener, MultiSourceCallback {

	/**
	 * header and footer are inflated once in initView and added to lv_common in
	 * onCreateSuccessView.
	 */
	private View viewFragment, header, footer;
	private Context context;
	private ListView lv_common;// 音频、专辑展示

	private HomePresenter findPresenter;//发现接口
	private ArrayList<BannerItem> picList = new ArrayList<>();//轮播
	private List<Notice> topicList = new ArrayList<>();//当前话题
	private List<Notice> oldTopicList = new ArrayList<>();//之前话题
	/**
	 * The adapter's backing list; bindAudioAndAlbum copies each new batch from data into it and
	 * clears data, so one batch is never copied twice.
	 */
	private ArrayList<Feed> mFindMore = new ArrayList<>();//发现音频、专辑
	private List<Feed> data = new ArrayList<>();//发现音频、专辑
	private ArrayList<UserInfo> userList;//发现界面热门达人
	/**
	 * Stays true until the first feed list arrives; while it is true, empty and error page states
	 * may still be shown.
	 */
	private boolean isRefreshFlag = true;//刷新判断

	// 热门话题相关
	private CustomHorizontalScrollView customHorizontalScrollView;// 热门话题展示
	private TopicAdapter topicAdapter;// 热门话题适配器

	// 发现界面热门达人相关
	private CustomHorizontalScrollView findScr;// 热门达人条
	private HotUserAdapter userAdapter;// 热门达人的适配器

	// 直播的相关变量
	private CustomHorizontalScrollView horizontalScrollView;// 直播列表
	private HotLiveAdapter liveAdapter;// 直播的适配器

	/**
	 * Set when an UpdateFlagEvent of type 20 asks for a reload, so that the next hot-user list is
	 * bound at once.
	 */
	private boolean isrefresh;
	boolean flag, flag2;
	
	private RotateAnimation upAnimation;
	private ViewPager vp_find;// 发现图片轮播viewpager
	private LinearLayout ly_vpdian;// 小圆点布局
	private LinearLayout.LayoutParams lp;// 小圆点lp
	private ImageView[] dotList;
	private BannerPagerAdapter picAdapter;// 轮播图适配器
	
	private FindPageAdapter audioAdapter;
	
	private PullToRefreshLayout ptrl;
	
	private SharedPreferences sp;
	private int index;
	private int[] layouts = {R.layout.layout_record,R.layout.layout_my};


	@Override
	protected void setUseSocketAndInit() {
		context = loadPage.getContext();
		sp = context.getSharedPreferences("galvivan", Context.MODE_PRIVATE);
		flag = sp.getBoolean("MainPage_FindingFragment_Find", false);
		flag2 = sp.getBoolean("MainPage_SmartDevice", false);

		if (flag && !flag2){};
		// Registers this fragment so the two onEventMainThread methods receive UserInfo and
		// UpdateFlagEvent posts.
		EventBus.getDefault().register(this);
		//发现的请求数据
		findPresenter = new HomePresenter(this, context);
		startAnimation();
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected View onCreateSuccessView() {
		viewFragment = LayoutInflater.from(context).inflate(R.layout.mainpage_trendsfragment_subscribe, null);
		initView();
		initViewPager();
		// Clearing every pending message before queueing one rotation keeps a single 5556 chain
		// alive; without it each rebuild would add a chain and make the banner turn faster.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(5556, 8000L);
		}
		// Both are added before bindAudioAndAlbum may attach the adapter.
		lv_common.addHeaderView(header);//头布局
		lv_common.addFooterView(footer);//尾布局
		bindData();
		return viewFragment;
	}

	@Override
	protected void refreshOrLoadView() {
		bindData();
		ptrl.setRefreshState(0);
		if (handler != null) {
			// Same single-chain reset as on the first build, restarting the rotation that
			// onRefresh stopped.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(5556, 8000L);
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// arg1 carries the followed user's id and obj an optional toast text; an empty or null
		// text shows no toast.
		case 100:// 关注成功
			String des = (String) msg.obj;
			int uid = msg.arg1;
			UserInfo userInfo = new UserInfo();
			userInfo.setId(uid);
			userInfo.setFollowed(true);
			updataFollow(userInfo);
			if (des != null && des.length()> 0) {
				ToastUtil.showToast(getActivity(), des);
			}
			break;
		case 5556://发现轮播
			if (vp_find != null && picList != null && handler != null) {
				int item = vp_find.getCurrentItem();
				// Steps forward and wraps: with 4 banners, items 0 to 2 move on by one and item 3
				// goes back to 0.
				if (item < picList.size() - 1) {
					item += 1;
				}else {
					item = 0;
				}
				vp_find.setCurrentItem(item);
				if (handler != null) {
					// Each rotation queues the next, so the chain runs until the messages are
					// removed.
					handler.sendEmptyMessageDelayed(5556, 8000);
				}
			}
			break;
		}
	}

	private void initView() {
		ptrl = ((PullToRefreshLayout) viewFragment.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (handler != null) {
					// Rotation stops while the page reloads; refreshOrLoadView starts it again.
					handler.removeMessages(5556);
				}
				loadPage.showState();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			}
		});
		lv_common = viewFragment.findViewById(R.id.trendsFollowList);//音频专辑列表

		//发现界面头布局
		header = View.inflate(context, R.layout.mainpage_findfragment, null);
		
		findScr = header.findViewById(R.id.id_find_horizontalscrollview);// 热门达人横滑条
		horizontalScrollView = header.findViewById(R.id.horizontalScrollView); // 热门直播
		// A live list that arrived before the header existed is bound here.
		if (liveAdapter != null)
			horizontalScrollView.bindAdapter(liveAdapter);
		customHorizontalScrollView = header.findViewById(R.id.customHorizontalScrollView); //热门话题相关
		footer = View.inflate(context, R.layout.itemview_find_user_glory, null);

		//点击事件
		setListener();
	}

	private void bindData() {
		// 绑定图片轮播数据
		if (picList != null && !picList.isEmpty()) {
			if (picAdapter == null) {
				initViewPic();
				picAdapter = new BannerPagerAdapter(picList, context);
				vp_find.setAdapter(picAdapter);
			} else {
				// On a rebind, the dots are rebuilt for the new banner count before a fresh
				// adapter is attached, as on the first bind.
				try {
					initViewPic();
					picAdapter = new BannerPagerAdapter(picList, context);
					vp_find.setAdapter(picAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 热门话题list集合
		if (topicList != null && topicList.size() > 0) {
			viewFragment.findViewById(R.id.layout_hottopic).setVisibility(View.VISIBLE);
			// Topics are rebound only on the first list or when the first title changes: a new
			// list whose first title matches the old one keeps the old adapter.
			if (oldTopicList.size() == 0) {
				oldTopicList.addAll(topicList);
				// 展示话题内容
				topicAdapter = new TopicAdapter(context, topicList);
				customHorizontalScrollView.setAdapter(topicAdapter);
			} else if (oldTopicList.size() > 0 && !oldTopicList.get(0).getTitle().equals(topicList.get(0).getTitle())) {
				oldTopicList.clear();
				oldTopicList.addAll(topicList);
				// 展示话题内容
				topicAdapter = new TopicAdapter(context, topicList);
				customHorizontalScrollView.setAdapter(topicAdapter);
			}
		}

		//绑定热门达人数据
		bindCustomHorizontalScrollView();

		bindAudioAndAlbum();
	}

	private void bindAudioAndAlbum() {
		// A null or empty batch leaves the current feed shown.
		if (data != null && !data.isEmpty()) {
			mFindMore.clear();
			mFindMore.addAll(data);
			data.clear();
			if (audioAdapter == null) {
				audioAdapter = new FindPageAdapter(context, mFindMore);
				lv_common.setAdapter(audioAdapter);
			} else {
				audioAdapter.notifyDataSetChanged();
			}
		}
	}

	private void bindCustomHorizontalScrollView() {
		// 热门达人的list集合
		if (userList != null && userList.size() > 0) {
			findScr.setVisibility(View.VISIBLE);
			userAdapter = new HotUserAdapter(context, userList, findPresenter);
			findScr.setAdapter(userAdapter);
		} else {
			findScr.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		// 热门达人“更多”
		header.findViewById(R.id.btn_morehotUser).setOnClickListener(this);
		// 热门话题“更多”
		header.findViewById(R.id.btn_morehottopic).setOnClickListener(this);
		header.findViewById(R.id.btn_live_more).setOnClickListener(this);// 直播的相关响应
		
		customHorizontalScrollView.setOnItemClickListener(new CustomHorizontalScrollView.OnItemClickListener() {
			// 点击话题
			@Override
			public void onClick(View view, int position) {
				Intent i = new Intent();
				// The topic at the tapped position is passed to the details screen as a
				// Serializable extra.
				i.putExtra("topicList", (Serializable) topicList.get(position));
				i.setClass(context, TopicDetailsActivity.class);
				context.startActivity(i);
			}
		});

		// 精彩互动
		footer.findViewById(R.id.rl_to_interaction).setOnClickListener(this);

		findScr.setOnItemClickListener(new CustomHorizontalScrollView.OnItemClickListener() {

			@Override
			public void onClick(View view, int position) {
				// Taps are ignored while there are no users.
				if (userList != null && userList.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("user", (Serializable) userList.get(position));
					intent.setClass(context, UserHomePageActivity.class);
					context.startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadMainRun() {
		// Starts the section requests; their results come back through the callback methods below.
		findPresenter.refresh(0, 1, 6);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_to_interaction:// 发现——精彩互动
			Intent intent11 = new Intent();
			intent11.setClass(context, WonderfulActivity.class);// 精彩互动
			context.startActivity(intent11);
			break;
		case R.id.btn_morehottopic:// 热门话题更多
			Intent intent3 = new Intent();
			intent3.setClass(context, TopicListActivity.class);
			context.startActivity(intent3);
			break;
		case R.id.btn_morehotUser:// 热门达人更多
			Intent intent4 = new Intent();
			intent4.setClass(context, TransceiverActivity.class);
			context.startActivity(intent4);

			break;
		case R.id.btn_live_more:// 查看更多的直播
			Intent intent2 = new Intent();
			intent2.setClass(context, LiveListActivity.class);
			context.startActivity(intent2);
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(UserInfo userInfo) {
		updataFollow(userInfo);
	}
	public void onEventMainThread(UpdateFlagEvent event) {
		// Only type 20 triggers a reload; isrefresh makes the next hot-user list bind as soon as
		// it arrives.
		if (event.getType() == 20) {
			isrefresh=true;
			findPresenter.loadMore();
		}
	}

	private void updataFollow(UserInfo userInfo) {
		if (userList == null) {
			return;
		}
		for (int i = 0; i < userList.size(); i++) {
			// Users are matched by id; only the first match is updated before the strip is
			// rebuilt, and an unknown id just rebuilds it.
			if (userList.get(i).getId() == userInfo.getId()) {
				userList.get(i).setFollowed(userInfo.isFollowed());
				break;
			}
		}
		bindCustomHorizontalScrollView();
	}
	// 箭头转动方向
	private void startAnimation() {
		upAnimation = new RotateAnimation(-360, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		upAnimation.setDuration(800);
		upAnimation.setFillAfter(true);
	}

	private void initViewPager() {
		vp_find = header.findViewById(R.id.vp_find);
		ly_vpdian = header.findViewById(R.id.ly_vpdian);
		if (getActivity() != null) {
			WindowManager wm = getActivity().getWindowManager();
			Display d = wm.getDefaultDisplay();
			int screenWidth = d.getWidth();// 获取屏幕宽
			// The banner is as wide as the screen and half as tall: a 1080-pixel screen gives 1080
			// by 540.
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(screenWidth, screenWidth / 2);
			vp_find.setLayoutParams(rp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Leaves a 20-pixel gap to the left of each dot.
			lp.setMargins(20, 0, 0, 0);
			initViewPic();
		}
	}

	private void initViewPic() {
		if (picList != null && picList.size() > 0) {
			ly_vpdian.removeAllViews();
			// One dot per banner, all disabled but the first, so the selector drawable marks the
			// page shown.
			dotList = new ImageView[picList.size()];
			for (int i = 0; i < picList.size(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(lp);
				imageView.setPadding(0, 0, 0, 0);
				dotList[i] = imageView;
				dotList[i].setBackgroundResource(R.drawable.sel_findviewpage_dot);
				dotList[i].setEnabled(false);
				ly_vpdian.addView(dotList[i]);
			}
			// The pager returns to the first banner so that it matches the enabled first dot.
			vp_find.setCurrentItem(0);
			dotList[0].setEnabled(true);
			vp_find.setOnPageChangeListener(new LookPicturePageChangeListener());
		}
	}

	/**
	 * viewpage滑动监听
	 */
	class LookPicturePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int id) {
			try {
				for (int i = 0; i < picList.size(); i++) {
					// Exactly the selected dot is enabled; the catch keeps an error while updating
					// the dots from reaching the pager callback.
					if (i == id) {
						dotList[i].setEnabled(true);
					} else {
						dotList[i].setEnabled(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//轮播图
	@Override
	public void successDataFromHttpSocketOne(List<BannerItem> data, boolean isSuccess) {
		// A null list keeps the old banners; any other list, even an empty one, replaces them.
		if (data != null) {
			picList.clear();
			picList.addAll(data);
			showPageState(checkData(picList));
		}
	}
	//当前话题
	@Override
	public void successDataFromHttpSocketTwo(List<Notice> data, boolean isSuccess) {
		if (data != null) {
			topicList.clear();
			topicList.addAll(data);
			showPageState(checkData(topicList));
		}
	}
	//发现精彩——音频专辑
	@Override
	public void successDataFromHttpSocketThree(List<Feed> data, boolean isSuccess) {
		if (data != null) {
			isRefreshFlag = false;
			// The list is kept as handed over; bindAudioAndAlbum later copies it into mFindMore
			// and clears it.
			this.data = data;
			showPageState(checkData(data));
			
		}
	}
	//发现达人
	@Override
	public void successDataFromHttpSocketFour(List<UserInfo> data, boolean isSuccess) {
		if (data != null) {
			// The cast requires the presenter to deliver an ArrayList.
			userList = (ArrayList<UserInfo>) data;
			showPageState(checkData(data));
			if (isrefresh) {
				isrefresh=false;
				bindCustomHorizontalScrollView();
			}
		}
	}
	//发现直播
	@Override
	public void successDataFromHttpSocketFive(List<LiveInfo> data, boolean isSuccess) {
		// The server's list, even an empty one, replaces the cached one shown before it; null
		// leaves the bound adapter in place. A list that comes before the header is built is bound
		// when it is built.
		if (data != null) {
			liveAdapter = new HotLiveAdapter(context, data);
			if (horizontalScrollView != null)
				horizontalScrollView.bindAdapter(liveAdapter);
		}

	}

	@Override
	public void requestFailureOne(int code) {
		
	}

	@Override
	public void requestFailureTwo(int code) {
	}

	@Override
	public void requestFailureThree(int code) {
		// Failures change the page only before the first feed arrives: code 501 shows the error
		// state, and any other code shows the empty state.
		if (isRefreshFlag) {
			if (code != 501) {
				showPageState(FrameLoadLayout.PageState.empty);
			} else {
				showPageState(FrameLoadLayout.PageState.error);
			}
		}
	}

	@Override
	public void requestFailureFour(int code) {
		
	}

	/**
	 * The banners, topics and hot users report their own lists as well: once the sections have
	 * arrived, an empty one of those leaves the sections shown, as a later section failure does.
	 */
	@Override
	protected void showPageState(FrameLoadLayout.LoadResult state) {
		// Once the feed has arrived, only success passes: a later empty topic list cannot blank a
		// page that is already showing.
		if (isRefreshFlag || state == FrameLoadLayout.PageState.success) {
			super.showPageState(state);
		}
	}

	@Override
	public void onPause() {
		// Rotation stops while the page is hidden; onResume queues it again 8 seconds later.
		if (handler != null) {
			handler.removeMessages(5556);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(5556, 8000);
		}
		super.onResume();
	}
	private void initFirst() {
		if (!flag) {
			index = 0;
		}else {
			index = 1;
		}
		showFirstDialog(layouts[index],index == 1 ? true:false);
	}
	private void showFirstDialog(final int layout, final boolean isOver) {
		View view = View.inflate(getActivity(), layout, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.matte_guide_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
		dialog.setContentView(view, params);
		dialog.setCanceledOnTouchOutside(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(!isOver && index<2){
					showFirstDialog(layouts[index],index == 1 ? true:false);
				}
			}
		});
		dialog.show();
		index++;
		if (isOver){
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("MainPage_FindingFragment_Find", true);
			edit.putBoolean("MainPage_SmartDevice", true);
			edit.apply();
		}
	}
}
