/*
 * Shows a paged list of entries fetched for the current user from the notice/user_message_list
 * endpoint, each carrying a commentor, an id, and a voice id, name and picture. onCreateView
 * builds the list, header and adapter, shows a loading view and requests page one. Later pages are
 * requested when a scroll stops on the last item, until page reaches the server-reported
 * page_count. A background thread fills as_newsList and a Handler moves it into newsList, which
 * the adapter shows. The shared isLoadingMoreData flag allows one request at a time, and a spare
 * layout swaps loading, no-network or no-data views in for the list.
 */
package com.melrorio.galvivan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.NewsAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.bean.NewsComment;
import com.galvivan.library.utils.LogUtil;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineNews_CommentFragment extends Fragment {
	View viewFragment;
	private ImageLoader mImageLoader;
	ListView minenewslv;
	RelativeLayout minenewssparelayout;
	/**
	 * Entries shown by the adapter; they are appended only inside the Handler, on the thread that
	 * created the fragment.
	 */
	ArrayList newsList = new ArrayList();
	/**
	 * Staging list filled by the worker thread with one page; the Handler copies it into newsList
	 * and then clears it.
	 */
	ArrayList as_newsList = new ArrayList();
	NewsAdapter adapter;
	private final int MESSAGE_CODE = 1;
	private final int GET_NEWSCOMMENT_CODE = 200;
	LoadMoreFooter footLoadingView;
	/**
	 * page is the last page requested (0 before any), page_count is the total from the last
	 * successful reply, and last_request_time is the server value echoed in the next request.
	 */
	int page = 0, page_count, per_page = 40,
			last_request_time = 0;
	NetworkHelper netWorkUtil;
	/**
	 * Placeholder views inflated on first use and reused afterwards, each detached from any old
	 * parent before being added again.
	 */
	private View startLoadView, notNetWork, noDataView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragment_minenews_comment,
				null);
		minenewslv = viewFragment.findViewById(R.id.minenewslv);
		minenewssparelayout = viewFragment
				.findViewById(R.id.minenewssparelayout);
		mImageLoader = new ImageLoader(viewFragment.getContext());
		netWorkUtil = new NetworkHelper(viewFragment.getContext());
		// The header is added before setAdapter, which older ListView versions require.
		addHeadView();
		adapter = new NewsAdapter(newsList, viewFragment.getContext(),
				mImageLoader);
		minenewslv.setAdapter(adapter);
		minenewslv.setOnScrollListener(mScrollListener);
		// The loading view covers the list until the first page's Handler message makes the list
		// visible.
		getStartLoadingView();
		getNewsCommentList();
		return viewFragment;
	}

	@Override
	public void onDestroy() {
		// Drops queued toasts, page results and delayed retry runnables so none of them touch
		// views after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 设置开始加载视图
	 */
	public void getStartLoadingView() {
		if (minenewslv.getVisibility() == View.VISIBLE) {
			minenewslv.setVisibility(View.GONE);
		}
		if (minenewssparelayout.getVisibility() == View.GONE) {
			minenewssparelayout.setVisibility(View.VISIBLE);
		}
		minenewssparelayout.removeAllViews();
		if (startLoadView == null) {
			startLoadView = LayoutInflater.from(viewFragment.getContext())
					.inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			startLoadView.setLayoutParams(layoutParams);
		}
		// A view can have only one parent and addView throws if it already has one, so the cached
		// view is detached first.
		if (startLoadView.getParent() != null) {
			((ViewGroup) startLoadView.getParent()).removeView(startLoadView);
		}
		minenewssparelayout.addView(startLoadView);
	}

	/**
	 * 没有网络时界面
	 */
	public void notNetWorkView() {
		// page_count turns positive only after a successful reply, so once rows exist a failure
		// shows the footer's retry button instead of a full-screen error.
		if (page_count > 0) {
			footLoadingView.showRetry();
		} else {
			// With false arguments this only removes the footer.
			getFootViewShowMoreLoading(false, false);
			if (minenewslv.getVisibility() == View.VISIBLE) {
				minenewslv.setVisibility(View.GONE);
			}
			if (minenewssparelayout.getVisibility() == View.GONE) {
				minenewssparelayout.setVisibility(View.VISIBLE);
			}
			minenewssparelayout.removeAllViews();
			if (notNetWork == null) {
				notNetWork = LayoutInflater
						.from(viewFragment.getContext()).inflate(
								R.layout.mr_networkerror, null);
				Button networkbtn = notNetWork
						.findViewById(R.id.btn_network);
				networkbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getStartLoadingView();
						// The retry button restarts from the loading view and requests the failed
						// page again.
						getNewsCommentList();
					}
				});
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.CENTER_IN_PARENT);
				notNetWork.setLayoutParams(layoutParams);
			}
			if (notNetWork.getParent() != null) {
				((ViewGroup) notNetWork.getParent()).removeView(notNetWork);
			}
			minenewssparelayout.addView(notNetWork);
		}
	}

	/**
	 * 设置listView头部
	 */
	private void addHeadView() {
		View view = LayoutInflater.from(viewFragment.getContext()).inflate(
				R.layout.assist_minenews_headhint, null);
		minenewslv.addHeaderView(view);
	}

	/**
	 * 设置无数据显示页面
	 */
	public void setNoDataView() {
		if (minenewslv.getVisibility() == View.VISIBLE) {
			minenewslv.setVisibility(View.GONE);
		}
		if (minenewssparelayout.getVisibility() == View.GONE) {
			minenewssparelayout.setVisibility(View.VISIBLE);
		}
		minenewssparelayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(viewFragment.getContext())
					.inflate(R.layout.mr_public_nodata, null);
			TextView tv_msgtext = noDataView
					.findViewById(R.id.tv_msgtext);
			tv_msgtext.setText("没有找到相关数据！");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(layoutParams);
		}
		if (noDataView.getParent() != null) {
			((ViewGroup) noDataView.getParent()).removeView(noDataView);
		}
		minenewssparelayout.addView(noDataView);
	}

	/**
	 * 设置item底部的加载更多，上拉刷新(点击刷新)2次事件显示不同的视图
	 *
	 * @param isShow
	 *            是否显示item底部的view
	 * @param isWork
	 *            用于判断是否可以加载更多（为true就进行加载否则显示retry按钮进行点击请求）
	 */
	public void getFootViewShowMoreLoading(boolean isShow, boolean isWork) {
		// The footer is detached on every call, so at most one copy is ever attached.
		if (footLoadingView != null) {
			minenewslv.removeFooterView(footLoadingView.getView());
		}
		// It is added back only while pages remain; for example, page 3 with page_count 3 leaves
		// the list without a footer.
		if (isShow && page < page_count) {
			if (footLoadingView == null) {
				// Created once; its retry click shows the spinner and requests the next page
				// through the usual guarded path.
				footLoadingView = new LoadMoreFooter(viewFragment.getContext());
				footLoadingView.setOnRetryClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						footLoadingView.showLoading();
						getNewsCommentList();
					}
				});
			}
			minenewslv.addFooterView(footLoadingView.getView());
			// isWork true shows the loading spinner; false shows the retry button.
			if (isShow && isWork) {
				if (page >= page_count) {
					minenewslv.removeFooterView(footLoadingView.getView());
				}
				footLoadingView.showLoading();
			} else {
				footLoadingView.showRetry();
			}
		}

	}


	/**
	 * Set before a request and cleared by the worker thread or the delayed no-network runnable;
	 * while true, scroll and retry requests do nothing.
	 */
	boolean isLoadingMoreData = false;// 是否正在请求数据
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MESSAGE_CODE: {
					String message = (String) msg.obj;
					if (message != null && message.length() > 0) {
						ToastUtil.show(viewFragment.getContext(), message);
					}
				}
					break;
				case GET_NEWSCOMMENT_CODE: {
					// The list is shown first, and the empty-first-page branch below may hide it
					// again behind the no-data view.
					if (minenewslv.getVisibility() == View.GONE) {
						minenewslv.setVisibility(View.VISIBLE);
					}
					if (minenewssparelayout.getVisibility() == View.VISIBLE) {
						minenewssparelayout.setVisibility(View.GONE);
					}
					// page equals 1 only for the first page, so an empty later page leaves the
					// rows and footer as they are.
					if (page == 1 && as_newsList.isEmpty()) {
						setNoDataView();
						getFootViewShowMoreLoading(false, false);
					}
					// Clearing the staged page after copying keeps it from being appended twice.
					if (!as_newsList.isEmpty()) {
						newsList.addAll(as_newsList);
						adapter.notifyDataSetChanged();
						as_newsList.clear();
						getFootViewShowMoreLoading(true, true);
					}
				}
					break;
				// Code 400 arrives both after an error reply's toast and for any failed request or
				// unparsable reply.
				case 400:
					notNetWorkView();
					break;
			}
			super.handleMessage(msg);
		}

		;
	};

	final void getNewsCommentList() {
		// A call made while a request is running is ignored, so repeated scroll events cannot
		// request two pages at once.
		if (!isLoadingMoreData) {
			isLoadingMoreData = true;// 正在请求置为true
			if (netWorkUtil != null && netWorkUtil.isNetworkAvailable()) {
				// page is advanced before the thread starts and the thread reads the field, so the
				// request asks for the next page; the failure paths decrement it so a retry asks
				// for the same page.
				page++;
				new Thread() {
					public void run() {
						String newscomment_url = "notice/user_message_list";
						// The signature covers these key=value strings, which carry the same
						// values as the params map below; if signing throws, sign is sent as null.
						String Signkey[] = { "api_user=ios_280", "from=android",
								"page=" + page, "per_page=" + per_page,
								"user_id=" + AppApplication.currentUser.getUserId(),
								"last_request_time="+last_request_time};
						String resultxml = null;
						String Sign = null;
						try {
							Sign = SignUtil.sign(Signkey);
						} catch (Exception err) {
						}
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("last_request_time", last_request_time);
						params.put("user_id", AppApplication.currentUser.getUserId());
						params.put("from", "android");
						params.put("api_user", "ios_280");
						params.put("page", page);
						params.put("per_page", per_page);
						params.put("sign", Sign);
						if (netWorkUtil != null) {
							resultxml = netWorkUtil.request(newscomment_url,
									params,null, null);
						}
						try {
							// A null or non-JSON reply throws here and goes to the catch block
							// below.
							JSONObject jsonObject = new JSONObject(resultxml);
							int requestcode = jsonObject.getInt("code");
							if (requestcode == 200) {
								JSONObject data = jsonObject.getJSONObject("data");
								// Each successful reply overwrites page_count and
								// last_request_time, and the new time is sent with the following
								// request.
								page_count = data.getInt("page_count");
								last_request_time = data.getInt("last_request_time");
								JSONArray array = data.getJSONArray("list");
								// Items are collected locally and staged only after every item
								// parses, so a missing field throws before anything reaches
								// as_newsList.
								ArrayList loaded = new ArrayList();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonCommentObject = array
											.getJSONObject(i);
									NewsComment comment = new NewsComment();
									comment.setCommentor(jsonCommentObject
											.getString("commentor"));
									comment.setForwardUserId(jsonCommentObject
											.getInt("rf_id"));
									comment.setVoiceId(jsonCommentObject
											.getInt("voice_id"));
									comment.setVoiceName(jsonCommentObject
											.getString("voice_name"));
									comment.setVoice_pic(jsonCommentObject
											.getString("voice_pic"));
									loaded.add(comment);
								}
								as_newsList.addAll(loaded);
								if (mHandler != null) {
									mHandler.sendEmptyMessage(GET_NEWSCOMMENT_CODE);
								}
							} else if (requestcode == 400) {
								// An error reply rolls page back and sends two messages: the toast
								// text first, then 400 to show the error state.
								JSONObject error = jsonObject.getJSONObject("error");
								String errorstr = error.getString("msg");
								page--;
								if (mHandler != null) {
									Message message = mHandler.obtainMessage();
									message.what = MESSAGE_CODE;
									message.obj = errorstr;
									mHandler.sendMessage(message);
									mHandler.sendEmptyMessage(requestcode);
								}
							}
						} catch (Exception err) {
							page--;
							if (mHandler != null) {
								mHandler.sendEmptyMessage(400);
							}
						}
						// Reached after success, a non-200/400 code or a parse error, so
						// a failed request never leaves loading blocked.
						isLoadingMoreData = false;// 请求完成，置为false
						super.run();
					}
				}.start();
			} else {
				// Without network no page is consumed; the error view or retry footer appears
				// after two seconds, and the flag is cleared only then, so requests stay blocked
				// during that delay.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						notNetWorkView();
						isLoadingMoreData = false;
					}
				}, 2 * 1000);

			}
		}

	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		private int lastItemIndex;// 当前ListView中最后一个Item的索引

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滑动停止
					adapter.notifyDataSetChanged();
					// Loading starts only when scrolling stops with the computed index on the
					// adapter's final entry and no request running.
					if (lastItemIndex == adapter.getCount() - 1
							&& !isLoadingMoreData) {
						if (footLoadingView != null) {
							footLoadingView.showLoading();
						}
						// When page has reached page_count, for example page 2 of 2, a toast says
						// there is no more data and the footer is removed without a request.
						if (page >= page_count) {
							ToastUtil.show(viewFragment.getContext(), "没有更多的数据了");
							getFootViewShowMoreLoading(false, false);
						} else {
							if (netWorkUtil != null
									&& netWorkUtil.isNetworkAvailable()) {
								// 请求加载更多；
								getNewsCommentList();
							} else {
								LogUtil.log("galvivan", "-" + page);
								// Offline, the retry footer replaces the spinner after two seconds
								// and page is left unchanged.
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										getFootViewShowMoreLoading(true, false);
									}
								}, 2 * 1000);

							}
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// Positions here include the header row; for example, first 0 with 12 visible gives
			// 10, which equals adapter.getCount() - 1 when the adapter holds 11 entries.
			lastItemIndex = firstVisibleItem + visibleItemCount - 2;// 数据集最后一项的索引
		}
	};
}
