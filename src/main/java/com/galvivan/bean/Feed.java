/*
 * Holds one section: its type and parent type, its name, a special flag, and two lists, one of
 * albums and one of voices. Each of these values except the parent type and the flag has two
 * setter names that write one field (setSectionType and setSecType, setSectionName and setSecName,
 * setAlbums and setAlbumList, setAudios and setAudioList). The getters use the short forms
 * getType, getParentType and getName.
 */
package com.galvivan.bean;

import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;

import java.util.List;

/**
 * One section of the find and home pages: its name, types and the albums or voices it lists.
 */
public class Feed {

    private long sectionType;
    private long sectionParentType;
    private String sectionName;
    /**
     * special defaults to false.
     */
    private boolean special;
    /**
     * Both lists are stored by reference and default to null, so a section filled without albums
     * or voices returns null from its getter.
     */
    private List<Album> albums;
    private List<AudioItem> audios;

    public long getType() {
        return sectionType;
    }

    public void setSectionType(long sectionType) {
        this.sectionType = sectionType;
    }

    public void setSecType(long sectionType) {
        this.sectionType = sectionType;
    }

    public long getParentType() {
        return sectionParentType;
    }

    public void setSectionParentType(long sectionParentType) {
        this.sectionParentType = sectionParentType;
    }

    public String getName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSecName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public void setAlbumList(List<Album> albums) {
        this.albums = albums;
    }

    public List<AudioItem> getAudios() {
        return audios;
    }

    public void setAudios(List<AudioItem> audios) {
        this.audios = audios;
    }

    public void setAudioList(List<AudioItem> audios) {
        this.audios = audios;
    }
}
