/*
 * Binds a list of AudioItem rows for a download picker, keeping each row's checked state on the
 * AudioItem itself so it survives row recycling. Each bind copies that state into the radio
 * button. A tap flips it on the item, mirrors it to the radio and tells the caller's handler, so
 * it can keep a running count of picks. Rows whose audio is already downloaded get a disabled
 * radio and no listeners.
 */
package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.util.StringTools;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;

/**
 * Rows of an album's audio to pick for download. Audio already downloaded cannot be picked. A tap
 * toggles the row's checked state and sends the handler MSG_SELECT_CHANGED with arg1 1 (picked)
 * or -1 (unpicked).
 */
public class DownloadSelectAdapter extends BaseAdapter {
    public static final int MSG_SELECT_CHANGED = 2;
    private Context context;
    private ArrayList audios;
    private Handler handler;

    public DownloadSelectAdapter(Context context, ArrayList audios, Handler handler) {
        this.context = context;
        this.audios = audios;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks getItem or getView for a position.
        return audios == null ? 0 : audios.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_downalbumaudioselect, null);
            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.layout_downalbumaudioselectlayout);
            holder.radio = convertView.findViewById(R.id.radio_audioselect);
            holder.nameText = convertView.findViewById(R.id.tv_downselectaudioname);
            holder.sizeText = convertView.findViewById(R.id.tv_downselectaudiosize);
            holder.listenerText = convertView.findViewById(R.id.tv_audiolistenernum);
            holder.lengthText = convertView.findViewById(R.id.tv_audiolength);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // audio and radio are final so the click listener below can reach them; both belong to
        // this bind's position.
        final AudioItem audio = (AudioItem) audios.get(position);
        final RadioButton radio = holder.radio;
        holder.nameText.setText(audio.getTitle());
        holder.sizeText.setText(SizeUtil.bytesToString(audio.getVoiceSize(), false));
        holder.lengthText.setText(TimeUtils.showAudioLengthTime(audio.getDuration()));
        holder.listenerText.setText(StringTools.showThousandCount(audio.getPlayCount()) + " 收听数");
        // The state comes from the item, not the recycled radio, so a row reused for another audio
        // shows that audio's own state.
        radio.setChecked(audio.isChecked());
        if (audio.isDownloaded()) {
            radio.setEnabled(false);
            // Listeners are cleared as well as the radio disabled, because a recycled row may
            // still carry the toggle of an audio that could be picked, and the row layout itself
            // stays clickable.
            holder.layout.setOnClickListener(null);
            radio.setOnClickListener(null);
        } else {
            radio.setEnabled(true);
            // One listener serves both the row and the radio, so tapping either flips the same
            // item once. Setting the radio from the item after the flip also overrides
            // RadioButton's own click handling, which by itself never unchecks a checked button.
            View.OnClickListener toggle = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audio.setChecked(!audio.isChecked());
                    radio.setChecked(audio.isChecked());
                    if (handler != null) {
                        // arg1 is +1 or -1 so the receiver can add it to a count: picking two rows
                        // and then unpicking one sums to 1.
                        handler.obtainMessage(MSG_SELECT_CHANGED, audio.isChecked() ? 1 : -1, 0).sendToTarget();
                    }
                }
            };
            holder.layout.setOnClickListener(toggle);
            radio.setOnClickListener(toggle);
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout layout;
        RadioButton radio;
        TextView nameText;
        TextView sizeText;
        TextView listenerText;
        TextView lengthText;
    }
}
