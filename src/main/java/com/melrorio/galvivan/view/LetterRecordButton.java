/*
 * Press-and-hold voice recording button. ACTION_DOWN starts an MP3 recording into a timestamped
 * file and shows a centered dialog holding a volume icon. ACTION_UP stops the recording and, if it
 * lasted at least minDuration, hands the file to an upload thread; ACTION_CANCEL stops it and
 * deletes the file. init must be called before any touch, because it creates the recorder, network
 * helper and loading dialog and sets the context used for toasts and receivers. While recording, a
 * VolumeThread reads broadcast amplitude values and every 200 ms posts a level code to
 * VolumeHandler, which swaps the icon drawable. A countdown timer is started with maxDuration as
 * its length, and the shared recording flag makes stop and cancel act only while a take is
 * running.
 */
package com.melrorio.galvivan.view;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * 功能：动态语聊录音
 */
public class LetterRecordButton extends Button{

    Context context;
    /**
     * Attached to the record dialog when startRecord first builds it.
     */
    private DialogInterface.OnDismissListener dismissListener = new RecordDismissListener(this); 
    /**
     * Takes shorter than this, measured from press to release, are deleted instead of uploaded.
     */
    private final long minDuration=500;//最短500ms
    /**
     * Passed to the countdown timer as its total length, with a 1000 ms tick.
     */
    private final long maxDuration=60000; //最长60秒
    private  Mp3Recorder recorder; //录音
    /**
     * Each instance's VolumeHandler draws into the icon created by this instance's first
     * startRecord.
     */
    private ImageView volumeIcon;//音量图标
    /**
     * Created by every constructor, so VolumeThread can post level codes from its background loop
     * and have them handled on the thread that built the view.
     */
    Handler volumeHandler;// 音量动画监听
    /**
     * Supplied by setSourceInfo; it receives message 103 when a take starts while AudioPlayService
     * reports playState 1.
     */
    Handler playHandler;//在录音时停止播放动作监听
 
    /**
     * Replaced by every beginRecording call, so stop, cancel and upload all act on the latest
     * take's file.
     */
    String filePath = null;
    private CountDownTimer countDownTimer ;
    private long recordStartTime;//开始录音时间
    /**
     * Set in stopRecord and read again by uploadRecording to reject short takes.
     */
    long recordDuration; //录音持续时间
    LoadingDialog tipDialog;
    NetworkHelper fileStore;
    /**
     * Divisor for the broadcast amplitude: display density times 3000, e.g. 6000 on a density-2.0
     * screen.
     */
    private float volumeScale;//为方便匹配背景drawable
    private VolumeThread volumeThread;
    private Dialog recordDialog;// 录音界面提示框
    /**
     * Cleared before a direct upload from stopRecord and set after an upload triggered by code
     * 154.
     */
    boolean uploadPending = false; //是否等待发送
    
    int sourceType;
    int sourceId;
    int volumeLevel = 0;
    int recordMode = 1;
    /**
     * Starts true; ACTION_UP and ACTION_CANCEL act only while it is true, and beginRecording
     * clears it when the recorder fails to start.
     */
    private boolean recording =true;
    /**
     * A press within 1000 ms of this time is refused with a toast.
     */
    long lastStopTime = 0;//用户松开手的时间
    
  //音量图标更新及上传消息处理
    class VolumeHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			
			// Code 154 starts an upload; codes 2 to 8 map the level from VolumeThread onto the
			// seven sound drawables, quietest first.
			switch(msg.what){	
			case 154:
				uploadRecording();
				uploadPending = true;
				break;
			case 2:
				volumeIcon.setImageResource(R.drawable.ic_audio_comment_sound_01);
				break;
			case 3:
				volumeIcon.setImageResource(R.drawable.ic_audio_comment_sound_02);
				break;
			case 4:
				volumeIcon.setImageResource(R.drawable.ic_audio_comment_sound_03);
				break;
			case 5:
				volumeIcon.setImageResource(R.drawable.ic_audio_comment_sound_04);
				break;
			case 6:
				volumeIcon.setImageResource(R.drawable.ic_audio_comment_sound_05);
				break;
			case 7:
				volumeIcon.setImageResource(R.drawable.ic_audio_comment_sound_06);
				break;
			case 8:
				volumeIcon.setImageResource(R.drawable.ic_audio_comment_sound_07);
				break;
			}
		}	
    }
    
    /**
     * Each constructor only creates the handler; init must still run before touch events arrive.
     */
    public LetterRecordButton(Context context) {
		super(context);
		createHandler();
	}
    public LetterRecordButton(Context context, AttributeSet attrs,   
            int defStyle) {   
        super(context, attrs, defStyle);   
        createHandler();
    }  
    public LetterRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        createHandler();
    }
    /**
     * The recorder, helper, loading dialog and context set here are used unguarded on the record
     * path, so this must run before the first touch.
     */
    public void init(Context ctx){

        context = ctx;
		recorder = new Mp3Recorder();
		fileStore = new NetworkHelper(context);
        tipDialog = new LoadingDialog(context);  
         DisplayMetrics dm = new DisplayMetrics();   
   	      dm =  getResources().getDisplayMetrics();
		volumeScale = dm.density * 3000; 
	}
    
    public void setSourceInfo(int stype,int sid,Handler playHandler){
    	sourceType = stype;
    	sourceId = sid;
    	this.playHandler = playHandler;
    }
    private void createHandler(){		
		volumeHandler = new VolumeHandler();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
    	// Returning true for every action keeps the rest of the gesture, including up and cancel,
    	// coming to this view.
    	switch(event.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		// A lastStopTime of 0 means there was no earlier release, so the first press is never
    		// refused; a press 600 ms after a release only shows the toast and starts nothing.
    		if(lastStopTime>0&&(System.currentTimeMillis() - lastStopTime)<1000)
    		{
    			ToastUtil.show(context, "录音间隔时间太短,请稍后继续!");
    		}else startRecord();
    		break;
    	case MotionEvent.ACTION_UP:
    		if (recording)stopRecord();
    		// Updated on every release, even one after a refused press, so repeated quick taps
    		// keep pushing the next allowed press back.
    		lastStopTime = System.currentTimeMillis();
    		break;
    	case MotionEvent.ACTION_CANCEL:
    		if (recording) cancelRecord();	
    		break;
    	}
    	return true;
	}
	
	private void startRecord() {	
		// Set before beginRecording so that a failure there, which clears it, can be seen when the
		// call returns.
		recording = true;
		volumeLevel = 0;
		//如果正在语音消息，则终止
		if (AudioPlayService.playState == 1 && playHandler !=null) playHandler.sendEmptyMessage(103);
		recordStartTime =System.currentTimeMillis();
		// The dialog and icon are built once and reused for later takes.
		if(recordDialog == null){
  		  recordDialog = new Dialog(getContext(), R.style.recordbtn_toast_dialog_style);
    	  volumeIcon = new ImageView(getContext());
    	  volumeIcon.setImageResource(R.drawable.ic_audio_comment_sound_01);
    	  recordDialog.setContentView(
    			                    volumeIcon, 
    			                    new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    			                  );
    	  recordDialog.setOnDismissListener(dismissListener);
    	
    	  WindowManager.LayoutParams params= recordDialog.getWindow().getAttributes();
    	  params.gravity=Gravity.CENTER;
    	  
    	}
    	beginRecording();
    	// If the recorder failed to start, this press gets no timer and no dialog, and the
    	// following ACTION_UP does nothing.
    	if (!recording) return;
		countDownTimer = new RecordCountDownTimer(this,maxDuration,1000).start();
    	recordDialog.show();
		
	}
 
    /**
     * Clears recording first, so it does its work at most once per take; the timer, dialog and
     * recorder are stopped before the duration is measured.
     */
    final void stopRecord() {
    	if(recording){
    	  recording = false;
    	  if(countDownTimer!=null){
    		countDownTimer.cancel();
    		countDownTimer = null;
    	  }
    	  recordDialog.dismiss();
    	  releaseRecorder();
    	  // For example, a press at t=0 and a release at t=400 gives 400, which is below 500, so
    	  // the file is deleted and nothing is uploaded.
    	  recordDuration = System.currentTimeMillis() - recordStartTime;
    	  if(recordDuration<minDuration){
    		  ToastUtil.show(context, "时间太短！");
    		  File file = new File(filePath);
    		  if(file.exists()) file.delete();
    		  
    	     }else{
	    	     if(filePath != null || filePath.length() != 0){
		    		    // Marks the upload as not pending before the upload thread starts.
		    		    uploadPending = false;
			    		uploadRecording();
		    	}
    	     }
    	}
	}
    
    /**
     * Unlike stopRecord, this keeps the timer reference and deletes the file without any duration
     * check.
     */
    private void cancelRecord() {
    	recording = false;
    	if(countDownTimer!=null) countDownTimer.cancel();  	 
    	releaseRecorder();
    	recordDialog.dismiss();
    	ToastUtil.show(context, "取消录音！");
    	File file = new File(filePath);
    	file.delete();
    }
    
    //开始真正的录音
    private void beginRecording() {
    	// Each take gets a new timestamped path, and the recorder writes straight to it.
    	filePath = getFileName(); 
        try{
       
            recorder.startRecording(filePath,context);
            // Only one volume thread runs per take; releaseRecorder stops and drops it, so the
            // next take starts a new one.
            if(volumeThread == null){
          	  volumeThread = new VolumeThread();
          	  volumeThread.start();
            }
            
        } catch(IOException e){
            recording = false;
            ToastUtil.show(context, "录音失败！");
            return;
        }
    }
    /**
     * Stops the recorder while ignoring IOException; the finally block always stops the volume
     * thread, which also unregisters its receiver.
     */
    final void releaseRecorder() {
            try{
        	recorder.stopRecording();
            } catch(IOException e){
            	
            } finally {
        	if(volumeThread!=null) {
        		volumeThread.stopListening();
        		volumeThread = null;
        		}
            }
            
	}
    /**
     * Does nothing if the file is missing. It repeats the short-take check because it is also
     * reached through handler code 154; otherwise it shows the loading dialog and starts an
     * UploadThread given this button.
     */
    private void uploadRecording(){
    	File file = new File(filePath);
		if(file.exists()){                     		
    		if(recordDuration<minDuration){
    	 		ToastUtil.show(context, "时间太短！");
    			if(file.exists()) file.delete();
    		}else{   			

				if(tipDialog !=null){
					tipDialog.setMessage("请稍后！");
					tipDialog.show();
				}	
    			UploadThread uploadThread = new UploadThread(this);
    			uploadThread.start();
    		}
		}
    }
    
    private String getFileName(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// The fields are joined without padding or separators, and MONTH is zero-based; e.g. hour
		// 9, minute 5, second 7 add 957.
		String filename = ""+year+month+day+hour+minute+second;
		AppApplication application = (AppApplication)context.getApplicationContext();

		// The path is AppApplication.audiosDir followed by the timestamp and .mp3.
		return AppApplication.audiosDir+filename+".mp3";
	}
    
  //删除录音文件
    final void deleteRecordFile(){
    	// Does nothing before the first take, while filePath is still null.
    	if(filePath!=null){
    		File file = new File(filePath);
    		if(file.exists()) file.delete();
    	}
    }
    
    /**
     * Built on the calling thread, so its receiver is registered before start(); the receiver
     * writes volume and the loop reads it.
     */
    class VolumeThread extends Thread{
  	  private double volume ;
  	  private boolean running = true;
  	  private PorReceiver receiver;

  	public VolumeThread(){
  		registerReceiver();
  	}
  	public void stopListening(){
		running = false;
		if(receiver!=null){
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
  	public void run(){
  		while (running) {
			try {
				// Polls every 200 ms, so the icon shows the latest level seen, not an average.
				this.sleep(200);
			} catch (Exception e) {}
	  		
	  		// For example, volume 42 is above 30 and at most 50, so code 4 shows the third
	  		// drawable.
	  		if (volume <= 5)
	  			volumeHandler.sendEmptyMessage(2);
	  		else if (volume <= 30)
	  			volumeHandler.sendEmptyMessage(3);
	  		else if (volume <= 50)
	  			volumeHandler.sendEmptyMessage(4);
	  		else if (volume <= 70)
	  			volumeHandler.sendEmptyMessage(5);
	  		else if (volume <= 100)
	  			volumeHandler.sendEmptyMessage(6);
	  		else if (volume <= 140)
	  			volumeHandler.sendEmptyMessage(7);
	  		else
	  			volumeHandler.sendEmptyMessage(8);
	  		
	  		super.run();
  		}
  	}
  	public class PorReceiver extends BroadcastReceiver{
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			// With volumeScale 6000, a maxpor of -300000 gives volume 50; a missing extra gives 0
  			// and therefore code 2.
  			volume = Math.abs(intent.getDoubleExtra("maxpor", 0)/volumeScale) ;

  		}		
  	}

  	/**
  	 * Registers at most once per thread through the init context; stopListening unregisters it.
  	 */
  	public void registerReceiver(){ 
	 if(receiver ==null){		
  		IntentFilter porfilter = new IntentFilter("com.click.audio.por");
  		receiver = new PorReceiver();
  		context.registerReceiver(receiver, porfilter);
	 		}
  	  	}
  } 
}
