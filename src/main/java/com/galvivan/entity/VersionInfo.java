/*
 * Holds the newest version's numeric code, name, update text and download address. Each value is
 * set through its own setter.
 */
package com.galvivan.entity;

/**
 * The newest app version with its description and download address.
 */
public class VersionInfo {

    private long versionCode;
    private String version;
    private String updateDesc;
    private String downloadUrl;

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the text stored by setUpdateDesc. The getter and setter use different names for the
     * same field.
     */
    public String getDescription() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
