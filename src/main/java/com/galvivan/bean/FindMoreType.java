/*
 * Holds one section of the find page as plain fields: a name, three numeric type codes, a special
 * flag and the album and audio lists it carries. Every member is a bare getter or setter with no
 * checks.
 */
package com.galvivan.bean;

import java.util.List;

/**
 * One section of the paid-content find page with its albums or voices.
 */
public class FindMoreType {

    /**
     * secType and section_type are separate fields; setting one leaves the other as it was.
     */
    private long secType;
    private String section_name;
    private long section_p_type;
    private long section_type;
    private boolean special;
    /**
     * Both lists are stored and returned by reference, not copied, and a list that was never set
     * reads back as null.
     */
    private List<Album> album;
    private List<Audio> audio;

    public long getSecType() {
        return secType;
    }

    public void setSecType(long secType) {
        this.secType = secType;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public long getSection_p_type() {
        return section_p_type;
    }

    public void setSection_p_type(long section_p_type) {
        this.section_p_type = section_p_type;
    }

    public long getSection_type() {
        return section_type;
    }

    public void setSection_type(long section_type) {
        this.section_type = section_type;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public List<Album> getAlbum() {
        return album;
    }

    public void setAlbum(List<Album> album) {
        this.album = album;
    }

    public List<Audio> getAudio() {
        return audio;
    }

    public void setAudio(List<Audio> audio) {
        this.audio = audio;
    }
}
