/*
 * Final registration step, where the user can change gender, signature and avatar and then enter
 * MainPagerActivity, or skip straight there. initViews fills the fields from
 * AppApplication.currentUser. Tapping the avatar opens a dialog whose album and camera buttons
 * return through onActivityResult. There either picture is passed to PhotoHelper.cropImage with
 * photoPath as its output, and the requestCrop result shows that file. Finish runs checkAndSubmit,
 * which stops when nothing changed; otherwise submitProfile posts a Consumer through
 * RegisterThirdPresenter and routes the outcome to the handler. Back returns currentUser with
 * result code 444, and onDestroy deletes both temporary photo files.
 */
package com.galvivan.activities.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Consumer;
import com.galvivan.presenters.register.RegisterNetInterface;
import com.galvivan.presenters.register.RegisterThirdPresenter;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.storage.DataSyncer;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.PhotoHelper;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LoadingDialog;

import java.io.File;

/**
 * @ClassName: RegisterActivity_Third
 * @Description:注册第三步，完善个人资料
 * 
 */
public class RegisterActivity_Third extends Activity implements View.OnClickListener {
	/**
	 * 0 means female and 1 means male, as initViews sets it; checkAndSubmit compares it with
	 * currentUser.getGender() to tell whether the gender changed.
	 */
	int genderIndex;// 待存储的性别信息

	/**
	 * Receives what 1 when the submit succeeds and what 2 with the failure text as obj; the
	 * handling itself is in ThirdHandler.
	 */
	Handler handler = new ThirdHandler(this);// 异步操作handler
	/**
	 * Request codes that onActivityResult matches to tell an album pick, a camera shot and a
	 * finished crop apart.
	 */
	private final int requestAlbum = 1;// 从相册选择
	private final int requestCamera = 2;// 拍照
	private final int requestCrop = 3;// 照片裁剪
	LoadingDialog loadingDialog;
	Dialog photoDialog;
	PhotoHelper userInfoHelper;// 处理图片的工具类
	/**
	 * The crop output file. Its existence marks a change in checkAndSubmit, and only a non-empty
	 * file is uploaded.
	 */
	String photoPath;// 本地临时存放图片的路径
	String cameraPhotoPath;// 相机拍照保存路径
	NetworkHelper helper;
	private TextView nicknameText;// 用户昵称
	private EditText signEdit;// 个性签名编辑框
	private CircleImageView avatarView;// 用户头像切换
	private ImageView womenIcon;// 女
	private ImageView menIcon;// 男
	private ImageLoader imageLoader;// 加载图片
	TextView signCountText;// 个性签名字数
	/**
	 * Set to true by checkAndSubmit when the signature is non-empty or photoPath exists; together
	 * with a gender comparison it decides whether to submit.
	 */
	private boolean hasChanges;// 判断在此界面是否改变了内容,确定是否要进行网络请求
	private final int initialGender = 1;
	String signature = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 注册第三步，完善个人资料
		setContentView(R.layout.registerthird_main);
		userInfoHelper = new PhotoHelper(RegisterActivity_Third.this);
		// Read once here, so every crop in this screen overwrites the same file.
		photoPath = userInfoHelper.getTempPhotoPath();
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		if (savedInstanceState != null) {
			cameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
		}
		helper = new NetworkHelper(RegisterActivity_Third.this);
		imageLoader = new ImageLoader(this);
		initViews();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPhotoPath", cameraPhotoPath);
	}

	private void initViews() {
		((Button) findViewById(R.id.btn_updateconsumerdataback))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btn_thirdfinish)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_skipthird)).setOnClickListener(this);
		avatarView = findViewById(R.id.iv_userphoto);
		avatarView.setOnClickListener(this);

		womenIcon = findViewById(R.id.iv_choosewomen);
		womenIcon.setOnClickListener(this);
		menIcon = findViewById(R.id.iv_choosemen);
		menIcon.setOnClickListener(this);

		nicknameText = findViewById(R.id.tv_usernickname);
		signEdit = findViewById(R.id.et_consumersign);
		signEdit.setText(AppConfig.formatText(AppApplication.currentUser.getSignature()));
		signCountText = findViewById(R.id.tv_consumersignnum);
		// The counter shows the stored signature's length out of 50, for example "12/50" for a
		// 12-character signature, or "0/50" when there is none.
		if (AppApplication.currentUser.getSignature() == null) {// 初始状态
			signCountText.setText("0/50");
		} else {
			signCountText.setText(AppApplication.currentUser.getSignature().length()
					+ "/50");
		}
		signEdit.addTextChangedListener(new RegisterThirdSignTextWatcher(
				RegisterActivity_Third.this));
		nicknameText.setText(AppApplication.currentUser.getNickname());
		// This runs after the watcher is attached, so it replaces the formatted text set above
		// with the raw signature and passes through the watcher.
		signEdit.setText(AppApplication.currentUser.getSignature());
		// Only a stored gender of 0 selects female; any other value selects male and sets
		// genderIndex to 1.
		if (AppApplication.currentUser.getGender() == 0) {// 如果数据库性别信息为女
			womenIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
			menIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
			genderIndex = 0;
		} else {
			womenIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
			menIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
			genderIndex = 1;
		}
		if (AppApplication.currentUser.getAvatarUrl() != null
				&& AppApplication.currentUser.getAvatarUrl().length() > 0) {
			// The avatar is loaded only for a non-empty URL, and the URL is kept as the view's
			// tag.
			avatarView.setTag(AppApplication.currentUser.getAvatarUrl());
			imageLoader.displayImage(AppApplication.currentUser.getAvatarUrl(),
					avatarView, false, true, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skipthird:
			// 点击跳过，转入首页
			Intent startIntent = new Intent();
			startIntent.setClass(RegisterActivity_Third.this,
					MainPagerActivity.class);
			startActivity(startIntent);
			finish();
			break;
		case R.id.btn_updateconsumerdataback:
			// 返回并传回用户数据
			Intent updateIntent = new Intent();
			updateIntent.putExtra("user", AppApplication.currentUser);
			// Same result as the back key: code 444 with currentUser in the "user" extra.
			setResult(444, updateIntent);
			finish();
			break;

		case R.id.iv_userphoto:
			// 显示选照片的对话框
			showPhotoDialog();
			break;
		case R.id.iv_choosewomen:
			// 点击女生选项
			if (genderIndex == 1) {// 选择女
				womenIcon
						.setImageResource(R.drawable.icon_circlefoundnew_selected);
				menIcon.setImageResource(R.drawable.icon_circlefoundnew_unselect);
				genderIndex = 0;
			}
			break;
		case R.id.iv_choosemen:
			// 点击男士选项
			if (genderIndex == 0) {// 选择男
				womenIcon
						.setImageResource(R.drawable.icon_circlefoundnew_unselect);
				menIcon.setImageResource(R.drawable.icon_circlefoundnew_selected);
				genderIndex = 1;
			}
			break;
		case R.id.btn_thirdfinish:
			// 点击完成
			checkAndSubmit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key finish the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 重写返回键
			Intent updateIntent = new Intent();
			updateIntent.putExtra("user", AppApplication.currentUser);
			setResult(444, updateIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	* @Title: showPhotoDialog
	* @Description: 显示换头像的对话框
	 */
	private void showPhotoDialog() {
		// Built on first use and reused on later taps, so the listeners are attached only once.
		if (photoDialog == null) {
			View popView = LayoutInflater.from(this).inflate(
					R.layout.popwin_selectphoto_headphoto, null);
			photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			photoDialog.setContentView(popView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			photoDialog.setCanceledOnTouchOutside(true);
			((Button) popView.findViewById(R.id.btn_cancel))
					.setOnClickListener(new CancelPhotoClickListener(RegisterActivity_Third.this));
			((Button) popView.findViewById(R.id.btn_photoalbum))
					.setOnClickListener(new AlbumClickListener(
							RegisterActivity_Third.this));
			((Button) popView.findViewById(R.id.btn_takephoto))
					.setOnClickListener(new TakePhotoClickListener(RegisterActivity_Third.this));
		}
		photoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whether a photo was taken is judged by the file at cameraPhotoPath; resultCode is not
		// consulted. cameraPhotoPath is set by the camera button and kept across a recreation.
		if (requestCode == requestCamera) {
			File file = new File(cameraPhotoPath);
			// A file at cameraPhotoPath counts as a confirmed shot; no file means nothing is
			// cropped.
			if (file.exists()) {// 判断用户有确认拍照
				// 根据方形截图相关规定，来进行图片的截取操作
		        userInfoHelper.cropImage(Uri.fromFile(file),3,1,1,140,140, true, photoPath);
			}
		}

		// A null data intent skips the album branch entirely.
		if (requestCode == requestAlbum && data != null) {
			Uri selectedImageUri = data.getData();
			// The picked content Uri is resolved to a file path through the MediaStore DATA
			// column. A null cursor, an empty cursor or a missing column all leave filePath null
			// and lead to the failure toast.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImageUri,
					filePathColumn, null, null, null);
			String filePath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
			if (filePath == null) {
				ToastUtil.show(RegisterActivity_Third.this, "该图片获取失败");
				return;
			}
			File file = new File(filePath);
			if (!file.exists()) {
				ToastUtil.show(RegisterActivity_Third.this, "该图片获取失败");
				return;
			}
	        userInfoHelper.cropImage(Uri.fromFile(file),3,1,1,140,140, true, photoPath);
		}

		// 照片裁剪完成回调
		if (requestCode == requestCrop) {
			File photoFile = new File(photoPath);
			// A missing or zero-length crop file leaves the current avatar in place.
			if (photoFile.exists() && photoFile.length() > 0) {
				avatarView
						.setImageBitmap(userInfoHelper.decodeBitmap(photoPath));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	* @Title: deleteTempFiles
	* @Description: 删除临时文件
	 */
	private void deleteTempFiles() {
		// Each path is checked for null before use.
		if (photoPath != null) {
			File file = new File(photoPath);
			if (file.exists()) {
				file.delete();
			}
		}
		if (cameraPhotoPath != null) {
			File file = new File(cameraPhotoPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 
	* @Title: checkAndSubmit
	* @Description: 判断是否有修改，有则提交个人资料
	 */
	private void checkAndSubmit() {
		// An empty field leaves signature as it was, null unless set by an earlier tap, and that
		// is what submitProfile sends.
		if (!TextUtils.isEmpty(signEdit.getText())) {
			signature = signEdit.getText().toString();
			hasChanges = true;
		}
		File photoFile = new File(photoPath);
		// Any existing file counts as a change, even an empty one, although submitProfile uploads
		// only a non-empty file.
		if (photoFile.exists()) {
			hasChanges = true;
		}
		// Example: stored gender 1, genderIndex 1, empty signature and no photo file gives the
		// toast and no request.
		if (hasChanges == false && AppApplication.currentUser.getGender() == genderIndex) {
			ToastUtil.show(RegisterActivity_Third.this, "亲,你什么也没有填写！");
			return;
		}
		// The dialog is created on the first submit and reused afterwards.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(RegisterActivity_Third.this);
		}
		submitProfile();
	}

	/**
	 * 
	* @Title: submitProfile
	* @Description: 提交个人资料
	 */
	private void submitProfile() {
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在提交");
			loadingDialog.show();
		}
		Consumer consumer = new Consumer();
		consumer.setNickname(AppApplication.currentUser.getNickname());
		// The gender chosen on screen is sent, whether or not it changed.
		consumer.setSex(genderIndex);
		consumer.setSignature(signature);
		// The cropped avatar is sent only when there is one.
		File photoFile = new File(photoPath);
		new RegisterThirdPresenter(this).submitUserInfo(consumer,
				photoFile.length() > 0 ? photoPath : null, false,
				new RegisterNetInterface() {
					@Override
					public void success() {
						handler.sendEmptyMessage(1);
					}

					@Override
					public void failed(String result) {
						handler.obtainMessage(2, result).sendToTarget();
					}

					@Override
					public void loading() {
					}
				});
	}

	/**
	 * 
	* @Title: writeUserDataToLocal
	* @Description: 将用户资料写到本地
	 */
	public void writeUserDataToLocal() {
		// Persists currentUser as it stands at call time through DataSyncer.
		DataSyncer syncer = new DataSyncer(
				RegisterActivity_Third.this);
		syncer.save((Object) AppApplication.currentUser);
	}

	@Override
	protected void onDestroy() {
		// Releases the image loader, then the temporary files are removed.
		if (imageLoader != null) {
			imageLoader.release();
		}
		helper = null;
		// 删除临时文件
		deleteTempFiles();
		super.onDestroy();
	}

}
