/*
 * Lets the user choose which of an album's audios to download. The album and its audio list arrive
 * as intent extras, as AlbumDetailsActivity sends them. markDownloadedAudios unchecks every item
 * and flags those already stored according to AudioDao, and selectedCount drives the label and
 * look of the start button. Starting a download shows a dialog, records the album through AlbumDao
 * and runs DownloadStartThread. onResume resets the marks, the count and the button each time the
 * screen comes back.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.DownLoadManageActivity;
import com.melrorio.galvivan.adapters.DownloadSelectAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.DownLoadAudioService;
import com.galvivan.db.AlbumDao;
import com.melrorio.galvivan.storage.AudioDao;
import com.galvivan.customview.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * 专辑下载选择UI
 */
public class AlbumDownLoadSelectActivity extends Activity implements View.OnClickListener{

	 private Album album;
	 Intent intent;
	 private ListView listView;
	 
	 ArrayList audios = new ArrayList();
	 /**
	  * Number of audios chosen; updateStartButton shows it and clamps negative values to 0, and
	  * onResume resets it.
	  */
	 int selectedCount;
	 LoadingDialog loadingDialog;
	 private AppApplication app;
	 private Button selectAllButton;
	 private Button backButton;
	 private Button startDownloadButton;
	 private RelativeLayout downloadNumLayout;  //待下载
	 private TextView downloadNumText;
	 DownloadSelectAdapter adapter;
	 /**
	  * Sequence number appended by generateTaskId, so ids made within the same second still
	  * differ.
	  */
	 private int fileNameSeq;
	 /**
	  * Tracks which state the select-all button is in; each press flips it.
	  */
	 private boolean allSelected = false;  //是否全选标识
	 private final int msgLoadAudios = 1;  //加载音频
	 private final int msgSelectAll = 2;  //全选
	 private final int msgDownloadStart = 3;  //下载开始
	 private final int msgFinish = 4;  //加载完毕	  
	 private final int msgRefresh =5;  //刷新
	 /**
	  * Created at construction, so markDownloadedAudios can already post a refresh while onCreate
	  * runs.
	  */
	 Handler handler = new DownloadSelectHandler(this);
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.albumdownloadselect_main);
		loadingDialog = new LoadingDialog(this);  //加载界面
		app = (AppApplication) getApplication();	
		intent = getIntent();
		// Replaces the field's empty list with the one sent in the intent. markDownloadedAudios
		// must run after this, since it walks that list.
		audios=(ArrayList) intent.getSerializableExtra("albumAudios");
		album=(Album) intent.getSerializableExtra("album");
		markDownloadedAudios(); //标记那些已经下载了
		backButton=findViewById(R.id.btn_albumselectback);
		backButton.setOnClickListener(this);
		downloadNumLayout=findViewById(R.id.layout_downloadnumhint);
		downloadNumLayout.setOnClickListener(this);
		downloadNumText=findViewById(R.id.tv_downloadnum);
		// Number of items currently in the download service's list.
		downloadNumText.setText(DownLoadAudioService.downLoadingList.size()+"");
		listView=findViewById(R.id.lv_downalbumaudioselectlv);
		selectAllButton=findViewById(R.id.btn_checkselectall);
		selectAllButton.setOnClickListener(this);
		startDownloadButton=findViewById(R.id.btn_downloadstart);
		startDownloadButton.setOnClickListener(this);
		
		adapter = new DownloadSelectAdapter(this, audios,handler);
		listView.setAdapter(adapter);
		super.onCreate(savedInstanceState);		
	}

	/**
	 * 监听事件绑定
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
			case R.id.btn_albumselectback:
				finish();
				break;
		
			case R.id.layout_downloadnumhint:
				intent=new Intent();
				intent.setClass(this, DownLoadManageActivity.class);   //跳转到下载管理
				startActivity(intent);
				break;
			
			case R.id.btn_checkselectall:
				// Each press sets every item's check state the same way and switches the button's
				// text and colour.
				if(allSelected == false) {
					for(AudioItem audio : (ArrayList<AudioItem>)audios) {
						audio.setChecked(true);
					}
					allSelected = true;
					selectAllButton.setText("取消全部");
					selectAllButton.setTextColor(getResources().getColor(R.color.text_lblack_999999));
					selectedCount = 0;
					for(AudioItem audio : (ArrayList<AudioItem>)audios) {
						if(!audio.isChecked()){
							selectedCount ++;
						}
					}
					updateStartButton();
				} else {
					for(AudioItem audio : (ArrayList<AudioItem>)audios) {
						audio.setChecked(false);
					}
					allSelected = false;
					selectAllButton.setText("选择全部");
					selectAllButton.setTextColor(getResources().getColor(R.color.text_mblack_666666));
					for(AudioItem audio : (ArrayList<AudioItem>)audios) {
						if(!audio.isChecked()){
							selectedCount --;
						}
					}
					updateStartButton();
				}
				adapter.notifyDataSetChanged();
				break;
			
			case R.id.btn_downloadstart:    //开始下载 
				// Nothing starts while no audio is selected.
				if(selectedCount!=0){
					startDownload();
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * 显示已下载的音频标记
	 */
	private void markDownloadedAudios() {
		AudioDao audioDao = new AudioDao(this);
		Map downloaded = audioDao.getDownloadedIds();
		// Each item is unchecked, and marked downloaded when its audio id has a non-null entry in
		// the map from AudioDao.
		for(AudioItem audio : (ArrayList<AudioItem>)audios) {
			audio.setChecked(false);
			if(downloaded.get(audio.getAudioId())!=null) {
				audio.setDownloaded(true);
			} else {
				audio.setDownloaded(false);
			}
		}
		if(handler!=null) {
			handler.sendEmptyMessage(msgRefresh);
		}
	}
	
	final void updateStartButton() {
		// A positive count goes into the label in brackets, e.g. 3 gives (3), with the red style.
		// Zero or a negative count is reset to 0 and the plain label is shown.
		if(selectedCount>0){
			startDownloadButton.setText("开始下载 ("+selectedCount+")");
			startDownloadButton.setTextColor(getResources().getColor(R.color.text_mred_fa5826));
			startDownloadButton.setBackgroundResource(R.drawable.bg_downloadaudioselect_redborder);
		} else {
			selectedCount=0;
			startDownloadButton.setText("开始下载");
			startDownloadButton.setTextColor(getResources().getColor(R.color.text_lblack_999999));
			startDownloadButton.setBackgroundResource(R.drawable.bg_downloadaudioselect_greenborder);
		}
	}
	
	/**
	 * 开始下載
	 */
	private void startDownload() {
		if(loadingDialog!=null) {
			loadingDialog.setMessage("正在添加到下载");
			loadingDialog.show();
		}
		// The counter is raised before the work runs, e.g. 4 already in the service list plus 3
		// selected shows 7.
		downloadNumText.setText((DownLoadAudioService.downLoadingList.size()+selectedCount)+"");  //给下载数量TextView赋值
		AlbumDao albumDao = new AlbumDao(this);
		// A new album record with status 0 and type 0 is inserted before the download thread
		// starts.
		com.galvivan.entity.Album album_db = new com.galvivan.entity.Album();  //更新专辑数据库
		album_db.setHeadImage(album.getHeadImage());
		album_db.setAlbumId(album.getId());
		album_db.setName(album.getName());
		album_db.setStatus(0);    //状态
		album_db.setType(0);
		albumDao.insert(album_db);
		
		DownloadStartThread thread = new DownloadStartThread(this);
		thread.start();
	}
	
	final String generateTaskId() {   		 //生成任务id
		// Joins year, zero-based Calendar month, day, hour, minute and second without padding,
		// then the sequence number, under AppApplication.downCacheDir. The first two calls in one
		// second end in 0 and 1.
		Calendar calendar = Calendar.getInstance();
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinut = calendar.get(Calendar.MINUTE);
		int mSecond = calendar.get(Calendar.SECOND);
		String fileName = mYear + "" + mMonth + "" + mDay + "" + mHour + "" + mMinut + "" + mSecond + "" + fileNameSeq;
		fileNameSeq++;
		fileName = AppApplication.downCacheDir  + fileName;
		return fileName;
	}
	

	@Override
	protected void onResume() {
		// Coming back refreshes the download count and re-marks stored audios, which also unchecks
		// all. The selection is then zeroed so the button matches.
		downloadNumText.setText(DownLoadAudioService.downLoadingList.size()+"");  //更新
		markDownloadedAudios();
		selectedCount = 0;
		updateStartButton();   //为开始下载button
		if(adapter!=null) adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
