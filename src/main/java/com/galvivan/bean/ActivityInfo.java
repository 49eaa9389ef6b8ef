/*
 * Holds one campaign's data as plain fields filled by setters, several of which write the same
 * field under different names, so whichever alias a caller writes last wins. Reads go through
 * aliases too: getId and getActivityId both return activityId, and getName and getTitle both
 * return activityName. The class is marked Serializable and no setter checks or converts its
 * input.
 */
package com.galvivan.bean;

import com.galvivan.entity.AudioItem;

import java.io.Serializable;
import java.util.List;

/**
 * A campaign (activity) as its list and detail pages show it. The names callers use for the same
 * value (id/activityId, name/title/activityName, picUrl/imageUrl/pictureUrl) read and write one
 * field.
 */
public class ActivityInfo implements Serializable {

    /**
     * A long that reads as 0 until setId or setActivityId stores a value.
     */
    private long activityId;
    private String activityName;
    private String activityDesc;
    private String activityBrief;
    private String activityPic;
    private long activityType;
    /**
     * startTime and endTime are stored as given; this class fixes no unit for them.
     */
    private long startTime;
    private long endTime;
    /**
     * Only setEnded writes ended, and isEnded and isExpired both read it; nothing here compares
     * startTime or endTime with the clock to derive it.
     */
    private boolean ended;
    private long status;
    private String participationWay;
    private String awards;
    private String activityFlow;
    private long voiceUplStatus;
    private long voteStatus;
    /**
     * The list reference is stored as given, so a null list stays null.
     */
    private List<AudioItem> awardList;

    public long getActivityId() {
        return activityId;
    }

    public long getId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public void setId(long activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return activityName;
    }

    public String getTitle() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setName(String activityName) {
        this.activityName = activityName;
    }

    public String getDescription() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    /**
     * setBrief writes activityDesc, not activityBrief, so getDescription returns whatever setBrief
     * or setActivityDesc stored last; only setActivityBrief writes activityBrief.
     */
    public void setBrief(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public void setActivityBrief(String activityBrief) {
        this.activityBrief = activityBrief;
    }

    public String getImageUrl() {
        return activityPic;
    }

    public String getPictureUrl() {
        return activityPic;
    }

    public void setActivityPic(String activityPic) {
        this.activityPic = activityPic;
    }

    public void setPicUrl(String activityPic) {
        this.activityPic = activityPic;
    }

    public void setActivityType(long activityType) {
        this.activityType = activityType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isExpired() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public long getStatus() {
        return status;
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

    public void setVoiceUplStatus(long voiceUplStatus) {
        this.voiceUplStatus = voiceUplStatus;
    }

    public void setVoteStatus(long voteStatus) {
        this.voteStatus = voteStatus;
    }

    public void setAwardList(List<AudioItem> awardList) {
        this.awardList = awardList;
    }
}
