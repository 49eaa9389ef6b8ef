/*
 * Shows the user's joined circles and a list of recommended circles in a pull-to-refresh list, and
 * swaps in a loading or no-network placeholder in its place when needed. Loading runs getData on
 * MainPage_TrendsFragment.singleThreadExecutor; the worker stores the raw response in json and
 * signals NetWorkHandler. On the main thread the handler parses that response, rebuilds myCircles
 * and recommendedCircles in place and notifies CircleListAdapter, which holds both lists. The same
 * runnable is submitted for the first load, pull-to-refresh, the retry button, handler message 3,
 * and onResume when GLOBE_REFRESH_CIRCLE is set. Row taps are routed by CircleListItem type to the
 * detail, visitor, full-list or login screens.
 */
package com.melrorio.galvivan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.CircleListAdapter;
import com.melrorio.galvivan.activities.CircleDetailsActivity;
import com.melrorio.galvivan.activities.CircleListActivity;
import com.melrorio.galvivan.activities.CircleVisitorDetailsActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.models.CircleListItem;
import com.melrorio.galvivan.models.DataException;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.RefreshListView;
import com.galvivan.customview.RefreshListView.RefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态页中的圈子列表
 * 
 */
public class MainPage_TrendsFragment_Circle extends Fragment {
	private View viewFragment;

	/**
	 * Written on the worker thread and read in handleMessage after the message that is sent once
	 * the write is done.
	 */
	private String json;
	/**
	 * Relative API path handed to NetworkHelper.requestJson.
	 */
	private String url = "group/user_group_list";
	Runnable getdataRunnable;
	
	private RefreshListView listView;
	CircleListAdapter adapter;
	/**
	 * Both placeholder views are inflated once and reused, and are re-added to minenewssparelayout
	 * each time they are shown.
	 */
	private View startLoadView;
	private View notNetWork;
	/**
	 * Holds the current placeholder; it is visible while the list is hidden and hidden while the
	 * list is shown.
	 */
	private RelativeLayout minenewssparelayout;
	private NetworkHelper netWorkManager;
	/**
	 * Set by message 3 or by onResume, and dismissed by the next handled result if it is showing.
	 */
	private LoadingDialog pro;
	
	/**
	 * myCircles holds a type 0 header, then one type 1 row per joined circle or a single type 5
	 * row, then a type 2 row; recommendedCircles holds a type 3 header followed by type 4 rows.
	 * Both lists are passed to the adapter by reference and changed in place.
	 */
	private List myCircles;
	private List recommendedCircles;
	/**
	 * Built in initData on the main thread, so it runs its work on the main looper; the adapter
	 * also receives it, and a message 3 carrying a LoadingDialog in obj starts a reload.
	 */
	private Handler networkHandler;
	
	private ImageView iv_circle_shape;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		viewFragment = inflater.inflate(R.layout.mainpage_trendsfragment_circle, null);
		listView = viewFragment.findViewById(R.id.trendsCircleList);
		minenewssparelayout = viewFragment.findViewById(R.id.minenewssparelayout);
		// The loading placeholder goes up before any request is made.
		getStartLoadingView();
		try {
			initData();
		} catch (DataException e) {
			e.printStackTrace();
		}
		
		return viewFragment;
	}

	@Override
	public void onDestroyView() {
		// Drops queued results and the delayed no-network runnable, so none of them touch views
		// after the view is gone.
		networkHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void initData() {
		// The lists and the handler must exist before the adapter that takes them. The load can be
		// submitted before initViews sets the adapter because its result is handled on the main
		// thread only after this call chain returns.
		myCircles = new ArrayList();
		recommendedCircles = new ArrayList();
		netWorkManager = new NetworkHelper(getActivity());
		getdataRunnable = new GetDataRunnable();
		networkHandler = new NetWorkHandler();
		adapter = new CircleListAdapter(getActivity(), myCircles, recommendedCircles, netWorkManager, networkHandler);
		MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
		initViews();
	}

	private void initViews() {
		// Looked up in the whole activity's view tree, not in this fragment's layout.
		iv_circle_shape = getActivity().findViewById(R.id.iv_circle_shape);
		listView.setAdapter(adapter);
		// 滚动时通知适配器当前滚动状态
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the adapter is told so and asked to rebind the visible
				// rows.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.setScrolling(true);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					adapter.setScrolling(false);
					adapter.notifyDataSetChanged();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int s, int s2, int s3) {
			}
		});
		
		 //下拉刷新
	    listView.setOnRefreshListener(new RefreshListener() {
				
				@Override
				public void onRefresh() {
					// Pull-to-refresh reruns the same load, and the handler calls onLoadComplete
					// when the load finishes.
					MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
				}
				
				@Override
				public void onLoadMore() {
					
				}
	    });
		
	    //ListView点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CircleListItem circleListItem = (CircleListItem) parent.getItemAtPosition(position);
				
				Intent intent;
				
				// Types 0 and 5 may disable the tapped row; type 2 matches no case and does
				// nothing.
				switch (circleListItem.type) {
				// 我的圈子标题
				case 0:
					view.setEnabled(false);
					break;
				// 我的圈子
				case 1:
					intent = new Intent();
					// The status is reset to 0 on the list's own CircleInfo before it is put into
					// the Intent, so both the extra and the row carry 0.
					circleListItem.getCircleInfo().setStatus(0);
					intent.putExtra("circle", circleListItem.getCircleInfo());
					// Privacy 1 with member state -1 opens the visitor screen, and any other pair
					// opens the full detail screen; recommended rows below follow the same rule
					// but keep their status.
					if (circleListItem.getCircleInfo().getPrivacy() == 1 
							&& circleListItem.getCircleInfo().getMemberState() == -1) {
						intent.setClass(getActivity(), CircleVisitorDetailsActivity.class);
					} else {
						intent.setClass(getActivity(), CircleDetailsActivity.class);
					}
					getActivity().startActivity(intent);
					break;

				// 推荐圈子标题，进入全部圈子列表
				case 3:
					intent = new Intent();
					intent.setClass(getActivity(), CircleListActivity.class);
					getActivity().startActivity(intent);
					break;
				// 推荐圈子
				case 4:
					intent = new Intent();
					intent.putExtra("circle", circleListItem.getCircleInfo());
					if (circleListItem.getCircleInfo().getPrivacy() == 1 
							&& circleListItem.getCircleInfo().getMemberState() == -1) {
						intent.setClass(getActivity(), CircleVisitorDetailsActivity.class);
					} else {
						intent.setClass(getActivity(), CircleDetailsActivity.class);
					}
					getActivity().startActivity(intent);
					break;
				// 尚未加入圈子
				case 5:
					// For a logged-in user initHeadByTourist returns false and the row is
					// disabled; otherwise the login screen opens.
					if (!initHeadByTourist()) {
						view.setEnabled(false);
					}
					break;
				}
			}

		});
	}

	/**初始化开始加载页面
	 * 
	 */
	public void getStartLoadingView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (minenewssparelayout.getVisibility() == View.GONE) {
			minenewssparelayout.setVisibility(View.VISIBLE);
		}
		minenewssparelayout.removeAllViews();
		if (startLoadView == null) {
			startLoadView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.public_startloading, null);
			LayoutParams params  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			// 设置参数
			startLoadView.setLayoutParams(params);
		}
		// addView throws if the view already has a parent, so any old parent is detached first.
		if (startLoadView.getParent() != null) {
			((ViewGroup) startLoadView.getParent()).removeView(startLoadView);
		}
		minenewssparelayout.addView(startLoadView);
	}
	
	/**无网络出现页面
	 * 
	 */
	public void notNetWorkView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (minenewssparelayout.getVisibility() == View.GONE) {
			minenewssparelayout.setVisibility(View.VISIBLE);
		}
		minenewssparelayout.removeAllViews();
		if (notNetWork == null) {
			notNetWork = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.mr_networkerror, null);
			// 获取开始读装页面中的点击重新加载按钮
			Button btn_networkerror = notNetWork.findViewById(R.id.btn_network);
			//点击重新加载按钮进行点击监听
			btn_networkerror.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					getStartLoadingView();	//重新加载页面加载加载数据页面
					//重新请求网络加载数据
					MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
				}
			});
			LayoutParams params  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			// 设置参数
			notNetWork.setLayoutParams(params);
		}
		if (notNetWork.getParent() != null) {
			((ViewGroup) notNetWork.getParent()).removeView(notNetWork);
		}
		minenewssparelayout.addView(notNetWork);
	}
	
	/**
	 * Runs on the executor thread and blocks on requestJson. A response sends message 1 and a null
	 * response sends message 2. With no network, notNetWorkView is posted to the handler's thread
	 * after 2000 ms, because views may only be changed there.
	 */
	private void getData(Handler handler) {
		// 判断是否有网络
		if (netWorkManager != null && netWorkManager.isNetworkAvailable()) {
			Map params = new HashMap();
			// AppApplication.currentUser must be set; its user id goes into both the user_id
			// parameter and the signed string.
			params.put("user_id",  AppApplication.currentUser.getUserId());
			params.put("sign", SignUtil.sign("user_id=" + AppApplication.currentUser.getUserId(),"api_user=ios_280","from=android"));
			params.put("api_user", "ios_280");
			params.put("from", "android");
			json = netWorkManager.requestJson(url, params, null, null);
			if (json != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				// The worker sleeps 800 ms before sending, so a failed load reports back at least
				// that late and the worker stays busy meanwhile.
				SystemClock.sleep(800);
				msg.what = 2;
				handler.sendMessage(msg);
			}

		} else {
			// 暂无网络
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notNetWorkView();
				}
			}, 2000);
		}
	}
	
	private class GetDataRunnable implements Runnable {
		@Override
		public void run() {
			getData(networkHandler);
		}
	}

	private class NetWorkHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the list is shown and the placeholder hidden even for
			// messages 2 and 3.
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}
			if (minenewssparelayout.getVisibility() == View.VISIBLE) {
				minenewssparelayout.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(json);
					// 获取返回的状态码
					int code = jsonObject.getInt("code");
					// Example: two joined circles and three recommended ones give myCircles [0, 1,
					// 1, 2] and recommendedCircles [3, 4, 4, 4]; no joined circles gives myCircles
					// [0, 5, 2].
					if (200 == code) {

						// 解析json
						JSONObject dataObj = jsonObject.getJSONObject("data");
						JSONObject user_group_list_infoObject = dataObj.getJSONObject("user_group_list_info");
						JSONArray jsonArraycirle = user_group_list_infoObject.getJSONArray("list");
						myCircles.clear();
						// 标题Header
						myCircles.add(new CircleListItem(0));
						if (jsonArraycirle.length() > 0) {
							for (int i = 0; i < jsonArraycirle.length(); i++) {
								JSONObject jsonObj = jsonArraycirle.getJSONObject(i);
								myCircles.add(new CircleListItem(1, new CircleInfo(jsonObj, false)));
							}
						} else {
							// 尚未加入圈子
							myCircles.add(new CircleListItem(5));
							
						}
						myCircles.add(new CircleListItem(2));

						// 推荐圈子
						JSONArray recommend_group_listJsonArray = dataObj.getJSONArray("recommend_group_list");
						recommendedCircles.clear();
						// 标题
						recommendedCircles.add(new CircleListItem(3));
						if (recommend_group_listJsonArray.length() > 0) {
							for (int i = 0; i < recommend_group_listJsonArray.length(); i++) {
								JSONObject jsonObj = recommend_group_listJsonArray.getJSONObject(i);
								recommendedCircles.add(new CircleListItem(4, new CircleInfo(jsonObj, true)));
							}
						}
						
						

					} else {
						// A non-200 code shows the no-network placeholder again and breaks out,
						// which skips the adapter refresh at the end of this case.
						notNetWorkView();
						if (pro != null && pro.isShowing()) {
							pro.dismiss();
						}
						listView.onLoadComplete();
						break;
					}
				} catch (JSONException e) {
					// After a parse exception, control still reaches the code below, so the
					// adapter is notified with whatever the lists hold at that point.
					e.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}
				
				adapter.notifyDataSetChanged();
				if (pro != null && pro.isShowing()) {
					pro.dismiss();
				}
				listView.onLoadComplete();
				break;
			case 2://网络不佳
				if (pro != null && pro.isShowing()) {
					pro.dismiss();
				}
				listView.onLoadComplete();
				break;
			case 3:
				// The dialog arrives in obj and is kept so that the reply to this reload can
				// dismiss it.
				pro = (LoadingDialog)msg.obj;
				MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
				break;
			}

		}
	}
	
	/** 更新视图 */
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared right after the load is submitted; the new LoadingDialog is
		// dismissed by the reply only if it is showing.
		if (MainPage_TrendsFragment.GLOBE_REFRESH_CIRCLE) {
			pro = new LoadingDialog(getActivity());
			MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
			MainPage_TrendsFragment.GLOBE_REFRESH_CIRCLE = false;
		}
		// Once data exists, rows are rebound on every resume.
		if (adapter != null&&!myCircles.isEmpty()) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 未登录时跳转到登录页面，返回是否已跳转
	 */
	final boolean initHeadByTourist() {
		// A non-zero user id and AppConfig.isLogin are both needed for the user to count as logged
		// in.
		if (AppApplication.currentUser.getUserId() != 0 && AppConfig.isLogin) {
			return false;
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			return true;
		}
	}
}
