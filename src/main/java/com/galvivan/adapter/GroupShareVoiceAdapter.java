/*
 * Lists the voices shared with a group for the current device. It lets the device owner (masterId)
 * send a voice to the device for download and start or pause playback on the device. It also
 * mirrors the device's playback state from pushes. Shared static state (BasicUtil.DEVICEISPLAY,
 * BasicUtil.devicePlayAudio, the DevicePlayerViewLinearLayout statics and
 * HomePageActivity.serialNum) links this adapter to the rest of the app. Commands go out through
 * the two presenters, and their failure callbacks undo the optimistic changes. The EventBus pushes
 * update the shared state, and initState turns it into the highlighted row. The constructor
 * registers with EventBus, so unRegist must be called once the adapter is finished.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.hardware.push.HwOperateStatusPush;
import Jjd.messagePush.vo.hardware.push.HwVoiceInfoPush;
import Jjd.messagePush.vo.hardware.req.HwCacheVoiceReq;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.db.HwGroupVoiceDao;
import com.galvivan.models.device.DownloadAudioModel;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.presenters.device.DownloadAudioInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GroupShareVoiceAdapter
 * @Description: 共享组语音列表数据源适配器
 *
 */
public class GroupShareVoiceAdapter extends BaseAdapter implements DownloadAudioInterface, DeviceAudioPlayerActivityInterface {
    private Context context;
    private ArrayList<Audio> audioList;
    /**
     * Sent as the second type argument of every start-play request.
     */
    private final Long voiceType = (long) 1;//声音类型
    /**
     * Also written to DevicePlayerViewLinearLayout.relType when playback starts here; initState
     * highlights a row only while that static still equals 5, meaning this list started the
     * playback.
     */
    private Long relType = (long) 5;//关联类型
    /**
     * Index of the row tied to device playback; -1 means no row is highlighted.
     */
    private int playingIndex = -1;
    /**
     * Play states used by getView; the initial value 0 of playState matches none of them.
     */
    private int noPlaying = 1,playing = 2,pause = 3;
    private final Animation operatingAnim;
    private DownloadAudioModel downloadAudioPresenter;
    private DeviceAudioPlayerPresenters deviceAudioPlayPresenters;
    /**
     * Captured once at construction for play commands, while downloads and pushes read
     * HomePageActivity.serialNum each time.
     */
    private String seriaNum = HomePageActivity.serialNum;
    private int playState = 0;
    private HwGroupVoiceDao hwGroupVoiceDao;
    private DevicePlayerViewLinearLayout pv_devicelabel;
    /**
     * Set to false after each play or pause command. Set back to true when a push for the
     * current device arrives or the device refuses the command, so one command is sent per device
     * reply.
     */
    private boolean isClick = true;//是否可以点击播放按钮
    /**
     * Only the most recent download request is remembered, together with its earlier status, so
     * that a failure can restore that one row.
     */
    private Audio downloadingAudio;
    private Long downloadingPrevStatus;

    public GroupShareVoiceAdapter(Context context, List<Audio> audioList) {
        this.context = context;
        this.audioList = (ArrayList<Audio>) audioList;
        EventBus.getDefault().register(this);
        hwGroupVoiceDao = HwGroupVoiceDao.getInstance(context);
        //加载动画
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        downloadAudioPresenter = new DownloadAudioModel(context,this);
        deviceAudioPlayPresenters = new DeviceAudioPlayerPresenters(context,this);
        initState();
    }

    /**
     * Derives playState and playingIndex from the shared device state and redraws. When the device
     * is playing but no current voice is known, it returns early without a redraw and keeps the
     * old index. For example, if the device plays a voice at list index 3 and relType is 5,
     * playingIndex becomes 3; indexOf gives -1 when no element equals that voice.
     */
    public void initState() {
        if (BasicUtil.DEVICEISPLAY) {
            playState = playing;
            if (BasicUtil.devicePlayAudio == null)
                return;
            if (DevicePlayerViewLinearLayout.relType == 5)
                playingIndex = audioList.indexOf(BasicUtil.devicePlayAudio);
            else
                playingIndex = -1;
        } else
            playState = pause;
        notifyDataSetChanged();
    }

    public void setDevicePlayerView(DevicePlayerViewLinearLayout pv_devicelabel) {
        this.pv_devicelabel = pv_devicelabel;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return audioList != null ? audioList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_device_groupsharevoice, null);

            holder.iv_audioPic = convertView.findViewById(R.id.iv_audio_picture);
            holder.ibtn_playOrPause = convertView.findViewById(R.id.ibtn_audio_Play);
            holder.tv_audioName = convertView.findViewById(R.id.tv_audio_name);
            holder.tv_audioTimeLen = convertView.findViewById(R.id.tv_audio_time_length);
            holder.tv_createTime = convertView.findViewById(R.id.tv_create_time);
            holder.tv_state = convertView.findViewById(R.id.tv_download_status);
            holder.rl_devicelable_item = convertView.findViewById(R.id.rl_devicelable_item);
            holder.rl_download_status = convertView.findViewById(R.id.rl_download_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Audio audio = audioList.get(position);
        // Only the first small picture is used; loading null clears any image left in a recycled
        // view.
        if (!audio.getSmallPic().isEmpty()) {
            List<String> smallPic = audio.getSmallPic();
            ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(smallPic.get(0)), holder.iv_audioPic);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.iv_audioPic);
        }
        holder.rl_download_status.setEnabled(true);
        // Non-owners see greyed rows with no play button and no download status, and their clicks
        // on the status area are ignored in DownClickListener.
        if (AppApplication.consumer.getUserId() != HomePageActivity.masterId) {
            holder.tv_state.setTextColor(Color.parseColor("#999999"));
            holder.tv_audioName.setTextColor(Color.parseColor("#999999"));
            holder.ibtn_playOrPause.setVisibility(View.GONE);
            holder.tv_state.setVisibility(View.GONE);
        }else {
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.ibtn_playOrPause.setVisibility(View.VISIBLE);
            holder.tv_audioName.setTextColor(Color.parseColor("#333333"));
            // A downloaded voice gets plain grey text and a disabled status area, so it cannot be
            // sent again.
            if (audio.getDownloadStatus() == 1) {//已经下载
                holder.tv_state.setText("已下载");
                //清除左侧drawableleft图标
                holder.tv_state.setCompoundDrawables(null, null, null, null);
                holder.tv_state.setTextColor(Color.parseColor("#999999"));
                holder.rl_download_status.setEnabled(false);
            } else {
                Drawable dw = context.getResources().getDrawable(R.drawable.icon_device_home_download);
                dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                holder.tv_state.setCompoundDrawables(dw, null, null, null);
                holder.tv_state.setTextColor(Color.parseColor("#5dc215"));
                holder.rl_download_status.setEnabled(true);
                holder.tv_state.setText("下载至设备");
            }
        }

        holder.tv_audioName.setText(audio.getVoiceName());
        holder.tv_createTime.setText(TimeUtils.dateFormat(audio.getReleaseTime(), TimeUtils.getSystemTime()));
        // The icon and animation are reset for every row first, because recycled views may carry
        // the playing row's state.
        holder.ibtn_playOrPause.setImageResource(R.drawable.icon_my_audio_play);
        holder.tv_audioTimeLen.setText(TimeUtils.showAudioLengthTime(audio.getVoiceLength()));
        holder.ibtn_playOrPause.clearAnimation();

        // For example, with playingIndex 2 and playState noPlaying, row 2 shows a spinning wait
        // icon until a push or a failure changes the state.
        if (position == playingIndex) {
            if (playState == noPlaying) {
                holder.ibtn_playOrPause.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
                holder.ibtn_playOrPause.startAnimation(operatingAnim);
            } else if (playState == playing) {
                holder.ibtn_playOrPause.setImageResource(R.drawable.icon_my_audio_pause);
                holder.ibtn_playOrPause.clearAnimation();
            } else if (playState == pause) holder.ibtn_playOrPause.setImageResource(R.drawable.icon_my_audio_play);
            else {
                holder.ibtn_playOrPause.clearAnimation();
                convertView.setEnabled(true);
                holder.ibtn_playOrPause.setImageResource(R.drawable.icon_my_audio_pause);
            }
        }
        // A new listener is made on each bind so it holds the row's current position.
        holder.rl_download_status.setOnClickListener(new DownClickListener(position));
        return convertView;
    }


    class DownClickListener implements View.OnClickListener {
        private int position;

        public DownClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Repeats the owner check so only the device owner can send downloads.
            if (AppApplication.consumer.getUserId() != HomePageActivity.masterId) {
                return;
            }
            ArrayList<Long> downAudios = new ArrayList<Long>();
            downAudios.add(audioList.get(position).getVoiceId());
            // The status is set to downloaded in the list and the database before the server
            // replies, and the old value is saved so the failure callbacks can restore it.
            downloadingAudio = audioList.get(position);
            downloadingPrevStatus = downloadingAudio.getDownloadStatus();
            //修改下载状态
            audioList.get(position).setDownloadStatus((long) 1);
            notifyDataSetChanged();
            //修改数据库中的状态
            hwGroupVoiceDao.updateValues(new String[]{"downloadStatus"}, new String[]{"1"}, audioList.get(position).getVoiceId(), HomePageActivity.serialNum, AppApplication.consumer.getUserId());
            List<HwCacheVoiceReq.ObjVoice> objVoices = new ArrayList<>();
            objVoices.add(new HwCacheVoiceReq.ObjVoice(audioList.get(position).getVoiceId(), audioList.get(position).getVoiceType()));
            downloadAudioPresenter.downloadAudioToDevice(HomePageActivity.serialNum, AppApplication.consumer.getUserId(), downAudios, objVoices);
        }
    }

    class ViewHolder {
        ImageView iv_audioPic;// 声音图标
        ImageView ibtn_playOrPause;// 暂停播放按钮
        TextView tv_audioName;// 声音名称
        TextView tv_audioTimeLen;// 声音时长
        TextView tv_createTime;// 声音创建时间
        TextView tv_state;
        RelativeLayout rl_devicelable_item;
        RelativeLayout rl_download_status;
    }

    /**
     * Toggles device playback for a row. Tapping a different row starts that voice and waits in
     * noPlaying. Tapping the same row resumes it with code 3 when the device is stopped, or pauses
     * it with code 2 when it is playing; these are the codes the push handler maps to playing and
     * stopped. DEVICEISPLAY is changed at once, and clicks stay blocked until a push or a failure
     * arrives.
     */
    public void onClick(int position, View convertView) {
        if (isClick) {
            boolean deviceIsPlay;
            if (playingIndex != position) {
                playState = noPlaying;
                long voiceId = audioList.get(position).getVoiceId();
                deviceAudioPlayPresenters.loadStartPlayAudio(seriaNum, voiceId, voiceType, relType, audioList.get(position).getVoiceType(), "");
                //设置设备控制条的数据
                DevicePlayerViewLinearLayout.relType = 5;
                // The device control bar gets this list as its playlist, with relType 5 and an
                // empty relId.
                DevicePlayerViewLinearLayout.playList = AudioItem.from(audioList);
                DevicePlayerViewLinearLayout.relId = "";
                playingIndex = position;
            } else if (BasicUtil.DEVICEISPLAY == false) {
                playState = playing;
                deviceAudioPlayPresenters.loadControlAudio(seriaNum, 3L);
                deviceIsPlay = true;
                BasicUtil.DEVICEISPLAY = deviceIsPlay;
            } else {
                playState = pause;
                deviceAudioPlayPresenters.loadControlAudio(seriaNum, 2L);
                convertView.clearAnimation();
                deviceIsPlay = false;
                BasicUtil.DEVICEISPLAY = deviceIsPlay;
            }
            isClick = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void getDownloadAudioState(Long state, String message) {
        // On a non-200 reply the pending download is rolled back in memory and in the database; on
        // success the optimistic status stays.
        if (state != 200) {
            Toast.makeText(context, "当前设备不在线", Toast.LENGTH_SHORT).show();
            if (downloadingAudio != null) {
                downloadingAudio.setDownloadStatus(downloadingPrevStatus);
                hwGroupVoiceDao.updateValues(new String[]{"downloadStatus"}, new String[]{String.valueOf(downloadingPrevStatus)}, downloadingAudio.getVoiceId(), HomePageActivity.serialNum, AppApplication.consumer.getUserId());
                downloadingAudio = null;
                notifyDataSetChanged();
            }
            initState();
            // Cleared after initState, so no row stays highlighted after the failure.
            playingIndex = -1;
        }
    }

    @Override
    public void getDeleteDownAudioState(Long state, String message) {

    }

    @Override
    public void getDeviceStartPlayAudio_state(String message, Long state) {
        if (state != 200) {
            Toast.makeText(context, "当前设备不在线", Toast.LENGTH_SHORT).show();
            // Clicks are enabled again because no push will follow a refused start.
            isClick = true;
            initState();
            playingIndex = -1;
        }
    }

    @Override
    public void getDeviceControlAudio_state(String message, Long state) {
        if (state != 200) {
            Toast.makeText(context, "当前设备不在线", Toast.LENGTH_SHORT).show();
            isClick = true;
            // Flips the flag back, undoing the toggle made in onClick before the command was sent.
            BasicUtil.DEVICEISPLAY = !BasicUtil.DEVICEISPLAY;
            initState();
            playingIndex = -1;
        }
    }

    @Override
    public void getDeviceVolume_state(String message, Long state) {
    }

    @Override
    public void getDevicePlayMode_state(String message, Long state) {
    }

    /*
     * 请求失败处理
     */
    @Override
    public void requestFail(int requestCode) {
        // Rolls back the pending download for any request code, since only one download is
        // tracked.
        if (downloadingAudio != null) {
            downloadingAudio.setDownloadStatus(downloadingPrevStatus);
            hwGroupVoiceDao.updateValues(new String[]{"downloadStatus"}, new String[]{String.valueOf(downloadingPrevStatus)}, downloadingAudio.getVoiceId(), HomePageActivity.serialNum, AppApplication.consumer.getUserId());
            downloadingAudio = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Event of Main Thread，This method will be called when a {@link MsgCmdVo} is posted.
     *
     * @param event
     */
    public void onEventMainThread(MsgCmdVo event) throws IOException {
        // Handles a push describing the voice the device now plays; pushes for other serial
        // numbers are ignored.
        if (event.getMsgType() == -267259898) {
            //这里收到此广播，先判断手机端是否正在播放MP3,若播放，停止
            if (AudioPlayService.playState == 1 && AudioPlayService.playType == 1) {
                AppApplication.mediaPlayer.stopPlay();
            }
            HwVoiceInfoPush push = IoHandler.getInstance().wire.parseFrom(event.getMsg(), HwVoiceInfoPush.class);
            if (push.serialNum.equals(HomePageActivity.serialNum)) {
                // The shared current voice is created on first use and then changed in place, so
                // other holders of it see the update.
                if (BasicUtil.devicePlayAudio == null)
                    BasicUtil.devicePlayAudio = new Audio();
                isClick = true;//设备切换播放源后，多久之后才能点击
                BasicUtil.devicePlayAudio.setVoiceType(push.voiceType);
                BasicUtil.devicePlayAudio.setVoiceId(push.voiceId);
                BasicUtil.devicePlayAudio.setVoiceName(push.voiceName);
                if (!push.voicePic.isEmpty()) {
                    String voicePic = BasicUtil.getPictureAddress(push.voicePic.get(0));
                    BasicUtil.devicePlayAudio.setAudioImage(voicePic);
                } else
                    BasicUtil.devicePlayAudio.setAudioImage(null);
                BasicUtil.devicePlayAudio.setVoicePath(push.voicePath);
                BasicUtil.devicePlayAudio.setVoiceLength(push.voiceLength);
                BasicUtil.devicePlayAudio.setRelType(DevicePlayerViewLinearLayout.relType);
                BasicUtil.DEVICEISPLAY = true;
                // Marks the device as playing, then lets initState find the row of the new voice.
                initState();
            }
        } else if (event.getMsgType() == -267259879) {
            // Handles an operation-status push: 2 sets the device to stopped, 3 to playing, and
            // any other type leaves the flag alone but still re-enables clicks and refreshes.
            HwOperateStatusPush push = IoHandler.getInstance().wire.parseFrom(event.getMsg(), HwOperateStatusPush.class);
            if (push.serialNum.equals(HomePageActivity.serialNum)) {
                isClick = true;//设备切换播放源后，多久之后才能点击
                Long operateType = push.operateType;
                if (operateType == 2) {
                    BasicUtil.DEVICEISPLAY = false;
                } else if (operateType == 3) {
                    BasicUtil.DEVICEISPLAY = true;
                } else if (operateType == 7) {
                }
                initState();
            }
        }
    }

    /**
     * setDevicePlayerView must have been called first, because the player view is released here.
     */
    public void unRegist() {
        EventBus.getDefault().unregister(this);
        pv_devicelabel.release();
    }
}
