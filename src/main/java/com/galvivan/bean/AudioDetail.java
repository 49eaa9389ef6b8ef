package com.galvivan.bean;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The play page's flags for one voice: whether it may be forwarded, whether the viewer liked it,
 * owns it and follows its author; the author and the circles the voice was posted to.
 */
public class AudioDetail implements Serializable {

    private int forwardFlag;
    private int laudState;
    private int ownerFlag;
    private int followState;
    private UserInfo author;
    private AudioItem voice;
    private List<GroupInfo> circles = new ArrayList<GroupInfo>();

    public int getForwardFlag() {
        return forwardFlag;
    }

    public void setForwardFlag(int forwardFlag) {
        this.forwardFlag = forwardFlag;
    }

    public int getLaudState() {
        return laudState;
    }

    public void setLaudState(int laudState) {
        this.laudState = laudState;
    }

    public int getOwnerFlag() {
        return ownerFlag;
    }

    public void setOwnerFlag(int ownerFlag) {
        this.ownerFlag = ownerFlag;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public List<GroupInfo> getCircles() {
        return circles;
    }

    /** The voice these flags are about. */
    public AudioItem getVoice() {
        return voice;
    }

    public void setVoice(AudioItem voice) {
        this.voice = voice;
    }
}
