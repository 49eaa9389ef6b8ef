/*
 * Shows a compact player control whose spinning icon and wave animation follow whether the paired
 * device is playing, and opens the full device player when tapped. Each instance registers with
 * the default EventBus on construction and receives MsgCmdVo pushes on the main thread. Pushes for
 * the current device serial number update the shared BasicUtil.devicePlayAudio and
 * BasicUtil.DEVICEISPLAY, then start or stop the animations. Playlist, mode, volume and relation
 * values are static, so all instances and callers share one copy. clear() is the call that
 * unregisters from the bus and drops the animation views once the layout is no longer used.
 */
package com.galvivan.customview;

import Jjd.messagePush.vo.hardware.push.HwOperateStatusPush;
import Jjd.messagePush.vo.hardware.push.HwVoiceInfoPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.activities.device.DeviceAudioPlayerActivity;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.bean.Audio;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:自定义播放器布局
 * </p>
 * <p>
 * Description: 包含：动画
 * </p>
 */
public class DevicePlayerViewLinearLayout extends LinearLayout implements View.OnClickListener {
    /**
     * 动画对象
     */
    private Animation operatingAnim;

    /**
     * 旋转标签
     */
    private ImageView iv_playerrevolve;
    /**
     * 语音波纹
     */
    private ImageView iv_playerorvr;
    /**
     * 动画是否运行
     */
    private boolean isWorking = false;
    /**
     * Used for inflating, toasts and starting the player; onClick casts it to Activity, so it must
     * be one when the view is tapped.
     */
    private Context context;
    /**
     * 播放列表
     */
    public static ArrayList<Audio> playList;
    /**
     * Shared by all instances; setPlayerState writes it together with volume.
     */
    public static int playMode = 0;
    /**
     * Overwritten on each construction from the deviceVolume preferences, falling back to 45 when
     * no volume is stored.
     */
    public static int volume = 45;
    /**
     * Passed to the player activity as the relId extra.
     */
    public static String relId = "";
    /**
     * 关联类型
     */
    public static int deviceRelType;

    /**
     * Writes the static fields, so the change is seen by every instance, not only this one.
     */
    public void setPlayerState(int playMode, int volume) {
        DevicePlayerViewLinearLayout.playMode = playMode;
        DevicePlayerViewLinearLayout.volume = volume;
    }

    public ArrayList<Audio> getPlayList() {
        return playList;
    }

    /**
     * Stores the list statically; onClick passes whatever list is held here at tap time.
     */
    public void setPlayList(ArrayList<Audio> playList) {
        DevicePlayerViewLinearLayout.playList = playList;
    }

    /**
     * 动态设置纯白色旋转图标
     */
    public void setRevolveWhiteImageResource(){
        iv_playerrevolve.setImageResource(R.drawable.btn_mainpageplayer_white);
    }

    /**
     * 动态设置纯黑色旋转图标
     */
    public void setRevolveBlackImageResource(){
        iv_playerrevolve.setImageResource(R.drawable.btn_mainpageplayer_normal);
    }

    public DevicePlayerViewLinearLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DevicePlayerViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DevicePlayerViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Registration comes first, so clear() is the matching call that unregisters; the wave image
     * starts hidden and only startAnimation makes it visible.
     */
    private void init() {
        EventBus.getDefault().register(this);
        // Mode 0 is private access; the stored volume replaces the static value for every
        // instance.
        SharedPreferences sp = context.getSharedPreferences("deviceVolume",0);
        volume = sp.getInt("volume",45);

        // Inflating with attachToRoot true returns this layout itself, so both images are looked
        // up inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_playerview, this, true);
        iv_playerrevolve = (ImageView) view.findViewById(R.id.iv_playerrevolve);
        iv_playerorvr = (ImageView) view.findViewById(R.id.iv_playerorvr);
        iv_playerorvr.setVisibility(View.INVISIBLE);
        setOnClickListener(this);
        // 设置 动画
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.player_revolve);
        // LinearInterpolator 声明一个线性的插入器   线性移动
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }


    @Override
    public void onClick(View v) {
        // Three outcomes: no reported audio gives one toast, a non-null but empty playlist gives
        // another, and otherwise, including a null playlist, the player activity opens with the
        // list and relId.
        if (BasicUtil.devicePlayAudio != null) {
            if (playList != null && playList.isEmpty()) {
                ToastUtil.show(context, "暂无无可播放列表");
            } else {
                Intent intent = new Intent();
                intent.setClass(context, DeviceAudioPlayerActivity.class);
                // CLEAR_TOP removes activities above an existing player activity in the task
                // instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("audioList", playList);
                intent.putExtra("relId", relId);
                // The transition that follows casts context to Activity, so a view built with a
                // non-Activity context throws when tapped.
                context.startActivity(intent);

                ((Activity) context).overridePendingTransition(R.anim.player_zoomin, R.anim.player_zoomout);
            }
        } else {
            Toast.makeText(context, "你还没有播放音乐哦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // The flag makes repeated calls harmless: a second start does nothing until stopAnimation
        // clears it.
        if (isWorking)
            return;

        // After clear() this view is null, so nothing starts and isWorking stays false.
        if (iv_playerorvr != null) {
            if (operatingAnim != null && iv_playerrevolve != null) {
                iv_playerrevolve.setAnimation(operatingAnim);
            }
            // The background is set again on every start before the cast, so player_orvrvary must
            // be an animation list for the AnimationDrawable cast to succeed.
            iv_playerorvr.setBackgroundResource(R.drawable.player_orvrvary);
            AnimationDrawable orvrAnimation = (AnimationDrawable) iv_playerorvr.getBackground();
            iv_playerorvr.setVisibility(View.VISIBLE);
            orvrAnimation.start();
            isWorking = true;
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (!isWorking)
            return;
        if (iv_playerorvr != null) {
            if (operatingAnim != null) {
                // Only the rotation is cleared here; the wave is taken out of sight by hiding its
                // view, and the next startAnimation sets and starts its background afresh.
                iv_playerrevolve.clearAnimation();
            }
            iv_playerorvr.clearAnimation();
            iv_playerorvr.setVisibility(View.INVISIBLE);
            isWorking = false;
        }
    }

    /**
     * 更新界面
     */
    public void updataView() {
        // Reads the shared play flag, which the push handler below also writes.
        if (BasicUtil.DEVICEISPLAY) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted MsgCmdVo; only the two message types
     * below are handled, and any other type is ignored.
     */
    public void onEventMainThread(MsgCmdVo vo) {
        if (vo.getMsgType() == -267259898) {//播放
            try {
                HwVoiceInfoPush hwVoiceInfoPush = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), HwVoiceInfoPush.class);
                // A push whose serial number differs from HomePageActivity.serialNum belongs to
                // another device and returns before any state or animation changes.
                if (!hwVoiceInfoPush.serialNum.equals(HomePageActivity.serialNum)) {
                    return;
                }
                // The current audio object is created once and then updated in place, so every
                // holder of the same reference sees the new track.
                if (BasicUtil.devicePlayAudio == null) {
                    BasicUtil.devicePlayAudio = new Audio();
                }
                BasicUtil.devicePlayAudio.setVoiceType(hwVoiceInfoPush.voiceType);
                List<String> voicePic = hwVoiceInfoPush.voicePic;
                BasicUtil.devicePlayAudio.setVoiceId(hwVoiceInfoPush.voiceId);
                BasicUtil.devicePlayAudio.setVoiceName(hwVoiceInfoPush.voiceName);
                //关联类型
                BasicUtil.devicePlayAudio.setRelType(deviceRelType);
                if (!hwVoiceInfoPush.voicePic.isEmpty()) {
                    // Only the first picture is used as the cover; an empty list sets the cover to
                    // null.
                    String pictureAddress = BasicUtil.getPictureAddress(hwVoiceInfoPush.voicePic.get(0));
                    BasicUtil.devicePlayAudio.setAudioImage(pictureAddress);
                } else {
                    BasicUtil.devicePlayAudio.setAudioImage(null);
                }
                BasicUtil.devicePlayAudio.setVoicePath(hwVoiceInfoPush.voicePath);
                BasicUtil.devicePlayAudio.setVoiceLength(hwVoiceInfoPush.voiceLength);
                BasicUtil.DEVICEISPLAY = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            startAnimation();
        }else if(vo.getMsgType() == -267259879){//暂停或者继续
            try {
                HwOperateStatusPush hwOperateStatusPush = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), HwOperateStatusPush.class);
                // State changes only for this device and a successful operation; operateType 2
                // pauses, 3 resumes, and any other value changes nothing.
                if(hwOperateStatusPush.serialNum.equals(HomePageActivity.serialNum)){
                    if(hwOperateStatusPush.isSuccess){
                        if(hwOperateStatusPush.operateType == 2){
                            BasicUtil.DEVICEISPLAY=false;
                            Log.d("DevicePlayerViewLinearL","暂停");
                            stopAnimation();
                        }else if(hwOperateStatusPush.operateType == 3){
                            BasicUtil.DEVICEISPLAY=true;
                            Log.d("DevicePlayerViewLinearL","继续");
                            startAnimation();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void initViewState() {
        // Clearing the flag makes startAnimation() run in full when playing. When not playing,
        // the flag is set so stopAnimation() runs in full and hides the animation.
        isWorking = !BasicUtil.DEVICEISPLAY;
        updataView();
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE stops the animations. Becoming visible again restores them from the play state.
        if (visibility==View.GONE){
            //关闭所有动画执行效果
            stopAnimation();
        } else if (visibility==View.VISIBLE){
            updataView();
        }
        // INVISIBLE matches neither branch, so the animations keep their state while hidden; the
        // base call runs for every value.
        super.setVisibility(visibility);
    }

    /**
     * Afterwards the instance receives no more pushes, and with iv_playerorvr null, later
     * startAnimation and stopAnimation calls do nothing.
     */
    public void clear(){
        EventBus.getDefault().unregister(this);
        try {
            // Stopping first, while both views still exist, hides the wave and clears the rotation
            // before the references are dropped.
            stopAnimation();
            operatingAnim=null;
            if (iv_playerorvr!=null){
                iv_playerorvr.clearAnimation();
                iv_playerorvr=null;
            }
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
