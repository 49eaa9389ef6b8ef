package com.galvivan.model;

import java.io.Serializable;

/**
 * A picture the picture viewer shows: a path, or a resource id for built-in pictures (type says
 * which).
 */
public class Picture implements Serializable {

    private int type;
    private String path;
    private int resId;

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public int getResId() {
        return resId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
