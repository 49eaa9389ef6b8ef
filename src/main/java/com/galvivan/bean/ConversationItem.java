/*
 * Holds one conversation's row data: the other participant's uid, an index id, their nickname and
 * avatar, and an authentication value. It also holds the latest content and time and the unread
 * count. It also keeps the SlideItemView bound to the row, so the list can reach that view from
 * the data item.
 */
package com.galvivan.bean;

import com.galvivan.customview.SlideItemView;

/**
 * One private-letter conversation in the message list.
 */
public class ConversationItem {

    /**
     * participantUid is an int while indexId and authentication are longs, so a uid above
     * Integer.MAX_VALUE cannot be held here.
     */
    private int participantUid;
    private long indexId;
    private String nickname;
    private String avatar;
    private long authentication;
    private String content;
    /**
     * time is a preformatted String, shown as received.
     */
    private String time;
    /**
     * unreadCount accepts any int; nothing here keeps it at or above 0.
     */
    private int unreadCount;
    /**
     * The view reference lives on the data object; if a row view is reused for another item, this
     * item keeps pointing at it until setSlideView is called again.
     */
    private SlideItemView slideView;

    public int getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(int participantUid) {
        this.participantUid = participantUid;
    }

    public long getIndexId() {
        return indexId;
    }

    public void setIndexId(long indexId) {
        this.indexId = indexId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getAuthentication() {
        return authentication;
    }

    public void setAuthentication(long authentication) {
        this.authentication = authentication;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public SlideItemView getSlideView() {
        return slideView;
    }

    public void setSlideView(SlideItemView slideView) {
        this.slideView = slideView;
    }
}
