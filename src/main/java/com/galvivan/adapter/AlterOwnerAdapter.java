/*
 * Shows a device's group members so one can be picked as the new owner. Only a single choice is
 * allowed. The adapter copies the given members into its own list, but the GroupMember objects
 * themselves are shared with the caller. A row tap marks that member chosen and clears every other
 * member, then redraws. The current master's row is marked selected with its own drawable and
 * disabled, so it cannot be picked.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.bean.GroupMember;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备更换主人
 */
public class AlterOwnerAdapter extends BaseAdapter {
    /**
     * Filled by copying in the constructor, so adding or removing members from the caller's list
     * later does not affect this adapter. setChoose calls, however, change the caller's
     * GroupMember objects.
     */
    public List<GroupMember> friends = new ArrayList<>();
    private Context context;

    public AlterOwnerAdapter(Context context, List<GroupMember> friends) {
        this.context = context;
        for (GroupMember groupMember : friends) {
            this.friends.add(groupMember);
        }
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.itemview_device_alter_owner, null);
            viewHolder.rl_alterowner_item = convertView.findViewById(R.id.rl_alterowner_item);
            viewHolder.tv_mastername = convertView.findViewById(R.id.tv_mastername);
            viewHolder.cb_select_status = convertView.findViewById(R.id.cb_select_status);
            viewHolder.iv_avatar = convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GroupMember groupMember = friends.get(position);
        // HomePageActivity.masterId is a static value read at bind time, so a change to it takes
        // effect on the next redraw.
        if (groupMember.getUserId() == HomePageActivity.masterId) {
            viewHolder.cb_select_status.setSelected(true);
            // Disabling the row stops its click listener from firing, so the current master can
            // never become the chosen member.
            viewHolder.rl_alterowner_item.setEnabled(false);
            Drawable drawable = context.getResources().getDrawable(R.drawable.sel_photoalbumchoose_unselect);
            viewHolder.cb_select_status.setButtonDrawable(drawable);
        } else {
            viewHolder.rl_alterowner_item.setEnabled(true);
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_device_alter_owner_select);
            viewHolder.cb_select_status.setButtonDrawable(drawable);
            viewHolder.cb_select_status.setSelected(false);
        }
        viewHolder.tv_mastername.setText(groupMember.getNickName());
        // Checked state comes from isChoose on every bind, so recycled rows never keep an old
        // check mark.
        if (groupMember.isChoose()) {
            viewHolder.cb_select_status.setChecked(true);
        } else {
            viewHolder.cb_select_status.setChecked(false);
        }
        ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(groupMember.getAvatar()), viewHolder.iv_avatar);
        // The listener captures this row's position; it is recreated on each bind, so it always
        // matches the member shown.
        viewHolder.rl_alterowner_item.setOnClickListener(new ItemClickListener(position));
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout rl_alterowner_item; // 更换主人条目
        private TextView tv_mastername; // 成员昵称
        private CheckBox cb_select_status; // 选择状态
        private CircleImageView iv_avatar; // 用户头像
    }

    class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Exactly one member ends up chosen. For example, with three members and a tap on
            // position 1, the flags become false, true, false.
            for (int i = 0; i < friends.size(); i++) {
                if (position == i) {
                    friends.get(i).setChoose(true);
                } else {
                    friends.get(i).setChoose(false);
                }
            }
            notifyDataSetChanged();
        }
    }

}
