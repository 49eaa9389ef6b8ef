/*
 * Feeds a ListView of albums drawn with the user-home album row layout, reusing each row through a
 * ViewHolder kept in the view's tag. Each bind resets the head to the default album icon before
 * asking the image loader for the album's picture. It then sets a fresh click listener that
 * reports the tapped position to the caller's handler, which decides what to do with it.
 */
package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.ArrayList;

/**
 * Rows of the user's albums to add an audio to. Tapping a row sends the handler MSG_ALBUM_PICKED
 * with the row's index as arg1. The caller's user id and network helper are not used.
 */
public class CollectToAlbumListAdapter extends BaseAdapter {
    /**
     * The message's what on a tap; arg1 carries the list position and arg2 is 0.
     */
    public static final int MSG_ALBUM_PICKED = 5;
    private ArrayList albums;
    private Context context;
    private ImageLoader imageLoader;
    private Handler handler;

    public CollectToAlbumListAdapter(ArrayList albums, Context context, ImageLoader imageLoader, long userId,
            NetworkHelper networkHelper, Handler handler) {
        this.albums = albums;
        this.context = context;
        this.imageLoader = imageLoader;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row looks up its views; recycled rows reuse the holder stored in
        // their tag, so the ids are resolved once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_user_home_album, null);
            holder = new ViewHolder();
            holder.headView = convertView.findViewById(R.id.iv_album_head);
            holder.nameView = convertView.findViewById(R.id.tv_album_name);
            holder.signView = convertView.findViewById(R.id.tv_album_sign);
            holder.audioNumView = convertView.findViewById(R.id.tv_album_audio_num);
            holder.subscribeNumView = convertView.findViewById(R.id.tv_subscribe_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Album album = (Album) albums.get(position);
        // Reset first because the row may be recycled from another album; without it the previous
        // album's picture would stay when this album has none.
        holder.headView.setImageResource(R.drawable.ic_public_mr_album);
        if (album.getHeadImage() != null && album.getHeadImage().length() > 0) {
            imageLoader.displayImage(album.getHeadImage(), holder.headView, false, true, false);
        }
        holder.nameView.setText(album.getName());
        holder.signView.setText(album.getSign());
        // Appending an empty string turns the count into text; an int passed straight to setText
        // would be taken as a string resource id.
        holder.audioNumView.setText(album.getAudioNum() + "");
        holder.subscribeNumView.setText(album.getSubscribeNum() + "");
        // Replaced on every bind so a recycled row reports its current position, not the one it
        // was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler a tap does nothing.
                if (handler != null) {
                    handler.obtainMessage(MSG_ALBUM_PICKED, position, 0).sendToTarget();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView headView;
        TextView nameView;
        TextView signView;
        TextView audioNumView;
        TextView subscribeNumView;
    }
}
