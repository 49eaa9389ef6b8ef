/*
 * Lists downloaded audios, each a DownLoadAudio wrapping an Audio, showing name, play count,
 * length, size and cover. It marks the one the local player holds, using AudioPlayService's static
 * state. Three shared click listeners read the row position from the clicked view's tag. The play
 * button toggles or starts local playback and loads the whole list as the service's play list. A
 * tap on the row opens AudioPlayActivity, and the delete icon asks for confirmation before handing
 * the item to the supplied Handler. Removing the item is left to whoever handles that message.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.db.DownLoadAudio;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.StringTools;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;

/**
 * 下载声音列表界面listview-adapter
 */
public class DownAlbumAudioAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DownLoadAudio> list;
    /**
     * One rotation animation, with a linear interpolator so it spins at a steady speed, shared by
     * every row that shows the waiting icon.
     */
    private Animation operatingAnim;
    /**
     * May be null, in which case a confirmed delete does nothing.
     */
    private Handler mHandler;


    /**
     * Listeners are created once and reused for all rows; each one knows its row only from the tag
     * set in getView.
     */
    private PlayAndStopOnClick playAndStopAction;

    private IntoPlayAudioPageOnClick intoPlayAudio;
    private DeleteAudioOnClick deleteAudioOnClick;

    public DownAlbumAudioAdapter(ArrayList<DownLoadAudio> list, Context context, Handler handler) {
        this.list = list;
        this.context = context;
        this.mHandler = handler;
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        playAndStopAction = new PlayAndStopOnClick();
        intoPlayAudio = new IntoPlayAudioPageOnClick();
        deleteAudioOnClick = new DeleteAudioOnClick();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_nativealbumaudio, null);
            holder.layout_nativeaudiolayout = convertView.findViewById(R.id.layout_nativeaudiolayout);
            holder.iv_downloadaudioplay = convertView.findViewById(R.id.iv_downloadaudioplay);
            holder.tv_downloadaudioname = convertView.findViewById(R.id.tv_downloadaudioname);
            holder.tv_listenernum = convertView.findViewById(R.id.tv_listenernum);
            holder.iv_deletealbumaudio = convertView.findViewById(R.id.iv_deletealbumaudio);
            holder.tv_audiolength = convertView.findViewById(R.id.tv_audiolength);
            holder.tv_audiosize = convertView.findViewById(R.id.tv_audiosize);
            holder.iv_audiophoto = convertView.findViewById(R.id.iv_audiophoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon, animation and enabled state are reset on every bind because a recycled row may
        // still carry the spinner or disabled state of another audio.
        holder.iv_downloadaudioplay.setImageResource(R.drawable.icon_download_audioplay);
        holder.iv_downloadaudioplay.clearAnimation();
        holder.iv_downloadaudioplay.setEnabled(true);

        DownLoadAudio au = list.get(position);

        holder.tv_downloadaudioname.setText(StringTools.ToDBC(au.getAudio().getVoiceName()));
        // Play count is formatted by StringTools.showThousandCount and followed by a fixed label;
        // size is converted from bytes by SizeUtil.bytesToString.
        holder.tv_listenernum.setText(StringTools.showThousandCount(au.getAudio().getPlayCount()) + " 收听数");
        holder.tv_audiolength.setText(TimeUtils.showAudioLengthTime(au.getAudio().getVoiceLength()));
        holder.tv_audiosize.setText(SizeUtil.bytesToString(au.getAudio().getVoiceSize(), false));

        holder.iv_audiophoto.setImageResource(R.drawable.icon_public_voice_album);
        // Any image load still pending for a recycled view is cancelled before the placeholder
        // shows, so an older cover cannot land on this row. A missing or empty cover URL keeps the
        // placeholder.
        ImageLoader.getInstance().cancelDisplayTask(holder.iv_audiophoto);
        if (au.getAudio().getAudioImage() != null && au.getAudio().getAudioImage().length() > 0) {
            holder.iv_audiophoto.setTag(au.getAudio().getAudioImage());
            ImageLoader.getInstance().displayImage(au.getAudio().getAudioImage(), holder.iv_audiophoto, R.drawable.icon_public_voice_album);
        }

        // A row reflects the player only when it holds the same voiceId and the player's playType
        // is 3, the type this adapter plays with, or 0. playState 1 shows the stop icon, and
        // playState 0 shows a disabled waiting icon that spins. Any other state keeps the play
        // icon.
        if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getVoiceId() == au.getAudio().getVoiceId() && (AudioPlayService.playType == 3 || AudioPlayService.playType == 0)) {
            if (AudioPlayService.playState == 1) {
                holder.iv_downloadaudioplay.setImageResource(R.drawable.btn_trends_follow_stop);
                holder.iv_downloadaudioplay.clearAnimation();
            } else if (AudioPlayService.playState == 0) {
                holder.iv_downloadaudioplay.setEnabled(false);
                holder.iv_downloadaudioplay.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
                if (operatingAnim != null)
                    holder.iv_downloadaudioplay.startAnimation(operatingAnim);
            }
        }

        // Positions are stored as Integer tags and cast back in each shared listener.
        holder.iv_downloadaudioplay.setTag(position);
        holder.iv_downloadaudioplay.setOnClickListener(playAndStopAction);
        holder.layout_nativeaudiolayout.setTag(position);
        holder.layout_nativeaudiolayout.setOnClickListener(intoPlayAudio);
        holder.iv_deletealbumaudio.setTag(position);
        holder.iv_deletealbumaudio.setOnClickListener(deleteAudioOnClick);

        return convertView;
    }

    /**
     * Unwraps each DownLoadAudio into its Audio, keeping list order, for building play lists.
     */
    private ArrayList<Audio> getAuidoList() {
        ArrayList<Audio> list = new ArrayList<Audio>();

        for (int i = 0; i < this.list.size(); i++) {
            list.add(this.list.get(i).getAudio());
        }
        return list;
    }

    class PlayAndStopOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final int position = (Integer) v.getTag();
            // If the same audio is already in the player with playType 3 or 0, the tap pauses when
            // playState is 1 and otherwise resumes. With another playType, or a different audio,
            // it plays this audio as type 3. It also replaces AudioPlayService.playList with this
            // whole list so auto-advance moves through the downloads.
            if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getVoiceId() == list.get(position).getAudio().getVoiceId()) {
                if (AudioPlayService.playType == 3||AudioPlayService.playType == 0) {
                    if (AudioPlayService.playState == 1) {
                        AppApplication.mediaPlayer.stopPlay();
                    } else {
                        AppApplication.mediaPlayer.goOnPlay();
                    }
                } else {
                    AppApplication.mediaPlayer.play(list.get(position).getAudio(), 3);
                    if (!list.isEmpty()) {
                        AudioPlayService.playList.clear();
                        AudioPlayService.playList.addAll(AudioItem.from(getAuidoList()));
                        AudioPlayService.is_auto_play_next = true;
                    }
                }
            } else {

                AppApplication.mediaPlayer.play(list.get(position).getAudio(), 3);
                if (!list.isEmpty()) {
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.addAll(AudioItem.from(getAuidoList()));
                    AudioPlayService.is_auto_play_next = true;
                }
            }
        }
    }

    class IntoPlayAudioPageOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();

            Intent intent = new Intent();
            // The player page gets the tapped audio, a copy of the full list and orderPlay true.
            // FLAG_ACTIVITY_CLEAR_TOP makes an AudioPlayActivity already in the task receive the
            // intent after the activities above it are closed.
            intent.putExtra("audio", list.get(id).getAudio());
            intent.setClass(context, AudioPlayActivity.class);
            ArrayList<Audio> list = new ArrayList<Audio>();
            list.addAll(getAuidoList());
            intent.putExtra("playList", list);

            intent.putExtra("orderPlay", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    class DeleteAudioOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The position is captured when the dialog opens; the item is read from list only when
            // the user confirms.
            final int position = (Integer) v.getTag();
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setTitle("提示");
            dialog.setMessage("删除该声音？");
            dialog.setButtonNeutralOnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mHandler != null) {
                        Message mes = mHandler.obtainMessage();
                        // Message what 211 carries the DownLoadAudio itself as obj, leaving
                        // removal from storage and from list to the handler.
                        mes.what = 211;
                        mes.obj = list.get(position);
                        mHandler.sendMessage(mes);
                    }

                }

            });
            dialog.show();

        }
    }

    class ViewHolder {
        RelativeLayout layout_nativeaudiolayout;
        ImageView iv_downloadaudioplay;
        TextView tv_downloadaudioname;
        TextView tv_listenernum;
        TextView tv_audiosize;
        TextView tv_audiolength;
        ImageView iv_deletealbumaudio;
        ImageView iv_audiophoto;
    }
}
