package com.galvivan.bean;

/**
 * A notice about the owner (comment, like, ...) as the notice list shows it.
 */
public class MineNotice {

    private String content;
    private long createTime;
    private long readState;
    private String fromNickname;
    private long noticeType;

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getReadState() {
        return readState;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public long getNoticeType() {
        return noticeType;
    }
}
