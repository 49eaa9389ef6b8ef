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
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 标签下的声音格子: cover, name and a play button. Starting another audio queues the whole list and
 * sets isChangeAudio, which the screen hands back as its result.
 */
public class VoiceGridAdapter extends BaseAdapter {

    private Context context;
    private List<AudioItem> audios;
    /**
     * One animation for all rows, so every waiting icon turns in step.
     */
    private Animation operatingAnim;

    /**
     * Set once an audio other than the playing one is started here.
     */
    public boolean isChangeAudio;

    public VoiceGridAdapter(List<AudioItem> audios, Context context) {
        this.audios = audios;
        this.context = context;
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    public int getCount() {
        return audios.size();
    }

    @Override
    public Object getItem(int position) {
        return audios.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_labellist, null);
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            viewHolder.iv_playaudio = convertView.findViewById(R.id.iv_playaudio);
            viewHolder.tv_audioname = convertView.findViewById(R.id.tv_audioname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AudioItem audio = audios.get(position);
        viewHolder.iv_pic.setImageResource(R.drawable.icon_public_voice);
        if (audio.getCoverUrl() != null && audio.getCoverUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(audio.getCoverUrl(), viewHolder.iv_pic, R.drawable.icon_public_voice);
        }
        viewHolder.tv_audioname.setText(audio.getVoiceName());
        // A recycled row may hold another row's state, so icon, enabled flag and animation are
        // reset before the current audio is checked.
        viewHolder.iv_playaudio.setImageResource(R.drawable.icon_audio_label_unplay);
        viewHolder.iv_playaudio.setEnabled(true);
        viewHolder.iv_playaudio.clearAnimation();
        if (isCurrent(audio)) {
            if (AudioPlayService.playState == 1) {
                viewHolder.iv_playaudio.setImageResource(R.drawable.icon_audio_label_play);
            } else if (AudioPlayService.playState == 0) {
                viewHolder.iv_playaudio.setEnabled(false);
                viewHolder.iv_playaudio.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                viewHolder.iv_playaudio.startAnimation(operatingAnim);
            }
        }
        viewHolder.iv_playaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrent(audio)) {
                    // playState 1 is playing, so a tap pauses; any other state resumes.
                    if (AudioPlayService.playState == 1) {
                        AppApplication.playService.stopPlay();
                    } else {
                        AppApplication.playService.goOnPlay();
                    }
                } else {
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.addAll(audios);
                    AudioPlayService.is_auto_play_next = true;
                    AppApplication.playService.play(audio, 0);
                    isChangeAudio = true;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Whether the player holds this audio in play type 0.
     */
    private boolean isCurrent(AudioItem audio) {
        return AudioPlayService.playIngAudio != null
                && AudioPlayService.playType == 0
                && AudioPlayService.playIngAudio.getVoiceId() == audio.getVoiceId();
    }

    class ViewHolder {
        ImageView iv_pic;
        ImageView iv_playaudio;
        TextView tv_audioname;
    }
}
