/*
 * Creates a group from a name, an optional picture and friends picked from a paged list. Friend
 * pages are requested when the listeners are set up and again on each load-more. success(List)
 * merges each page into members, which backs the adapter, and checkbox clicks copy picks into
 * chosenMembers. For the picture, the dialog calls getPhoto, and onActivityResult sends codes 1
 * and 2 to cutPicture and code 3 to getPictureBitmap, which sets picPath only if checkPic passes.
 * Tapping the right bar sets isFound so loading() shows a wait dialog, and success(Group) returns
 * the new group to the caller with RESULT_OK.
 */
package com.galvivan.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.adapter.GroupAddOrDeleteMemberAdapter;
import com.galvivan.bean.Group;
import com.galvivan.bean.GroupMember;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.customview.dialog.NoTitleWhiteItemDialog;
import com.galvivan.customview.dialog.interfaces.OnDialogItemClickListener;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.group.interfaces.MPGroupMemberInterface;
import com.galvivan.presenters.GetBitmapFromAlbumAndTakeInterface;
import com.galvivan.presenters.GetBitmapFromAlbumAndTakePresenter;
import com.galvivan.presenters.group.CreateGroupPresenter;
import com.galvivan.presenters.group.interfaces.PVCreateGroupInterface;
import com.galvivan.util.CompressPictureUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组的页面
 */
public class CreateGroupActivity extends Activity implements View.OnClickListener,
		GroupAddOrDeleteMemberAdapter.OnMemberItemClickInterface,PVCreateGroupInterface,MPGroupMemberInterface{
	private CreateGroupPresenter presenter;
	private GetBitmapFromAlbumAndTakePresenter bitmapPresenter;

	private GroupAddOrDeleteMemberAdapter adapter;

	private EasyLayerFrameLayout frameLayout;

	private Button btnBack;
	private ImageView ivGroupPic;
	private TextView tvRightBar;
	private EditText edtGroupName;
	private LoadMoreListView lvFriend;

	private NoTitleWhiteItemDialog selectPhotoDialog;

	/**
	 * The adapter is built on this same list object, so appending to it followed by
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private List<GroupMember> members;
	/**
	 * Holds the very objects taken from members, so removal on uncheck finds the entry that was
	 * added on check.
	 */
	private List<GroupMember> chosenMembers;

	/**创建群组时才显示等待框*/
	private boolean isFound;
	private String picPath;
	private ActionWaitDialog waitDialog;

	/**
	 * Page 1 replaces the member list, and each higher page appends to it.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_create);

		// initView must run first because it creates bitmapPresenter, used on the next line, and
		// presenter, used by initListener.
		initView();
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		bitmapPresenter.restoreState(savedInstanceState);
		initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		bitmapPresenter.saveState(outState);
	}

	@Override
	public void onMemberItemClick(CheckBox checkBox, int position) {
		boolean hasChoose = checkBox.isChecked();
		if(hasChoose){
			// The position indexes members directly, which works because the adapter renders that
			// same list in order.
			chosenMembers.add(members.get(position));
		}else{
			chosenMembers.remove(members.get(position));
		}
	}

	/**
	 * 适配器
	 */
	private void setAdapter() {
		if(adapter == null){
			adapter = new GroupAddOrDeleteMemberAdapter(this, null, members,this);
			lvFriend.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_group_create_back:
			finish();
			break;
		case R.id.tv_group_create_right:
			// Only names over 12 characters are stopped here; anything up to 12, including an
			// empty name, goes on to the presenter.
			if(edtGroupName.getText().length() > 12){
				ToastUtil.show(this, "群组名称必须为2~12个字符");
			}else{
				// This is set before the request so the presenter's loading() callback shows the
				// wait dialog for group creation.
				isFound = true;
				presenter.createGroup(picPath, edtGroupName.getText().toString(), chosenMembers, this);
			}
			break;
		case R.id.iv_group_create:
			showSaveDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择拍照或者从相册选择
	 */
	private void showSaveDialog(){
		// The dialog is built once and reused on later taps.
		if(selectPhotoDialog==null){
			selectPhotoDialog = new NoTitleWhiteItemDialog(this);
			selectPhotoDialog.setItems(new String[]{"拍照","从手机相册选择"});
			selectPhotoDialog.setOnDialogItemClickListener(new OnDialogItemClickListener(){
				@Override
				public void onDialogItemClick(int position) {
					switch (position) {
						case 0:
							selectPhotoDialog.cancel();
							// Item 0 asks for the camera with code 2 and item 1 for the album with
							// code 1; onActivityResult handles those same codes.
							bitmapPresenter.getPhoto(2);
							break;
						case 1:
							selectPhotoDialog.cancel();
							bitmapPresenter.getPhoto(1);
							break;
						default:
							break;
					}
				}});
		}
		selectPhotoDialog.show();
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		tvRightBar.setOnClickListener(this);
		ivGroupPic.setOnClickListener(this);
		presenter.getFriendList(page, this);
		//加载更多数据
		lvFriend.setXListViewListener(new LoadMoreListView.IXListViewListener(){
			@Override
			public void onLoadMoreData() {
				// The page is advanced before the request and is not rolled back on failure;
				// failed(int) instead turns load-more off.
				page = page+1;
				presenter.getFriendList(page, CreateGroupActivity.this);
			}
		});
	}

	@Override
	public void success(final List<GroupMember> groupMembers){
		waitDialog.cancel();
		// For a refresh of page 1 the old rows are cleared, so reloading the list does not
		// duplicate entries.
		if(page==1){
			members.clear();
		}
		if(groupMembers!=null){
			members.addAll(groupMembers);
		}
		if(members.size()>0){
			// A page with fewer than 50 entries is taken as the last one. For example, 30 results
			// turn load-more off, while 50 results, or a null page when members are already
			// present, leave it on.
			if (groupMembers!=null && groupMembers.size()<50){
				/*
				 * 当条目少于50条的时候，不能触发加载更多，所以不需要显示出来
				 */
				lvFriend.setPullLoadEnable(false);
			}else{
				lvFriend.setPullLoadEnable(true);
			}
			//显示正常的控件
			frameLayout.showContent();
		}else{
			frameLayout.showNoDataView();
		}
		// On the first call this creates the adapter; on later calls it only notifies it, since
		// the list object is shared.
		setAdapter();
	}


	@Override
	public void failed(int respCode) {
		waitDialog.cancel();
		lvFriend.setPullLoadEnable(false);
		// Only response code 504 produces the no-network toast; other codes close the dialog and
		// stay silent.
		if(respCode==504){
			Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
		}
	}


	private void initView() {
		btnBack = findViewById(R.id.btn_group_create_back);
		tvRightBar = findViewById(R.id.tv_group_create_right);
		ivGroupPic = findViewById(R.id.iv_group_create);
		edtGroupName = findViewById(R.id.edt_group_create_name);
		lvFriend = findViewById(R.id.lv_group_create);
		frameLayout = findViewById(R.id.elf_create_group_friend);

		waitDialog = new ActionWaitDialog(this);

		frameLayout.configureNoDataView(R.drawable.icon_group_list_no_date, getString(R.string.group_no_group_member));

		members = new ArrayList<GroupMember>();
		chosenMembers = new ArrayList<GroupMember>();
		presenter = new CreateGroupPresenter(this);
		bitmapPresenter = new GetBitmapFromAlbumAndTakePresenter(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1://从相册选择
			bitmapPresenter.cutPicture(1, data);
			break;

		case 2://拍照
			bitmapPresenter.cutPicture(2, data);
			break;

		// Code 3 is the cropper's result; the presenter hands back the bitmap and its file path
		// through the callback.
		case 3://从裁剪器返回
			bitmapPresenter.getPictureBitmap(new GetBitmapFromAlbumAndTakeInterface() {
				@Override
				public void getBitmap(Bitmap bitmap, String picturePath) {
					//判断图片是否达到标准，否则返回null
					CompressPictureUtil com = new CompressPictureUtil();
					String pic = null;
					// If checkPic rejects the picture, picPath and the shown image keep their
					// previous values, so creation uses the old picture or none.
					pic = com.checkPic(picturePath, 40, 140);
					if(pic != null){
						picPath = picturePath;
						if(bitmap!=null){
							ivGroupPic.setImageBitmap(bitmap);
						}
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void loading() {
		// Friend-list loads also call this, but the dialog only appears once the user has asked to
		// create the group.
		if(isFound){
			waitDialog.setDiaLogMessage("正在处理，请稍后...");
			waitDialog.show();
		}
	}

	@Override
	public void success(Group group) {
		waitDialog.cancel();
		Intent intent=new Intent(this, MainPagerActivity.class);
		intent.putExtra("group", group);
		// The group travels back to the caller as an extra of the result; the component set on the
		// Intent does not start anything here.
		setResult(RESULT_OK,intent);
		finish();
	}

	/**
	 * This overload only closes the dialog and shows the text; unlike failed(int), it leaves
	 * load-more untouched.
	 */
	@Override
	public void failed(String result) {
		waitDialog.cancel();
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}
}
