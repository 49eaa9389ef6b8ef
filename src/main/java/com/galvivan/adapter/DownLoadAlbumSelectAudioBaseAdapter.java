/*
 * Shows the audios offered for download from an album page and lets the user tick which ones to
 * fetch. A tap on the row or on its radio button flips the selected flag of that Audio in the
 * shared list, updates the radio, and posts empty message 2 on select or 3 on deselect to the
 * caller's Handler, which may be null. Audios already saved (isDownLoadSave) get a disabled,
 * unchecked radio and no row listener, so only unsaved audios can be selected.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Audio;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.util.StringTools;
import com.galvivan.util.TimeUtils;

import java.util.List;

/**
 * 专辑下载选择每页声音
 */
public class DownLoadAlbumSelectAudioBaseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; the selection flags this adapter sets live on these Audio objects, where
	 * the owner can read them.
	 */
	private List<Audio> audioList;
	private Handler handler;

	public DownLoadAlbumSelectAudioBaseAdapter(Context paramContext,
			List<Audio> paramList, Handler handler) {
		this.context = paramContext;
		this.audioList = paramList;
		this.handler = handler;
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_downalbumaudioselect,
					null);
			viewHolder = new ViewHolder();
			viewHolder.layout_downalbumaudioselectlayout = convertView.findViewById(R.id.layout_downalbumaudioselectlayout);
			viewHolder.radio_audioselect = convertView.findViewById(R.id.radio_audioselect);
			viewHolder.tv_downselectaudioname = convertView.findViewById(R.id.tv_downselectaudioname);
			viewHolder.tv_downselectaudiosize = convertView.findViewById(R.id.tv_downselectaudiosize);
			viewHolder.tv_audiolistenernum = convertView.findViewById(R.id.tv_audiolistenernum);
			viewHolder.tv_audiolength = convertView.findViewById(R.id.tv_audiolength);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Audio au = audioList.get(position);
		// Cleared first so a recycled row that was bound to a selectable audio stops toggling once
		// it shows a saved one.
		viewHolder.layout_downalbumaudioselectlayout.setOnClickListener(null);

		if (au.isDownLoadSave()) {
			viewHolder.radio_audioselect.setEnabled(false);
			viewHolder.radio_audioselect.setChecked(false);
		} else {
			viewHolder.radio_audioselect.setEnabled(true);
			viewHolder.radio_audioselect.setVisibility(View.VISIBLE);
			// The radio reflects the stored flag on every bind, so the selection survives
			// scrolling and row reuse.
			if (au.isSelceted()) {
				viewHolder.radio_audioselect.setChecked(true);
			} else {
				viewHolder.radio_audioselect.setChecked(false);
			}
			final ViewHolder holder = viewHolder;
			viewHolder.layout_downalbumaudioselectlayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The decision reads the flag from the Audio captured at bind, while the write
					// goes through the index into the list.
					if (!au.isSelceted()) { // 选中
						audioList.get(position).setSelceted(true);
						if (handler != null) {
							handler.sendEmptyMessage(2);
						}
						// Only this row's radio is updated; the list is not refreshed.
						holder.radio_audioselect.setChecked(true);
					} else { // 取消选中
						audioList.get(position).setSelceted(false);
						if (handler != null) {
							handler.sendEmptyMessage(3);
						}
						holder.radio_audioselect.setChecked(false);
					}
				}
			});
		}

		// Sizes come in bytes and SizeUtil turns them into readable text.
		viewHolder.tv_downselectaudiosize.setText(SizeUtil.bytesToString(au.getVoiceSize(),false));
		viewHolder.tv_downselectaudioname.setText(au.getVoiceName());
		viewHolder.tv_audiolistenernum.setText(""+ StringTools.showThousandCount(au.getPlayCount()));
		viewHolder.tv_audiolength.setText(TimeUtils.showAudioLengthTime(au.getVoiceLength()));
		// This second assignment, with the label appended, is the text the listener count finally
		// shows.
		viewHolder.tv_audiolistenernum.setText(StringTools.showThousandCount(au.getPlayCount())+" 收听数");
		final ViewHolder holder = viewHolder;
		// Bound for saved audios as well, but their radio is disabled above, so it receives no
		// clicks there.
		viewHolder.radio_audioselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as the row listener, so tapping either the radio or the row has one
				// effect.
				if (!au.isSelceted()) { // 选中
					audioList.get(position).setSelceted(true);
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
					holder.radio_audioselect.setChecked(true);
				} else { // 取消选中
					audioList.get(position).setSelceted(false);
					if (handler != null) {
						handler.sendEmptyMessage(3);
					}
					holder.radio_audioselect.setChecked(false);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout layout_downalbumaudioselectlayout; // 父布局
		private RadioButton radio_audioselect; // 选中按钮
		private TextView tv_downselectaudioname; // 声音名字
		private TextView tv_downselectaudiosize; // 声音的大小
		private TextView tv_audiolistenernum; // 收听数
		private TextView tv_audiolength;  //音频长度
	}
}
