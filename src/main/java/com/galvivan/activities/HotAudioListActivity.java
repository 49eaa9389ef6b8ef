/*
 * Shows one section's hot voices in a list that grows as the user scrolls, with the presenter
 * doing the fetching. loadPage sets the loading flag and asks the presenter. The presenter answers
 * through getHotAudioInfoData or requestFail, and both clear the flag, so a scroll cannot start a
 * second request while one is pending. An EventBus AudioUpdateEvent redraws the rows; onCreate
 * registers for it and onDestroy unregisters.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.adapter.VoiceLabelAdapter;
import com.galvivan.bean.Audio;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.presenters.audio.HotAudioListInterface;
import com.galvivan.presenters.audio.HotAudioListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot voices of one find-page section (extras section_type, section_name, section_p_type),
 * page after page as the list is scrolled to its end.
 */
public class HotAudioListActivity extends Activity implements View.OnClickListener, HotAudioListInterface {

	private HotAudioListPresenter presenter;
	/**
	 * Only getHotAudioInfoData fills this list, and it replaces the whole content each time; the
	 * adapter and the item click read this same list object.
	 */
	private List<Audio> audios = new ArrayList<Audio>();
	private VoiceLabelAdapter adapter;
	private ListView listView;
	private EasyLayerFrameLayout easyLayout;
	private int sectionType;
	private int sectionPType;
	/**
	 * page is the last page loaded and pageCount is the total, both as the presenter reports them;
	 * both start at 0.
	 */
	private int page;
	private int pageCount;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotradio_list);
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		// The section ids arrive as long extras and are narrowed to int; a missing extra gives 0.
		sectionType = (int) intent.getLongExtra("section_type", 0);
		sectionPType = (int) intent.getLongExtra("section_p_type", 0);
		((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("section_name"));
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);

		easyLayout = findViewById(R.id.easy_layout);
		// After a network error, tapping the error view sends the same request again.
		easyLayout.setNetWorkErrorView(new View.OnClickListener() {
			public void onClick(View v) {
				loadPage();
			}
		});
		listView = findViewById(R.id.lv_follow_list);
		adapter = new VoiceLabelAdapter(audios, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent play = new Intent();
				play.putExtra("audio", audios.get(position));
				// The whole loaded list goes along as playList, together with the tapped audio.
				play.putExtra("playList", AudioItem.from(audios));
				play.setClass(HotAudioListActivity.this, AudioPlayActivity.class);
				startActivity(play);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// At the last row, the next page is asked for while there is one.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == audios.size() - 1
						&& page < pageCount && !loading) {
					loadPage();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		presenter = new HotAudioListPresenter(this, this);
		easyLayout.showLoadingView();
		loadPage();
	}

	private void loadPage() {
		loading = true;
		presenter.getHotAudioDataFormSocket(sectionType, sectionPType);
	}

	/**
	 * The model hands back every page loaded so far, the page just loaded and the page count.
	 */
	@Override
	public void getHotAudioInfoData(List<Audio> list, int maxSize, int base_url) {
		loading = false;
		// maxSize is stored as the current page and base_url as the page count. For example, 2 and
		// 5 lets a scroll to the end ask again, while 5 and 5 stops it.
		page = maxSize;
		pageCount = base_url;
		audios.clear();
		audios.addAll(list);
		if (audios.isEmpty()) {
			easyLayout.showNoDataView();
		} else {
			easyLayout.showContent();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void requestFail(int type) {
		loading = false;
		// If rows are already shown, a failed next page leaves them in place and shows no error;
		// only an empty list switches to the error view.
		if (audios.isEmpty()) {
			easyLayout.showNetworkErrorView();
		}
	}

	public void onEventMainThread(AudioUpdateEvent event) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
