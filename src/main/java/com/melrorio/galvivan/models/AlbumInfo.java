package com.melrorio.galvivan.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder of the photo album chooser: its name, the picture shown as its cover, the
 * paths of its pictures and how many pictures it holds.
 */
public class AlbumInfo {

    private String name;
    private String coverPath;
    private List<String> picturePaths = new ArrayList<String>();
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<String> getPicturePaths() {
        return picturePaths;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
