/*
 * Serializable holder of one album category: name, id, cover, description and album count, with a
 * second set of shorter accessors over the same fields.
 */
package com.galvivan.bean;

import java.io.Serializable;

public class AlbumType implements Serializable {

    /**
     * 专辑类型
     */
    private String albumTypeName;
    /**
     * Boxed Long, so id and count stay null until set; unboxing a null from getAlbumTypeId, getId
     * or getAlbumCount into a long throws NullPointerException.
     */
    private Long albumTypeId;
    private String albumTypeCover;
    private String albumTypeDesc;
    private Long albumCount;//专辑总数

    public String getAlbumTypeName() {
        return albumTypeName;
    }

    public void setAlbumTypeName(String albumTypeName) {
        this.albumTypeName = albumTypeName;
    }

    public Long getAlbumTypeId() {
        return albumTypeId;
    }

    public void setAlbumTypeId(Long albumTypeId) {
        this.albumTypeId = albumTypeId;
    }

    public String getAlbumTypeCover() {
        return albumTypeCover;
    }

    public void setAlbumTypeCover(String albumTypeCover) {
        this.albumTypeCover = albumTypeCover;
    }

    public String getAlbumTypeDesc() {
        return albumTypeDesc;
    }

    public void setAlbumTypeDesc(String albumTypeDesc) {
        this.albumTypeDesc = albumTypeDesc;
    }

    public Long getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(Long albumCount) {
        this.albumCount = albumCount;
    }

    /**
     * Short names of the albumType* fields above.
     */
    public Long getId() {
        return albumTypeId;
    }

    public void setId(Long id) {
        this.albumTypeId = id;
    }

    /**
     * setName and setAlbumTypeName write the same field, so the last call wins.
     */
    public String getName() {
        return albumTypeName;
    }

    public void setName(String name) {
        this.albumTypeName = name;
    }

    /**
     * getCover and getCoverUrl both return albumTypeCover; there is no short cover setter, so only
     * setAlbumTypeCover writes it.
     */
    public String getCover() {
        return albumTypeCover;
    }

    public String getCoverUrl() {
        return albumTypeCover;
    }
}
