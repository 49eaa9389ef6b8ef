/*
 * Shows a grid of audio tracks for the tag passed as the "label" extra, which is also used as the
 * title. onCreate registers with EventBus, builds the views and asks AudioPresenter to load the
 * tag's tracks. Results arrive in showTracks, which appends them to items and then creates the
 * grid adapter once or refreshes it. AudioUpdateEvent posts refresh the grid. Leaving through the
 * back key or the back button sets result 103, carrying the adapter's isChangeAudio flag when an
 * adapter exists.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.AudioItem;
import com.galvivan.adapter.VoiceGridAdapter;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.presenters.AudioPresenter;
import com.galvivan.presenters.audio.TrackListCallback;

import java.util.ArrayList;
import java.util.List;

public class VoiceLabelActivity extends Activity implements OnClickListener,
		TrackListCallback {
	private AudioPresenter presenter;

	private GridView voiceGrid;
	private VoiceGridAdapter adapter;
	/**
	 * Tracks accumulate here across pages. The adapter is given this same list, so
	 * notifyDataSetChanged shows the appended items.
	 */
	private List<AudioItem> items = new ArrayList<AudioItem>();
	private Button backButton;
	private LinearLayout iconLayout;
	private RelativeLayout moreUserLayout;
	private EasyLayerFrameLayout loadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_label_main);
		// The activity is registered here and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		String title = getIntent().getStringExtra("label");
		((TextView) findViewById(R.id.tv_topicname)).setText(title);
		initViews();
		presenter = new AudioPresenter(this, this);
		presenter.loadTagVoices(title);
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		loadLayout = findViewById(R.id.topicdetailsparelayout);
		moreUserLayout = findViewById(R.id.layout_labelmoreuser);
		iconLayout = findViewById(R.id.layout_labelericonlayout);
		backButton = findViewById(R.id.btn_topicdetailback);
		backButton.setOnClickListener(this);
		voiceGrid = findViewById(R.id.gv_voice);
	}

	@Override
	public void showTracks(List<AudioItem> items_, int page, int count) {
		// Non-empty results are appended. The no-data view appears only for an empty first page,
		// so an empty later page keeps what is already shown.
		if (items_ != null && items_.size() > 0) {
			items.addAll(items_);
			loadLayout.showContent();
		} else if (page == 1){
			loadLayout.showNoDataView();
		}
		// The adapter is created on the first call even when no tracks arrived, and later calls
		// only notify it.
		if (adapter == null) {
			adapter = new VoiceGridAdapter(items, this);
			voiceGrid.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(int curreQuestAlbumpage) {

	}
	/**
	 * EventBus delivers methods named onEventMainThread on the main thread, so the grid can be
	 * refreshed directly.
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event is handled, so holding the back key does not repeat it.
		// The result matches the back button's result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if(adapter!=null){
				intent.putExtra("isChangeAudio",adapter.isChangeAudio);
			}
			setResult(103,intent );
			finish();
		}
		return super.onKeyDown(keyCode, event);
	};

	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topicdetailback:
			Intent intent = new Intent();
			if(adapter!=null){
				intent.putExtra("isChangeAudio",adapter.isChangeAudio);
			}
			setResult(103,intent );
			finish();
			break;
		}
	}
}
