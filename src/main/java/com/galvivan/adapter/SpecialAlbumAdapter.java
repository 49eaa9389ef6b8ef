/*
 * Each Album becomes one list row with its name, a description or placeholder text, the audio
 * count, the author's name, and two images. Both images are reset to their defaults before any
 * load starts. getView caches the row's views in a ViewHolder tag. On every bind it attaches a new
 * click listener to the author area. That listener builds a UserInfo from the album's author
 * fields and passes it to UserHomePageActivity under the "user" extra.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.customview.CircleImageView;
import com.galvivan.entity.Album;
import com.galvivan.entity.UserInfo;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 专题下的专辑列表: cover, name, description, audio count and the author, whose part of the row
 * opens the author's home page.
 */
public class SpecialAlbumAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to start the author's home page.
     */
    private Context context;
    /**
     * Held by reference, so getCount and getView read whatever the list holds when they are
     * called.
     */
    private List<Album> albums;

    public SpecialAlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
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
        // The position serves as the id, so ids do not stay with an album when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and all seven views are cached. Recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_album_item, null);
            holder.ivCover = convertView.findViewById(R.id.iv_album_item);
            holder.tvTitle = convertView.findViewById(R.id.tv_album_item_title);
            holder.tvDetail = convertView.findViewById(R.id.tv_album_item_detail);
            holder.tvCount = convertView.findViewById(R.id.tv_album_item_count);
            holder.tvAuthor = convertView.findViewById(R.id.tv_album_item_name);
            holder.civAuthor = convertView.findViewById(R.id.iv_album_item_head);
            holder.authorLayout = convertView.findViewById(R.id.linear_album_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Album album = albums.get(position);
        holder.tvTitle.setText(album.getAlbumName());
        // A null or empty description shows a fixed placeholder text.
        if (album.getDescription() != null && album.getDescription().length() > 0) {
            holder.tvDetail.setText(album.getDescription());
        } else {
            holder.tvDetail.setText("该专辑暂无描述");
        }
        // Appending "" makes the count a string. A bare int passed to setText would be taken as a
        // string resource id.
        holder.tvCount.setText(album.getAudioCount() + "");
        holder.tvAuthor.setText(album.getAuthorName());
        // Both images reset to their defaults first, so a recycled row never shows the previous
        // album's pictures while loading or when a URL is empty.
        holder.ivCover.setImageResource(R.drawable.icon_public_voice_album);
        holder.civAuthor.setImageResource(R.drawable.ic_public_mr_headpicture);
        if (album.getCoverUrl() != null && album.getCoverUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(album.getCoverUrl(), holder.ivCover);
        }
        if (album.getAuthorPic() != null && album.getAuthorPic().length() > 0) {
            // For the avatar, the default head picture is also passed to the loader. The cover
            // call passes no such default.
            ImageLoader.getInstance().displayImage(album.getAuthorPic(), holder.civAuthor, R.drawable.ic_public_mr_headpicture);
        }
        // A new listener is attached on every bind and captures this row's final album. A recycled
        // row therefore opens the author of the album it now shows.
        holder.authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UserInfo carries only the id, nickname and avatar copied from the album.
                UserInfo user = new UserInfo();
                user.setUserId(album.getUserId());
                user.setNickname(album.getAuthorName());
                user.setAvatar(album.getAuthorPic());
                Intent intent = new Intent(context, UserHomePageActivity.class);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Fetched once per inflated row and stored as its tag.
     */
    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvDetail;
        TextView tvCount;
        TextView tvAuthor;
        CircleImageView civAuthor;
        LinearLayout authorLayout;
    }
}
