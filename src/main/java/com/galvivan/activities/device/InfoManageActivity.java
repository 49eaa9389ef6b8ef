/*
 * Edits the nickname, description and avatar of the device whose serial number is
 * HomePageActivity.serialNum, starting from its entry in the shared AppApplication.hardwareMap.
 * The nickname is edited on a separate screen and comes back through onActivityResult; the avatar
 * is picked or shot through BitmapPresenter and compressed into the file at photoPath. On submit,
 * onClick compares the screen with the loaded values and sends either a text-only request or one
 * that includes the file. Server replies arrive through requestSuccess, requestNameSuccess or
 * requestFail, and the success paths write the new values into the shared map before finishing.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.bean.Hardware;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.imageloader.core.ImageDisplayer;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.ChangeDeviceInfoModel;
import com.galvivan.presenters.device.GetDeviceStateInterface;
import com.galvivan.presenters.device.GetDeviceStatePresenter;
import com.galvivan.presenters.BitmapCallback;
import com.galvivan.presenters.BitmapPresenter;
import com.galvivan.util.ComPictureUtil;
import com.galvivan.util.GlobalData;
import com.galvivan.util.SelectPhotoUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 修改设备信息界面
 */
public class InfoManageActivity extends Activity implements View.OnClickListener, ChangeDeviceInfoModel.ChangeDeviceInfoListener,GetDeviceStateInterface{

	private TextView tv_updateinfo_complete;
	private Button btn_back;
	private TextView tv_deviceinfo_nickname;
	private EditText et_deviceinfo_desc;
	private TextView tv_desc_num;
	private CircleImageView civ_device_userphoto;
	private ChangeDeviceInfoModel changeDeviceInfoModel;
	private Map<String, Hardware> hardwareList;
	private BitmapPresenter bitmapPresenter;
	private RelativeLayout rl_device_userphoto;
	private String nickname;
	private String desc;
	private ActionWaitDialog actionWaitDialog;
	/**
	 * Set only in onActivityResult: true when the nickname returned from the name screen differs
	 * from the one stored in hardwareMap.
	 */
	private boolean nameChange;
	private boolean descChange;
	private DevicePlayerViewLinearLayout pv_common_player;
	/**
	 * True when the name or description differs on submit; cleared before an avatar upload, and
	 * requestNameSuccess does nothing while it is false.
	 */
	private boolean isChange;
	private boolean changeAvctar;
	private GetDeviceStatePresenter getDeviceStatePresenter;
	private SelectPhotoUtil selectPhoto;
	private Dialog selectPhotoDialog;
	/**
	 * Starts as the path from SelectPhotoUtil and is replaced by the compressed picture's path;
	 * submit treats an existing file here as a new avatar, and onDestroy deletes it.
	 */
	private String photoPath;
	/**
	 * When the caller passes true, a RESULT_OK result is set before this screen finishes.
	 */
	private boolean homeskip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info_manage);
		selectPhoto = new SelectPhotoUtil(this);
		photoPath = selectPhoto.getPhotoPath();
		homeskip = getIntent().getBooleanExtra("homeskip", false);
		// Views must exist before initData fills them, and initData creates bitmapPresenter, which
		// restoreState below needs.
		initView();
		initData();
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		bitmapPresenter.restoreState(savedInstanceState);
		initEvent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate so the presenter's pending picture state outlives
		// recreation.
		bitmapPresenter.saveState(outState);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		bitmapPresenter = new BitmapPresenter(this);
		changeDeviceInfoModel = new ChangeDeviceInfoModel(this,this);
		hardwareList = AppApplication.hardwareMap;
		// The map must hold an entry for this serial number, otherwise getNickname below is called
		// on null.
		Hardware hardwareInfo = hardwareList.get(HomePageActivity.serialNum);
		nickname = hardwareInfo.getNickname();
		desc = hardwareInfo.getDesc();
		// A null description leaves the counter at its layout text; a non-null one shows its
		// length, e.g. "hello" shows 5.
		if(desc!=null){
			tv_desc_num.setText(""+desc.length());
		}
		et_deviceinfo_desc.setText(desc);
		String devicepicPath = hardwareInfo.getAvatar();
		LogUtil.d("InfoManageActivity", devicepicPath);
		tv_deviceinfo_nickname.setText(nickname);
		// The stored avatar is turned into a full image URL; the default drawable shows until it
		// loads or if it fails.
		String adviewUrl = GlobalData.getImageUrl(devicepicPath);
		ImageDisplayer.getInstance().displayImage(adviewUrl, civ_device_userphoto,
				R.drawable.icon_device_head_pic_default);
	}

	/**
	 * 添加事件
	 */
	private void initEvent() {
		rl_device_userphoto.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_updateinfo_complete.setOnClickListener(this);
		tv_deviceinfo_nickname.setOnClickListener(this);
		et_deviceinfo_desc.addTextChangedListener(new TextWatcher() { 
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             }  
             public void onTextChanged(CharSequence s, int start, int before, int count) {
            	 // Shows the live character count; the 60 limit is enforced only when submitting.
            	 tv_desc_num.setText(""+s.length());
             }  
             public void afterTextChanged(Editable arg0) { 

             } 
        }); 
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		pv_common_player = findViewById(R.id.pv_common_player);
		pv_common_player.refreshVrAnimation();
		rl_device_userphoto = findViewById(R.id.rl_device_userphoto);
		civ_device_userphoto = findViewById(R.id.civ_device_userphoto);
		tv_updateinfo_complete = findViewById(R.id.tv_updateinfo_complete);
		btn_back = findViewById(R.id.btn_back);
		tv_deviceinfo_nickname = findViewById(R.id.tv_deviceinfo_nickname);
		et_deviceinfo_desc = findViewById(R.id.et_deviceinfo_desc);
		tv_desc_num = findViewById(R.id.tv_desc_num);
		// Not cancelable, so it stays up until one of the request callbacks dismisses it.
		actionWaitDialog = new ActionWaitDialog(InfoManageActivity.this);
		actionWaitDialog.setCancelable(false);
		actionWaitDialog.setDiaLogMessage("正在提交中");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		case R.id.rl_device_userphoto:// 上传头像
			showSaveDialog();
			break;
		case R.id.tv_deviceinfo_nickname:// 设备昵称变更
			Intent updateIntent = new Intent(InfoManageActivity.this, ConnDeviceSetNickNameActivity.class);
			updateIntent.putExtra("nickName", nickname);
			// CHANGENAME (100) keeps the name result apart from the picture codes 1 to 3 handled
			// in onActivityResult.
			startActivityForResult(updateIntent, CHANGENAME);
			break;
		case R.id.tv_updateinfo_complete:
			// 完成修改
			if (et_deviceinfo_desc.getText().toString().length()>60) {
				Toast.makeText(this, "设备描述最大只能60个字哦", Toast.LENGTH_SHORT).show();
				return;
			}
			// Compared with the description loaded at start; if that was null, equals is false and
			// even empty text counts as a change.
			if(et_deviceinfo_desc.getText().toString().equals(desc)){
				descChange = false;
			}else{
				descChange = true;
			}
			if(nameChange||descChange){
				isChange = true;
			}else{
				isChange = false;
			}
			File file = null;
			// The avatar counts as changed only when a file actually exists at photoPath.
			if(photoPath==null){
				changeAvctar = false;
			}else{
				Log.d("InfoManageActivity", photoPath);
				file = new File(photoPath);
				if(file.exists()){
					changeAvctar = true;
				}else{
					changeAvctar = false;
				}
			}
			if(!changeAvctar &&!isChange){
				Toast.makeText(this, "什么也没有改变", Toast.LENGTH_SHORT).show();
				return;
			}
			// Text-only update: the global name flag is raised only if the name changed, and is
			// left as it was otherwise.
			if(!changeAvctar&&isChange){
				if(nameChange){
					GlobalData.deviceNameChanged = true;
				}
				actionWaitDialog.show();
				changeDeviceInfoModel.loadChangeNickName(tv_deviceinfo_nickname.getText().toString(), et_deviceinfo_desc.getText().toString(),HomePageActivity.serialNum, AppApplication.loginUser.getUserId());
				return;
			}
			// Avatar upload sends the current name and description along with the file, and sets
			// the global name flag either way.
			if(changeAvctar){
				if(isChange&&nameChange){
					GlobalData.deviceNameChanged = true;
				}else{
					GlobalData.deviceNameChanged = false;
				}
				actionWaitDialog.show();
				// Cleared so that requestNameSuccess, which only acts while isChange is true, does
				// nothing afterwards.
				isChange = false;
				changeDeviceInfoModel.changeDeviceInfo(tv_deviceinfo_nickname.getText().toString(), et_deviceinfo_desc.getText().toString(), HomePageActivity.serialNum, AppApplication.loginUser.getUserId(), file);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择头像来源的对话框
	 */
	private void showSaveDialog() {
		// Built once on first use and reused on later taps.
		if (selectPhotoDialog == null) {
			View selectView = LayoutInflater.from(this).inflate(R.layout.popwin_selectphoto_headphoto, null);// 创建视图对象
			selectPhotoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			selectPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			selectPhotoDialog.setContentView(selectView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置内容区域
			selectPhotoDialog.setCanceledOnTouchOutside(true);
			Button btn_cancel = selectView.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhotoDialog.dismiss();
				}
			});
			Button btn_photoalbum = selectView.findViewById(R.id.btn_photoalbum);
			btn_photoalbum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhotoDialog.dismiss();
					// Code 1 is the album and 2 the camera; the presenter's results come back
					// through onActivityResult under codes 1, 2 and 3.
					bitmapPresenter.choosePicture(1);// 相册
				}
			});
			Button btn_takephoto = selectView.findViewById(R.id.btn_takephoto);
			btn_takephoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhotoDialog.dismiss();
					bitmapPresenter.choosePicture(2);// 拍照
				}
			});
		}
		selectPhotoDialog.show();// 显示对话框
	}
	
	/**
	 * 清除选择的图片
	 */
	private void clearPhoto() {
		// Deletes whatever file photoPath points to at the time, which after a pick is the
		// compressed copy.
		if(photoPath!=null){
			File txtfile = new File(photoPath);
			if (txtfile.exists()) {
				txtfile.delete();
			}
		}
	}

	private final int CHANGENAME = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 相册
			bitmapPresenter.handlePictureResult(1, data);
			break;
		case 2:// 拍照
			bitmapPresenter.handlePictureResult(2, data);
			break;
		case 3:// 设置图片
			bitmapPresenter.getResultBitmap(new BitmapCallback() {
				@Override
				public void getBitmap(Bitmap tempBitmap, String pictureUrl) {
					ComPictureUtil comPictureUtil = new ComPictureUtil();
					// The compressed copy becomes the new photoPath only when this scaled load
					// returns a bitmap; otherwise photoPath keeps its previous value.
					Bitmap bitmapm = comPictureUtil.loadScaledBitmap(pictureUrl, 40, 140);
					if (bitmapm != null) {
						photoPath = comPictureUtil.saveCompressed(pictureUrl, 100, 800);
						// The preview uses the presenter's bitmap, not the compressed file.
						if (tempBitmap != null) {
							civ_device_userphoto.setImageBitmap(tempBitmap);
						}
					}
				}
			});
			break;
		default:
			break;
		}
		// Checked outside the switch; the returned Intent is read only when the name screen
		// reports RESULT_OK.
		if(requestCode		 ==CHANGENAME&&resultCode==RESULT_OK){
			String changeNickName = data.getStringExtra("changeNickName");
			// The new name is compared with the device's stored nickname, so nameChange reflects
			// whether the latest pick differs from it.
			if(hardwareList.get(HomePageActivity.serialNum).getNickname().equals(changeNickName)){
				nameChange = false;
			}else{
				nameChange = true;
			}
			// Kept so reopening the name screen starts from the latest pick rather than the stored
			// name.
			nickname = changeNickName;
			tv_deviceinfo_nickname.setText(changeNickName);
		}
		// Called for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestSuccess(String msg) {
		// Dismisses the wait dialog and then reloads the device list; getDeviceListInfo finishes
		// the screen once the list arrives.
		actionWaitDialog.dismiss();
		ToastUtil.showToast(this, msg);
		getDeviceStatePresenter = new GetDeviceStatePresenter(this);
		getDeviceStatePresenter.initDeviceListInfo(this);
	}

	@Override
	public void requestNameSuccess(String msg) {
		if (isChange) {
			actionWaitDialog.dismiss();
			ToastUtil.showToast(this, msg);
			Map<String, Hardware> hardwareList = AppApplication.hardwareMap;
			Hardware hardwareInfo = hardwareList.get(HomePageActivity.serialNum);
			// Writes the submitted values into the shared Hardware object so other screens reading
			// hardwareMap see them at once.
			hardwareInfo.setNickname(tv_deviceinfo_nickname.getText().toString());
			hardwareInfo.setDesc(et_deviceinfo_desc.getText().toString());
			hardwareList.put(HomePageActivity.serialNum, hardwareInfo);
			if(homeskip){
				Intent intent = new Intent(this, HomePageActivity.class);
				setResult(RESULT_OK, intent);
			}
			finish();
		}

	}



	@Override
	public void requestFail(String msg) {
		actionWaitDialog.dismiss();
		// The server message is not shown; the same network error text is used for every failure.
		ToastUtil.showToast(this, "网络错误,请检查网络");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the picked picture file on every destroy, including after a successful upload.
		clearPhoto();
		if(pv_common_player!=null){
			pv_common_player.release();
		}
	}

	/**
	 * 用最新的设备列表信息更新本地设备信息
	 */
	@Override
	public void getDeviceListInfo(List<DeviceInfo> list) {
		// A null or empty list leaves the map untouched and the screen open.
		if(list!=null&&!list.isEmpty()){
			Map<String, Hardware> hardwareList = AppApplication.hardwareMap;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getSerialNum().equals(HomePageActivity.serialNum)){
					Hardware hardwareInfo = hardwareList.get(HomePageActivity.serialNum);
					hardwareInfo.setAvatar(list.get(i).getAvatar());
					// The description comes from the edit box, while the avatar and nickname come
					// from the refreshed server entry.
					hardwareInfo.setDesc(et_deviceinfo_desc.getText().toString());
					hardwareInfo.setNickname(list.get(i).getNickname());
					hardwareList.put(HomePageActivity.serialNum, hardwareInfo);
				}
			}
			// The result is set only for callers that passed homeskip; finish follows the loop for
			// every non-empty list.
			if(homeskip){
				Intent intent = new Intent(this, HomePageActivity.class);
				setResult(RESULT_OK, intent);
			}finish();
		}	
	}

	/**
	 * Left empty: a failed list refresh keeps the screen open with the dialog already dismissed.
	 */
	@Override
	public void failed(int type) {
		
	}

}
