/*
 * Edits an existing circle passed as the "circle" extra: its name, its sign with a live count out
 * of 140, and its head photo. A photo comes from the camera or the album and goes through a crop
 * into tempHeadPath; onActivityResult routes each step by request code and finally decodes the
 * crop into the head view. Submitting checks that the name is not empty and that something
 * changed, then starts SubmitCircleThread behind a loading dialog. Deleting the circle goes
 * through a ConfirmDialog. Temp photo files are deleted before each new photo choice and on
 * destroy, and the camera path survives recreation through the saved state.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.CircleInfo;
import com.galvivan.bean.UserInfo2;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.PhotoHelper;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;

import java.io.File;

public class CircleMessageEditActivity extends Activity{
	
	/**
	 * 圈子
	 */
	CircleInfo circleInfo;
	
	/**
	 * 圈子名称
	 */
	private EditText circleNameEdit;
	
	/**
	 * 圈子头像
	 */
	private CircleImageView circleHeadView;
	
	/**
	 * 圈子介绍
	 */
	private EditText circleSignEdit;
	
	/**
	 * 圈子介绍字数
	 */
	TextView signCountView;
	
	/**
	 * 拍照或者选取图片对话框
	 */
	Dialog photoDialog;
	
	/**
	 * 照片辅助工具类
	 */
	PhotoHelper photoHelper;
	
	
	/**
	 * Output file of the crop. Whether this file exists is also how submitCircle tells that a new
	 * head photo was chosen.
	 */
	String tempHeadPath; //圈子头像路径
	/**
	 * Read when the camera result arrives, deleted with the other temp photos, and kept across
	 * recreation in onSaveInstanceState.
	 */
	String cameraPhotoPath; //相机照片路径
	private ImageLoader imageLoader;
	
	
	/**
	 * 请求码定义
	 */
	final int albumRequestCode = 1;
	/**
	 * The three request codes are how onActivityResult tells camera, album and crop results apart.
	 */
	final int cameraRequestCode = 2;
	private final int cropRequestCode = 3;
	
	/**
	 * 请求网络
	 */
	NetworkHelper requestHelper;
	
	/**
	 * Activity启动Intent
	 */
	private Intent launchIntent;
	
	
	/**
	 * 当前用户
	 */
	UserInfo2 appSettings;
	
	/**
	 * 圈子类型
	 */
	private final int typeOpen = 1,typeSemiOpen = 2,typePrivate = 3;
	
	/**
	 * Loading
	 */
	LoadingDialog loadingDialog;
	
	/**
	 * 提交数据
	 */
	String submitName,submitSign;
	
	/**
	 * 处理线程消息
	 */
	Handler handler = new CircleEditHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.circlemessageedit_main);
		AppApplication application = (AppApplication)getApplication();
		appSettings = AppApplication.currentUser;
		
		launchIntent = getIntent();
		circleInfo = (CircleInfo)launchIntent.getSerializableExtra("circle");
		loadingDialog = new LoadingDialog(this);
		
		requestHelper = new NetworkHelper(this);
		photoHelper = new PhotoHelper(this);
		
		imageLoader = new ImageLoader(this);
		// Fixed for the life of the activity, so every crop overwrites the same file.
		tempHeadPath = photoHelper.getTempPhotoPath();
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		if (savedInstanceState != null) {
			cameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
		}
		initViews();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate, so a camera result that arrives after the activity
		// was recreated can still find its file.
		outState.putString("cameraPhotoPath", cameraPhotoPath);
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		
		/**
		 * 圈子介绍字数
		 */
		signCountView = findViewById(R.id.tv_circlesignnum);
		// Counter format is length/140, for example a stored sign "hello" gives "5/140"; a null
		// sign shows "0/140".
		if(circleInfo.getSign() == null){
			signCountView.setText("0/140");
		}else{
			signCountView.setText(circleInfo.getSign().length() + "/140");
		}
		
		/**
		 * 圈子名称
		 */
		circleNameEdit = findViewById(R.id.et_circlename);
		circleNameEdit.setText(circleInfo.getName());
		
		/**
		 * 圈子头像
		 */
		circleHeadView = findViewById(R.id.iv_circlehead);
		// A null or empty URL skips loading and leaves the head view as the layout defines it.
		if(circleInfo.getHeadUrl() != null && circleInfo.getHeadUrl().length() > 0){
			circleHeadView.setTag(circleInfo.getHeadUrl());
			imageLoader.loadImage(circleInfo.getHeadUrl(), circleHeadView, false, true, false);
		}
		
		/**
		 * 圈子介绍
		 */
		circleSignEdit = findViewById(R.id.et_circlesign);
		circleSignEdit.setText(circleInfo.getSign());
		
		/**
		 * 圈子类型
		 */
		TextView tempText = findViewById(R.id.tv_circletypemessage);
		// Type 0, 1 and 2 map to the open, semi-open and private labels; any other value leaves
		// the layout's text.
		switch (circleInfo.getType()) {
		case 0:
			tempText.setText("公开(所有人可以加入)");
			break;
		case 1:
			tempText.setText("半公开(需要申请加入)");
			break;
		case 2:
			tempText.setText("私密(需要你的邀请)");
			break;
		}
		
		/**
		 * 添加介绍字数监听
		 */
		circleSignEdit.addTextChangedListener(new CircleMessageEditSignTextWatcher(this));
		
	}
	
	/**
	 * 点击事件定义
	 */
	public void onClick_Event(View v){
		switch (v.getId()) {
		case R.id.iv_circlehead:{
			//删除临时图片
			deleteTempPhotos();
			//显示选取照片方式对话框
			showPhotoDialog();
			break;
		}
		case R.id.btn_addcirclesubmit:{
			submitCircle();
			break;
		}
		case R.id.btn_dismisscircle:{
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitleText("提示");
			dialog.setMessageText("确定删除该圈子？");
			dialog.setOnConfirmListener(new DismissCircleListener(this, dialog));
			dialog.show();
			break;
		}
		case R.id.btn_circleeditback:{
			finish();
			break;
		}
		
		
		}
	}
	
	
	
	/**
	 * 显示对话框
	 */
	private void showPhotoDialog(){
		// Built once and reused; later calls only show it again.
		if(photoDialog == null){
			//构建Dialog
			View popwinView = LayoutInflater.from(this).inflate(R.layout.popwin_selectphoto_headphoto,null);
			photoDialog = new Dialog(this,R.style.transparentFrameWindowStyle);
			photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        photoDialog.setContentView(popwinView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	        /*对话框背景*/
			photoDialog.setCanceledOnTouchOutside(true);
			
			/*对话框内容定义*/
			Button cancelButton = popwinView.findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new PhotoCancelListener(this));
			Button photoAlbumButton = popwinView.findViewById(R.id.btn_photoalbum);
			photoAlbumButton.setOnClickListener(new CircleMessageEditPhotoAlbumListener(this));
			Button takePhotoButton = popwinView.findViewById(R.id.btn_takephoto);
			takePhotoButton.setOnClickListener(new CircleMessageEditTakePhotoListener(this));
		}
		//显示
		photoDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*相机拍照*/
		if(requestCode == cameraRequestCode){
			// Handled whatever the resultCode is; the existence check decides, so if no photo file
			// was written nothing is cropped.
			File takePhotoFile = new File(cameraPhotoPath);
			if(takePhotoFile.exists()){
				// The crop is started with cropRequestCode and tempHeadPath, which are the code
				// and file the crop branch below reads back.
				photoHelper.cropPhoto(Uri.fromFile(takePhotoFile), cropRequestCode, 1, 1, 140, 140, true, tempHeadPath);
			}
		}
		/*选取图片*/
		if(requestCode == albumRequestCode && data != null){
			Uri choosePhotoUri = data.getData();
			// The chosen content Uri is turned into a file path through the MediaStore DATA
			// column. A null cursor, no row, a missing column or a missing file all end in the
			// failure toast.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.getContentResolver().query(choosePhotoUri, proj, null, null, null);
			String photoPath = null;
			if(cursor != null){
				int column = cursor.getColumnIndex(proj[0]);
				photoPath = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
				cursor.close();
			}
			if(photoPath == null || !new File(photoPath).exists()){
				ToastUtil.show(this, "该图片获取失败");
			}else{
				photoHelper.cropPhoto(Uri.fromFile(new File(photoPath)), cropRequestCode, 1, 1, 140, 140, true, tempHeadPath);
			}
		}
		/*图片剪切*/
		if(requestCode == cropRequestCode){
			File cropPhotoFile = new File(tempHeadPath);
			// A crop that produced an empty file is not decoded, so the head view keeps its
			// current image.
			if(cropPhotoFile.exists() && cropPhotoFile.length() > 0){
				circleHeadView.setImageBitmap(photoHelper.decodeBitmap(tempHeadPath));
			}
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 清理临时图片
	 */
	private void deleteTempPhotos(){
		//删除剪切后图片
		if(tempHeadPath != null){
			File file = new File(tempHeadPath);
			if(file.exists()){
				file.delete();
			}
		}
		//删除相机图片
		if(cameraPhotoPath != null){
			File file = new File(cameraPhotoPath);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	
	/**
	 * 提交圈子
	 */
	private void submitCircle(){
		// Only an empty name is rejected; a name made only of spaces passes.
		if(TextUtils.isEmpty(circleNameEdit.getText())){
			ToastUtil.show(this, "圈子名不能为空！");
		}else{
			submitName = circleNameEdit.getText().toString();
			submitSign = circleSignEdit.getText().toString();
			File cropPhotoFile = new File(tempHeadPath);
			// Submits only if the name changed, the sign changed, or a crop file exists; otherwise
			// the user sees the "nothing changed" toast. If the stored sign is null, the box text
			// is a non-null string and never equals it, so the sign always counts as changed.
			if(!submitName.equals(circleInfo.getName()) ||
					!submitSign.equals(circleInfo.getSign()) || cropPhotoFile.exists()){
				//显示对话框
				if(loadingDialog != null){
					loadingDialog.setMessage("正在提交数据");
					loadingDialog.show();
				}
				new SubmitCircleThread(this).start();
			}else{
				ToastUtil.show(this, "什么也没有改变！");
			}
		}
	}
	
	
	/**
	 * 显示处理中并启动处理线程
	 */
	final void processCircleInBackground(){
		// Uses the same loadingDialog as submitCircle, only with a different message.
		if(loadingDialog != null){
			loadingDialog.setMessage("正在处理");
			loadingDialog.show();
		}
		new ProcessCircleThread(this).start();
	}

	
	@Override
	protected void onDestroy() {
		requestHelper = null;
		// Temp crop and camera files are deleted so they do not outlive this screen.
		deleteTempPhotos();
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	
}
