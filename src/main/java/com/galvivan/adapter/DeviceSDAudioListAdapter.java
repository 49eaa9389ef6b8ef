/*
 * Shows a list of audios for a hardware device and lets the device's master start, pause or resume
 * playback on it. Taps go through DeviceAudioPlayerPresenters, whose results come back through the
 * DeviceAudioPlayerActivityInterface callbacks. The device's own pushes arrive by EventBus in
 * onEventMainThread. Both paths update the shared statics BasicUtil.devicePlayAudio and
 * BasicUtil.DEVICEISPLAY, then call initState(), which works out the highlighted row and the play
 * state from those statics before refreshing. The constructor registers with EventBus, so
 * unRegister() has to be called when the list is done with.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.hardware.push.HwOperateStatusPush;
import Jjd.messagePush.vo.hardware.push.HwVoiceInfoPush;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.entity.AudioItem;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备定制播放列表adapter
 */
public class DeviceSDAudioListAdapter extends BaseAdapter implements DeviceAudioPlayerActivityInterface {

    Context context;
    List<Audio> list;

    private DevicePlayerViewLinearLayout pv_common_player;
    private DeviceAudioPlayerPresenters deviceAudioPlayPresenters;

    /**
     * Read once when the adapter is built, so requests sent from here keep that serial; incoming
     * pushes are compared against the live HomePageActivity.serialNum instead.
     */
    private String seriaNum = HomePageActivity.serialNum;
    /**
     * Sent as relType with each start-play request; the same value 2 is what initState() and
     * onClick check on devicePlayAudio to tell a track from this list apart from others.
     */
    private Long relType = 2L;

    /**
     * Row shown as current; -1 means none, and getView compares it with each position.
     */
    private int playingIndex = -1;

    /**
     * playing and pause are the two values state takes; state starts at 0, matching neither, until
     * initState() runs in the constructor.
     */
    private int playing = 2;
    private int pause = 3;
    private int state = 0;

    public DeviceSDAudioListAdapter(Context context, List<Audio> list) {
        this.context = context;
        this.list = list;

        // Made non-null here so initState() can call getRelType() on it without a null check.
        if (BasicUtil.devicePlayAudio == null)
            BasicUtil.devicePlayAudio = new Audio();

        EventBus.getDefault().register(this);

        initState();

        // Created after initState(); it reports back to this adapter through the interface
        // callbacks.
        deviceAudioPlayPresenters = new DeviceAudioPlayerPresenters(
                context, this);
    }

    public void setDevicePlayerView(DevicePlayerViewLinearLayout pv_common_player) {
        this.pv_common_player = pv_common_player;
    }

    /**
     * When the device is marked playing, the highlighted row is the index of devicePlayAudio in
     * list, but only if its relType is 2. list.indexOf relies on Audio's equals and gives -1 when
     * the audio is absent, so no row is marked. Otherwise state becomes pause and playingIndex
     * keeps its previous value.
     */
    public void initState() {
        if (BasicUtil.DEVICEISPLAY) {
            state = playing;
            playingIndex = -1;
            if (BasicUtil.devicePlayAudio.getRelType() == 2)
                playingIndex = list.indexOf(BasicUtil.devicePlayAudio);
        } else {
            state = pause;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Audio getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_device_custom_play_list, null);
            holder.iv_playorpause = convertView.findViewById(R.id.iv_audio_play_or_pause);
            holder.tv_audioname = convertView.findViewById(R.id.tv_audio_name);
            holder.rl_customplay_item = convertView.findViewById(R.id.rl_customplay_item);
            holder.tv_audiolength = convertView.findViewById(R.id.tv_audio_length);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Audio audio = list.get(position);

        // Non-master users see grey names, matching ItemClickListener ignoring their taps.
        if (AppApplication.consumer.getUserId() != HomePageActivity.masterId) {
            holder.tv_audioname.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.tv_audioname.setTextColor(Color.parseColor("#333333"));
        }

        holder.tv_audioname.setText(audio.getVoiceName());
        // Reset to the start icon first because rows are recycled; only the row at playingIndex is
        // changed below. For example, with playingIndex 2 and state playing, row 2 shows the
        // playing icon and every other row shows the start icon.
        holder.iv_playorpause.setImageResource(R.drawable.icon_device_custom_play_list_item_start);
        holder.tv_audiolength.setText(TimeUtils.showAudioLengthTime(audio
                .getVoiceLength()));

        if (playingIndex == position) {
            if (state == playing) {
                holder.iv_playorpause.setImageResource(R.drawable.icon_customplaydevice_play);
            } else if (state == pause) {
                holder.iv_playorpause.setImageResource(R.drawable.icon_device_custom_play_list_item_start);
            }
        }

        // A new listener is made on each bind so it captures this row's current position.
        holder.rl_customplay_item.setOnClickListener(new ItemClickListener(position));

        return convertView;
    }

    class ViewHolder {
        private TextView tv_audioname;
        private TextView tv_audiolength;
        private ImageView iv_playorpause;
        private RelativeLayout rl_customplay_item;
    }

    class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // only the device's master may control playback
            if (AppApplication.consumer.getUserId() != HomePageActivity.masterId) {
                return;
            }
            if (BasicUtil.devicePlayAudio == null) {
                // These statics are set before the request because the later voice-info push
                // copies relType into devicePlayAudio, which is how initState() recognises
                // the track as this list's. The player gets an AudioItem copy of the list.
                DevicePlayerViewLinearLayout.relType = 2;
                DevicePlayerViewLinearLayout.playList = AudioItem.from(list);
                DevicePlayerViewLinearLayout.relId = "";
                deviceAudioPlayPresenters.loadStartPlayAudio(seriaNum,
                        list.get(position).getVoiceId(), list.get(position).getVoiceType(), relType, list.get(position).getVoiceType(), "");
                playingIndex = position;
            } else {
                // Tapping the track the device already has from this list toggles it. Code 2 is
                // sent while DEVICEISPLAY is true and 3 otherwise, the same operate types that
                // onEventMainThread maps to pause and play when the device reports success.
                if (list.get(position).getVoiceId() == BasicUtil.devicePlayAudio
                        .getVoiceId() && BasicUtil.devicePlayAudio.getRelType() == 2) {
                    if (BasicUtil.DEVICEISPLAY) {
                        deviceAudioPlayPresenters.loadControlAudio(seriaNum,
                                2L);
                    } else {
                        deviceAudioPlayPresenters.loadControlAudio(seriaNum,
                                3L);
                    }
                } else {
                    // Any other track restarts playback from this list. The play list is
                    // reinstalled and the tapped row is marked at once, before the device
                    // confirms.
                    DevicePlayerViewLinearLayout.relType = 2;
                    DevicePlayerViewLinearLayout.playList = AudioItem.from(list);
                    DevicePlayerViewLinearLayout.relId = "";
                    deviceAudioPlayPresenters.loadStartPlayAudio(seriaNum, list.get(position).getVoiceId(),
                            list.get(position).getVoiceType(), relType, list.get(position).getVoiceType(), "");
                    playingIndex = position;
                }
            }
        }

    }

    /**
     * EventBus calls this on the main thread for every MsgCmdVo posted while the adapter is
     * registered. It acts on two message types and refreshes the list after any message that is
     * not about another device.
     */
    public void onEventMainThread(MsgCmdVo msgCmdVo) throws IOException {
        if (msgCmdVo.getMsgType() == -267259898) {
            // Local playback is stopped when a voice-info push arrives while the local service
            // reports playState 1 with playType 1.
            if (AudioPlayService.playState == 1
                    && AudioPlayService.playType == 1) {
                AppApplication.mediaPlayer.stopPlay();
            }

            HwVoiceInfoPush push = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwVoiceInfoPush.class);
            // Pushes for a device other than the one on the home page return early and skip the
            // refresh.
            if (!push.serialNum.equals(HomePageActivity.serialNum))
                return;

            if (BasicUtil.devicePlayAudio == null) {
                BasicUtil.devicePlayAudio = new Audio();
            }

            BasicUtil.devicePlayAudio.setVoiceType(push.voiceType);
            BasicUtil.devicePlayAudio.setVoiceId(push.voiceId);
            // relType comes from the player's static rather than from the push, so it reflects
            // whichever list last started a track.
            BasicUtil.devicePlayAudio.setRelType(DevicePlayerViewLinearLayout.relType);
            BasicUtil.devicePlayAudio.setVoiceName(push.voiceName);
            // Only the first picture id is used, turned into an address by
            // BasicUtil.getPictureAddress; an empty picture list clears the image.
            if (!push.voicePic.isEmpty()) {
                String strPicId = push.voicePic.get(0);
                strPicId = BasicUtil.getPictureAddress(strPicId);
                BasicUtil.devicePlayAudio.setAudioImage(strPicId);
            } else {
                BasicUtil.devicePlayAudio.setAudioImage(null);
            }
            BasicUtil.devicePlayAudio.setVoicePath(push.voicePath);
            BasicUtil.devicePlayAudio.setVoiceLength(push.voiceLength);

            BasicUtil.DEVICEISPLAY = true;
            initState();
        } else if (msgCmdVo.getMsgType() == -267259879) {
            HwOperateStatusPush push = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwOperateStatusPush.class);
            if (!push.serialNum.equals(HomePageActivity.serialNum))
                return;
            Long operateType = push.operateType;
            // State changes only when the device reports success; a failed operation leaves state
            // and DEVICEISPLAY as they were.
            int isSuccess = push.isSuccess ? 1 : 0;

            if (isSuccess == 1) {
                if (operateType == 2) {
                    // 暂停播放
                    state = pause;
                    BasicUtil.DEVICEISPLAY = false;
                } else if (operateType == 3) {
                    // 开始播放
                    state = playing;
                    BasicUtil.DEVICEISPLAY = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void getDeviceStartPlayAudio_state(String result, Long state) {
        // Only result 301 is handled. initState() then recomputes state from
        // BasicUtil.DEVICEISPLAY, so the pause set just before stands only when that flag is
        // already false.
        if (state == 301) {
            // 设备不在线
            Toast.makeText(context, "当前设备不在线", Toast.LENGTH_SHORT).show();
            this.state = pause;
            initState();
        }
    }

    @Override
    public void getDeviceControlAudio_state(String result, Long state) {

    }

    @Override
    public void getDeviceVolume_state(String result, Long state) {

    }

    @Override
    public void getDevicePlayMode_state(String result, Long state) {

    }

    @Override
    public void requestFail(int requestCode) {

    }

    /**
     * The owner must call this when the list goes away, because EventBus keeps a reference to this
     * adapter from the constructor's register call until it is unregistered.
     */
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }
}
