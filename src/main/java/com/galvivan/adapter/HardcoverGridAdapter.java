package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.RoundImageView;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 精装区的专辑格子 (itemview_hardcover_heavyfine): cover, a text, the price and the fine mark. The
 * subclass says where each comes from in its album bean. Taps are handled by the grid's own item
 * listener.
 */
abstract class HardcoverGridAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> albumList;

    HardcoverGridAdapter(Context context, List<T> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    /** The cover URL; null or empty keeps the default cover. */
    abstract String getCover(T album);

    abstract String getText(T album);

    abstract String getPriceText(T album);

    abstract boolean isFine(T album);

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
            holder.riv_icon = convertView.findViewById(R.id.riv_heavyfine_icon);
            holder.tv_desc = convertView.findViewById(R.id.tv_heavyfine_desc);
            holder.tv_price = convertView.findViewById(R.id.tv_heavyfine_price);
            holder.iv_fineicon = convertView.findViewById(R.id.iv_heavyfine_fineicon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T album = albumList.get(position);
        // The default cover is set first, so a recycled cell never shows the previous album's.
        holder.riv_icon.setImageResource(R.drawable.icon_public_voice_album);
        String cover = getCover(album);
        if (cover != null && cover.length() > 0) {
            ImageLoader.getInstance().displayImage(cover, holder.riv_icon);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.riv_icon);
        }
        holder.tv_desc.setText(getText(album));
        holder.tv_price.setText(getPriceText(album));
        holder.iv_fineicon.setVisibility(isFine(album) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        RoundImageView riv_icon;
        TextView tv_desc;
        TextView tv_price;
        ImageView iv_fineicon;
    }
}
