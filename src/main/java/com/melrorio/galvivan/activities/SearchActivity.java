/*
 * Runs a keyword search screen with four result tabs (audio, user, topic and circle) and a
 * pre-search panel that shows saved history and hot keywords. A keyword comes from the edit box or
 * from a tapped history or hot entry and is stored in keyword4Search. switchMode then shows the
 * result panel, and switchTab picks the tab, creating that tab's list and adapter on first use.
 * Each tab remembers the keyword its list was last fetched for, so returning to a tab with the
 * same keyword reuses its list instead of starting another request. Requests start on background
 * threads when the network is available; otherwise a delayed task is posted on the shared handler
 * after 2000 ms. The result list, loading view, no-data view and network-error view all swap
 * places inside one placeholder layout.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.AudioListAdapter4;
import com.melrorio.galvivan.adapters.CircleListAdapter2;
import com.galvivan.adapter.TopicListAdapter;
import com.galvivan.adapter.UserListAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.CircleInfo;
import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.db.SearchHistoryStore;

import java.util.ArrayList;

/**
 * Serves as the item click listener for both keyword grids; onItemClick tells them apart by the id
 * of the parent view.
 */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {
	private Button btnStart;
	private TextView tabMark;
	private Button btnAudio;
	private Button btnUser;
	private Button btnTopic;
	private Button btnCircle;
	private ListView lvResult;
	GridView gvHotSearch;
	private GridView gvSearchHistory;
	private RelativeLayout layoutSearchResult;
	private RelativeLayout layoutSearchResultNodata;
	private RelativeLayout layoutSearchHistory;
	private RelativeLayout layoutAboutSearch;
	RelativeLayout relativeSparelayoutHot;
	private EditText etSearch;
	private ArrayAdapter searchHistoryAdapter;
	ArrayAdapter hotSearchAdapter;
	private AudioListAdapter4 audioListAdapter;
	private UserListAdapter userListAdapter;
	private TopicListAdapter topicListAdapter;
	private CircleListAdapter2 circleListAdapter;
	/**
	 * Created with the activity and set to null in onDestroy, which is why each network check
	 * tests it for null first.
	 */
	com.melrorio.galvivan.utils.NetworkHelper m_NetworkHelper = new com.melrorio.galvivan.utils.NetworkHelper(this);
	private final int Result_ActivityMain = 100;
	private final int Result_ActivityLogin = 222;
	private final int Result_ActivityEditUserInfo = 207;
	/**
	 * Position in userList of the user opened for editing; -1 means none, and onActivityResult
	 * then ignores the returned user.
	 */
	int index4User = -1;
	private final int Result_ActivityEditCircle = 203;
	/**
	 * Position in circleList of the circle opened for editing; -1 means none, and the returned
	 * circle is then ignored.
	 */
	int index4Circle = -1;
	/**
	 * Replaced in onCreate by the keywords read from SearchHistoryStore; the history grid's
	 * adapter wraps this same list.
	 */
	private ArrayList<String> searchHistory  = new ArrayList<String>();
	ArrayList<String> hotSearch = new ArrayList<String>();
	/**
	 * Mode 1 shows the history and hot keyword panel, and any other value shows the result panel.
	 * The field starts at 0, so a search that passes it to switchMode shows results.
	 */
	private int currentSearchMode;
	/**
	 * Stays -1 until the first switchTab call, and searches started with no tab chosen go to the
	 * audio tab.
	 */
	int currentSearchTab=-1;
	private final int Tab_Audio=1;
	private final int Tab_User=2;
	private final int Tab_Topic=3;
	private final int Tab_Circle=4;
	/**
	 * Width of one tab, a quarter of the screen width. It sets the indicator's width and the
	 * offsets of its animation.
	 */
	private int w=0;
	private com.melrorio.galvivan.data.ImageLoader imgLoader;
	
	/**
	 * Keyword of the current search. It must be non-null before switchTab runs, because switchTab
	 * calls equals on it.
	 */
	String keyword4Search;
	/**
	 * Keyword the audio list was last fetched for; switchTab fetches again only when
	 * keyword4Search differs. The next three fields do the same for their own tabs.
	 */
	private String keyword4AudioTab;
	private String keyword4UserTab;
	private String keyword4TopicTab;
	private String keyword4CircleTab;
	private AppApplication appTask;
	private SearchHistoryStore ds;
	private long status4CurrentUser;
	int tab4FirstResearch = Tab_Audio;
	int pageSize = 1000;
	int resultCount = 0;
	int switch2Tab;
	/**
	 * Set to true in startSearchRequest; while it is true, onClick_Event ignores the start button
	 * and all four tab buttons.
	 */
	boolean onSearching;
	//UI Handler
	Handler handler = new UiHandler(this);
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_main);
		appTask = (AppApplication) getApplication();
		imgLoader = new com.melrorio.galvivan.data.ImageLoader(this);
		// History is read only once, here; keywords saved later go through separate
		// SearchHistoryStore instances in refreshTab.
		ds = new SearchHistoryStore(this);
		searchHistory=ds.getKeywords();
		initViews();
		// Remembered so that onResume can detect a change of user and recreate the screen.
		status4CurrentUser = AppApplication.currentUser.getUserId();
		//显示搜索历史关键字
		if(!searchHistory.isEmpty()){
			layoutSearchHistory.setVisibility(View.VISIBLE);
			if(searchHistoryAdapter==null){
				searchHistoryAdapter=new ArrayAdapter<String>(this, R.layout.searchkey,R.id.tv_searchkey,searchHistory);
			}
			gvSearchHistory.setAdapter(searchHistoryAdapter);
		}
		else{
			layoutSearchHistory.setVisibility(View.GONE);
		}
		//获取和显示热门的搜索关键字
		relativeSparelayoutHot.addView(createLoadingView());
		fetchHotKeywords();
		super.onCreate(savedInstanceState);
	}
	public void initViews(){
		etSearch = findViewById(R.id.et_serachkey);
		btnTopic = findViewById(R.id.btn_searchtopic);
		btnAudio = findViewById(R.id.btn_searchaudio);
		btnUser = findViewById(R.id.btn_searchuser);
		btnCircle = findViewById(R.id.btn_searchcircle);
		btnStart = findViewById(R.id.btn_searchstart);
		gvHotSearch = findViewById(R.id.gv_hotsearch);
		gvHotSearch.setOnItemClickListener(this);
		gvSearchHistory = findViewById(R.id.gv_searchhistory);
		gvSearchHistory.setOnItemClickListener(this);
		layoutSearchHistory = findViewById(R.id.layout_searchhistory);
		layoutAboutSearch = findViewById(R.id.layout_aboutsearch);
		layoutSearchResultNodata = findViewById(R.id.searchresultsparelayout);
		relativeSparelayoutHot = findViewById(R.id.searchhotsparelayout);
		layoutSearchResult = findViewById(R.id.layout_searchresult);
		// An empty header view goes into the result list, so the list's own positions count it as
		// position 0.
		View headView = new View(this);
		lvResult = findViewById(R.id.lv_searchlist);
		lvResult.addHeaderView(headView);
		tabMark = findViewById(R.id.tv_mark); 
		DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
		// For example, a screen 1080 pixels wide gives w = 270, so the indicator spans exactly one
		// of the four tab buttons.
		w=dm.widthPixels/4;
		tabMark.setWidth(w);
	}
	/**
	 * Redraws a tab after its data changed. A non-empty list is refreshed and keyword4Search is
	 * saved to history, while an empty list shows the no-data view instead. The tab's list and
	 * adapter must already exist, since only switchTab creates them.
	 */
	final void refreshTab(int tab){
		layoutSearchResultNodata.removeAllViews();
		if(lvResult.getVisibility()==View.GONE)
			lvResult.setVisibility(View.VISIBLE);
		if(layoutSearchResultNodata.getVisibility()==View.VISIBLE)
			layoutSearchResultNodata.setVisibility(View.GONE);
		// Keywords are saved only when the tab found results, so a search with no matches never
		// adds to history.
		SearchHistoryStore ds2 = new SearchHistoryStore(this);
		switch (tab){
		case Tab_Audio:
			if(!audioList.isEmpty()){
				audioListAdapter.notifyDataSetChanged();
				ds2.saveKeyword(keyword4Search);
			}
			else{
				lvResult.setVisibility(View.GONE);
				layoutSearchResultNodata.setVisibility(View.VISIBLE);
				layoutSearchResultNodata.addView(createNoDataView());
			}
			break;
		case Tab_User:
			if(!userList.isEmpty()){
				userListAdapter.notifyDataSetChanged();
				ds2.saveKeyword(keyword4Search);
			}
			else{
				lvResult.setVisibility(View.GONE);
				layoutSearchResultNodata.setVisibility(View.VISIBLE);
				layoutSearchResultNodata.addView(createNoDataView());
			}
			break;
		case Tab_Topic:
			if(!topicList.isEmpty()){
				topicListAdapter.notifyDataSetChanged();
				ds2.saveKeyword(keyword4Search);
			}
			else{
				lvResult.setVisibility(View.GONE);
				layoutSearchResultNodata.setVisibility(View.VISIBLE);
				layoutSearchResultNodata.addView(createNoDataView());
			}
			break;
		case Tab_Circle:
			if(!circleList.isEmpty()){
				circleListAdapter.notifyDataSetChanged();
				ds2.saveKeyword(keyword4Search);
			}
			else{
				lvResult.setVisibility(View.GONE);
				layoutSearchResultNodata.setVisibility(View.VISIBLE);
				layoutSearchResultNodata.addView(createNoDataView());
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A user returned from the edit screen updates the entry at index4User. userListAdapter is
		// checked first because userList is created together with it.
		if(requestCode==Result_ActivityEditUserInfo & intent!=null){
			if(userListAdapter==null)
				return;
			UserInfo uinfo = (UserInfo)intent.getSerializableExtra("user");
			// The id comparison keeps the returned data from being written onto a different user,
			// for example when index4User points at another row.
			if(index4User==-1 || uinfo==null || userList.isEmpty() || uinfo.getId()!=((UserInfo)userList.get(index4User)).getId())
				return;
			((UserInfo)userList.get(index4User)).setNickName(uinfo.getNickName());
			((UserInfo)userList.get(index4User)).setAvatarUrl(uinfo.getAvatarUrl());
			((UserInfo)userList.get(index4User)).setSignature(uinfo.getSignature());
			((UserInfo)userList.get(index4User)).setSex(uinfo.getSex());
			userListAdapter.notifyDataSetChanged();
		}
		else if(requestCode==Result_ActivityEditCircle & intent!=null){
			// A returned circle with status 0 is dropped from the list; any other status copies
			// its edited fields onto the listed entry.
			CircleInfo cinfo = (CircleInfo)intent.getSerializableExtra("circle");
			if(circleListAdapter==null || index4Circle==-1 || cinfo==null || circleList.isEmpty() || cinfo.getId()!=((CircleInfo)circleList.get(index4Circle)).getId())
				return;
			if(cinfo.getStatus()==0){
				circleList.remove(index4Circle);
				circleListAdapter.notifyDataSetChanged();
			}
			else{
				((CircleInfo)circleList.get(index4Circle)).setName(cinfo.getName());
				((CircleInfo)circleList.get(index4Circle)).setIconUrl(cinfo.getIconUrl());
				((CircleInfo)circleList.get(index4Circle)).setCount(cinfo.getMemberCount());
				((CircleInfo)circleList.get(index4Circle)).setCount(cinfo.getTopicCount());
				circleListAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	public void switchMode(int mode) {
		// Mode 1 rebuilds the history and hot keyword grids. Each adapter is created only once and
		// then reused, since it wraps the same list.
		if (mode == 1) {
			layoutAboutSearch.setVisibility(View.VISIBLE);
			layoutSearchResult.setVisibility(View.GONE);
			//显示搜索历史关键字
			if(!searchHistory.isEmpty()){
				layoutSearchHistory.setVisibility(View.VISIBLE);
				if(searchHistoryAdapter==null){
					searchHistoryAdapter=new ArrayAdapter<String>(this, R.layout.searchkey,R.id.tv_searchkey,searchHistory);
				}
				gvSearchHistory.setAdapter(searchHistoryAdapter);
			}
			else{
				layoutSearchHistory.setVisibility(View.GONE);
			}
			//显示热门搜索关键字
			if(!hotSearch.isEmpty()){
				relativeSparelayoutHot.setVisibility(View.GONE);
				gvHotSearch.setVisibility(View.VISIBLE);
				if(hotSearchAdapter==null){
					hotSearchAdapter=new ArrayAdapter<String>(this, R.layout.searchkey,R.id.tv_searchkey,hotSearch);
				}
				gvHotSearch.setAdapter(hotSearchAdapter);
			}
			else{
				relativeSparelayoutHot.setVisibility(View.VISIBLE);
				gvHotSearch.setVisibility(View.GONE);
				relativeSparelayoutHot.addView(createNoDataView());
			}
		} else {
			layoutAboutSearch.setVisibility(View.GONE);
			layoutSearchResult.setVisibility(View.VISIBLE);
		}
		currentSearchMode = mode;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Both grids take the same path: the tapped keyword fills the edit box and runs on the
		// current tab, or on the audio tab when none was chosen. Unlike the start button, a tap
		// checks neither onSearching nor whether the keyword is unchanged. With an unchanged
		// keyword, switchTab reuses the cached list.
		switch(parent.getId()){
			case R.id.gv_searchhistory:
				//获取关键字
				keyword4Search = searchHistory.get(position);
				etSearch.setText(keyword4Search);
				switchMode(currentSearchMode);
				if(currentSearchTab==-1){
					switchTab(Tab_Audio);
				}
				else{
					switchTab(currentSearchTab);
				}
				break;
			case R.id.gv_hotsearch:
				//获取关键字
				keyword4Search = hotSearch.get(position);
				etSearch.setText(keyword4Search);
				switchMode(currentSearchMode);
				if(currentSearchTab==-1){
					switchTab(Tab_Audio);
				}
				else{
					switchTab(currentSearchTab);
				}
				break;
		}
	}
	public void onClick_Event(View v)
	{
		switch (v.getId()){
		case R.id.btn_albumlistback:
			this.finish();
			break;
		case R.id.btn_searchstart:
			// The start button returns early in three cases: an empty box shows a prompt toast, a
			// keyword equal to the current search is ignored, and nothing starts while a search is
			// running.
			if(TextUtils.isEmpty(etSearch.getText()))
			{
				com.galvivan.library.util.ToastUtil.show(this, "请输入关键字！");
				return;
			}
			else if(keyword4Search!=null&&keyword4Search.equals(etSearch.getText().toString()))
				return;
			else{
				if(onSearching)
					return;
				//获取关键字
				keyword4Search = etSearch.getText().toString();
				switchMode(currentSearchMode);
				if(currentSearchTab==-1){
					switchTab(Tab_Audio);
				}
				else{
					switchTab(currentSearchTab);
				}
			}
			break;
		case R.id.btn_searchaudio:
			// Each tab button does nothing when its tab is already shown or while a search is
			// running.
			if(currentSearchTab!=Tab_Audio&&!onSearching)
				switchTab(Tab_Audio);
			break;
		case R.id.btn_searchuser:
			if(currentSearchTab!=Tab_User&&!onSearching)
				switchTab(Tab_User);
			break;
		case R.id.btn_searchtopic:
			if(currentSearchTab!=Tab_Topic&&!onSearching)
				switchTab(Tab_Topic);
			break;
		case R.id.btn_searchcircle:
			if(currentSearchTab!=Tab_Circle&&!onSearching)
				switchTab(Tab_Circle);
			break;
		}
	}
	/**
	 * Hides the list and leaves a single loading view in the placeholder. removeAllViews runs
	 * first so that earlier loading, error or no-data views never stack up.
	 */
	public synchronized void showLoadingState(){
		if(lvResult.getVisibility()==View.VISIBLE)
			lvResult.setVisibility(View.GONE);
		if(layoutSearchResultNodata.getVisibility()==View.GONE)
			layoutSearchResultNodata.setVisibility(View.VISIBLE);
		layoutSearchResultNodata.removeAllViews();
		layoutSearchResultNodata.addView(createLoadingView());
	}
	/**
	 * Any nonzero anchor counts as true for CENTER_IN_PARENT, so the view is centred.
	 */
	final synchronized View createLoadingView(){
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.public_startloading, null);  
        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  
        l2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);         
        v.setLayoutParams(l2);
        return v;
	}
	/**
	 * Does the same swap as showLoadingState, but shows a view whose retry button uses
	 * NetworkRetryListener.
	 */
	final void showNetworkError(){
		if(lvResult.getVisibility()==View.VISIBLE)
			lvResult.setVisibility(View.GONE);
		if(layoutSearchResultNodata.getVisibility()==View.GONE)
			layoutSearchResultNodata.setVisibility(View.VISIBLE);
		
		layoutSearchResultNodata.removeAllViews();
		layoutSearchResultNodata.addView(createNetworkErrorView());
	}
	/**
	 * Builds the centred error view for the result area, with its retry button wired to
	 * NetworkRetryListener.
	 */
	private View createNetworkErrorView(){
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.mr_networkerror, null);  
		Button btnRetry = v.findViewById(R.id.btn_network);
		btnRetry.setOnClickListener(new NetworkRetryListener(this));
        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  
        l2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);         
        v.setLayoutParams(l2);
		return v;
	}
	/**
	 * Clears the placeholder before adding the view, so repeated calls still leave only one
	 * no-data view.
	 */
	private void showNoData(){
		layoutSearchResultNodata.removeAllViews();
		if(lvResult.getVisibility()==View.VISIBLE)
			lvResult.setVisibility(View.GONE);
		if(layoutSearchResultNodata.getVisibility()==View.GONE)
			layoutSearchResultNodata.setVisibility(View.VISIBLE);
		layoutSearchResultNodata.addView(createNoDataView());
	}
	/**
	 * Builds the centred no-data view, setting its message here. Both the result area and the hot
	 * keyword area use it.
	 */
	private View createNoDataView(){
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.mr_public_nodata, null);  
		TextView tv = v.findViewById(R.id.tv_msgtext);
		tv.setText("没有找到相关数据！");
        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  
        l2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);         
        v.setLayoutParams(l2);
		return v;
	}
	/**
	 * Acts on the hot keyword area only: it hides the grid and shows an error view whose retry
	 * button uses HotNetworkRetryListener. The result area is left untouched.
	 */
	final void showHotNetworkError(){
		relativeSparelayoutHot.removeAllViews();
		relativeSparelayoutHot.setVisibility(View.VISIBLE);
		gvHotSearch.setVisibility(View.GONE);
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.mr_networkerror, null);  
		Button btnRetry = v.findViewById(R.id.btn_network);
		btnRetry.setOnClickListener(new HotNetworkRetryListener(this));
        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  
        l2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);         
        v.setLayoutParams(l2);
		relativeSparelayoutHot.addView(v);
	}
	// Loads the hot keywords, or retries later when the network is unavailable
	final void fetchHotKeywords(){
		// The null test matters after onDestroy, which clears m_NetworkHelper. Without a network,
		// a DelayedStartTask runs on handler after 2000 ms.
		if(m_NetworkHelper != null && m_NetworkHelper.isNetworkAvailable()){
			new HotKeywordsThread(this).start();
		}
		else{
			handler.postDelayed(new DelayedStartTask(this), 2000);
		}
	}
	private void switchTab(int tab) {
		// The placeholder is cleared and the list is shown before the tab's own state decides what
		// to display.
		layoutSearchResultNodata.removeAllViews();
		if(layoutSearchResultNodata.getVisibility()==View.VISIBLE)
			layoutSearchResultNodata.setVisibility(View.GONE);
		if(lvResult.getVisibility()==View.GONE)
			lvResult.setVisibility(View.VISIBLE);
		lvResult.setAdapter(null);
		switch (tab) {
		case Tab_Audio:
			// animateIndicator runs before currentSearchTab is updated at the end of this method,
			// because it reads the old tab to find where the slide starts.
			animateIndicator(Tab_Audio);
			updateTabColors(Tab_Audio);
			// The list and adapter are created together on first use and kept afterwards, so a
			// tab's results survive switching away and back.
			if(audioListAdapter==null){
				audioList = new ArrayList();
				audioListAdapter = new AudioListAdapter4(audioList,this,	imgLoader,AppApplication.currentUser.getUserId(),appTask.playService,handler);
			}
			lvResult.setDividerHeight(10);
			lvResult.setAdapter(audioListAdapter);
			// A new keyword clears the list, shows loading and starts a request, and the keyword
			// is recorded as soon as the request starts. The same keyword reuses the list, showing
			// the no-data view if the list is empty. The other three tabs follow this pattern.
			if(!keyword4Search.equals(keyword4AudioTab))
			{
				if(audioList!=null)
					audioList.clear();
				showLoadingState();
				this.startSearchRequest(Tab_Audio);
				keyword4AudioTab = keyword4Search;
			}
			else if(audioList.isEmpty())
				showNoData();
			else
				audioListAdapter.notifyDataSetChanged();
			break;
		case Tab_User:
			animateIndicator(Tab_User);
			updateTabColors(Tab_User);
			if(userListAdapter==null){
				// Users and circles use no divider, while audio and topic lists use a height of
				// 10.
				userList = new ArrayList();
				userListAdapter = new UserListAdapter(userList,this,imgLoader,AppApplication.currentUser.getUserId(),m_NetworkHelper,handler);
			}
			lvResult.setDividerHeight(0);
			lvResult.setAdapter(userListAdapter);
			if(!keyword4Search.equals(keyword4UserTab)){
				if(userList!=null)
					userList.clear();
				showLoadingState();
				this.startSearchRequest(Tab_User);
				keyword4UserTab = keyword4Search;
			}
			else if(userList.isEmpty())
				showNoData();
			else
				userListAdapter.notifyDataSetChanged();
			break;
		case Tab_Topic:
			animateIndicator(Tab_Topic);
			updateTabColors(Tab_Topic);
			if(topicListAdapter==null){
				topicList = new ArrayList();
				topicListAdapter = new TopicListAdapter(topicList,this,imgLoader);
			}
			lvResult.setDividerHeight(10);
			lvResult.setAdapter(topicListAdapter);
			if(!keyword4Search.equals(keyword4TopicTab))
			{
				if(topicList!=null)
					topicList.clear();
				showLoadingState();
				this.startSearchRequest(Tab_Topic);
				keyword4TopicTab = keyword4Search;
			}
			else if(topicList.isEmpty())
				showNoData();
			else
				topicListAdapter.notifyDataSetChanged();
			break;
		case Tab_Circle:
			animateIndicator(Tab_Circle);
			updateTabColors(Tab_Circle);
			if(circleListAdapter==null){
				circleList = new ArrayList();
				circleListAdapter = new CircleListAdapter2(circleList,this,imgLoader,AppApplication.currentUser.getUserId(),m_NetworkHelper,handler);
			}
			lvResult.setDividerHeight(0);
			lvResult.setAdapter(circleListAdapter);
			if(!keyword4Search.equals(keyword4CircleTab))
			{
				if(circleList!=null)
					circleList.clear();
				showLoadingState();
				this.startSearchRequest(Tab_Circle);
				keyword4CircleTab = keyword4Search;
			}
			else if(circleList.isEmpty())
				showNoData();
			else
				circleListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Recorded only after the switch, so a tab value outside 1 to 4 still becomes the current
		// tab without showing anything.
		currentSearchTab = tab;
	}
	private void animateIndicator(int tab){
		if(tab!=currentSearchTab)
		{
			Animation animation;
			// Both branches build the same slide from (old-1)*w to (new-1)*w. For example, with w
			// = 270, moving from audio (1) to circle (4) slides from 0 to 810 pixels. The first
			// call, made while currentSearchTab is -1, starts at -540.
			if(tab>currentSearchTab)
				animation = new TranslateAnimation((currentSearchTab-1)*w,(tab-1)*w,0,0);
			else
				animation = new TranslateAnimation((currentSearchTab-1)*w,(tab-1)*w,0,0);
			// setFillAfter keeps the marker at its end position once the 500 ms animation
			// finishes.
			animation.setFillAfter(true);
			animation.setDuration(500);
			tabMark.startAnimation(animation);
		}
	}
	private void updateTabColors(int tab){
		// All four buttons are reset to the normal colour, then only the selected tab gets the
		// highlight colour; any other tab value leaves all four normal.
		int c=getResources().getColor(R.color.text_mblack_666666);
		btnCircle.setTextColor(c);
		btnUser.setTextColor(c);
		btnAudio.setTextColor(c);
		btnTopic.setTextColor(c);
		switch(tab){
			case Tab_Audio:
				btnAudio.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				break;
			case Tab_User:
				btnUser.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				break;
			case Tab_Topic:
				btnTopic.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				break;
			case Tab_Circle:
				btnCircle.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				break;
		}
	}
	/**
	 * Result lists for the four tabs, each null until switchTab first opens its tab and creates it
	 * together with its adapter.
	 */
	ArrayList audioList;
	ArrayList userList;
	ArrayList topicList;
	ArrayList circleList;
   final void startSearchRequest(int tab){
	   // onSearching is raised before the network check, so it is set even when only a delayed
	   // task is posted.
	   onSearching = true;
		if(m_NetworkHelper != null&&m_NetworkHelper.isNetworkAvailable()){
			new SearchRequestThread(this,tab).start();
		}
		else{
			// Without a network, a DelayedSearchTask is posted after 2000 ms instead of a request
			// thread.
			handler.postDelayed(new DelayedSearchTask(this), 2000);
		}
	}
	@Override
	protected void onDestroy() {
		m_NetworkHelper = null;
		// Removing every pending callback and message stops delayed tasks from running after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		if(imgLoader != null)
			imgLoader.release();
		if(audioListAdapter!=null)
			audioListAdapter.release();
		super.onDestroy();
	}
	@Override
	public void onResume(){
		// The audio, user and circle adapters received the user id when they were created. A
		// change of current user therefore restarts this screen with FLAG_ACTIVITY_CLEAR_TOP and
		// finishes this instance.
		if(status4CurrentUser != AppApplication.currentUser.getUserId())
		{
			//重新创建Activity
			Intent intent = new Intent();
			intent.setClass(this, SearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
}
