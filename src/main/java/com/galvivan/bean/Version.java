/*
 * Holds the newest version the server reports: a numeric version code, a version string, an update
 * description and a download URL, each set through its own setter with no checks.
 */
package com.galvivan.bean;

/**
 * The newest app version as the server reports it.
 */
public class Version {

    private long ver_code;
    private String ver;
    private String update_desc;
    private String update_url;

    public void setVer_code(long ver_code) {
        this.ver_code = ver_code;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setUpdate_desc(String update_desc) {
        this.update_desc = update_desc;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }
}
