/*
 * Shows GroupInfo rows with an avatar, the name, the owner's name, the member count and several
 * marker icons, reusing row views through a GroupViewHolder stored in the view tag. Each marker's
 * visibility or drawable is set on both branches of its check, so a recycled row does not keep the
 * previous group's markers.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.entity.GroupInfo;
import com.galvivan.util.AppConfig;

import java.util.List;

/**
 * 群聊列表适配器
 */
public class GroupListAdapter extends BaseAdapter {

	private List<GroupInfo> groups;

	private Context context;

	public GroupListAdapter(Context context, List<GroupInfo> groups) {
		super();
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itemview_group_list, null);
			holder.picView = (ImageView) convertView
					.findViewById(R.id.iv_group_item_pic);
			holder.masterPicView = (ImageView) convertView
					.findViewById(R.id.iv_group_item_hwmaster_pic);
			holder.countView = (ImageView) convertView
					.findViewById(R.id.tv_group_item_count);
			holder.privateView = (ImageView) convertView
					.findViewById(R.id.iv_group_item_private);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_group_item_name);
			holder.masterView = (TextView) convertView
					.findViewById(R.id.tv_group_item_master);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.tv_group_item_number);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		if (groups != null && groups.size() > 0) {
			GroupInfo groupInfo = groups.get(position);
			// The resource reset clears a recycled row's old picture before the remote image is
			// requested at the end of this block.
			holder.picView.setImageResource(R.drawable.icon_audio_default);
			holder.nameView.setText(groupInfo.getName());
			
			// The hide here is overwritten by the isHwMaster branch below, so the final visibility
			// depends only on isHwMaster.
			holder.masterPicView.setVisibility(View.GONE);
			if (groupInfo.isHwMaster()) {
				holder.masterPicView.setVisibility(View.VISIBLE);
			} else {
				holder.masterPicView.setVisibility(View.GONE);
			}
			// When the signed-in user owns the group, icon_group_master is drawn to the right of
			// the name; otherwise all four compound drawables are cleared, which a reused row
			// needs.
			if(groupInfo.getMasterId()==AppApplication.currentUser.getUserId()){
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_master, 0);
			}else{
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// The private marker needs both publicState 0 and not isHwMaster; for example,
			// publicState 0 with isHwMaster true keeps it hidden.
			if (groupInfo.getPublicState()==0 && !groupInfo.isHwMaster()) {
				holder.privateView.setVisibility(View.VISIBLE);
			} else {
				holder.privateView.setVisibility(View.GONE);
			}
			// The owner's name and the member count are joined to fixed labels, so 12 members
			// reads as "12人".
			holder.masterView.setText("群主："+groupInfo.getMasterName()); 
			holder.numberView.setText(groupInfo.getMemberCount()+"人");
			// countView is an image, so any count above zero only shows a marker; the number
			// itself is not displayed.
			if(groupInfo.getCount()>0){
				holder.countView.setVisibility(View.VISIBLE);
			}else{
				holder.countView.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(AppConfig.getFullUrl(groupInfo.getImageUrl()),
					holder.picView, R.drawable.public_group_bg);
		}
		return convertView;
	}

	class GroupViewHolder {
		// 群头像
		ImageView picView;
		// 群聊名称
		TextView nameView;
		// 是否隐身
		ImageView privateView;
		ImageView masterPicView;
		// 群计数
		ImageView countView;
		// 群主
		TextView masterView;
		// 群成员个数
		TextView numberView;
	}

}
