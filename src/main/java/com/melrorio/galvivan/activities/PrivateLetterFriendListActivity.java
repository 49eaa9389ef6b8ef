/*
 * Shows a paged list of users with a search box that filters the loaded users by name on the
 * device. Pages are fetched by PrivateLetterFriendListLoadThread, which loadData starts after
 * advancing currentPage. With no network, loadData posts a retry on handler after two seconds.
 * allFriends holds what has been loaded and filteredFriends is what the adapter shows, so
 * filterFriends rebuilds the second from the first on each edit. spareLayout swaps the list for a
 * loading, network error, no-data or no-follow view, and updateLoadMore manages the footer for
 * further pages.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.PrivateLetterFriendAdapter;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.UserInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.view.LoadMoreFooter;
import com.melrorio.galvivan.view.PlayerViewLinearLayout;

import java.util.ArrayList;

public class PrivateLetterFriendListActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Inflated without a parent and then set as the content view.
	 */
	private View contentView;
	private PlayerViewLinearLayout playerView;
	ListView listView;
	PrivateLetterFriendAdapter adapter;
	RelativeLayout spareLayout;
	private EditText searchText;
	private TextView searchHint;
	private final int pageStart = 1;
	boolean dataRequested;
	/**
	 * Starts at 0; loadData increments it before starting a load, so the first request is for page
	 * 1.
	 */
	int currentPage = 0;
	/**
	 * Compared directly with currentPage in updateLoadMore; a positive value also makes
	 * showNetworkError use the footer's retry instead of the full-screen error.
	 */
	int totalCount;
	int pageCount;
	int pageLimit = 40;
	/**
	 * Every user loaded so far; the search filters from this list.
	 */
	ArrayList allFriends = new ArrayList();
	/**
	 * The list the adapter is built over, rebuilt from allFriends by filterFriends.
	 */
	ArrayList filteredFriends = new ArrayList();
	ArrayList friends = new ArrayList();
	/**
	 * Created lazily by updateLoadMore; showNetworkError uses it whenever totalCount is positive.
	 */
	LoadMoreFooter loadMoreFooter;
	int retryCount = 0;
	/**
	 * Set to null in onDestroy, after which loadData only posts retries.
	 */
	NetworkHelper networkUtil = new NetworkHelper(this);
	private ImageLoader helper;
	private View loadingView;
	private View networkErrorView;
	private View noDataView;
	private View noFollowView;
	
	/******************************************************************************************************************/
	Handler handler = new PrivateLetterFriendListHandler(this);
	AbsListView.OnScrollListener scrollListener = new PrivateLetterFriendListScrollListener(this);
	
	/***********************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		contentView = LayoutInflater.from(this).inflate(R.layout.privateletterfriendlist_main, null);
		setContentView(contentView);
		helper = new ImageLoader(this);
		((Button) findViewById(R.id.btn_letterfriendlistback)).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.letterfriendlv);
		listView.setOnScrollListener(scrollListener);
		spareLayout = (RelativeLayout) findViewById(R.id.letterfriendsparelayout);
		RelativeLayout serachLayout = (RelativeLayout) findViewById(R.id.writeletterserachlayout);
		playerView = (PlayerViewLinearLayout) findViewById(R.id.pv_privateletterfriendlist);
		serachLayout.setOnClickListener(this);
		searchHint = (TextView) findViewById(R.id.tv_serachhint);
		searchText = (EditText) findViewById(R.id.et_serachnametv);
		
		// a temporary header is added before setAdapter and removed right after
		TextView suTextView = new TextView(this);
		listView.addHeaderView(suTextView);
		adapter = new PrivateLetterFriendAdapter(this, filteredFriends, helper);
		listView.setAdapter(adapter);
		// On older Android releases, ListView accepts footer views after setAdapter only if the
		// adapter was wrapped for headers at that moment. Removing the throwaway header keeps that
		// wrapping, so updateLoadMore can add its footer later.
		listView.removeHeaderView(suTextView);
		showLoading();
		loadData();
		
		super.onCreate(savedInstanceState);
	}
	
	public void showLoading() {
		if(listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		// Inflated once and reused across calls.
		if(loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(params);
		}
		spareLayout.addView(loadingView);
	}
	
	public void showNetworkError() {
		// Once results exist the list stays visible and only the footer switches to its retry
		// state.
		if(totalCount > 0) {
			loadMoreFooter.showRetry();
		}else {
			if(listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
			}
			if(spareLayout.getVisibility() == View.GONE) {
				spareLayout.setVisibility(View.VISIBLE);
			}
			spareLayout.removeAllViews();
			if(networkErrorView == null) {
				// Inflated once, with its retry button wired at that time.
				networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
				((Button) networkErrorView.findViewById(R.id.btn_network)).
					setOnClickListener(new PrivateLetterFriendListRetryListener(this));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(params);
			}
			spareLayout.addView(networkErrorView);
		}
	}
	
	public void showNoData() {
		if(listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		// The no-data and no-follow views share a layout but are cached separately, each with its
		// own message.
		if(noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			((TextView) noDataView.findViewById(R.id.tv_msgtext)).setText("没有找到相关信息！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		spareLayout.addView(noDataView);
		
	}
	
	public void showNoFollow() {
		if(listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		if(noFollowView == null) {
			noFollowView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			((TextView) noFollowView.findViewById(R.id.tv_msgtext)).setText("还没有关注任何人！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noFollowView.setLayoutParams(params);
		}
		spareLayout.addView(noFollowView);
		
	}
	
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_letterfriendlistback:
			finish();
			break;
		case R.id.writeletterserachlayout:
			// The hint stays hidden after the first tap, so the watcher is added and the keyboard
			// requested only once.
			if(searchHint.getVisibility() != View.GONE) {
				searchHint.setVisibility(View.GONE);
				searchText.setVisibility(View.VISIBLE);
				searchText.addTextChangedListener(new SearchTextWatcher());
				searchText.setFocusable(true);
				searchText.setFocusableInTouchMode(true);
				searchText.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
					showSoftInput(searchText, 0);
			}
			break;
		}
	}
	
	class SearchTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		public void afterTextChanged(Editable s) {
			filterFriends();
		}
		
	}
	
	public void filterFriends() {
		// Before any users are loaded there is nothing to filter, so typing changes nothing.
		if(allFriends.size() == 0) {
			return;
		}
		String validate = searchText.getText().toString().trim();
		// An empty or whitespace-only query restores the full list and brings the list back into
		// view.
		if(validate == null || validate.length() <= 0) {
			if(listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}
			if(spareLayout.getVisibility() == View.VISIBLE) {
				spareLayout.setVisibility(View.GONE);
			}
			filteredFriends.clear();
			filteredFriends.addAll(allFriends);
			adapter.notifyDataSetChanged();
		}else {
			if(filteredFriends.size() > 0) {
				filteredFriends.clear();
			}
			// A user is kept when the trimmed query appears anywhere in the name,
			// case-sensitively; users without a name never match. Example: query ab keeps xaby but
			// not AB.
			for(Object obj : allFriends) {
				UserInfo user = (UserInfo) obj;
				if(user.getUserName() != null) {
					if(user.getUserName().indexOf(validate) != -1) {
						filteredFriends.add(user);
					}
				}
			}
			// No match shows the no-data view; the adapter is still notified so the emptied list
			// is current when the list reappears.
			if(filteredFriends.size() == 0) {
				showNoData();
			}else {
				if(listView.getVisibility() == View.GONE) {
					listView.setVisibility(View.VISIBLE);
				}
				if(spareLayout.getVisibility() == View.VISIBLE) {
					spareLayout.setVisibility(View.GONE);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	public void updateLoadMore(boolean addFooterIfNeeded, boolean addBottomSpace) {
		// The footer is removed first so it is never added twice. Example: currentPage 2 with
		// totalCount 5 adds it, showing a spinner when addBottomSpace is true and the retry state
		// when false; with addFooterIfNeeded false or currentPage 5 it stays off.
		if(loadMoreFooter != null) {
			listView.removeFooterView(loadMoreFooter.getFooterView());
		}
		if(addFooterIfNeeded && currentPage < totalCount) {
			if(loadMoreFooter == null) {
				loadMoreFooter = new LoadMoreFooter(this);
				loadMoreFooter.setOnRetryListener(new PrivateLetterFriendListLoadMoreListener(this));
			}
			listView.addFooterView(loadMoreFooter.getFooterView());
			if(addFooterIfNeeded && addBottomSpace) {
				if(currentPage >= totalCount) {
					listView.removeFooterView(loadMoreFooter.getFooterView());
				}
				loadMoreFooter.showLoading();
			}else {
				loadMoreFooter.showRetry();
			}
		}
	}
	
	
	final void loadData() {
		if(!dataRequested) {
			dataRequested = true;
			if(networkUtil != null && networkUtil.isNetworkAvailable()) {
				// The page number advances only when a load thread starts, so a no-network pass
				// leaves currentPage unchanged.
				++currentPage;
				new PrivateLetterFriendListLoadThread(this).start();
			}else {
				handler.postDelayed(new PrivateLetterFriendListLoadRetry(this), 2000L);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Nulled first so later loadData calls no longer start load threads; the image loader and
		// player are then released.
		networkUtil = null;
		if(helper != null) {
			helper.release();
		}
		playerView.releasePlayer();
		super.onDestroy();
	}
	
}
