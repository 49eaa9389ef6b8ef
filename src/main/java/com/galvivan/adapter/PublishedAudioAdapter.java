/*
 * Lists published audios, each with a cover image, a play button, a title, a release time shown
 * against the current time, a duration and a play count. Playback state is read from the static
 * fields of AudioPlayService, and only playType 0 counts as playing in this list. A tap on the
 * play button drives AppApplication.mediaPlayer and then redraws every row, and a tap on the more
 * icon is passed to the presenter as operateAudio(position). updateItem redraws a single visible
 * row in place, using the ListView that getView records.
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
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.contracts.IVoiceList;
import com.galvivan.customview.dialog.PublishedAudioOperateDialog;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class PublishedAudioAdapter extends BaseAdapter {
    private Context mContext;
    private PublishedAudioOperateDialog mAudioOperateDialog;
    private IVoiceList.Presenter mPresenter;

    /**
     * Taken from the parent in getView; until the first getView it is null and updateItem returns
     * at once.
     */
    private ListView mListView;

    /**
     * Scans only the visible positions, and getItemIdAtPosition goes through getItemId, which
     * returns the position. The matching child sits at i minus the first visible position: with
     * the first visible row at 10 and index 12, child 2 is rebound in place by passing it to
     * getView as convertView. An index that is not on screen is left alone, and it is bound
     * normally when it scrolls into view.
     */
    public void updateItem(int index) {
        if (mListView == null) return;

        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int lastVisibleItem = mListView.getLastVisiblePosition();
        for (int i=firstVisibleItem;i<=lastVisibleItem;i++) {
            if (index == mListView.getItemIdAtPosition(i)) {
                View view = mListView.getChildAt(i - firstVisibleItem);
                getView(i, view, mListView);
                break;
            }
        }
    }

    private ArrayList<Audio> mList;

    /**
     * 动画
     **/
    private Animation operatingAnim;


    public PublishedAudioAdapter(Context context, IVoiceList.Presenter presenter, ArrayList<Audio> list) {
        mContext = context;
        mPresenter = presenter;
        mList = list;

        mAudioOperateDialog = new PublishedAudioOperateDialog(context);

        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        }
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent is recorded so that updateItem can later find the visible child views.
        if (mListView == null || mListView != parent) {
            mListView = (ListView) parent;
        }

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.itemview_published_audio, null);
            viewHolder.mIvAudioPicture = convertView.findViewById(R.id.iv_audio_picture);
            viewHolder.mIbAudioPlay = convertView.findViewById(R.id.ib_audio_play);
            viewHolder.mTvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.mTvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.mTvDuration = convertView.findViewById(R.id.tv_duration);
            viewHolder.mTvPlayCount = convertView.findViewById(R.id.tv_play_count);
            viewHolder.mIvMore = convertView.findViewById(R.id.iv_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Audio audio = mList.get(position);

        ImageLoader.getInstance().displayImage(audio.getAudioImage(), viewHolder.mIvAudioPicture, R.drawable.icon_my_audio_logo);

        // The play button is reset because a recycled row may still show the pause icon, the
        // disabled state or the spin of another row.
        viewHolder.mIbAudioPlay.setImageResource(R.drawable.icon_my_audio_play);
        viewHolder.mIbAudioPlay.setEnabled(true);
        viewHolder.mIbAudioPlay.clearAnimation();
        if (AudioPlayService.playIngAudio != null) {
            // A match needs an equal voice id and forward user id and a playType of exactly 0;
            // playState 1 shows the pause icon, and playState 0 shows the disabled, spinning wait
            // icon.
            if (AudioPlayService.playIngAudio.getVoiceId() == audio.getVoiceId() &&
                    AudioPlayService.playType == 0 &&
                    AudioPlayService.playIngAudio.getForwardUserId() == audio.getForwardUserId()) {
                if (AudioPlayService.playState == 1) {
                    viewHolder.mIbAudioPlay.setImageResource(R.drawable.icon_my_audio_pause);
                    viewHolder.mIbAudioPlay.clearAnimation();
                } else if (AudioPlayService.playState == 0) {
                    viewHolder.mIbAudioPlay.setEnabled(false);
                    viewHolder.mIbAudioPlay.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                    if (operatingAnim != null) {
                        viewHolder.mIbAudioPlay.startAnimation(operatingAnim);
                    }
                }
            }
        }

        // A new listener is made on each bind and captures the final position, so no tag is needed
        // here.
        viewHolder.mIbAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the current audio, playState 1 stops it and any other state resumes it.
                // Otherwise the service play list is first replaced with this whole list,
                // auto-play of the next track is turned on, and then the tapped audio is played
                // with type 0.
                if (AudioPlayService.playIngAudio != null) {
                    if ((AudioPlayService.playIngAudio.getVoiceId() == mList.get(position).getVoiceId()) &&
                            (AudioPlayService.playType == 0) &&
                            (AudioPlayService.playIngAudio.getForwardUserId() == mList.get(position).getForwardUserId())) {
                        if (AudioPlayService.playState == 1) {
                            AppApplication.mediaPlayer.stopPlay();
                        } else {
                            AppApplication.mediaPlayer.goOnPlay();
                        }
                    } else {
                        if (!mList.isEmpty()) {
                            AudioPlayService.playList.clear();
                            AudioPlayService.playList.addAll(AudioItem.from(mList));
                            AudioPlayService.is_auto_play_next = true;
                        }
                        AppApplication.mediaPlayer.play(mList.get(position), 0);
                    }
                } else {
                    if (!mList.isEmpty()) {
                        AudioPlayService.playList.clear();
                        AudioPlayService.playList.addAll(AudioItem.from(mList));
                        AudioPlayService.is_auto_play_next = true;
                    }
                    AppApplication.mediaPlayer.play(mList.get(position), 0);
                }
                // Redraws all rows so that the icons are read again from AudioPlayService right
                // after the tap.
                notifyDataSetChanged();
            }
        });

        viewHolder.mTvTitle.setText(audio.getVoiceName());
        // Release time and the current time in milliseconds both go to TimeUtils.dateFormat, so
        // the shown text depends on when the row is bound.
        viewHolder.mTvTime.setText(TimeUtils.dateFormat(audio.getReleaseTime(), new Date().getTime()));
        viewHolder.mTvDuration.setText("时长：" + TimeUtils.showAudioLengthTime(audio.getVoiceLength()));
        viewHolder.mTvPlayCount.setText("播放数：" + audio.getPlayCount());

        // The adapter does nothing itself for this action; the presenter decides what to do with
        // the position.
        viewHolder.mIvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.operateAudio(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        private ImageView mIvAudioPicture;
        private ImageButton mIbAudioPlay;
        private TextView mTvTitle;
        private TextView mTvTime;
        private TextView mTvDuration;
        private TextView mTvPlayCount;
        private ImageView mIvMore;
    }
}
