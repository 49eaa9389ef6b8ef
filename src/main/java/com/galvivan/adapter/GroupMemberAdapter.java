/*
 * Binds GroupMember entries to rows with a circular avatar and a nickname, reusing row views
 * through a MemberViewHolder kept in the view tag. The signed-in user's row loads the avatar from
 * AppApplication.currentUser, while other rows use the member's own URL.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.bean.GroupMember;
import com.galvivan.util.AppConfig;

import java.util.List;

/**
 * 群成员适配器
 * 
 */
public class GroupMemberAdapter extends BaseAdapter {

	private List<GroupMember> members;

	private Context context;

	public GroupMemberAdapter(Context context, List<GroupMember> members) {
		super();
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder;
		if (convertView == null) {
			holder = new MemberViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itemview_group_member, null);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.civ_group_member);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_group_member);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}

		if (members != null && members.size() > 0) {
			// A badge state above zero sets icon_right_v at the avatar's bottom right; otherwise
			// 0L is passed, so a reused avatar's previous value is overwritten either way.
			if(members.get(position).getBadgeState()>0){
				holder.avatarView.setDrawableBottom_right(R.drawable.icon_right_v);
			}else{
				holder.avatarView.setDrawableBottom_right(0L);
			}
			// The placeholder is set before loading, so a recycled row does not show the previous
			// member's face while the new image is fetched.
			holder.avatarView.setImageResource(R.drawable.ic_public_mr_headpicture);
			// The current user's avatar URL is passed unchanged, while other members' URLs first
			// go through AppConfig.getFullUrl.
			if(members.get(position).getUserId()==AppApplication.currentUser.getUserId()){
				ImageLoader.getInstance().displayImage(AppApplication.currentUser.getAvatarUrl(), holder.avatarView,
						R.drawable.ic_public_mr_headpicture);
			}else{
				ImageLoader.getInstance().displayImage(AppConfig.getFullUrl(members.get(position).getAvatarUrl()),
						holder.avatarView, R.drawable.ic_public_mr_headpicture);
			}
			holder.nameView.setText(members.get(position).getNickName());
		}
		return convertView;
	}

	class MemberViewHolder {
		// 头像
		CircleImageView avatarView;
		// 名称
		TextView nameView;
	}

}
