/*
 * Holds one collected voice as its setters fill it: ids, name, text, one address plus a list of
 * addresses, the create and collect times and a type code.
 */
package com.galvivan.entity;

import java.util.List;

/**
 * A collected voice of a device group.
 */
public class VoiceItem {

    private long id;
    private long userId;
    private String name;
    private String content;
    private long createTime;
    private String voiceUrl;
    /**
     * setVoiceUrlList stores the caller's list object itself, so later changes the caller makes to
     * that list show through here.
     */
    private List<String> voiceUrlList;
    private long collectTime;
    private long type;

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public void setVoiceUrlList(List<String> voiceUrlList) {
        this.voiceUrlList = voiceUrlList;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public void setType(long type) {
        this.type = type;
    }
}
