/*
 * Holds one recommended app's display and download data as strings plus an int progress, with one
 * getter and one setter per field and no logic between them. The snake_case accessor names mirror
 * the field names. app_size and app_version are strings, so they are kept as received and are not
 * compared or computed here.
 */
package com.galvivan.bean;

/**
 * A recommended app as the recommendation list shows it.
 */
public class AppRecommend {

    private String app_name;
    private String app_size;
    private String app_version;
    private String app_package_name;
    private String app_logo;
    /**
     * download_url and app_package_name are stored as given; nothing here checks that they are
     * non-null or well formed.
     */
    private String download_url;
    private String app_brief_desc;
    /**
     * The only numeric field; it starts at 0 and any int is accepted, since no range is enforced.
     */
    private int app_progress;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_package_name() {
        return app_package_name;
    }

    public void setApp_package_name(String app_package_name) {
        this.app_package_name = app_package_name;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public void setApp_logo(String app_logo) {
        this.app_logo = app_logo;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getApp_brief_desc() {
        return app_brief_desc;
    }

    public void setApp_brief_desc(String app_brief_desc) {
        this.app_brief_desc = app_brief_desc;
    }

    public int getApp_progress() {
        return app_progress;
    }

    public void setApp_progress(int app_progress) {
        this.app_progress = app_progress;
    }
}
