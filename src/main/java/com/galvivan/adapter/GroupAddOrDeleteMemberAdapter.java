/*
 * A list adapter for choosing which users to add to or remove from a group. getView binds each
 * row's checkbox, nickname and avatar, and attaches a row click listener built for that position
 * and that row's checkbox. A click flips the member's choose flag and the checkbox together, then
 * reports the checkbox and position through the callback. Members already in the group show a
 * gray, forced-checked box and ignore clicks. A click on the group master's row shows a toast
 * instead.
 */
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
import com.galvivan.bean.Group;
import com.galvivan.bean.GroupMember;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;

import java.util.List;

//添加或删除群成员
public class GroupAddOrDeleteMemberAdapter extends BaseAdapter {

    private Context context;
    private List<GroupMember> members;
    private OnMemberItemClickInterface clickInterface;
    private Group group;

    public GroupAddOrDeleteMemberAdapter(Context context, Group group, List<GroupMember> members, OnMemberItemClickInterface clickInterface) {
        this.context = context;
        this.group = group;
        this.members = members;
        this.clickInterface = clickInterface;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Rows are reused: the holder is created and stored in the view's tag on first inflation,
        // and read back from the tag afterwards.
        MemberViewHolder holder;
        if (view == null) {
            holder = new MemberViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_group_addordel_member, null);
            holder.cbChoose = view.findViewById(R.id.cb_group_aod_item);
            holder.civAvatar = view.findViewById(R.id.civ_group_aod_item);
            holder.tvNickName = view.findViewById(R.id.tv_group_aod_item);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }

        if (members != null && members.size() > 0) {
            if (group != null) {
                // The group master's checkbox is made unclickable, so taps on it reach the row
                // listener, which refuses the change.
                if (members.get(i).getUserId() == group.getGroupMasterId()) {
                    holder.cbChoose.setClickable(false);
                }
            }
            holder.civAvatar.setImageResource(R.drawable.ic_public_mr_headpicture);
            // Restores the stored choice first, because a recycled row still shows the previous
            // member's state; the in-group branch below may override it.
            holder.cbChoose.setChecked(members.get(i).isChoose()); // 选中

            holder.tvNickName.setText(members.get(i).getNickName());

            if (members.get(i).isInGroup()) { // 不能选中群成员
                if (members.get(i).getLevel() > 0) {
                    holder.civAvatar.setDrawableBottom_right(R.drawable.ic_badge_member_v);
                } else {
                    holder.civAvatar.setDrawableBottom_right(0);
                }
                holder.cbChoose.setButtonDrawable(R.drawable.cb_gray_choose);
                // Existing members always appear checked, whatever their choose flag holds.
                holder.cbChoose.setChecked(true);
            } else {
                if (members.get(i).getLevel() > 0) {
                    holder.civAvatar.setDrawableBottom_right(R.drawable.ic_badge_member_v);
                } else {
                    holder.civAvatar.setDrawableBottom_right(0);
                }
                holder.cbChoose.setButtonDrawable(R.drawable.cb_green_choose);
            }
            // The default head picture is set above and also passed here for the case where no
            // avatar loads.
            ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(members.get(i).getAvatar()), holder.civAvatar, R.drawable.ic_public_mr_headpicture);

            // A new listener is attached on every bind, so the position and checkbox it holds
            // always match the member now shown.
            view.setOnClickListener(new OnItemClick(i, holder.cbChoose));
        }

        return view;
    }

    class OnItemClick implements View.OnClickListener {

        private CheckBox checkBox;
        private int position;

        public OnItemClick(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {
            if (group != null) {
                if (members.get(position).getUserId() == group.getGroupMasterId()) {
                    Toast.makeText(context, "不能删除群主", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (!members.get(position).isInGroup()) {
                // Both lines read the state from before the toggle. For example, if the box is
                // unchecked, choose becomes true and the box becomes checked, so model and view
                // stay in step.
                members.get(position).setChoose(!checkBox.isChecked());
                checkBox.setChecked(checkBox.isChecked() ? false : true);
                // The callback receives the checkbox after the toggle, so its checked state is the
                // new choice.
                clickInterface.onMemberItemClick(checkBox, position);
            }
        }
    }


    class MemberViewHolder {
        CheckBox cbChoose;
        CircleImageView civAvatar;
        TextView tvNickName;
    }

    /**
     * The screen using the adapter implements this to react after a row's choice changes.
     */
    public interface OnMemberItemClickInterface {
        void onMemberItemClick(CheckBox box, int position);
    }
}
