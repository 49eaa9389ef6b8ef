/*
 * Backs a ListView of UserInfo rows for follower-style lists, reusing rows through a ViewHolder in
 * the view's tag. Each bind resets the head to the default picture before loading the avatar. It
 * then fills the name, signature, voice count and follower count, and hides the follow icon on the
 * viewer's own row. The network helper and handler passed to the constructor are not kept.
 */
package com.melrorio.galvivan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.ArrayList;

/**
 * Rows of the followers (and followed) lists: head, name, signature and counts. A tap opens the user's home page
 * for a result (request code 207), which the list screen folds back into the row.
 */
public class FansUserAdapter extends BaseAdapter {
    private ArrayList<UserInfo> users;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Id of the account viewing the list, compared with each row's user id to decide the follow
     * icon.
     */
    private long currentUserId;

    public FansUserAdapter(ArrayList<UserInfo> users, Context context, ImageLoader imageLoader, long currentUserId,
            NetworkHelper networkHelper, Handler handler) {
        this.users = users;
        this.context = context;
        this.imageLoader = imageLoader;
        this.currentUserId = currentUserId;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_userslist, null);
            holder = new ViewHolder();
            holder.headView = convertView.findViewById(R.id.iv_userhead);
            holder.nameView = convertView.findViewById(R.id.tv_username);
            holder.signView = convertView.findViewById(R.id.tv_usersign);
            holder.audioNumView = convertView.findViewById(R.id.tv_useraudionum);
            holder.followNumView = convertView.findViewById(R.id.tv_userfollownum);
            holder.followView = convertView.findViewById(R.id.iv_followaction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserInfo user = users.get(position);
        // The default head is set first so a recycled row never keeps the previous user's avatar
        // when this user has none.
        imageLoader.display(R.drawable.ic_public_mr_headpicture, holder.headView, false);
        if (user.getAvatar() != null && user.getAvatar().length() > 0) {
            imageLoader.displayImage(user.getAvatar(), holder.headView, false, true, false);
        }
        holder.nameView.setText(user.getNickname());
        holder.signView.setText(user.getSignature());
        // String.valueOf keeps setText from taking the int as a string resource id.
        holder.audioNumView.setText(String.valueOf(user.getVoiceCount()));
        holder.followNumView.setText(String.valueOf(user.getFollowerCount()));
        // INVISIBLE rather than GONE keeps the icon's space, so the viewer's own row keeps the
        // same layout as the others.
        holder.followView.setVisibility(user.getUserId() == currentUserId ? View.INVISIBLE : View.VISIBLE);
        // Rebuilt each bind so it captures this position's user. The cast to Activity means the
        // adapter must be built with an Activity context, or a tap throws ClassCastException.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomePageActivity.class);
                intent.putExtra("user", user);
                ((Activity) context).startActivityForResult(intent, 207);
            }
        });
        return convertView;
    }

    /**
     * The views of one row, found once at inflation and stored as the row's tag.
     */
    class ViewHolder {
        ImageView headView;
        TextView nameView;
        TextView signView;
        TextView audioNumView;
        TextView followNumView;
        ImageView followView;
    }
}
