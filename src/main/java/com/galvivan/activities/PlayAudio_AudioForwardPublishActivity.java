/*
 * Forward screen for the AudioItem passed in the "audio" extra. It previews the audio's author
 * head, picture, name and formatted description, takes a comment, and lets the user publish either
 * publicly or to a circle. Circles are fetched by PublishCircleLoadThread when the circle row is
 * tapped and listed through PublishCircleAdapter, which reads the shared circles list and
 * selectedCircle. publishType drives the checkmark shown by updatePublishTypeView. The worker
 * threads and circle taps report back through the ForwardPublishHandler built on this activity.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.AutoCountListView;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.NetWorkManager;
import com.galvivan.util.TextFormatter;

import java.util.ArrayList;

public class PlayAudio_AudioForwardPublishActivity extends Activity implements View.OnClickListener{
	private RelativeLayout typeLayout;
	private RelativeLayout circleLayout, publicLayout;
	private ImageView publicSelected, circleSelected, audioPhoto;
	private TextView signView, userNameView;
	TextView commentCountView, selectResultView;
	AutoCountListView circleListView;
	private EditText textInput;
	private CircleImageView userHead; 
	private Intent intent;
	private ImageLoader imageLoader;
	LoadingDialog loadingDialog;
	/**
	 * Null until circles are fetched; PublishCircleAdapter reads this list directly, so its
	 * getCount needs it non-null.
	 */
	ArrayList circles = null;
	PublishCircleAdapter adapter = null;
	AudioItem audio;
	GroupInfo selectedCircle;
	/**
	 * MODE_SELECTED is the message code a circle tap sends to handler.
	 */
	private final int MODE_ALL = 1, MODE_CIRCLE = 2, MODE_SELECTED = 3, REQUEST_CODE = 11;
	NetWorkManager presenter = new NetWorkManager(this);
	/**
	 * updatePublishTypeView reads publishType as 0 for public and 1 for a circle; choosing public
	 * resets both fields to 0.
	 */
	int publishType = 0, publishSubType = 0;
	/**
	 * Snapshot of the input text taken in submitForward for the submit thread.
	 */
	String commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplay_audioforwardpublish_main);
		intent = getIntent();
		audio = (AudioItem) intent.getSerializableExtra("audio");
		loadingDialog = new LoadingDialog(this);
		imageLoader = ImageLoader.getInstance();
		initViews();
		// Must follow initViews, which finds the checkmark views; publishType is still 0 here, so
		// the public checkmark starts shown.
		updatePublishTypeView();
	}
	private void initViews(){
		circleListView = findViewById(R.id.lv_publishcircle);		
		typeLayout = findViewById(R.id.layout_publishtype);
		typeLayout.setOnClickListener(this);
		((Button)findViewById(R.id.btn_audioforwardback)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_audioforwardsubmit)).setOnClickListener(this);
		userHead = findViewById(R.id.iv_userhead);
		textInput = findViewById(R.id.et_forwardtext);
		textInput.addTextChangedListener(new ForwardTextWatcher(this));
		commentCountView = findViewById(R.id.tv_forwardcommentcount);
		selectResultView = findViewById(R.id.tv_selectresult);
		circleListView = findViewById(R.id.lv_publishcircle);
		circleLayout = findViewById(R.id.layout_publishcircle);
		circleLayout.setOnClickListener(this);
		publicLayout = findViewById(R.id.layout_publishtype_public);
		publicLayout.setOnClickListener(this);
		publicSelected = findViewById(R.id.iv_publicselected);
		circleSelected = findViewById(R.id.iv_circleselected);
		
		audioPhoto = findViewById(R.id.iv_audiophoto);
		userNameView = findViewById(R.id.tv_username);
		signView = findViewById(R.id.tv_audiosign);
		// Without an "audio" extra the preview views keep their layout contents.
		if(audio!=null){
			// Each image is requested only for a non-null, non-empty URL, which is also stored as
			// the view's tag.
			if(audio.getHeadUrl() != null && audio.getHeadUrl().length() > 0){
				userHead.setTag(audio.getHeadUrl());
				imageLoader.displayImage(audio.getHeadUrl(), userHead, R.drawable.ic_public_mr_headpicture);
			}
			if(audio.getVoicePic() != null && audio.getVoicePic().length() > 0){
				audioPhoto.setTag(audio.getVoicePic());
				imageLoader.displayImage(audio.getVoicePic(), audioPhoto, R.drawable.ic_public_mr_audiopicture);
			}
			// Only a verify level of exactly 1 adds the badge, through setDrawableBottom_right.
			if(audio.getVerifyLevel()==1){
				userHead.setDrawableBottom_right(R.drawable.icon_publicuseraddv_small);
			}
			userNameView.setText(audio.getUserName());
			signView.setText(TextFormatter.getInstance().formatText(this, audio.getDescription(), 0));
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_audioforwardsubmit:/** submit forward*/
			submitForward();
			break;
		case R.id.btn_audioforwardback:
			finish();
			break;
		case R.id.layout_publishtype:/** show or hide the publish type options*/
			ImageView typeArrow = findViewById(R.id.iv_publishtypearrow);
			// When the public row is hidden, the options are collapsed: both option rows are shown
			// and the arrow points down.
			if(publicLayout.getVisibility() == View.GONE){
				publicLayout.setVisibility(View.VISIBLE);
				circleLayout.setVisibility(View.VISIBLE);
				typeArrow.setImageResource(R.drawable.icon_audiopublish_arrow_down);
			}
			else{				
				// Collapsing also hides the circle list so it cannot stay open under the hidden
				// option rows; the arrow then points up.
				publicLayout.setVisibility(View.GONE);
				circleLayout.setVisibility(View.GONE);
				circleListView.setVisibility(View.GONE);
				typeArrow.setImageResource(R.drawable.icon_audiopublish_arrow_top);
			}			
			break;
		case R.id.layout_publishtype_public:
			// Choosing public clears any chosen circle and resets both type fields before the
			// checkmarks are redrawn.
			selectedCircle = null;
			publishType = 0;
			publishSubType = 0;
			selectResultView.setText("公开");
			updatePublishTypeView();
			break;
		case R.id.layout_publishcircle:
			// A null or empty list triggers a fresh load instead of a toggle. Otherwise the list
			// toggles, with the arrow up when it is open and down when it is closed.
			if(circles!= null&&!circles.isEmpty()){
				ImageView circleArrow = findViewById(R.id.iv_publishcirclearrow);
				if(circleListView.getVisibility() == View.GONE){
					circleListView.setVisibility(View.VISIBLE);
					circleArrow.setImageResource(R.drawable.icon_audiopublish_arrow_top);
				}
				else{
					circleListView.setVisibility(View.GONE);
					circleArrow.setImageResource(R.drawable.icon_audiopublish_arrow_down);
				}
			}
			else{
				loadPublishCircles();
			}
			
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	Handler handler = new ForwardPublishHandler(this);
	/**
	 * Hides both marks first, so exactly one shows for publishType 0 or 1, and neither shows for
	 * any other value.
	 */
	final void updatePublishTypeView(){
		publicSelected.setVisibility(View.INVISIBLE);
		circleSelected.setVisibility(View.INVISIBLE);
		switch (publishType) {
		case 0:
			publicSelected.setVisibility(View.VISIBLE);
			break;
		case 1:
			circleSelected.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	private void loadPublishCircles(){
		if(loadingDialog != null){
			loadingDialog.setLoadingText("正在加载");
			loadingDialog.show();
		}
		new PublishCircleLoadThread(this).start();
	}
	/**
	 * Row adapter over the circles field. Each row's click area carries its position as a tag, so
	 * one shared listener serves every row.
	 */
	class PublishCircleAdapter extends BaseAdapter{
		private CircleClickListener clickListener;
		private class CircleViewHolder{
			private RelativeLayout layout;
			private ImageView icon;
			private TextView nameView, signView;
		}
		public PublishCircleAdapter(){
			clickListener = new CircleClickListener();
		}
		class CircleClickListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				int index = (Integer)view.getTag();
				// selectedCircle is replaced only when the tapped circle differs by equals, but
				// MODE_SELECTED is sent either way, so re-tapping the current circle still
				// notifies the handler.
				if(!((GroupInfo)circles.get(index)).equals(selectedCircle)){
					selectedCircle = (GroupInfo)circles.get(index);
				}
				if(handler != null){
					handler.sendEmptyMessage(MODE_SELECTED);
				}
			}
		}
		@Override
		public int getCount() {
			return circles.size();
		}
		@Override
		public Object getItem(int index) {
			return circles.get(index);
		}
		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public View getView(int index, View view, ViewGroup container) {
			CircleViewHolder holder = null;
			// Rows are inflated once and their child views are cached in a holder stored as the
			// view's tag; recycled views skip inflation.
			if(view == null){
				holder = new CircleViewHolder();
				view = LayoutInflater.from(PlayAudio_AudioForwardPublishActivity.this).inflate(R.layout.itemview_audiopublish_publishcircle, null);
				holder.layout = view.findViewById(R.id.layout_publishcircletype);
				holder.icon = view.findViewById(R.id.iv_circleselect);
				holder.nameView = view.findViewById(R.id.tv_circlename);
				holder.signView = view.findViewById(R.id.tv_circlesign);
				view.setTag(holder);
			}
			else{
				holder = (CircleViewHolder)view.getTag();
			}
			// Reset to unselected on every bind, because a recycled row may still show another
			// position's selected icon; the check below re-marks only the row equal to
			// selectedCircle.
			holder.icon.setImageResource(R.drawable.icon_audiopubish_choose_unselect);
			// Rebound on every call so a recycled row reports its current position. For example, a
			// row reused from index 7 for index 2 then selects circles.get(2).
			holder.layout.setTag(index);
			holder.layout.setOnClickListener(clickListener);
			holder.nameView.setText(((GroupInfo)circles.get(index)).getGroupName());
			holder.signView.setText(((GroupInfo)circles.get(index)).getDescription());
			if(((GroupInfo)circles.get(index)).equals(selectedCircle)){
				holder.icon.setImageResource(R.drawable.icon_audiopubish_choose_select);
			}
			return view;
		}
	}
	private void submitForward(){
		if(loadingDialog != null){
			loadingDialog.setLoadingText("请稍后");
			loadingDialog.show();
		}
		// Read on the UI thread before the worker starts, so the thread works from this string
		// rather than from the EditText.
		this.commentText = textInput.getText().toString();
		new ForwardSubmitThread(this).start();
	}
	@Override
	public void onResume() {			
		super.onResume();
    }
	@Override
	public void onPause() {
		super.onPause();
	}
}
