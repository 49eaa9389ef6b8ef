/*
 * Shows a list of users who hold device permissions, each row with an avatar, a nickname and a VIP
 * badge. Each row is bound straight from the DevicePermission at its position, and views are
 * recycled through PermissionViewHolder.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.DevicePermission;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;

import java.util.List;

public class PermissionManageAdapter extends BaseAdapter{
	
	private Context context;
	private List<DevicePermission> userList;
	
	public PermissionManageAdapter(Context context,List<DevicePermission> userList){
		
		this.context=context;
		this.userList=userList;
		
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of a NullPointerException.
		return userList!=null?userList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read the row's user from their own
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PermissionViewHolder holder = null;
		if(convertView==null){
			
			holder=new PermissionViewHolder();
			
			convertView=View.inflate(context, R.layout.itemview_permissionmanage, null);
			holder.avatarView=convertView.findViewById(R.id.civ_permissionmanage_avatar);
			holder.nameView=convertView.findViewById(R.id.tv_permissionmanage_name);
			holder.vipIcon=convertView.findViewById(R.id.iv_isvip);
			
			convertView.setTag(holder);
		}else{
			
			holder=(PermissionViewHolder) convertView.getTag();
			
		}
		
		DevicePermission user = userList.get(position);
		// Any vipLevel above 0 shows the badge. Both branches set its visibility, so a recycled
		// row never keeps a badge from another user.
		if(user.getVipLevel()>0){
			holder.vipIcon.setVisibility(View.VISIBLE);
		}else{
			holder.vipIcon.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().display(AppConfig.getImageUrl(user.getAvatarUrl()), holder.avatarView);
		holder.nameView.setText(user.getNickname());
		
		return convertView;
	}
	
	class PermissionViewHolder{
		
		private CircleImageView avatarView;
		private TextView nameView;
		private ImageView vipIcon;
		
	}

}
