/*
 * Lets the current user edit their avatar, nickname, signature and gender, starting from the
 * values in AppApplication.currentUser. Tapping the avatar deletes the temporary images and opens
 * a dialog offering the camera or the album. The picked image is cropped into cropPath and shown,
 * and the existence of that crop file is what counts as an avatar change. submitUpdate compares
 * each field with the stored user, and only when something differs does it show a loading dialog
 * and start a submit thread. Leaving by the back button or the back key returns result code 444
 * with the user put into the intent.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.util.AppConfig;
import com.melrorio.galvivan.util.NetworkHelper;
import com.melrorio.galvivan.util.PhotoHelper;
import com.melrorio.galvivan.util.ToastUtil;
import com.melrorio.galvivan.view.CircleImageView;
import com.melrorio.galvivan.view.LoadingDialog;

import java.io.File;

/**
 * 修改用户基本信息
 *
 */
public class UpdateConsumerDataActivity extends Activity implements View.OnClickListener {
	NetworkHelper networkHelper;
	private CircleImageView avatarView;//头像
	private EditText nicknameEdit;//昵称
	TextView signCountText;
	private EditText signEdit;//签名
	PhotoHelper photoHelper;
	LoadingDialog loadingDialog;
	private ImageLoader imageLoader;
	String newNickname;
	String cameraPath;
	String cropPath;
	boolean avatarChanged;
	boolean infoChanged;
	Dialog photoDialog;
	private ImageView menIcon;//男 
	private ImageView womenIcon;//女
	/**
	 * Holds 0 for women and menLabel (1) for men.
	 */
	int gender;
	private final int menLabel=1;
	/**
	 * Request codes 1, 2 and 3 are distinct, so onActivityResult takes at most one branch per
	 * result.
	 */
	private final int cameraRequestCode=2;
	private final int albumRequestCode=1;
	private final int cropRequestCode=3;
	private final int maxSignLength=50;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.updateconsumerdata_main);
		photoHelper=new PhotoHelper(this);
		// Every crop is written to this one path, whether the image came from the album or the
		// camera, and submitUpdate checks the same path.
		cropPath =photoHelper.getCropFilePath();
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		networkHelper=new NetworkHelper(this);
		imageLoader=new ImageLoader(this);
		initViews();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back.
		outState.putString("cameraPath", cameraPath);
	}
	String signText=null;
	private void initViews(){
		
		findViewById(R.id.btn_updateconsumerdataback).setOnClickListener(this);
		findViewById(R.id.btn_updatesubmit).setOnClickListener(this);
		avatarView=(CircleImageView)findViewById(R.id.iv_userphoto);
		avatarView.setOnClickListener(this);
		womenIcon =(ImageView)findViewById(R.id.iv_choosewomen);
		womenIcon.setOnClickListener(this);
		menIcon =(ImageView)findViewById(R.id.iv_choosemen);
		menIcon.setOnClickListener(this);
		nicknameEdit=(EditText)findViewById(R.id.et_usernickname);
		signEdit=(EditText)findViewById(R.id.et_consumersign);//签名
		signEdit.setText(AppConfig.toDisplayText(AppApplication.currentUser.getSign()));
		signCountText=(TextView)findViewById(R.id.tv_consumersignnum);
		// Counter starts from the stored signature's length: a 12-character signature shows 12/50,
		// and a null one shows 0/50.
		if (AppApplication.currentUser.getSign()==null){
			signCountText.setText("0/50");
		}else {
			signCountText.setText(""+AppApplication.currentUser.getSign().length()+"/50");
		}
		signEdit.addTextChangedListener(new ConsumerSignTextWatcher(this));
		nicknameEdit.setText(AppApplication.currentUser.getNickname());
		// Any stored gender other than 0 selects men and sets gender to 1, so a stored 2 makes
		// submitUpdate see a change even if nothing is touched.
		if (AppApplication.currentUser.getGender()==0){
			womenIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
			menIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
			gender=0;
		}else {
			womenIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
			menIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
			gender=menLabel;
		}
		if (AppApplication.currentUser.getPhotoUrl()!=null && AppApplication.currentUser.getPhotoUrl().length()>0){
			// The URL is set as the view tag before loading; nothing is loaded when the URL is
			// null or empty.
			avatarView.setTag(AppApplication.currentUser.getPhotoUrl());
			imageLoader.loadImage(AppApplication.currentUser.getPhotoUrl(), avatarView,false,true,false);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_updateconsumerdataback:// 返回
			// Result code 444 with the user from toExtra; onKeyDown builds the same result for the
			// hardware back key.
			Intent i=new Intent();
			i.putExtra("user", AppApplication.currentUser.toExtra(AppApplication.currentUser));
			setResult(444, i);
			finish();
			break;
		case R.id.iv_userphoto://点击头像
			// Deleting the old camera and crop files first means a crop left from an earlier pick
			// no longer counts as an avatar change in submitUpdate.
			deleteTempFiles();
			showPhotoDialog();
			break;
		case R.id.iv_choosewomen://女
			// Each gender icon acts only when it changes the selection; tapping the one already
			// selected does nothing.
			if (gender==menLabel){
				womenIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
				menIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
				gender=0;
			}
			break;
		case R.id.iv_choosemen://男
			if (gender==0){
			  womenIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
			  menIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
			  gender=menLabel;
			}
			break;
		case R.id.btn_updatesubmit://提交修改
			submitUpdate();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; auto-repeated events fall through to the
		// default handling.
		if (keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			Intent k=new Intent();
			k.putExtra("user", AppApplication.currentUser.toExtra(AppApplication.currentUser));
			setResult(444, k);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/* 显示选择头像 */
	private void showPhotoDialog(){
		 // The dialog and its three button listeners are built on first use and reused on later
		 // taps.
		 if (photoDialog==null){
		   LayoutInflater factory = LayoutInflater.from(UpdateConsumerDataActivity.this);
	       final View  v = factory.inflate(R.layout.popwin_selectphoto_headphoto, null);
	       photoDialog =new Dialog(UpdateConsumerDataActivity.this,R.style.transparentFrameWindowStyle);
	       photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   photoDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		   photoDialog.setCanceledOnTouchOutside(true);
		   Button cancel=(Button)v.findViewById(R.id.btn_cancel);
		       cancel.setOnClickListener(new PhotoDialogCancelListener(this));
		   Button gallery=(Button)v.findViewById(R.id.btn_photoalbum);
		       gallery.setOnClickListener(new PhotoAlbumClickListener(this));
		   Button camera=(Button)v.findViewById(R.id.btn_takephoto);
		       camera.setOnClickListener(new TakePhotoClickListener(this));
		 }
		 photoDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No branch checks resultCode; each one tests instead for the file or intent data it
		// needs.
		if (requestCode==cameraRequestCode){// 相机
		    	File file=new File(cameraPath);
		        if (file.exists()){
		        	// Crops to a square 140x140 image at a 1:1 aspect, written to cropPath.
		        	photoHelper.cropImage(Uri.fromFile(file), cropRequestCode, 1, 1, 140, 140, true, cropPath);
		        }
		}
		if (requestCode==albumRequestCode && data!=null){// 相册
				Uri uri=data.getData();
				// Resolves the content Uri to a file path through the MediaStore DATA column; path
				// stays null when the cursor is null or empty or lacks that column.
				String[] filePathColumn={MediaStore.Images.Media.DATA};
				Cursor cursor=getContentResolver().query(uri, filePathColumn, null, null, null);
				String path = null;
				if (cursor!=null){
					try {
						if (cursor.moveToFirst()){
							int index=cursor.getColumnIndex(filePathColumn[0]);
							if (index>=0) path = cursor.getString(index);
						}
					} finally {
						cursor.close();
					}
				}
				File file=path==null?null:new File(path);
				if(file==null || !file.exists()){
					// Shown both when no path was found and when the path names no existing file.
					ToastUtil.show(UpdateConsumerDataActivity.this, "该图片获取失败");
				}else {
					photoHelper.cropImage(Uri.fromFile(file), cropRequestCode, 1, 1, 140, 140, true, cropPath);
				}
		}
		if (requestCode==cropRequestCode){//裁剪
				File file=new File(cropPath);
				// Requires a non-empty file, so an empty crop output leaves the current avatar
				// image in place.
				if(file.exists() && file.length()>0){
					Bitmap bitmap=photoHelper.decodeBitmap(cropPath);
					avatarView.setImageBitmap(bitmap);
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/* 清除缓存的临时文件 */
	private void deleteTempFiles(){
		// Null paths are skipped and missing files ignored, so a call with nothing to delete does
		// nothing.
		if (cropPath!=null){
		    File cropFile=new File(cropPath);
		    if(cropFile.exists()) cropFile.delete();
		}
		if (cameraPath!=null){
		    File cameraFile=new File(cameraPath);
		    if (cameraFile.exists()) cameraFile.delete();
		}
	}
	
	/* 提交修改*/
	private void submitUpdate(){
		// A nickname is required; an empty one stops here with a toast before anything else is
		// compared.
		if (!TextUtils.isEmpty(nicknameEdit.getText())){
			newNickname=nicknameEdit.getText().toString();//昵称
			if (!newNickname.equals(AppApplication.currentUser.getNickname()))
				infoChanged=true;
			// The signature counts as changed when the text differs, or when the box is empty
			// while the stored signature is not. Example: stored "hi" with an empty box sets
			// infoChanged; a stored null with an empty box does not.
			if (!TextUtils.isEmpty(signEdit.getText())){
				signText=signEdit.getText().toString();// 签名
				if (!signText.equals(AppApplication.currentUser.getSign()))
					infoChanged=true;
			}else {
				if (AppApplication.currentUser.getSign()!=null && AppApplication.currentUser.getSign().length()>0)
				  infoChanged=true;
			}
			// Avatar change is judged only by whether a crop file exists at cropPath.
			File cropFile=new File(cropPath);// 头像
			if (cropFile.exists()){
				avatarChanged=true;
			}
			if (AppApplication.currentUser.getGender()!=gender)//性别
				infoChanged=true;
			// Example: the same nickname, signature and gender but a fresh crop file give
			// avatarChanged true, so the dialog shows and the thread starts.
			if (avatarChanged || infoChanged){
				if (loadingDialog==null){
					loadingDialog=new LoadingDialog(this);
				}
			   loadingDialog.setMessage("正在提交你的信息");
			   loadingDialog.show();
			   startSubmitThread();
			}else {
				ToastUtil.show(UpdateConsumerDataActivity.this,"你什么也没有改变！");
			}
		}else {
			ToastUtil.show(UpdateConsumerDataActivity.this,"昵称不能为空！");
		}
	}

	/*开始提交修改线程 */
	private void startSubmitThread(){
		 // A new thread is started on every call; submitUpdate has already shown the loading
		 // dialog.
		 new UpdateConsumerDataThread(this).start();
	}
	
    	 Handler updateHandler=new UpdateConsumerDataHandler(this);
	@Override
	protected void onDestroy() {
		if (imageLoader!=null)
			imageLoader.release();
		// Camera and crop files are deleted when the screen closes, so the next visit starts with
		// no pending avatar change.
		deleteTempFiles();
		networkHelper=null;
		super.onDestroy();
	}
	 
}
