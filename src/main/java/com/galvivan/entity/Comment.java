/*
 * Holds one comment and its replies, and turns a server comment list into these objects.
 * parseComments walks each ObjComment, copies its boxed fields with null read as zero, formats the
 * time, passes avatars through AppConfig.getImageUrl and builds a ReplyInfo for every reply.
 * getUser then lifts the commenter into a Users object. Several getters and setters share each
 * field, so a value set through one name is read through any of its aliases.
 */
package com.galvivan.entity;

import Jjd.messagePush.vo.voice.resp.CommentListResp;
import com.galvivan.bean.Users;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A comment on an album or a live broadcast, with its replies. The names callers use for the same
 * value (id/commentId, content/comment, avatar/avatarUrl/headUrl, nickname/userName,
 * time/commentTime) read and write one field.
 */
public class Comment implements Serializable {

    /**
     * Also returned by getId; parseComments stores 0 when the server sends no id.
     */
    private long commentId;
    private long userId;
    private String nickname;
    /**
     * When filled by parseComments, holds the address returned by AppConfig.getImageUrl;
     * getAvatarUrl and getHeadUrl both return it.
     */
    private String avatar;
    /**
     * Read back by getBadge and getBadgeType, written by setLevel or setUserLevel.
     */
    private long level;
    /**
     * authState, permission and state have getters but no setters here, and parseComments leaves
     * them at 0.
     */
    private long authState;
    private long permission;
    private int newFlag;
    private String content;
    private String commentTime;
    private long replyCount;
    /**
     * Never null after parseComments, which gives each comment its own list even when the server
     * sends no reply block.
     */
    private List<ReplyInfo> replies;
    /**
     * Index of the selected reply; four setters write it (setReplyIndex, setSelectedPosition,
     * setSelectedReply, replyAt) and two getters read it.
     */
    private int replyIndex;
    /**
     * 1 when the current user wrote the comment, else 0; parseComments sets 1 only for
     * commenterState equal to TRUE, so a null state counts as not mine.
     */
    private int mine;
    private long state;
    /**
     * 1 or 0, copied from the hot argument of parseComments to every comment of that call.
     */
    private long hot;
    /**
     * Filled from the server's commentType and read by getContentType and getCommentType; duration
     * beside it comes from commentLength.
     */
    private long contentType;
    private long duration;

    public long getId() {
        return commentId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserName(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUrl(String avatar) {
        this.avatar = avatar;
    }

    public long getBadge() {
        return level;
    }

    public long getBadgeType() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setUserLevel(long level) {
        this.level = level;
    }

    public long getAuthState() {
        return authState;
    }

    public long getPermission() {
        return permission;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setComment(String content) {
        this.content = content;
    }

    public String getTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public List<ReplyInfo> getReplies() {
        return replies;
    }

    public void setReplies(List<ReplyInfo> replies) {
        this.replies = replies;
    }

    public int getReplyIndex() {
        return replyIndex;
    }

    public int getSelectedPosition() {
        return replyIndex;
    }

    public void setReplyIndex(int replyIndex) {
        this.replyIndex = replyIndex;
    }

    public void setSelectedPosition(int replyIndex) {
        this.replyIndex = replyIndex;
    }

    public void setSelectedReply(int replyIndex) {
        this.replyIndex = replyIndex;
    }

    public void replyAt(int replyIndex) {
        this.replyIndex = replyIndex;
    }

    public int getSelfFlag() {
        return mine;
    }

    public int getIsOwner() {
        return mine;
    }

    public void setMine(int mine) {
        this.mine = mine;
    }

    public void setIsSelf(int mine) {
        this.mine = mine;
    }

    public long getState() {
        return state;
    }

    public long getHot() {
        return hot;
    }

    public long getHotFlag() {
        return hot;
    }

    public long getIsHot() {
        return hot;
    }

    public long getContentType() {
        return contentType;
    }

    public long getCommentType() {
        return contentType;
    }

    public void setCommentType(long contentType) {
        this.contentType = contentType;
    }

    public long getDuration() {
        return duration;
    }

    public long getVoiceLength() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The comments of a comment-list reply, with their replies; hot marks them as hot comments.
     */
    public LinkedList<Comment> parseComments(List<CommentListResp.ObjComment> objComments, boolean hot) {
        // A fresh list each call; objComments must be non-null, an empty input gives an empty
        // result, and output order follows the input.
        LinkedList<Comment> comments = new LinkedList<Comment>();
        for (CommentListResp.ObjComment obj : objComments) {
            Comment c = new Comment();
            // Each boxed id or count maps null to 0, so an ObjComment with commentId null and
            // commenterState null, parsed with hot true, yields commentId 0, mine 0 and hot 1.
            c.commentId = obj.commentId == null ? 0 : obj.commentId;
            c.userId = obj.userId == null ? 0 : obj.userId;
            c.nickname = obj.nickname;
            c.avatar = AppConfig.getImageUrl(obj.avatar);
            c.level = obj.level == null ? 0 : obj.level;
            c.contentType = obj.commentType == null ? 0 : obj.commentType;
            c.content = obj.comment;
            c.duration = obj.commentLength == null ? 0 : obj.commentLength;
            // A missing time stays null instead of being formatted.
            c.commentTime = obj.commentTime == null ? null : TimeUtil.formatTime(obj.commentTime);
            c.mine = Boolean.TRUE.equals(obj.commenterState) ? 1 : 0;
            c.hot = hot ? 1 : 0;
            c.replies = new ArrayList<ReplyInfo>();
            if (obj.objCommentReply != null) {
                // replyCount is the server's total, which need not equal the number of replies
                // built below.
                c.replyCount = obj.objCommentReply.totalCount == null ? 0 : obj.objCommentReply.totalCount;
                for (CommentListResp.ObjReply r : obj.objCommentReply.objReply) {
                    ReplyInfo reply = new ReplyInfo();
                    reply.setReplyId(r.replyId == null ? 0 : r.replyId);
                    reply.setCommentId(r.commentId == null ? 0 : r.commentId);
                    reply.setFromUserId(r.fromUserId == null ? 0 : r.fromUserId);
                    reply.setFromNickname(r.fromNickname);
                    reply.setFromAvatar(AppConfig.getImageUrl(r.fromAvatar));
                    reply.setFromLevel(r.fromLevel == null ? 0 : r.fromLevel);
                    reply.setToUserId(r.toUserId == null ? 0 : r.toUserId);
                    reply.setToNickname(r.toNickname);
                    reply.setToAvatar(AppConfig.getImageUrl(r.toAvatar));
                    reply.setToLevel(r.toLevel == null ? 0 : r.toLevel);
                    reply.setReplyType(r.replyType == null ? 0 : r.replyType);
                    reply.setContent(r.replyContent);
                    reply.setReplyTime(r.replyTime == null ? null : TimeUtil.formatTime(r.replyTime));
                    reply.setLastReplyId(r.lastReplyId == null ? 0 : r.lastReplyId);
                    // replierState equal to TRUE marks the reply as the user's own; null or FALSE
                    // does not.
                    reply.setOwn(Boolean.TRUE.equals(r.replierState));
                    c.replies.add(reply);
                }
            }
            comments.add(c);
        }
        return comments;
    }

    /**
     * The commenter as the user pages take it.
     */
    public Users getUser(Comment comment) {
        // Reads the comment passed in, not this instance, copying its user id, nickname and avatar
        // into a new Users.
        Users user = new Users();
        user.setUserId(comment.userId);
        user.setNickname(comment.nickname);
        user.setAvatar(comment.avatar);
        return user;
    }
}
