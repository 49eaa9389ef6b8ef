/*
 * Screen for creating or editing an album. An "actionType" extra of 0 means create and any other
 * value, including the missing-extra default of -1, means edit. An optional serialized Album
 * pre-fills the name, sign and cover. A cover comes from the gallery or the camera, either result
 * goes through a square crop into croppedImagePath, and the crop is then shown in the cover view.
 * The finish button checks the name and starts a background thread for create or update while a
 * loading dialog shows. Temporary images are deleted before each new cover pick and when the
 * screen is destroyed.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.entity.Album;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.PhotoHelper;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;

import java.io.File;

public class AlbumAddAndEditActivity extends Activity{

	private EditText albumNameEdit,albumSignEdit;
	private ImageView albumHeadView;
	private TextView actionTitleView;
	LoadingDialog loadingDialog;
	Album album;
	NetworkHelper albumService;
	/**
	 * croppedImagePath is freshly generated in every onCreate and is the only output of either
	 * crop path. cameraImagePath must hold the camera output path when the take-photo result
	 * arrives, because onActivityResult builds a File from it.
	 */
	String croppedImagePath, cameraImagePath;
	Intent intent;
	int actionType;
	String albumName;
	PhotoHelper imageManager;
	String albumSign;
	TextView albumSignCountView;
	Dialog photoDialog;
	private ImageLoader imageLoader;
	/**
	 * Request codes passed with startActivityForResult and the crop call; onActivityResult
	 * branches on these values.
	 */
	final int ACTION_PICK_IMAGE = 1;
	final int ACTION_TAKE_PHOTO = 2;
	private final int ACTION_CROP_IMAGE = 3;
	/**
	 * Combined with the 140 by 140 output size in both crop calls, this ratio gives a square
	 * cover.
	 */
	private final int aspectRatio = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.albumaddandedit_main);
		intent = getIntent();
		actionType = intent.getIntExtra("actionType", -1);
		album = (Album)intent.getSerializableExtra("album");
		albumService = new NetworkHelper(this);
		loadingDialog = new LoadingDialog(this);
		imageManager = new PhotoHelper(this);
		// 剪辑后图片的临时保存路径
		croppedImagePath = imageManager.generateTempImagePath();
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		if (savedInstanceState != null) {
			cameraImagePath = savedInstanceState.getString("cameraImagePath");
		}

		albumSignCountView = findViewById(R.id.tv_albumsignnum);
		actionTitleView = findViewById(R.id.tv_albumactiontitle);
		if (actionType == 0) {
			actionTitleView.setText("创建专辑");
		}else {
			actionTitleView.setText("编辑专辑");
		}
		albumNameEdit = findViewById(R.id.et_albumname);
		albumHeadView = findViewById(R.id.iv_albumhead);
		albumSignEdit = findViewById(R.id.et_albumsign);
		albumSignEdit.addTextChangedListener(new AlbumSignWatcher(this));
		loadAlbumInfo();
		super.onCreate(savedInstanceState);
	}

	Handler handler = new AlbumHandler(this);

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImagePath", cameraImagePath);
	}

	/**
	 * 加载专辑数据并显示
	 */
	private void loadAlbumInfo(){
		if (album != null) {
			imageLoader = new ImageLoader(this);
			if (album.getHeadImage() != null && album.getHeadImage().length() > 0 ) {
				albumHeadView.setTag(album.getHeadImage());
				imageLoader.displayImage(album.getHeadImage(), albumHeadView, false, false, false);
			}
			albumNameEdit.setText(album.getName());
			albumSignEdit.setText(AppConfig.formatText(album.getSign()));
		}
	}
	public void onClick_Event(View view) {
	    int id = view.getId();
	    switch (id) {
		case R.id.btn_albumactionfinish://完成
			if (actionType == 0) {
				createAlbum();
			}else {
				updateAlbum();
			}
			break;
		case R.id.btn_albumactionback://返回
			// 判断有没有修改过，没有则不提示
			File file = new File(croppedImagePath);
			// The back action counts as a change if a cropped cover exists or either text field is
			// non-empty. In edit mode the fields come pre-filled from the album, so the confirm
			// dialog shows whenever the album had a name or sign.
			if (file.exists() || !TextUtils.isEmpty(albumSignEdit.getText()) || !TextUtils.isEmpty(albumNameEdit.getText())) {//有数据修改过
				ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.setTitle("提示");
				confirmDialog.setMessage("确定取消该次创建么？");
				ConfirmCancelListener listener = new ConfirmCancelListener(this,confirmDialog);
				confirmDialog.setOnConfirmListener(listener);
				confirmDialog.show();
			} else {
				finish();
			}
			break;
		case R.id.iv_albumhead://选择封面
			//选择上传已有图片还是用相机照一张
			deleteTempImages();
			showPhotoDialog();
			break;
		default:
				break;
		}
	}

	/**
	 * 显示图片选择对话框<br>
	 * 
	 * 1.上传已有的图片<br>
	 * 2.用相机照一张<br>
	 * 3.取消
	 * 
	 */
	private void showPhotoDialog() {
		// Built lazily on first use; later taps reuse the same dialog and its three listeners.
		if (photoDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.popwin_selectphoto_headphoto, null);
			photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			photoDialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			photoDialog.setCanceledOnTouchOutside(true);

			//取消
			Button btn_cancel = view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new CancelPhotoListener(this));
			Button btn_photoalbum = view.findViewById(R.id.btn_photoalbum);//选择已有照片
			btn_photoalbum.setOnClickListener(new PickPhotoListener(this));
			Button btn_takephoto = view.findViewById(R.id.btn_takephoto);//照相
			btn_takephoto.setOnClickListener(new TakePhotoListener(this));
		}
		photoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		//打开照相机拍照
		if (requestCode == ACTION_TAKE_PHOTO) {
			// resultCode is not checked here. Cropping starts only if the camera's output file
			// exists, so a cancelled capture that wrote nothing goes no further.
			File outputFile = new File(cameraImagePath);//裁剪
			//将文件截取成指定尺寸，指定图片比例，保存到指定路径
			if (outputFile.exists()) {
				imageManager.cropImage(Uri.fromFile(outputFile), ACTION_CROP_IMAGE, 1, aspectRatio, 140, 140, true, croppedImagePath);
			}
		}
		
		//选择已有图片
		if (requestCode == ACTION_PICK_IMAGE) {
			if (intent != null) {
				Uri uri = intent.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				// Turns the gallery URI into a file path through the DATA column. A null cursor,
				// an empty cursor, a missing column or a path with no file behind it all end in
				// the failure toast.
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				String file = null;
				if (cursor != null) {
					int column = cursor.getColumnIndex(proj[0]);
					file = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
					cursor.close();
				}
				if (file == null || !new File(file).exists()) {
					ToastUtil.show(this, "该图片获取失败");
				} else {
					imageManager.cropImage(Uri.fromFile(new File(file)), ACTION_CROP_IMAGE, 1, aspectRatio, 140, 140, true, croppedImagePath);
				}
			}
		}
		
		// A crop is accepted only if the file exists with a length above zero. Since temporary
		// images are deleted before each pick, such a file comes from the latest crop.
		if (requestCode == ACTION_CROP_IMAGE) {//裁剪回来
			File f = new File(croppedImagePath);//最终的都放在croppedImagePath
			if (f.exists() && f.length() > 0) { //非空且不是无效值
				albumHeadView.setImageBitmap(imageManager.loadBitmap(croppedImagePath));
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 删除临时图片（裁剪后的图片和拍照得到的图片）
	 */
	private void deleteTempImages() {
		File tempCroppedImage = null;
		File tempCameraImage = null;

		if (croppedImagePath != null) {
			tempCroppedImage = new File(croppedImagePath);
			if (tempCroppedImage.exists()) {
				tempCroppedImage.delete();
			}
		}

		if (cameraImagePath != null) {
			tempCameraImage = new File(cameraImagePath);
			if (tempCameraImage.exists()) {
				tempCameraImage.delete();
			}
		}
	}

	/**
	 * 创建专辑
	 */
	private void createAlbum(){

		// The sign is trimmed, but when the field is empty albumSign keeps its earlier value,
		// which is null if it was never set.
		if(!TextUtils.isEmpty(albumSignEdit.getText())){
			albumSign = albumSignEdit.getText().toString().trim();
		}
		if(TextUtils.isEmpty(albumNameEdit.getText())){
			Toast.makeText(this, "专辑名不能为空", Toast.LENGTH_SHORT).show();
		}else{
			albumName = albumNameEdit.getText().toString();
			// The name must be at least 2 characters long. The length is taken before any trim, so
			// "a " counts as 2 and passes.
			if (albumName != null  && albumName.length()<2) {
				Toast.makeText(this, "专辑名长度不能少于2", Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog is shown before the thread starts, so it is already up while the thread
			// runs.
			if(loadingDialog != null){
				loadingDialog.setMessage("正在处理中");
				loadingDialog.show();
			}
			CreateAlbumThread thread = new CreateAlbumThread(this);
			thread.start();
		}
	}

	/**
	 * 修改专辑
	 */
	private void updateAlbum(){

		// Same checks as createAlbum; the only difference is that UpdateAlbumThread is started
		// instead.
		if(!TextUtils.isEmpty(albumSignEdit.getText())){
			albumSign = albumSignEdit.getText().toString().trim();
		}
		if(TextUtils.isEmpty(albumNameEdit.getText())){
			Toast.makeText(this, "专辑名不能为空", Toast.LENGTH_SHORT).show();
		}else{
			albumName = albumNameEdit.getText().toString();
			if (albumName != null  && albumName.length()<2) {
				Toast.makeText(this, "专辑名长度不能少于2", Toast.LENGTH_SHORT).show();
				return;
			}
			if(loadingDialog != null){
				loadingDialog.setMessage("正在处理中");
				loadingDialog.show();
			}
			UpdateAlbumThread thread = new UpdateAlbumThread(this);
			thread.start();
		}
	}

	@Override
	protected void onDestroy() {
		albumService = null;
		// Removes the cropped and camera images so neither temporary file outlives the screen.
		deleteTempImages();
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
