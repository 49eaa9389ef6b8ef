/*
 * Lists a fragment's synced audios, showing each one's cover, title, release time, duration, file
 * size, a play button and a publish button. An item counts as playing if AudioPlayService has the
 * same voiceId with playType 0, or the same voice path with playType 2. A play click toggles or
 * starts playback and then redraws all rows through notifyDataSetChanged. Publish opens
 * AudioSendPublishActivity for a result tagged INTO_PUBLISH_GROUP_CODE, which comes back to the
 * fragment. getView stores the parent ListView so that updateItem can rebind one visible row.
 */
package com.galvivan.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioSendPublishActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.contracts.IVoiceList;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class SyncedAudioAdapter extends BaseAdapter {

    /**
     * Request code passed to the fragment's startActivityForResult, so the fragment's
     * onActivityResult can tell the publish result apart.
     */
    public static final int INTO_PUBLISH_GROUP_CODE = 765;
    private Fragment mFragment;
    private IVoiceList.Presenter mPresenter;
    private ArrayList<Audio> mList;
    /**
     * Set from getView's parent and null until the first row is bound, so updateItem does nothing
     * before then.
     */
    private ListView mListView;

    private Animation operatingAnim;

    public SyncedAudioAdapter(Fragment context, IVoiceList.Presenter presenter, ArrayList<Audio> list) {
        this.mFragment = context;
        this.mPresenter = presenter;
        mList = list;
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(context.getActivity(),
                    R.anim.playaudio_rotate);
        }
        LinearInterpolator lin = new LinearInterpolator();
        //设置匀速插值器
        operatingAnim.setInterpolator(lin);
    }

    /**
     * 更新单个单元格，避免刷新整个listview
     *
     * @param position 更新单元格的序列号
     */
    public void updateItem(int position) {
        // Scans the visible range and compares each item id (equal to the position, from
        // getItemId) with the target. The matching child is rebound in place: with first visible
        // 10 and target 12, child 2 is updated. An off-screen target is skipped.
        if (null != mListView) {
            int start = mListView.getFirstVisiblePosition();
            int j = mListView.getLastVisiblePosition();
            for (int i = start; i <= j; i++)
                if (position == mListView.getItemIdAtPosition(i)) {
                    View view = mListView.getChildAt(i
                            - start);
                    /**
                     * 更新单个单元格，避免刷新整个listview
                     */
                    getView(i, view, mListView);
                    break;
                }
        }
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
        ViewHolder viewHolder;
        // Records the ListView that is binding rows, for updateItem's use.
        if (null == mListView || mListView != parent)
            mListView = (ListView) parent;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
                    R.layout.itemview_synced_audio, null);
            viewHolder.ivAudioPicture = convertView.findViewById(R.id.iv_audio_picture);
            viewHolder.ibAudioPlay = convertView.findViewById(R.id.ib_audio_play);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.tvDuration = convertView.findViewById(R.id.tv_duration);
            viewHolder.tvAudioSize = convertView.findViewById(R.id.tv_audio_size);
            viewHolder.btnPublish = convertView.findViewById(R.id.btn_publish);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Audio audio = mList.get(position);

        /** 作品封面图片 */
        ImageLoader.getInstance().displayImage(audio.getAudioImage(),
                viewHolder.ivAudioPicture, R.drawable.icon_my_audio_logo);

        //  == 刷新播放图标
        viewHolder.ibAudioPlay.setImageResource(R.drawable.icon_my_audio_play);
        viewHolder.ibAudioPlay.setEnabled(true);
        viewHolder.ibAudioPlay.clearAnimation();
        // State 1 shows pause. State 0 disables the button and spins the wait icon.
        if ((AudioPlayService.playIngAudio != null
                && AudioPlayService.playIngAudio.getVoiceId() == audio
                .getVoiceId() && AudioPlayService.playType == 0)
                || (AudioPlayService.playIngUrl != null
                && AudioPlayService.playIngUrl.equals(audio
                .getVoicePath()) && AudioPlayService.playType == 2)) {
            if (AudioPlayService.playState == 1) {
                viewHolder.ibAudioPlay
                        .setImageResource(R.drawable.icon_my_audio_pause);
                viewHolder.ibAudioPlay.clearAnimation();
            } else if (AudioPlayService.playState == 0) {
                viewHolder.ibAudioPlay.setEnabled(false);
                viewHolder.ibAudioPlay
                        .setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                if (operatingAnim != null) {
                    viewHolder.ibAudioPlay.startAnimation(operatingAnim);
                }
            }
        }

        // The click reads mList at the captured position again, rather than the bound Audio.
        viewHolder.ibAudioPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((AudioPlayService.playIngAudio != null
                        && AudioPlayService.playIngAudio.getVoiceId() == mList
                        .get(position).getVoiceId() && AudioPlayService.playType == 0)
                        || (AudioPlayService.playIngUrl != null
                        && AudioPlayService.playIngUrl.equals(mList
                        .get(position).getVoicePath()) && AudioPlayService.playType == 2)) {
                    if (AudioPlayService.playState == 1) {
                        AppApplication.mediaPlayer.stopPlay();
                    } else {
                        AppApplication.mediaPlayer.goOnPlay();
                    }
                } else {
                    // 把当前的列表加载到缓存util 可以自动播放
                    if (!mList.isEmpty()) {
                        AudioPlayService.playList.clear();
                        AudioPlayService.playList.addAll(AudioItem.from(mList));
                        AudioPlayService.is_auto_play_next = true;
                    }
                    // A voiceId of 0 plays with type 2, which is matched by voice path; any other
                    // id plays with type 0, matched by voiceId.
                    if (mList.get(position).getVoiceId() == 0) {
                        AppApplication.mediaPlayer.
                                play(mList.get(position), 2);
                    } else {
                        AppApplication.mediaPlayer.
                                play(mList.get(position), 0);
                    }
                }
                // Redraws every row so the previously playing row drops its pause or wait icon.
                notifyDataSetChanged();
            }
        });

        viewHolder.tvTitle.setText(audio.getVoiceName());
        // Formats the release time against the current time.
        viewHolder.tvTime.setText(TimeUtils.dateFormat(audio.getReleaseTime(),
                new Date().getTime()));
        viewHolder.tvDuration.setText("时长：" + TimeUtils.showAudioLengthTime(audio.getVoiceLength()));
        // Turns the byte count into a readable size string.
        viewHolder.tvAudioSize.setText(SizeUtil.bytesToString(audio.getVoiceSize(), false));

        viewHolder.btnPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the title, voiceId and length so that the publish screen works on this
                // synced audio.
                Intent intent = new Intent();
                intent.putExtra("publishSyncedVoice", true);
                intent.putExtra("audioTitle", audio.getVoiceName());
                intent.putExtra("voiceId", audio.getVoiceId());
                intent.putExtra("audioTime", audio.getVoiceLength());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mFragment.getActivity(),
                        AudioSendPublishActivity.class);
                mFragment.startActivityForResult(intent, INTO_PUBLISH_GROUP_CODE);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView ivAudioPicture;
        private ImageButton ibAudioPlay;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvDuration;
        private TextView tvAudioSize;
        private Button btnPublish;
    }

}
