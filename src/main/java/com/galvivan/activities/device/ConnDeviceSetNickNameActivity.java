/*
 * Lets the user pick a device nickname from a fixed grid of nine names, either to rename an
 * existing device or to register a newly connected one. onCreate reads the deviceId extra and an
 * optional nickName extra; a non-null nickName puts the screen in change mode, which decides the
 * preselected cell, the button label and what the button does. In change mode the chosen name goes
 * back to the caller as an activity result. Otherwise register() sends it through
 * SetNicknamePresenter and, on success, fills the application-wide device and hardware maps, saves
 * a default group with two members, posts a finish event and opens the device home page. The click
 * handler and the adapter share the deviceNames list, whose selected flags decide each cell's
 * colours.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.ActivityFinishEvent;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.bean.Hardware;
import com.galvivan.model.NickNameItem;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.MemberDao;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.SetNicknamePresenter;
import com.galvivan.presenters.device.SetNicknameResultInterface;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三步的联网成功后，给设备定义名字
 * 未注册则要转圈，然后后台进行注册
 */
public class ConnDeviceSetNickNameActivity extends Activity implements
        View.OnClickListener {
    private Button btn_back;
    private GridView gv_setnickname;
    private List<NickNameItem> deviceNames;
    private setNickNameAdapter setNickNameAdapter;
    private Button btn_goHomePage;
    /**
     * Defaults to the first entry of deviceNameArr, so the register path has a name even if no
     * cell is tapped; onCreate overwrites it in change mode.
     */
    private String nickName = "丁丁";
    /**
     * Order matters: index 0 is the preselected name for a new device, and the grid shows the
     * names in this order.
     */
    String[] deviceNameArr = {"丁丁", "多多", "可可", "乐乐", "贝贝", "嗅嗅", "一一", "点点",
            "萌萌"};
    private SetNicknamePresenter presenter;
    /**
     * Guards against double submission: onClick starts register() only while this is true, clears
     * it before the request, and success and failed both set it back.
     */
    private boolean isRegisterOK = true;
    private LoadingDialog actionWaitDialog;
    private String deviceId;

    private String changeNickName;
    /**
     * Set once in onCreate before initViews and initData, which both branch on it, so those calls
     * must stay after this assignment.
     */
    private boolean isChange;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device_three);
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        changeNickName = intent.getStringExtra("nickName");
        // Any non-null extra, even an empty string, enters change mode, and the button then
        // returns that value unless a cell is tapped.
        if(changeNickName!=null){
            nickName = changeNickName;
            isChange = true;
        }else{
            isChange = false;
        }
        // initViews must run first, because initData attaches the adapter to the grid found there
        // and initListener adds listeners to those views.
        initViews();
        initData();
        initListener();

    }
    /**
     * 初始化data适配设备名称
     */
    private void initData() {
        deviceNames = new ArrayList<NickNameItem>();
        for (int i = 0; i < deviceNameArr.length; i++) {
            NickNameItem nickNameItem = new NickNameItem(false, deviceNameArr[i]);

            // For a new device only index 0 is marked, matching the default nickName; in change
            // mode a cell is marked only when its name equals the passed nickname exactly, so a
            // name outside the nine leaves no cell highlighted.
            if(!isChange){
                if(i==0){
                    nickNameItem.setSelected(true);
                }
            }else{
                //如果昵称和名称相同
                if(isChange && nickNameItem.getName().equals(changeNickName)){
                    nickNameItem.setSelected(true);
                }
            }
            deviceNames.add(nickNameItem);
        }
        // The adapter reads deviceNames directly, so the list is filled before the adapter is
        // attached.
        setNickNameAdapter = new setNickNameAdapter();
        gv_setnickname.setAdapter(setNickNameAdapter);
    }
    /**
     * 初始化views
     */
    private void initViews() {
        btn_back = findViewById(R.id.btn_back);
        gv_setnickname = findViewById(R.id.gv_setnickname);
        btn_goHomePage = findViewById(R.id.btn_go_homepage);
        if(isChange){
            btn_goHomePage.setText("选好了");
        }else{
            btn_goHomePage.setText("进入设备主页>");
        }

    }

    /**
     * 初始化监听
     */
    private void initListener() {
        btn_back.setOnClickListener(this);
        btn_goHomePage.setOnClickListener(this);
        // register() calls this presenter, so it has to be created before the button can send
        // anything.
        presenter = new SetNicknamePresenter(this);
        //去掉gridview点击效果
        gv_setnickname.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 名称的点击监听
        gv_setnickname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Keeps at most one cell selected and copies the tapped name into nickName, which
                // both button paths send; for example, tapping position 2 marks index 2, unmarks
                // the other eight and sets nickName to deviceNameArr[2].
                for (int i = 0; i < deviceNames.size(); i++) {
                    if (i == position) {
                        deviceNames.get(i).setSelected(true);
                        nickName = deviceNames.get(i).getName();
                    } else {
                        deviceNames.get(i).setSelected(false);
                    }
                }
                setNickNameAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_go_homepage:

                // Change mode returns the chosen name under the changeNickName key with RESULT_OK;
                // the Intent's target class only carries the extra and starts nothing.
                if(isChange){
                    Intent intent = new Intent(this,DeviceSettingActivity.class);
                    intent.putExtra("changeNickName",nickName);
                    setResult(RESULT_OK,intent);
                    finish();

                }else{
                    if(!TextUtils.isEmpty(nickName)){
                        // Shows a loading dialog that touches cannot dismiss and clears
                        // isRegisterOK before the request, so further taps are ignored until a
                        // callback resets it.
                        if(isRegisterOK){
                            actionWaitDialog = new LoadingDialog(this);
                            actionWaitDialog.setTouchCancelable(false);
                            actionWaitDialog.show();
                            isRegisterOK = false;
                            register();
                        }
                    }else{
                        Toast.makeText(this, "请选择一个名字哦", Toast.LENGTH_SHORT).show();
                    }
                }


                break;
        }
    }

    /**
     * 注册
     */
    private void register(){
        // Sends the nickname with an empty second argument, the device id and the logged-in user's
        // id, so AppApplication.userInfo must be set before this screen is used.
        presenter.setHwNickname(nickName,"",deviceId,AppApplication.userInfo.getUserId(), new SetNicknameResultInterface() {

            @Override
            public void success(String avatarUrl) {
                // Re-enables the button first; the rest builds local records of the new device so
                // later screens can use it.
                isRegisterOK = true;

                DeviceInfo device = new DeviceInfo();
                device.setDeviceId(deviceId);
                device.setNickName(nickName);
                // The current user is recorded as both admin and user, and all three permission
                // flags are set to 1.
                device.setStatus(1L);
                device.setAvatar("");
                device.setAdminId(AppApplication.userInfo.getUserId());
                device.setUserId(AppApplication.userInfo.getUserId());
                device.setAdminName(AppApplication.userInfo.getNickName());
                device.setPlayPermis(Integer.parseInt("1"));
                device.setChatPermis(Integer.parseInt("1"));
                device.setSettingPermis(Integer.parseInt("1"));
                AppApplication.deviceInfoMap.put(deviceId,device);
                // The device info screen reads the device's entry by its serial number.
                Hardware hardware = new Hardware();
                hardware.setSerialNum(deviceId);
                hardware.setNickname(nickName);
                hardware.setAvatar(avatarUrl);
                AppApplication.hardwareMap.put(deviceId, hardware);

                ToastUtil.show(ConnDeviceSetNickNameActivity.this, "注册成功");
                if (actionWaitDialog != null)
                    actionWaitDialog.cancel();
                Intent intent = new Intent();
                intent.setClass(ConnDeviceSetNickNameActivity.this,HomePageActivity.class);
                intent.putExtra("DeviceInfo", device);

                // 构造一个默认的组
                List<GroupInfo> groups = new ArrayList<GroupInfo>();

                // Builds one default group owned and created by the current user, tied to the new
                // device and named after it.
                GroupInfo group = new GroupInfo();
                group.setUserId(AppApplication.userInfo.getUserId());
                group.setGroupName("");
                group.setDeviceInfo(device);
                group.setDefault(true);
                group.setGroupName("");
                group.setNickName(nickName);
                group.setCreatorId(AppApplication.userInfo.getUserId());
                groups.add(group);
                // 存储组到数据库中
                GroupDao.getInstance(ConnDeviceSetNickNameActivity.this)
                        .saveGroups(groups);

                // The device member uses memberId 0 and memberType 1, while the user member uses
                // the user's id as memberId and type 2; both share the same DeviceInfo.
                List<GroupMember> members = new ArrayList<GroupMember>();

                // 第一个成员
                GroupMember member1 = new GroupMember();
                member1.setMemberId(0L);
                member1.setUserId(AppApplication.userInfo.getUserId());
                member1.setAvatar(avatarUrl);
                member1.setNickName(nickName);
                member1.setIsDevice(true);
                member1.setDeviceInfo(device);
                member1.setMemberType(1L);
                members.add(member1);

                // 第二个成员
                GroupMember member2 = new GroupMember();
                member2.setMemberId(AppApplication.userInfo.getUserId());
                member2.setUserId(AppApplication.userInfo.getUserId());
                member2.setAvatar(AppApplication.userInfo.getAvatar());
                member2.setNickName(AppApplication.userInfo.getNickName());
                member2.setIsDevice(false);
                member2.setDeviceInfo(device);
                member2.setMemberType(2L);
                members.add(member2);

                // 保存成员数据到数据库
                MemberDao.getInstance(AppApplication.appContext).saveMembers(
                        members, AppApplication.userInfo.getUserId(), deviceId);
                //注册成功，需要进入首页
                EventBus.getDefault().post(new ActivityFinishEvent(true));
                // The finish event is posted and this flag is set before the home page is started
                // and this screen closes.
                AppConfig.isNewDeviceRegistered=true;
                startActivity(intent);
                finish();
            }

            @Override
            public void failed(int respCode) {
                // Any failure resets the guard so the user can retry; response code 301 gets a
                // separate message and every other code a generic failure message.
                isRegisterOK = true;
                if (actionWaitDialog != null)
                    actionWaitDialog.cancel();
                Log.d("ConnDeviceSetNickNameAc", "respCode:"+respCode);
                if(respCode == 301){
                    ToastUtil.show(ConnDeviceSetNickNameActivity.this, "设备已注册");
                }else{
                    ToastUtil.show(ConnDeviceSetNickNameActivity.this, "注册失败");
                }

            }

            @Override
            public void loading() {
            }
        });
    }
    /**
     * 后退键监听
     */
    @Override
    public void onBackPressed() {
        // Back only closes the screen, so no result is set, even in change mode.
        finish();
    }

    /**
     * Grid adapter that reads deviceNames by position; only getCount and getView carry data.
     */
    class setNickNameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused without a view holder, so the text view is looked up again on every
            // bind.
            if (convertView == null) {
                convertView = View.inflate(ConnDeviceSetNickNameActivity.this,
                        R.layout.itemview_setnickname_choosename, null);
            }
            TextView tv_setnickname_name = (TextView) convertView
                    .findViewById(R.id.tv_setnickname_name);
            tv_setnickname_name.setText(deviceNames.get(position).getName());
            // Both branches set the colour and the background, because a reused cell may still
            // show the other state.
            if (deviceNames.get(position).isSelected()) {
                tv_setnickname_name.setTextColor(Color.parseColor("#ffffff"));
                tv_setnickname_name
                        .setBackgroundResource(R.drawable.bg_setnickname_select);
            } else {
                tv_setnickname_name.setTextColor(Color.parseColor("#7ce332"));
                tv_setnickname_name
                        .setBackgroundResource(R.drawable.bg_setnickname_nomal);
            }

            return convertView;
        }

    }

}
