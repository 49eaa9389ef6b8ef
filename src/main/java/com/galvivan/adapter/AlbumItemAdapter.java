/*
 * Shows a list of albums, each row with its cover, title, description, voice count and owner name
 * and avatar. A member badge is added to the avatar when the owner's level is above zero. Tapping
 * a row opens UserHomePageActivity for the album's owner, passing a Users object built from the
 * album's owner fields. Rows are recycled through a ViewHolder, so every image and badge is reset
 * on each bind.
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
import com.galvivan.bean.Album;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 专辑主页单体列表
 */
public class AlbumItemAdapter extends BaseAdapter {
    /**
     * Kept by reference; the adapter does not copy it.
     */
    private List<Album> list;
    private Context context;

    // 提供给外层调用，设置该属性
    private boolean lazyLoading = false;

    public AlbumItemAdapter(Context context, List<Album> list) {
        this.context = context;
        this.list = list;
    }

    // 调用时，设置需要延迟的状态
    public void setFlagBusy(boolean lazyLoading) {
        this.lazyLoading = lazyLoading;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_album_item, null);
            holder.imageView = view.findViewById(R.id.iv_album_item);
            holder.tvTitle = view.findViewById(R.id.tv_album_item_title);
            holder.tvContent = view.findViewById(R.id.tv_album_item_detail);
            holder.tvCount = view.findViewById(R.id.tv_album_item_count);
            holder.tvName = view.findViewById(R.id.tv_album_item_name);
            holder.civHeadPic = view.findViewById(R.id.iv_album_item_head);
            holder.linearLayout = view.findViewById(R.id.linear_album_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An empty list never reaches this point because getCount would be 0. For a non-empty list
        // the row is always filled.
        if (list != null && list.size() > 0) {
            Album album = list.get(i);
            holder.tvTitle.setText(album.getAlbum_name());
            if (album.getAlbum_desc() != null && album.getAlbum_desc().length() > 0) {
                holder.tvContent.setText(album.getAlbum_desc());
            } else {
                // An album with a null or empty description shows this fixed text instead of a
                // blank line.
                holder.tvContent.setText("该专辑暂无描述");
            }
            holder.tvCount.setText(album.getAlbum_voice_count() + "");
            holder.tvName.setText(album.getUser_name());
            // Placeholders are set before loading so a recycled row does not keep the previous
            // album's cover or avatar when this album has none.
            holder.imageView.setImageResource(R.drawable.icon_public_voice_album);
            holder.civHeadPic.setImageResource(R.drawable.ic_public_mr_headpicture);
            if (album.getAlbum_cover() != null && album.getAlbum_cover().length() > 0) {
                ImageLoader.getInstance().displayImage(album.getAlbum_cover(), holder.imageView);
            }
            if (album.getUser_avatar() != null && album.getUser_avatar().length() > 0) {
                ImageLoader.getInstance().displayImage(album.getUser_avatar(), holder.civHeadPic, R.drawable.ic_public_mr_headpicture);
            }
            // A level above 0 adds the member badge and 0 removes it, undoing any badge left by a
            // recycled row.
            if (album.getUser_level() > 0) {  // badge
                holder.civHeadPic.setDrawableBottom_right(R.drawable.ic_badge_member_v);
            } else {
                holder.civHeadPic.setDrawableBottom_right(0);
            }

            // A new listener is attached on every bind, replacing the one from the row's previous
            // use. It captures the position i.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Users mUser = new Users();
                    // The album is looked up again by i at click time, so the Users object carries
                    // the owner id, avatar and name of whatever sits at that position then. It is
                    // passed to the activity under the key "user".
                    mUser.setUserId(list.get(i).getUserId());
                    mUser.setAvatar(list.get(i).getUser_avatar());
                    mUser.setNickname(list.get(i).getUser_name());
                    intent.putExtra("user", mUser);
                    intent.setClass(context, UserHomePageActivity.class);
                    context.startActivity(intent);
                }
            });

        }
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvContent;
        TextView tvCount;
        TextView tvName;
        CircleImageView civHeadPic;
        LinearLayout linearLayout;
    }
}
