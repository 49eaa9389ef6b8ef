/*
 * Shows a group's members as rows, each with a round avatar and a nickname. getView reuses rows
 * through a holder kept in the view's tag. It marks members whose level is above zero with a
 * corner badge. It loads the signed-in user's avatar from the app-wide consumer record and every
 * other member's from their own record.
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
import com.galvivan.bean.GroupMember;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;

import java.util.List;

/**
 * @ClassName: GroupMembersListAdapter
 * @Description: 创建由互们适配器
 */
public class GroupMembersListAdapter extends BaseAdapter {
    private Context context;
    private List<GroupMember> list;

    /**
     * The list is kept by reference, so later changes to it show up only after
     * notifyDataSetChanged.
     */
    public GroupMembersListAdapter(Context context, List<GroupMember> list) {
        this.context = context;
        this.list = list;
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
        // The position serves as the id, so ids move when members are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberListViewHolder holder  = null;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and cached in the holder.
        if (convertView == null) {
            holder = new MemberListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_group_member,null);
            holder.civHeadPic = convertView.findViewById(R.id.civ_group_member);
            holder.tvNickName = convertView.findViewById(R.id.tv_group_member);
            convertView.setTag(holder);
        }else{
            holder = (MemberListViewHolder) convertView.getTag();
        }
        if (list!=null&&list.size()>0) {
            if(list.get(position).getLevel()>0){
                holder.civHeadPic.setDrawableBottom_right(R.drawable.ic_badge_member_v);
            }else{
                // Passing 0 removes the badge, so a recycled row does not keep the badge of the
                // member it showed before.
                holder.civHeadPic.setDrawableBottom_right(0);
            }
            // Resetting to the default picture before the asynchronous load stops a recycled row
            // from briefly showing the previous member's face.
            holder.civHeadPic.setImageResource(R.drawable.ic_public_mr_headpicture);
            // The signed-in user's avatar comes from the consumer record as it is, while other
            // members' avatars are first passed through BasicUtil.getPictureAddress.
            if (list.get(position).getUserId()==(AppApplication.consumer.getUserId())) {
                ImageLoader.getInstance().displayImage(AppApplication.consumer.getAvatar(), holder.civHeadPic,R.drawable.ic_public_mr_headpicture);
            }else {
                ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(list.get(position).getAvatar()),holder.civHeadPic, R.drawable.ic_public_mr_headpicture);
            }
            holder.tvNickName.setText(list.get(position).getNickName());
        }
        return convertView;
    }

    class MemberListViewHolder{
        CircleImageView civHeadPic;// 头像图标
        TextView tvNickName;// 昵称
    }
}
