/*
 * Backs a list of AudioItem rows whose play buttons drive AudioPlayService, reading the service's
 * static fields to decide which row shows as playing. Starting a row replaces the service's shared
 * play list with this adapter's whole list, turns on auto-play of the next item and plays the row;
 * stopping calls stopPlay. After either, notifyDataSetChanged redraws every row, so only the
 * playing one shows the pause icon.
 */
package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.TimeUtil;
import com.melrorio.galvivan.data.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of selected audio. Each row shows its picture, title, play count and length, and its play
 * button plays the row through the play service, or stops it while it is the one playing. The
 * user id and handler of the caller are not used.
 */
public class SelectionAudioListAdapter extends BaseAdapter {
    private ArrayList audioList;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Nulled by release; the click listener checks it, so taps after release do nothing.
     */
    private AudioPlayService playService;

    public SelectionAudioListAdapter(ArrayList audioList, Context context, ImageLoader imageLoader, long userId,
            AudioPlayService playService, Handler handler) {
        this.audioList = audioList;
        this.context = context;
        this.imageLoader = imageLoader;
        this.playService = playService;
    }

    @Override
    public int getCount() {
        return audioList.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_published_audio, null);
            holder = new ViewHolder();
            holder.pictureView = convertView.findViewById(R.id.iv_audio_picture);
            holder.playButton = convertView.findViewById(R.id.ib_audio_play);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.durationView = convertView.findViewById(R.id.tv_duration);
            holder.playCountView = convertView.findViewById(R.id.tv_play_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AudioItem audio = (AudioItem) audioList.get(position);
        // With no image loader, or no picture address, the row shows the default audio logo.
        if (imageLoader != null && audio.getPicUrl() != null && audio.getPicUrl().length() > 0) {
            imageLoader.displayImage(audio.getPicUrl(), holder.pictureView, false, true, false);
        } else {
            holder.pictureView.setImageResource(R.drawable.icon_my_audio_logo);
        }
        holder.titleView.setText(audio.getTitle());
        holder.durationView.setText(TimeUtil.formatDuration(audio.getDuration()));
        // Appending an empty string makes setText treat the count as text, not as a resource id.
        holder.playCountView.setText(audio.getPlayCount() + "");
        // Captured at bind time, so a tap acts on the state the button showed when drawn;
        // notifyDataSetChanged after each tap rebinds the rows and refreshes it.
        final boolean playing = isPlaying(audio);
        holder.playButton.setImageResource(playing ? R.drawable.icon_my_audio_pause : R.drawable.icon_my_audio_play);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playService == null) {
                    return;
                }
                if (playing) {
                    playService.stopPlay();
                } else {
                    // The service's play list is static and shared; clearing before addAll makes
                    // it exactly this list, so auto-play of the next item walks these rows in
                    // order.
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.addAll(audioList);
                    AudioPlayService.is_auto_play_next = true;
                    playService.play(audio, 0);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private boolean isPlaying(AudioItem audio) {
        // A row counts as playing only when the service's current audio has the same id and
        // playState is 1; any other playState value shows the play icon.
        return AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == audio.getId()
                && AudioPlayService.playState == 1;
    }

    /**
     * Called when the screen closes: rows no longer drive the play service.
     */
    public void release() {
        // Only the reference is dropped; stopPlay is not called, so playback already started is
        // left to the service.
        playService = null;
    }

    class ViewHolder {
        ImageView pictureView;
        ImageButton playButton;
        TextView titleView;
        TextView durationView;
        TextView playCountView;
    }
}
