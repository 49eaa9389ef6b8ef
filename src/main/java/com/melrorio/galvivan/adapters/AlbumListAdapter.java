/*
 * Fills the user-home album row layout with each album's name, sign, audio count and subscriber
 * count, and loads its head image through the caller's ImageLoader. The counts are turned into
 * strings by concatenation, because setText with a bare int would be read as a resource id.
 * Tapping a row starts the details screen through startActivityForResult, so the context given to
 * the constructor must be an Activity, or the cast in the click listener fails.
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

import com.galvivan.entity.Album;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.activities.AlbumDetailsActivity;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.ArrayList;

/**
 * Rows of albums for the older album list screens. Tapping a row opens the album's details for
 * result 205, the code those screens read the edited album back under.
 */
public class AlbumListAdapter extends BaseAdapter {
    private final ArrayList albums;
    private final Context context;
    private final ImageLoader imageLoader;

    public AlbumListAdapter(ArrayList albums, Context context, ImageLoader imageLoader, long userId,
            NetworkHelper networkHelper, Handler handler) {
        this.albums = albums;
        this.context = context;
        this.imageLoader = imageLoader;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_user_home_album, null);
        }
        // Final, so the click listener below captures this row's album and not whatever the
        // recycled view shows later.
        final Album album = (Album) albums.get(position);
        ImageView headView = convertView.findViewById(R.id.iv_album_head);
        // The default picture is set first on every bind, so a recycled row whose album has no
        // head image never keeps the previous album's cover.
        headView.setImageResource(R.drawable.ic_public_mr_album);
        if (album.getHeadImage() != null && album.getHeadImage().length() > 0) {
            imageLoader.displayImage(album.getHeadImage(), headView, false, true, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(album.getName());
        ((TextView) convertView.findViewById(R.id.tv_album_sign)).setText(album.getSign());
        ((TextView) convertView.findViewById(R.id.tv_album_audio_num)).setText(album.getAudioNum() + "");
        ((TextView) convertView.findViewById(R.id.tv_subscribe_num)).setText(album.getSubscribeNum() + "");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                // The album travels as an extra, which the putExtra overload used requires to be
                // Parcelable or Serializable.
                intent.putExtra("album", album);
                ((Activity) context).startActivityForResult(intent, 205);
            }
        });
        return convertView;
    }
}
