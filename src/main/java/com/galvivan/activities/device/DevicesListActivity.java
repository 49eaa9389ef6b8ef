/*
 * Shows every device held in AppApplication.deviceMap in a grid, sorted by sort value from highest
 * to lowest. Tapping a device opens HomePageActivity with that DeviceInfo and closes this screen,
 * and also closes the old home page when this screen was opened from it. Tapping a cell past the
 * end of the list opens the Bluetooth connection screen instead. The screen listens on EventBus
 * from onCreate to onDestroy and closes when an ActivityFinishEvent asks it to.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.ActivityFinishEvent;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.adapter.DevicesListAdapter;
import com.galvivan.application.AppApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 硬件列表activity
 */
public class DevicesListActivity extends Activity implements View.OnClickListener {

	/** 返回按钮 */
	private Button btn_back;

	/** 硬件列表 */
	private GridView gv_devicesList;

	/** 硬件数据源 */
	private ArrayList<DeviceInfo> hardwareList = new ArrayList<>();

	/** 硬件适配器 */
	DevicesListAdapter devicesListAdapter;

	/** 是否是从HomePageActivity跳转过来的 */
	private boolean fromHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_list);

		// Paired with EventBus.getDefault().unregister(this) in onDestroy; keep the two calls matched.
		EventBus.getDefault().register(this);
		// 初始化
		initView();
		// Order matters: initView must find the views before initListener binds them, and initData
		// must fill hardwareList before initListener sorts it and hands it to the adapter.
		initData();
		initListener();
	}

	/** 初始化数据 */
	private void initData() {
		// Defaults to false when the extra is absent, so the old home page is only finished when
		// the caller set the flag.
		fromHome = getIntent().getBooleanExtra("fromHome", false);
		for (Map.Entry<String, DeviceInfo> entry : AppApplication.deviceMap.entrySet()) {
			hardwareList.add(entry.getValue());
		}
	}

	/** 初始化布局控件 */
	private void initView() {
		btn_back = findViewById(R.id.btn_back);
		gv_devicesList = findViewById(R.id.gv_devices_list);
	}

	/** 初始化控件监听 */
	private void initListener() {
		// 按排序值从大到小排列
		Collections.sort(hardwareList, new Comparator<DeviceInfo>() {
			@Override
			public int compare(DeviceInfo lhs, DeviceInfo rhs) {
				// Larger sort values come first. For example, values 3, 7, 5 end up as 7, 5, 3.
				// Equal values return 0, and Collections.sort is stable, so ties keep the order in
				// which the map was iterated.
				return lhs.getSortValue() > rhs.getSortValue() ? -1 : lhs.getSortValue() < rhs.getSortValue() ? 1 : 0;
			}
		});
		devicesListAdapter = new DevicesListAdapter(this, hardwareList);
		gv_devicesList.setAdapter(devicesListAdapter);
		gv_devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position at or past the list size has no DeviceInfo. With 3 devices, position
				// 3 goes to the Bluetooth connection screen.
				if (position >= hardwareList.size()) {
					Intent intent = new Intent();
					intent.setClass(DevicesListActivity.this, ConnDeviceOpenBluetoothActivity.class);
					startActivity(intent);
				} else {
					DeviceInfo info = hardwareList.get(position);
					Intent intent = new Intent(DevicesListActivity.this, HomePageActivity.class);
					intent.putExtra("DeviceInfo", info);
					// SINGLE_TOP reuses HomePageActivity if it is already at the top of the task,
					// rather than stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					// 从硬件首页进入时关闭原来的首页
					if (fromHome && HomePageActivity.instence != null) {
						// The static instence reference is checked for null, because no home page
						// may be alive.
						HomePageActivity.instence.finish();
					}
					DevicesListActivity.this.finish();
				}
			}
		});
		btn_back.setOnClickListener(this);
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

	/** 收到关闭页面事件时关闭此页面 */
	public void onEventMainThread(ActivityFinishEvent event) {
		if (event.shouldFinish()) {
			this.finish();
		}
	}

	public void onEventMainThread(List<DeviceInfo> datas) {
		// Only the field is replaced; the adapter keeps the list object it was given in
		// initListener, while the click handler reads from this field. The cast requires the
		// posted list to be an ArrayList.
		hardwareList = (ArrayList<DeviceInfo>) datas;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
