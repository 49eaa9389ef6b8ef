/*
 * Collects a group picture, name and description and passes them to the second creation step. The
 * picture goes through GetBitmapFromAlbumAndTakePresenter: getPhoto opens the camera or the album,
 * their results come back as request codes 2 and 1 and go to cutPicture, and the crop returns as
 * 3, where getPictureBitmap gives the bitmap and its path. picPath stays null until checkPic
 * accepts a picture. The presenter's state is saved and restored with the activity, so a result
 * that arrives after recreation can still be handled.
 */
package com.galvivan.activities.group.creategroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.HintDialog;
import com.galvivan.customview.dialog.NoTitleWhiteItemDialog;
import com.galvivan.customview.dialog.interfaces.OnDialogItemClickListener;
import com.galvivan.presenters.GetBitmapFromAlbumAndTakeInterface;
import com.galvivan.presenters.GetBitmapFromAlbumAndTakePresenter;
import com.galvivan.util.CompressPictureUtil;

/**
 * First step of group creation: picture, name and description. The second step picks the
 * friends; when it reports success (result code 200) this step closes too.
 */
public class CreateGroupOneActivity extends Activity implements OnClickListener {
	private Button backButton;
	private TextView nextButton;
	private ImageView groupPicView;
	private EditText nameInput, descInput;

	private NoTitleWhiteItemDialog selectPhotoDialog;
	private GetBitmapFromAlbumAndTakePresenter bitmapPresenter;
	/**
	 * Null until a picture is accepted; it is passed as it stands in the "picPath" extra, so the
	 * second step can receive null.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_create_one);

		backButton = findViewById(R.id.btn_group_create_one_back);
		nextButton = findViewById(R.id.tv_group_create_one_next);
		groupPicView = findViewById(R.id.iv_group_create_one_pic);
		nameInput = findViewById(R.id.edt_group_create_one_name);
		descInput = findViewById(R.id.edt_group_create_one_desc);

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		groupPicView.setOnClickListener(this);
		bitmapPresenter = new GetBitmapFromAlbumAndTakePresenter(this);
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		bitmapPresenter.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Called after super so the presenter's keys go into the same bundle that restoreState
		// reads in onCreate.
		bitmapPresenter.saveState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_create_one_back:
			finish();
			break;
		case R.id.iv_group_create_one_pic:
			showSaveDialog();
			break;
		case R.id.tv_group_create_one_next:
			// Trimmed before the check, so spaces at either end do not count. Example: " a " has
			// length 1 and is rejected, while "ab" passes.
			String groupName = nameInput.getText().toString().trim();
			// The name must have 2 to 12 characters.
			if (groupName.length() < 2 || groupName.length() > 12) {
				HintDialog hintDialog = new HintDialog(this);
				hintDialog.setConfirmListener((OnClickListener) null);
				hintDialog.showHint("亲，要先填好群组名称(2到12个字)哦~");
				return;
			}
			Intent intent = new Intent(this, CreateGroupTwoActivity.class);
			intent.putExtra("groupName", groupName);
			// The description is not checked and may be empty.
			intent.putExtra("groupDesc", descInput.getText().toString().trim());
			intent.putExtra("picPath", picPath);
			startActivityForResult(intent, 100);
			break;
		}
	}

	/**
	 * 选择拍照或者从相册选择
	 */
	private void showSaveDialog() {
		if (selectPhotoDialog == null) {
			selectPhotoDialog = new NoTitleWhiteItemDialog(this);
			// The order of the items fixes the positions that the listener below maps to camera
			// and album.
			selectPhotoDialog.setItems(new String[]{"拍照", "从手机相册选择"});
			selectPhotoDialog.setOnDialogItemClickListener(new OnDialogItemClickListener() {
				@Override
				public void onDialogItemClick(int position) {
					selectPhotoDialog.cancel();
					// Item 0 (camera) uses 2 and item 1 (album) uses 1; these match the request
					// codes handled in onActivityResult.
					if (position == 0) {
						bitmapPresenter.getPhoto(2);
					} else {
						bitmapPresenter.getPhoto(1);
					}
				}
			});
		}
		selectPhotoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked for codes 1 to 3; cutPicture gets the data even when the pick
		// was cancelled.
		switch (requestCode) {
		case 1://从相册选择
			bitmapPresenter.cutPicture(1, data);
			break;
		case 2://拍照
			bitmapPresenter.cutPicture(2, data);
			break;
		case 3://从裁剪器返回
			bitmapPresenter.getPictureBitmap(new GetBitmapFromAlbumAndTakeInterface() {
				@Override
				public void getBitmap(Bitmap bitmap, String picturePath) {
					// The picture is kept only when checkPic accepts it.
					String pic = new CompressPictureUtil().checkPic(picturePath, 40, 140);
					// When checkPic returns null, the previous path and picture stay as they are.
					if (pic != null) {
						picPath = picturePath;
						// The path can be kept even with a null bitmap; the view then keeps its
						// old image.
						if (bitmap != null) {
							groupPicView.setImageBitmap(bitmap);
						}
					}
				}
			});
			break;
		case 100:// 第二步创建成功
			// Any result other than 200 leaves this step open so the user can edit and try again.
			if (resultCode == 200) {
				finish();
			}
			break;
		}
	}
}
