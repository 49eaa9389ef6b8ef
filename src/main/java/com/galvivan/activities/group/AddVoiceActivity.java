/*
 * Shows two tabs, published voices and collected voices, loaded page by page through
 * OrderListPresenter. A name filter runs locally over the cached pages of the current tab. Loaded
 * pages flow through success into the tab's cache and into the shown list. Tapping a row asks for
 * confirmation and then shares that voice to the group through ShareVoicePresenter. Several fields
 * are shared by both tabs: page, isRelease, the shown list voices, and the two caches. The
 * activity is registered with EventBus between initView and onDestroy, so buffering updates can
 * refresh the rows.
 */
package com.galvivan.activities.group;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.GroupInfo;
import com.galvivan.adapter.GroupAddVoiceAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.presenters.callback.VoiceListCallback;
import com.galvivan.presenters.group.ShareVoicePresenter;
import com.galvivan.presenters.group.interfaces.PVShareVoiceInterface;
import com.galvivan.presenters.voice.OrderListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's published or collected voices so one can be shared into the group given as
 * the "group" extra. A successful share closes this screen with RESULT_OK.
 */
public class AddVoiceActivity extends Activity implements View.OnClickListener, VoiceListCallback {
	private Button btnBack;
	private TextView tvRelease, tvCollection;
	private EditText edtSearch;
	private LoadMoreListView listView;
	private OrderListPresenter presenter;
	private ShareVoicePresenter sharePresenter;
	/**
	 * The adapter holds the voices list itself, so it is only cleared and refilled. releaseVoices
	 * and collectVoices cache the loaded pages of each tab and are the source for name filtering;
	 * searchVoices mirrors the shown list.
	 */
	private List<AudioItem> voices, releaseVoices, collectVoices, searchVoices;
	/**
	 * This page number is shared by both tabs. It is reset to 1 on a tab switch and raised on each
	 * pull-up.
	 */
	private int page = 1; // 标识页数
	private GroupAddVoiceAdapter addVoiceAdapter;
	private GroupInfo group;
	/**
	 * Chooses whether loadExams or loadVoices is called and which cache is read and filled.
	 */
	private boolean isRelease = true; // 判断是发布列表还是收藏列表
	private View viewRelease, viewCollection;
	private EasyLayerFrameLayout frameLayout;
	private LoadingDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add_voice);

		// initView must run first, because initListener uses the presenter and views it creates
		// and sends the first request.
		initView();
		initListener();
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		tvRelease.setOnClickListener(this);
		tvCollection.setOnClickListener(this);
		// Starts the published tab at page 1.
		presenter.loadExams(AppApplication.currentUser.getUserId(), page, this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// voices is the list currently shown, which may be filtered. The position
				// therefore points at the filtered row that was tapped.
				final AudioItem voice = voices.get(position);
				LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(AddVoiceActivity.this);
				confirmDialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onClickRight() {
						sharePresenter.shareVoiceToGroup(group.getGroupId(), AppApplication.currentUser.getUserId(),
								voice, "", new PVShareVoiceInterface() {
									@Override
									public void loading() {
										waitDialog.show();
									}

									/**
									 * The caller's voice list reloads when this screen closes.
									 */
									@Override
									public void success() {
										waitDialog.cancel();
										Toast.makeText(AddVoiceActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
										// RESULT_OK is set before finish so the caller sees it.
										setResult(RESULT_OK);
										finish();
									}

									@Override
									public void failed(String message) {
										waitDialog.cancel();
										// On failure the dialog closes and the screen stays open,
										// so the user can pick again.
										Toast.makeText(AddVoiceActivity.this, message, Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
				confirmDialog.showMessage("确定要分享此声音到群组吗?");
			}
		});

		/**
		 * 搜索框内容发生变化时
		 */
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				List<AudioItem> searchList = new ArrayList<>();
				// An empty query restores the whole cache of the current tab.
				if (TextUtils.isEmpty(s)) {//当搜索内容为空
					if (isRelease) {
						searchList.addAll(releaseVoices);
					} else {
						searchList.addAll(collectVoices);
					}
				} else {
					List<AudioItem> source = isRelease ? releaseVoices : collectVoices;
					for (int i = 0; i < source.size(); i++) {
						AudioItem audioItem = source.get(i);
						// Matching is a case-sensitive substring test, and a missing name counts
						// as empty. For example, a query of "雨" keeps "下雨天" and drops "晴天".
						String voiceName = TextUtils.isEmpty(audioItem.getName()) ? "" : audioItem.getName();
						if (voiceName.contains(s.toString())) {
							searchList.add(audioItem);
						}
					}
				}
				if (searchList.size() < 1) {
					frameLayout.configureNoDataView(R.drawable.icon_search_nodata, "啊勒，无搜索结果？换个关键字试试");
					frameLayout.showNoDataView();
				} else {
					frameLayout.showContent();
				}
				// The filtered list replaces the shown list. Fewer than 20 matches also turn off
				// pull-up loading.
				setAdapter(searchList, true);
			}
		});

		listView.setXListViewListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMoreData() {
				// The page is raised before the request, and success then appends because page is
				// no longer 1.
				page++;
				if (isRelease) {
					presenter.loadExams(AppApplication.currentUser.getUserId(), page, AddVoiceActivity.this);
				} else {
					presenter.loadVoices(AppApplication.currentUser.getUserId(), page, AddVoiceActivity.this);
				}
			}
		});
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_addVoice_back: // 返回
			finish();
			break;
		case R.id.tv_group_addVoice_release://发布的声音
			isRelease = true;
			// The cached list of the tab is shown right away, while the page-1 request is still
			// out. A reply then replaces it.
			page = 1;
			presenter.loadExams(AppApplication.currentUser.getUserId(), page, AddVoiceActivity.this);
			frameLayout.configureNoDataView(R.drawable.icon_public_novoice, "你还没有发布过任何声音,快去发布声音吧~");
			onTabClick(tvRelease, viewRelease);
			setAdapter(releaseVoices, true);
			break;
		case R.id.tv_group_addVoice_collection://收藏的声音
			isRelease = false;
			page = 1;
			presenter.loadVoices(AppApplication.currentUser.getUserId(), page, AddVoiceActivity.this);
			frameLayout.configureNoDataView(R.drawable.icon_public_collect, "你还没有收藏任何声音哦,快去发现好声音吧~");
			onTabClick(tvCollection, viewCollection);
			setAdapter(collectVoices, true);
			break;
		}
	}

	/**
	 * 缓冲进度更新时刷新列表
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		// Only buffering updates refresh the rows. Nothing happens before the adapter exists.
		if (event.getState() != (AudioUpdateEvent.UpdateState.BUFFER_UPDATA) || addVoiceAdapter == null) {
			return;
		}
		addVoiceAdapter.notifyDataSetChanged();
	}

	@Override
	public void loading() {
		// The loading layer covers only an empty list.
		if (voices.size() < 1) {
			frameLayout.showLoadingView();
		}
	}

	@Override
	public void success(ArrayList<AudioItem> audioItems) {
		// An empty first page shows the no-data view configured for the tab. The cache and shown
		// list are left as they were.
		if (page == 1 && audioItems.size() < 1) {
			frameLayout.showNoDataView();
		} else {
			frameLayout.showContent();
			if (isRelease) {
				// Page 1 replaces the tab's cache and later pages append to it, so filtering
				// always covers every page loaded so far.
				if (page == 1) releaseVoices.clear();
				releaseVoices.addAll(audioItems);
			} else {
				if (page == 1) collectVoices.clear();
				collectVoices.addAll(audioItems);
			}
			setAdapter(audioItems, page == 1);
		}
	}

	@Override
	public void failed(String msg) {
		// The error layer appears only when nothing is shown yet.
		if (page == 1 && voices.size() < 1) {
			frameLayout.showGetDataErrorView();
			// The retry asks again for the same page and tab as the failed request.
			frameLayout.setGetDataErrorView(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isRelease) {
						presenter.loadExams(AppApplication.currentUser.getUserId(), page, AddVoiceActivity.this);
					} else {
						presenter.loadVoices(AppApplication.currentUser.getUserId(), page, AddVoiceActivity.this);
					}
				}
			});
		}
		// Only the no-network message is shown as a toast. Other failure messages are not
		// displayed.
		if (msg != null && msg.equals(getString(R.string.noNetwork))) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Assumes pages of 20; a shorter list turns off pull-up loading.
	 */
	private void setAdapter(List<AudioItem> datas, boolean isCleanList) {
		// Pull-up stays on only for a batch of at least 20. For example, a batch of 20 keeps it on
		// and a batch of 7 turns it off.
		if (datas.size() > 0) frameLayout.showContent();
		if (datas.size() < 20) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}

		// When clearing, the shown list is replaced; otherwise the batch is appended. searchVoices
		// is then rebuilt as a copy of it.
		if (isCleanList)
			voices.clear();
		voices.addAll(datas);
		searchVoices.clear();
		searchVoices.addAll(voices);
		// The adapter is made once, around voices itself, so later calls only need
		// notifyDataSetChanged.
		if (addVoiceAdapter == null) {
			addVoiceAdapter = new GroupAddVoiceAdapter(this, voices);
			listView.setAdapter(addVoiceAdapter);
		} else {
			addVoiceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 点击tab标题切换下面的横杆
	 */
	private void onTabClick(TextView text, View v) {
		// Both tabs are reset to grey with their underline hidden, then only the chosen tab is
		// highlighted.
		tvRelease.setTextColor(getResources().getColor(R.color.text_mblack_666666));
		viewRelease.setVisibility(View.GONE);
		tvCollection.setTextColor(getResources().getColor(R.color.text_mblack_666666));
		viewCollection.setVisibility(View.GONE);

		text.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
		v.setVisibility(View.VISIBLE);
	}

	private void initView() {
		btnBack = findViewById(R.id.btn_group_addVoice_back);
		TextView tv_title = findViewById(R.id.tv_group_addVoice_title);
		tvRelease = findViewById(R.id.tv_group_addVoice_release);
		tvCollection = findViewById(R.id.tv_group_addVoice_collection);
		edtSearch = findViewById(R.id.edt_group_addVoice_search);
		listView = findViewById(R.id.lv_group_addVoice);
		viewRelease = findViewById(R.id.view_group_addvoice_release);
		viewCollection = findViewById(R.id.view_group_addVoice_collection);
		frameLayout = findViewById(R.id.efl_group_add_voice);
		listView.setPullLoadEnable(true);//开启上拉加载
		presenter = new OrderListPresenter(this);
		sharePresenter = new ShareVoicePresenter(this);
		waitDialog = new LoadingDialog(this);
		waitDialog.setMessage("正分享到群组...");
		voices = new ArrayList<>();
		releaseVoices = new ArrayList<>();
		collectVoices = new ArrayList<>();
		searchVoices = new ArrayList<>();
		// The intent must carry a GroupInfo under "group". Its name is used at once and its id is
		// needed when sharing.
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		tv_title.setText(group.getGroupName());
		frameLayout.configureNoDataView(R.drawable.icon_public_novoice, "你还没有发布过任何声音,快去发布声音吧~");

		//创建对象的时候注册，销毁的时候销毁注册
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering balances the register in initView, so no more events reach this activity
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
