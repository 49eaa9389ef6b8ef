package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivan.bean.NewsComment;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the user's own news (NewsComment): who commented, on which voice, with the voice's
 * picture.
 */
public class NewsAdapter extends BaseAdapter {
    private ArrayList news;
    private Context context;
    private ImageLoader imageLoader;

    public NewsAdapter(ArrayList news, Context context, ImageLoader imageLoader) {
        this.news = news;
        this.context = context;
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
            holder.pictureView = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.commentorView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.voiceNameView = (TextView) convertView.findViewById(R.id.tv_usersign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsComment comment = (NewsComment) news.get(position);
        imageLoader.display(R.drawable.ic_public_mr_headpicture, holder.pictureView, false);
        if (comment.getVoice_pic() != null && comment.getVoice_pic().length() > 0) {
            imageLoader.displayImage(comment.getVoice_pic(), holder.pictureView, false, true, false);
        }
        holder.commentorView.setText(comment.getCommentor());
        holder.voiceNameView.setText(comment.getVoiceName());
        return convertView;
    }

    class ViewHolder {
        ImageView pictureView;
        TextView commentorView;
        TextView voiceNameView;
    }
}
