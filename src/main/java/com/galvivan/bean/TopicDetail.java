/*
 * Gathers a topic's name, description, picture, creation time, total and discuss counts and its
 * AudioItem voices; it is filled only through setters, which store each value unchanged.
 */
package com.galvivan.bean;

import com.galvivan.entity.AudioItem;

import java.util.List;

/**
 * A topic with its counts and voices.
 */
public class TopicDetail {

    private String topicName;
    private String topicDesc;
    private String topicPic;
    private long createTime;
    private long totalCount;
    private long discussCount;
    /**
     * The voices list is held by reference, not copied, so the caller's later edits to it show
     * through.
     */
    private List<AudioItem> voices;

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setDiscussCount(long discussCount) {
        this.discussCount = discussCount;
    }

    public void setVoices(List<AudioItem> voices) {
        this.voices = voices;
    }
}
