/*
 * A plain holder for one recommended app's name, size, version, package name, logo and download
 * URLs and short description, all kept as strings.
 */
package com.galvivan.entity;

/**
 * A recommended app.
 */
public class AppInfo {

    private String name;
    /**
     * Size is kept as the text it was given, so nothing here parses or formats it.
     */
    private String size;
    private String version;
    private String packageName;
    private String logoUrl;
    private String downloadUrl;
    private String briefDesc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the same field as setName, so either name can fill the app name.
     */
    public void setAppName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    /**
     * getVersion and getVersionName return one field, and setVersion and setVersionName both write
     * it, so the last setter called decides both getters.
     */
    public String getVersionName() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionName(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getBriefDesc() {
        return briefDesc;
    }

    public void setBriefDesc(String briefDesc) {
        this.briefDesc = briefDesc;
    }
}
