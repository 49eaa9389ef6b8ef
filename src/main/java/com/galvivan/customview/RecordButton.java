/*
 * A hold-to-record button that records an MP3 comment while it is pressed. A touch-down starts
 * Mp3Recorder on a new file and shows a dialog whose image follows the input level. A release
 * within the button finishes the take. A long enough take is then sent either to the built-in
 * comment upload or to an OnUploadListener. Releasing far outside the button, or a cancelled
 * gesture, stops the recorder and deletes the file. While recording, a VolumeThread reads a level
 * that a broadcast receiver keeps updated, and posts image codes back to VolumeHandler on the
 * view's thread.
 */
package com.galvivan.customview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.BasicUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class RecordButton extends Button {
	private AppApplication app;
    /**
     * Takes shorter than this many milliseconds are deleted instead of uploaded, both in
     * finishRecord and again in uploadComment.
     */
    private final static int MIN_INTERVAL_TIME = 500;
    /**
     * Sixty seconds, passed to RecordTimer as its total time with a 1000 ms tick.
     */
    private final static int MAX_INTERVAL_TIME = 1000 * 60;
    private Mp3Recorder recorder;
    private long recordStartTime;
    private VolumeThread volumeThread;
    private Dialog recordDialog;
    private CountDownTimer timer;
    /**
     * touchDownY is the Y of the last ACTION_DOWN; buttonHeight is the drag distance in pixels
     * beyond which a release cancels.
     */
    private int touchDownY, buttonHeight;
    long recordDuration;

    private final static int BUTTON_STATE_NORMAL = 1;
    int state = BUTTON_STATE_NORMAL;
    int sendState = 0;
    private static final int RECORD_MESSAGE_GET_AUDIO_ID = 0x9a;

    /**
     * Set by startRecord and cleared by finishRecord, cancelRecord or a failed startRecording, so
     * a take is finished or cancelled at most once.
     */
    private boolean recording = true;
    LoadingDialog tipDialog;

    Context context;

    private ImageView volumeView;
    Handler volumeHandler;
    String filePath = null;
    private OnUploadListener uploadListener;
    
    /**
     * Set after each release that does not cancel. An ACTION_DOWN less than 1000 ms later only
     * shows a toast: release at t, touch at t+800 shows the toast, and the next release resets the
     * mark again.
     */
    long lastRecordTime  = 0;


    public RecordButton(Context context) {
        super(context);
        initHandler();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    /**
     * Must run before the first touch: the constructors only create the handler, while
     * onTouchEvent and startRecord use context, app, recorder and buttonHeight set here.
     */
    public void init(Context cont ) {
        context = cont;  
        recorder = new Mp3Recorder();
        tipDialog = new LoadingDialog(context);
        
        new DisplayMetrics();
        // Divisor for the broadcast level. With density 2 it is 6000, so a maxpor of 120000
        // becomes 20 and falls in the <=30 band.
        porScale = getResources().getDisplayMetrics().density * 3000;
        app =(AppApplication) context.getApplicationContext();

        // A measure with zero specs (unspecified mode) gives the button's natural height before
        // layout; the padding is added on top of it.
        measure(0, 0);
        buttonHeight = getMeasuredHeight() + getPaddingTop() + getPaddingBottom();

    }
    long type,targetId ;
    Handler callbackHandler;
    /**
     * Stored in fields. callbackHandler is also sent message 103 by startRecord when
     * AudioPlayService.playState is 1.
     */
    public void setUploadTarget(long type,long targetId,Handler callbackHandler){
        this.type = type;
        this.targetId = targetId;
        this.callbackHandler = callbackHandler;
    }

    /**
     * Every constructor calls this. A Handler created with no Looper binds to the constructing
     * thread, so the volume image changes run on that thread.
     */
    private void initHandler() {
        volumeHandler = new VolumeHandler();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        
        // Playback is stopped for every touch action, not only the down, and this needs app from
        // init.
        if(AudioPlayService.playState == 1){
        	app.playService.stopPlay();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) event.getY();
                // A zero lastRecordTime means nothing has been recorded yet, so the first touch
                // always records.
                if(lastRecordTime>0 && System.currentTimeMillis()-lastRecordTime<1000){
                	ToastUtil.show(context, "评论间隔时间太短,请稍后继续!");
                }else{
                  startRecord();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The absolute value is used, so a drag up or down counts. With buttonHeight 120,
                // a release 150 px above the down point cancels.
                int deltaY = (int) (event.getY() - touchDownY);
                if (Math.abs(deltaY) > buttonHeight) {
                    // released outside the button: discard the recording
                    cancelRecord();
                    break;
                }
                if (recording) {
                    finishRecord();
                }
                // This is also reached when the touch-down was blocked by the cooldown, so
                // repeated quick taps keep extending the wait.
                lastRecordTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelRecord();
                break;
        }
        // Consuming every event keeps the following UP and CANCEL events of the gesture coming to
        // this view.
        return true;
    }

    private void startRecord() {
        sendState = 0;
        recording = true;

	if(AudioPlayService.playState == 1){
		if(callbackHandler!=null){
		  callbackHandler.sendEmptyMessage(103);
		}
	}
        recordStartTime = System.currentTimeMillis();


        // The dialog and its image are built once per button and reused.
        if(recordDialog==null){
        	recordDialog = new Dialog(getContext(),R.style.recordbtn_toast_dialog_style);
            volumeView = new ImageView(getContext());
            volumeView.setImageResource(R.drawable.ic_audio_comment_sound_01);
            recordDialog.setContentView(volumeView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            recordDialog.setOnDismissListener(dismissListener);

            Window window = recordDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
       }
        startRecording();
        // startRecording clears recording if the recorder throws IOException. In that case no
        // timer or dialog starts, and the later release does nothing.
        if (!recording) {
            return;
        }
        // RecordTimer receives this button, the 60 000 ms total and a 1000 ms interval.
        timer = new RecordTimer(this, MAX_INTERVAL_TIME, 1000).start();
        recordDialog.show();
    }

    /**
     * The order is: stop the timer, hide the dialog, stop the recorder, and only then measure the
     * duration. Started at 10 000 and finished at 10 300, the take lasts 300 ms, which is under
     * 500, so it is deleted.
     */
    final void finishRecord() {
        if (recording) {
            recording = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            recordDialog.dismiss();
            stopRecording();
            recordDuration = System.currentTimeMillis() - recordStartTime;
            if (recordDuration < MIN_INTERVAL_TIME) {
                ToastUtil.show(context,"时间太短！");
                File file = new File(filePath);
                if (file.exists())
                    file.delete();
            } else {
                // An empty or null path ends here with no upload and no listener call.
                if (filePath == null || filePath.length() == 0) {
                    return;
                }
                // flagAudioComment chooses between the built-in upload and handing the file path
                // and duration to the listener.
                uploadFinished = false;
                if(flagAudioComment){
                    uploadComment();
                }else{
                    if(uploadListener!=null){
                        uploadListener.onUpload(filePath, recordDuration);
                    }
                }
            }
        }
    }
    
    private DialogInterface.OnDismissListener dismissListener = new DismissListener(this);

    public void setOnupLoading(OnUploadListener uploadListener){
        this.uploadListener = uploadListener;
    }

    /**
     * This does nothing once the take is already finished or cancelled, so a cancel after
     * finishRecord keeps the file.
     */
    private void cancelRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        if (timer != null) {
            timer.cancel();
        }
        stopRecording();
        recordDialog.dismiss();
        ToastUtil.show(context, "取消录音！");
        // This deletes the file at the path of the current take even if recording never produced
        // it.
        new File(filePath).delete();
    }

    /**
     * Every take gets a new timestamped path. The volume thread starts only if none is running. An
     * IOException clears recording, and filePath stays set.
     */
    private void startRecording() {
        filePath = getFileName();
        try {
        	recorder.startRecording(filePath,context);
           if (volumeThread == null) {
                volumeThread = new VolumeThread();
                volumeThread.start();
            }
        } catch (IOException e) {
            recording = false;
        }
    }

    /**
     * The IOException from the recorder is ignored. The finally block still unregisters the
     * receiver and ends the volume loop, and clearing the field lets the next take start a fresh
     * thread.
     */
    final void stopRecording() {
        try {
        	recorder.stopRecording();
        } catch (IOException e) {
        } finally {
            if (volumeThread != null) {
                volumeThread.stopMonitoring();
                volumeThread = null;
            }
        }
    }

    /**
     * Called from finishRecord only when flagAudioComment is false, with the duration in
     * milliseconds.
     */
    public interface OnUploadListener {
        public void onUpload(String filePath, long duration);
    }

    /**
     * Set in init; MaxPorReceiver divides every level by it.
     */
    private float porScale;
    /**
     * Defaults to true, so takes go to uploadComment unless a caller switches it off.
     */
    boolean flagAudioComment = true;
    
    
    public void setFlagAudioComment(boolean flagAudioComment){
    	this.flagAudioComment = flagAudioComment;
    }

    
    /**
     * Cleared before each upload and set after VolumeHandler handles RECORD_MESSAGE_GET_AUDIO_ID.
     */
    boolean uploadFinished  = false;

    /**
     * Does nothing if the file is gone. Otherwise it repeats the 500 ms check, shows the loading
     * dialog and starts an UploadThread with this button.
     */
    private void uploadComment() {
        File file = new File(filePath);
        if (file.exists()) {
            if (recordDuration < MIN_INTERVAL_TIME) {
                ToastUtil.show(context,"时间太短！");
                if (file.exists())
                    file.delete();
            } else {
                if (tipDialog != null) {
                    tipDialog.setMessage("正在发表评论！");
                    tipDialog.show();
                }
                new UploadThread(this).start();
            }
        }
    }


    /**
     * Codes 2 to 8 select one of seven level images, from lowest to highest. The audio-id code
     * runs uploadComment, then sets uploadFinished.
     */
    class VolumeHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_MESSAGE_GET_AUDIO_ID:
                    // If the file still exists and the take lasted at least 500 ms, this starts
                    // another UploadThread.
                    uploadComment();
                    uploadFinished = true;
                    break;
                case 2:
                    volumeView.setImageResource(R.drawable.ic_audio_comment_sound_01);
                    break;
                case 3:
                    volumeView.setImageResource(R.drawable.ic_audio_comment_sound_02);
                    break;
                case 4:
                    volumeView.setImageResource(R.drawable.ic_audio_comment_sound_03);
                    break;
                case 5:
                    volumeView.setImageResource(R.drawable.ic_audio_comment_sound_04);
                    break;
                case 6:
                    volumeView.setImageResource(R.drawable.ic_audio_comment_sound_05);
                    break;
                case 7:
                    volumeView.setImageResource(R.drawable.ic_audio_comment_sound_06);
                    break;
                case 8:
                    volumeView.setImageResource(R.drawable.ic_audio_comment_sound_07);
                    break;

            }
        }
    }


    /**
     * The constructor registers the receiver on the creating thread. run then polls maxPor every
     * 200 ms until stopMonitoring clears running.
     */
    class VolumeThread extends Thread {
        private MaxPorReceiver receiver;
        private double maxPor;
        private boolean running;

        public VolumeThread() {
            running = true;
            registerMaxPorReceiver();
        }

        /**
         * After this the loop exits at its next check, which comes at most one 200 ms sleep later.
         */
        public void stopMonitoring() {
            running = false;
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }

        public void run() {
            while (this.running) {
                try {
                    sleep(200L);
                } catch (Exception localException) {
                }
                // Bands: up to 5 gives code 2, 30 gives 3, 50 gives 4, 70 gives 5, 100 gives 6 and
                // 140 gives 7, and anything higher gives 8. For example, a level of 60 sends 5,
                // which shows the fourth image.
                if (maxPor <= 5) {
                    volumeHandler.sendEmptyMessage(2);
                } else if (maxPor <= 30) {
                    volumeHandler.sendEmptyMessage(3);
                } else if (maxPor <= 50) {
                    volumeHandler.sendEmptyMessage(4);
                } else if (maxPor <= 70) {
                    volumeHandler.sendEmptyMessage(5);
                } else if (maxPor <= 100) {
                    volumeHandler.sendEmptyMessage(6);
                } else if (maxPor <= 140) {
                    volumeHandler.sendEmptyMessage(7);
                } else {
                    volumeHandler.sendEmptyMessage(8);
                }

                super.run();
            }
        }

        public void registerMaxPorReceiver() {
            if (receiver == null) {
                // Only broadcasts with this action update the level.
                IntentFilter intentFilter = new IntentFilter("com.click.audio.por");
                receiver = new MaxPorReceiver();
                context.registerReceiver(receiver, intentFilter);
            }
        }

        public class MaxPorReceiver extends BroadcastReceiver {
            public MaxPorReceiver() {
            }

            public void onReceive(Context paramContext, Intent paramIntent) {
                // A broadcast without the extra yields 0, the lowest band. Negative values are
                // made positive.
                maxPor = Math.abs(paramIntent.getDoubleExtra("maxpor", 0.0) / porScale);
            }
        }

    }

    /**
     * Calendar.MONTH is zero-based, and the fields are appended with no padding or separators
     * before the cache directory prefix and the .mp3 suffix.
     */
    private String getFileName() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        StringBuilder sb = new StringBuilder();
        sb.append(year).append(month).append(day).append(hour).append(minute).append(second);
        sb.insert(0, BasicUtil.audioCacheDir);
        sb.append(".mp3");
        return sb.toString();
    }
    
    /**
     * Null-safe: this does nothing before the first take or when the file is already gone.
     */
    final void deleteRecordFile(){
        if(filePath!=null){
            File file = new File(filePath);
            if(file.exists()){
                file.delete();
            }
        }
    }

}
