/*
 * Lets the current controller of a device choose another group member as its new master. onCreate
 * binds the views. initData then looks up the group for HomePageActivity.serialNum and the current
 * user, and only when it exists creates the change-master model and member presenter and requests
 * the members. The member callback builds the list only on every second call. Pressing
 * tv_change_end takes the chosen member, asks for confirmation and requests the switch from
 * HomePageActivity.masterId to that member. getChangeDeviceState then updates the cached
 * DeviceInfo, the group row and an "AlterOwner" preference, clears AppConfig state and returns to
 * HomePageActivity.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.adapter.AlterOwnerAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.models.device.ChangeDeviceMasterModel;
import com.galvivan.presenters.group.callback.GroupMemberListCallback;
import com.galvivan.presenters.device.ChangeDeviceMasterInterface;
import com.galvivan.presenters.device.HwGroupMemberPresenter;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlterOwnerActivity extends Activity implements View.OnClickListener,
        GroupMemberListCallback, ChangeDeviceMasterInterface {

    private Button btn_back;

    private PullToRefreshLayout refresh_view;

    private PullableListView lv_friend_list;

    private AlterOwnerAdapter alterOwnerAdapter;

    /**
     * Backing list handed to AlterOwnerAdapter; it is refilled in place on each accepted member
     * result.
     */
    private List<GroupMember> groupMemberList = new ArrayList<>();

    private HwGroupMemberPresenter hwGroupMemberPresenter;

    private TextView tv_change_end;
    private boolean isChoose = false;
    private ChangeDeviceMasterModel changeDeviceasterModel;
    private long oldMasterId;
    private long newMasterId;
    /**
     * Counts success callbacks since the last reset; it runs 1, 2, then back to 0.
     */
    private int count = 0;
    /**
     * Name and avatar are captured together with newMasterId so the group row can be updated after
     * a successful change.
     */
    private String nickName;
    private String avatar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alter_owner);
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        Long userId = AppApplication.userSession.getUserId();
        GroupInfo group = GroupDao.getInstance(this).queryGroup(HomePageActivity.serialNum, userId);

        // With no stored group, nothing is requested and no adapter is created, so tv_change_end
        // has no effect.
        if (group != null) {
            changeDeviceasterModel = new ChangeDeviceMasterModel(this, AlterOwnerActivity.this);
            hwGroupMemberPresenter = new HwGroupMemberPresenter(AlterOwnerActivity.this);
            hwGroupMemberPresenter.getGroupMembers(userId, group, this);
        }
    }

    private void initEvent() {
        btn_back.setOnClickListener(this);
        tv_change_end.setOnClickListener(this);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down does not reload anything; it ends at once with SUCCEED.
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

    }

    private void initView() {
        btn_back = findViewById(R.id.btn_back);
        lv_friend_list = findViewById(R.id.lv_friend_list);
        refresh_view = findViewById(R.id.refresh_view);
        tv_change_end = findViewById(R.id.tv_change_end);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_change_end:
                // A null adapter means no member list has been shown yet, so there is nothing to
                // pick.
                if (alterOwnerAdapter == null) {
                    break;
                }
                isChoose = false;
                // Every member is scanned and the last one flagged wins: if the members at indexes
                // 1 and 3 are both chosen, the id, name and avatar of index 3 are kept.
                for (int i = 0; i < alterOwnerAdapter.friends.size(); i++) {
                    if (alterOwnerAdapter.friends.get(i).isChoose()) {
                        newMasterId = alterOwnerAdapter.friends.get(i).getUserId();
                        isChoose = true;
                        nickName = alterOwnerAdapter.friends.get(i).getNickName();
                        avatar = alterOwnerAdapter.friends.get(i).getAvatar();
                    }
                }
                // With no member chosen, the user gets a toast and no dialog is shown.
                if (!isChoose) {
                    isChoose = false;
                    Toast.makeText(AlterOwnerActivity.this, "至少选择一个用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(AlterOwnerActivity.this);
                confirmDialog.setButtonColors(R.color.swipe_green, R.color.swipe_green);
                confirmDialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        // The confirm button sends the serial number, the current master id and
                        // the chosen id; the outcome comes back through getChangeDeviceState.
                        changeDeviceasterModel.changeDeviceMaster(HomePageActivity.serialNum,
                                HomePageActivity.masterId, newMasterId);
                    }
                });
                String htmlValue1 = "确定该用户为新主控？";
                confirmDialog.showMessage(htmlValue1);
                break;
            default:
                break;
        }

    }

    @Override
    public void getChangeDeviceState(Long state, String words) {
        // state is unboxed for the comparison; only 200 counts as success, and any other code
        // shows the failure toast.
        if (state == 200L) {
             Map<String, DeviceInfo> map = AppApplication.deviceInfoMap;
            DeviceInfo deviceInfo = map.get(HomePageActivity.serialNum);
            // The app-wide device map entry for this serial number takes the new master id and is
            // put back under the same key.
            deviceInfo.setMasterId(newMasterId);
            map.put(HomePageActivity.serialNum, deviceInfo);
            // The group row's masterId, masterName and masterAvatar columns are written as
            // strings, so the id is turned into text by concatenation.
            GroupDao.getInstance(this).updateGroup(new String[] {"masterId",
                    "masterName", "masterAvatar"}, new String[] {
                    "" + newMasterId, nickName, avatar
            }, HomePageActivity.serialNum, AppApplication.userSession.getUserId());
            SharedPreferences resetAlterOwner = getSharedPreferences("AlterOwner", MODE_PRIVATE);
            // The "AlterOwner" preference for this serial number is set to false; commit writes it
            // at once, before the activity moves on.
            resetAlterOwner.edit().putBoolean(HomePageActivity.serialNum, false).commit();
            Toast.makeText(AlterOwnerActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
            AppConfig.currentDevice = null;
            AppConfig.isChangingOwner = false;
            Intent myIntent = new Intent(AlterOwnerActivity.this, HomePageActivity.class);
            myIntent.putExtra("DeviceInfo", deviceInfo);
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing HomePageActivity
            // in the task, and that activity receives the updated DeviceInfo.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            AlterOwnerActivity.this.finish();

        } else {
            Toast.makeText(AlterOwnerActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void loading() {

    }

    @Override
    public void success(List<GroupMember> members) {
        count++;
        // 第二次回调时才显示成员列表
        if (count == 2) {
            // The odd-numbered calls are ignored. On the second call, a null or empty result
            // leaves the current list and adapter unchanged, and the counter is still reset.
            if (members != null && !members.isEmpty()) {
                groupMemberList.clear();
                groupMemberList.addAll(members);
                alterOwnerAdapter = new AlterOwnerAdapter(this, groupMemberList);
                lv_friend_list.setAdapter(alterOwnerAdapter);
            }
            count = 0;
        }
    }

    @Override
    public void failed(String message) {

    }

    @Override
    public void requestFail(int prompt) {
        // The prompt code is ignored; every request failure shows the same network error toast.
        Toast.makeText(AlterOwnerActivity.this, "连接网络失败，请检查网络", Toast.LENGTH_SHORT).show();
    }

}
