/*
 * Shows a list of users in the private-letter screen, each as an avatar with an optional badge and
 * a nickname. Tapping a row opens PrivateLetterDetailsActivity for that user, passing the user id
 * as participant_uid and the Users object itself as user.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.message.PrivateLetterDetailsActivity;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @描述 私信页面 好友 用户列表
 */
public class PrivateLetterFriendAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Users> userList;

    private boolean mBusy = false;

    /**
     * One listener is shared by all rows; the tag holds the row position, which indexes userList
     * when the tap happens, so the list must still hold that position at that time.
     */
    private View.OnClickListener friendLayoutOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = (Integer) v.getTag();

            Intent intent = new Intent();
            intent.putExtra("participant_uid", userList.get(id).getUserId());
            intent.setClass(context, PrivateLetterDetailsActivity.class);
            intent.putExtra("user", (Serializable) userList.get(id));
            context.startActivity(intent);
        }
    };

    public PrivateLetterFriendAdapter(Context context, ArrayList<Users> userList) {
        super();
        this.context = context;
        this.userList = userList;
    }


    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_letterfriend, null);
            viewHolder = new ViewHolder();
            viewHolder.layout_friendlayout = convertView.findViewById(R.id.layout_friendlayout);
            viewHolder.iv_friendphoto = convertView.findViewById(R.id.iv_friendphoto);
            viewHolder.tv_username = convertView.findViewById(R.id.tv_username);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Users user = userList.get(position);

        // The default picture is set before any load so that a recycled row never shows the
        // previous user's avatar while loading or when this user has no avatar.
        viewHolder.iv_friendphoto.setImageResource(R.drawable.ic_public_mr_headpicture);
        if (user.getAvatar() != null && user.getAvatar().length() > 0) {
            viewHolder.iv_friendphoto.setTag(user.getAvatar());
            ImageLoader.getInstance().displayImage(user.getAvatar(), viewHolder.iv_friendphoto, R.drawable.ic_public_mr_headpicture);
        }

        // Users at level 1 or higher get the badge at the bottom right; passing 0 clears a badge
        // that a recycled row may still show.
        if (user.getLevel() >= 1) {
            viewHolder.iv_friendphoto.setDrawableBottom_right((long) R.drawable.ic_badge_user_v);
        } else {
            viewHolder.iv_friendphoto.setDrawableBottom_right((long) 0);
        }

        // The position tag is rewritten on every bind because the view may be reused for another
        // row.
        viewHolder.layout_friendlayout.setTag(position);
        viewHolder.layout_friendlayout.setOnClickListener(friendLayoutOnClick);

        viewHolder.tv_username.setText(user.getNickname());

        return convertView;
    }


    class ViewHolder {
        private RelativeLayout layout_friendlayout;
        private CircleImageView iv_friendphoto;
        private TextView tv_username;
    }

}
