/*
 * Shows a paged, pull-to-refresh list of the device's member permissions and opens
 * DevicePermissionDetailsActivity for the tapped entry. Pages of 20 are requested through
 * GetDevicePermissionPresenter with HomePageActivity.serialNum and the current user id, and the
 * reply arrives in getDevicePermissionData, which replaces the list for page 1 and appends for
 * later pages. The page field is the shared cursor: refresh resets it to 1, load-more advances it,
 * and a failed load-more steps it back. When the details screen returns, its edited entry replaces
 * the one with the same id.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.DevicePermission;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.adapter.PermissionManageAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.presenters.device.GetDevicePermissionPresenter;

import java.util.ArrayList;
import java.util.List;

public class DevicePermissionsManageActivity extends FrameBaseActivity implements View.OnClickListener,GetDevicePermissionPresenter.DevicePermissionInterface {
	
	/**
	 * Request code that lets onActivityResult pick out replies from the details screen.
	 */
	private static final int PERISSIONDETAIL = 100;
	
	private View titleView;
	private View contentView;
	private GetDevicePermissionPresenter getDevicePermissionPresenter;
	private PullableListView plv_device_permisssionmanage;
	private PullToRefreshLayout refresh_device_permisssionmanage;
	/**
	 * 1-based page number of the latest request; every request here asks for 20 items.
	 */
	private int page=1;
	private PermissionManageAdapter devicePermissionAdapter;
	/**
	 * This same list instance is given to the adapter, and it is changed in place (clear, addAll,
	 * remove and add) rather than replaced.
	 */
	private List<DevicePermission> devicePermissionList=new ArrayList<DevicePermission>();
	private int pageCount;

	@Override
	protected void loadMainRun() {
		// Uses the presenter built in setUseSocketAndInit, so that setup has to run before this
		// load.
		getDevicePermissionPresenter.loadDevicePermissionData(HomePageActivity.serialNum, AppApplication.userInfo.getUserId(), page, 20);
	}

	@Override
	public Activity setActivityName() {
		return DevicePermissionsManageActivity.this;
	}

	@Override
	protected void setUseSocketAndInit() {
		loadPage.rl_nodata.setVisibility(View.GONE);
		loadPage.iv_getDataError.setImageResource(R.drawable.icon_group_list_no_date);
		loadPage.tv_getDataError.setText("如该设备群组里有其他成员，可以对其进行视频通话，视频监控，播放设备声音等控制权限的设置哦");
		getDevicePermissionPresenter=new GetDevicePermissionPresenter(DevicePermissionsManageActivity.this, this);
	}

	@Override
	protected View onCreateTitleView(LayoutInflater layoutInflater) {
		View titleView = layoutInflater.inflate(R.layout.layout_device_header, null,
				false);
		RelativeLayout.LayoutParams devicetitleViewlLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dp2px(DevicePermissionsManageActivity.this, 48.0F));
		titleView.setLayoutParams(devicetitleViewlLayoutParams);
		Button btn_back = titleView.findViewById(R.id.btn_back);
		TextView tv_header_title = titleView
				.findViewById(R.id.tv_header_title);
		tv_header_title.setVisibility(View.VISIBLE);
		tv_header_title.setText("更改权限管理");
		btn_back.setOnClickListener(this);
		return titleView;
	}

	@Override
	protected View onCreateSuccessView() {
		contentView = View.inflate(DevicePermissionsManageActivity.this, R.layout.activity_devicepermissionmanage, null);
		refresh_device_permisssionmanage = contentView.findViewById(R.id.refresh_device_permisssionmanage);
		plv_device_permisssionmanage = contentView.findViewById(R.id.plv_device_permisssionmanage);
		initData();
		initEvent();
		return contentView;
	}
	
	private void initData(){
		devicePermissionAdapter=new PermissionManageAdapter(DevicePermissionsManageActivity.this, devicePermissionList);
		plv_device_permisssionmanage.setAdapter(devicePermissionAdapter);
	}
	private void initEvent(){
		refresh_device_permisssionmanage.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Going back to page 1 makes getDevicePermissionData replace the list instead of
				// appending to it.
				page=1;
				getDevicePermissionPresenter.loadDevicePermissionData(HomePageActivity.serialNum, AppApplication.userInfo.getUserId(), page, 20);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Advanced before the request; requestPermissionFail undoes it if the page fails
				// to load.
				page++;
				getDevicePermissionPresenter.loadDevicePermissionData(HomePageActivity.serialNum, AppApplication.userInfo.getUserId(), page, 20);
			}
		});
		plv_device_permisssionmanage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				DevicePermission devicePermission = devicePermissionList.get(position);
				Intent intent=new Intent(DevicePermissionsManageActivity.this, DevicePermissionDetailsActivity.class);
				intent.putExtra("permission", devicePermission);
				startActivityForResult(intent, PERISSIONDETAIL);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null reply are tested; the details screen sets RESULT_OK
		// and the "permission" extra on both of its ways out.
		if (requestCode==PERISSIONDETAIL&&data!=null) {
			DevicePermission devicePermission = (DevicePermission) data.getSerializableExtra("permission");
			// replace the edited entry in the list
			for (int i = 0; i < devicePermissionList.size(); i++) {
				// Each entry whose id matches is swapped at the same index, so the list keeps its
				// order and size.
				if (devicePermissionList.get(i).getId()==devicePermission.getId()) {
					devicePermissionList.remove(i);
					devicePermissionList.add(i, devicePermission);
				}
			}
			
		}
	}

	@Override
	protected void refreshOrLoadView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void getDevicePermissionData(
			List<DevicePermission> devicePermissionList,int total) {
		showPageState(checkData(devicePermissionList));
		// number of pages of 20 items each
		pageCount = total / 20 + 1;
		// Example: total 45 gives 45/20+1 = 3 pages; total 40 first gives 3 and this
		// exact-multiple case lowers it to 2; total 0 gives 0.
		if (total%20==0) {
			pageCount = total / 20;
		}
		// Page 1 comes from the first load or a pull-down refresh, so old entries are dropped;
		// later pages are appended.
		if (page==1) {
			this.devicePermissionList.clear();
			this.devicePermissionList.addAll(devicePermissionList);
			// These views are assigned in onCreateSuccessView, so they are null until it has run.
			if (refresh_device_permisssionmanage!=null) {
				refresh_device_permisssionmanage.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}else {
			this.devicePermissionList.addAll(devicePermissionList);
			refresh_device_permisssionmanage.loadMoreFinish(PullToRefreshLayout.SUCCEED);
		}
		if (plv_device_permisssionmanage!=null) {
			plv_device_permisssionmanage.updatePageState(page, pageCount);
		}
	}

	@Override
	public void requestPermissionFail(int status_code) {
		if (page==1) {
			if (refresh_device_permisssionmanage!=null) {
				refresh_device_permisssionmanage.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}else {
			// Stepping back leaves page at the last loaded page, so the next load-more asks for
			// the same page again.
			page--;
			refresh_device_permisssionmanage.loadMoreFinish(PullToRefreshLayout.FAIL);
		}
	}
}
