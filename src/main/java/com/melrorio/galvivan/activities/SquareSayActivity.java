/*
 * Square feed screen that lists voice posts in three categories, loads them in pages and lets the
 * user record new ones. Loading runs as tasks on the shared thread pool that fill responseJson;
 * parseResponse then appends the parsed items to the list for the requested type and tells the
 * list view the page counts. The content layout holds at most one placeholder at a time: loading,
 * network error or no data. A popup reached from the title button switches category, but only for
 * a logged-in user, and a one-time guide dialog is shown the first time the screen opens.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapter.SquareSayAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.bean.SquareSayItem;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.AppManager;
import com.galvivan.library.util.DensityUtil;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.RecordButton;
import com.galvivan.activities.LoginActivity;
import com.galvivan.customview.RefreshListView;
import com.melrorio.galvivan.view.SquareSayView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 广场可说界面
public class SquareSayActivity extends Activity implements View.OnClickListener {
	/**
	 * Items for type 0; the adapter created in setupAdapter shows this list, and parseResponse
	 * only ever appends to it.
	 */
	LinkedList sayList = new LinkedList();
	List praiseList = new ArrayList();

	/**
	 * Items for type 2; parseResponse marks them with item type 0, unlike the other two lists.
	 */
	List stampList = new ArrayList();

	/**
	 * One adapter per category; onDestroy releases and nulls whichever ones exist.
	 */
	SquareSayAdapter saySectionAdapter;
	SquareSayAdapter praiseSectionAdapter;
	SquareSayAdapter stampSectionAdapter;

	RefreshListView listView;
	RelativeLayout contentLayout;
	RadioButton popupButton;
	/**
	 * 可说，伯乐，经典 显示类型
	 */
	TextView sayText, praiseText, stampText;
	/**
	 * 录音控件
	 */
	private RecordButton recordButton;

	/**
	 * Each placeholder view is inflated once and reused on later calls.
	 */
	private View loadingView;
	
	// 网络出错页面
	private View errorView;

	private View noDataView;
	
	NetworkHelper loadingDialog;
	SquareSayView squareSayView;
	// 网络请求返回 数据
	JSONObject responseJson;
	/**
	 * 当前页
	 */
	int currentPage = 1;
	/**
	 * 总页数
	 */
	int pageCount = 1;

	/**
	 * Last page count seen for each category; pageCount mirrors whichever type parseResponse
	 * handled most recently.
	 */
	int sayPageCount = 1;
	int praisePageCount = 1;
	int stampPageCount = 1;
	/**
	 * 加载 类型 0=可说 1=伯乐 2=经典
	 */
	int loadType = -1;
	/**
	 * Gives access to the shared playService passed to the adapter and stopped before recording.
	 */
	AppApplication app;
	// 上次请求数据的时间(可说时间)
	int lastRequestTime;

	/**
	 * Starts out true.
	 */
	boolean firstRun = true;
	// 第一次 运行应用程序的标识
	private SharedPreferences prefs;
	// 弹出 更新提示控件
	TextView updateText;

	/**
	 * Built on first use by the category button and reused afterwards.
	 */
	private PopupWindow popupWindow = null;

	// 未登录时跳转到登录界面，返回 true
	final boolean checkLogin() {
		boolean flag = false;
		// A user id of 0 counts as logged out even when the login flag is set; callers continue
		// only when this returns false.
		if (!AppConfig.isLogin || AppApplication.currentUser.getUserId() == 0) {
			flag = true;
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
		return flag;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_say);
		// The "SquareSayActivity" flag in the "galvivan" preferences records whether the guide
		// dialog has been shown.
		prefs = getSharedPreferences("galvivan", MODE_PRIVATE);
		boolean flag = prefs.getBoolean("SquareSayActivity", false);
		if (!flag)
			showFirstUseDialog();
		app = (AppApplication) getApplication();
		bindViews();
		showLoading();
		setupAdapter();
	}

	private void bindViews() {
		listView = findViewById(R.id.lv_say_item);
		contentLayout = findViewById(R.id.minenewssparelayout);
		popupButton = findViewById(R.id.rb_say_popwid);
		recordButton = findViewById(R.id.iv_say_talk);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		// The record button is set up with this activity, as a post rather than a comment, and
		// reports uploads to SquareSayUploadListener.
		recordButton.init(this);
		recordButton.setFlagAudioComment(false);
		recordButton.setOnupLoading(new SquareSayUploadListener(this));
		recordButton.setOnClickListener(this);
		
		popupButton.setOnClickListener(this);
		updateText = findViewById(R.id.tv_say_updata);
		// Alpha 200 of 255 leaves the update banner's background about 78% opaque.
		updateText.getBackground().setAlpha(200);
		setupRefresh();
	}

	private void setupRefresh() {
		listView.setOnRefreshListener(new SquareSayRefreshListener(this));
	}

	/**
	 * The helper and adapter are created only if missing, and the first load runs only when the
	 * say list is empty, so repeated calls do not duplicate requests.
	 */
	private void setupAdapter() {
		if (loadingDialog == null)
			loadingDialog = new NetworkHelper(this);
		if (saySectionAdapter == null) {
			// The adapter shares sayList, so items parseResponse appends appear after the adapter
			// refreshes.
			saySectionAdapter = new SquareSayAdapter(this, app.playService, sayList,
					listView, loadingDialog, handler);
			listView.setAdapter(saySectionAdapter);
		}
		if (sayList.isEmpty())
			loadData(true, 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.rb_say_popwid:
			// Opening the category popup requires login; otherwise checkLogin has already started
			// LoginActivity.
			if (!checkLogin()) {
				if (popupWindow == null)
					popupWindow = createPopupWindow();
				// Placed 64 dp down from the top edge.
				popupWindow.showAtLocation(popupButton, Gravity.TOP, 0,
						DensityUtil.dip2px(this, 64F));
				// The button's right-hand arrow follows the popup state: top icon when it is
				// showing, bottom icon otherwise.
				if (popupWindow.isShowing()) {
					popupButton
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.icon_say_popwin_top),
									null);
				} else {
					popupButton
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.icon_say_popwin_bottom),
									null);
				}
			}
			break;
		case R.id.iv_say_talk:
			// Clicking record stops any audio that is currently playing in the shared service.
			if (AudioPlayService.playState == 1) {
				app.playService.stopPlay();
			}
			break;
		}
	}

	/**
	 * Field initializers run during construction, so this handler exists before onCreate passes it
	 * to the adapter.
	 */
	Handler handler = new SquareSayHandler(this);

	protected void loadDataByName(final String sequenceType, final long requestTime) {
		// Fetches by sequence type and request time on the shared thread pool instead of the main
		// thread.
		AppManager.getInstance().getThreadPool().execute(new SquareSayUpdateTask(this, requestTime, sequenceType));
	}

	/**
	 * 加载 可说 伯乐 经典 信息
	 */
	void loadData(boolean flagCanSayLoad, final int type) {
		// loadType is recorded before the task is queued, so the type is already known when the
		// task runs.
		loadType = type;
		AppManager.getInstance().getThreadPool().execute(new SquareSayLoadTask(this, type));
	}

	/**
	 * Requires responseJson to be set by the load task first. A missing key throws JSONException,
	 * which is only logged; items parsed before it stay in their list and the page counts are not
	 * pushed to the list view.
	 */
	void parseResponse(final int type) {
		try {
			JSONObject jsonObject = responseJson.getJSONObject("data");
			lastRequestTime = jsonObject.getInt("last_request_time");
			// 得到 总页数
			if (type == 0) {
				// The chained assignment updates both the shared count and the count for that
				// category.
				pageCount = sayPageCount = jsonObject.getInt("page_count");
			} else if (type == 1) {
				pageCount = praisePageCount = jsonObject.getInt("page_count");
			} else {
				pageCount = stampPageCount = jsonObject.getInt("page_count");
			}

			JSONArray jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJsonObject = jsonArray.getJSONObject(i);
				SquareSayItem sayItem = new SquareSayItem();
				sayItem.setUserId(itemJsonObject.getInt("user_id"));
				sayItem.setAvatar(itemJsonObject.getString("avatar"));
				sayItem.setLikeCount(itemJsonObject.getInt("like_count") );
				sayItem.setVoiceId(itemJsonObject.getInt("voice_id"));
				sayItem.setNickname(itemJsonObject.getString("nickname")	);
				sayItem.setSex(itemJsonObject.getInt("sex"));
				sayItem.setUnlikeCount(itemJsonObject	.getInt("unlike_count")	);
				sayItem.setVoiceLength(itemJsonObject.getInt("voice_length")	);
				sayItem.setVoicePath(itemJsonObject.getString("voice_path"));
				sayItem.setIsMyVoice(itemJsonObject.getInt("isMyVoice"));
				sayItem.setIsMyEvaluate(itemJsonObject.getInt("isMyEvaluate"));
				sayItem.setCreateTime(itemJsonObject.getString("create_time"));
				// Type 2 goes to stampList with item type 0, type 1 to praiseList with item type
				// 1, and any other type, including 0, to sayList with item type 1.
				if (type == 2) {
					sayItem.setItemType(0);
					stampList.add(sayItem);

				} else if (type == 1) {
					sayItem.setItemType(1);
					praiseList.add(sayItem);
				} else {
					sayItem.setItemType(1);
					sayList.add(sayItem);
				}
			}
			// The list view gets the current page and total pages for the type just parsed.
			listView.setItemCounts(currentPage, pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void showFirstUseDialog() {
		View view = View.inflate(this,
				R.layout.layout_square_say_shut, null);
		Dialog dialog = new Dialog(this,
				R.style.matte_guide_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The guide layout fills the dialog and is centred in it; touching outside the guide
		// closes the dialog.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialog.setContentView(view, params);
		dialog.setCanceledOnTouchOutside(true);
		view.setOnClickListener(new SquareSayGuideClickListener(this, dialog));
		// The flag is committed before the dialog shows, so the guide appears only once even if
		// the user leaves without dismissing it.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("SquareSayActivity", true);
		editor.commit();
		dialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (saySectionAdapter != null) {
			saySectionAdapter.release();
		}
		if (praiseSectionAdapter != null) {
			praiseSectionAdapter.release();
		}
		if (stampSectionAdapter != null) {
			stampSectionAdapter.release();
		}
		saySectionAdapter = null;
		praiseSectionAdapter = null;
		stampSectionAdapter = null;
		// finish() is called after the adapters are released and their fields nulled.
		finish();
	}

	private PopupWindow createPopupWindow() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.popwin_say_selecttype, null);
		// The window is focusable. A background is set because older
		// platform versions need one for touches outside to dismiss it.
		PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		sayText = view.findViewById(R.id.btn_saypop);
		sayText.setOnClickListener(new SayTypeClickListener(this));
		praiseText = view.findViewById(R.id.btn_praisepop);
		praiseText.setOnClickListener(new PraiseTypeClickListener(this));
		stampText = view.findViewById(R.id.btn_stamppop);
		stampText.setOnClickListener(new StampTypeClickListener(this));
		// Shown at the same 64 dp position that onClick uses.
		window.showAtLocation(popupButton, Gravity.TOP, 0, DensityUtil.dip2px(this, 64F));
		window.setOnDismissListener(new SquareSayPopupDismissListener( this, window));
		return window;
	}

	/**
	 * Requires the popup to exist, since all three text views come from it; every option is reset
	 * to grey, the chosen one turns green and its label is copied onto the category button.
	 */
	void selectType(TextView v){
		sayText.setTextColor(getResources().getColor(R.color.text_mblack_444444));
		praiseText.setTextColor(getResources().getColor(R.color.text_mblack_444444));
		stampText.setTextColor(getResources().getColor(R.color.text_mblack_444444));
		v.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
		popupButton.setText(v.getText().toString());
		popupWindow.dismiss();
	}
	/**
	 * 显示网络出错
	 */
	public void showNetworkError() {
		// The layout is cleared first so only one placeholder shows, and because the reused view
		// cannot be added while it still has a parent.
		contentLayout.removeAllViews();
		if (errorView == null) {
			errorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
			((Button) errorView.findViewById(R.id.btn_network)).setOnClickListener(new SquareSayRetryClickListener(this));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			errorView.setLayoutParams(layoutParams);
		}
		contentLayout.addView(errorView);
	}

	/**
	 * 显示 当前没有数据
	 */
	public void showNoData() {
		// Same clearing and reuse pattern as the network error view.
		contentLayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate( R.layout.mr_public_nodata, null);
			TextView tipsText = noDataView.findViewById(R.id.tv_msgtext);
			// Sets the no-data message shown in the placeholder.
			tipsText.setText("\u6CA1\u6709\u627E\u5230\u76F8\u5173\u6570\u636E\uFF01");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(layoutParams);
		}
		contentLayout.addView(noDataView);
	}

	/**
	 * 显示正在加载
	 */
	public void showLoading() {
		// A layout set to GONE is made visible again, so the loading view is always displayed.
		if (contentLayout.getChildCount() > 0) {
			contentLayout.removeAllViews();
		}
		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}

		// The layout is cleared again unconditionally before the single loading view is added.
		contentLayout.removeAllViews();

		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate( R.layout.public_startloading, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(layoutParams);
		}
		contentLayout.addView(loadingView);
	}
}
