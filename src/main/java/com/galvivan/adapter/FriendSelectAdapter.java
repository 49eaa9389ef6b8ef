package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.bean.GroupMember;
import com.galvivan.customview.CircleImageView;
import com.galvivan.entity.GroupInfo;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;

import java.util.List;

/**
 * 选择好友或群成员. Tapping a row toggles its check box and the member's checked state, then tells
 * the listener. When adding (status 1), people already in the group show a gray checked box and
 * cannot be chosen; the group's owner can never be chosen.
 */
public class FriendSelectAdapter extends BaseAdapter {

    /**
     * Called after a row has been toggled, with that row's check box and position.
     */
    public interface OnMemberCheckListener {
        void onMemberItemClick(CheckBox checkBox, int position);
    }

    private Context context;
    /**
     * May be null, as when a group is being created.
     */
    private GroupInfo group;
    private List<GroupMember> members;
    /**
     * 1 adds members, 0 removes them.
     */
    private int status;
    private OnMemberCheckListener listener;

    public FriendSelectAdapter(Context context, GroupInfo group, List<GroupMember> members, int status, OnMemberCheckListener listener) {
        this.context = context;
        this.group = group;
        this.members = members;
        this.status = status;
        this.listener = listener;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_group_addordel_member, null);
            holder.cbChoose = convertView.findViewById(R.id.cb_group_aod_item);
            holder.civAvatar = convertView.findViewById(R.id.civ_group_aod_item);
            holder.tvNickName = convertView.findViewById(R.id.tv_group_aod_item);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        GroupMember member = members.get(position);
        holder.tvNickName.setText(member.getNickName());
        holder.civAvatar.setImageResource(R.drawable.ic_public_mr_headpicture);
        ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(member.getAvatar()), holder.civAvatar,
                R.drawable.ic_public_mr_headpicture);
        // The box only follows row taps, so it is not clickable on its own.
        holder.cbChoose.setClickable(false);
        if (isLocked(member)) {
            holder.cbChoose.setButtonDrawable(R.drawable.cb_gray_choose);
            holder.cbChoose.setChecked(true);
        } else {
            holder.cbChoose.setButtonDrawable(R.drawable.cb_green_choose);
            holder.cbChoose.setChecked(member.isChecked());
        }
        convertView.setOnClickListener(new OnItemClick(position, holder.cbChoose));
        return convertView;
    }

    /**
     * A member already in the group cannot be added again.
     */
    private boolean isLocked(GroupMember member) {
        return status == 1 && member.isInGroup();
    }

    class OnItemClick implements View.OnClickListener {

        private int position;
        private CheckBox checkBox;

        OnItemClick(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            GroupMember member = members.get(position);
            if (group != null && member.getUserId() == group.getOwnerId()) {
                Toast.makeText(context, "不能选择群主", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isLocked(member)) {
                return;
            }
            checkBox.setChecked(!checkBox.isChecked());
            member.setChecked(checkBox.isChecked());
            listener.onMemberItemClick(checkBox, position);
        }
    }

    class MemberViewHolder {
        CheckBox cbChoose;
        CircleImageView civAvatar;
        TextView tvNickName;
    }
}
