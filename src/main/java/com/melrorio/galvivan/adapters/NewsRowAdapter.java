/*
 * Shares row inflation, view lookup and picture loading among the news adapters, leaving
 * subclasses to say where an item's picture lives and which texts it fills. getView builds or
 * recycles the row and resets its picture. It then calls picture(item) and bind(holder, item), in
 * that order, for each position.
 */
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

import java.util.ArrayList;

/**
 * Base of the news lists drawn as itemview_userslist rows: the row's picture is the default head
 * until picture(item) loads, and bind fills the row's texts.
 */
abstract class NewsRowAdapter extends BaseAdapter {
    private Context context;
    /**
     * Untyped so one base serves different item types; subclasses cast each item in picture and
     * bind.
     */
    private ArrayList news;
    private ImageLoader imageLoader;

    NewsRowAdapter(Context context, ArrayList news, ImageLoader imageLoader) {
        this.context = context;
        this.news = news;
        this.imageLoader = imageLoader;
    }

    /** The address of the item's picture, or null or empty for none. */
    abstract String picture(Object item);

    /** Fills the row's texts from the item. */
    abstract void bind(ViewHolder holder, Object item);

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
            holder.pictureView = convertView.findViewById(R.id.iv_userhead);
            holder.nameView = convertView.findViewById(R.id.tv_username);
            holder.contentView = convertView.findViewById(R.id.tv_usersign);
            holder.timeView = convertView.findViewById(R.id.tv_topicaction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object item = news.get(position);
        // Reset before loading, so a recycled row shows the default head when the new item's
        // picture is null or empty.
        imageLoader.display(R.drawable.ic_public_mr_headpicture, holder.pictureView, false);
        String picture = picture(item);
        if (picture != null && picture.length() > 0) {
            imageLoader.displayImage(picture, holder.pictureView, false, true, false);
        }
        // The same holder comes back on each recycle, so bind must set every text it uses for each
        // item.
        bind(holder, item);
        return convertView;
    }

    /**
     * Static so subclasses can name it in bind; contentView is the row's signature text and
     * timeView its tv_topicaction text.
     */
    static class ViewHolder {
        ImageView pictureView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
    }
}
