/*
 * Lets the user switch three per-member device permissions (monitor, talk, play) on or off and
 * sends each change to the server through SetDevicePermissionModel. The DevicePermission comes in
 * as the "permission" extra, sets the switches, and is then edited in place by the switch
 * listeners, which wrap it in a one-item list for each request. Each switch keeps its own
 * last-toggle time, so a toggle within 800 ms of the previous one on that switch is reverted
 * instead of sent. Leaving by the back button or system back returns the edited object to the
 * caller with RESULT_OK.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.DevicePermission;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.device.SwitchButton;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.SetDevicePermissionModel;
import com.galvivan.presenters.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class DevicePermissionDetailsActivity extends Activity implements View.OnClickListener, PermissionCallback {

	private Button btn_back;
	private TextView tv_header_title;

	private RelativeLayout rl_permission_monitor;
	private SwitchButton sw_permission_monitor;
	private RelativeLayout rl_permission_talk;
	private SwitchButton sw_permission_talk;
	private RelativeLayout rl_permission_play;
	private SwitchButton sw_permission_play;

	private DevicePermission devicePermission;
	/**
	 * Shared by all three switches: it is cleared and refilled with the single devicePermission
	 * before each request, so one entry is sent each time.
	 */
	List<DevicePermission> devicePermissions = new ArrayList<DevicePermission>();
	private SetDevicePermissionModel setDevicePermissionModel;
	private int monitorPermis;
	/**
	 * Last-toggle times per switch in epoch milliseconds; starting at 0 makes the first toggle on
	 * each switch pass the 800 ms check.
	 */
	private long monitorStartTime=0;
	private long talkStartTime=0;
	private long playStartTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicepermissiondetails);
		// initData sets the switches before initEvent attaches their listeners, so showing the
		// stored values sends no request.
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		btn_back.setOnClickListener(this);
		sw_permission_monitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				long monitorEndTime = System.currentTimeMillis();
				devicePermission.setMonitor(arg1? 1: 0);
				devicePermissions.clear();
				devicePermissions.add(devicePermission);
				// only send to the server if the last toggle was more than 800 ms ago
				if (monitorEndTime-monitorStartTime>800) {
					// Example: toggles at 1000, 1500, 2000 and 2900 ms: the first is sent, the
					// next two are reverted (500 ms gaps) and the last is sent (900 ms gap).
					setDevicePermissionModel.setUserPermission(HomePageActivity.serialNum, AppApplication.userInfo.getUserId(), devicePermissions);
				}else {
					ToastUtil.show(DevicePermissionDetailsActivity.this, "操作过于频繁");
					// A change that is not sent is undone, so the switch and the object keep what
					// the server has.
					arg0.setChecked(!arg1);
					devicePermission.setMonitor(arg1? 0: 1);
				}
				// The time is recorded even when the request is skipped. Rapid toggling keeps
				// being held back until there is a pause of more than 800 ms.
				monitorStartTime=monitorEndTime;
			}
		});
		sw_permission_talk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				long talkEndTime = System.currentTimeMillis();
				// Same 800 ms rule as the monitor switch, timed by talkStartTime; a held-back
				// change here is reverted without a toast.
				devicePermission.setTalk(arg1? 1: 0);
				devicePermissions.clear();
				devicePermissions.add(devicePermission);
				// only send to the server if the last toggle was more than 800 ms ago
				if (talkEndTime-talkStartTime>800) {
					setDevicePermissionModel.setUserPermission(HomePageActivity.serialNum, AppApplication.userInfo.getUserId(), devicePermissions);
				}else {
					arg0.setChecked(!arg1);
					devicePermission.setTalk(arg1? 0: 1);
				}
				talkStartTime=talkEndTime;
			}
		});
		sw_permission_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				long playEndTime = System.currentTimeMillis();
				// Each switch has its own timer, so toggling different switches in quick
				// succession holds none of them back.
				devicePermission.setPlay(arg1? 1: 0);
				devicePermissions.clear();
				devicePermissions.add(devicePermission);
				// only send to the server if the last toggle was more than 800 ms ago
				if (playEndTime-playStartTime>800) {
					setDevicePermissionModel.setUserPermission(HomePageActivity.serialNum, AppApplication.userInfo.getUserId(), devicePermissions);
				}else {
					arg0.setChecked(!arg1);
					devicePermission.setPlay(arg1? 0: 1);
				}
				playStartTime=playEndTime;
			}
		});
	}

	private void initData() {
		// The listeners in initEvent edit this object, so the screen expects the "permission"
		// extra; without it the header and switches keep their layout defaults.
		devicePermission = (DevicePermission) getIntent().getSerializableExtra("permission");
		if (devicePermission != null) {
			tv_header_title.setText(devicePermission.getName());
			int monitor = devicePermission.getMonitor();
			int play = devicePermission.getPlay();
			int talk = devicePermission.getTalk();
			sw_permission_monitor.setChecked(monitor==1?true:false);
			sw_permission_talk.setChecked(talk==1?true:false);
			sw_permission_play.setChecked(play==1?true:false);
		}
		// Passing this as the callback sends the server reply to setPermissionSuccess or
		// setPermissionFail.
		setDevicePermissionModel=new SetDevicePermissionModel(this, this);
	}

	private void initView() {
		rl_permission_monitor = findViewById(R.id.rl_permission_monitor);
		rl_permission_talk = findViewById(R.id.rl_permission_talk);
		rl_permission_play = findViewById(R.id.rl_permission_play);
		sw_permission_monitor = findViewById(R.id.sw_permission_monitor);
		sw_permission_talk = findViewById(R.id.sw_permission_talk);
		sw_permission_play = findViewById(R.id.sw_permission_play);
		tv_header_title = findViewById(R.id.tv_header_title);
		btn_back = findViewById(R.id.btn_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Returns the object with the switch changes that were sent to the server.
			Intent intentBack = new Intent();;
			intentBack.putExtra("permission", devicePermission);
			setResult(RESULT_OK, intentBack);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same result as the back button, so either way out hands the edited permission to the
		// caller.
		Intent intentBack = new Intent();;
		intentBack.putExtra("permission", devicePermission);
		setResult(RESULT_OK, intentBack);
		finish();
	}

	@Override
	public void setPermissionSuccess(Long code, String msg) {
		// code is a Long unboxed for the comparison; any other code in a success reply shows
		// nothing.
		if (code==200) {
			ToastUtil.show(DevicePermissionDetailsActivity.this, "修改成功");
		}
	}

	@Override
	public void setPermissionFail(int status_code) {
		// The switch and devicePermission keep the new value after a failure, so the object
		// returned on exit can differ from what the server holds.
		ToastUtil.show(DevicePermissionDetailsActivity.this, "修改失败");
	}

}
