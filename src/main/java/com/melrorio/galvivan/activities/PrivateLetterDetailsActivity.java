/*
 * Shows the message thread with one participant and lets the user reply with typed text or a
 * recorded clip. onCreate reads the participant from the launching intent, wires the views, hands
 * the letters list to PrivateLetterDetailsAdapter, shows a loading placeholder and starts the
 * first load. Loading and sending run on separate thread classes that are given this activity.
 * With no network, a retry object is posted on handler after two seconds instead. spareLayout
 * holds one placeholder at a time while the list is hidden, and the dataRequested and
 * messageSending flags stop loadData and sendComment from starting again while set.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.PrivateLetterDetailsAdapter;
import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.UserInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.view.LetterRecordButton;
import com.melrorio.galvivan.view.LoadingDialog;
import com.melrorio.galvivan.view.PlayerViewLinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;

public class PrivateLetterDetailsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Owns a player that onDestroy releases.
	 */
	private PlayerViewLinearLayout playerView;
	ListView listView;
	/**
	 * Stands in for the list while loading, after a network error or when there is nothing to
	 * show; each show method empties it before adding its one view.
	 */
	RelativeLayout spareLayout;
	private ImageView typeSwitchButton;
	private LetterRecordButton recordButton;
	EditText commentText;
	private ImageView sendButton;
	PrivateLetterDetailsAdapter adapter;
	private ImageLoader helper;
	private LinearLayout headerLayout;
	private View loadingView;
	private View networkErrorView;
	
	LoadingDialog waitDialog;
	
	private AppApplication app;
	private Intent intent;
	int indexId;
	int participantUid;
	UserInfo participant;
	private final int pageStart = 10;
	private final int firstPage = 1;
	private final int pageSizeLarge = 20;
	/**
	 * Passed to the adapter in setupAdapter as the list it is built over.
	 */
	LinkedList letters=new LinkedList();
	ArrayList pendingLetters=new ArrayList();
	private final int maxLetters = 11;
	/**
	 * loadData returns at once while this is true; this class only ever sets it.
	 */
	boolean dataRequested;
	/**
	 * Set to null in onDestroy; after that, loadData and sendComment take their no-network branch
	 * and post a delayed retry instead of starting a thread.
	 */
	NetworkHelper networkUtil=new NetworkHelper(this);
	/**
	 * 0 while the text box is shown, 1 while the record button is shown; toggleInputMode flips it.
	 */
	private int inputMode = 0;
	/**
	 * Starts at 1; showLoadingFooter shows the header spinner only while this is below pageLimit
	 * (40).
	 */
	int currentPage = 1;
	/**
	 * Guards sendComment against overlapping sends; sendComment itself clears it only when the
	 * trimmed text is empty.
	 */
	boolean messageSending;
	int pageSize = 10;
	int pageLimit = 40;
	private InputMethodManager inputManager;
	int retryCount = 0;
	/*************************************************************/
	Handler handler = new PrivateLetterDetailsHandler(this);
	AbsListView.OnScrollListener scrollListener = new PrivateLetterDetailsScrollListener(this);
	/*************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		helper = new ImageLoader(this);
		setContentView(R.layout.privateletterdetails_main);
		app = (AppApplication) getApplication();
		waitDialog = new LoadingDialog(this);
		intent = getIntent();
		// bindViews reads this participant's id and name, so the activity needs a UserInfo under
		// the user extra.
		participant = (UserInfo) intent.getSerializableExtra("user");
		// Both ids fall back to 0 when the intent does not carry them.
		indexId = intent.getIntExtra("index_id", 0);
		participantUid = intent.getIntExtra("participant_uid", 0);
		// Views must be bound before setupAdapter, which attaches the header and adapter to
		// listView, and the loading placeholder goes up before loadData starts the request.
		bindViews();
		setupAdapter();
		showLoading();
		loadData();
		super.onCreate(savedInstanceState);
	}
	
	private void bindViews() {
		playerView = (PlayerViewLinearLayout) findViewById(R.id.pv_privateletterdetails);
		listView = (ListView) findViewById(R.id.letterdetailslistview);
		listView.setOnScrollListener(scrollListener);
		((Button)findViewById(R.id.btn_letterdetailsback)).setOnClickListener(this);
		spareLayout = (RelativeLayout) findViewById(R.id.letterdetailssparelayout);
		typeSwitchButton = (ImageView) findViewById(R.id.iv_changecommenttype);
		typeSwitchButton.setOnClickListener(this);
		recordButton = (LetterRecordButton) findViewById(R.id.btn_recordbutton);
		recordButton.setActivity(this);
		// Sets up recording from the signed-in user to the participant, reporting through handler.
		recordButton.setChatInfo(AppApplication.UserSession.getUserId(), participant.getUserId(), handler);
		commentText = (EditText) findViewById(R.id.ed_commenttext);
		commentText.addTextChangedListener(new SendButtonWatcher());
		sendButton = (ImageView) findViewById(R.id.iv_sendcomment);
		sendButton.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_lettertitle)).setText(participant.getUserName());
	}
	
	public void setupAdapter() {
		// Added before setAdapter; showLoadingFooter puts the loading spinner into this header at
		// the top of the list.
		headerLayout = new LinearLayout(this);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		listView.addHeaderView(headerLayout);
		// Display width in pixels, handed to the adapter.
		int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		adapter = new PrivateLetterDetailsAdapter(letters, this, AppApplication.UserSession.getUserId(), helper, app.audioPlayer, width, networkUtil, handler);
		listView.setAdapter(adapter);
	}
	
	public void showLoading() {
		if(listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		// Clears any earlier placeholder; the loading view is inflated fresh on every call, unlike
		// the cached error view.
		spareLayout.removeAllViews();
		View view = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Boolean rules such as CENTER_IN_PARENT count as set for any non-zero value, so passing
		// the constant itself centers the view.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);
		spareLayout.addView(view);
	}
	
	public void showNetworkError() {
		// Takes the spinner out of the list header before swapping the list for the error view.
		showLoadingFooter(false);
		if(listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		// Inflated and given its retry listener once, then reused on later errors.
		if(networkErrorView == null) {
			networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
			((Button)networkErrorView.findViewById(R.id.btn_network)).setOnClickListener(
					new PrivateLetterDetailsRetryListener(this));
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(params);
		}
		spareLayout.addView(networkErrorView);
	}
	
	public void showNoData() {
		if(listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		View view = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
		((TextView) view.findViewById(R.id.tv_msgtext)).setText("没有相关信息！");
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);
		spareLayout.addView(view);
	}
	
	// shows the loading view in the list header while pages remain below the limit
	public void showLoadingFooter(boolean visible) {
		// Once the spinner exists the header is emptied on every call, so a call with visible
		// false hides it. Example: visible true with currentPage 12 adds it back; with currentPage
		// 40 the header stays empty.
		if(loadingView != null) {
			headerLayout.removeAllViews();
		}
		if(loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
		}
		if(visible && currentPage < pageLimit) {
			headerLayout.addView(loadingView);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_changecommenttype: 
			toggleInputMode();
			break;
		case R.id.iv_sendcomment:
			sendComment();
			break;
		case R.id.btn_letterdetailsback:
			finish();
			break;
		}
	}
	
	private void toggleInputMode() {
		// Mode 1 means the record button is showing, so this branch returns to typing.
		if(inputMode == 1) {
			typeSwitchButton.setImageResource(R.drawable.btn_audioplay_recordcomment);
			// toggleSoftInput reads this tag to decide whether to open the keyboard, so it has to
			// be set before that call.
			typeSwitchButton.setTag(R.drawable.btn_audioplay_recordcomment);
			// The send button state matches what SendButtonWatcher sets for the text already
			// typed.
			if(TextUtils.isEmpty(commentText.getText())) {
				sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
				sendButton.setEnabled(false);
			}else {
				sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
				sendButton.setEnabled(true);
			}
			commentText.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			toggleSoftInput(commentText, true);
			commentText.requestFocus();
			inputMode = 0;
		}else {
			typeSwitchButton.setImageResource(R.drawable.btn_audioplay_textcomment);
			typeSwitchButton.setTag(R.drawable.btn_audioplay_textcomment);
			commentText.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			toggleSoftInput(commentText, false);
			// In record mode the send button stays disabled; recording goes through recordButton
			// instead.
			sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
			sendButton.setEnabled(false);
			inputMode = 1;
		}
	}
	
	private void toggleSoftInput(View v, boolean show) {
		if(inputManager == null) {
			// Looked up on first use and kept.
			inputManager = (InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// toggleInputMode sets the tag before every call, which this cast to Integer relies on.
		int tag = (Integer) typeSwitchButton.getTag();
		// The keyboard opens only when show is true and the tag is the record-comment drawable.
		// Every other combination hides it.
		if(show && tag == R.drawable.btn_audioplay_recordcomment) {
			inputManager.showSoftInput(v, 0);
		}else {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	final void loadData() {
		if(!dataRequested) {
			dataRequested = true;
			// Both the null check and the availability check must pass to start the thread;
			// otherwise nothing is fetched now and a retry runs two seconds later.
			if(networkUtil != null && networkUtil.isNetworkAvailable()) {
				new PrivateLetterDetailsLoadThread(this).start();
			}else {
				handler.postDelayed(new PrivateLetterDetailsLoadRetry(this), 2000L);
			}
		}
	}
	
	private void sendComment() {
		if(!messageSending) {
			messageSending = true;
			// Trimming makes whitespace-only input count as empty, which clears the flag and sends
			// nothing.
			String text = commentText.getText().toString().trim();
			if(text == null || text.length() == 0) {
				messageSending = false;
			}else {
				if(networkUtil != null && networkUtil.isNetworkAvailable()) {
					// The wait dialog goes up before the thread starts; the thread receives the
					// text as captured here.
					if(waitDialog != null) {
						waitDialog.setMessage("请稍后！");
						waitDialog.show();
					}
					new PrivateLetterDetailsSendThread(this, text).start();
				}else {
					// The retry receives only the activity, not the captured text.
					handler.postDelayed(new PrivateLetterDetailsSendRetry(this), 2000L);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		networkUtil = null;
		// Releases the image loader, the adapter's resources and the player before the framework
		// teardown.
		if(helper != null) {
			helper.release();
		}
		if(adapter != null) {
			adapter.release();
		}
		playerView.releasePlayer();
		super.onDestroy();
	}
	
	/**
	 * Enables the send button only while the box holds at least one character; whitespace counts
	 * here, although sendComment trims it away.
	 */
	private class SendButtonWatcher implements TextWatcher {

		private CharSequence currentText;
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// TextWatcher calls onTextChanged before afterTextChanged for each edit, so this is
			// set by the time afterTextChanged reads it.
			currentText = s;
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		public void afterTextChanged(Editable s) {
			if(currentText.length() > 0) {
				sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
				sendButton.setEnabled(true);
			}else {
				sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
				sendButton.setEnabled(false);
			}
		}
		
	}
	
}
