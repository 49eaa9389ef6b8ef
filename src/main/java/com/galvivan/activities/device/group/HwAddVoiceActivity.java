/*
 * Lets the user pick one of their published or collected voices and pass it, with the group, to
 * HwShareVoiceActivity. The presenter delivers pages through success and failed. success stores
 * each page in the cache for the active tab and hands it to setAdapter. setAdapter refills the
 * single voices list that the adapter displays and copies it into searchVoices, which the search
 * box filters by name. Tab clicks swap the page counters and the shown cache. EventBus
 * registration in initView, undone in onDestroy, lets buffer-update events redraw the rows. An OK
 * result from the share screen closes this screen as well.
 */
package com.galvivan.activities.device.group;

import android.app.Activity;
import android.content.Intent;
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
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.presenters.callback.VoiceListCallback;
import com.galvivan.presenters.device.HwGroupAddVoicePresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HwAddVoiceActivity extends Activity implements View.OnClickListener,VoiceListCallback {
	private Button btnBack;
	private TextView tvRelease, tvCollection;
	private EditText edtSearch;
	private LoadMoreListView listView;
	private HwGroupAddVoicePresenter presenter;
	/**
	 * The adapter holds the voices list itself, so it is only cleared and refilled, never
	 * reassigned. releaseVoices and collectVoices cache the loaded pages of each tab. searchVoices
	 * holds the full list of the current tab and is the source for name filtering.
	 */
	private List<AudioItem> voices,releaseVoices,collectVoices,searchVoices; //申明一个集合用来保存所有语音数据
	/**
	 * Page of the active tab. Page 1 replaces the shown list, and higher pages are appended to it.
	 */
	private int page = 1; // 标识页数
	/**
	 * Keeps the release tab's page counter while the collection tab is active, so switching back
	 * resumes paging where it stopped.
	 */
	private int releasePage = 1;
	private GroupAddVoiceAdapter addVoiceAdapter;
	private GroupInfo group;
	private boolean isRelease=true; // 判断是发布列表还是收藏列表
	private View viewRelease,viewCollection;
	private EasyLayerFrameLayout frameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add_voice);

		initView();
		initListener();
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		tvRelease.setOnClickListener(this);
		tvCollection.setOnClickListener(this);
		// First request for published voices at page 1. It relies on initView having created the
		// presenter before this runs.
		presenter.getPublisheAudio(AppApplication.instance.getUserId(), page, this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(HwAddVoiceActivity.this, com.galvivan.activities.device.group.HwShareVoiceActivity.class);
				intent.putExtra("group",group);
				// Position indexes voices, the list the adapter was built on, so it points at the
				// item shown in that row.
				intent.putExtra("voice",(Serializable) voices.get(position));
				startActivityForResult(intent, 101);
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
				List<AudioItem> searchList=new ArrayList<>();
				// An empty query restores the whole cached list of the current tab rather than
				// filtering anything.
				if(TextUtils.isEmpty(s)){//当搜索内容为空
					if(isRelease){//说明是发布的声音
						searchList.addAll(releaseVoices);
					}else{
						searchList.addAll(collectVoices);
					}
				}else{
					for(int i=0;i<searchVoices.size();i++){
						AudioItem audioItem=searchVoices.get(i);
						String searchContent=s.toString();
						// Null or empty names become "", so such items never match a non-empty
						// query.
						String voiceName=TextUtils.isEmpty(audioItem.getName())?"":audioItem.getName();
						// Plain case-sensitive substring match.
						if(voiceName.contains(searchContent)){
							searchList.add(audioItem);
						}
					}
				}
				if(searchList.size()<1){
					frameLayout.configureNoDataView(R.drawable.icon_search_nodata, "啊勒，无搜索结果？换个关键字试试");
					frameLayout.showNoDataView();
				}else{
					frameLayout.showContent();
				}
				// setAdapter overwrites searchVoices with the filtered results, so the next two
				// lines reset it to the tab's full list. Without that, typing "ab" and then
				// deleting back to "a" would filter only the "ab" matches.
				setAdapter(searchList, true);
				searchVoices.clear();
				searchVoices.addAll(isRelease?releaseVoices:collectVoices);
			}
		});

		listView.setXListViewListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMoreData() {
				// The counter is raised before the request, and failed() lowers it again so the
				// next scroll retries the same page.
				page++;
				if(isRelease){
					presenter.getPublisheAudio(AppApplication.instance.getUserId(), page, HwAddVoiceActivity.this);
				}else{
					presenter.getCollectionAudio(AppApplication.instance.getUserId(), page, HwAddVoiceActivity.this);
				}
			}
		});
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_group_addVoice_back: // 返回
			finish();
			break;
		case R.id.tv_group_addVoice_release://发布的声音
			// Coming back to the release tab restores its saved page and shows the cached
			// releaseVoices without refetching.
			if(!isRelease)page=releasePage;
			isRelease=true;
			frameLayout.configureNoDataView(R.drawable.icon_public_novoice, "你还没有发布过任何声音,快去发布声音吧~");
			onTabClick(tvRelease, viewRelease);
			setAdapter(releaseVoices, true);
			break;
		case R.id.tv_group_addVoice_collection://收藏的声音
			// Saves the release page, then always reloads the collection tab from page 1. The
			// older collectVoices stay on screen until success replaces them.
			if(isRelease)releasePage=page;
			isRelease=false;
			page=1;
			presenter.getCollectionAudio(AppApplication.instance.getUserId(), page, HwAddVoiceActivity.this);
			frameLayout.configureNoDataView(R.drawable.icon_public_collect, "你还没有收藏任何声音哦,快去发现好声音吧~");
			onTabClick(tvCollection, viewCollection);
			setAdapter(collectVoices,true);
			break;
		}
	}

	/**
	 * 缓冲进度更新时刷新列表
	 */
	public void onEventMainThread(AudioUpdateEvent event) {

		// Only buffer-progress updates cause a redraw, and only once an adapter exists.
		if (event.getState()!=(AudioUpdateEvent.UpdateState.BUFFER_UPDATA)) { // 不是缓冲更新
			return;
		}
		if(addVoiceAdapter!=null)addVoiceAdapter.notifyDataSetChanged();
	}


	@Override
	public void loading() {

	}

	@Override
	public void success(ArrayList<AudioItem> audioItems) {
		// An empty first page shows the tab's empty message. An empty later page falls to the else
		// branch and appends nothing.
		if(page==1&&audioItems.size()<1){
			if(isRelease)frameLayout.configureNoDataView(R.drawable.icon_public_novoice, "你还没有发布过任何声音,快去发布声音吧~");
			else frameLayout.configureNoDataView(R.drawable.icon_public_collect, "你还没有收藏任何声音哦,快去发现好声音吧~");
			frameLayout.showNoDataView();
		}else{
			frameLayout.showContent();
			if(isRelease){
				if(page==1)releaseVoices.clear();
				releaseVoices.addAll(audioItems);
				// Page 1 clears voices through setAdapter, and later pages are appended. The tab
				// cache is cleared the same way just above.
				setAdapter(audioItems, page==1?true:false);
			}else{
				if(page==1)collectVoices.clear();
				collectVoices.addAll(audioItems);
				setAdapter(audioItems, page==1?true:false);
			}
		}
	}

	@Override
	public void failed(String msg) {
		// The retry view appears only when nothing is shown yet. Its retry repeats the current
		// page for the active tab.
		if(page==1&&voices.size()<1){
			frameLayout.showGetDataErrorView();
			frameLayout.setGetDataErrorView(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isRelease)presenter.getPublisheAudio(AppApplication.instance.getUserId(), page, HwAddVoiceActivity.this);
					else presenter.getCollectionAudio(AppApplication.instance.getUserId(), page, HwAddVoiceActivity.this);
				}
			});
		}
		// Undoes the load-more increment. Page 1 is never lowered.
		if(page>1)page--;
		// Only the no-network message is toasted; any other failure stays silent.
		if(msg.equals(getString(R.string.noNetwork))){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fewer than 20 items turns pull-to-load off, for example a page of 12 means no more pages are
	 * requested. This also applies to search results and tab switches.
	 */
	private void setAdapter(List<AudioItem> datas, boolean isCleanList) {
		if(datas.size()>0)frameLayout.showContent();
		if (datas.size() < 20) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}

		if (isCleanList)
			voices.clear();
		voices.addAll(datas);
		searchVoices.clear();
		searchVoices.addAll(voices);
		// The adapter is created once on the voices list itself; every later call just notifies
		// it.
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
	private void onTabClick(TextView text,View v){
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
		frameLayout= findViewById(R.id.efl_group_add_voice);
		listView.setPullLoadEnable(true);//开启上拉加载
		presenter = new HwGroupAddVoicePresenter(this);
		voices = new ArrayList<>();
		releaseVoices=new ArrayList<>();
		collectVoices=new ArrayList<>();
		searchVoices=new ArrayList<>();
		// The "group" extra is read here; getName is called on it at once.
		group= (GroupInfo) getIntent().getSerializableExtra("group");
		tv_title.setText(group.getName());

		//创建对象的时候注册，销毁的时候销毁注册
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code used when opening the share screen. A successful share also
		// closes this picker.
		if(requestCode==101&&resultCode== Activity.RESULT_OK){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);//销毁的时候销毁注册
	}
}
