/*
 * Lets the user publish a recorded audio with a text sign, up to three picked photos, up to three
 * topics and a visibility choice of public, private or one circle. onCreate reads the audio path,
 * record time, PCM path and result, and an optional circle, topic or square context from the
 * launching intent; any of these contexts presets topics or flags and disables the type selector.
 * UI refreshes such as the circle list and picture slots are requested by posting message codes to
 * the shared handler. Circle loading, PCM upload and audio upload run on separate thread objects
 * that receive this activity. Submitting goes to submitToSquare when a square was passed,
 * otherwise to submitAudio, and both show a dimming progress popup that setUploadProgress
 * advances.
 */
package com.melrorio.galvivan.activities;

import org.jaudiotagger.audio.AudioFileIO;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.CircleInfo;
import com.galvivan.bean.Square;
import com.melrorio.galvivan.models.TopicInfo;
import com.melrorio.galvivan.utils.AppManager;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.AudioPublishUploadProgressView;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.melrorio.galvivan.view.ScorllViewListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 发布页面Java类
 */
public class AudioPublishActivity extends Activity implements View.OnClickListener  {
	/**
	 * Prefilled from pcmResult when that is longer than 6 characters; if still empty at submit
	 * time it is filled with a generated sign so the published text is never blank.
	 */
	EditText signEditText;       //说说输入框

	private RelativeLayout typeLayout;   //公开、私密、圈子布局
	private RelativeLayout publicLayout; //公开布局
	private RelativeLayout privateLayout;//私密布局
	private RelativeLayout circleLayout; //圈子布局
	TextView selectResultText;           //选择结果Text
	ScorllViewListView circleListView;  //圈子列表

	private ImageView pic1View;          //照片1View
	private ImageView pic2View;          //照片2View
	private ImageView pic3View;          //照片3View
	private ImageView pic1DeleteView;    //照片1删除Icon
	private ImageView pic2DeleteView;    //照片2删除Icon
	private ImageView pic3DeleteView;    //照片3删除Icon
	private ImageLoader imageLoader;
	
	Intent intent;
	private ImageView publicSelected;    
	private ImageView privateSelected;	
	private ImageView circleSelected;	 
	
	/**
	 * Binds the shared circles list to circleListView. Each row's layout carries its position as a
	 * tag, so one listener serves all rows, and the row whose circle equals selectedCircle shows
	 * the selected icon.
	 */
	class CircleAdapter extends BaseAdapter{ 
		class CircleItemClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				// The tag is the row position set in getView, so it indexes circles directly.
				int index = (Integer) v.getTag();
				// Tapping the circle that is already selected changes nothing, but the refresh is
				// still posted; picking a different one switches publishType to 2 (circle).
				if (!circles.get(index).equals(selectedCircle)) {
					selectedCircle = (CircleInfo) circles.get(index);
					publishType = 2;
				}
				
				if (handler!=null) {
					handler.sendEmptyMessage(msgCircleList);
				}
				
			}
			
		}
		
		/**
		 * One listener instance shared by every row; the clicked row is identified only through
		 * its tag.
		 */
		private CircleItemClickListener clickListener = new CircleItemClickListener();
		
		public CircleAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return circles.size();
		}

		@Override
		public Object getItem(int position) {
			return circles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CircleViewHolder holder;
			// Row views are recycled; the holder saves repeated findViewById calls on reuse.
			if (convertView == null) {
				holder = new CircleViewHolder();
				convertView = LayoutInflater.from(AudioPublishActivity.this).inflate(R.layout.itemview_audiopublish_publishcircle, null);
				holder.layout = convertView.findViewById(R.id.layout_publishcircletype);
				holder.selectIcon = convertView.findViewById(R.id.iv_circleselect);
				holder.nameText = convertView.findViewById(R.id.tv_circlename);
				holder.signText = convertView.findViewById(R.id.tv_circlesign);
				
				convertView.setTag(holder);
			}else{
				holder = (CircleViewHolder) convertView.getTag();
			}
			
			// Reset to unselected on every bind because a recycled view still shows the icon of
			// the row it last displayed.
			holder.selectIcon.setImageResource(R.drawable.icon_audiopubish_choose_unselect);
			holder.layout.setTag(position);
			holder.layout.setOnClickListener(clickListener);
			holder.nameText.setText(((CircleInfo) circles.get(position)).getName());
			holder.signText.setText(((CircleInfo) circles.get(position)).getSign());
			if (circles.get(position).equals(selectedCircle)) {
				holder.selectIcon.setImageResource(R.drawable.icon_audiopubish_choose_select);
			}
			
			return convertView;
		}
		
		private class CircleViewHolder{
			private ImageView selectIcon; //选择图标
			private TextView nameText;    //圈子名称
			private TextView signText;    //圈子签名
			private RelativeLayout layout;//圈子条目布局
		}
		
	}

	Dialog editTopicDialog;   //编辑话题Dialog
	private TextView topic1Text; //话题1
	private TextView topic2Text; //话题2
	private TextView topic3Text; //话题3
	/**
	 * 0 means no length was passed; submitToSquare then reads the length from the audio file.
	 */
	int recordTime;
	PopupWindow uploadPopup;
	private AudioPublishUploadProgressView uploadProgressView;
	private TextView uploadHintText;
	
	/**
	 * Stays null until circles are loaded; a tap on the circle row calls loadCircles while it is
	 * null or empty.
	 */
	ArrayList circles = null;
	/**
	 * Picture file paths; refreshPicViews draws up to three of them into the three slots in list
	 * order.
	 */
	ArrayList selectedPics = new ArrayList();//已选择的照片
	ArrayList topics = new ArrayList();   //话题
	CircleInfo circle;
	TopicInfo topic;
	Square square;
	CircleInfo selectedCircle;
	CircleAdapter circleAdapter = null;
	/**
	 * -1 means nothing chosen, 0 public, 1 private, 2 circle; refreshTypeSelection ticks the
	 * matching icon and submitAudio turns it into the upload flags.
	 */
	private int publishType = -1;
	private final int codeOne = 1;
	private final int codeTwo = 2;
	/**
	 * Message codes posted to handler; requestAlbum is also the request code used to start the
	 * album picker.
	 */
	private final int msgCircleList = 3; 
	private final int requestAlbum = 4;
	private final int msgRefreshPics = 5;
	private final int msgSix = 6;
	private final int msgSeven = 7;
	private final int recordingCode = 119;
	private final int requestCode = 44;
	LoadingDialog loadingDialog;
	String audioPath;
	private String pcmPath;
	String pcmResult;
	String signText;
	String selectedTopicText;
	/**
	 * Set to true just before UploadThread starts; while true, the submit button does nothing.
	 */
	boolean uploading;
	String audioTitle;
	NetworkHelper networkHelper = new NetworkHelper(this);
	String mimeType = "audio/mpeg";
	/**
	 * Upload flags default to public with no circle; a circle passed in the intent overwrites them
	 * in initViews.
	 */
	int circleFlag = 0;
	int publicFlag = 1;
	int circleId = 0;
	
	/**
	 * Posted to for list and picture refreshes and handed to networkHelper before each upload
	 * starts.
	 */
	Handler handler = new PublishHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiopublish_main);
		
		intent=getIntent();
		circle = (CircleInfo) intent.getSerializableExtra("circle");
		topic = (TopicInfo) intent.getSerializableExtra("topic");
		square = (Square) intent.getSerializableExtra("square");
		pcmPath = intent.getStringExtra("pcmPath");
		pcmResult = intent.getStringExtra("pcmResult");
		
		loadingDialog = new LoadingDialog(this);
		
		audioPath = intent.getStringExtra("audioPath");
		recordTime = intent.getIntExtra("recordTime", 0);
		
		imageLoader = new ImageLoader(AudioPublishActivity.this);
		loadingDialog = new LoadingDialog(this);
		
		// initViews must run first because refreshTypeSelection uses the icon views it looks up;
		// with publishType still -1 no icon is shown.
		initViews();
		refreshTypeSelection();
	}
	
	private void initViews(){
		signEditText = findViewById(R.id.et_audiosign);
		// A result longer than 6 characters is used as the sign; otherwise the PCM file, if
		// present, is uploaded by uploadPcm.
		if (pcmResult != null && pcmResult.length() > 6) {
			signEditText.setText(pcmResult);
		}else{
			uploadPcm();
		}
		
		circleListView = findViewById(R.id.lv_publishcircle);
		typeLayout = findViewById(R.id.layout_publishtype);
		typeLayout.setOnClickListener(this);
		Button backButton = findViewById(R.id.btn_audiopublishback);
		backButton.setOnClickListener(this);
		Button submitButton = findViewById(R.id.btn_audiopublishsubmit);
		submitButton.setOnClickListener(this);
		selectResultText = findViewById(R.id.tv_selectresult);
		circleListView = findViewById(R.id.lv_publishcircle);
		
		circleLayout = findViewById(R.id.layout_publishcircle);
		circleLayout.setOnClickListener(this);
		publicLayout = findViewById(R.id.layout_publishtype_public);
		publicLayout.setOnClickListener(this);
		privateLayout = findViewById(R.id.layout_publishtype_private);
		privateLayout.setOnClickListener(this);
		
		topic1Text = findViewById(R.id.tv_topic01);
		topic2Text = findViewById(R.id.tv_topic02);
		topic3Text = findViewById(R.id.tv_topic03);
		
		pic1View = findViewById(R.id.iv_selectpic01);
		pic2View = findViewById(R.id.iv_selectpic02);
		pic3View = findViewById(R.id.iv_selectpic03);
		pic1DeleteView = findViewById(R.id.iv_picdelete01);
		pic2DeleteView = findViewById(R.id.iv_picdelete02);
		pic3DeleteView = findViewById(R.id.iv_picdelete03);
		
		publicSelected = findViewById(R.id.iv_publicselected);		
		privateSelected = findViewById(R.id.iv_privateselected);		
		circleSelected = findViewById(R.id.iv_circleselected);
		
		// A topic context contributes one topic, which also becomes the default text in the topic
		// dialog, and locks the type selector.
		if (topic != null) {
			if (topic.getName()!=null && topic.getName().length() > 0) {
				topics.add(topic.getName());
				refreshTopicViews();
				typeLayout.setEnabled(false);
				selectedTopicText = topic.getName();
			}
		}
		
		// A circle context sets the flags directly while publishType stays -1, so submitAudio's
		// default branch keeps these values and no type icon is ticked.
		if (circle != null) {
			circleId = circle.getId();
			publicFlag = 0;
			circleFlag = 1;
			selectResultText.setText("圈子：" + circle.getName());
			typeLayout.setEnabled(false);
		}
		
		// Topic names arrive comma separated and the first three fill the topic slots, e.g.
		// "a,b,c" gives topics [a, b, c]; the full string is kept as the dialog's default text.
		if (square != null) {
			String[] t = square.getTopicNames().split(",");
			for (int i = 0; i < 3; i++) {
				topics.add(t[i]);
			}
			selectedTopicText = square.getTopicNames();
			refreshTopicViews();
			typeLayout.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_publishtype:
			ImageView arrowView = findViewById(R.id.iv_publishtypearrow);
			// Expands or collapses the three option rows; collapsing also hides the circle list so
			// it does not stay open without its rows.
			if (publicLayout.getVisibility() == View.GONE) {
				publicLayout.setVisibility(View.VISIBLE);
				privateLayout.setVisibility(View.VISIBLE);
				circleLayout.setVisibility(View.VISIBLE);
				arrowView.setImageResource(R.drawable.icon_audiopublish_arrow_top);
			}else{
				publicLayout.setVisibility(View.GONE);
				privateLayout.setVisibility(View.GONE);
				circleLayout.setVisibility(View.GONE);
				circleListView.setVisibility(View.GONE);
				arrowView.setImageResource(R.drawable.icon_audiopublish_arrow_down);
			}
			break;
		case R.id.layout_publishtype_public:
			// Choosing public or private clears selectedCircle, so no circle row stays ticked and
			// a later circle tap counts as a new choice.
			publishType = 0;
			selectedCircle = null;
			selectResultText.setText("公开");
			refreshTypeSelection();
			break;
		case R.id.layout_publishtype_private:
			publishType = 1;
			selectedCircle = null;
			selectResultText.setText("私密");
			refreshTypeSelection();
			break;
		case R.id.layout_publishcircle:
			// The first tap loads circles instead of toggling; the list only toggles once circles
			// holds data.
			if (circles == null || circles.isEmpty()) {
				loadCircles();
			}else{
				ImageView circleArrowView = findViewById(R.id.iv_publishcirclearrow);
				if (circleListView.getVisibility() == View.GONE) {
					circleListView.setVisibility(View.VISIBLE);
					circleArrowView.setImageResource(R.drawable.icon_audiopublish_arrow_down);
				}else{
					circleListView.setVisibility(View.GONE);
					circleArrowView.setImageResource(R.drawable.icon_audiopublish_arrow_top);
				}
			}
			break;
		case R.id.btn_audiopublishback:
			finish();
			break;
		case R.id.btn_audiopublishsubmit:
			hideKeyboard(false);
			// Repeated taps during an audio upload are ignored; a square context uses the square
			// API instead of UploadThread.
			if (!uploading) {
				if (square != null) {
					submitToSquare();
				}else {
					submitAudio();
				}
			}
			break;
		default:
			break;
		}
	}
	
	public void onClick_Event(View v) {
		switch (v.getId()) {
		case R.id.iv_selectpic01:
		case R.id.iv_selectpic02:
		case R.id.iv_selectpic03:
		case R.id.ibtn_selectphotoalbum:
			// The current selection is passed so the album screen can start from it; the returned
			// list arrives in onActivityResult.
			intent = new Intent();
			intent.setClass(AudioPublishActivity.this, PhotoAlbumChoosePictureActivity.class);
			intent.putStringArrayListExtra("selectPicList", selectedPics);
			startActivityForResult(intent, requestAlbum);
			break;
		case R.id.iv_picdelete01:
			// Removing index 0 shifts later paths down, so after the refresh the remaining
			// pictures fill the slots from the first one. The guard skips removal when the slot is
			// empty, but the refresh is still posted.
			if (selectedPics.size() > 0) {
				selectedPics.remove(0);
			}
			if (handler != null) {
				handler.sendEmptyMessage(msgRefreshPics);
			}
			break;
		case R.id.iv_picdelete02:
			if (selectedPics.size() > 1) {
				selectedPics.remove(1);
			}
			if (handler != null) {
				handler.sendEmptyMessage(msgRefreshPics);
			}
			break;
		case R.id.iv_picdelete03:
			if (selectedPics.size() > 2) {
				selectedPics.remove(2);
			}
			if (handler != null) {
				handler.sendEmptyMessage(msgRefreshPics);
			}
			break;
		case R.id.ibtn_edittopic:
			showEditTopicDialog();
			break;
		case R.id.tv_topic01:
			// A topic tap opens the editor only when that slot holds a topic, so
			// showEditTopicDialogAt never indexes past the list.
			if (!topics.isEmpty()) {
				showEditTopicDialogAt(0);
			}
			break;
		case R.id.tv_topic02:
			if (topics.size() >= 2) {
				showEditTopicDialogAt(1);
			}
			break;
		case R.id.tv_topic03:
			if (topics.size() >= 3) {
				showEditTopicDialogAt(2);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The branch is chosen by the album screen's result code equal to requestAlbum; the
		// request code is not checked. The returned list replaces selectedPics entirely.
		if (resultCode == requestAlbum && data != null) {
			selectedPics = data.getStringArrayListExtra("selectPicList");
			if (handler != null) {
				handler.sendEmptyMessage(msgRefreshPics);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 刷新公开、私密、圈子的选中图标
	 */
	final void refreshTypeSelection(){
		// Hides all three icons, then shows at most one; -1 or any other value leaves all hidden.
		publicSelected.setVisibility(View.INVISIBLE);
		privateSelected.setVisibility(View.INVISIBLE);
		circleSelected.setVisibility(View.INVISIBLE);
		switch (publishType) {
		case 0:
			publicSelected.setVisibility(View.VISIBLE);
			break;
		case 1:
			privateSelected.setVisibility(View.VISIBLE);
			break;
		case 2:
			circleSelected.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新照片
	 */
	final void refreshPicViews(){
		// Slots are reset to the add placeholder first; the slot right after the last picture
		// stays visible as the add button. With one picture: slot 1 shows it plus its delete icon,
		// slot 2 shows the placeholder, slot 3 is hidden.
		pic1View.setImageResource(R.drawable.bg_audiopubish_addphotoalbum);
		pic2View.setImageResource(R.drawable.bg_audiopubish_addphotoalbum);
		pic3View.setImageResource(R.drawable.bg_audiopubish_addphotoalbum);
		pic2View.setVisibility(View.INVISIBLE);
		pic3View.setVisibility(View.INVISIBLE);
		pic1DeleteView.setVisibility(View.INVISIBLE);
		pic2DeleteView.setVisibility(View.INVISIBLE);
		pic3DeleteView.setVisibility(View.INVISIBLE);
		if (selectedPics.size() == 1) {
			// The tag keeps the path shown in that slot.
			pic1View.setTag(selectedPics.get(0));
			imageLoader.display((String)selectedPics.get(0), pic1View, false, false);
			pic1DeleteView.setVisibility(View.VISIBLE);
			pic2View.setVisibility(View.VISIBLE);
		}else if (selectedPics.size() == 2) {
			pic1View.setTag(selectedPics.get(0));
			imageLoader.display((String)selectedPics.get(0), pic1View, false, false);
			pic1DeleteView.setVisibility(View.VISIBLE);
			pic2View.setVisibility(View.VISIBLE);
			
			pic2View.setTag(selectedPics.get(1));
			imageLoader.display((String)selectedPics.get(1), pic2View, false, false);
			pic2DeleteView.setVisibility(View.VISIBLE);
			pic3View.setVisibility(View.VISIBLE);
		}else if (selectedPics.size() == 3) {
			pic1View.setTag(selectedPics.get(0));
			imageLoader.display((String)selectedPics.get(0), pic1View, false, false);
			pic1DeleteView.setVisibility(View.VISIBLE);
			pic2View.setVisibility(View.VISIBLE);
			
			pic2View.setTag(selectedPics.get(1));
			imageLoader.display((String)selectedPics.get(1), pic2View, false, false);
			pic2DeleteView.setVisibility(View.VISIBLE);
			pic3View.setVisibility(View.VISIBLE);
			
			pic3View.setTag(selectedPics.get(2));
			imageLoader.display((String)selectedPics.get(2), pic3View, false, false);
			pic3DeleteView.setVisibility(View.VISIBLE);
		}
	}
	
	final void refreshTopicViews(){
		// Each topic is shown wrapped in '#', e.g. "music" becomes "#music#"; sizes above three
		// hit the default branch and leave the views unchanged.
		switch (topics.size()) {
		case 0:
			topic1Text.setVisibility(View.INVISIBLE);
			topic2Text.setVisibility(View.INVISIBLE);
			topic3Text.setVisibility(View.INVISIBLE);
			break;
		case 1:
			topic1Text.setVisibility(View.VISIBLE);
			topic1Text.setText("#" + topics.get(0) + "#");
			topic2Text.setVisibility(View.INVISIBLE);
			topic3Text.setVisibility(View.INVISIBLE);
			break;
		case 2:
			topic1Text.setVisibility(View.VISIBLE);
			topic1Text.setText("#" + topics.get(0) + "#");
			topic2Text.setVisibility(View.VISIBLE);
			topic2Text.setText("#" + topics.get(1) + "#");
			topic3Text.setVisibility(View.INVISIBLE);
			break;
		case 3:
			topic1Text.setVisibility(View.VISIBLE);
			topic1Text.setText("#" + topics.get(0) + "#");
			topic2Text.setVisibility(View.VISIBLE);
			topic2Text.setText("#" + topics.get(1) + "#");
			topic3Text.setVisibility(View.VISIBLE);
			topic3Text.setText("#" + topics.get(2) + "#");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示编辑话题Dialog
	 */
	private void showEditTopicDialog(){
		// Builds a fresh dialog on each call and replaces the editTopicDialog reference; the input
		// starts with selectedTopicText, and the confirm listener receives the activity and the
		// input view.
		final View view = getLayoutInflater().inflate(R.layout.popwin_audiopublish_edittopic, null);
		editTopicDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		editTopicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editTopicDialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		editTopicDialog.getWindow().setWindowAnimations(R.style.anim_popup_photoalbum);
		editTopicDialog.setCanceledOnTouchOutside(true);
		
		//关闭Dialog
		ImageView closeButton = view.findViewById(R.id.iv_popwinclose);
		closeButton.setOnClickListener(new CloseTopicDialogListener(this));
		
		//编辑话题
		final EditText topicInputText = view.findViewById(R.id.et_inputtopic);
		//确定按钮
		Button confirmButton =  view.findViewById(R.id.btn_popwinconfirm);
		confirmButton.setOnClickListener(new ConfirmTopicListener(this, topicInputText));
		topicInputText.setText(selectedTopicText);
		editTopicDialog.show();
	}
	
	/**
	 * Same layout as showEditTopicDialog, retitled for editing the single topic at index, which
	 * the caller has already checked exists.
	 */
	private void showEditTopicDialogAt(int index){
		final View view = getLayoutInflater().inflate(R.layout.popwin_audiopublish_edittopic, null);
		editTopicDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		editTopicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editTopicDialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		editTopicDialog.getWindow().setWindowAnimations(R.style.anim_popup_photoalbum);
		editTopicDialog.setCanceledOnTouchOutside(true);
		
		TextView titleText = view.findViewById(R.id.textView1);
		titleText.setText("修改话题");
		
		TextView hintText = view.findViewById(R.id.TextView01);
		hintText.setText("最多支持10个字符");
		
		//关闭Dialog
		ImageView closeButton = view.findViewById(R.id.iv_popwinclose);
		closeButton.setOnClickListener(new CloseEditTopicListener(this));
		
		//编辑话题
		final EditText topicInputText = view.findViewById(R.id.et_inputtopic);
		topicInputText.setText((String)topics.get(index));
		topicInputText.setMaxEms(10);
		//确定按钮
		Button confirmButton =  view.findViewById(R.id.btn_popwinconfirm);
		// The index goes to the listener so the confirmed text can be tied to that topic entry.
		confirmButton.setOnClickListener(new ConfirmEditTopicListener(this, topicInputText, index));
		editTopicDialog.show();
	}
	
	/**
	 * 按发布类型设置参数，显示上传进度并启动上传线程
	 */
	final void submitAudio(){
		// Does nothing when no audio path was passed.
		if (audioPath != null) {
			if (TextUtils.isEmpty(signEditText.getText())) {
				// The default sign is the user's nickname, the current time as year-month-day
				// hour:minute and a fixed suffix; it is written back to the input so the user sees
				// it.
				SimpleDateFormat sdf  = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");  
				signText = AppApplication.currentUser.getNickName() + " " + sdf.format(new Date()) + " " + "发布声音";
				signEditText.setText(signText);
			}else{
				signText = signEditText.getText().toString();
			}
			// 0 gives public (circleFlag 0, publicFlag 1, circleId 0), 1 gives private (all 0), 2
			// gives circle (circleFlag 1, publicFlag 0, circleId from selectedCircle if one is
			// set). -1 keeps the values from initViews.
			switch (publishType) {
			case 0:
				circleFlag = 0;
				publicFlag = 1;
				circleId = 0;
				break;
			case 1:
				circleFlag = 0;
				publicFlag = 0;
				circleId = 0;
				break;
			case 2:
				circleFlag = 1;
				publicFlag = 0;
				if (selectedCircle != null) {
					circleId = selectedCircle.getId();
				}
				break;
			default:
				break;
			}
			// networkHelper gets the handler before the thread starts so it is in place for the
			// whole upload.
			if (handler!=null) {
				networkHelper.setHandler(handler);
			}
			showUploadPopup();
			// Set before the thread starts so a second submit tap is already ignored.
			uploading = true;
			new UploadThread(this).start();
		}
	}
	
	// 供同包的监听器和线程调用
	static void access$5100(AudioPublishActivity activity, int percent) {
		activity.setUploadProgress(percent);
	}
	
	static void access$5600(AudioPublishActivity activity, String msg) {
		activity.showRetryDialog(msg);
	}
	
	static String access$5700(AudioPublishActivity activity, HttpURLConnection conn) throws IOException {
		return activity.readResponseBody(conn);
	}
	
	static byte[] access$5800(AudioPublishActivity activity, File file) throws IOException {
		return activity.readFileBytes(file);
	}
	
	/**
	 * The message gets a trailing "!"; the confirm button is labelled retry and its listener
	 * receives both the activity and the dialog.
	 */
	private void showRetryDialog(String msg){
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage(msg + "!");
		dialog.setConfirmText("重试");
		dialog.setOnConfirmListener(new RetryClickListener(this, dialog));
		dialog.show();
	}
	
	/**
	 * 显示上传进度条Pop
	 */
	private void showUploadPopup(){
		// The popup is built once and reused; progress is reset to 0 on every show so a retry
		// starts from an empty bar.
		if (uploadPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.audiouploadprogress, null);
			uploadPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			uploadPopup.setOnDismissListener(new UploadPopupDismissListener());
			uploadProgressView = view.findViewById(R.id.tasks_view);
			uploadHintText = view.findViewById(R.id.tv_uploadhint);
		}
		if (uploadProgressView != null) {
			uploadProgressView.setProgress(0);
		}
		
		// Dims the activity to half alpha; UploadPopupDismissListener restores it when the popup
		// closes.
		setWindowAlpha(0.5f);
		uploadPopup.setFocusable(true);
		uploadPopup.showAtLocation((View) findViewById(R.id.rootlayout), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Prepares the sign and progress popup like submitAudio, but publishes through the square API
	 * with a SubmitCallback instead of starting UploadThread.
	 */
	void submitToSquare(){
		// 没有录音时长时从mp3文件读取
		if (recordTime == 0 && "audio/mpeg".equals(mimeType)) {
			// mimeType is always audio/mpeg here, so only a zero recordTime triggers the read;
			// getAudioDuration returns 0 on failure, leaving recordTime at 0.
			recordTime = getAudioDuration(new File(audioPath));
		}
		if (TextUtils.isEmpty(signEditText.getText())) {
			SimpleDateFormat sdf  = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");  
			signText = AppApplication.currentUser.getNickName() + " " + sdf.format(new Date()) + " " + "发布声音";
			signEditText.setText(signText);
		}else{
			signText = signEditText.getText().toString();
		}
		if (handler!=null) {
			networkHelper.setHandler(handler);
		}
		showUploadPopup();
		AppManager.getInstance().getSquareApi().publish(new SubmitCallback(this));
	}
	
	/**
	 * Alpha applies to the whole activity window: 0.5f while the upload popup shows, 1f after it
	 * closes.
	 */
	public void setWindowAlpha(float f){
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = f;
		this.getWindow().setAttributes(lp);
	}
	
	/**
	 * 设置上传播放器进度条视
	 * @param percent 0~100
	 */
	private void setUploadProgress(int percent){
		// Checked because the views exist only after showUploadPopup has run at least once.
		if (uploadProgressView != null) {
			uploadProgressView.setProgress(percent);
		}
		// At 100 percent the hint changes to a please-wait text while the upload is finished.
		if (percent == 100 && uploadHintText != null) {
			uploadHintText.setText("请稍后...");
		}
	}
	
	/**
	 * 加载圈子列表
	 */
	private void loadCircles(){
		// The loading dialog is shown before the thread starts; this method does not dismiss it.
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在加载");
			loadingDialog.show();
		}
		
		new LoadCirclesThread(this).start();
	}
	
	/**
	 * PCM文件存在时启动上传线程
	 */
	private void uploadPcm(){
		// Silently skips when no path was passed or the file does not exist, leaving the sign
		// input empty.
		if (pcmPath != null) {
			File pcmFile = new File(pcmPath);
			if (pcmFile.exists()) {
				new PcmUploadThread(this, pcmFile).start();
			}
		}
	}
	
	/**
	 * 获取输入流数据
	 * 
	 * @param conn
	 *            打开的连接
	 * @return 流数据，如果状态码为非200返回空字符串
	 * @throws IOException
	 *             if an error occurs
	 */
	private String readResponseBody(HttpURLConnection conn) throws IOException {
		// Any status other than 200 returns "", so callers cannot tell an error from an empty
		// body. Each line terminator becomes '\r', e.g. body "a\nb" returns "a\rb\r"; bytes are
		// decoded with the platform default charset.
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer body = new StringBuffer();
			try {
				String t;
				while ((t = in.readLine()) != null) {
					body.append(t);
					body.append('\r');
				}
			} finally {
				in.close();
			}
			return body.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * 读取一个文件的字节.返回的字节数组的长度等于文件的字节数.
	 * @throws IOException
	 */
	private byte[] readFileBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		// The buffer is sized from the file length, so its length equals the byte count expected.
		byte[] buf = new byte[(int) file.length()];
		int offset = 0, numRead = 0;
		// read may return fewer bytes than asked, so the loop continues until the buffer is full
		// or read returns -1 at end of file.
		while ((offset < buf.length) && ((numRead = in.read(buf, offset, buf.length - offset)) >= 0)) {
			offset += numRead;
		}
		// Ending early means the file was shorter than its reported length; the stream is closed
		// before throwing.
		if (offset < buf.length) {
			in.close();
			throw new IOException("Could not completely read file " + file.getName());
		}
		in.close();
		return buf;
	}
	
	private void hideKeyboard(boolean s) {
		// Hides the keyboard only when s is false, using the sign input's window token.
		if (!s&&signEditText!=null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(signEditText.getWindowToken(), 0);
		}
	}
	
	/**
	 * 获取音频文件持续时间，读取失败返回0
	 */
	public static int getAudioDuration(File file){
		try {
			// Track length comes from the audio header read by jaudiotagger, in seconds; any
			// exception, such as an unreadable file or unknown format, yields 0.
			return AudioFileIO.read(file).getAudioHeader().getTrackLength();
		} catch (Exception e) {
			return 0;
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The popup is dismissed so its window does not outlive the activity; dismissing also
		// fires the listener that restores alpha.
		if (uploadPopup != null) {
			uploadPopup.dismiss();
		}
		
		if (networkHelper != null) {
			networkHelper = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Restores full window alpha whenever the upload popup closes, undoing the dimming from
	 * showUploadPopup.
	 */
	class UploadPopupDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			setWindowAlpha(1f);
		}
		
	}
}
