/*
 * Inflates a small player widget with a spinning record icon and an indicator icon, and keeps
 * their animations in step with AudioPlayService's static state. Construction inflates the layout,
 * loads the spin animation with a linear interpolator and registers a PlayStateReceiver, then
 * syncs the animations with the current state. Later broadcasts start the animations for start or
 * go0nPlay and stop them for any other non-null state. A click opens PlayAudioActivity with the
 * current audio, or shows a toast when there is none to open. unregisterStateReceiver or release
 * removes the receiver registered on the stored context.
 */
package com.melrorio.galvivan.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.activities.PlayAudioActivity;
import com.melrorio.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.utils.ToastUtil;

public class PlayerViewLinearLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
	private ImageView revolveIcon ;// 唱片转轮图标
	private ImageView orvrIcon;// 播放时指示图标
	private Animation revolveAnimation;//唱片转轮动画
	/*============动态广播响应内部类==========*/
	private PlayStateReceiver stateReceiver;
	
	public PlayerViewLinearLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public PlayerViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public PlayerViewLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	//切换为空闲状态的唱片图标
	public void  showIdleIcon() {
		// Only swaps the drawable and leaves the animations as they are.
		revolveIcon.setImageResource(R.drawable.btn_mainpageplayer_white);
	}
	
	private void initView(){
		// Inflated with attachToRoot true, so the returned view is this layout and the lookups
		// search its new children.
		View playrView = LayoutInflater.from(context).inflate(R.layout.custom_playerview, this,true);
		revolveIcon = (ImageView)playrView.findViewById(R.id.iv_playerrevolve);
		orvrIcon = (ImageView)playrView.findViewById(R.id.iv_playerorvr);
		// Hidden until playback starts.
		orvrIcon.setVisibility(View.INVISIBLE);
		setOnClickListener(this);
        revolveAnimation = AnimationUtils.loadAnimation(context,R.anim.player_revolve);
        LinearInterpolator lin = new LinearInterpolator();
        revolveAnimation.setInterpolator(lin);
        registerStateReceiver();
	}
	
	

	@Override
	public void onClick(View arg0) {
		// All four checks must pass: an audio is set, it is available, and its audio and user ids
		// are non-zero.
		if(AudioPlayService.playIngAudio!=null &&
		  !AudioPlayService.playIngAudio.isUnavailable()  
		  && AudioPlayService.playIngAudio.getAudioId()!=0
		  && AudioPlayService.playIngAudio.getUserId()!=0){
			  Intent intent =new Intent();
			  intent.setClass(context, PlayAudioActivity.class);
			  intent.putExtra("audio", AudioPlayService.playIngAudio);
			  context.startActivity(intent);
		  }else{
			  ToastUtil.show(context, "暂无播放信息");
		  }

	}
	/**
	 * 开始动画
	 */
    public void startOrvrAnimation(){
	    if(revolveAnimation!=null) revolveIcon.setAnimation(revolveAnimation);
	    // The cast below works only because this background resource is a frame animation.
	    orvrIcon.setBackgroundResource(R.anim.player_orvrvary);// 设置动画
	    AnimationDrawable animDrawable = (AnimationDrawable)orvrIcon.getBackground();
	    orvrIcon.setVisibility(View.VISIBLE);
	    animDrawable.start();// 开始动画      
    } 
    /**
     * 停止动画效果
     */
    public void stopOrvrAnimation(){
    	if(revolveAnimation!=null) revolveIcon.clearAnimation();  
    	orvrIcon.clearAnimation();
    	orvrIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * 更新动画效果
     */
    private void updatePlayState(){
		// Animates only while playing with playType 0 and an available audio; every other state
		// stops the animations.
		if(AudioPlayService.PLAYING && AudioPlayService.playType == 0 && AudioPlayService.playIngAudio != null&&!AudioPlayService.playIngAudio.isUnavailable())
		    startOrvrAnimation();
    	else stopOrvrAnimation();
		
    }
    /*==========================动态播放状态广播接收器=============================*/
    public class PlayStateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("playState");		
			// Comparing from the constants keeps a null extra out of this branch, and the else-if
			// then ignores it; playType 0 and an available audio are still required to start.
			if("start".equals(state) ||"go0nPlay".equals(state)){
				if(AudioPlayService.playType == 0 && AudioPlayService.playIngAudio != null && !AudioPlayService.playIngAudio.isUnavailable())
				  startOrvrAnimation();
	    	}else if (state!=null){
	    	    stopOrvrAnimation();
	    	}
		}
		
	}
    public void registerStateReceiver() {
  		// Guarded, so a second call neither registers again nor resyncs.
  		if (stateReceiver == null) {
  			IntentFilter statefilter = new IntentFilter("com.melrorio.galvivan.playstate");
  			stateReceiver = new PlayStateReceiver();
  			context.registerReceiver(stateReceiver, statefilter);
  			updatePlayState();
  		}
  	}
    public void unregisterStateReceiver() {
    	
		// A second call finds stateReceiver null and does nothing; any exception from
		// unregistering is caught and dropped.
		try {
				if (stateReceiver != null) {
					context.unregisterReceiver(stateReceiver);
					stateReceiver = null;
				}
      } catch(Exception e){};
  	}
    
    /**
     * Afterwards orvrIcon is null, so the animation methods must not be called again.
     */
    public void release() {
    	try{
			if (stateReceiver != null) {
				context.unregisterReceiver(stateReceiver);
				stateReceiver = null;
			}
			stopOrvrAnimation();
			revolveAnimation = null;
			if(orvrIcon !=null){
				orvrIcon.clearAnimation();
				orvrIcon = null;
			}
    } catch(Exception e){};
		
  	}
}
