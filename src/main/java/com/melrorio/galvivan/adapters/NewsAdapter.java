package com.melrorio.galvivan.adapters;

import android.content.Context;

import com.galvivan.bean.NewsComment;
import com.melrorio.galvivan.data.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the user's own news (NewsComment): who commented, on which voice, with the voice's
 * picture.
 */
public class NewsAdapter extends NewsRowAdapter {

    public NewsAdapter(ArrayList news, Context context, ImageLoader imageLoader) {
        super(context, news, imageLoader);
    }

    @Override
    String picture(Object item) {
        return ((NewsComment) item).getVoice_pic();
    }

    @Override
    void bind(ViewHolder holder, Object item) {
        NewsComment comment = (NewsComment) item;
        holder.nameView.setText(comment.getCommentor());
        holder.contentView.setText(comment.getVoiceName());
    }
}
