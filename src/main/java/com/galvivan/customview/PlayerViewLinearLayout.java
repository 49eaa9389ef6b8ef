/*
 * Mini-player badge that mirrors the player's state and opens playback screens. The spinning icon
 * and sound-wave animation follow the static fields of AudioPlayService and are refreshed by
 * AudioUpdateEvent through EventBus. Registration happens once in init and ends in release, which
 * runs from setVisibility(GONE), destroy and clear. A click opens the live room or the player
 * screen for the current audio. With nothing playing, it reopens the last audio recorded locally.
 */
package com.galvivan.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.LiveInfo;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.data.LocalAudioLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.AudioPlayService;

import java.util.ArrayList;

public class PlayerViewLinearLayout extends LinearLayout implements View.OnClickListener{
    private Context context;
    /**
     * Both image fields are set in init; start and stop check them, and release nulls the wave
     * view.
     */
    private ImageView playerRevolveView;//旋转播放图片
    private ImageView playerOrVrView;//音频曲线图
    private Animation revolveAnimation;//旋转播放动画
    /**
     * Guards the start and stop pair so that repeated refreshes neither restart nor re-stop the
     * animations.
     */
    private boolean animating = false;//是否正在播放音波动画
    /**
     * Replaced on each click that restores local audio, and passed to the player screen.
     */
    private ArrayList<AudioItem> playList;//播放列表

    public PlayerViewLinearLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PlayerViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PlayerViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    public ArrayList<AudioItem> getPlayList() {
        return playList;
    }

    public void setPlayList(ArrayList<AudioItem> playList) {
        this.playList = playList;
    }
    /**
     * 设置白色图标
     */
    public void showWhiteIcon(){
        playerRevolveView.setImageResource(R.drawable.btn_mainpageplayer_white);
    }
    /**
     * 设置普通图标
     */
    public void showNormalIcon(){
        playerRevolveView.setImageResource(R.drawable.btn_mainpageplayer_normal);
    }

    /**
     * 初始化
     */
    public void init() {
        // The constructors already ran this; a later call from a screen only refreshes.
        if (playerRevolveView != null) {
            refreshAnimation();
            return;
        }
        // Must be balanced by release to stop event delivery to this view.
        EventBus.getDefault().register(this);
        // Attaching to this returns this layout, so the lookups search the inflated children.
        View linearLayout = LayoutInflater.from(context).inflate(R.layout.custom_playerview, this, true);
        playerRevolveView = linearLayout.findViewById(R.id.iv_playerrevolve);
        playerOrVrView = linearLayout.findViewById(R.id.iv_playerorvr);
        // The wave stays hidden until startOrVrAnimation runs.
        playerOrVrView.setVisibility(INVISIBLE);
        setOnClickListener(this);

        //设置旋转动画
        revolveAnimation = AnimationUtils.loadAnimation(context, R.anim.player_revolve);
        LinearInterpolator interpolator = new LinearInterpolator();  //设置属性变化为线性变化
        revolveAnimation.setInterpolator(interpolator);

        //初始化动画
        refreshAnimation();
    }

    @Override
    public void onClick(View v) {
        //判断当前播放的音频是声音还是直播
        if(AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() != 0){
            AudioItem audioItem = AudioPlayService.playIngAudio;
            //如果是直播间
            if(audioItem.getType() == 2) {
                Intent intent = new Intent();
                intent.setClass(context, LiveBroadcastActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LiveInfo live = new LiveInfo();
                live.setId(audioItem.getId());
                intent.putExtra("live",live);
                context.startActivity(intent);
            }else{
                //启动播放界面
                Intent intent = new Intent();
                intent.setClass(context, AudioPlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("audio",audioItem);
                intent.putExtra("orderPlay",true);
                context.startActivity(intent);

                //展开
                ((Activity) context).overridePendingTransition(R.anim.player_zoomin, R.anim.player_zoomout);
            }

        }else{
            //没有正在播放的音频,则播放本地记录的音频
            LocalAudioLoader loader = new LocalAudioLoader(context);
            // A restored item is used only if it has a non-empty play URL; otherwise the toast
            // below is shown.
            AudioItem audioItem = loader.loadLastAudio();
            if(audioItem != null && !TextUtils.isEmpty(audioItem.getPlayUrl())){
                // The list sent to the player holds the restored item.
                playList = new ArrayList<>();
                if(playList != null && playList.size() > 0){
                    playList.add(0,audioItem);
                }else {
                    playList.add(audioItem);
                }

                //启动播放界面
                Intent intent = new Intent();
                intent.setClass(context, AudioPlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("playList", playList);
                intent.putExtra("audio",audioItem);
                context.startActivity(intent);

                //展开
                ((Activity) context).overridePendingTransition(R.anim.player_zoomin, R.anim.player_zoomout);
            }else {
                ToastUtil.show(getContext(),"你还没有播放过声音哦");

            }
        }
    }

    /**
     * 开始音波和旋转动画
     */
    public void startOrVrAnimation() {
        //播放音波动画
        if (!animating && playerOrVrView != null) {
            if(revolveAnimation != null && playerRevolveView != null) {
                playerRevolveView.setAnimation(revolveAnimation);
            }
            playerOrVrView.setBackgroundResource(R.drawable.player_orvrvary);
            // The cast relies on player_orvrvary being an animation-list drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) playerOrVrView.getBackground();
            playerOrVrView.setVisibility(VISIBLE);
            animationDrawable.start();
            animating = true;
        }
    }

    /**
     * 停止音波和旋转动画
     */
    public void stopOrVrAnimation() {
        if (animating && playerOrVrView != null) {
            if(revolveAnimation != null) {
                // The icon is cleared only while the rotation animation still exists, so after
                // release only the wave is hidden.
                playerRevolveView.clearAnimation();
            }
            playerOrVrView.clearAnimation();//停止动画
            playerOrVrView.setVisibility(INVISIBLE);
            animating = false;
        }
    }

    /**
     * 根据播放状态,刷新图片动画
     */
    public void refreshAnimation() {
        // Only playType 0 and 3 count as playing on the phone. For example, playType 3 with a
        // current audio and playState 1 starts the animations. playType 1 stops them whatever the
        // state.
        if (AudioPlayService.playType != 0 && AudioPlayService.playType != 3) {// 当不是在手机播放时
            stopOrVrAnimation();
        } else if (AudioPlayService.playIngAudio != null && AudioPlayService.playState == 1) {// 如果有正在播放的音频且为播放状态
            startOrVrAnimation();
        } else {
            stopOrVrAnimation();
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so views can be touched
     * here.
     */
    public void onEventMainThread(AudioUpdateEvent audioUpdateEvent) {
        refreshAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE releases the EventBus registration. init does not register again afterwards,
        // because playerRevolveView is already set.
        if(visibility == View.GONE){
            release();
        }
        super.setVisibility(visibility);
    }
    public void destroy() {
        release();
    }

    public void clear() {
        release();
    }

    /**
     * The older screens' calls around their pause and resume: the badge follows the player through
     * EventBus until release(), so these only bring it up to date.
     */
    public void registerStateReceiver() {
        refreshAnimation();
    }

    /**
     * Nothing to undo here, since event delivery stops only in release.
     */
    public void unregisterStateReceiver() {
    }

    public void resume() {
        refreshAnimation();
    }

    public void pause() {
    }

    public void release(){
        EventBus.getDefault().unregister(this);
        try {
            stopOrVrAnimation();
            // Nulling these makes later start calls no-ops, because startOrVrAnimation requires
            // playerOrVrView.
            revolveAnimation = null;
            if(playerOrVrView != null) {
                playerOrVrView.clearAnimation();
                playerOrVrView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets the icon to the normal image; the animations are left as they are.
     */
    public void showIdleIcon() {
        showNormalIcon();
    }
}
