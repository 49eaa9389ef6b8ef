/*
 * Carries one square campaign: its id, texts, type, voice picture, times, an overdue flag and its
 * audio list, plus author, detail page, related topic and group fields. Setters store values as
 * given, and isOverdue returns the stored flag rather than working it out from endTime, so whoever
 * fills the object must set it. As a Serializable, an instance can be written with Java
 * serialization only if the list and each Audio in it can be too.
 */
package com.galvivan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A campaign of the square (the "say" activities) with its voices.
 */
public class Square implements Serializable {

    private long activityId;
    private String activityName;
    private String activityDesc;
    private String activityBrief;
    private long activityType;
    private String voicePic;
    private String participationWay;
    private String awards;
    private String activityFlow;
    /**
     * Start and end are raw longs; nothing here converts them or compares them with the current
     * time.
     */
    private long startTime;
    private long endTime;
    private boolean overdue;
    /**
     * The list reference is kept as passed, so later changes the caller makes to that list show up
     * here.
     */
    private List<Audio> audios;
    // As the older square screens send them: the author, detail page, related topics and group.
    private long userId;
    private String detailUrl;
    private String relTopic;
    private long relGroupId;

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getActivityBrief() {
        return activityBrief;
    }

    public void setActivityBrief(String activityBrief) {
        this.activityBrief = activityBrief;
    }

    public void setActivityType(long activityType) {
        this.activityType = activityType;
    }

    public String getVoicePic() {
        return voicePic;
    }

    public void setVoicePic(String voicePic) {
        this.voicePic = voicePic;
    }

    public void setParticipationWay(String participationWay) {
        this.participationWay = participationWay;
    }

    public void setAwards(String awards) {
        this.awards = awards;
    }

    public void setActivityFlow(String activityFlow) {
        this.activityFlow = activityFlow;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public void setAudios(List<Audio> audios) {
        this.audios = audios;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setRelTopic(String relTopic) {
        this.relTopic = relTopic;
    }

    /** The related topics' names, separated by commas. */
    public String getTopicNames() {
        // Hands back whatever setRelTopic stored, unsplit, and null if it was never set.
        return relTopic;
    }

    public void setRelGroupId(long relGroupId) {
        this.relGroupId = relGroupId;
    }
}
