/*
 * Hosts the search screen: a keyword box, search history, hot keywords and three result tabs for
 * audio, users and albums. TagsManagerImpl receives this activity as its TagView. Its callbacks
 * fill the hot-keyword grid, show or hide history, hide the keyboard and, through showEmpty,
 * switch from history to results. A hot-grid item or a history row sends a search report over
 * SocketManager, sets the keyword and calls tagsManager.add and commit; the search button does the
 * same after checking the box is not empty. switchTab creates each result fragment once with the
 * keyword as its argument and later passes new keywords to it before showing it.
 */
package com.galvivan.activities.search;

import Jjd.messagePush.vo.reporting.req.SearchReportReq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.activity.TagCallbacks;
import com.galvivan.presenters.search.TagsManagerImpl;
import com.galvivan.protocol.SocketManager;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

public class SearchMainActivity extends FragmentActivity implements AdapterView.OnItemClickListener,TagCallbacks.TagView {

	private Button audioTab, usersTab, albumTab;
	private EditText searchInput;
	private EasyLayerFrameLayout errorView;
	private GridView hotGrid;
	private View centerView;
	private FragmentManager fragmentManager;
	private SearchAudioFragment audioFragment;
	private SearchUsersFragment userFragment;
	private SearchAlbumFragment albumFragment;
	private SearchHistoryAdapter historyAdapter;
	private ArrayAdapter<String> hotAdapter;
	private RelativeLayout historyLayout,historyHotLayout, searchResultLayout;
	private ListView historyList;
	private Button clearHistoryButton;
	private TagCallbacks.TagsManager tagsManager;
	private int userId;
	private String keyword;
	private TextView indicatorText;
	/**
	 * Width of one tab in pixels, a third of the screen width. It is used both as the indicator
	 * width and as the step of the indicator's slide.
	 */
	private int indicatorWidth = 0;
	/**
	 * Selected tab: 1 audio, 2 users, 3 albums, or -1 before any tab is shown. animateIndicator
	 * reads the old value before switchTab overwrites it.
	 */
	private int currentTab = -1;
	/**
	 * Backing list of hotAdapter; showTagList appends to it.
	 */
	private List<String> hotKeywords = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_main);
		searchInput = findViewById(R.id.et_serachkey);
		historyList = findViewById(R.id.lv_search_key);
		audioTab = findViewById(R.id.btn_searchaudio);
		usersTab = findViewById(R.id.btn_searchusers);
		albumTab = findViewById(R.id.btn_searchalbum);
		hotGrid = findViewById(R.id.gv_hotsearch);
		hotGrid.setOnItemClickListener(this);
		// Each hot keyword is shown in the tv_searchkey view of an itemview_searchkey cell.
		hotAdapter = new ArrayAdapter<String>(SearchMainActivity.this, R.layout.itemview_searchkey, R.id.tv_searchkey, hotKeywords);
		hotGrid.setAdapter(hotAdapter);
		historyLayout = findViewById(R.id.layout_history);
		historyHotLayout = findViewById(R.id.layout_history_hot);
		errorView = findViewById(R.id.easy_layout);
		errorView.setNetWorkErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry after a network error calls tagsManager.reset(), the same call that ends
				// the manager setup in onCreate.
				tagsManager.reset();
			}
		});
		searchResultLayout = findViewById(R.id.layout_searchresult);
		indicatorText = findViewById(R.id.tv_mark);
		clearHistoryButton = findViewById(R.id.btn_clearsearchhistory);
		centerView = findViewById(R.id.view_center);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		SearchMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float screenWidth = displayMetrics.widthPixels;
		// Example: a 1080-pixel-wide screen gives an indicator 360 pixels wide.
		indicatorWidth = (int)(screenWidth/3);
		indicatorText.setWidth(indicatorWidth);
		fragmentManager = getSupportFragmentManager();
		// The user id at creation is kept so onResume can tell when the session user has changed.
		userId = (int) AppApplication.session.getUserId();

		tagsManager = new TagsManagerImpl(this,ModelFactory.createSearchPresenter(this), ModelFactory.createSearchResultModel(this));
		tagsManager.clearAll();
		tagsManager.reset();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// If the session user differs from the one at creation, the activity relaunches itself
		// with FLAG_ACTIVITY_CLEAR_TOP and finishes. This gives the new session a freshly created
		// screen.
		if(userId != AppApplication.session.getUserId()){
			Intent intent = new Intent();
			intent.setClass(this, SearchMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		// Kept paired with StatService.onPause in onPause.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		tagsManager.detach();
		super.onDestroy();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long arg3) {

		// Only clicks from the hot-keyword grid are acted on; other adapter views fall through.
		switch (adapterView.getId()) {
		case R.id.gv_hotsearch:
			SearchReportReq searchReport = new SearchReportReq.Builder()
					.keywords(hotKeywords.get(position))
					.userId(AppApplication.session.getUserId())
					.build();
			// The report is sent as bytes with the same command number used for every search
			// report in this class, and no reply handler is passed.
			SocketManager.getInstance(this).sendRequest(-267194366, searchReport.toByteArray(), null);
			keyword = hotKeywords.get(position);
			searchInput.setText(keyword);
			tagsManager.add(keyword);
			tagsManager.commit();
			break;
		default:
			break;
		}

	}

	/**
	 * Dispatches by view id for the search button, the clear-history button and the three tab
	 * buttons; other ids are ignored.
	 */
	public void onClick_Event(View v){

		switch (v.getId()) {
		case R.id.btn_searchstart:
			// An empty box only shows a toast; nothing is reported or stored.
			if (TextUtils.isEmpty(searchInput.getText())) {
				ToastUtil.show(SearchMainActivity.this, "请输入关键字！");
				break;
			}

			SearchReportReq searchReport = new SearchReportReq.Builder()
					.keywords(searchInput.getText().toString())
					.userId(AppApplication.session.getUserId())
					.build();
			SocketManager.getInstance(this).sendRequest(-267194366, searchReport.toByteArray(), null);
			if (keyword == null || !keyword.equals(searchInput.getText())) {
				keyword = searchInput.getText().toString();
				tagsManager.add(keyword);
				tagsManager.commit();
			}

			break;
		case R.id.btn_clearsearchhistory:
			tagsManager.save();
			break;
		case R.id.btn_searchaudio:
			// A tab is switched only when it differs from the current one, so tapping the selected
			// tab does not pass the keyword to its fragment again.
			if (currentTab != 1) {
				switchTab(1);
			}
			break;
		case R.id.btn_searchusers:
			if (currentTab != 2) {
				switchTab(2);
			}
			break;
		case R.id.btn_searchalbum:
			if (currentTab != 3) {
				switchTab(3);
			}
			break;


		}
	}

	/**
	 * Hides every result fragment created so far within the given transaction, so only the one
	 * shown afterwards stays visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if(audioFragment != null){
			transaction.hide(audioFragment);
		}
		if(userFragment != null){
			transaction.hide(userFragment);
		}
		if (albumFragment != null) {
			transaction.hide(albumFragment);
		}
	}

	/**
	 * Slides the indicator from the current tab's slot to the target slot. Example with 360-pixel
	 * tabs: tab 1 to 3 moves from 0 to 720, and from the initial currentTab -1 to tab 1 it moves
	 * from -720 to 0. FillAfter keeps the indicator at its end position after the 500 ms
	 * animation.
	 */
	private void animateIndicator(int targetTab){
		if (targetTab != currentTab) {
			int offset = 0;
			int startOffset = 0;
			Animation animation = null;
			if (targetTab > currentTab) {
				offset = indicatorWidth * (targetTab -1);
				startOffset = (currentTab -1)*indicatorWidth;
				animation = new TranslateAnimation(startOffset, offset, 0, 0);
			}else {
				offset = indicatorWidth*(targetTab -1);
				startOffset = (currentTab -1)*indicatorWidth;
				animation = new TranslateAnimation(startOffset, offset, 0, 0);
			}
			animation.setFillAfter(true);
			animation.setDuration(500);
			indicatorText.startAnimation(animation);
		}


	}

	/**
	 * Resets all three tab labels to the normal color, then gives the selected one the highlight
	 * color; any other tab value leaves all three normal.
	 */
	private void updateTabColors(int tab){
		int norColor = getResources().getColor(R.color.text_mblack_666666);
		albumTab.setTextColor(norColor);
		usersTab.setTextColor(norColor);
		audioTab.setTextColor(norColor);

		switch (tab) {
		case 1:
			audioTab.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
			break;
		case 2:
			usersTab.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
			break;
		case 3:
			albumTab.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
			break;

		}
	}

	/**
	 * Run after keyword is set: a fragment created here reads it from its "keywords" argument.
	 * Existing audio and album fragments get it through setKeyword, which searches again only if
	 * the keyword changed or their list is empty; the users fragment gets it through startSearch.
	 * currentTab is assigned last because animateIndicator needs the previous tab.
	 */
	private void switchTab(int tab){


		updateTabColors(tab);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);//设置过渡样式
		hideFragments(transaction);
		switch (tab) {
		case 1:
			animateIndicator(1);
			updateTabColors(1);
			if (audioFragment == null) {
				audioFragment = new SearchAudioFragment();
				Bundle bundle = new Bundle();
				bundle.putString("keywords", keyword);
				audioFragment.setArguments(bundle);
				// A newly added fragment starts its own first search from the argument in its
				// onCreateView.
				transaction.add(R.id.searchcontent, audioFragment);
			}else {
				audioFragment.setKeyword(keyword);
				transaction.show(audioFragment);
			}
			transaction.commit(); //不调用此代码Fragment 无法显示
			break;
		case 2:
			animateIndicator(2);
			updateTabColors(2);
			if (userFragment == null) {
				userFragment = new SearchUsersFragment();
				Bundle bundle = new Bundle();
				bundle.putString("keywords", keyword);
				userFragment.setArguments(bundle);
				transaction.add(R.id.searchcontent, userFragment);
			}else {
				userFragment.startSearch(keyword);
				transaction.show(userFragment);
			}
			transaction.commit(); //不调用此代码Fragment 无法显示
			break;
		case 3:
			animateIndicator(3);
			updateTabColors(3);
			if (albumFragment == null) {
				albumFragment = new SearchAlbumFragment();
				Bundle bundle = new Bundle();
				bundle.putString("keywords", keyword);
				albumFragment.setArguments(bundle);
				transaction.add(R.id.searchcontent, albumFragment);
			}else {
				albumFragment.setKeyword(keyword);
				transaction.show(albumFragment);
			}
			transaction.commit(); //不调用此代码Fragment 无法显示
			break;
		default:
			break;
		}

		currentTab = tab;
	}

	@Override
	public void attach() {
		errorView.showLoadingView();
	}


	@Override
	public void showLoading() {
		// Shows the network error layer, whose click calls tagsManager.reset().
		errorView.showNetworkErrorView();
	}

	@Override
	public void hideLoading() {
		// Reports a hot-search failure by toast and shows the no-data layer.
		showToast("获取热门搜索失败!");
		errorView.showNoDataView();
	}

	@Override
	public void detach() {
		errorView.showGetDataErrorView();
	}

	@Override
	public void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void showTags(ArrayList<String> tags) {
		// Shows the history section. The adapter is created once and reused, receiving each new
		// tag list, and is set on the list again on every call.
		historyLayout.setVisibility(View.VISIBLE);
		centerView.setVisibility(View.VISIBLE);
		if(historyAdapter == null){
			historyAdapter = new SearchHistoryAdapter();
			historyAdapter.setHistory(tags);
		}else {
			historyAdapter.setHistory(tags);
		}
		historyList.setAdapter(historyAdapter);
	}

	@Override
	public void hideProgress() {
		// Hides the history section and drops the adapter, so the next showTags builds a new one.
		historyLayout.setVisibility(View.GONE);
		centerView.setVisibility(View.GONE);
		historyAdapter = null;
	}

	@Override
	public void showTagList(List<String> list) {
		errorView.showContent();
		// Hot keywords are appended, not replaced, so repeated calls add to what the grid already
		// shows; the grid is notified only when the list ends up non-empty.
		hotKeywords.addAll(list);
		if (hotKeywords.size() != 0) {
			hotAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showProgress() {
		// Clears focus from the search box and hides the soft keyboard attached to its window.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		searchInput.clearFocus();
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}


	@Override
	public void showEmpty() {
		// Replaces history and hot keywords with the result area. The first call opens the audio
		// tab; later calls re-enter the current tab, so its fragment receives the current keyword.
		historyHotLayout.setVisibility(View.GONE);
		searchResultLayout.setVisibility(View.VISIBLE);
		if (currentTab == -1) {
			switchTab(1);
		}else {
			switchTab(currentTab);
		}
	}

	/**
	 * A result tab that runs a new search when the keyword changes.
	 */
	public interface ChangeSearchKey {
		void startSearch(String key);
	}

	//搜索历史适配器
	public class SearchHistoryAdapter extends BaseAdapter{

		/**
		 * Views of the row built last by getView; each row's click listeners use their own
		 * captured position, not these fields.
		 */
		private TextView keywordText;
		private ImageView deleteButton;
		/**
		 * The list given to setHistory, read directly by getCount, getItem and getView.
		 */
		private ArrayList<String> historyKeywords;
    /*
     * 封装数据集
     */
		public void setHistory(ArrayList<String> newHistoryKeywords){
			// A non-empty previous list is emptied before the new one is taken, and because that
			// is the caller's list object, the clear is seen by anyone else holding it. The new
			// list is stored as given, not copied.
			if((historyKeywords != null) && (historyKeywords.size()>0)){

				historyKeywords.clear();
				historyKeywords = newHistoryKeywords;
			}else{
				historyKeywords = newHistoryKeywords;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return historyKeywords.size();
		}
		@Override
		public Object getItem(int position) {
			return historyKeywords.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View historyView=null;
			historyView = SearchMainActivity.this.getLayoutInflater().inflate(R.layout.itemview_search_history_message, null);

			keywordText = historyView.findViewById(R.id.tv_history_serachkey);
			deleteButton = historyView.findViewById(R.id.btn_delete);
			keywordText.setText(historyKeywords.get(position));

			// Tapping a history keyword repeats the hot-grid flow: report the keyword, fill the
			// box, then add and commit it through tagsManager.
			keywordText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchReportReq searchReport = new SearchReportReq.Builder()
							.keywords(historyKeywords.get(position))
							.userId(AppApplication.session.getUserId())
							.build();
					SocketManager.getInstance(SearchMainActivity.this).sendRequest(-267194366, searchReport.toByteArray(), null);
					keyword = historyKeywords.get(position);
					searchInput.setText(keyword);
					tagsManager.add(keyword);
					tagsManager.commit();
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// keyword is set to the removed entry before remove and clearAll are called on
					// tagsManager.
					keyword = historyKeywords.get(position);
					tagsManager.remove(keyword);
					tagsManager.clearAll();
					// The clear button and divider follow whether this adapter's current list is
					// empty after those calls.
					if(historyKeywords == null || historyKeywords.size() == 0){
						clearHistoryButton.setVisibility(View.GONE);
						centerView.setVisibility(View.GONE);
					}else {
						clearHistoryButton.setVisibility(View.VISIBLE);
						centerView.setVisibility(View.VISIBLE);
					}
				}
			});

			return historyView;
		}
	}

}
