/*
 * Shows the user's subscribed albums and a list of recommended albums in one pull-to-refresh list,
 * loading both from the server on the single-thread executor shared with MainPage_TrendsFragment.
 * A worker runnable requests the subscriptions and then the recommendations, keeps each raw
 * response in a field, and posts message 1 or 2 to a handler. The handler parses that JSON,
 * refills the two lists the adapter shares, and swaps the placeholder area for the list. The
 * placeholder area holds either a loading view or a no-network view with a retry button. A reload
 * starts on pull, on resume when a global flag is set, on retry, or when message 5 arrives
 * carrying a loading dialog.
 */
package com.melrorio.galvivan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.BaseAlbumAdapter;
import com.melrorio.galvivan.adapters.SubscribeAdapter;
import com.melrorio.galvivan.activities.AlbumDetailsActivity;
import com.melrorio.galvivan.activities.AlbumListActivity;
import com.melrorio.galvivan.activities.LoginActivity;
import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.Album;
import com.melrorio.galvivan.models.DataException;
import com.melrorio.galvivan.models.ImageLoader;
import com.melrorio.galvivan.utils.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;
import com.melrorio.galvivan.view.LoadingDialog;
import com.melrorio.galvivan.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态界面下订阅
 * 
 */
public class MainPage_TrendsFragment_Subscribe extends Fragment {
	private View viewFragment;
	private String myScriptionsUrl = "voice/user_subscribe_voice_album_list";
	private String recommendedAlbumUrl = "voice/recommend_voice_album_list";
	/** 已订阅听书集合 **/
	private List mySubscriptions;
	/** 推荐的听书集合 **/
	private List recommendedAlbums;
	private ImageView iv_subcribe_shape;
	/** 实现上拉刷新与推拉加载更多的ListView **/
	private RefreshListView listView;
	BaseAlbumAdapter adapter;
	/** 与服务器交互的Helper类 **/
	private NetworkHelper netWorkManager;
	private RelativeLayout minenewssparelayout;
	private View startLoadView;
	private View notNetWork;
	private Handler handler;
	private LoadingDialog pro;
	/**
	 * Raw subscription response, written on the worker thread and read by handler message 1; json2
	 * plays the same part for message 2.
	 */
	private String json;
	private String json2;
	/**
	 * Sent as the page parameter and included in the signature; nothing here changes it, so page 1
	 * is always requested.
	 */
	private Integer pageIndex = 1;
	private int pageCount;
	Runnable getdataRunnable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.mainpage_trendsfragment_subscribe, null);
		listView = (RefreshListView) viewFragment.findViewById(R.id.trendsSubscribeList);
		minenewssparelayout = (RelativeLayout) viewFragment.findViewById(R.id.minenewssparelayout);
		// 这是加载动画默认设置
		getStartLoadingView();
		initData();
		return viewFragment;
	}

	/** 初始化数据 **/
	private void initData() {
		mySubscriptions = new ArrayList();
		recommendedAlbums = new ArrayList();
		netWorkManager = new NetworkHelper(getActivity());
		getdataRunnable = new GetDataRunnable();
		handler = new NetWorkHandler();
		// The fetch may start before the adapter exists. The handler is created on this thread, so
		// its messages are handled only after onCreateView returns, and by then the adapter has
		// been assigned.
		MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
		// 设置适配器
		adapter = new SubscribeAdapter(getActivity(), mySubscriptions, recommendedAlbums, netWorkManager, handler);
		initViews();
	}

	/** 获取已订阅听书数据 **/
	private void getMyScriptionsData(Handler handler) {
		// 先验证当前网络是否可用
		if (netWorkManager != null && netWorkManager.isNetworkAvailable()) {
			// 设置参数
			Map map = new HashMap();
			map.put("user_id", AppApplication.currentUser.getUserId());
			map.put("other_user_id", AppApplication.currentUser.getUserId());
			map.put("last_request_time", 0);
			map.put("page", pageIndex);
			map.put("per_page", 40);
			map.put("api_user", "ios_280");
			map.put("from", "android");
			// The signature covers every parameter except sign itself, with the same values as the
			// map, so changing a parameter means changing it in both places.
			map.put("sign", SignUtil.sign("api_user=ios_280", "other_user_id=" + AppApplication.currentUser.getUserId(), "from=android", "page=" + pageIndex, "per_page=40", "user_id=" + AppApplication.currentUser.getUserId(), "last_request_time=0"));
			// 执行获取数据并保存结果
			json = netWorkManager.request(myScriptionsUrl, map, null, null);
			// 处理结果
			if (json != null) {
				// The message carries only its code; the handler reads the response body from the
				// json field.
				Message message = this.handler.obtainMessage();
				message.what = 1;
				this.handler.sendMessage(message);
			} else {
				// Failure handling is posted because it changes views, which the executor thread
				// must not touch.
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						showLoadError();
					}
				});
			}
		} else {
			// 未连接，2s后显示无网络提示
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notNetWorkView();
				}
			}, 2000);
		}
	}

	/** 获取推荐听书数据 **/
	private void getRecommendedAlbumData(Handler handler) {
		// A null response posts nothing, so the recommendations already shown stay as they were.
		if (netWorkManager != null && netWorkManager.isNetworkAvailable()) {
			Map map = new HashMap();
			// 设置参数
			map.put("user_id", AppApplication.currentUser.getUserId());
			map.put("api_user", "ios_280");
			map.put("from", "android");
			map.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "user_id=" + AppApplication.currentUser.getUserId()));
			// 执行获取数据并保存结果
			json2 = netWorkManager.request(recommendedAlbumUrl, map, null, null);
			// 处理结果
			if (json2 != null) {
				Message message = handler.obtainMessage();
				message.what = 2;
				handler.sendMessage(message);
			}
		} else {
			// 未连接，2s后显示无网络提示
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notNetWorkView();
				}
			}, 2000);
		}
	}

	/** 初始化视图 **/
	private void initViews() {
		iv_subcribe_shape = (ImageView) getActivity().findViewById(R.id.iv_subcribe_shape);
		listView.setAdapter(adapter);
		// ListView滚动监听事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态改变时调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is marked busy during touch scrolling and flinging. When scrolling
				// becomes idle the flag is cleared and the list is redrawn.
				switch (scrollState) {
				// 不滚动时调用
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 停止滚动时传入false并刷新列表
					adapter.setBusy(false);
					adapter.notifyDataSetChanged();
					break;
				// 滚动时调用
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.setBusy(true);
					break;
				// 滚动时调用
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adapter.setBusy(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// 刷新监听事件
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public void onPullRefresh() {
				// A pull reruns the same runnable, reloading both lists from page 1.
				MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
			}

			@Override
			public void onLoadingMore() {

			}
		});

		// item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Rows are ImageLoader wrappers keyed by type. 0 is the recommendations header, 3
				// is the first subscription row, 4 marks an empty subscription list, and 1 and 2
				// wrap albums. Any type not listed opens the album details.
				ImageLoader image = (ImageLoader) parent.getItemAtPosition(position);
				switch (image.type) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(getActivity(), AlbumListActivity.class);
					getActivity().startActivity(intent);
					break;
				case 3:
					view.setEnabled(false);
					break;
				case 4:
					// Visitors are sent to the login screen. For logged-in users the row is just
					// disabled.
					if (!initHeadByTourist()) {
						view.setEnabled(false);
					}
					break;
				default:
					Intent intents = new Intent();
					// Resets the position on the album object held in the list before it is put in
					// the intent.
					image.getAlbum().setPosition(0);
					intents.putExtra("album", image.getAlbum());
					intents.setClass(getActivity(), AlbumDetailsActivity.class);
					getActivity().startActivity(intents);
					break;
				}
			}
		});
	}

	// 返回此fragment时，若需要则重新获取数据
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared right after scheduling, so each time it is set causes only one
		// reload.
		if (MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE) {
			MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
			MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = false;
		}
		// Redraws only once subscriptions have been loaded.
		if (adapter != null && mySubscriptions.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 默认启动加载动画 **/
	public void getStartLoadingView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (minenewssparelayout.getVisibility() == View.GONE) {
			minenewssparelayout.setVisibility(View.VISIBLE);
		}
		// Clearing first keeps only one of the loading or no-network views in the placeholder at a
		// time.
		minenewssparelayout.removeAllViews();
		// Inflated once and reused on later calls.
		if (startLoadView == null) {
			startLoadView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
			startLoadView.setLayoutParams(params);
		}
		minenewssparelayout.addView(startLoadView);
	}

	/** 无网络连接时提示 **/
	public void notNetWorkView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (minenewssparelayout.getVisibility() == View.GONE) {
			minenewssparelayout.setVisibility(View.VISIBLE);
		}
		minenewssparelayout.removeAllViews();
		// Inflated once, so the retry listener is attached only once. Retry shows the loading view
		// and reruns the fetch.
		if (notNetWork == null) {
			notNetWork = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.mr_networkerror, null);
			((android.widget.Button) notNetWork.findViewById(R.id.btn_network)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getStartLoadingView();
					MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
			notNetWork.setLayoutParams(params);
		}
		minenewssparelayout.addView(notNetWork);
	}

	/** 加载失败时结束加载状态并显示错误提示 **/
	private void showLoadError() {
		// pro is only set by message 5, so it may be null here.
		if (null != pro) {
			pro.dismiss();
		}
		listView.onLoadComplete();
		notNetWorkView();
	}

	/**
	 * 验证是否是游客，是游客时跳转到登录界面
	 * 
	 * @return true是游客 false不是游客
	 */
	final boolean initHeadByTourist() {
		boolean visitor = false;
		// A user counts as a visitor when the user id is 0 or AppConfig.loggedIn is false.
		if (AppApplication.currentUser.getUserId() == 0 || !AppConfig.loggedIn) {
			visitor = true;
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
		}
		return visitor;
	}

	// 获取数据的线程
	private class GetDataRunnable implements Runnable {
		@Override
		public void run() {
			// Runs in order on the shared single thread, so when both requests succeed, message 1
			// is sent before message 2.
			getMyScriptionsData(handler);
			getRecommendedAlbumData(handler);
		}
	}

	// 获取数据后处理结果
	private class NetWorkHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including 5, first shows the list and hides the placeholder.
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}
			if (minenewssparelayout.getVisibility() == View.VISIBLE) {
				minenewssparelayout.setVisibility(View.GONE);
			}
			JSONObject jSonObject;
			JSONObject jSonresult;
			JSONArray jSonAlbumArray;
			JSONArray jSonAlbumArray2;
			switch (msg.what) {
			case 1:
				try {
					jSonObject = new JSONObject(json);
					// Any code other than 200 shows the no-network view.
					int code = jSonObject.getInt("code");
					if (code == 200) {
						JSONObject data = jSonObject.getJSONObject("data");
						pageCount = data.getInt("page_count");
						jSonAlbumArray = data.getJSONArray("list");
						mySubscriptions.clear();
						// 对json进行解析
						mySubscriptions.add(new ImageLoader(3));
						if (jSonAlbumArray.length() > 0) {
							for (int i = 0; i < jSonAlbumArray.length(); i++) {
								JSONObject jSonAlbum = jSonAlbumArray.getJSONObject(i);
								Album album = new Album(jSonAlbum);
								mySubscriptions.add(new ImageLoader(1, album));
							}
						} else {
							// 没有订阅最新的听书
							mySubscriptions.add(new ImageLoader(4));
						}
						adapter.notifyDataSetChanged();
						// 关闭加载动画
						if (null != pro) {
							pro.dismiss();
						}
						// 告诉listview数据已加载完
						listView.onLoadComplete();
					} else {
						notNetWorkView();
					}
				} catch (JSONException e) {
					// A JSON or album parse failure ends the loading state and shows the
					// no-network view.
					e.printStackTrace();
					showLoadError();
				} catch (DataException e) {
					e.printStackTrace();
					showLoadError();
				}
				break;
			case 2:
				try {
					jSonObject = new JSONObject(json2);
					int code = jSonObject.getInt("code");
					if (code == 200) {
						jSonresult = jSonObject.getJSONObject("data");
						jSonAlbumArray2 = jSonresult.getJSONArray("list");
						recommendedAlbums.clear();
						if (jSonAlbumArray2.length() > 0) {// 推荐听书
							// The header is added whenever the array is non-empty, before status
							// filtering. An array of one status-1 album therefore yields just [0],
							// and [status 1, status 0] yields [0,2].
							recommendedAlbums.add(new ImageLoader(0));
						}
						for (int j = 0; j < jSonAlbumArray2.length(); j++) {
							JSONObject jAlbum = jSonAlbumArray2.getJSONObject(j);
							Album albums = new Album(jAlbum, 1);
							// 跳过状态为1的听书
							if (albums.getStatus() != 1) {
								recommendedAlbums.add(new ImageLoader(2, albums));
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						notNetWorkView();
					}
				} catch (JSONException e1) {
					// Errors here are only logged. recommendedAlbums was already cleared, so it
					// may keep only the entries added before the failure.
					e1.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				// msg.obj must be a LoadingDialog. It is kept so that the next successful load or
				// load error dismisses it.
				pro = (LoadingDialog) msg.obj;
				// 获取数据
				MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
				break;
			}
		}
	}
}
