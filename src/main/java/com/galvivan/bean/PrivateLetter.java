package com.galvivan.bean;

/**
 * A conversation row of the news page.
 */
public class PrivateLetter {

    private long id;
    private long userId;
    private String nickname;
    private String avatar;
    private long level;
    private String message;
    private long message_type;
    private long last_update_time;
    private long unread_message_number;

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_type(long message_type) {
        this.message_type = message_type;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public void setUnread_message_number(long unread_message_number) {
        this.unread_message_number = unread_message_number;
    }

    /**
     * The older letter list's names for the same values: the index id is the conversation id, the
     * user name the nickname, the head the avatar, the content the last message (type 0 text) and
     * the time the last update in seconds. The row view is the list row showing this letter.
     */
    private com.galvivan.customview.SlideItemView slideView;

    public int getIndexId() {
        return (int) id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return nickname;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public int getContentType() {
        return (int) message_type;
    }

    public String getContent() {
        return message;
    }

    public long getTime() {
        return last_update_time;
    }

    public int getUnreadCount() {
        return (int) unread_message_number;
    }

    public void setUnreadCount(int unreadCount) {
        this.unread_message_number = unreadCount;
    }

    public com.galvivan.customview.SlideItemView getSlideView() {
        return slideView;
    }

    public void setSlideView(com.galvivan.customview.SlideItemView slideView) {
        this.slideView = slideView;
    }
}
