/*
 * Summary row for a topic list: id, picture, description, name and a hot-topic flag, without the
 * counts or audio list of the fuller topic details object. It is Serializable and holds only a
 * long, Strings and a boolean, so it serializes with no extra requirements.
 */
package com.galvivan.bean;

import java.io.Serializable;

public class TopicList implements Serializable {

    private long topic_id;            //话题ID
    private String topic_pic;          //话题图片
    private String topic_describe;      //话题描述
    private String topic_name;         //话题名字
    /**
     * Defaults to false, so a topic counts as not hot until setHeatStatus(true) is called.
     */
    private boolean heatStatus;   //是否热门话题

    public boolean isHeatStatus() {
        return heatStatus;
    }

    public void setHeatStatus(boolean heatStatus) {
        this.heatStatus = heatStatus;
    }

    public long getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(long topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_pic() {
        return topic_pic;
    }

    public void setTopic_pic(String topic_pic) {
        this.topic_pic = topic_pic;
    }

    public String getTopic_describe() {
        return topic_describe;
    }

    public void setTopic_describe(String topic_describe) {
        this.topic_describe = topic_describe;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }


}
