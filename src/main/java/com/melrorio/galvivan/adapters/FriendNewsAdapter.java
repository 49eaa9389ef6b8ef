package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.UserInfo3;

import java.util.ArrayList;

/**
 * Rows of the friends' news list (UserInfo3): head, name, time and what the news is about, the
 * album subscribed to, the circle joined or the voice liked.
 */
public class FriendNewsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList news;
    private ImageLoader imageLoader;

    public FriendNewsAdapter(Context context, ArrayList news, ImageLoader imageLoader) {
        this.context = context;
        this.news = news;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return news.get(position);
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
            holder.headView = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_usersign);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_topicaction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo3 item = (UserInfo3) news.get(position);
        imageLoader.display(R.drawable.ic_public_mr_headpicture, holder.headView, false);
        if (item.getAvatar() != null && item.getAvatar().length() > 0) {
            imageLoader.displayImage(item.getAvatar(), holder.headView, false, true, false);
        }
        holder.nameView.setText(item.getNickname());
        holder.timeView.setText(item.getCreateTime());
        if (item.getAlbum() != null) {
            holder.contentView.setText(item.getAlbum().getAlbumName());
        } else if (item.getCircle() != null) {
            holder.contentView.setText(item.getCircle().getGroupName());
        } else if (item.getAudio() != null) {
            holder.contentView.setText(item.getAudio().getVoiceName());
        } else {
            holder.contentView.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView headView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
    }
}
