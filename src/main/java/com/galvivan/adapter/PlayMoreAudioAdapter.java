/*
 * Binds a list of Audio items to rows that each have a play button, a download icon and a title,
 * and marks the row that matches the audio AudioPlayService reports as playing. Each row's state
 * is read from the static fields AudioPlayService.playIngAudio, playType and playState every time
 * getView runs, so the rows only change after the adapter is asked to redraw. Three shared click
 * listeners find their row from the Integer position stored in the clicked view's tag. The play
 * button drives AppApplication.mediaPlayer and can replace the service's play list, the download
 * icon posts a message to the supplied handler, and the row body opens AudioPlayActivity with the
 * whole list.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.AudioPlayService;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Title: PlayMoreAudioAdapter
 * Description
 * 播放 音频 取节目信息
 */
public class PlayMoreAudioAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so edits made by the caller and play-count bumps made on
     * click appear on the next render; returnToAudio hands back this same list.
     */
    private ArrayList<Audio> list;

    private Context context;

    private Resources res;

    /**
     * One listener of each kind serves every row; the row is told apart only by the position in
     * the view's tag, so getView must reset each tag on every bind.
     */
    private PlayAndStopOnClick playAndStopOnClick;

    private InToPlayPageOnClick intoPlayPageOnClick;

    private DownLoadAudioOnClick downAudioOnClick;
    /**
     * May be null, in which case a tap on the download icon does nothing.
     */
    private Handler handler;

    /**
     * A single animation instance is started on every row whose play button is in the waiting
     * state.
     */
    private Animation operatingAnim;


    public PlayMoreAudioAdapter(ArrayList<Audio> list, Context context, Handler handler) {
        this.list = list;
        this.context = context;
        this.handler = handler;
        res = context.getResources();

        playAndStopOnClick = new PlayAndStopOnClick();
        intoPlayPageOnClick = new InToPlayPageOnClick();
        downAudioOnClick = new DownLoadAudioOnClick();

        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        }
        // The linear interpolator keeps the rotation at a constant speed, with no speed-up or
        // slow-down at the start and end of each turn.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Audio audio = list.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_playaudiomoreaudio, null);
            viewHolder.layout_audiomainlayout = convertView.findViewById(R.id.layout_audiomainlayout);
            viewHolder.btn_playbtn = convertView.findViewById(R.id.btn_playbtn);
            viewHolder.iv_downlaod = convertView.findViewById(R.id.iv_downlaod);
            viewHolder.tv_audioname = convertView.findViewById(R.id.tv_audioname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Defaults are restored first because a recycled convertView may still carry the stop
        // icon, the disabled state, the spin or the green title from the row it showed before.
        viewHolder.btn_playbtn.setImageResource(R.drawable.icon_moreaudio_play);
        viewHolder.btn_playbtn.setEnabled(true);
        viewHolder.btn_playbtn.clearAnimation();
        viewHolder.tv_audioname.setTextColor(res.getColor(R.color.text_mblack_666666));

        if (!audio.isDownLoadSave()) {
            viewHolder.iv_downlaod.setImageResource(R.drawable.icon_moreaudio_downaudio_nodownload);
        } else {
            viewHolder.iv_downlaod.setImageResource(R.drawable.icon_moreaudio_downaudio_downloaded);
        }

        viewHolder.btn_playbtn.setEnabled(true);
        viewHolder.tv_audioname.setText(audio.getVoiceName());

        // A row matches only when both voice id and forward user id are equal, so the same voice
        // forwarded by two users gives two separate rows. The button icon changes only for
        // playType 0 or 3, the two values this adapter passes to play, but a match turns the title
        // green whatever the type is. For example, playState 1 shows the stop icon, playState 0
        // shows the disabled, spinning wait icon, and any other state keeps the play icon.
        if (AudioPlayService.playIngAudio != null) {
            if (AudioPlayService.playIngAudio.getVoiceId() == audio.getVoiceId()) {
                if (AudioPlayService.playIngAudio.getForwardUserId() == list.get(position).getForwardUserId()) {
                    if ((AudioPlayService.playType == 0)
                            || (AudioPlayService.playType == 3)) {
                        if (AudioPlayService.playState == 1) {
                            viewHolder.btn_playbtn.setImageResource(R.drawable.icon_moreaudio_stop);
                            viewHolder.btn_playbtn.clearAnimation();
                        } else if (AudioPlayService.playState == 0) {
                            viewHolder.btn_playbtn.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                            // The button is disabled while it waits, so taps are ignored until a
                            // later redraw enables it again.
                            viewHolder.btn_playbtn.setEnabled(false);
                            if (operatingAnim != null) {
                                viewHolder.btn_playbtn.startAnimation(operatingAnim);
                            }
                        }
                    }
                    viewHolder.tv_audioname.setTextColor(res.getColor(R.color.text_mgreen_5dc215));
                }
            }
        }
        viewHolder.btn_playbtn.setTag(position);
        viewHolder.btn_playbtn.setOnClickListener(playAndStopOnClick);

        viewHolder.iv_downlaod.setTag(position);
        // Only rows not yet saved get the download listener; setting null removes a listener left
        // on a recycled view by a row that was not yet saved.
        if (!list.get(position).isDownLoadSave()) {
            viewHolder.iv_downlaod.setOnClickListener(downAudioOnClick);
        } else {
            viewHolder.iv_downlaod.setOnClickListener(null);
        }

        viewHolder.layout_audiomainlayout.setTag(position);
        viewHolder.layout_audiomainlayout.setOnClickListener(intoPlayPageOnClick);
        return convertView;
    }

    /**
     * Returns the live list, including any play counts raised by clicks.
     */
    public ArrayList<Audio> returnToAudio() {
        return list;
    }

    class ViewHolder {

        private RelativeLayout layout_audiomainlayout;
        private ImageView btn_playbtn;
        private ImageView iv_downlaod;
        private TextView tv_audioname;
    }

    /**
     * If the tapped audio is the current one and playType is 0 or 3, the tap toggles playback:
     * playState 1 stops it, and any other state calls goOnPlay. If it is the current audio under
     * another playType, it is played again with type 3 when native and 0 otherwise, and the play
     * list is left unchanged. For a different audio, or when nothing is current, it is played and
     * the service's play list is rebuilt from this list.
     */
    class PlayAndStopOnClick implements android.view.View.OnClickListener {

        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (AudioPlayService.playIngAudio != null) {
                if ((AudioPlayService.playIngAudio.getForwardUserId() == list.get(position).getForwardUserId())
                        && (AudioPlayService.playIngAudio.getVoiceId() == list.get(position).getVoiceId())) {
                    if (AudioPlayService.playType == 0 || AudioPlayService.playType == 3) {
                        if (AudioPlayService.playState == 1) {
                            AppApplication.mediaPlayer.stopPlay();
                        } else {
                            AppApplication.mediaPlayer.goOnPlay();
                        }
                    } else {
                        if (list.get(position).isNative()) {
                            AppApplication.mediaPlayer.play(list.get(position), 3);
                        } else {
                            AppApplication.mediaPlayer.play(list.get(position), 0);
                        }
                    }
                } else {
                    if (list.get(position).isNative()) {
                        AppApplication.mediaPlayer.play(list.get(position), 3);
                    } else {
                        AppApplication.mediaPlayer.play(list.get(position), 0);
                    }
                    //添加播放记录到底部播放条  保证下一曲播放的资源
                    if (!list.isEmpty()) {
                        list.get(position).setPlayCount(list.get(position).getPlayCount() + 1);
                        AudioPlayService.playList.clear();
                        AudioPlayService.playList.addAll(AudioItem.from(list));
                        AudioPlayService.is_auto_play_next = true;
                    }
                }
            } else {
                if (list.get(position).isNative()) {
                    AppApplication.mediaPlayer.play(list.get(position), 3);
                } else {
                    AppApplication.mediaPlayer.play(list.get(position), 0);
                }
                //添加播放记录到底部播放条  保证下一曲播放的资源列表
                if (!list.isEmpty()) {
                    list.get(position).setPlayCount(list.get(position).getPlayCount() + 1);
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.addAll(AudioItem.from(list));
                    AudioPlayService.is_auto_play_next = true;
                }
            }
        }

    }

    /**
     * Sends message code 233 with the boxed row position as obj; the handler's owner must map that
     * position back to the list and do the download.
     */
    class DownLoadAudioOnClick implements android.view.View.OnClickListener {
        public void onClick(final View v) {
            int position = (Integer) v.getTag();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 233;
                msg.obj = position;
                handler.sendMessage(msg);
            }
        }
    }

    class InToPlayPageOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            // The activity gets the tapped audio, a new ArrayList that holds the same Audio
            // elements as this list, and orderPlay set to true. FLAG_ACTIVITY_CLEAR_TOP makes an
            // AudioPlayActivity that is already in the task come to the top, and the activities
            // above it close instead of a second copy being stacked.
            final Intent intent = new Intent();
            intent.putExtra("audio", (Serializable) list.get(position));
            ArrayList<Audio> playList = new ArrayList<>();
            playList.addAll(list);
            intent.putExtra("playList", playList);
            intent.putExtra("orderPlay", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, AudioPlayActivity.class);
            context.startActivity(intent);
        }
    }
}
