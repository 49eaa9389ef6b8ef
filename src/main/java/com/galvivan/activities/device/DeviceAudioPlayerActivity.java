/*
 * Shows and controls audio that plays on a remote device, whose serial number is read from
 * HomePageActivity when the activity is created. Playback state is shared through
 * AppConfig.currentAudio and AppConfig.isPlaying and through static fields of
 * DevicePlayerViewLinearLayout: volume, play mode, play list, playing user and nickname. Taps
 * become commands sent through DeviceAudioPlayerPresenters. Replies come back through the *_state
 * methods, and playback events come back through the PlayerCallback methods, which update the
 * button, the rotating album picture and the blurred background. A start request leaves the play
 * button spinning and unclickable until startPlayState or an offline reply arrives.
 */
package com.galvivan.activities.device;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.AutoScrollTextView;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.IndexViewPager;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.device.PlayerCallback;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.PlayModeChangeDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;
import com.galvivan.util.StringUtils;
import com.galvivan.util.BitmapBlurUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeviceAudioPlayerActivity extends Activity implements
        View.OnClickListener,PlayerCallback,DeviceAudioPlayerActivityInterface{

    /**
     * Items that previous and next step through by playingIndex; set from the "audioList" extra
     * and replaced by voiceListChange.
     */
    private ArrayList<AudioItem> audioList;
    private ArrayList<AudioItem> randomAudioList;
    /**
     * Set by both previous and next; it keeps its old value when the computed index is negative.
     */
    private AudioItem nextPreAudio;//播放的下一首音频
    /**
     * Last angle reported by the rotation animator, so a restarted rotation continues from where
     * it stopped; previous and next reset it to 0.
     */
    private float animatedValue;

    private ImageView iv_afteraudio, iv_audioplayaction,
            iv_option,iv_lastaudio;
    private TextView tv_album_name, tv_audio_time_length;
    private AutoScrollTextView tv_audiorecommend;
    private SeekBar sb_volume;
    private CircleImageView civ_audio_pic;
    private IndexViewPager indexViewPager;
    private RelativeLayout rl_play_background;
    private ImageView iv_return;
    private ImageView iv_play_type;                 //播放类型

    /**
     * Voice id of the item on screen. The play branch of onClick compares it with
     * AppConfig.currentAudio's id to choose between starting an item and continuing the paused
     * one.
     */
    private Long localVoiceId=0L;
    private final int STOPPLAY=100;
    private final int GETAUDIOSUCESS=200;
    private Animation operatingAnim;
    /**
     * Built once in picRotateAnimation and reused for every later start and cancel.
     */
    ObjectAnimator rotation;

    /**
     * Copied once per instance; every presenter call uses this value, so a later change to
     * HomePageActivity.serialNum does not reach this screen.
     */
    private String seriaNum=HomePageActivity.serialNum;

    /**
     * Created only to register this activity as its PlayerCallback; released in onDestroy.
     */
    private DevicePlayerViewLinearLayout devicePlayerViewLinearLayout;
    private boolean isSendMsg;
    private AudioItem netAudio;

    private List<Long> randomVoiceIdList;
    /**
     * Index of the shown item in audioList. It is -1 when currentAudio is not in the list and 1
     * when no list was passed.
     */
    private int playingIndex;

    private   DeviceAudioPlayerPresenters  deviceAudioPlayPresenters;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before initData and initEvent run, because both of them write to
        // those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_player);

        initView();
        deviceAudioPlayPresenters=new DeviceAudioPlayerPresenters(this,this);
        devicePlayerViewLinearLayout=new DevicePlayerViewLinearLayout(this);
        devicePlayerViewLinearLayout.setCallback(this);
        initData();
        initEvent();
        iv_lastaudio.setOnClickListener(this);
    }

    /**
     * 设置初始化的播放状态
     */
    private void initPlayState(){
        // Does nothing when there is no current audio. While playing, the button shows the stop
        // icon, so a tap pauses, and the picture rotates.
        if(AppConfig.currentAudio!=null){
            if(AppConfig.isPlaying){
                iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_stop);
                picRotateAnimation(true);
            }else{
                iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_play);
                picRotateAnimation(false);
            }
        }
    }

    /**
     * 设置音量大小
     */
    private void initData() {
        // initPlayMode runs first, so that modeCount matches the saved mode before any tap on the
        // mode button.
        initPlayMode();
        sb_volume.setProgress(DevicePlayerViewLinearLayout.volume);

        // AppConfig.currentAudio must be non-null when the activity is created, since it is read
        // here without a check.
        localVoiceId=AppConfig.currentAudio.getVoiceId();
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.playaudio_rotate);

        audioList= (ArrayList<AudioItem>)getIntent().getSerializableExtra("audioList");
        if(audioList!=null&&!audioList.isEmpty()){
            // indexOf gives -1 when the current audio is not in the list; nextAudio then steps
            // next to 0 and previous to the last item.
            playingIndex = audioList.indexOf(AppConfig.currentAudio);
        }else{
            // nextAudio returns early with a toast when the list is null or empty, so this value
            // is not used to read from the list.
            playingIndex=1;
        }
        initPlayState();
        setAudioData(AppConfig.currentAudio);
    }

    /**
     * 切换成当前保存的播放状态
     */
    private void initPlayMode() {
        // modeCount is set to the saved mode so that changePlayMode's increment moves to the
        // following mode. A value outside 0 to 2 leaves both modeCount and the icon unchanged.
        switch (DevicePlayerViewLinearLayout.playMode) {
            case 0:
                modeCount=0;
                iv_play_type.setImageResource(R.drawable.icon_device_custom_play_list_circle);
                break;
            case 1:
                modeCount=1;
                iv_play_type.setImageResource(R.drawable.icon_device_custom_play_single_circle);
                break;
            case 2:
                modeCount=2;
                iv_play_type.setImageResource(R.drawable.icon_device_custom_play_list_random);
                break;
        }
    }

    /**
     * 根据正在播放的item设置布局
     */
    private void setAudioData(AudioItem audio) {
        // The title fills the album label. The scrolling label gets a half-width copy and is
        // re-initialised with the window size before it starts scrolling.
        tv_album_name.setText(audio.getTitle());
        tv_audiorecommend.setText(StringUtils.toHalfWidth(audio.getTitle()));
        tv_audiorecommend.init(getWindowManager());
        tv_audiorecommend.startScroll();
        // A length of zero hides the duration instead of showing a zero time.
        if(audio.getTimeLength()==0){
            tv_audio_time_length.setVisibility(View.GONE);
        }else{
            tv_audio_time_length.setVisibility(View.VISIBLE);
            tv_audio_time_length.setText(TimeUtil.formatDuration(audio.getTimeLength()));
        }
        // The image is loaded at a 275 by 275 target size.
        ImageSize imageSize=new ImageSize(275,275,0);
        if(audio.getImagePath()!=null){
            // Loading is asynchronous. The result, or the default picture on failure, sets both
            // the round picture and the blurred background; a cancelled load leaves the previous
            // picture in place.
            ImageLoader.getInstance().loadImage(AppConfig.getImageUrl(audio.getImagePath()),
                    imageSize ,new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            civ_audio_pic.setImageResource(R.drawable.bg_deviceplay_default);
                            backgroudVirtual(null);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            civ_audio_pic.setImageBitmap(loadedImage);
                            backgroudVirtual(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }else{
            civ_audio_pic.setImageResource(R.drawable.bg_deviceplay_default);
            backgroudVirtual(null);
        }
    }

    /**
     * Each button except return goes through onClick, which applies the permission check and the
     * current-audio check; the return button has its own listener and always works.
     */
    private void initEvent() {
        iv_option.setOnClickListener(this);
        iv_audioplayaction.setOnClickListener(this);
        iv_lastaudio.setOnClickListener(this);
        iv_afteraudio.setOnClickListener(this);
        iv_play_type.setOnClickListener(this);
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceAudioPlayerActivity.this.finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        // 拖动音量条
        sb_volume.setMax(100);
        // The volume is saved and sent only when the user releases the bar, so one drag sends a
        // single command instead of one per progress step.
        sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // commit writes the preference synchronously; the static volume is also updated so
                // that the next player screen starts at this level.
                SharedPreferences.Editor editor = getSharedPreferences(
                        "deviceVolume", MODE_PRIVATE).edit();
                editor.putInt("volume", seekBar.getProgress());
                editor.commit();
                DevicePlayerViewLinearLayout.volume = seekBar.getProgress();
                //设置设备的音量大小
                deviceAudioPlayPresenters.loadControlDeviceVolume(seriaNum, new Long(seekBar
                        .getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    private void initView() {
        iv_option=findViewById(R.id.iv_option);
        sb_volume = findViewById(R.id.sb_volume);
        iv_return = findViewById(R.id.iv_return);
        tv_album_name = findViewById(R.id.tv_album_name);
        civ_audio_pic = findViewById(R.id.civ_audio_pic);
        indexViewPager = findViewById(R.id.indexViewPager);
        indexViewPager.setAlpha(0.5f);
        rl_play_background = findViewById(R.id.rl_play_background);
        iv_lastaudio = findViewById(R.id.iv_lastaudio);
        iv_afteraudio = findViewById(R.id.iv_afteraudio);
        tv_audio_time_length = findViewById(R.id.tv_audio_time_length);
        iv_audioplayaction = findViewById(R.id.iv_audioplayaction);
        tv_audiorecommend = findViewById(R.id.tv_audiorecommend);
        iv_play_type=findViewById(R.id.iv_play_type);
        // A play permission of 0 disables the volume bar, and onClick ignores every tap for that
        // value too.
        if(HomePageActivity.playPermis==0){
            sb_volume.setEnabled(false);
        }else{
            sb_volume.setEnabled(true);
        }
    }


    /**
     * 将传递的图做模糊处理作为背景
     *
     * @param loadedImage
     */
    private void backgroudVirtual(Bitmap loadedImage) {
        // A null bitmap, as after a failed or missing image, is replaced by one decoded from the
        // black colour resource before blurring.
        if (loadedImage == null) {
            loadedImage = BitmapFactory.decodeResource(
                    DeviceAudioPlayerActivity.this.getResources(),
                    R.color.black);
        }
        // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable. Both
        // branches blur with radius 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rl_play_background.setBackground(new BitmapDrawable(
                    DeviceAudioPlayerActivity.this.getResources(),
                    BitmapBlurUtil.blur(DeviceAudioPlayerActivity.this,
                            loadedImage, 25)));
        } else {
            rl_play_background.setBackgroundDrawable(new BitmapDrawable(
                    DeviceAudioPlayerActivity.this.getResources(),
                    (BitmapBlurUtil.blur(DeviceAudioPlayerActivity.this,
                            loadedImage, 25))));
        }


    }

    @Override
    public void onClick(View v) {
        // These guards stop all button actions when the user has no play permission or nothing is
        // selected.
        if(HomePageActivity.playPermis==0){
            return;
        }
        if(AppConfig.currentAudio==null){//当前播放对象为空
            return;
        }
        switch (v.getId()) {
            case R.id.iv_play_type:
                changePlayMode();
                break;

            case R.id.iv_audioplayaction:
                //2为暂停播放 3为继续播放
                if(AppConfig.isPlaying){//播放中，点击暂停
                    iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_play);
                    deviceAudioPlayPresenters.loadControlAudio(seriaNum, PAUSEPLAY);
                }else{//暂停中，点击开始播放
                    // The ids differ when previous or next picked another item while paused,
                    // because nextAudio's paused branch changes localVoiceId but not
                    // currentAudio's voice id.
                    if(localVoiceId!=AppConfig.currentAudio.getVoiceId()){//加载另外的音频
                        // A playing user id of 0, or the user's own id, starts at once; any other
                        // user's playback needs a confirmation first.
                        if(!(DevicePlayerViewLinearLayout.playUserId==0)){
                            if(DevicePlayerViewLinearLayout.playUserId==AppApplication.userInfo.getUserId()){//用户id是自己的id
                                // Starts localVoiceId, the item chosen while paused, with the list
                                // id that nextAudio copied onto currentAudio, and currentAudio's
                                // source type and app voice type.
                                deviceAudioPlayPresenters.loadStartPlayAudio(seriaNum, localVoiceId, AppConfig.currentAudio.getListId(), new Long(AppConfig.currentAudio.getSourceType()),
                                        AppConfig.currentAudio.getAppVoiceType(),DevicePlayerViewLinearLayout.relId);
                                playBuffering();
                            }else{
                                // The other user's nickname, which starts the message, is coloured
                                // green over its own length.
                                LeftRightConfirmDialog confirmDialog=new LeftRightConfirmDialog(this);
                                confirmDialog.setColorSpan(0, DevicePlayerViewLinearLayout.playNickname.length(), getResources().getColor(R.color.swipe_green));
                                confirmDialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onClickRight() {
                                        deviceAudioPlayPresenters.loadStartPlayAudio(seriaNum, localVoiceId, AppConfig.currentAudio.getListId(), new Long(AppConfig.currentAudio.getSourceType()),
                                                AppConfig.currentAudio.getAppVoiceType(),DevicePlayerViewLinearLayout.relId);
                                        playBuffering();
                                        // Set here because the break below skips the common flip,
                                        // so cancelling the dialog leaves the play state
                                        // unchanged.
                                        AppConfig.isPlaying=true;
                                    }
                                });
                                confirmDialog.showMessage(DevicePlayerViewLinearLayout.playNickname + " 正在播放节目,确定替换掉吗？");
                                break;
                            }
                        }else{
                            deviceAudioPlayPresenters.loadStartPlayAudio(seriaNum, localVoiceId, AppConfig.currentAudio.getListId(), new Long(AppConfig.currentAudio.getSourceType()),
                                    AppConfig.currentAudio.getAppVoiceType(),DevicePlayerViewLinearLayout.relId);
                            playBuffering();
                        }

                    }else{//继续播放同一音频
                        // Same item as before the pause: the device is told to continue, and the
                        // icon and rotation resume right away without waiting for a reply.
                        iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_stop);
                        deviceAudioPlayPresenters.loadControlAudio(seriaNum, CONTINUEPLAY);
                        picRotateAnimation(true);
                    }
                }
                // Flipped as soon as the tap is handled, before the device answers; when a confirm
                // dialog is shown it is set only once the user confirms. A 301 reply sets it back to false.
                AppConfig.isPlaying=!AppConfig.isPlaying;
                break;

            case R.id.iv_lastaudio: // 上一首
                // Rotation is stopped and the angle reset to 0, so the next item's picture starts
                // upright; if a confirmation is cancelled, nextAudio restarts the rotation.
                picRotateAnimation(false);
                animatedValue=0;
                civ_audio_pic.setRotation(animatedValue);
                nextAudio(audioList, false);
                break;

            case R.id.iv_afteraudio: // 下一首
                picRotateAnimation(false);
                animatedValue=0;
                civ_audio_pic.setRotation(animatedValue);
                nextAudio(audioList, true);
                break;
            case R.id.iv_option://列表
                // The play list screen returns its choice through onActivityResult under the
                // PLAYLIST request code.
                Intent intent=new Intent(this,DevicePlayListActivity.class);
                intent.putExtra("playList", DevicePlayerViewLinearLayout.playList);
                startActivityForResult(intent,PLAYLIST);
                break;

            default:
                break;
        }
    }

    /**
     * Request code that onActivityResult matches to recognise the play list screen's reply.
     */
    private int PLAYLIST=102;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present; a missing "playIndex" gives
        // index 0.
        if(requestCode==PLAYLIST&&data!=null){
            playingIndex = data.getIntExtra("playIndex",0);
            if(AppConfig.currentAudio!=null){
                // setPlayState refreshes the screen from AppConfig.currentAudio and marks it as
                // playing; initPlayState then sets the icon again from AppConfig.isPlaying.
                setPlayState();
                initPlayState();
            }
        }
    }

    /**
     * 上一首或下一首时切换到相对应的音乐
     *
     * @param audioList2
     * @param isNext
     */
    private void nextAudio(List<AudioItem> audioList2, boolean isNext) {
        // A null or empty list shows a toast and changes nothing.
        if (audioList2 != null && !audioList2.isEmpty()) {
        } else {
            if (isNext) {
                Toast.makeText(this, "没有下一首了", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(this, "没有下上一首了", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Random mode ignores the direction; a single-item list always gives index 0.
        if (DevicePlayerViewLinearLayout.playMode == RANDOMMODEL) {
            if(audioList2.size()==1){
                playingIndex=0;
            }else{
                Random random=new Random();

                // Picks from 0 to size-1, because nextInt's bound is exclusive; for a list of 5
                // the result is 0 to 4.
                playingIndex = random.nextInt(audioList2.size());
            }
        } else {
            // List loop and single mode both step through the list and wrap. For a list of 3, next
            // from index 2 gives 3 and wraps to 0, while previous from 0 gives -1 and wraps to 2.
            if(isNext){
                playingIndex++;
                if(playingIndex==audioList2.size()){
                    playingIndex=0;
                }
            }else{
                playingIndex--;
                if(playingIndex<0){
                    playingIndex = audioList2.size() - 1;
                }
            }
        }

        if (playingIndex < 0) {

        } else {
            // An index equal to the size is pulled back to the last item before the lookup.
            if(playingIndex==audioList2.size()){
                playingIndex=audioList2.size()-1;
            }
            nextPreAudio = audioList2.get(playingIndex);
        }
        // While playing, the device is switched to the new item, using the same ownership rule as
        // the play button.
        if(AppConfig.isPlaying){
            if(!(DevicePlayerViewLinearLayout.playUserId==0)){
                if(DevicePlayerViewLinearLayout.playUserId==AppApplication.userInfo.getUserId()){//用户id是自己的id
                    nextPlay();
                    changeAudio(nextPreAudio);
                }else{
                    LeftRightConfirmDialog confirmDialog=new LeftRightConfirmDialog(this);
                    confirmDialog.setColorSpan(0, DevicePlayerViewLinearLayout.playNickname.length(), getResources().getColor(R.color.swipe_green));
                    confirmDialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClickRight() {
                            nextPlay();
                            changeAudio(nextPreAudio);
                        }
                    });
                    confirmDialog.setLeftClickListener(new LeftRightConfirmDialog.LeftClickListener() {
                        @Override
                        public void onClickLeft() {
                            // Cancelling restarts the rotation that onClick stopped before calling
                            // here, since the old item keeps playing.
                            picRotateAnimation(true);
                        }
                    });
                    confirmDialog.showMessage(DevicePlayerViewLinearLayout.playNickname + " 正在播放节目,确定替换掉吗？");
                }
            }else{
                nextPlay();
                changeAudio(nextPreAudio);
            }
        }else{//未在播放时只切换显示的音频
            // When not playing, only the display and localVoiceId change, and the list id is
            // copied onto currentAudio; nothing is sent until the play button is tapped.
            Log.d("DeviceAudioPlayerActivi", "没播放");
            localVoiceId=nextPreAudio.getVoiceId();
            if(AppConfig.currentAudio!=null){
                AppConfig.currentAudio.setListId(nextPreAudio.getListId());
                changeAudio(nextPreAudio);
            }
        }

    }

    /**
     * Sends the start command for nextPreAudio, but uses currentAudio's source type, so
     * currentAudio must be non-null; onClick checks this before calling nextAudio.
     */
    private void nextPlay(){
        playBuffering();
        localVoiceId=nextPreAudio.getVoiceId();
        deviceAudioPlayPresenters.loadStartPlayAudio(seriaNum, nextPreAudio.getVoiceId(), nextPreAudio.getListId(),
                new Long(AppConfig.currentAudio.getSourceType()), nextPreAudio.getAppVoiceType(),DevicePlayerViewLinearLayout.relId);
    }

    /**
     * Only the image path is written to currentAudio; its id and title stay as they were, while
     * the screen shows the new item.
     */
    private void changeAudio(AudioItem audioItem){
        AppConfig.currentAudio.setImagePath(audioItem.getImagePath()); // 修改正在播放的音频的图片地址
        setAudioData(audioItem);
    }

    /**
     * 播放之前的等待
     */
    private void playBuffering() {
        iv_audioplayaction.setImageResource(R.drawable.icon_deivice_custom_play_buffering);
        iv_audioplayaction.startAnimation(operatingAnim);
        iv_audioplayaction.setClickable(false);
    }

    /**
     *  设置圆形图像旋转
     */
    private int animPlayCount=0;
    /**
     * One turn takes 30 seconds, with linear speed, repeated without end. A restart goes from the
     * last angle, so stopping at 90 degrees resumes with an animation from 90 to 450.
     */
    private void picRotateAnimation(boolean isCircleRotating){
        if(rotation==null){
            rotation = ObjectAnimator.ofFloat(
                    civ_audio_pic, "rotation", animatedValue,
                    animatedValue + 360);
            rotation.setDuration(30000);
            rotation.setRepeatCount(ObjectAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
        }
        if(isCircleRotating){
            if(animPlayCount==0){
                animPlayCount=1;
                rotation.setFloatValues(animatedValue, animatedValue + 360);
                rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        animatedValue = (Float) animation.getAnimatedValue();  //animatedValue是当前值
                    }
                });
                rotation.start();
            }
        }else{
            animPlayCount=0;
            rotation.cancel();
        }


    }

    private long lastClickTime;

    /**
     * True when more than 500 ms have passed since the previous call. Every call records its time,
     * so the very first call, measured from 0, returns true.
     */
    private boolean isCanClick(){
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD > 500;
    }

    /**
     * Counts taps on the mode button. Its value modulo 3 selects the mode, and initPlayMode starts
     * it at the saved mode.
     */
    private int modeCount=0;
    private int LISTMODE=0;     //循环
    private int SINGLEMODE=1;   //单曲
    private int RANDOMMODEL=2;  //随机


    /**
     * 更改播放类型
     */
    private void changePlayMode(){
        // Incremented before the modulo, so each tap moves one mode on: from 2 (random) it becomes
        // 3, and 3 % 3 wraps to list loop.
        modeCount++;
        final PlayModeChangeDialog playModelChangeDialog=new PlayModeChangeDialog(this);

        // The mode dialog is placed at the top of the window, 245 dp down from it.
        Window w = playModelChangeDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.TOP);
        lp.y= DensityUtil.dip2px(this, 245);
        w.setAttributes(lp);

        switch (modeCount%3){
            case 0://循环
                playModelChangeDialog.setModeText("列表循环");
                playModelChangeDialog.show();
                deviceAudioPlayPresenters.loadDevicePlayMode(seriaNum,0L);
                iv_play_type.setImageResource(R.drawable.icon_device_custom_play_list_circle);
                DevicePlayerViewLinearLayout.playMode=LISTMODE;
                break;
            case 1://单曲播放
                playModelChangeDialog.setModeText("单曲播放");
                playModelChangeDialog.show();
                DevicePlayerViewLinearLayout.playMode=SINGLEMODE;
                //设置播放模式，  0：列表循环；1：单曲循环；2：随机播放;
                deviceAudioPlayPresenters.loadDevicePlayMode(seriaNum,1L);
                iv_play_type.setImageResource(R.drawable.icon_device_custom_play_single_circle);
                break;
            case 2://随机播放
                playModelChangeDialog.setModeText("随机播放");
                playModelChangeDialog.show();
                DevicePlayerViewLinearLayout.playMode=RANDOMMODEL;
                deviceAudioPlayPresenters.loadDevicePlayMode(seriaNum,2L);
                iv_play_type.setImageResource(R.drawable.icon_device_custom_play_list_random);
                break;
        }
        // The mode dialog closes itself after one second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(playModelChangeDialog!=null){
                    playModelChangeDialog.dismiss();
                }
            }
        },1000);
    }

    /**
     * 播放或暂停
     */
    public static final Long PAUSEPLAY=2L;
    public static final Long CONTINUEPLAY=3L;

    public static final Long NEXT=2L;
    public static final Long PREVIOUS=3L;

    /**
     * Reply to a start command. 301 means the device is offline and resets the button to the idle
     * play state. 200 changes nothing, since startPlayState updates the screen. Any other code
     * shows the serial number in a toast.
     */
    @Override
    public void getDeviceStartPlayAudio_state(String serialNum,
                                              Long code) {
        if(code.longValue()==301L){
            Toast.makeText(this,"设备不在线",Toast.LENGTH_SHORT).show();
            iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_play);
            iv_audioplayaction.clearAnimation();
            iv_audioplayaction.setClickable(true);
            AppConfig.isPlaying=false;
        }else if(code.longValue()==200L){
        }else{
            ToastUtil.show(this,serialNum);
        }
    }

    @Override
    public void getDeviceControlAudio_state(String serialNum,
                                            Long code) {
        // Only the offline reply to pause or continue is handled; the UI was already updated when
        // the button was tapped.
        if(code.longValue()==301L){
            Toast.makeText(this,"设备不在线",Toast.LENGTH_SHORT).show();
            iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_play);
            iv_audioplayaction.clearAnimation();
            iv_audioplayaction.setClickable(true);
            AppConfig.isPlaying=false;
        }
    }

    @Override
    public void getDeviceVolume_state(String serialNum,
                                      Long code) {

    }

    @Override
    public void getDevicePlayMode_state(String serialNum, Long code) {

    }

    /**
     * The flag is ignored; every failed request shows the same network toast.
     */
    @Override
    public void requestFail(int flag) {
        Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show();
    }

    /**
     * Used by changePlayMode to close the mode dialog after a delay; the messages it handles do
     * nothing.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case  100:

                    break;
                case 200:

                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter reference is dropped, and the callback layout is released so that it stops
        // notifying this activity.
        if(deviceAudioPlayPresenters!=null){
            deviceAudioPlayPresenters=null;
        }
        devicePlayerViewLinearLayout.release();
    }

    /**
     * PlayerCallback notice that the device has started playing.
     */
    @Override
    public void startPlayState() {
        setPlayState();
    }

    private void setPlayState(){
        // Records the playing id, so a later play tap continues this item instead of starting it
        // again. AppConfig.currentAudio must be non-null here.
        localVoiceId=AppConfig.currentAudio.getVoiceId();
        iv_audioplayaction.clearAnimation();//关闭这个动画
        iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_stop);
        picRotateAnimation(true);
        iv_audioplayaction.setClickable(true);
        setAudioData(AppConfig.currentAudio);
    }

    @Override
    public void controlState(int type) {
        Log.d("DeviceAudioPlayerActivi", "type:" + type);
        switch (type){
            case 2:
                iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_play);
                picRotateAnimation(false);
                iv_audioplayaction.clearAnimation();
                break;
            case 3:
                iv_audioplayaction.setImageResource(R.drawable.btn_audioplay_audioplay_stop);
                picRotateAnimation(true);
                break;
        }
    }

    @Override
    public void voiceListChange(List<AudioItem> audioList) {
        if(audioList!=null&&!audioList.isEmpty()){
            Log.d("DeviceAudioPlayerActivi", "列表一切换");
            this.audioList= (ArrayList<AudioItem>) audioList;
            playingIndex = audioList.indexOf(AppConfig.currentAudio);
            initPlayMode();
        }
    }
}
