/*
 * Shows audio items in a ListView and drives shared playback from each row's play button. Each
 * row's look comes from static fields of AudioPlayService (playIngAudio, playType, playState), so
 * the adapter keeps no playback state of its own. A tap on a different item rebuilds the service's
 * shared playList from this adapter's list before handing the item to AppApplication.audioPlayer.
 * The listener given to the constructor receives the row position when the more icon is tapped.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ExamContract;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

public class AudioListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AudioItem> audioList;
    private ListView listView;
    /**
     * One animation instance, loaded in the constructor and shared by every row whose play button
     * is in the waiting state.
     */
    private Animation rotateAnimation;
    private ExamContract.Model listener;

    public AudioListAdapter(Context context, ExamContract.Model listener, ArrayList<AudioItem> audioList) {
        this.context = context;
        this.listener = listener;
        this.audioList = audioList;
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        }
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);//匀速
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (listView == null || listView != parent) {
            listView = (ListView) parent;
        }
        AudioViewHolder holder;
        if (convertView == null) {
            holder = new AudioViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_published_audio, null);
            holder.imageView = convertView.findViewById(R.id.iv_audio_picture);
            holder.playButton = convertView.findViewById(R.id.ib_audio_play);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.durationView = convertView.findViewById(R.id.tv_duration);
            holder.playCountView = convertView.findViewById(R.id.tv_play_count);
            holder.moreView = convertView.findViewById(R.id.iv_more);
            holder.playbackView = convertView.findViewById(R.id.iv_playback);
            convertView.setTag(holder);
        } else {
            holder = (AudioViewHolder) convertView.getTag();
        }
        final AudioItem item = audioList.get(position);
        ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.imageView, R.drawable.icon_my_audio_logo);
        // Reset the button to its idle look first: rows are recycled, so without this a reused row
        // could keep the pause icon, the disabled state or the spin of the item it showed before.
        holder.playButton.setImageResource(R.drawable.icon_my_audio_play);
        holder.playButton.setEnabled(true);
        holder.playButton.clearAnimation();
        // A row is the current one only when id, serial and playType 0 all match; 0 is the type
        // this adapter passes to play. playState 1 gives the pause icon, 0 disables the button and
        // spins it, and any other value keeps the idle look set above.
        if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == item.getId() &&
                AudioPlayService.playType == 0 && AudioPlayService.playIngAudio.getSerial() == item.getSerial()) {
            if (AudioPlayService.playState == 1) {
                holder.playButton.setImageResource(R.drawable.icon_my_audio_pause);
                holder.playButton.clearAnimation();
            } else if (AudioPlayService.playState == 0) {
                holder.playButton.setEnabled(false);
                holder.playButton.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                if (rotateAnimation != null) {
                    holder.playButton.startAnimation(rotateAnimation);
                }
            }
        }
        // A new listener is made on each bind so it captures this row's position, and the match
        // test is repeated at click time because the static state may have changed since the row
        // was drawn.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == audioList.get
                        (position).getId() && AudioPlayService.playType == 0 && AudioPlayService.playIngAudio
                        .getSerial() == audioList.get(position).getSerial()) {
                    if (AudioPlayService.playState == 1) {
                        AppApplication.audioPlayer.stopPlay();
                    } else {
                        AppApplication.audioPlayer.goOnPlay();
                    }
                } else {
                    // Different item: playList becomes this list without its type 2 entries, and
                    // auto-advance is off when the tapped item is itself type 2. Example: with [A
                    // type 1, B type 2, C type 1], tapping B leaves playList [A, C], sets
                    // is_auto_play_next false and still plays B.
                    if (!audioList.isEmpty()) {
                        AudioPlayService.playList.clear();

                        // 类型为 2 的音频不加入播放列表
                        ArrayList<AudioItem> data = new ArrayList<AudioItem>();
                        for (int i = 0; i < audioList.size(); i++) {
                            if (audioList.get(i).getType() != 2L) {
                                data.add(audioList.get(i));
                            }
                        }
                        AudioPlayService.playList.addAll(data);
                        if (audioList.get(position).getType() == 2L) {
                            AudioPlayService.is_auto_play_next = false;
                        } else {
                            AudioPlayService.is_auto_play_next = true;
                        }

                    }
                    AppApplication.audioPlayer.play(audioList.get(position), 0);
                }
                // Redraws every row so the icons follow the service's state right after the tap.
                notifyDataSetChanged();
            }
        });
        holder.titleView.setText(item.getTitle());
        // Creation time is shown relative to the clock time read at this bind.
        holder.timeView.setText(TimeUtil.formatRelative(item.getCreateTime(), new Date().getTime()));
        holder.durationView.setText("时长：" + TimeUtil.formatDuration(item.getDuration()));
        holder.playCountView.setText("播放数：" + item.getPlayCount());

        // Passes the position, not the item, so the receiver has to index the same list.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.requestExam(position);
            }
        });

        // 类型为 2 的音频显示回放图标，其他音频类型不显示
        if (item.getType() == 2L) {
            holder.playbackView.setVisibility(View.VISIBLE);
        } else {
            // GONE is set explicitly because a recycled row may still show the icon from a type 2
            // item.
            holder.playbackView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class AudioViewHolder {
        private ImageView imageView;
        private ImageButton playButton;
        private TextView titleView;
        private TextView timeView;
        private TextView durationView;
        private TextView playCountView;
        private ImageView moreView;
        private ImageView playbackView; // 回放
    }
}
