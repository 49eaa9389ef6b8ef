/*
 * Lists the user's devices with avatar, online status and nickname, followed by one extra row that
 * offers to add a device. The extra row sits at index deviceList.size(). getDeviceAt returns null
 * for it, and getView draws it with a fixed icon and label instead of device data.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;

public class DevicesListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DeviceInfo> deviceList;

	@Override
	public Object getItem(int position) {
		return getDeviceAt(position);
	}
	
	public DevicesListAdapter(Context context ,ArrayList<DeviceInfo> deviceList){
		this.context=context;
		this.deviceList=deviceList;
	}
	
	// one extra row at the end for "add device"
	@Override
	public int getCount() {
		// A null list gives zero rows, not even the add row. For example, two devices give three
		// rows: indices 0 and 1 for the devices and 2 for the add row.
		return deviceList!=null?deviceList.size()+ 1:0;
	}

	public DeviceInfo getDeviceAt(int position){
		// Returns null for the add row's index and whenever the list is null.
		return deviceList!=null&&position!=deviceList.size()?deviceList.get(position):null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DeviceViewHolder holder=null;
		if(convertView==null){
			
			holder=new DeviceViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.itemview_device, null);
			
			holder.avatarView=convertView.findViewById(R.id.iv_avatar);
			holder.statusView=convertView.findViewById(R.id.tv_status);
			holder.nicknameView=convertView.findViewById(R.id.tv_nickname);
			holder.itemLayout=convertView.findViewById(R.id.ll_device_item);
			
			convertView.setTag(holder);
			
		}else{
			holder=(DeviceViewHolder) convertView.getTag();
		}
		
		// The list size marks the add row. Both branches set the avatar, status text, nickname
		// text and colour, so recycled views show no stale data.
		if(position!=deviceList.size()){
			
			DeviceInfo item=getDeviceAt(position);
			
			Log.d("DevicesListAdapter", "item.getState():"+item.getState());
			
			ImageLoader.getInstance().display(AppConfig.getImageUrl(item.getAvatarUrl()), holder.avatarView,R.drawable.icon_device_head_pic_default);
			// State 1 shows as online (在线) with darker text; any other value shows as offline
			// (离线).
			if(item.getState()==1){
				holder.statusView.setText("在线");
				holder.nicknameView.setTextColor(Color.parseColor("#333333"));
			}else{
				holder.statusView.setText("离线");
				holder.nicknameView.setTextColor(Color.parseColor("#666666"));
			}
			holder.nicknameView.setText(item.getNickname());
		}else{
			holder.avatarView.setImageResource(R.drawable.icon_group_introduce_add);
			holder.statusView.setText("");
			holder.nicknameView.setText("添加设备");
			holder.nicknameView.setTextColor(Color.parseColor("#333333"));
		}
		
		return convertView;
	}

	class DeviceViewHolder{
		CircleImageView avatarView;
		TextView statusView;
		TextView nicknameView;
		
		LinearLayout itemLayout;
	}
	
}
