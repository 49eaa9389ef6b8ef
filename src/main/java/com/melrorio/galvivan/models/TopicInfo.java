package com.melrorio.galvivan.models;

import java.io.Serializable;

/**
 * A topic a voice is published under; the publish screen takes its name as the first topic.
 */
public class TopicInfo implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
