package com.galvivan.adapter;

import android.content.Context;

import com.galvivan.entity.Album;

import java.util.List;

/**
 * 精装区新品上架的专辑格子: cover, name and price. Taps are handled by the grid's own item
 * listener.
 */
public class AlbumGridAdapter extends HardcoverGridAdapter<Album> {

    public AlbumGridAdapter(Context context, List<Album> albumList) {
        super(context, albumList);
    }

    @Override
    String getCover(Album album) {
        return album.getImageUrl();
    }

    @Override
    String getText(Album album) {
        return album.getName();
    }

    @Override
    String getPriceText(Album album) {
        return album.getPrice() + "";
    }

    /**
     * The fine mark belongs to the 重磅精装 section, not to new arrivals.
     */
    @Override
    boolean isFine(Album album) {
        return false;
    }
}
