/*
 * Wraps an optional Album with a view-kind flag from 0 to 4, checked in the constructors, plus a
 * mutable isAdded mark.
 */
package com.galvivan.bean;

public class AlbumAdapterItem {
    public static final int ALBUM_HEAD = 0;
    public static final int ALBUM_ITEM_MINE = 1;
    public static final int ALBUM_ITEM_RECOMMENDED = 2;
    public static final int ALBUM_ITEM_MINE_HEAD = 3;
    public static final int ALBUM_EMPTY = 4;
    public boolean isAdded = false;
    private Album album;
    public final int flag;

    public AlbumAdapterItem(int flag) throws IllegalFalgExeption{
        if (flag<0 || flag>4){
            throw new IllegalFalgExeption();
        }
        this.flag=flag;
    }

    /**
     * Rejects 0 (ALBUM_HEAD), so a head item can't get an album here, only through setAlbum; for
     * example flag 2 passes, while flag 0 or 5 throws.
     */
    public AlbumAdapterItem(int flag, Album album) throws IllegalFalgExeption{
        if (flag<1||flag>4){
            throw new IllegalFalgExeption();
        }
        this.flag=flag;
        this.album=album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public Album getAlbum() {
        return album;
    }

}
