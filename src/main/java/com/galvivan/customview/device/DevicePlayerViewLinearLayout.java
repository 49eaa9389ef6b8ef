/*
 * A compound widget that shows whether the device selected on the home page is playing, and opens
 * the full audio player when tapped. Construction inflates the layout, registers the view on the
 * default EventBus and reads the saved volume. Device pushes arrive as MsgCmdVo events on the main
 * thread and are decoded by message type. Pushes for other serial numbers are ignored. The rest
 * update AppConfig's current audio and playing flag plus this class's static play state, start or
 * stop the indicator animation, and notify the optional PlayerCallback. release, also run when the
 * view is set to GONE, unregisters the view and drops the callback and animation objects.
 */
package com.galvivan.customview.device;

import Jjd.messagePush.vo.hardware.push.HwOperateStatusPush;
import Jjd.messagePush.vo.hardware.push.HwStatusToAppPush;
import Jjd.messagePush.vo.hardware.push.HwVoiceInfoPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.DeviceDownloadEvent;
import com.galvivan.activities.device.DeviceAudioPlayerActivity;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.activities.device.VideoMonitorActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.GetDeviceLocalInfoModel;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DevicePlayerViewLinearLayout extends LinearLayout
        implements android.view.View.OnClickListener {



    /**
     * Each constructor stores the context before calling initView, because initView needs it for
     * preferences, inflation and the toast.
     */
    public DevicePlayerViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initView();
    }

    public DevicePlayerViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

    }

    public DevicePlayerViewLinearLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * onClick casts this to Activity to set the transition, so the view has to be inflated with an
     * Activity context.
     */
    private Context context;
    private ImageView revolveIcon;
    private ImageView vrIcon;

    private Animation revolveAnimation;
    /**
     * Guards startVrAnimation and stopVrAnimation so each runs its work only once per change
     * between playing and stopped.
     */
    private boolean vrAnimating = false;
    private boolean loading = false;

    /**
     * The static fields hold playback state shared by every instance and updated by the push
     * handler; playUserId keeps the user who started the current audio until the next voice push
     * replaces it.
     */
    public static long playUserId = 0L;
    public static String playNickname = "";
    public static int playMode = 0;
    /**
     * Default of 45 matches the fallback used when initView reads the saved value.
     */
    public static int volume = 45;
    public static String relId = "";
    public static int relType;
    /**
     * Stays null until the first list push, after which each list push replaces it with a new
     * list.
     */
    public static ArrayList<AudioItem> playList;
    public static String playListName = "";
    public static String playSource = "";
    public static String playAlbumId = "";
    public static int playerType;
    public static int playType;

    private PlayerCallback callback;
    /**
     * Static, so each new instance's createToast replaces it, and the most recently built
     * instance's toast is the one shown.
     */
    public static Toast toast;

    /**
     * Writes the static fields, so the new values are seen by every instance.
     */
    public void setPlayParams(int playMode, int volume) {
        DevicePlayerViewLinearLayout.playMode = playMode;
        DevicePlayerViewLinearLayout.volume = volume;
    }

    public ArrayList<AudioItem> getPlayList() {
        return playList;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Swaps only the image; any rotation set on the icon is left as it is.
     */
    public void resetPlayIcon()
    {
        this.revolveIcon.setImageResource(R.drawable.btn_mainpageplayer_white);
    }

    private void initView() {
        EventBus.getDefault().register(this);
        // Reads the "volume" key from the private "deviceVolume" preferences, giving 45 when
        // nothing is stored.
        volume = context.getSharedPreferences("deviceVolume", Context.MODE_PRIVATE).getInt("volume", 45);
        View v = LayoutInflater.from(context).inflate(R.layout.custom_playerview, this, true);
        revolveIcon = v.findViewById(R.id.iv_playerrevolve);
        vrIcon = v.findViewById(R.id.iv_playerorvr);
        vrIcon.setVisibility(View.INVISIBLE);
        // The whole layout is the click target, so a tap anywhere on it goes to onClick.
        this.setOnClickListener(this);
        revolveAnimation = AnimationUtils.loadAnimation(context, R.anim.player_revolve);
        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out.
        LinearInterpolator linInterpolator = new LinearInterpolator();
        revolveAnimation.setInterpolator(linInterpolator);

        createToast();
    }

    private void createToast() {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        // Pinned to the top of the screen, 48dp down, and sized to full screen width by 40dp
        // below.
        toast.setGravity(Gravity.TOP, 0, DensityUtil.dip2px(context, 48.0F));
        View view = View.inflate(context, R.layout.toast_changemusic_alert, null);
        TextView alertTxt = view.findViewById(R.id.tv_alert_txt);
        alertTxt.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(context), DensityUtil.dip2px(context, 40.0F)));
        alertTxt.setText("你播放的节目已被其他成员切换掉了哦");
        toast.setView(view);
    }

    @Override
    public void onClick(View v) {
        // With no current audio a short toast is shown; a non-null but empty list shows a toast
        // through ToastUtil; otherwise the player opens, even when playList is still null.
        if (AppConfig.currentAudio != null) {
            if (playList != null && playList.isEmpty()) {
                ToastUtil.showToast(context, "你还没有播放音乐哦");
            } else {
                Intent intent = new Intent();
                intent.setClass(context, DeviceAudioPlayerActivity.class);
                // CLEAR_TOP brings an existing player activity to the front, removing any
                // activities stacked above it, instead of piling up another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("audioList", playList);
                intent.putExtra("relId", relId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.player_zoomin, R.anim.player_zoomout);
            }
        } else {
            Toast.makeText(context,"你还没有播放音乐哦", Toast.LENGTH_SHORT).show();
        }
    }

    public void startVrAnimation() {
        // Does nothing once release has nulled vrIcon, and in that case vrAnimating stays false.
        if (!vrAnimating) {
            if (vrIcon != null) {
                if (revolveAnimation != null) {
                    if (revolveIcon != null) {
                        revolveIcon.setAnimation(revolveAnimation);
                    }
                }
                vrIcon.setBackgroundResource(R.drawable.player_orvrvary);
                // The cast depends on player_orvrvary being a frame animation resource; the
                // drawable is read back from the background just set.
                AnimationDrawable vrAnimationDrawable = (AnimationDrawable) vrIcon.getBackground();
                vrIcon.setVisibility(VISIBLE);
                vrAnimationDrawable.start();
                vrAnimating = true;
            }
        }
    }

    public void stopVrAnimation() {
        if (vrAnimating) {
            if (vrIcon != null) {
                if (revolveAnimation != null) {
                    // revolveAnimation is null after release, which is why the rotation is cleared
                    // only when it is still set.
                    revolveIcon.clearAnimation();
                }
                vrIcon.clearAnimation();
                vrIcon.setVisibility(INVISIBLE);
                vrAnimating = false;
            }
        }
    }

    public void refreshVrAnimation() {
        // Brings the animation in line with AppConfig.isPlaying; both target methods ignore calls
        // that would not change the state.
        if (AppConfig.isPlaying)
            this.startVrAnimation();
        else
            this.stopVrAnimation();
    }

    /**
     * 处理设备推送的消息：播放信息、播放操作状态、音乐列表更新
     *
     * @param vo
     */
    public void onEventMainThread(MsgCmdVo vo) {
        Log.d("DevicePlayerViewLinearL", "vo.getMsgType():" + Integer.toHexString(vo.getMsgType()));
        HwStatusToAppPush pushHwStatusVo = null;
        // 设备当前播放的音频信息
        if (vo.getMsgType() == -267259898) {
            try {
                HwVoiceInfoPush voice = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), HwVoiceInfoPush.class);
                String serial = voice.serialNum;
                // This return also skips the startVrAnimation call after the try block.
                if (!serial.equals(HomePageActivity.serialNum))
                    return;
                if (AppConfig.currentAudio == null) {
                    AppConfig.currentAudio = new AudioItem();
                }

                AppConfig.currentAudio.setVoiceType(voice.voiceType.longValue());

                List<String> voicePic = voice.voicePic;

                AppConfig.currentAudio.setVoiceId(voice.voiceId.longValue());

                AppConfig.currentAudio.setVoiceName(voice.voiceName);

                // Only the first picture is kept, turned into a full URL by buildImageUrl; an
                // empty list clears the picture.
                if (!voice.voicePic.isEmpty()) {
                    String iconUrl = AppConfig.buildImageUrl(voice.voicePic.get(0));
                    AppConfig.currentAudio.setVoicePic(iconUrl);
                } else
                    AppConfig.currentAudio.setVoicePic(null);
                String playUrl = voice.voicePath;

                AppConfig.currentAudio.setVoicePath(playUrl);

                AppConfig.currentAudio.setVoiceLength(voice.voiceLength.longValue());

                AppConfig.isPlaying = true;

                // The value goes through a string before being parsed, so a relType of 3 becomes
                // "3" and then 3.
                relType = Integer.parseInt("" + voice.relType);


                Log.d("DevicePlayerViewLinearL", "deviceRelType:" + voice.relType);
                AppConfig.currentAudio.setRelType(relType);
                // 当前用户播放的音频被其他成员切换时弹出提示
                if (!new Long(AppApplication.currentUser.getUserId()).equals(voice.playUserId)) {
                    if (playUserId == AppApplication.currentUser.getUserId()) {
                        toast.show();
                    }

                }

                // The listener ignores the reply. The third argument is 1 while
                // VideoMonitorActivity reports itself active and 0 otherwise.
                GetDeviceLocalInfoModel getDeviceStatusModel = new GetDeviceLocalInfoModel(context, new GetDeviceLocalInfoModel.LoadDeviceLocalInfo() {
                    @Override
                    public void requestState(Long requestType, String appTip) {

                    }
                });
                loading = true;
                getDeviceStatusModel.loadDeviceLocalState(HomePageActivity.serialNum, AppApplication.currentUser.getUserId(), (VideoMonitorActivity.isActive == true ? 1L : 0L));


                playUserId = voice.playUserId;
                playNickname = voice.playNickname;
                if (callback != null) {
                    callback.startPlayState();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Outside the try, so an IOException during parsing still starts the animation, while
            // a serial mismatch does not.
            this.startVrAnimation();
            // 设备播放操作状态
        } else if (vo.getMsgType() == -267259879) {

            try {
                HwOperateStatusPush statusVo = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), HwOperateStatusPush.class);
                if (statusVo.serialNum.equals(HomePageActivity.serialNum)) {
                    Long type = statusVo.operateType;
                    statusVo.voiceId.longValue();
                    Log.d("DevicePlayerViewLinearL", "operateType:" + type);
                    // Type 2 pauses and type 3 resumes, each setting isPlaying and the animation
                    // to match. Type 7 is only forwarded to the callback, and any other type is
                    // ignored.
                    if (type == 2L) {
                        if (callback != null) {
                            callback.controlState(2);
                        }
                        AppConfig.isPlaying = false;
                        Log.d("DevicePlayerViewLinearL", "暂停");
                        this.stopVrAnimation();
                    } else if (type == 3L) {
                        if (callback != null) {
                            callback.controlState(3);
                        }
                        AppConfig.isPlaying = true;
                        Log.d("DevicePlayerViewLinearL", "继续");
                        this.startVrAnimation();
                    } else if (type == 7L) {
                        if (callback != null) {
                            callback.controlState(7);
                        }
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (vo.getMsgType() == -267259867) {   //音乐列表  更新
            loading = true;
            loading = false;
            Log.d("DevicePlayerViewLinearL", "更新列表");
            try {
                pushHwStatusVo = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), HwStatusToAppPush.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A parse failure leaves this null, so the push is dropped without touching the
            // current list.
            if (pushHwStatusVo == null) {
                return;
            }
            List<HwStatusToAppPush.ObjVoice> objVoice = pushHwStatusVo.objVoice;
            if (pushHwStatusVo.serialNum.equals(HomePageActivity.serialNum)) {
                ArrayList<AudioItem> arrayList = new ArrayList<AudioItem>();
                for (int i = 0; i < objVoice.size(); i++) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.setVoiceId(objVoice.get(i).voiceId.longValue());
                    // A downloadStatus of 2 maps to voice type 2; a missing status or any other
                    // value maps to 1.
                    if (objVoice.get(i).downloadStatus != null && objVoice.get(i).downloadStatus == 2L)
                    {
                        audioItem.setVoiceType(2L);
                    } else {

                        audioItem.setVoiceType(1L);
                    }
                    audioItem.setVoiceLength(objVoice.get(i).voiceLength.longValue());
                    audioItem.setVoiceName(objVoice.get(i).voiceName);
                    audioItem.setAppVoiceType(objVoice.get(i).appVoiceType.longValue());
                    List<String> voicePic = objVoice.get(i).voicePic;
                    if (voicePic != null && !voicePic.isEmpty()) {
                        // Unlike the current audio picture, this one is stored as received,
                        // without buildImageUrl.
                        audioItem.setVoicePic(objVoice.get(i).voicePic.get(0));
                    }
                    arrayList.add(audioItem);
                }
                // The callback gets this same list instance, so changes made by the callback also
                // show through getPlayList.
                playList = arrayList;
                playMode = Integer.parseInt(pushHwStatusVo.playMode + "");
                relId = pushHwStatusVo.relId;
                if (callback != null) {
                    callback.voiceListChange(arrayList);
                }

            }
        }
    }


    /**
     * A download event with status 2 for the selected device brings the animation back in line
     * with AppConfig.isPlaying.
     */
    public void onEventMainThread(DeviceDownloadEvent downloadEvent) {
        if (downloadEvent.getSerialNum().equals(HomePageActivity.serialNum)) {
            if (downloadEvent.getStatus() == 2) {

                this.refreshVrAnimation();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE triggers release; VISIBLE and INVISIBLE go straight to the superclass.
        if (visibility == GONE) {
            this.release();
        }
        super.setVisibility(visibility);
    }

    /**
     * 释放资源
     */
    public void release() {
        // stopVrAnimation runs while vrIcon is still set; nulling the fields afterwards means
        // later start calls do nothing.
        EventBus.getDefault().unregister(this);
        try {
            this.stopVrAnimation();
            revolveAnimation = null;
            if (vrIcon != null) {
                vrIcon.clearAnimation();
                vrIcon = null;
            }
            callback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
