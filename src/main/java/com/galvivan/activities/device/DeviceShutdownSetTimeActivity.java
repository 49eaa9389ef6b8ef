/*
 * Lets the user choose when the device shuts itself down: not at all, after the current audio
 * ends, or after 10, 20, 30, 60 or 90 minutes. The choice is kept per serial number through
 * DeviceStateUtil as a long: -2 for not open, -1 for after audio end, or the delay in
 * milliseconds. refreshSetting reads that value back, marks the matching row, and starts or stops
 * CountdownTimer. A click sends the request through DeviceShutdownSettingPresenter and blocks
 * further clicks until setSuccess or setFail releases the lock; on success the setting and the
 * planned shutdown moment are saved. EventBus delivers countdown ticks and power-status pushes
 * only between onStart and onStop.
 */
package com.galvivan.activities.device;

import Jjd.messagePush.vo.hardware.push.HwPowerStatusPush;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.DeviceShutdownSettingModel;
import com.galvivan.presenters.device.DeviceShutdownSettingPresenter;
import com.galvivan.presenters.device.IDeviceShutdownSetting;
import com.galvivan.util.AppConfig;
import com.galvivan.util.CountdownTimer;
import com.galvivan.util.TimeUtil;
import com.galvivan.util.device.DeviceStateUtil;

public class DeviceShutdownSetTimeActivity extends Activity implements View.OnClickListener, IDeviceShutdownSetting.View {

    private DeviceShutdownSettingPresenter mSettingPresent;

    private static final String TAG = "DeviceShutdownSetTime";
    private TextView mNoOpenTv;
    private TextView mAfterAudioEndTV;
    private TextView mTenMinuteTv;
    private TextView mTwentyMinuteTv;
    private TextView mThirtyMinuteTv;
    private TextView mSixtyMinuteTv;
    private TextView mNinetyMinuteTv;
    /**
     * The marker TextView of the row currently shown as selected. refreshSetting and onClick hide
     * the old marker before pointing this field at another.
     */
    private TextView mSelectView;
    /**
     * True while a request sent by onClick waits for setSuccess or setFail. Clicks and countdown
     * ticks are ignored in the meantime.
     */
    private boolean mSettingIsLock = false;
    /**
     * Uses the same encoding as the stored setting: -2, -1 or a delay in milliseconds.
     */
    private long mSelectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_shutdown_set_time);
        initView();
        DeviceShutdownSettingModel model = new DeviceShutdownSettingModel();
        mSettingPresent = new DeviceShutdownSettingPresenter(this, this, model);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the marked row and the countdown follow the
        // stored setting even if it changed while the screen was away.
        refreshSetting();
    }


    private void refreshSetting() {
        // Null on the first call, because no row has been marked yet.
        if (mSelectView != null) {
            mSelectView.setVisibility(View.INVISIBLE);
        }
        mSelectedTime = DeviceStateUtil.getShutdownSetting(HomePageActivity.serialNum);
        mSelectView = getSelectView(mSelectedTime);
        // Clears any countdown text that an earlier tick left on this marker.
        mSelectView.setText("");
        mSelectView.setVisibility(View.VISIBLE);
        //如果当前选择的是 定时，进行倒计时
        if (isOpenTiming()) {
            // 从保存的关机时间点开始倒计时
            CountdownTimer.start(DeviceStateUtil.getShutdownTime(HomePageActivity.serialNum));
        } else {
            CountdownTimer.stop();
        }
    }

    private TextView getSelectView(long selectTime) {
        // Any value that matches none of the seven options falls back to the not-open row. For
        // example, 1,800,000 (30 * 60 * 1000) picks the thirty-minute row.
        TextView view = mNoOpenTv;
        if (selectTime == -2) {
            view = mNoOpenTv;
        } else if (selectTime == -1) {
            view = mAfterAudioEndTV;
        } else if (selectTime == 10 * 60 * 1000) {
            view = mTenMinuteTv;
        } else if (selectTime == 20 * 60 * 1000) {
            view = mTwentyMinuteTv;
        } else if (selectTime == 30 * 60 * 1000) {
            view = mThirtyMinuteTv;
        } else if (selectTime == 60 * 60 * 1000) {
            view = mSixtyMinuteTv;
        } else if ((selectTime == 90 * 60 * 1000)) {
            view = mNinetyMinuteTv;
        }
        return view;
    }

    private void initView() {
        //初始化监听
        findViewById(R.id.rl_no_open).setOnClickListener(this);
        findViewById(R.id.rl_after_audio_end).setOnClickListener(this);
        findViewById(R.id.rl_ten_minute).setOnClickListener(this);
        findViewById(R.id.rl_twenty_minute).setOnClickListener(this);
        findViewById(R.id.rl_thirty_minute).setOnClickListener(this);
        findViewById(R.id.rl_sixty_minute).setOnClickListener(this);
        findViewById(R.id.rl_ninety_minute).setOnClickListener(this);
        //初始化选择框
        mNoOpenTv = findViewById(R.id.tv_no_open);
        mAfterAudioEndTV = findViewById(R.id.tv_after_audio_end);
        mTenMinuteTv = findViewById(R.id.tv_ten_minute);
        mTwentyMinuteTv = findViewById(R.id.tv_twenty_minute);
        mThirtyMinuteTv = findViewById(R.id.tv_thirty_minute);
        mSixtyMinuteTv = findViewById(R.id.tv_sixty_minute);
        mNinetyMinuteTv = findViewById(R.id.tv_ninety_minute);
        //隐藏底部动画布局
        findViewById(R.id.pv_common_player).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        //如果选中的布局不能处理点击事件
        if (view.findViewById(mSelectView.getId()) == mSelectView) {
            return;
        }
        // A click on the row that is already selected returns above, because that row contains the
        // current marker. While a request is pending, the lock drops every click.
        if (mSettingIsLock) {
            return;
        }
        // Set before the request goes out. setSuccess, setFail or the no-audio branch below clears
        // it.
        mSettingIsLock = true;
        //隐藏之前选中的view
        mSelectView.setVisibility(View.INVISIBLE);
        String serialNum = HomePageActivity.serialNum;
        long userId = AppApplication.currentUser.getUserId();
        switch (view.getId()) {
            case R.id.rl_no_open:
                mSelectedTime = -2;
                mSelectView = mNoOpenTv;
                mSettingPresent.cancel(serialNum, userId);
                break;
            case R.id.rl_after_audio_end:
                // Shutdown after audio end is offered only when isPlaying finds a current audio
                // and a non-empty play list. Otherwise the lock is released, mSelectView is
                // unchanged, and the previous marker is shown again at the end.
                if (isPlaying()) {
                    mSelectedTime = -1;
                    mSelectView = mAfterAudioEndTV;
                    mSettingPresent.shutdownAfterAudioEnd(serialNum, userId);
                } else {
                    mSettingIsLock = false;
                    ToastUtil.show(this, "你还没有播放音乐哦");
                }

                break;
            case R.id.rl_ten_minute:
                mSelectedTime = 10 * 60 * 1000;
                mSelectView = mTenMinuteTv;
                // The presenter receives minutes, while mSelectedTime holds the same delay in
                // milliseconds; for example, 10 becomes 600,000.
                mSettingPresent.shutdown(serialNum, userId, 10);
                break;
            case R.id.rl_twenty_minute:
                mSelectedTime = 20 * 60 * 1000;
                mSelectView = mTwentyMinuteTv;
                mSettingPresent.shutdown(serialNum, userId, 20);
                break;
            case R.id.rl_thirty_minute:
                mSelectedTime = 30 * 60 * 1000;
                mSelectView = mThirtyMinuteTv;
                mSettingPresent.shutdown(serialNum, userId, 30);
                break;
            case R.id.rl_sixty_minute:
                mSelectedTime = 60 * 60 * 1000;
                mSelectView = mSixtyMinuteTv;
                mSettingPresent.shutdown(serialNum, userId, 60);
                break;
            case R.id.rl_ninety_minute:
                mSelectedTime = 90 * 60 * 1000;
                mSelectView = mNinetyMinuteTv;
                mSettingPresent.shutdown(serialNum, userId, 90);
                break;
            default:
                break;
        }
        // Shows the new marker at once, before the request's result arrives. If the request fails,
        // setFail calls refreshSetting, which puts back the stored choice.
        mSelectView.setVisibility(View.VISIBLE);
    }


    private boolean isPlaying() {

        return AppConfig.currentAudio != null
                && DevicePlayerViewLinearLayout.playList != null
                && !DevicePlayerViewLinearLayout.playList.isEmpty();
    }

    @Override
    public void setSuccess() {
        mSettingIsLock = false;
        // The setting is saved only after the presenter reports success.
        DeviceStateUtil.saveShutdownSetting(HomePageActivity.serialNum, mSelectedTime);
        //保存当前的时间节点
        if (isOpenTiming()) {
            // For example, with ten minutes chosen at time T ms, the saved shutdown moment is T +
            // 600,000 - 1,000 = T + 599,000, one second short of the full delay.
            long closeTime = mSelectedTime + System.currentTimeMillis() - 1000;
            DeviceStateUtil.saveShutdownTime(HomePageActivity.serialNum, closeTime);
        }
        // refreshSetting then starts CountdownTimer from the saved moment.
        refreshSetting();

    }

    @Override
    public void setFail() {
        mSettingIsLock = false;
        Log.d(TAG, "DeviceShutdownSetTimeActivity() setFail");
        ToastUtil.show(this, "设置失败");
        // Re-reading the stored setting undoes the marker and mSelectedTime that onClick set for
        // the failed request.
        refreshSetting();
    }

    @Override
    public void setFail(String errorMsg) {
        mSettingIsLock = false;
        Log.d(TAG, "DeviceShutdownSetTimeActivity() setFail");
        ToastUtil.show(this, errorMsg);
        refreshSetting();
    }

    private boolean isOpenTiming() {
        // Every value other than -2 and -1 counts as a timed delay, including stored values that
        // match no row.
        return !(mSelectedTime == -2 || mSelectedTime == -1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ticks and pushes arrive only while the screen is visible; onResume then re-reads the
        // setting to catch up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here ends ticks once the screen is gone; onStop has already
        // unregistered from them.
        CountdownTimer.stop();
    }

    public void onEventMainThread(CountdownTimer.Tick tick) {
        // tick.remaining is in milliseconds and is shown in seconds. A tick with zero remaining,
        // or any tick while no timed option is selected, stores -2 (not open) and redraws, unless a
        // request is pending.
        if (mSettingIsLock) {
            return;
        }
        if (isOpenTiming() && tick.remaining != 0) {
            // For example, 599,000 ms remaining is passed to formatSeconds as 599 seconds.
            String time = TimeUtil.formatSeconds(tick.remaining / 1000);
            mSelectView.setText("倒计时 " + time);
        } else {
            //倒计时结束，恢复为未开启
            DeviceStateUtil.saveShutdownSetting(HomePageActivity.serialNum, -2);
            refreshSetting();
        }
    }

    public void onEventMainThread(HwPowerStatusPush push) {
        // A push with timing 0 makes the screen re-read the stored setting and redraw; any other
        // value is ignored.
        if (push.timing == 0) {
            refreshSetting();
        }
    }


}
