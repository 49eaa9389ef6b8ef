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
}
