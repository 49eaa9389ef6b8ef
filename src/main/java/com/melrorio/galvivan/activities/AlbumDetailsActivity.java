/*
 * Shows one album from the launching intent: a header with its details and its subscribe,
 * play-all, sort and download controls, above a paged list of its audios. onCreate builds the
 * header, attaches the adapter and starts the first loads. Loading, subscribing and unsubscribing
 * run on threads created with this activity, and the handler is shared with the adapter. Paging
 * state (pageIndex, totalPages, loadingMore) is shared by loadNextPage, updateFooter and the
 * handler override, and a sort change made while a page is loading is deferred through
 * reloadAfterPage. Leaving by the back key or the back button returns the album with result code
 * 205.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.melrorio.galvivan.adapters.AudioListAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

/**
 * 专辑显示和管理界面
 */
public class AlbumDetailsActivity extends Activity implements View.OnClickListener{
	 
     /**
      * User id captured in onCreate; onResume compares it with the current user to detect a login
      * change and reopen the page.
      */
     private long currentUserId;
	 private AudioPlayService playService;
	 private final int requestSubscribe= 51;  //订阅请求
	 private final int requestLoadMore = 20;  //加载更多专辑下音频的请求
	 private final int msgLoadAudio =201;    //下载专辑音频的消息
	 private final int msgLoadMore = 202;   //加载更多音频消息
	 private final int msgRefresh = 203;  //刷新
	 private final int msgSubscribe = 204;  //订阅消息
	 private final int requestEditAlbum =280;  //编辑专辑
	 private final int requestLogin =222;
	 private final int msgRetry =333;
	 /**
	  * onDestroy sets this to null, after which the null checks in the load methods send them down
	  * the no-network branch.
	  */
	 NetworkHelper networkUtil = new NetworkHelper(this);
	 LoadMoreFooter loadMoreFooter;
	 /**
	  * Set when loadNextPage starts a page and cleared by the handler override; while it is true,
	  * loadNextPage returns at once.
	  */
	 boolean loadingMore;
	private Intent intent;
	Album album;   
	/**
	 * Loaded audios shown by the adapter and handed to the play list and to the download screen;
	 * the sort action empties it.
	 */
	ArrayList audios = new ArrayList(); //音频列表 
	ArrayList pendingAudios = new ArrayList();   //待定
	/**
	 * Slot inside the header that holds at most one state view at a time: loading, network error
	 * or no data.
	 */
	RelativeLayout container;
	AudioListAdapter adapter;
	private ImageLoader imageLoader;
	private AppApplication application;
	private ListView listView;
	
	LoadingDialog loadingDialog;
	private ImageView actionImage,albumHeadImage;
	private CircleImageView foundUserHead;
	private TextView albumName,foundUserNameText,foundTimeText,subscribeCountText,audioCountText,playAllText,signText,sortText;
	private PlayerViewLinearLayout playerView;  //总播控
	private View headView;  //里面的view类目的集合
	private View loadMoreFoot;  //加载更多view
	private View networkErrorView;  //网络错误镜像
	private View noDataView;   //没有数据镜象
	
	/**
	 * loadNextPage increments this before starting a load, so the first request is for page 1.
	 * After a successful load, updateFooter hides the footer once pageIndex reaches totalPages,
	 * e.g. 3 of 3.
	 */
	int pageIndex = 0;
	int totalPages;
	int pageSize = 30;
	int pageOffset = 0;
	/**
	 * Created at construction, so the handler already exists when onCreate starts the first loads
	 * and builds the adapter. A page that was loading when the sort order changed is of the old
	 * order: its result is dropped and the first page of the new order is asked for instead.
	 */
	boolean reloadAfterPage;
	Handler handler = new AlbumHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// While a stale page is pending, both the page-loaded and retry messages are
			// swallowed, so neither applies results of the old order.
			if(reloadAfterPage && (msg.what == MSG_PAGE_LOADED || msg.what == MSG_RETRY)) {
				reloadAfterPage = false;
				// loadingMore is cleared first because loadNextPage returns early while it is
				// still true. Setting pageIndex to 0 makes the next request page 1 again.
				loadingMore = false;
				pageIndex = 0;
				loadNextPage();
				return;
			}
			// All other messages, and these two when no reload is pending, go to the shared album
			// handling.
			super.handleMessage(msg);
		}
	};
	/**
	 * Either DESC or ASC; each sort click flips it.
	 */
	String sortOrder="DESC";  //获得排序方式
	AbsListView.OnScrollListener scrollListener = new AlbumDetailsScrollListener(this);   //滚动监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.albumdetails_main);
		loadingDialog = new LoadingDialog(this);
		intent = getIntent();
		currentUserId = AppApplication.currentUser.getUserId(); //当前用户id
		// bindHeadView skips all album values when this extra is missing.
		album=(Album) intent.getSerializableExtra("album"); //获得专辑
		imageLoader = new ImageLoader(this);
		listView=findViewById(R.id.lv_albumdetails);
		listView.setOnScrollListener(scrollListener);  
		application = (AppApplication)getApplication();
		playService = application.playService;
		
		// Must run before addHeaderView and showLoadingFoot, because it inflates headView and
		// looks up container, which showLoadingFoot uses.
		bindHeadView();
		listView.addHeaderView(headView);
		adapter = new AudioListAdapter(audios, this, imageLoader, AppApplication.currentUser.getUserId() , playService,handler);
		listView.setAdapter(adapter);
		showLoadingFoot();
		// Both loads start here. loadNextPage sets loadingMore, so a sort change made before this
		// page arrives is deferred.
		startFirstLoad();  //初次加载音频列表
		loadNextPage();
		super.onCreate(savedInstanceState);		
	}

	/**
	 * 给每个view赋值
	 */
	final void bindHeadView() {
		// Views are looked up only on the first call. Later calls, such as the one after an edit,
		// only rebind the album's values.
		if (headView == null) {
			headView = LayoutInflater.from(this).inflate(R.layout.albumdetails_headview, null);
			((Button)headView.findViewById(R.id.btn_albumdetailsback)).setOnClickListener(this);
			albumName=headView.findViewById(R.id.tv_albumname);   		   //专辑名称
			albumHeadImage=headView.findViewById(R.id.iv_albumhead);     //专辑头像
			albumHeadImage.setOnClickListener(this);
			foundUserHead=headView.findViewById(R.id.iv_albumfounduserhead);    //创建者头像
			foundUserNameText=headView.findViewById(R.id.tv_albumfoundusername);  //创建者名字
			foundTimeText=headView.findViewById(R.id.tv_albumfoundtime);    //创建时间
			audioCountText = headView.findViewById(R.id.tv_albumaudionum);   //该专辑下有多少首音频
			subscribeCountText=headView.findViewById(R.id.tv_albumsubscribenum);   //订阅数量
			signText=headView.findViewById(R.id.tv_albumsign);    //个性签名
			actionImage = headView.findViewById(R.id.iv_albumaction);   //订阅和取消订阅
			playerView = headView.findViewById(R.id.pv_albumdetails);   //播放按钮
			playerView.showIdleIcon();    //显示播放按钮icon
			playAllText=headView.findViewById(R.id.btn_playall);  //全部播放按钮
			sortText=headView.findViewById(R.id.btn_sort);   //排序方式按钮
			container=headView.findViewById(R.id.sparelayout);   
		}
		
		if(album!=null){
			albumName.setText(album.getName());  //赋值专辑名
			// An image is requested only for a non-empty path, and the path is also stored as the
			// view's tag.
			if(album.getHeadImage()!=null && album.getHeadImage().length()>0){
			    albumHeadImage.setTag(album.getHeadImage());
				imageLoader.displayImage(album.getHeadImage(), albumHeadImage,false, true, false);  //赋值专辑头像
			}
			if(album.getFounderHead()!=null && album.getFounderHead().length()>0){
				foundUserHead.setTag(album.getFounderHead());   
				imageLoader.displayImage(album.getFounderHead(), foundUserHead,false, true, false);  //创建者头像
			}
			foundUserNameText.setText(album.getFounderName());   //显示创建者
			foundTimeText.setText("创建于  "+album.getCreateTime());  //显示创建日期
			subscribeCountText.setText(album.getSubscribeCount()+"");  //显示订阅数量
			audioCountText.setText(album.getAudioCount()+"");  //显示音频数量
			signText.setText(album.getSign());  //显示签名
			actionImage.setOnClickListener(this);   //点击监听
			
			actionImage.setVisibility(View.VISIBLE);  //显示

			// The founder's own album hides the action. Otherwise the icon follows getSubscribed,
			// where 0 means not subscribed, matching the toggle in onClick.
			if(album.getFounderId()==AppApplication.currentUser.getUserId()) {
				actionImage.setVisibility(View.GONE);  //若该专辑的的创建者和现在登陆者是同一个人
			}else{
				if(album.getSubscribed()==0) {
					actionImage.setImageResource(R.drawable.btn_albumaction_subscribe);
				} else {
					actionImage.setImageResource(R.drawable.btn_albumaction_nosubscribe);
				}
			}
			
		}
	}
	
	/**
	 * 显示加载更多View
	 */
	public void showLoadingFoot() {  //显示和隐藏
		// Clearing first keeps one view in the slot; the loading view is inflated once and then
		// reused.
		container.removeAllViews();
		if(loadMoreFoot==null) {
			 loadMoreFoot = LayoutInflater.from(this).inflate(R.layout.listview_refreshmorefoot, null);
			 RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			 params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			 loadMoreFoot.setLayoutParams(params);
		}
		container.addView(loadMoreFoot);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_albumdetailsback:
				// The album goes back with result code 205, including any head image and name
				// merged in onActivityResult.
				intent = new Intent();
				intent.putExtra("album",album);
				setResult(205, intent);
				finish();
				break;
			
			case R.id.iv_albumaction:
				// Without a login, the user is sent to the login screen and nothing is toggled.
				if(AppConfig.isLogin==false || AppApplication.currentUser.getUserId()==0) {
					intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					intent.putExtra("into_type", 1);  
					startActivity(intent);
					break;
				}
				// Static flag on the trends fragment, raised before either toggle runs.
				MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = true;
				if(album.getSubscribed()==0) {
					subscribeAlbum();  //专辑订阅
				} else {
					unsubscribeAlbum();
				}
				break;
	
			case R.id.iv_albumhead:
				// Only the founder can edit, and only when getEditable is non-zero; the result
				// comes back through onActivityResult with requestEditAlbum.
				if(album!=null && album.getFounderId()==AppApplication.currentUser.getUserId() && album.getEditable()!=0) {
					intent = new Intent();  
					intent.putExtra("album",album);
					intent.putExtra("actionType", 1);
					intent.setClass(this, AlbumAddAndEditActivity.class);
					startActivityForResult(intent, requestEditAlbum);
				}
				break;
				
			case R.id.layout_playall:
				if(audios.isEmpty()) {
					ToastUtil.show(this, "暂无数据！");
					break;
				}
				Drawable playAllIcon_enable=getResources().getDrawable(R.drawable.icon_albumdetails_playall_enable);
				playAllIcon_enable.setBounds(0, 0, playAllIcon_enable.getMinimumWidth(), playAllIcon_enable.getMinimumHeight());
				playAllText.setCompoundDrawables(playAllIcon_enable, null, null, null);
				playAllText.setTextColor(getResources().getColor(R.color.text_lblack_999999));
				// The shared static play list is replaced with every loaded audio, and playback
				// starts from its first item with auto-advance turned on.
				AudioPlayService.playList.clear();
				AudioPlayService.playList.addAll(audios);
				AudioPlayService.is_auto_play_next = true;
				playService.play(AudioPlayService.playList.get(0).getPath(), AudioPlayService.playList.get(0), 0);
				// The clicked view is disabled and the first row is marked as playing before the
				// list is redrawn.
				view.setEnabled(false);
				((AudioItem)audios.get(0)).setPlaying(true);
				adapter.notifyDataSetChanged();
				break;
			
			case R.id.layout_sort:
				if(!audios.isEmpty()){
					// Flips DESC to ASC or back, and swaps the sort icon.
					if(sortOrder.equals("DESC")){
						Drawable downIcon_enable=getResources().getDrawable(R.drawable.icon_albumdetails_sort_desc);  //倒叙
						downIcon_enable.setBounds(0, 0, downIcon_enable.getMinimumWidth(), downIcon_enable.getMinimumHeight());
						sortText.setCompoundDrawables(downIcon_enable, null, null, null);
						sortOrder = "ASC";
					} else {
						Drawable downIcon_enable=getResources().getDrawable(R.drawable.icon_albumdetails_sort_asc);  //顺叙
						downIcon_enable.setBounds(0, 0, downIcon_enable.getMinimumWidth(), downIcon_enable.getMinimumHeight());
						sortText.setCompoundDrawables(downIcon_enable, null, null, null);
						sortOrder = "DESC";
					}
					// The list and all paging state start over; updateFooter(false, ...) only
					// removes the footer.
					audios.clear();
					adapter.notifyDataSetChanged();
					pageIndex = 0;
					totalPages = 0;
					pageOffset = 0;
					showLoadingFoot();
					updateFooter(false, true);
					// A page of the old order is still loading, so the handler override drops it
					// when it arrives. For example, a change made while page 2 loads leaves
					// pageIndex at 0 until that reply comes; then loadNextPage raises it to 1.
					if(loadingMore) {
						reloadAfterPage = true;
					} else {
						loadNextPage();
					}
				}
				break;
				
			case R.id.layout_downall:
				if(!audios.isEmpty()) {
					// The download selection screen reads these two values from its album and
					// albumAudios extras.
					intent = new Intent();
					intent.setClass(this, AlbumDownLoadSelectActivity.class);
					intent.putExtra("album", album);
					intent.putExtra("albumAudios", audios);
					startActivity(intent);
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * 专辑编辑活动返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results of the edit request that carry data count. The edited album is merged only
		// when its id matches, and only its head image and name are copied before the header is
		// rebound.
		if(requestCode == requestEditAlbum && data!=null){
			Album tempAlbum = (Album)data.getSerializableExtra("album");  //拿到编辑后的专辑信息
			if(tempAlbum!=null && tempAlbum.getId() == album.getId()) {
				album.setHeadImage(tempAlbum.getHeadImage());  //更新原先的album
				album.setName(tempAlbum.getName());
				bindHeadView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 重写返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed =false;
        // Only the first back event, not key repeats, finishes with the album as result, the same
        // way the back button does.
        if(keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0){
            intent = new Intent();
        	intent.putExtra("album",album);
        	setResult(205, intent);
        	finish();
            processed = true;
        }else{
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
	}
	
	/**
	 * 网络不可用时的错误view
	 */
	public void showNetworkError() {
		container.removeAllViews();
		// Once a page count is known, the error shows in the list footer. Before that, the footer
		// is removed and the header slot shows a view with a retry button.
		if(totalPages>0) {
			loadMoreFooter.showError();
		}else{
			updateFooter(false,false);
			if(networkErrorView==null) {
				networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
				((Button)networkErrorView.findViewById(R.id.btn_network)).setOnClickListener(new RetryListener(this));
				RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(params);
			}
			container.addView(networkErrorView);
		}
	}
	
	/**
	 * 没有数据的时候view
	 */
	public void showNoData() {
		container.removeAllViews();
		// Inflated lazily once and reused, like the other state views.
		if(noDataView==null){
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			((TextView)noDataView.findViewById(R.id.tv_msgtext)).setText("没有找到相关数据！");
			RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		container.addView(noDataView);

	}
	
	/**
	 * 当停止加载时，移除加载更多的view，并且根据flag是否加载成功
	 */
	public void updateFooter(boolean show, boolean succ) {
		// The footer is always removed first, so addFooterView never adds it twice. When show is
		// false, that removal is all that happens.
		if(loadMoreFooter!=null)
			listView.removeFooterView(loadMoreFooter.getView());
		if(show){
			if(loadMoreFooter==null){
				loadMoreFooter = new LoadMoreFooter(this);
				loadMoreFooter.setOnLoadListener(new AlbumDetailsFooterLoadListener(this));
			}
			listView.addFooterView(loadMoreFooter.getView());
			if(show){
				// On success the footer is dropped again once the last page is reached (e.g.
				// pageIndex 2, totalPages 2); otherwise it shows loading. On failure it shows its
				// error state.
				if(succ) {
					if(pageIndex>=totalPages){
						listView.removeFooterView(loadMoreFooter.getView());
					}else{
						loadMoreFooter.showLoading();
					}
				}else{
					loadMoreFooter.showError();
				}
			}
		}
	}

	void startFirstLoad() {
		// Without network, the attempt is retried by a task posted to the handler after 2000 ms;
		// onDestroy removes such pending tasks.
		if(networkUtil != null && networkUtil.isNetworkAvailable()==true) {
			FirstLoadThread loadthread = new FirstLoadThread(this);
			loadthread.start();	
		}else{
			handler.postDelayed(new AlbumDetailsDelayedLoadTask(this), 2000);
		}
	}
	
	/**
	 * 加载下一页音频
	 */
	final synchronized void loadNextPage() {
		// With synchronized and this guard, no new page load starts until loadingMore is cleared.
		if(loadingMore==true) return;
		loadingMore = true;
		if(networkUtil != null && networkUtil.isNetworkAvailable()==true) {
			// pageIndex rises only when a load really starts. Without network, loadingMore stays
			// set while a retry is posted after 2000 ms.
			pageIndex++;
			PageLoadThread loadthread = new PageLoadThread(this);
			loadthread.start();	
		} else {
			handler.postDelayed(new DelayedPageLoadTask(this), 2000);
		}
	}
	
	/**
	 * 订阅专辑
	 */
	private void subscribeAlbum() {
		MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = true;
		if(loadingDialog!=null) {
			loadingDialog.setMessage("正在处理");
			loadingDialog.show();
		}
		SubscribeThread thread = new SubscribeThread(this);
		thread.start();	
	}
	
	/**
	 * 取消订阅
	 */
	private void unsubscribeAlbum() {
		if(loadingDialog!=null) {
			loadingDialog.setMessage("正在处理");
			loadingDialog.show();
		}
		UnsubscribeThread thread = new UnsubscribeThread(this);
		thread.start();
	}

	@Override
	protected void onDestroy() {
		// Dropping networkUtil sends later load calls down the no-network branch. Removing all
		// handler callbacks discards pending retries and messages.
		networkUtil = null;
		handler.removeCallbacksAndMessages(null);
		if(imageLoader!=null) imageLoader.cancelTasks();
		if(adapter!=null) adapter.release();
		if(playerView!=null) playerView.release();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if(adapter!=null) adapter.notifyDataSetChanged();
		// A different user is logged in than at onCreate, so the page is reopened for the same
		// album with CLEAR_TOP and this instance finishes. The header and list are then built
		// again for that user.
		if(currentUserId != AppApplication.currentUser.getUserId()) {
			Intent intent = new Intent();
			intent.setClass(this, AlbumDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("album", album);
			startActivity(intent);
			finish();
		}		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
