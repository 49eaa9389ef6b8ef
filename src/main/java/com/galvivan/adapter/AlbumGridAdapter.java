package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.RoundImageView;
import com.galvivan.entity.Album;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 精装区新品上架的专辑格子: cover, description and price. Taps are handled by the grid's own item
 * listener.
 */
public class AlbumGridAdapter extends BaseAdapter {

    private Context context;
    private List<Album> albumList;

    public AlbumGridAdapter(Context context, List<Album> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_hardcover_heavyfine, null);
            holder.riv_icon = (RoundImageView) convertView.findViewById(R.id.riv_heavyfine_icon);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_heavyfine_desc);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_heavyfine_price);
            // The fine mark belongs to the 重磅精装 section, not to new arrivals.
            convertView.findViewById(R.id.iv_heavyfine_fineicon).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Album album = albumList.get(position);
        // The default cover is set first, so a recycled cell never shows the previous album's.
        holder.riv_icon.setImageResource(R.drawable.icon_public_voice_album);
        if (album.getImageUrl() != null && album.getImageUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(album.getImageUrl(), holder.riv_icon);
        }
        holder.tv_desc.setText(album.getDescription());
        holder.tv_price.setText(album.getPrice() + "");
        return convertView;
    }

    class ViewHolder {
        RoundImageView riv_icon;
        TextView tv_desc;
        TextView tv_price;
    }
}
