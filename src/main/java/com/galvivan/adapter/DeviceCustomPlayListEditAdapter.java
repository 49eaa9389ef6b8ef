/*
 * Shows audio items as rows with a name and a check box, and lets the user toggle each item's
 * selected flag by tapping its row. getView binds every row from the Audio objects and attaches a
 * click listener. The listener flips the flag on the shared list, recounts the selected items into
 * the TextView given by setCount, and redraws the list. Selection state is kept in the Audio
 * objects themselves, so the list passed to the constructor carries it. setCount must be called
 * before any tap.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Audio;

import java.util.List;

/**
 * 文件名：DeviceCustomPlayListEditAdapter
 * 功能描述：自定义音频类表编辑适配器
 */
public class DeviceCustomPlayListEditAdapter  extends ArrayAdapter<Audio> {
    Context context;
    List<Audio> list;
    private TextView selectCount;
    private boolean isSelect=false;
    public DeviceCustomPlayListEditAdapter(Context context, List<Audio> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
    }

    /**
     *
     * @param count 设置TextView  显示选中的个数
     */
    public void setCount(TextView count){
        this.selectCount=count;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return list!=null?list.size():0;
    }

    @Override
    public Audio getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // Only a new row is inflated and has its three child views cached in a ViewHolder tag.
        // Recycled rows reuse those views, so the binding below must set every field each time.
        if (convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.itemview_device_custom_play_list_edit,null);
            holder.tv_audioname= convertView.findViewById(R.id.tv_audio_name);
            holder.cb_state= convertView.findViewById(R.id.cb_item_select_status);
            holder.rl_customplayedit_item = convertView.findViewById(R.id.rl_customplayedit_item);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        Audio audio=list.get(position);
        holder.tv_audioname.setText(audio.getVoiceName());
        holder.cb_state.setChecked(audio.isSelceted());
        // Each bind creates a fresh listener holding this row's position, because a recycled view
        // may now be showing a different item.
        holder.rl_customplayedit_item.setOnClickListener(new ItemClickListener(position));
        return convertView;
    }


    class ViewHolder{
        private TextView tv_audioname;
        private CheckBox cb_state;
        private RelativeLayout rl_customplayedit_item;
    }



    class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Inverts the tapped item's flag, so a row that was unselected becomes selected. The
            // whole list is then rescanned, so the displayed count matches every flag rather than
            // only the tapped one.
            isSelect = !(list.get(position).isSelceted());
            list.get(position).setSelceted(isSelect);
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                Audio audio = list.get(i);
                if (audio.isSelceted()) {
                    count++;
                }
                selectCount.setText(String.valueOf(count));
            }
            // Redraws the rows so each check box shows the new flag.
            notifyDataSetChanged();
        }
    }
}
