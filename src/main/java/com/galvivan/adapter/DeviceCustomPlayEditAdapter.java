/*
 * Shows AudioItem rows with a checkbox for choosing items to edit, where each row's check state
 * lives in its AudioItem. A row click flips that item's checked flag, recounts all checked items
 * into the TextView given to setCountView, and redraws the list so the checkboxes follow the
 * model. The mode given at construction only decides whether the drag handle is shown.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;

import java.util.List;

public class DeviceCustomPlayEditAdapter extends ArrayAdapter {
	Context context;
	List<AudioItem> audios;
	private TextView countView;
	/**
	 * Holds the checked flag last applied by a row click, not whether every item is checked.
	 */
	private boolean allChecked = false;
    
	private int mode;

	public DeviceCustomPlayEditAdapter(Context context, List<AudioItem> audios, int mode) {
		// The resource id 0 is not used for inflating, because getView is overridden and inflates
		// its own layout.
		super(context, 0, audios);
		this.context = context;
		this.audios = audios;
		this.mode = mode;
	}
	
	/**
	 * Must be set before the first row click, since the click handler writes the checked count
	 * into this view.
	 */
	public void setCountView(TextView textView) {
		this.countView = textView;
	}
	
	@Override
	public int getCount() {
		return audios != null ? audios.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return getAudio(position);
	}

	public AudioItem getAudio(int position) {
		return audios.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EditItemViewHolder holder = null;
		if (convertView == null) {
			holder = new EditItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_device_custom_play_list_edit,
					null);
			holder.nameView = convertView.findViewById(R.id.tv_audio_name);
			holder.checkBox = convertView.findViewById(R.id.cb_item_select_status);
			holder.itemLayout = convertView.findViewById(R.id.rl_customplayedit_item);
			holder.dragHandle = convertView.findViewById(R.id.drag_handle);
			convertView.setTag(holder);
		} else {
			holder = (EditItemViewHolder) convertView.getTag();
		}

		AudioItem item = audios.get(position);
		// Modes 1 and 2 hide the handle; since mode is fixed per adapter, every row of one adapter
		// gets the same visibility.
		if(mode == 1 || mode == 2){
			// 这两种模式下不显示拖拽图标
			holder.dragHandle.setVisibility(View.GONE);
		}
		holder.nameView.setText(item.getName());
		// The checkbox only mirrors the model; clicks change the AudioItem and the redraw updates
		// the box.
		holder.checkBox.setChecked(item.isChecked());

		holder.itemLayout.setOnClickListener(new EditItemClickListener(
				position));

		return convertView;
	}
	
	class EditItemViewHolder {
		private CheckBox checkBox;// 选择框
		private TextView nameView;// 语音名称
		private RelativeLayout itemLayout;// 普通项布局
		private ImageView dragHandle;// 拖拽图标
	}

	// 选中状态切换listener
	class EditItemClickListener implements View.OnClickListener {

		private int position;

		public EditItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 设置语音为选中或者非选中
			allChecked = !audios.get(position)
					.isChecked();
			audios.get(position).setChecked(allChecked);
			
			// Recounts over the whole list rather than keeping a running total; for example, with
			// five items of which two are checked, the view ends up showing 2.
			int checkNum = 0;
			for (int i = 0; i < audios.size(); i++) {
				if (audios.get(i).isChecked()) {
					checkNum++;
				}
				countView.setText(String.valueOf(checkNum));
			}
			
			notifyDataSetChanged();
		}
	}

}
