/*
 * Lists downloaded single audios and ties each row to the shared AudioPlayService state, which it
 * reads and writes through static fields. getView binds name, listener count, duration, size and
 * cover. It then picks the play or stop icon from isPlayingFromList and the service's playState.
 * The play button toggles stop and resume when this list already owns the current audio; otherwise
 * it loads the list built by getAudioList into the service's play list before starting play, and
 * then calls notifyDataSetChanged. A row tap opens AudioPlayActivity with the same list, and a
 * delete is confirmed in a MessageDialog before it is posted to the handler.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.model.AudioDownloadTask;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.StringTools;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 已下载的单体声音. Playing from here queues the whole list in play type 3 and tags the audio
 * "DownedAudioFragment"; a confirmed delete sends the handler message 24 with the row's task.
 */
public class DownedAudioAdapter extends BaseAdapter {

    private static final int DELETE_SINGLE_CODE = 24;
    private static final String SOURCE_TAG = "DownedAudioFragment";

    /**
     * Held by reference, so the owner refills it and calls notifyDataSetChanged.
     */
    private LinkedList<AudioDownloadTask> list;
    private Context context;
    private Handler handler;

    /**
     * Nothing is copied. The handler may be null, in which case deletes are confirmed but never
     * reported.
     */
    public DownedAudioAdapter(LinkedList<AudioDownloadTask> list, Context context, Handler handler) {
        this.list = list;
        this.context = context;
        this.handler = handler;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the root's XML layout parameters are not applied; the ListView
            // supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_nativealbumaudio, null);
            viewHolder.layout_nativeaudiolayout = convertView.findViewById(R.id.layout_nativeaudiolayout);
            viewHolder.iv_downloadaudioplay = convertView.findViewById(R.id.iv_downloadaudioplay);
            viewHolder.tv_downloadaudioname = convertView.findViewById(R.id.tv_downloadaudioname);
            viewHolder.tv_listenernum = convertView.findViewById(R.id.tv_listenernum);
            viewHolder.iv_deletealbumaudio = convertView.findViewById(R.id.iv_deletealbumaudio);
            viewHolder.tv_audiolength = convertView.findViewById(R.id.tv_audiolength);
            viewHolder.tv_audiosize = convertView.findViewById(R.id.tv_audiosize);
            viewHolder.iv_audiophoto = convertView.findViewById(R.id.iv_audiophoto);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AudioDownloadTask task = list.get(position);
        final AudioItem audio = task.getAudio();
        // The voice name goes through StringTools.ToDBC before display, and showThousandCount
        // formats the play count placed before the 收听数 label.
        viewHolder.tv_downloadaudioname.setText(StringTools.ToDBC(audio.getVoiceName()));
        viewHolder.tv_listenernum.setText(StringTools.showThousandCount(audio.getPlayCount()) + " 收听数");
        viewHolder.tv_audiolength.setText(TimeUtil.formatDuration(audio.getVoiceLength()));
        // The size comes from the download task, not the audio, and is passed in bytes to
        // SizeUtil.bytesToString.
        viewHolder.tv_audiosize.setText(SizeUtil.bytesToString(task.getTotalSize(), false));
        // The default cover is set first, so a recycled row never shows another audio's.
        viewHolder.iv_audiophoto.setImageResource(R.drawable.icon_public_voice_album);
        if (audio.getCoverUrl() != null && audio.getCoverUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(audio.getCoverUrl(), viewHolder.iv_audiophoto, R.drawable.icon_public_voice_album);
        }
        // The stop icon shows only on the audio this list is playing.
        if (isPlayingFromList(audio) && AudioPlayService.playState == 1) {
            viewHolder.iv_downloadaudioplay.setImageResource(R.drawable.icon_download_audiostop);
        } else {
            viewHolder.iv_downloadaudioplay.setImageResource(R.drawable.icon_download_audioplay);
        }

        // Set on every bind and capturing this call's audio and task, so recycled rows act on the
        // item they now show.
        viewHolder.iv_downloadaudioplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this audio is current in play type 3, the button toggles by playState. Any
                // other audio, or this audio playing under another type, replaces the queue and
                // starts play.
                if (isPlayingFromList(audio)) {
                    if (AudioPlayService.playState == 1) {
                        AppApplication.playService.stopPlay();
                    } else {
                        AppApplication.playService.goOnPlay();
                    }
                } else {
                    // The play list becomes the whole downloaded list, played on in row order.
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.addAll(getAudioList());
                    // Auto-play-next is switched on before play is called.
                    AudioPlayService.is_auto_play_next = true;
                    AppApplication.playService.play(audio, 3);
                }
                // Refreshes every row, not just this one, so each icon is chosen again from the
                // service state.
                notifyDataSetChanged();
            }
        });
        viewHolder.layout_nativeaudiolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AudioPlayActivity.class);
                intent.putExtra("audio", audio);
                // The list is rebuilt here, so the activity gets every row's audio in row order,
                // not just the tapped one.
                intent.putExtra("playList", getAudioList());
                intent.putExtra("orderPlay", true);
                // FLAG_ACTIVITY_CLEAR_TOP: if AudioPlayActivity is already in the task, activities
                // above it are closed instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        viewHolder.iv_deletealbumaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(context);
                dialog.setTitle("提示");
                dialog.setMessage("删除该声音？");
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // With a null handler, a confirmed delete does nothing.
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = DELETE_SINGLE_CODE;
                            msg.obj = task;
                            handler.sendMessage(msg);
                        }
                    }
                });
                dialog.show();
            }
        });
        return convertView;
    }

    /**
     * Whether the player holds this audio in the downloaded-list play type 3.
     */
    private boolean isPlayingFromList(AudioItem audio) {
        // Matched by audio id together with playType 3, so the same audio playing under another
        // type does not count.
        return AudioPlayService.playIngAudio != null
                && AudioPlayService.playIngAudio.getAudioId() == audio.getAudioId()
                && AudioPlayService.playType == 3;
    }

    /**
     * The audios of every row in row order, each tagged as played from this list.
     */
    private ArrayList<AudioItem> getAudioList() {
        ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
        for (AudioDownloadTask task : list) {
            // The source is set on the AudioItem from getAudio before it is added.
            task.getAudio().setSource(SOURCE_TAG);
            audios.add(task.getAudio());
        }
        return audios;
    }

    /**
     * Caches the eight views found once per inflated row, kept as the row's tag.
     */
    class ViewHolder {
        RelativeLayout layout_nativeaudiolayout;
        ImageView iv_downloadaudioplay;
        TextView tv_downloadaudioname;
        TextView tv_listenernum;
        ImageView iv_deletealbumaudio;
        TextView tv_audiolength;
        TextView tv_audiosize;
        ImageView iv_audiophoto;
    }
}
