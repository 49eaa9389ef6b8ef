/*
 * Shows a user's home page: a list header with avatar, nickname, gender and level marks, counts,
 * and follow and private-letter buttons, plus four tabs for voices, albums, circles and likes. The
 * user arrives in the "user" extra as either a UserInfo or a Users, and it goes back with result
 * 207 in the same type when the page closes. The voice and album tabs are fragments shown in a
 * container below the tabs. The circle and like tabs bind their own adapters to the activity's
 * ListView and load pages on background threads; when there is no network, a load is retried
 * through the handler after two seconds. Child screens report edits back through onActivityResult,
 * which updates the matching list item or the header.
 */
package com.galvivan.activities.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.message.PrivateLetterDetailsActivity;
import com.galvivan.adapter.SpecialAlbumAdapter;
import com.galvivan.adapter.AudioListAdapter3;
import com.galvivan.adapter.HotGroupListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.PageInfo;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.entity.Album;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.NetWorkManager;

import java.io.Serializable;
import java.util.ArrayList;

/**************************************
 * 音说客户端
 * 功能：用户主页面
 *************************************/
public class UserHomePageActivity extends FragmentActivity {//把用户个人主页的显示和个人专辑圈子等内容显示整合到了一起
//创建头部View中的所有控件
	private CircleImageView headImage;//头像
	private TextView nicknameText;//昵称
	private Button followActionButton;//是否关注
	private Button sendLetterButton;//发送私信
	private Button fansButton;//粉丝
	private Button followNumButton;//关注数量
	private TextView signText;//个性签名
	TextView audioNumText;//上传音说数量
	private TextView audioText;//上传音说标题
	private TextView albumNumText;//专辑数量
	private TextView albumText;//专辑标题
	private TextView circleNumText;//圈子数量
	private TextView circleText;//圈子标题
	private TextView laudNumText;//喜欢数量
	private TextView laudText;//喜欢表头
	private TextView tabIndicator;//游标
	private PlayerViewLinearLayout playerView;
	

	/**
	 * onActivityResult picks its branch by comparing requestCode with these values; circlePosition
	 * and albumPosition name the list item the result belongs to.
	 */
	private final int circleRequestCode = 203;//圈子请求码
	/**
	 * Index into circles of the item a circle result applies to; -1 until one is chosen.
	 */
	int circlePosition = -1;//被选中的圈子位置
	private final int albumRequestCode = 205;//专辑请求码
	private final int downloadCode = 701;
	/**
	 * Index into albums of the item an album result applies to; -1 until one is chosen.
	 */
	int albumPosition = -1;//被选中的专辑位置
	private final int userInfoRequestCode = 444;//设置用户信息
	
	/**
	 * Page size for the likes list; the circle list is created with 1000 in the same place, so it
	 * loads in one large page.
	 */
	private final int pageSize = 20;//每页数据量
	private final int responseCode = 200;
	/**
	 * Tabs are numbered 1 to 4; switchTab, updateTabColors and animateTabIndicator use these same
	 * numbers as literals, and the indicator's x offset is (tab - 1) times its width.
	 */
	private final int tabAudio = 1;
	private final int audioCode = 100;
	private final int tabAlbum = 2;
	private final int albumCode = 101;
	private final int tabCircle = 3;
	private final int circleCode = 102;
	private final int tabLaud = 4;
	private final int laudCode = 103;
	Handler handler;

	/**
	 * The user the whole page reads and edits: the header, the follow state and the result all
	 * come from this object.
	 */
	UserInfo user;  //接收过来当前的用户信息
	/**
	 * When set, toUsers writes into this object and resultUser returns it, so the caller gets back
	 * the instance it sent.
	 */
	private Users userExtra; // the "user" extra when the caller sent a Users; results go back in it
	Intent intent;
	/**
	 * A quarter of the screen width, one slot for each of the four tabs.
	 */
	private int indicatorWidth = 0;//游标宽度
	
	private AppApplication app;
	private ImageLoader imageLoader;//ImageLoader加载器
	
	/**
	 * The signed-in user's id when the page was created; onResume compares it with the session to
	 * detect an account change.
	 */
	private long currentUserId; //当前登录用户ID
	
	
	AbsListView.OnScrollListener scrollListener;
	
	RelativeLayout contentLayout;//内容布局
	private View loadingFootView;
	private View noDataView;
	private View networkErrorView;			
	ListView listView;
	
	/**
	 * -1 until the first switchTab; animateTabIndicator does not animate while it is -1.
	 */
	int currentTab = -1;//当前tab
	
	HomeAudioListFragment audioListPage;//声音页
	HomeAlbumListFragment albumListPage;//专辑页

	PageInfo audioPage;
	ArrayList audios;
	ArrayList audioBuffer;
	AudioListAdapter3 audioAdapter;
	/**
	 * Set when a voice load starts, so further calls to loadAudioPage return at once.
	 */
	boolean audioLoading;
	
	PageInfo albumPage;
	ArrayList albums;
	SpecialAlbumAdapter albumAdapter;
	LoadMoreFooter loadMoreFooter;	
		
	PageInfo circlePage;
	ArrayList circles;
	HotGroupListAdapter circleAdapter;
	
	PageInfo laudPage;
	ArrayList laudList;
	ArrayList laudBuffer;
	AudioListAdapter3 laudAdapter;
	/**
	 * Set when a likes load starts, so further calls to loadLaudPage return at once.
	 */
	boolean laudLoading;
	
	/**
	 * Created with the field so the load methods can test it; each load method falls back to a
	 * delayed retry when it is null.
	 */
	NetWorkManager networkMonitor = new NetWorkManager(this);
	
	/**
	 * The handler and scroll listener are built here, before onCreate runs, because onCreate
	 * attaches scrollListener to the list.
	 */
	public UserHomePageActivity() {
		this.handler = new UserHomeHandler(this);
		this.scrollListener = new UserHomeScrollListener(this);
	} 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragment manager takes the voice and album pages only once the activity is created.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userhomepage_main);
		//获取activity页面传递过来的值
		intent = getIntent();
		imageLoader = ImageLoader.getInstance();

		// Callers send the user as a UserInfo or as a Users; the page works on a UserInfo.
		Serializable extra = intent.getSerializableExtra("user");
		// A Users is converted for display but also kept, so toUsers and resultUser can return
		// that same object updated.
		if (extra instanceof Users) {
			userExtra = (Users) extra;
			user = toUserInfo(userExtra);
		} else {
			user = (UserInfo) extra;
		}
		
		app = (AppApplication) getApplication();		
		listView = findViewById(R.id.lv_userhomelist);
		listView.setOnScrollListener(scrollListener);
		
		RelativeLayout l = findViewById(R.id.userhomebottomlayout);
		sendLetterButton = findViewById(R.id.btn_sendletter);
		followActionButton = findViewById(R.id.btn_followaction);
		
		
		// Saved so onResume can tell when another account has signed in while the page was hidden.
		currentUserId = AppApplication.userSession.getUserId();
		
		// On the user's own page, the bottom bar with the follow and letter buttons is hidden.
		if(AppApplication.userSession.getUserId() == user.getId()){
			l.setVisibility(View.GONE);
		}
		
		// refreshHeadView builds headView on its first call, so it has to run before the header is
		// added to the list.
		refreshHeadView();
		listView.addHeaderView(headView);
		
		
		// switchTab(1) needs contentLayout, which only exists once the header is built; currentTab
		// is still -1, so the indicator is not animated on this first switch.
		loadProfile();
		switchTab(1);//初始化当前tab
	}
	private View headView;
	/**
	 * The header is inflated and its views are looked up on the first call only; every call then
	 * rebinds those views to the current user, so this is also how edits and reloaded data reach
	 * the screen.
	 */
	final void refreshHeadView() {
		if (headView == null) {
			headView = LayoutInflater.from(this).inflate(
					R.layout.userhomepage_headview, null);
			headImage = headView.findViewById(R.id.iv_userhomehead);
			nicknameText = headView.findViewById(R.id.tv_usernickname); 
			fansButton = headView.findViewById(R.id.btn_fansnum);
			followNumButton = headView.findViewById(R.id.btn_follownum);
			signText = headView.findViewById(R.id.tv_usersign);
			audioNumText = headView.findViewById(R.id.tv_audionum);
			audioText = headView.findViewById(R.id.tv_audiotext);
			albumNumText = headView.findViewById(R.id.tv_albumnum);
			albumText = headView.findViewById(R.id.tv_albumtext);
			circleNumText = headView.findViewById(R.id.tv_circlenum);
			playerView = headView.findViewById(R.id.pv_userhomepage);
			playerView.refreshAnimation();
			circleText = headView.findViewById(R.id.tv_circletext);
			contentLayout = headView.findViewById(R.id.userhomesparelayout);
			
			laudNumText = headView.findViewById(R.id.tv_laudnum);
			laudText = headView.findViewById(R.id.tv_laudtext);
			tabIndicator = headView.findViewById(R.id.tv_mark);
			DisplayMetrics dis = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dis);// 获取分辨率
			// Example: a screen 1080 pixels wide gives an indicator 270 pixels wide.
			indicatorWidth = dis.widthPixels / 4;// 设置游标宽度
			tabIndicator.setWidth(indicatorWidth);
		}
		
		if (user != null) {
			// The default picture is set first, so a view whose avatar URL is empty shows the
			// default rather than an earlier image; the URL is stored as the view's tag.
			headImage.setImageResource(R.drawable.ic_public_mr_headpicture);
			if (user.getAvatarUrl() != null
					&& user.getAvatarUrl().length() > 0) {
				headImage.setTag(user.getAvatarUrl());
				imageLoader.displayImage(
						user.getAvatarUrl(), headImage,
						R.drawable.ic_public_mr_headpicture);
			}
			
			nicknameText.setText(user.getNickname());
			// Gender 0 shows the women's icon and any other value shows the men's; setBounds is
			// needed because setCompoundDrawables draws a drawable at its bounds.
			if (user.getGender() == 0) {
				Drawable icon = getResources().getDrawable(
						R.drawable.icon_sex_women);
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				nicknameText.setCompoundDrawables(icon, null, null,
						null);
			} else {
				Drawable icon = getResources().getDrawable(
						R.drawable.icon_sex_men);
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				nicknameText.setCompoundDrawables(icon, null, null,
						null);
			}
			
			// Level 1 or above adds a badge at the avatar's bottom right; resource id 0 clears it.
			if(user.getLevel() >= 1){
				headImage.setDrawableBottom_right(R.drawable.icon_publicuseraddv_big);
			}else{
				headImage.setDrawableBottom_right(0);
			}
			
			updateFollowButton();
			albumNumText.setText(user.getAlbumCount() + "");
			fansButton.setText("粉丝  " + user.getFansCount());
			followNumButton.setText("关注  " + user.getFollowCount());
			signText.setText(user.getSignature());
			audioNumText.setText(user.getAudioCount() + "");
			circleNumText.setText(user.getCircleCount() + "");
			laudNumText.setText(user.getLikeCount() + "");
		}		
	}
	
	
	/**
	 * 物理返回键：回传用户信息并关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, is handled here: it returns the user
		// with result 207 and finishes. Every other key goes to the default handling.
		boolean consume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
			intent = new Intent();
			intent.putExtra("user", resultUser());
			setResult(207,intent);
			finish();
			consume = true;
		}else{
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	
	
	//回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored entirely, and in that case the base class is not called
		// either.
		if(data != null){
			if (requestCode == circleRequestCode) {//圈子回调传值的请求码
				GroupInfo circle = (GroupInfo)data.getSerializableExtra("group");
				// The returned circle must have the same group id as the item at circlePosition
				// before anything in the list is changed.
				if (circle != null
						&& circle.getGroupId() == ((GroupInfo)circles.get(circlePosition)).getGroupId() ) {
					// Join state 0 (no longer a member) removes the circle from the list; any other
					// state copies the edited fields onto the existing item.
					if (circle.getJoinState() == 0) {
						circles.remove(circlePosition);
					} else {
						((GroupInfo)circles.get(circlePosition)).setGroupImage(circle.getGroupImage());
						((GroupInfo)circles.get(circlePosition)).setName(circle.getGroupName());
						((GroupInfo)circles.get(circlePosition)).setDescription(circle.getDescription());
						((GroupInfo)circles.get(circlePosition)).setMemberCount(circle.getMemberCount());
						((GroupInfo)circles.get(circlePosition)).setVoiceCount(circle.getVoiceCount());
						((GroupInfo)circles.get(circlePosition)).setMasterId(circle.getMasterId());
					}
					circleAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == albumRequestCode) {//专辑回调传值请求码
				Album album = (Album) data.getSerializableExtra("album");
				if (album != null
						&& album.getId() == ((Album)albums.get(albumPosition)).getId()) {
					// Flag 1 removes the album from the list; any other flag copies the edited
					// fields onto the existing item.
					if (album.getFlag() == 1) {
						albums.remove(albumPosition);
					} else {
						((Album)albums.get(albumPosition)).setName(album.getName());
						((Album)albums.get(albumPosition)).setDescription(album.getDescription());
						((Album)albums.get(albumPosition)).setCover(album.getCover());
						((Album)albums.get(albumPosition)).setAudioCount(album.getAudioCount());
						((Album)albums.get(albumPosition)).setSubscribeCount(album.getSubscribeCount());
					}
					albumAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == userInfoRequestCode) {
				// This local Users hides the field; this.user is the page's user, and only the
				// fields edited on that screen are copied onto it.
				Users user = (Users)data.getSerializableExtra("user");
				if (user != null
						&& user.getUserId() == this.user.getId()) {
					this.user.setAvatarUrl(user.getAvatar());
					this.user.setNickname(user.getNickname());
					this.user.setSex(user.getSex());
					this.user.setSignature(user.getSignature());
				}
				
				// The header is rebound even when the ids do not match, so it is redrawn from the
				// current user either way.
				refreshHeadView();
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	//加载中
	public void showLoadingFoot() {
		// Clears whatever the content area shows. The loading view is inflated once, centred, and
		// reused on later calls.
		contentLayout.removeAllViews();
		if (loadingFootView == null) {
			loadingFootView = LayoutInflater.from(this).inflate(
					R.layout.listview_refreshmorefoot, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(
					RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			loadingFootView.setLayoutParams(params);
		}
		contentLayout.addView(loadingFootView);
	}
	
	
	/**
	 * Routes clicks by view id: three of the tab areas and the likes area switch tabs, back
	 * returns the user like the back key, and the remaining ids open other screens or change the
	 * follow state.
	 */
	public void onClick_Event(View view) {
		switch (view.getId()) {
		// 专辑列表
		case R.id.layout_albumlayout:
			switchTab(2);
			break;
		// 圈子列表
		case R.id.layout_circlelayout:
			switchTab(3);
			break;
		// 我的音说
		case R.id.layout_audiolayout:
			switchTab(1);
			break;
		case R.id.btn_userhomeback:
			intent = new Intent();
			intent.putExtra("user", resultUser());
			setResult(207,intent);
			finish();
			break;
		case R.id.iv_userhomehead:
			// Only on the user's own page does tapping the avatar open the profile editor; its
			// result comes back under userInfoRequestCode.
			if (AppApplication.userSession.getUserId() == user.getId()) {
				intent = new Intent();
				intent.setClass(this, UpdateConsumerDataActivity.class);
				startActivityForResult(intent, userInfoRequestCode);
			}
			break;

		case R.id.btn_fansnum:
			intent = new Intent();
			intent.setClass(this, FansListActivity.class);
			intent.putExtra("user", toUsers());
			startActivity(intent);
			break;
		case R.id.btn_follownum:
			intent = new Intent();
			intent.setClass(this, FollowListActivity.class);
			intent.putExtra("user", toUsers());
			startActivity(intent);
			break;
			
		case R.id.layout_laudlayout:
			switchTab(4);
			break;
			
		case R.id.btn_followaction:
			// checkLogin returns true when it has opened the login screen, so the action only runs
			// for a signed-in user.
			if (!checkLogin()) {
				// The request is sent and the button updated at once, before any answer;
				// followRefused undoes the change. Example: 10 fans and a follow show 11; an
				// unfollow from 0 leaves the count at 0.
				if (!user.getFollowState()) {
					requestFollow(0);
					user.setFollowState(1);
					user.setFansCount(user.getFansCount() + 1);
					fansButton.setText("粉丝  " + user.getFansCount());

				} else {
					requestFollow(1);
					user.setFollowState(0);
					if (user.getFansCount() - 1 >= 0) {
						user.setFansCount(user.getFansCount() - 1);
						fansButton.setText("粉丝  " + user.getFansCount());
					}
				}
				updateFollowButton();

			}
			break;
		case R.id.btn_sendletter:	
			if (!checkLogin()) {
				if (user.getId() == AppApplication.userSession.getUserId()) {
					ToastUtil.show(this, "不支持给自己发私信哦!");
				}
				intent = new Intent();
				intent.setClass(this, PrivateLetterDetailsActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("participant_uid", user.getId());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	
	//刷新数据为空时提示
	public void showNoData() {
		// Clears the content area and shows a centred message. Like the loading view, the message
		// view is inflated once and then reused.
		listView.setDividerHeight(0);
		contentLayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(
					R.layout.mr_public_nodata, null);
			TextView textView = noDataView
					.findViewById(R.id.tv_msgtext);
			textView.setText("没有找到相关数据！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		contentLayout.addView(noDataView);
	}
	
	//未登录时跳转登录页并返回true
	private boolean checkLogin() {
		// Counts as signed in only when the login flag is set and the session id is not 0;
		// otherwise it opens the login screen with into_type 1 and returns true.
		if (AppConfig.isLogin
				&& AppApplication.userSession.getUserId() != 0) {
			return false;
		}
		intent = new Intent();
		intent.putExtra("into_type", 1);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		return true;
	}
	
	
	/**
	 * Not following shows "关注" in green with an add icon; following shows "已经关注" in grey with no
	 * icon.
	 */
	private void updateFollowButton() {
		if (!user.getFollowState()) {
			followActionButton.setText("关注");
			Drawable unread = getResources().getDrawable(
					R.drawable.icon_userhomepage_addfollow);
			unread.setBounds(0, 0, unread.getMinimumWidth(),
					unread.getMinimumHeight());
			followActionButton.setCompoundDrawables(unread, null, null, null);
			followActionButton.setTextColor(getResources().getColor(
					R.color.text_mgreen_5dc215));

		} else {
			followActionButton.setTextColor(getResources().getColor(
					R.color.text_lblack_999999));
			followActionButton.setCompoundDrawables(null, null, null, null);
			followActionButton.setText("已经关注");

		}
	}
	
	
	/**
	 * Picking the tab already shown does nothing. Otherwise the content area, footer, dividers and
	 * adapter are cleared before the new tab's content is attached.
	 */
	private void switchTab(int tab) {
		if (tab == currentTab) {
			return;
		}
		contentLayout.removeAllViews();
		updateLoadMore(false, false);
		listView.setDividerHeight(0);
		listView.setAdapter(null);

		switch (tab) {
		case 1:
			updateTabColors(1);
			// The voice and album pages load and keep their own lists; each is made on its first visit.
			if (audioListPage == null) {
				audioListPage = new HomeAudioListFragment();
			}
			showPage(audioListPage, user);
			animateTabIndicator(1);
			break;
		case 2:
			updateTabColors(2);
			if (albumListPage == null) {
				albumListPage = new HomeAlbumListFragment();
			}
			showPage(albumListPage, toUsers());
			animateTabIndicator(2);
			break;
		case 3:
			updateTabColors(3);
			showPage(null, null);
			if (this.circleAdapter == null) {
				// On the first visit to circles the list, adapter and paging are created and the
				// first page is loaded; later visits rebind the same adapter and show "no data"
				// when the list is empty.
				this.circlePage = new PageInfo(0, 1000, 0, 0);

				this.circles = new ArrayList();
				this.circleAdapter = new HotGroupListAdapter(this.circles, this);
				this.listView.setAdapter(this.circleAdapter);
				showLoadingFoot();
				loadCirclePage();
			} else {
				this.listView.setDividerHeight(0);
				this.listView.setAdapter(this.circleAdapter);
				if (this.circles.isEmpty())
					showNoData();
				else {
					this.circleAdapter.notifyDataSetChanged();
				}
			}

			animateTabIndicator(3);
			break;
		case 4:
			updateTabColors(4);
			showPage(null, null);
			if (this.laudAdapter == null) {
				// On the first visit to likes the list, buffer, adapter and 20-item paging are
				// created and the first page is loaded; later visits rebind them.
				this.laudPage = new PageInfo(0, this.pageSize, 0, 0);
				
				this.laudList = new ArrayList();
				this.laudBuffer = new ArrayList();
				this.laudAdapter = new AudioListAdapter3(this.laudList, this);
				this.listView.setAdapter(this.laudAdapter);
				showLoadingFoot();
				loadLaudPage();
			} else {
				this.listView.setDividerHeight(10);
				this.listView.setAdapter(this.laudAdapter);
				if (this.laudList.isEmpty())
					showNoData();
				else {
					this.laudAdapter.notifyDataSetChanged();
					// updateLoadMore decides by currentTab, so it is set to 4 for that call and
					// then restored, because animateTabIndicator below still needs the previous
					// tab as its starting point.
					int previousTab = this.currentTab;
					this.currentTab = tab;
					updateLoadMore(true, true);
					this.currentTab = previousTab;
				}
			}
			animateTabIndicator(4);
			break;
			
		default:
			break;
		}
		// Set only after the indicator animation, which moves from the old value of currentTab.
		currentTab = tab;
		
	}
	
	/**
	 * Shows the voice or album page below the tabs and hides the other (null hides both). A page
	 * not yet added is added with its user as the "user" argument.
	 */
	private void showPage(Fragment page, Serializable pageUser) {
		// The voice page gets the UserInfo and the album page gets a Users as its argument.
		// Arguments are set only on a page not yet added, and commitNow applies the change before
		// switchTab goes on.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment other : new Fragment[]{audioListPage, albumListPage}) {
			if (other != null && other != page && other.isAdded()) {
				transaction.hide(other);
			}
		}
		if (page != null && page.isAdded()) {
			transaction.show(page);
		} else if (page != null) {
			Bundle arguments = new Bundle();
			arguments.putSerializable("user", pageUser);
			page.setArguments(arguments);
			transaction.add(R.id.fl_userhomepage, page);
		}
		transaction.commitNow();
	}

	//改变四项内容的颜色
	private void updateTabColors(int tab) {
		// The selected tab's number and title are drawn green; every other tab has its number in
		// 444444 grey and its title in 666666 grey.
		Resources resources = this.getResources();
		int color_normal = resources.getColor(R.color.text_mblack_444444);//灰色
		int color_normal_ = resources.getColor(R.color.text_mblack_666666);
		int color_highlight = resources.getColor(R.color.text_mgreen_5dc215);//绿色
		switch (tab) {
		case 1:
			this.audioNumText.setTextColor(color_highlight);
			this.audioText.setTextColor(color_highlight);
			this.albumNumText.setTextColor(color_normal);
			this.albumText.setTextColor(color_normal_);
			this.circleNumText.setTextColor(color_normal);
			this.circleText.setTextColor(color_normal_);
			this.laudNumText.setTextColor(color_normal);
			this.laudText.setTextColor(color_normal_);
			return;
	
		case 2:
			this.audioNumText.setTextColor(color_normal);
			this.audioText.setTextColor(color_normal_);
			this.albumNumText.setTextColor(color_highlight);
			this.albumText.setTextColor(color_highlight);
			this.circleNumText.setTextColor(color_normal);
			this.circleText.setTextColor(color_normal_);
			this.laudNumText.setTextColor(color_normal);
			this.laudText.setTextColor(color_normal_);
			break;
		case 3:
			this.audioNumText.setTextColor(color_normal);
			this.audioText.setTextColor(color_normal_);
			this.albumNumText.setTextColor(color_normal);
			this.albumText.setTextColor(color_normal_);
			this.circleNumText.setTextColor(color_highlight);
			this.circleText.setTextColor(color_highlight);
			this.laudNumText.setTextColor(color_normal);
			this.laudText.setTextColor(color_normal_);
			break;
		case 4:
			this.audioNumText.setTextColor(color_normal);
			this.audioText.setTextColor(color_normal_);
			this.albumNumText.setTextColor(color_normal);
			this.albumText.setTextColor(color_normal_);
			this.circleNumText.setTextColor(color_normal);
			this.circleText.setTextColor(color_normal_);
			this.laudNumText.setTextColor(color_highlight);
			this.laudText.setTextColor(color_highlight);
			break;
			default:break;
		}
	}

	
	//根据tab类型，调整游标x坐标
	private void animateTabIndicator(int tab) {
		// Slides the indicator from the old tab's slot to the new one's, with x = indicatorWidth *
		// (tab - 1). Example: at a width of 270, going from tab 1 to tab 3 moves it from 0 to 540
		// over 500 ms; fillAfter keeps it there.
		if (tab == currentTab || currentTab == -1) {
			return;
		}

		Animation animation;
		if (tab > currentTab) {
			animation = new TranslateAnimation(indicatorWidth
					* (currentTab - 1), indicatorWidth * (tab - 1), 0, 0);
		} else {
			animation = new TranslateAnimation(indicatorWidth
					* (currentTab - 1), indicatorWidth * (tab - 1), 0, 0);
		}
		animation.setFillAfter(true);
		animation.setDuration(500);
		tabIndicator.startAnimation(animation);
	}

	
	//网络错误显示,没有更多数据显示
	public void showNetworkError() {
		// The voice and album tabs return right after the content area is cleared. Circles or
		// likes that already have a total above 0 keep their list and switch the footer to
		// click-to-load. Otherwise the full network error view with a retry button is shown.
		contentLayout.removeAllViews();
		switch (currentTab) {
		case 1:
		case 2:
			// The voice and album pages show their own network error.
			return;
		case 3:
			if (circlePage.getTotal() > 0) {
				loadMoreFooter.showClickToLoadState();
				return;
			}
			break;
		case 4:
			if (laudPage.getTotal() > 0) {
				loadMoreFooter.showClickToLoadState();
				return;
			}
			break;
		}
		updateLoadMore(false, false);
		if (networkErrorView == null) {
			networkErrorView = LayoutInflater.from(this).inflate(
					R.layout.mr_networkerror, null);
			Button button = networkErrorView
					.findViewById(R.id.btn_network);
			button.setOnClickListener(new NetworkRetryClickListener(this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(params);
		}
		contentLayout.addView(networkErrorView);
	}
	

	
	//加载更多
	public void updateLoadMore(boolean show,  boolean idle) {
		// The footer is always removed first, so it is never added to the list twice; with show
		// false it simply stays off.
		if (loadMoreFooter != null) {
			listView.removeFooterView(loadMoreFooter.getView());
		}

		// With show and idle, the footer shows loading unless the voice or likes paging has
		// reached its total, in which case it is removed again. Example: likes on page 3 of 3 end
		// with no footer. With show alone it shows click-to-load.
		if (show) {
			if (loadMoreFooter == null) {
				loadMoreFooter = new LoadMoreFooter(this);
				loadMoreFooter.setOnRetryListener(new UserHomePageLoadMoreListener(this));
			}
			listView.addFooterView(loadMoreFooter.getView());
			
			if (show && idle) {
				switch (currentTab) {
				case 1:
					if (audioPage.getPage() >= audioPage.getTotal()) {
						listView.removeFooterView(loadMoreFooter.getView());
						return;
					}
					break;
				case 4:
					if (laudPage.getPage() >= laudPage.getTotal()) {
						listView.removeFooterView(loadMoreFooter.getView());
						return;
					}
					break;
				}
				loadMoreFooter.showLoading();
			} else {
				loadMoreFooter.showClickToLoadState();
			}
		}
	}

	
	/**
	 * Without a network connection this retries through InitialLoadRunnable after 2000 ms;
	 * otherwise the profile is fetched on a new thread.
	 */
	private void loadProfile() {
		if (networkMonitor == null || !NetworkUtil2.isNetworkAvailable(this)) {
			handler.postDelayed(new InitialLoadRunnable(this), 2000L);
			return;
		}
		new ProfileLoadThread(this).start();
	}
	

	
	/**
	 * Rebinds the header to the page's user, for the audio list fragment.
	 */
	public void reloadHeader() {
		refreshHeadView();
	}

	/**
	 * Loads the profile and counts again; the header is rebound when they arrive.
	 */
	public void refreshUserInfo() {
		loadProfile();
	}

	//加载音说
	final void loadAudioPage() {
		// The flag is set before the network check, so a retry waiting on the handler also blocks
		// further calls. The page number goes up before the thread starts, so the first load asks
		// for page 1.
		if (audioLoading) {
			return;
		}
		audioLoading = true;
		if (networkMonitor == null || !NetworkUtil2.isNetworkAvailable(this)) {
			handler.postDelayed(new AudioRetryRunnable(this), 2000L);
			return;
		}
		audioPage.setPage(audioPage.getPage() + 1);
		new AudioLoadThread(this).start();
	}
	
	//加载圈子
	final void loadCirclePage() {
		// Unlike the voice and likes loads, this has no in-progress flag; it only retries after
		// 2000 ms without a network or moves to the next page and starts the loading thread.
		if (networkMonitor == null || !NetworkUtil2.isNetworkAvailable(this)) {
			handler.postDelayed(new CircleRetryRunnable(this), 2000L);
			return;
		}
		circlePage.setPage(circlePage.getPage() + 1);
		new CircleLoadThread(this).start();
	}
	
	//加载专辑
	final void loadAlbumPage() {
		// Same pattern as the circle load, working on albumPage, with AlbumRetryRunnable as the
		// retry.
		if (networkMonitor == null || !NetworkUtil2.isNetworkAvailable(this)) {
			handler.postDelayed(new AlbumRetryRunnable(this), 2000L);
			return;
		}
		albumPage.setPage(albumPage.getPage() + 1);
		new AlbumLoadThread(this).start();
	}
	
	//喜欢列表
	final void loadLaudPage() {
		// Same guard and retry pattern as loadAudioPage, working on laudPage.
		if (this.laudLoading) {
			return;
		}
		this.laudLoading = true;
		if ((this.networkMonitor == null)
				|| (!NetworkUtil2.isNetworkAvailable(this))) {
			this.handler.postDelayed(
					new LaudRetryRunnable(this), 2000L);
			return;
		}
		this.laudPage
				.setPage(this.laudPage.getPage() + 1);
		new LaudLoadThread(this).start();
	}
	
	//关注用户
	private synchronized void requestFollow(int flag) {
		// The flag is 0 to follow and 1 to unfollow, as onClick_Event passes it; the request runs
		// on its own thread.
		new FollowThread(this, flag).start();
	}

	/**
	 * The server did not take the follow or unfollow: the button and the fan count go back and its
	 * answer is shown.
	 */
	void followRefused(String message) {
		// Flips the follow state back and changes the fan count by one the same way. Example: a
		// follow moved 10 fans to 11 and was refused, so the state returns to not following and
		// the count to 10.
		boolean followed = !user.getFollowState();
		user.setFollowState(followed);
		user.setFansCount(user.getFansCount() + (followed ? 1 : -1));
		fansButton.setText("粉丝  " + user.getFansCount());
		updateFollowButton();
		ToastUtil.show(this, message);
	}
	

	@Override
	protected void onResume() {
		// On the user's own page the header is rebound every time the page comes back, so edits
		// made on other screens show up.
		if (AppApplication.userSession.getUserId() == user.getId()) {
			refreshHeadView();
		}
		// If the signed-in user changed while this page was in the background, the page is
		// reopened with CLEAR_TOP and this instance finishes.
		if (currentUserId != AppApplication.userSession.getUserId()) {
			// The replacement page gets the same user, and CLEAR_TOP removes any activities above
			// an existing instance of this page.
			Intent i = new Intent();
			i.setClass(this, UserHomePageActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("user", user);
			startActivity(i);
			finish();
		}
		if (audioAdapter != null) {
			audioAdapter.refresh();
		}
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	


	@Override
	protected void onDestroy() {
		// The player view is released before the activity itself is torn down.
		playerView.release();
		super.onDestroy();
	}
	
	

	/**
	 * A Users sent by the caller as the UserInfo this page works on.
	 */
	private static UserInfo toUserInfo(Users users) {
		// The Users fields map onto the UserInfo ones; for example, follower_count becomes the fan
		// count and voice_count the voice count.
		UserInfo info = new UserInfo();
		info.setUserId(users.getUserId());
		info.setNickname(users.getNickname());
		info.setAvatar(users.getAvatar());
		info.setSex(users.getSex());
		info.setLevel(users.getLevel());
		info.setSignature(users.getSignature());
		info.setVoiceCount(users.getVoice_count());
		info.setAlbumCount(users.getAlbum_count());
		info.setFollowCount(users.getFollow_count());
		info.setFansCount(users.getFollower_count());
		info.setFriendState(users.getFriendState());
		info.setFollowState(users.getFollow_state());
		return info;
	}

	/**
	 * This page's user as a Users: the caller's own object, brought up to date, when it sent one.
	 */
	private Users toUsers() {
		// Only these fields are written back; on the caller's own object, every other field keeps
		// whatever value it had when it arrived.
		Users users = userExtra != null ? userExtra : new Users();
		users.setUserId(user.getId());
		users.setNickname(user.getNickname());
		users.setAvatar(user.getAvatarUrl());
		users.setSex(user.getSex());
		users.setLevel(user.getLevel());
		users.setSignature(user.getSignature());
		users.setFollower_count(user.getFansCount());
		users.setFollow_count(user.getFollowCount());
		users.setFollow_state(user.getFollowState());
		return users;
	}

	/**
	 * The user handed back with result 207, in the type the caller sent.
	 */
	private Serializable resultUser() {
		// Returns a Users when one came in, so each caller gets back the type it sent; otherwise
		// it returns the page's UserInfo.
		if (userExtra != null) {
			return toUsers();
		}
		return user;
	}
}
