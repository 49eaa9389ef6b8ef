/*
 * Plays a device's live camera stream full-screen and tears the device session down when it
 * closes. onCreate asks the presenter for a pull URL. onPullSuccess stores that URL and asks the
 * presenter to open the device camera. Playback starts only after an EventBus push of the matching
 * message type reports status 3 for HomePageActivity.serialNum, and then three seconds later. The
 * prepared and info callbacks set isPlaying and dismiss the wait dialog, while a 40-second handler
 * task finishes the activity if isPlaying is still false.
 */
package com.galvivan.activities.device;

import Jjd.messagePush.vo.hardware.push.HwChangeStatusPush;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.netease.neliveplayer.NELivePlayer;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.MonitorContract;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.video.NEVideoView;
import com.galvivan.models.device.HwMonitorModel;
import com.galvivan.presenters.device.HwMonitorPresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.TimeUtil;

import java.io.IOException;

public class VideoMonitorActivity extends Activity implements View.OnClickListener, MonitorContract.View2 {
    private NEVideoView mVideoView;
    private String mVideoPath;
    private String mMediaType;
    /**
     * Overwritten to false in onCreate before it reaches setHardwareDecoder, so the true default
     * never reaches the view.
     */
    private boolean mHardware = true;
    private View mLoadingView;

    private LoadingDialog mWaitDialog;

    /**
     * Static flag visible to other classes, set true at the end of onCreate and false at the start
     * of onDestroy.
     */
    public static boolean isActive = false;
    /**
     * Never reassigned, so onPause always pauses and onResume may restart the view; it is also
     * passed to the view itself.
     */
    private boolean pauseInBackgroud = true;

    private ImageView mIvExit;

    /**
     * Typed as the contract's Model but holds the presenter, and every device request (pull
     * address, open, close) goes through it.
     */
    private MonitorContract.Model mHwMonitorPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_monitor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().register(this);

        mVideoPath = getIntent().getStringExtra("mediaPath");
        mMediaType = "livestream";
        mHardware = false;

        mIvExit = findViewById(R.id.iv_exit);
        mIvExit.setOnClickListener(this);

        mLoadingView = findViewById(R.id.buffering_prompt);

        mWaitDialog = new LoadingDialog(this);
        mWaitDialog.setMessage("正在开启设备摄像头...");

        //请求拉流URL
        mHwMonitorPresenter = new HwMonitorPresenter(this, this, new HwMonitorModel(this));
        mHwMonitorPresenter.getPullAddress(HomePageActivity.serialNum, AppApplication.instance.getUserId());

        mVideoView = findViewById(R.id.video_view);
        mVideoView.setBufferStrategy(0);
        mVideoView.setBufferingIndicator(mLoadingView);
        mVideoView.setMediaType(mMediaType);
        mVideoView.setHardwareDecoder(mHardware);
        mVideoView.setPauseInBackground(pauseInBackgroud);
        mVideoView.setBackgroundColor(Color.WHITE);
        mVideoView.setVideoScalingMode(1);

        mVideoView.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer mp) {
                Log.i("MonitorPlayer", "流Prepared");
                // Whichever of onPrepared or info code 3 fires first clears the background and
                // cancels the dialog, and the flag stops the second one from repeating it.
                if (!isPlaying) {
                    isPlaying = true;
                    mVideoView.setBackground(null);
                    if (mWaitDialog != null) {
                        mWaitDialog.cancel();
                    }
                }
            }
        });
        // On a parse error the stream is restarted from the same URL, or the activity ends if no
        // URL has arrived yet.
        mVideoView.setmOnVideoParseErrorListener(new NELivePlayer.OnVideoParseErrorListener() {
            @Override
            public void onVideoParseError(NELivePlayer mp) {
                Log.i("MonitorPlayer", "视频解析错误");
                mVideoView.stopPlayback();
                if (mVideoPath != null) {
                    mVideoView.setVideoPath(mVideoPath);
                    mVideoView.start();
                } else {
                    finish();
                }
            }
        });
        mVideoView.setOnInfoListener(new NELivePlayer.OnInfoListener() {
            @Override
            public boolean onInfo(NELivePlayer mp, int what, int extra) {
                Log.i("MonitorPlayer", "what=" + what);
                // Info code 3 gets the same handling as onPrepared and also calls start. Every
                // other code is only logged.
                if (3 == what) {
                    if (!isPlaying) {
                        isPlaying = true;
                        mVideoView.setBackground(null);
                        if (mWaitDialog != null) {
                            mWaitDialog.cancel();
                        }
                        mVideoView.start();
                    }
                }
                return false;
            }
        });
        mVideoView.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer mp, int what, int extra) {
                return false;
            }
        });
        mVideoView.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer mp) {
                Log.i("MonitorPlayer", "出现错误、播放结束");
                // Completion ends the activity, and onDestroy then sends the close request to the
                // device.
                finish();
            }
        });
        mVideoView.requestFocus();
        // Watchdog: if neither onPrepared nor info code 3 has set isPlaying within 40000 ms, the
        // activity finishes. onDestroy removes it with the other pending callbacks.
        handler.postDelayed(runnable, 40000);
        isActive = true;
    }

    private Handler handler = new Handler();
    /**
     * Only ever set to true, so once playback has begun the watchdog never finishes the activity.
     */
    private boolean isPlaying = false;
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Log.i("MonitorPlayer", "isPlaying:"+isPlaying);
            Log.i("MonitorPlayer", "mVideoView.isPlaying():"+mVideoView.isPlaying());
            Log.i("MonitorPlayer", "mVideoView.isPaused():"+mVideoView.isPaused());
            if (!isPlaying) {
                finish();
            }
        }
    };
    /**
     * greenrobot EventBus delivers to this method on the main thread, so the view and handler can
     * be touched directly.
     */
    public void onEventMainThread(MsgCmdVo msgCmdVo) {
        if (msgCmdVo.getMsgType() == -267259895) {
            try {
                Log.i("MonitorPlayer", "开始拉流");
                HwChangeStatusPush hwChangeStatusPush = IoHandler.getInstance().wire.parseFrom(
                        msgCmdVo.getMsg(), HwChangeStatusPush.class);//可以根据需要去解析拿到的数据
                // Only status 3 for the device being watched schedules playback, and pushes for
                // other serial numbers are ignored.
                if(hwChangeStatusPush.status == 3 && HomePageActivity.serialNum.equals(hwChangeStatusPush.serialNum)){
                    // If mVideoPath is still null after the 3000 ms delay nothing starts, and the
                    // 40-second watchdog eventually finishes the activity.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mVideoPath!=null) {
                                mVideoView.setVideoPath(mVideoPath);
                                mVideoView.start();
                            }
                        }
                    }, 3000);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (msgCmdVo.getMsgType() == -268308478){
            closeMonitor();
        }
    }

    @Override
    protected void onResume() {
        if (pauseInBackgroud && !mVideoView.isPaused()){
            mVideoView.start();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("MonitorPlayer", "onPause");
        if (pauseInBackgroud){
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("MonitorPlayer", "onDestroy");
        isActive = false;

        if (mWaitDialog != null) {
            mWaitDialog.cancel();
        }
        // Records when the monitor was last closed, on a static field of HomePageActivity.
        HomePageActivity.lastOpenTime = TimeUtil.getCurrentTime();
        mWaitDialog = null;
        // mWaitDialog was just nulled, so closeMonitor builds a fresh dialog here. The close
        // request is sent on every destroy, whichever path ended the activity.
        closeMonitor();//关闭摄像头
        // Drops the watchdog and any pending delayed start so neither touches the view after
        // stopPlayback.
        handler.removeCallbacksAndMessages(null);
        mVideoView.stopPlayback();//关闭播放器
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the close request before default key handling, which then reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeMonitor();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                closeMonitor();
                break;
        }
    }

    /**
     * 关闭视频
     */
    private void closeMonitor() {
        // Only requests the close and sets the dialog text. The activity ends later through
        // onSuccess or onFailed.
        mHwMonitorPresenter.closeMonitor(HomePageActivity.serialNum, AppApplication.instance.getUserId());
        if (mWaitDialog==null){
            mWaitDialog = new LoadingDialog(this);
            mWaitDialog.setCanceledOnTouchOutside(false);
        }
        mWaitDialog.setMessage("正在关闭，请稍候...");
    }

    @Override
    public void showLoading(int type) {
        if (!isFinishing() && mWaitDialog != null) {
            mWaitDialog.show();
        }
    }

    @Override
    public void hideLoading(int type) {
        // Only type 2 dismisses the dialog, whereas showLoading shows it for any type.
        if (!isFinishing() && type == 2 && mWaitDialog != null) {
            mWaitDialog.cancel();
        }
    }

    @Override
    public void showToast(String message) {
        if (!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(int text) {
        if (!isFinishing()) {
            // Results 0 and 1 keep the activity open. Any other value, for example 2, stops
            // playback and finishes.
            if (text != 0 && (1!=text)) {
                mVideoView.stopPlayback();
                finish();
            }
        }
    }

    @Override
    public void onFailed(int text) {
        // Any failure code ends the activity, and onDestroy then sends the close request.
        finish();
    }

    @Override
    public void onPullSuccess(String pullUrl) {
        // Stored before openMonitor so the delayed start and the parse-error retry can use it.
        mVideoPath = pullUrl;
        //开启视频
        mHwMonitorPresenter.openMonitor(HomePageActivity.serialNum, AppApplication.instance.getUserId());
    }
}
