/*
 * Lists the device's MP3, AMR and WAV files from the MediaStore audio table, narrows the list by
 * file name as the user types, and hands the chosen file on to AudioSendPublishActivity. onCreate
 * reads the circle, topic and square extras, wires the views, binds the adapter to matchedAudios
 * and loads every match into allAudios. filterAudios rebuilds matchedAudios from allAudios in
 * place and refreshes the adapter. contentLayout is swapped in over the list to show a loading or
 * no-data placeholder. The adapter also gets this activity's handler.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.NativeAudioAdapter;
import com.galvivan.bean.Square;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.NativeAudio;
import com.galvivan.library.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 本地音频文件显示，通过系统的 MediaStore 数据库表来搜索。
 *
 */
public class NativeAudioShowActivity extends Activity implements android.view.View.OnClickListener {

	
	
	/**
	 * 列表
	 */
	private ListView listView;
	
	/**
	 * 上个页面传递过来的数据
	 */
	private Intent intent;
	
	/**
	 * 搜索框
	 */
	EditText searchEditText;
	
	/**
	 * 刷新按钮
	 */
	private Button startRefurbishButton;
	
	
	/**
	 * 返回按钮
	 */
	private Button backButton;
	/**
	 * 数据加载容器
	 */
	private RelativeLayout contentLayout;
	
	/**
	 * 数据加载条
	 */
	private View loadingLayout;
	
	/**
	 * 数据空提示
	 */
	private View noDataLayout;
	
	/**
	 * 加载条
	 */
	LoadingDialog loadingView;
	
	/**
	 * 表示上个页面传递过来的圈子信息
	 */
	private GroupInfo circle;
	
	
	/**
	 * 表示上个页面传递过来的广场信息
	 */
	private Square square;
	
	/**
	 * 表示上个页面传递过来的话题信息
	 */
	private Serializable topic;
	
	/**
	 * 音频列表展示适配器
	 */
	NativeAudioAdapter audioAdapter;
	
	/**
	 * 第一个请求码
	 */
	private final int firstRequestCode = 222;
	
	/**
	 * 第二个请求码
	 */
	private final int secondRequestCode = 333;
	
	/**
	 * 缓存加载所有本地音频文件的实体序列
	 */
	ArrayList allAudios = new ArrayList();
	
	/**
	 * 存储过滤后的音频文件。
	 */
	ArrayList matchedAudios = new ArrayList();
	
	/**
	 * 发送按钮。
	 */
	Button publishButton;
	
	/**
	 * 当前用户选择的音频实体对象。
	 */
	NativeAudio selectedAudio = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or those lookups find no
		// views.
		setContentView(R.layout.nativeaudioshow_main);
		intent = this.getIntent();
		circle = (GroupInfo)intent.getSerializableExtra("circle");
		topic = intent.getSerializableExtra("topic");
		square = (Square)intent.getSerializableExtra("square");
		startRefurbishButton = this.findViewById(R.id.btn_startrefurbishbtn);
		startRefurbishButton.setOnClickListener(this);
		contentLayout = this.findViewById(R.id.nativeaudiosparelayout);

		publishButton = this.findViewById(R.id.btn_nativeaudiopublish);
		searchEditText = this.findViewById(R.id.et_serchkeyet);
		searchEditText.addTextChangedListener(new SearchTextWatcher());		
		publishButton.setOnClickListener(this);
		listView = this.findViewById(R.id.lv_nativeaudiolistview);	
		backButton = this.findViewById(R.id.btn_nativeaudioback);
		backButton.setOnClickListener(this);
		
		// The adapter keeps this very list, so later code must change matchedAudios in place and
		// then notify the adapter, never assign a new list.
		audioAdapter = new NativeAudioAdapter(this,matchedAudios);
		listView.setAdapter(audioAdapter);
		
		// The handler field is set when the activity object is built, before onCreate runs, so it
		// is not null here.
		audioAdapter.setHandler(handler);
		// The MediaStore query runs on the main thread during creation.
		loadAudioFiles();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 显示加载信息
	 */
	public void showLoading() {
		// Hides the list and clears the container so that only one placeholder is shown at a time.
		if(listView.getVisibility() == View.VISIBLE) listView.setVisibility(View.GONE);
		if(contentLayout.getVisibility() == View.GONE) contentLayout.setVisibility(View.VISIBLE);
		contentLayout.removeAllViews();
		// The loading view is inflated once and reused. removeAllViews above detaches it first, so
		// adding it again does not clash with an old parent.
		if(loadingLayout == null) {
			loadingLayout = LayoutInflater.from(this).inflate(R.layout.loading_public_roll, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			loadingLayout.setLayoutParams(lp);
		}
		contentLayout.addView(loadingLayout);
	}
	
	/**
	 * 显示没有数据
	 */
	public void showNoData() {
		if(listView.getVisibility() == View.VISIBLE) listView.setVisibility(View.GONE);
		if(contentLayout.getVisibility() == View.GONE) contentLayout.setVisibility(View.VISIBLE);
		contentLayout.removeAllViews();
		// Inflated once, the same way as the loading view, with its message text set only on that
		// first inflation.
		if(noDataLayout == null) {
			noDataLayout = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView t = noDataLayout.findViewById(R.id.tv_msgtext);
			t.setText("没有找到相关信息！");
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataLayout.setLayoutParams(lp);
		}
		contentLayout.addView(noDataLayout);
	}
	
	private Handler handler = new NativeAudioShowHandler(this);
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_startrefurbishbtn:
			// A rescan can be slow, so it asks first. The listener is given the dialog so that it
			// can act on it when confirmed.
			ConfirmDialog tipDialog = new ConfirmDialog(this);
			tipDialog.setTitle("提示");
			tipDialog.setMessage("存储空间越大则耗时越长,可能需要十几秒,还要继续执行搜索么？");
			tipDialog.setOnConfirmListener(new RefreshConfirmListener(this, tipDialog));
			tipDialog.show();
			break;
		case R.id.btn_nativeaudiopublish:
			// With no selection, or a selection that has no path, the tap does nothing.
			if(selectedAudio == null || selectedAudio.getPath() == null) return; 
			//判断文件是否存在
			File audioFile = new File(selectedAudio.getPath());
			if(!audioFile.exists()) {
				ToastUtil.show(this, "抱歉,该音频文件不存在!");
				return;
			}
			// MediaStore duration is in milliseconds and is cut down to whole seconds, for example
			// 95500 becomes 95.
			int audioLength = (int) (selectedAudio.getDuration() / 1000);
			// Stops any preview playback in the list before leaving the page.
			audioAdapter.stopPlayback();
			intent = new Intent();
			intent.putExtra("audioPath", selectedAudio.getPath());
			intent.putExtra("audio_length", audioLength);
			// The publish name follows the MIME type. Any other type, including audio/mpeg, falls
			// back to a.mp3.
			if("audio/x-wav".equals(selectedAudio.getMimeType())){
				intent.putExtra("publish_name", "a.wav");
			} else if("audio/amr".equals(selectedAudio.getMimeType())) {
				intent.putExtra("publish_name", "a.amr");
			} else {
				intent.putExtra("publish_name", "a.mp3");
			}
			// Only the context extras this page was given are passed on.
			if(circle!=null)
				intent.putExtra("circle", circle);
			if(topic!=null)
				intent.putExtra("topic", topic);
			if(square!=null)
				intent.putExtra("square", square);

			intent.putExtra("audioType", selectedAudio.getMimeType());
			intent.putExtra("from", "nativeAudioShow");
			intent.setClass(this, AudioSendPublishActivity.class);
			this.startActivity(intent);
			break;
		case R.id.btn_nativeaudioback:
			this.finish();
			break;
		}
	}

	
	/**
	 * 加载手机上面的音频文件
	 */
	final void loadAudioFiles() {
		// Empties the cache so a reload does not add duplicates.
		if(allAudios.size() > 0) allAudios.clear();
		// The column indexes read below (1 to 8) depend on this projection order. Only the three
		// MIME types are kept, newest _id first.
		Cursor cursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,new String[]{"_id","_display_name","title","duration","artist","album","mime_type","_size","_data"},
				"mime_type=? or mime_type=? or mime_type=? ",new String[]{"audio/mpeg","audio/amr","audio/x-wav"},"_id DESC");
		
		if (cursor.moveToFirst()) {
			do {
				NativeAudio record = new NativeAudio();
				record.setFileName(cursor.getString(1));
				record.setTitle(cursor.getString(2));
				record.setDuration(cursor.getInt(3));
				// MediaStore's placeholder artist text is swapped for a localized one.
				if("<unknown>".equals(cursor.getString(4))){
					record.setSinger("<未知>");
				} else {
					record.setSinger(cursor.getString(4));
				}
				
				record.setAlbum(cursor.getString(5));
				// The MIME type is trimmed so that exact string comparisons on it match.
				record.setType(cursor.getString(6).trim());
				// getInt cannot tell a null column from zero, so the string read serves as the
				// null test.
				if(cursor.getString(7) != null) {
					// NativeAudio formats the size for display.
					record.setSize(cursor.getInt(7));
				}
				if(cursor.getString(8) != null) {
					record.setFileUrl(cursor.getString(8));
				}
				allAudios.add(record);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// With nothing found, only a toast is shown and the views are left as they were.
		if(allAudios.size() == 0) {
			Toast.makeText(this, "抱歉,没有找到相关音频文件,请点击刷新试试!", Toast.LENGTH_SHORT).show();
		} else {
			if(listView.getVisibility() == View.GONE) listView.setVisibility(View.VISIBLE);
			if(contentLayout.getVisibility() == View.VISIBLE) contentLayout.setVisibility(View.GONE);
			// The list is filled here, and then filterAudios applies any search key already typed.
			matchedAudios.addAll(allAudios);
			audioAdapter.notifyDataSetChanged();
			filterAudios();
		}
	}
	
	/**
	 * 
	 *过滤与关键字匹配的音频文件
	 *
	 */
	public void filterAudios() {
		// If nothing has been loaded, whatever view is showing stays as it is.
		if(allAudios.size() == 0) return;
		String key = searchEditText.getText().toString().trim();
		// An empty or all-space key restores the full list.
		if(key == null || key.length() <= 0) {
			if(listView.getVisibility() == View.GONE) listView.setVisibility(View.VISIBLE);
			if(contentLayout.getVisibility() == View.VISIBLE) contentLayout.setVisibility(View.GONE);
			matchedAudios.clear();
			matchedAudios.addAll(allAudios);
			audioAdapter.notifyDataSetChanged();
			return;
		}
		
		if(matchedAudios.size() > 0){if(matchedAudios.size() > 0) matchedAudios.clear();}
		for (final Iterator it = allAudios.iterator(); it.hasNext();) {
			NativeAudio audioInfo = (NativeAudio)it.next();
			// A case-sensitive substring match on the file name. For example, the key "song"
			// matches "my_song.mp3" but not "Song.mp3".
			if(audioInfo.getFileName() != null && audioInfo.getFileName().indexOf(key) != -1) {
				matchedAudios.add(audioInfo);
			}
		}
		// With no matches, the list is swapped for the no-data placeholder.
		if(matchedAudios.size() == 0) {
			showNoData();
		} else {
			if(listView.getVisibility() == View.GONE) listView.setVisibility(View.VISIBLE);
			if(contentLayout.getVisibility() == View.VISIBLE) contentLayout.setVisibility(View.GONE);
		}
		audioAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Below 1 MiB the size is given in KB, otherwise in M, with at most two decimals and no
	 * trailing zeros. For example, 524288 gives 512KB and 1572864 gives 1.5M.
	 */
	public String formatSize(long bytes) {
		String result  = "";
		DecimalFormat df = new DecimalFormat("###.##");
		float saveResult;
		saveResult = 1024 * 1024;
		if( ( (bytes / saveResult) ) < 1){
			Float f = new Float(bytes / 1024.0f);
			result = String.valueOf(df.format(f.doubleValue())) +"KB";
		}else{
			Float f = new Float(bytes / saveResult);
			result = String.valueOf(df.format(f.doubleValue())) + "M";
		}
		return result;
	}
	
	/**
	 * Activity销毁时释放适配器和加载器
	 */
	@Override
	protected void onDestroy() {
		// Playback is stopped and any exception from it is swallowed, so super.onDestroy still
		// runs.
		try {
			if(audioAdapter != null) {
				audioAdapter.stopPlayback();
			}
		} catch(Exception e) {
			
		}
		super.onDestroy();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	};
	
	/**
	 * 
	 * 搜索文本输入框的Watcher
	 *
	 */
	class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			// Runs the filter again after every edit, so the list follows each keystroke.
			filterAudios();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	
}
