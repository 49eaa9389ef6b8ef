/*
 * Pairs a dissertation's id and name with an AlbumGroup that is created with the object and has no
 * setter. getAlbumGroup therefore never returns null, and callers add albums by changing the list
 * it returns.
 */
package com.galvivan.bean;

import com.galvivan.entity.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A dissertation (topic) with its group of albums.
 */
public class DissertationItem {

    private long dissertationId;
    private String dissertationName;
    /**
     * Created eagerly, so getAlbumGroup().getAlbums() can be called on a fresh item without a null
     * check.
     */
    private AlbumGroup albumGroup = new AlbumGroup();

    public long getDissertationId() {
        return dissertationId;
    }

    public void setDissertationId(long dissertationId) {
        this.dissertationId = dissertationId;
    }

    public String getDissertationName() {
        return dissertationName;
    }

    public void setDissertationName(String dissertationName) {
        this.dissertationName = dissertationName;
    }

    public AlbumGroup getAlbumGroup() {
        return albumGroup;
    }

    /**
     * The albums of a dissertation; the list is never null.
     */
    public static class AlbumGroup {
        /**
         * The list is handed out directly, so a caller's additions and removals change this group.
         */
        private List<AlbumItem> albums = new ArrayList<AlbumItem>();

        public List<AlbumItem> getAlbums() {
            return albums;
        }
    }
}
