/*
 * Describes one reply under a comment: who wrote it (the from_ fields) and to whom (the to_
 * fields). It also holds its type, content, length and time, and the id in last_reply_id. The
 * accessors keep the snake_case field names, for example getFrom_uid and setTo_user_nickname, and
 * store values unchanged.
 */
package com.galvivan.bean;

/**
 * A reply to a voice comment.
 */
public class CommentReply {

    private long reply_id;
    private long comment_id;
    private long from_uid;
    private String from_user_avatar;
    private String from_user_nickname;
    private long from_user_level;
    private long to_uid;
    private String to_user_avatar;
    private long to_user_level;
    private String to_user_nickname;
    /**
     * type is a raw long whose values are not interpreted here; content is a String whatever the
     * type.
     */
    private long type;
    private String content;
    /**
     * reply_length is stored as given, with no unit applied in this class.
     */
    private long reply_length;
    /**
     * reply_time is kept as a String, not a number, so it is shown as received and cannot be
     * compared in order without parsing.
     */
    private String reply_time;
    /**
     * last_reply_id points to another reply by id and reads as 0 when never set.
     */
    private long last_reply_id;
    /**
     * is_replier is a plain boolean that defaults to false.
     */
    private boolean is_replier;

    public long getReply_id() {
        return reply_id;
    }

    public void setReply_id(long reply_id) {
        this.reply_id = reply_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public String getFrom_user_nickname() {
        return from_user_nickname;
    }

    public void setFrom_user_nickname(String from_user_nickname) {
        this.from_user_nickname = from_user_nickname;
    }

    public void setFrom_user_level(long from_user_level) {
        this.from_user_level = from_user_level;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public void setTo_user_avatar(String to_user_avatar) {
        this.to_user_avatar = to_user_avatar;
    }

    public void setTo_user_level(long to_user_level) {
        this.to_user_level = to_user_level;
    }

    public String getTo_user_nickname() {
        return to_user_nickname;
    }

    public void setTo_user_nickname(String to_user_nickname) {
        this.to_user_nickname = to_user_nickname;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReply_length(long reply_length) {
        this.reply_length = reply_length;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }

    public long getLast_reply_id() {
        return last_reply_id;
    }

    public void setLast_reply_id(long last_reply_id) {
        this.last_reply_id = last_reply_id;
    }

    public void setIs_replier(boolean is_replier) {
        this.is_replier = is_replier;
    }
}
