/*
 * Holds one topic's id, name, description, picture and hot flag. getName and getTitle both return
 * topicName, getPictureUrl and getPicUrl both return topicPic, and isHot returns heatStatus.
 */
package com.galvivan.entity;

import java.io.Serializable;

/**
 * A popular topic as the home page lists it.
 */
public class Notice implements Serializable {

    private long topicId;
    private String topicName;
    private String topicDesc;
    private String topicPic;
    /**
     * Only isHot reads this flag. It is false until setHeatStatus(true) runs.
     */
    private boolean heatStatus;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getName() {
        return topicName;
    }

    public String getTitle() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getDescription() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public String getPictureUrl() {
        return topicPic;
    }

    public String getPicUrl() {
        return topicPic;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public boolean isHot() {
        return heatStatus;
    }

    public void setHeatStatus(boolean heatStatus) {
        this.heatStatus = heatStatus;
    }
}
