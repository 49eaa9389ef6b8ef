/*
 * Holds a tag's numeric id and name. getId and getName return the same fields as getTagId and
 * getTagName, and only setTagId and setTagName write them.
 */
package com.galvivan.entity;

/**
 * A live tag (the group a live belongs to).
 */
public class GroupItem {

    private long tagId;
    private String tagName;

    public long getTagId() {
        return tagId;
    }

    public long getId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
