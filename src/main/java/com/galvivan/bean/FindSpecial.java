/*
 * Pairs a named, identified special with its album list info. The list info starts as an empty
 * Album_list_info instead of null, so callers can read it at once.
 */
package com.galvivan.bean;

import java.util.ArrayList;
import java.util.List;

public class FindSpecial {
    private String name;
    private long id;
    private Album_list_info album_list_info = new Album_list_info();

    public Album_list_info getAlbum_list_info() {
        return album_list_info;
    }

    public void setAlbum_list_info(Album_list_info album_list_info) {
        this.album_list_info = album_list_info;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * An inner, non-static class, so each instance needs an enclosing FindSpecial to be created.
     * total_count is stored apart from mlist and is not computed from its size.
     */
    public class Album_list_info {

        private int total_count;
        private List<SpecialDesc> mlist = new ArrayList<>();

        public List<SpecialDesc> getMlist() {
            return mlist;
        }

        public void setMlist(List<SpecialDesc> mlist) {
            this.mlist = mlist;
        }

        public int getTotal_count() {
            return total_count;
        }

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }
    }

}
