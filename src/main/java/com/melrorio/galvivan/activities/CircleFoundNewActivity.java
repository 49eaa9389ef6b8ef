/*
 * Form for creating a circle: it collects a name, an optional sign, a privacy type and an optional
 * head photo, then submits them on a background thread. The photo comes from the camera or the
 * gallery and is always cropped 1:1 to 140x140 into photoPath; that file existing and being
 * non-empty is how the screen knows a photo was chosen. The camera file path is kept in the saved
 * instance state so a camera result can still be read after the screen is recreated. Submission
 * checks the name before showing a loading dialog and starting CircleSubmitThread.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.PhotoHelper;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.io.File;

/**
 * 创建圈子界面
 */
public class CircleFoundNewActivity extends Activity{
	
	private CircleImageView headImage;
	private EditText circleNameEdit;
	TextView signCountView;
	private EditText signEdit;
	private PlayerViewLinearLayout playerView;
	
	private ImageView publicTypeView;
	private ImageView halfPublicTypeView;
	private ImageView privateTypeView;
	
	LoadingDialog loadingDialog;
	PhotoHelper photoHelper;
	CircleInfo circleInfo;
	NetworkHelper network;
	
	/**
	 * 0, 1 or 2, set by the public, half-public and private option views; only one option is shown
	 * as selected at a time.
	 */
	int privacyType = 0;
	
	String photoPath;
	String cameraPath;
	String circleName;
	String signText;
	
	Dialog photoDialog;
	
	/**
	 * REQUEST_ALBUM and REQUEST_GALLERY are both 1, so album results are handled by the
	 * REQUEST_GALLERY branch of onActivityResult.
	 */
	final int REQUEST_ALBUM = 1;
	final int REQUEST_CAMERA = 2;
	private final int REQUEST_CROP = 3;
	private final int REQUEST_GALLERY = 1;
	
	Handler handler;
	
	/**
	 * The handler is created when the activity object is built, so it exists before onCreate and
	 * before any thread posts to it.
	 */
	public CircleFoundNewActivity(){
		handler = new CircleFoundHandler(this);
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.circlefoundnew_main);
		AppApplication app = (AppApplication)getApplication();
		
		loadingDialog = new LoadingDialog(this);
		photoHelper = new PhotoHelper(this);
		// Crop output path; both the back-button check and the crop result read this file.
		photoPath = photoHelper.getHeadPhotoPath();
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		
		signCountView = findViewById(R.id.tv_circlesignnum);
		publicTypeView = findViewById(R.id.iv_publictype);
		halfPublicTypeView = findViewById(R.id.iv_halfpublictype);
		playerView = findViewById(R.id.pv_circlefound);
		privateTypeView = findViewById(R.id.iv_privatetype);
		circleNameEdit = findViewById(R.id.et_circlename);
		headImage = findViewById(R.id.iv_circlehead);
		signEdit = findViewById(R.id.et_circlesign);
		
		signEdit.addTextChangedListener(new SignTextWatcher(this));
		
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}
 
	
	 /**
	  * Back asks for confirmation only when something was entered: a photo file, a sign or a name;
	  * otherwise it finishes at once.
	  */
	 public void onClick_Event(View v){
		 switch (v.getId()) {
			case R.id.btn_circlefoundback:
				if(new File(photoPath).exists() || !TextUtils.isEmpty(signEdit.getText()) || !TextUtils.isEmpty(circleNameEdit.getText())){
					final ConfirmDialog dialog = new ConfirmDialog(this);
					
					dialog.setTitleText("提示");
					dialog.setMessageText("确定取消该次创建么？");
					dialog.setOnConfirmListener(new CancelCreateConfirmListener(this, dialog));
					
					dialog.show();
				}else{
					finish();
				}
				break;
			case R.id.btn_addcirclesubmit:
				submitCircle();
				break;
			case R.id.iv_circlehead:
				//删除未使用头像文件 
				deleteTempFiles();
				showPhotoDialog();
				break;
			case R.id.iv_publictype:
				if(privacyType != 0){
					privacyType = 0;
					
					publicTypeView.setImageResource(R.drawable.icon_circlefoundnew_selected);
					halfPublicTypeView.setImageResource(R.drawable.icon_circlefoundnew_unselect);
					privateTypeView.setImageResource(R.drawable.icon_circlefoundnew_unselect);
				} 
				break;
			case R.id.iv_halfpublictype:
				if(privacyType != 1){
					privacyType = 1;
					
					publicTypeView.setImageResource(R.drawable.icon_circlefoundnew_unselect);
					halfPublicTypeView.setImageResource(R.drawable.icon_circlefoundnew_selected);
					privateTypeView.setImageResource(R.drawable.icon_circlefoundnew_unselect);
				}  
				break;
			case R.id.iv_privatetype:
				if(privacyType != 2){
					privacyType = 2;
					
					publicTypeView.setImageResource(R.drawable.icon_circlefoundnew_unselect);
					halfPublicTypeView.setImageResource(R.drawable.icon_circlefoundnew_unselect);
					privateTypeView.setImageResource(R.drawable.icon_circlefoundnew_selected);
				}
				break;
			default:
				break;
		}
	}
	
	 /**
	  * The picker dialog is built on the first call and reused afterwards.
	  */
	 private void showPhotoDialog(){
			if(photoDialog == null){
				View popView = LayoutInflater.from(this).inflate(R.layout.popwin_selectphoto_headphoto, null);
				photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
				photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				photoDialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				photoDialog.setCanceledOnTouchOutside(true);
				
		       ((Button)popView.findViewById(R.id.btn_cancel)).setOnClickListener(new PhotoDialogCancelListener(this));	
		    	((Button)popView.findViewById(R.id.btn_photoalbum)).setOnClickListener(new PhotoAlbumListener(this));
				((Button)popView.findViewById(R.id.btn_takephoto)).setOnClickListener(new TakePhotoListener(this));
			}
			photoDialog.show();
		}
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The result code isn't checked; whether the camera file exists decides whether cropping
		 // starts.
		 if(requestCode == REQUEST_CAMERA){
			 File mCameraFile = new File(cameraPath);
				if(mCameraFile.exists())
				{
					photoHelper.cropImage(Uri.fromFile(mCameraFile), REQUEST_CROP, 1, 1, 140, 140, true, photoPath);//1:1截取，输出140x140图
				}
		 }
		 //有可能有空指针异常
		 if (requestCode == REQUEST_GALLERY && data!=null) {
				// The gallery URI is turned into a file path through the media DATA column. No
				// row, a missing column (index -1) or a path to a file that no longer exists all
				// end in the failure toast.
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };  
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				String path = null;
				if (cursor != null) {
					//column_index为DATA在proj中的列序号
					int column_index=cursor.getColumnIndex(proj[0]);
					path = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : null;
					cursor.close();
				}

				if(path == null || !new File(path).exists())
				{
					ToastUtil.show(this, "该图片获取失败");
				} else {
					photoHelper.cropImage(Uri.fromFile(new File(path)), REQUEST_CROP, 1, 1, 140, 140, true, photoPath);
				}
			}
		 
		 // The header image is only replaced when the crop wrote a non-empty file, so a cancelled
		 // crop leaves the previous image.
		 if(requestCode == REQUEST_CROP){
				File logoFile = new File(photoPath);
				if(logoFile.exists() && logoFile.length() > 0){
					headImage.setImageBitmap(photoHelper.getBitmap(photoPath));
				}
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each file is deleted only if its path is set and the file exists.
	 */
	final void deleteTempFiles(){
		if(photoPath != null){
			File mFile = new File(photoPath);
			if(mFile.exists()){
				mFile.delete();
			}
		}
		if(cameraPath != null){
			File mFile = new File(cameraPath);
			if(mFile.exists()){
				mFile.delete();
			}
		}
	}

	/**
	 * The name must have at least 2 characters: "a" is rejected, "ab" goes through. The sign is
	 * optional and is only read when non-empty.
	 */
	private void submitCircle(){
		if(network == null){
			network = new NetworkHelper(this);
		}
		if(TextUtils.isEmpty(circleNameEdit.getText())){
			ToastUtil.show(this, "圈子名不能为空！");
		}else{
			circleName = circleNameEdit.getText().toString();
			if(circleName.length() < 2){
				ToastUtil.show(this, "圈子名长度不能少于2！");
			}else {
				if(!TextUtils.isEmpty(signEdit.getText())){
					signText = signEdit.getText().toString();
				}
				
				if(loadingDialog != null){
					loadingDialog.setLoadingText("正在提交数据");
					loadingDialog.show();
				}
				
				new CircleSubmitThread(this).start();
			}
		}
	}
	
    
	@Override
	protected void onDestroy() {
		network = null;
		// Frees the player view's resources before the activity is destroyed.
		playerView.release();
		
		super.onDestroy();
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
