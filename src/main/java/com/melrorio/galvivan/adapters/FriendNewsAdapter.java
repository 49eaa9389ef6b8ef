package com.melrorio.galvivan.adapters;

import android.content.Context;

import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.FriendNewsItem;

import java.util.ArrayList;

/**
 * Rows of the friends' news list (FriendNewsItem): head, name, time and what the news is about, the
 * album subscribed to, the circle joined or the voice liked.
 */
public class FriendNewsAdapter extends NewsRowAdapter {

    public FriendNewsAdapter(Context context, ArrayList news, ImageLoader imageLoader) {
        super(context, news, imageLoader);
    }

    @Override
    String picture(Object item) {
        return ((FriendNewsItem) item).getAvatar();
    }

    @Override
    void bind(ViewHolder holder, Object row) {
        FriendNewsItem item = (FriendNewsItem) row;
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
    }
}
