/*
 * Walks the user through connecting the phone to a device over Bluetooth LE and then hands the
 * connection data to ConnDeviceSetWifiAccountActivity. Tapping the open button checks Bluetooth
 * and location permission, starts a scan through OpenBluetoothPresenter and shows a dialog list
 * fed by mLeScanCallback. Picking a device stops the scan and calls connectDevice with callback.
 * That callback updates the button text, stores the serial number, the 4G flag and the SIM and
 * network states, and reveals the next-step button. Next step forwards those stored values as
 * intent extras. The activity registers with EventBus for its whole life, and an
 * ActivityFinishEvent can close it from elsewhere.
 */
package com.galvivan.activities.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.ActivityFinishEvent;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.NoTitleOneButtonDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.OpenBluetoothCallback;
import com.galvivan.presenters.device.OpenBluetoothPresenter;

import java.util.ArrayList;
import java.util.List;

public class ConnDeviceOpenBluetoothActivity extends Activity implements View.OnClickListener{
    /**
     * Request code that onActivityResult checks to show the open-Bluetooth result toast.
     */
    private static final int REQUEST_ENABLE_BT=100;

    private Button btn_openBluetooth;
    private Button btn_nextStep;
    private Button btn_back;
    private TextView tv_headerTitle;
    /**
     * Flow mode read from the launching intent (default 1) and passed on unchanged to the next
     * screen.
     */
    private int mode;
    private List<BluetoothDevice> mDeviceList;
    private LeDeviceListAdapter mDeviceListAdapter;
    private OpenBluetoothPresenter mBluetoothPresenter;
    private Context mContext;



    /**
     * SIM and network values from simAndNetStates. They are reset to -1 before each connection, so
     * -1 is what gets forwarded if no status arrived.
     */
    private int mSimState;
    private int mNetState;
    private int mNetType;
    private String deviceId;
    private boolean is4GVersion;

    private SharedPreferences sp;
    /**
     * Shared by the runtime permission request and the app-settings screen started for a result,
     * so both come back with code 0.
     */
    private static final int REQUEST_FINE_LOCATION = 0;


    /**
     * Created on the main thread, so runnables posted here, such as the delayed next-button
     * reveal, run on the UI thread. It is also handed to the presenter for scanning.
     */
    private Handler mHandler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device_one);
        // Registration happens before the BLE check, so the early finish below still reaches
        // onDestroy, which unregisters.
        EventBus.getDefault().register(this);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.show(this, "您的手机不支持蓝牙4.0功能,请更换Android4.3及以上的手机后再连接智能硬件");
            finish();
            return;
        }

        mContext=this;
        initViews();
        initListener();
        mode= getIntent().getIntExtra("mode",1);

        sp=getSharedPreferences("galvivan", Context.MODE_PRIVATE);
        // The guide shows on every launch until the user ticks its never-show option, which stores
        // this flag.
        if(!sp.getBoolean("ConnDeviceOpenBluetoothActivity",false)){
            showFirstDialog(R.layout.layout_conn_bluetooth_guide);
        }
        // Called only so the prompt appears early; the result is ignored here and checked again
        // when the open button is tapped.
        checkHasPermission();
        mSimState=-1;
        mNetState=-1;
        mNetType=-1;

    }

    private void initViews() {
        btn_openBluetooth=findViewById(R.id.btn_open_bluetooth);
        btn_nextStep=findViewById(R.id.btn_next_step);
        btn_back=findViewById(R.id.btn_back);
        tv_headerTitle=findViewById(R.id.tv_header_title);

        tv_headerTitle.setVisibility(View.VISIBLE);
        tv_headerTitle.setText("将手机跟设备通过蓝牙连接");

    }

    private void initListener() {
        btn_openBluetooth.setOnClickListener(this);

        btn_nextStep.setOnClickListener(this);
        // Kept hidden until callback.success reveals it, so the user cannot go forward before a
        // connection succeeds.
        btn_nextStep.setVisibility(View.GONE);
        btn_back.setOnClickListener(this);

        mDeviceList=new ArrayList<>();
        // Built with the application context rather than this activity.
        mBluetoothPresenter=new OpenBluetoothPresenter(AppApplication.appContext);

        mDeviceListAdapter=new LeDeviceListAdapter(this,mDeviceList);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The presenter is destroyed on system back and on btn_back.
        mBluetoothPresenter.destroy();
        finish();
        super.onBackPressed();
    }

    private boolean checkBluetoothState(){
        return mBluetoothPresenter.checkBluetoothState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any running scan while the screen is not in front; the dialog's cancel and
        // item-click paths also stop it.
        mBluetoothPresenter.stopLeScan();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_open_bluetooth:

                // When the presenter reports Bluetooth as not ready, only a wait toast is shown
                // and no scan starts.
                if(!checkBluetoothState()){
                    ToastUtil.show(this,"蓝牙打开中请稍等");
                }else {
                    // If permission is missing, checkHasPermission has already opened a request or
                    // the settings screen, so the scan is skipped until the user taps again.
                    if(!checkHasPermission()){
                        break;
                    }
                    // Clears results from any earlier scan so each dialog starts with an empty
                    // list.
                    mDeviceListAdapter.clear();
                    mBluetoothPresenter.startLeScan(mHandler,mLeScanCallback);
                    Dialog alertDialog=new Dialog(this);
                    View layout = getLayoutInflater().inflate(R.layout.dialog_wifi_select,null);
                    ListView lv=layout.findViewById(R.id.lv_wifi_list);
                    TextView tv_title=layout.findViewById(R.id.tv_dlg_title);
                    tv_title.setText("可用设备");
                    lv.setAdapter(mDeviceListAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Resets the stored states before the new connection, so values from a
                            // previously chosen device are not forwarded.
                            mSimState=-1;
                            mNetState=-1;
                            mNetType=-1;
                            btn_nextStep.setVisibility(View.GONE);
                            mBluetoothPresenter.stopLeScan();
                            mBluetoothPresenter.connectDevice(mDeviceListAdapter.getItem(i),callback);
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setContentView(layout);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            btn_openBluetooth.setEnabled(true);
                        }
                    });
                    // Cancelling by back or an outside tap also dismisses the dialog, so the
                    // button is re-enabled twice, which does no harm. Only this path stops the
                    // scan; an item click stops it itself.
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            btn_openBluetooth.setEnabled(true);
                            mBluetoothPresenter.stopLeScan();
                        }
                    });
                    alertDialog.show();
                    // Disabled while the dialog is open so a second tap cannot open a second scan
                    // dialog.
                    btn_openBluetooth.setEnabled(false);
                }

                break;
            case R.id.btn_next_step:
                // The presenter's current connection decides if the user may continue. deviceId
                // and is4GVersion may still be null or false if versionAndDeviceId has not fired.
                if(mBluetoothPresenter.getCurrentConnectDevice()!=null){
                    Intent intent2=new Intent();
                    intent2.setClass(this,ConnDeviceSetWifiAccountActivity.class);
                    intent2.putExtra("mode",mode);
                    intent2.putExtra("serialNum",deviceId);
                    intent2.putExtra("simState",mSimState);
                    intent2.putExtra("netState",mNetState);
                    intent2.putExtra("netType",mNetType);
                    intent2.putExtra("is4G",is4GVersion);
                    startActivity(intent2);

                }else{
                    final NoTitleOneButtonDialog dialog = new NoTitleOneButtonDialog(this);
                    dialog.setButtonText("知道了");
                    dialog.setButtonColor(R.color.text_mgreen_5dc215);
                    dialog.OnClickListener(new NoTitleOneButtonDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show("你的手机未通过蓝牙连接设备!");
                }
                break;
            case R.id.btn_back:
                // Releases the presenter before leaving, the same as onBackPressed.
                mBluetoothPresenter.destroy();
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the settings screen, which use REQUEST_FINE_LOCATION, fall through here
        // with no action.
        if(REQUEST_ENABLE_BT==requestCode){
            if(RESULT_OK==resultCode){
                ToastUtil.show(this,"打开蓝牙成功");
            }else if(resultCode==RESULT_CANCELED){
                ToastUtil.show(this,"未打开蓝牙");

            }
        }
    }

    //接收消息的位置,方法名是固定的
    public void onEventMainThread(ActivityFinishEvent event) {
        if(event.isFinish()){
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ticking the radio button closes the dialog at once. The dismiss listener saves the
     * never-show flag only when the button is checked, so closing by an outside tap or a tap on
     * the view leaves the guide to show again next time.
     */
    private void showFirstDialog(int layoutId) {
        View view = View.inflate(this, layoutId, null);
        final Dialog dialog = new Dialog(this, R.style.matte_guide_dialog);
        final RadioButton radioButton=view.findViewById(R.id.rb_never_show);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)dialog.dismiss();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
        dialog.setContentView(view, params);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
               // apply writes the flag in the background; it is read again only in a later
               // onCreate.
               if(radioButton.isChecked()){
                   SharedPreferences.Editor edit=sp.edit();
                   edit.putBoolean("ConnDeviceOpenBluetoothActivity",true);
                   edit.apply();
               }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Receives connection progress from the presenter. start and failed reset the button text,
     * success reveals the next step, and the two data methods fill the fields that btn_next_step
     * forwards.
     */
    OpenBluetoothCallback callback=new OpenBluetoothCallback() {
        @Override
        public void start() {
            btn_openBluetooth.setText("蓝牙连接中...");
        }

        @Override
        public void success() {
            btn_openBluetooth.setText("蓝牙连接成功");
            // The next button appears 1500 ms after the success text, while failed hides it at
            // once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn_nextStep.setVisibility(View.VISIBLE);
                }
            },1500);
        }

        @Override
        public void failed(String msg) {
            btn_openBluetooth.setText("点击查看附件蓝牙列表");
            btn_nextStep.setVisibility(View.GONE);
        }

        @Override
        public void versionAndDeviceId(boolean is4G, String serialNum) {
            Log.d("BLEManagerModel",is4G+"---"+serialNum);
            is4GVersion=is4G;
            deviceId=serialNum;
        }

        @Override
        public void simAndNetStates(int simState, int netState, int netType) {
            Log.d("BLEManagerModel","simState："+simState+"---netState:"+netState+"---netType:"+netType);
            mSimState=simState;
            mNetState=netState;
            mNetType=netType;

        }
    };

    /**
     * Keeps its own device list; clear empties it before each scan and addDevice fills it from
     * scan results.
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> mLeDevices;
        private LayoutInflater mInflator;

        public LeDeviceListAdapter(Context context,List<BluetoothDevice> devicelist) {
            super();
            mLeDevices = new ArrayList<BluetoothDevice>();
            mInflator = LayoutInflater.from(context);
        }

        /**
         * contains relies on BluetoothDevice.equals, which compares hardware addresses, so
         * repeated advertisements from one device add one row. For example, with [A, B], a device
         * named "baobao.x1" becomes [baobao.x1, A, B], while a plain device C becomes [A, B, C].
         */
        public void addDevice(BluetoothDevice device) {
            // 判断集合中是否包含某个对象引用
            if (!mLeDevices.contains(device)) {
                if (device.getName() != null && device.getName().contains("baobao.")) {
                    mLeDevices.add(0, device);
                } else {
                    mLeDevices.add(device);
                }
            }
        }

        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public BluetoothDevice getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; rows have no stable identity across clear.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                view = mInflator.inflate(R.layout.itemview_device_dialog, null);
                holder = new ViewHolder();

                holder.deviceName =view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BluetoothDevice device = mLeDevices.get(i);
            device.getUuids();
            final String deviceName = device.getName();
            // A null or empty name shows a fixed unknown-device label instead of a blank row.
            if (deviceName != null && deviceName.length() > 0)
                holder.deviceName.setText(deviceName);
            else
                holder.deviceName.setText("未知设备");
            return view;
        }

        class ViewHolder {
            TextView deviceName;
        }
    }

    /**
     * onLeScan is not delivered on the UI thread, so each result is posted there before the
     * adapter list changes and notifyDataSetChanged runs.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDeviceListAdapter.addDevice(device);
                    mDeviceListAdapter.notifyDataSetChanged();
                }
            });
        }
    };


    /**
     * 动态获取定位权限
     */
    private boolean checkHasPermission() {
        // Below Android 6.0 location permissions are granted at install time, so the method
        // returns true without checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            //先判断有没有权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, the app's settings page is
                // opened and the method returns false at once, so any permission gathered earlier
                // is not requested on this call. For example, with coarse denied without rationale
                // and fine denied with rationale, coarse is collected, fine opens settings, and no
                // request is sent.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Log.d("ConnDeviceSetWifi", "Show an expanation to the user 1");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package",getPackageName(), null));
                    startActivityForResult(intent, REQUEST_FINE_LOCATION);
                    return false;
                } else {
                    // 申请授权。
                    mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 判断是否需要向用户解释，为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Log.d("ConnDeviceSetWifi", "Show an expanation to the user 2");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package",getPackageName(), null));
                    startActivityForResult(intent, REQUEST_FINE_LOCATION);
                    return false;
                } else {
                    // 申请授权。
                    mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            // Both missing permissions go out in one request, in the order coarse then fine. The
            // caller gets false because the answer arrives later in onRequestPermissionsResult.
            if (mPermissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]),REQUEST_FINE_LOCATION);
                return false;
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("ConnDeviceSetWifi", "权限获取成功");
                } else {
                    Log.d("ConnDeviceSetWifi", "权限获取失败");
                    Toast.makeText(mContext, "获取权限失败,将导致无法搜索到机器人蓝牙", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
