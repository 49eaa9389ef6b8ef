package com.galvivan.adapter;

import android.content.Context;

import com.galvivan.bean.Album;

import java.util.List;

/**
 * 精装区新品上架的专辑格子: cover, name, price, and the fine mark for fine albums. Taps are handled by
 * the grid's own item listener.
 */
public class FindPageHardcoverAdapter extends HardcoverGridAdapter<Album> {

    public FindPageHardcoverAdapter(Context context, List<Album> albumList) {
        super(context, albumList);
    }

    @Override
    String getCover(Album album) {
        return album.getAlbum_cover();
    }

    @Override
    String getText(Album album) {
        return album.getAlbum_name();
    }

    @Override
    String getPriceText(Album album) {
        return "¥" + album.getAlbumPrice();
    }

    @Override
    boolean isFine(Album album) {
        return album.isFine();
    }
}
