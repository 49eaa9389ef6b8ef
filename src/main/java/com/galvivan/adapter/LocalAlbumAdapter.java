/*
 * Shows AlbumType entries as rows with a round cover image and a name, and opens
 * LocalAlbumListActivity for the album that is tapped. Covers are loaded by ImageLoader from the
 * address AppConfig.getFullUrl builds from the album's cover URL, with a default drawable when the
 * album has none.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.AlbumType;
import com.galvivan.activities.device.LocalAlbumListActivity;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;

import java.util.List;

public class LocalAlbumAdapter extends BaseAdapter {

	private List<AlbumType> albums = null;
	private Context context;

	public LocalAlbumAdapter(Context context, List<AlbumType> albums) {
		this.context = context;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums != null ? albums.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return getAlbum(arg0);
	}

	public AlbumType getAlbum(int position) {
		// A null list gives null here, matching the 0 rows from getCount.
		return albums != null ? albums.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AlbumViewHolder holder = null;
		if (convertView == null) {
			holder = new AlbumViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.itemview_device_album_cover, null);
			holder.coverView = convertView.findViewById(R.id.iv_album_pic);
			holder.nameView = convertView.findViewById(R.id.tv_album_name);
			holder.itemLayout = convertView.findViewById(R.id.ll_localalbum_ltem);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		AlbumType album = getAlbum(position);

		// Without a cover URL the default picture is set directly; otherwise ImageLoader fills
		// coverView, replacing whatever a recycled view showed.
		if(album.getCoverUrl() == null){
			holder.coverView.setImageResource(R.drawable.icon_my_collect_default);
		} else {
			Log.d("DeviceHomePageGridViewA", album.getCoverUrl());
			ImageLoader.getInstance().displayImage(AppConfig.getFullUrl(album.getCoverUrl()), holder.coverView);
		}

		
		// A null album shows a fixed default name instead of its own.
		if (album != null)
			holder.nameView.setText(album.getName());
		else
			holder.nameView.setText("默认专辑");

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The album is fetched by position at click time and passed as the albumType
				// extra, along with dataFrom 0, for LocalAlbumListActivity to read.
				Intent intent = new Intent(context, LocalAlbumListActivity.class);
				intent.putExtra("albumType", getAlbum(position));
				intent.putExtra("dataFrom", 0);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class AlbumViewHolder {
		CircleImageView coverView;
		TextView nameView;
		LinearLayout itemLayout;
	}

}
