/*
 * Holds a tag group's name and its list of tag strings; getLabels returns the stored list itself,
 * so changes made to that list show in this object.
 */
package com.galvivan.entity;

import java.util.List;

/**
 * A label group of the device's voice library.
 */
public class DeviceTag {

    private String tagGroupName;
    private List<String> tag;

    public void setTagGroupName(String tagGroupName) {
        this.tagGroupName = tagGroupName;
    }

    public void setName(String tagGroupName) {
        this.tagGroupName = tagGroupName;
    }

    public List<String> getLabels() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }
}
