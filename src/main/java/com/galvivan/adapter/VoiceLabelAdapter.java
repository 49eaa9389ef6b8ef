/*
 * Lists audio items, each with a cover, a name and a play button whose look follows the app-wide
 * playback state kept in static AudioPlayService fields. getView binds each row and marks the row
 * whose voiceId matches the playing audio when playType is 0. Tapping a button either pauses or
 * resumes that audio, or loads the whole list into the service's play list and starts the tapped
 * item. Either way the adapter then redraws all rows so every button shows the new state.
 */
package com.galvivan.adapter;

import android.content.Context;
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
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.AudioPlayService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VoiceLabelAdapter extends BaseAdapter {

    private Context context;
    private List<Audio> labelList = new ArrayList<Audio>();
    private DisplayImageOptions displayImageOptions;
    /**
     * A single instance is loaded per adapter and started on every row that is waiting.
     */
    private Animation operatingAnim;

    //以上动画是为了 在listview刷新的时候同步转圈
    public VoiceLabelAdapter(List<Audio> list, Context context) {
        this.labelList = list;
        this.context = context;
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        }
        LinearInterpolator lin = new LinearInterpolator();
        // Linear timing keeps the spin at a constant speed, with no easing at each turn.
        operatingAnim.setInterpolator(lin);
        displayImageOptions = ImageLoader.getInstance().getPictrueOption(R.drawable.icon_public_voice);
    }

    @Override
    public int getCount() {
        return labelList.size();
    }

    @Override
    public Object getItem(int i) {
        return labelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    class PlayAndStopOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the row position set in getView during the latest bind, so it matches
            // labelList even after the row is recycled.
            int position = (int) v.getTag();
            if (AudioPlayService.playIngAudio!= null&&//正在播放的音频
                    AudioPlayService.playType == 0 && AudioPlayService.playIngAudio.getVoiceId() == labelList.get(position).getVoiceId()) {//点击的是正在播放的音频,直接暂停或播放
                // playState 1 is treated as playing, so the tap stops it; any other state resumes.
                if (AudioPlayService.playState == 1) {
                    AppApplication.mediaPlayer.stopPlay();
                } else {
                    AppApplication.mediaPlayer.goOnPlay();
                }
            } else {
                // The service's play list becomes this whole list in order, with is_auto_play_next
                // set, before the tapped item is played.
                AudioPlayService.playList.clear();
                AudioPlayService.playList.addAll(AudioItem.from(labelList));
                AudioPlayService.is_auto_play_next = true;
                AppApplication.mediaPlayer.play(labelList.get(position), 0);
                isChangeAudio = true;
            }
            // Redraws now so the tapped row shows its new state right away.
            updataView();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_labellist, null);
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            viewHolder.iv_playaudio = convertView.findViewById(R.id.iv_playaudio);
            viewHolder.tv_audioname = convertView.findViewById(R.id.tv_audioname);
            viewHolder.rl_alllabel = convertView.findViewById(R.id.rl_alllabel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Audio audio = labelList.get(position);
        if (audio.getAudioImage() != null) {
            // The URL is cached in the image view's tag, so a recycled row that already shows this
            // cover is not reloaded. Clearing the tag in the else branch makes sure the next cover
            // bound to that row is loaded.
            if (!audio.getAudioImage().equals(viewHolder.iv_pic.getTag())) {
                viewHolder.iv_pic.setTag(audio.getAudioImage());
                ImageLoader.getInstance().displayImage(audio.getAudioImage(), viewHolder.iv_pic, displayImageOptions);
            }
        } else {
            viewHolder.iv_pic.setTag(null);
            viewHolder.iv_pic.setImageResource(R.drawable.icon_public_voice);
        }
        viewHolder.tv_audioname.setText(audio.getVoiceName());
        // Resets to idle first, because a recycled row may still carry the previous item's icon,
        // disabled state or spin.
        viewHolder.iv_playaudio.setImageResource(R.drawable.icon_audio_label_unplay);
        viewHolder.iv_playaudio.setEnabled(true);
        viewHolder.iv_playaudio.clearAnimation();
        if (AudioPlayService.playIngAudio != null&&AudioPlayService.playIngAudio.getVoiceId() == audio.getVoiceId()   && AudioPlayService.playType == 0
                ) {//是正在播放的音频
            // Playing (1) shows the play icon. Waiting (0) disables the button and spins the wait
            // icon. Any other state keeps the idle look.
            if (AudioPlayService.playState == 1) {
                viewHolder.iv_playaudio.setImageResource(R.drawable.icon_audio_label_play);
                viewHolder.iv_playaudio.clearAnimation();
            } else if (AudioPlayService.playState == 0) {
                viewHolder.iv_playaudio.setEnabled(false);
                viewHolder.iv_playaudio.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                if (operatingAnim != null) {
                    viewHolder.iv_playaudio.startAnimation(operatingAnim);
                }
            }
        }
        viewHolder.iv_playaudio.setTag(position);
        // A fresh listener is set on each bind; it reads the position from the tag set just above.
        viewHolder.iv_playaudio.setOnClickListener(new PlayAndStopOnClick());
        return convertView;
    }

    public void updataView() {
        this.notifyDataSetChanged();
    }

    /**
     * Set when a tap starts a different audio; nothing in this adapter clears it.
     */
    public boolean isChangeAudio;

    class ViewHolder {

        private ImageView iv_pic;
        private ImageView iv_playaudio;
        private TextView tv_audioname;
        private RelativeLayout rl_alllabel;
    }
}
