/*
 * Carries one comment on a voice: its author, the voice it belongs to, counters, and a list of
 * replies as CommentReply objects. getCommentList turns a server response list of
 * CommentListResp.ObjComment into a LinkedList of these beans, formatting picture addresses
 * through BasicUtil and times through TimeUtils on the way. getUser builds a small Users from the
 * comment passed in. The other members are plain accessors, and several are named differently from
 * the field they touch.
 */
package com.galvivan.bean;

import Jjd.messagePush.vo.voice.resp.CommentListResp;

import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("serial")
public class Comment implements Serializable {
    private long user_id;
    private String nickname;
    private String avatar;
    private long level;
    private long voice_id;
    private String voice_name;
    private int voice_length;
    private String voice_path;
    /**
     * Read and written through getCreateTime and setCreateTime, not through a name that matches
     * the field.
     */
    private String rf_time;
    /**
     * Exposed as getForwardUserId and setForwardUserId.
     */
    private long rf_user_id;
    private int comment_count;
    private int forward_count;
    /**
     * Its setter is setLikeStateCount, so a search for setLikeCount finds nothing.
     */
    private int like_count;
    private int play_count;
    private String c_nickname;
    private String comment_time;
    private long comment_id;
    private String name;
    private String userName;
    private long comment_type;
    private String comment_content;
    private long comment_length;
    /**
     * getCommentList stores 1 or 0 here, from the boolean commenterState of the response.
     */
    private int is_commenter;
    /**
     * Taken from the response's totalCount, separately from replayList, so the two can differ. It
     * stays 0 when the response has no reply block.
     */
    private long replayCount;
    private List<CommentReply> replayList;
    private int selectReplaySx;
    private int flagType;
    /**
     * getCommentList sets this to 1 only when replies exist and the caller asked for the hot
     * marker; otherwise it stays 0.
     */
    private int hotState;
    private List<String> voicePic;

    /**
     * Playback flag kept on the bean itself. It starts false, and getCommentList does not fill it.
     */
    private boolean isPlaying = false;

    public int getFlagType() {
        return flagType;
    }

    public void setFlagType(int flagType) {
        this.flagType = flagType;
    }

    /**
     * Reads from the argument, not from this object, so it can be called on any Comment instance.
     * Only the id, nickname and avatar are copied into the new Users.
     */
    public Users getUser(Comment item) {

        Users usersInfo = new Users();
        usersInfo.setUserId(item.getUserId());
        usersInfo.setNickname(item.getNickname());
        usersInfo.setAvatar(item.getAvatar());

        return usersInfo;


    }

    public long getForwardUserId() {
        return rf_user_id;
    }

    public void setForwardUserId(long forwardUserId) {
        this.rf_user_id = forwardUserId;
    }

    public String getCreateTime() {
        return rf_time;
    }

    public int getHotState() {
        return hotState;
    }

    public void setHotState(int hotState) {
        this.hotState = hotState;
    }

    public void setCreateTime(String createTime) {
        this.rf_time = createTime;
    }

    public long getUserId() {
        return user_id;
    }

    public void setUserId(long id) {
        this.user_id = id;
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

    public long getVoiceId() {
        return voice_id;
    }

    public void setVoiceId(long id) {
        this.voice_id = id;
    }

    public String getVoiceName() {
        return voice_name;
    }

    public void setVoiceName(String name) {
        this.voice_name = name;
    }

    public int getVoiceLength() {
        return voice_length;
    }

    public void setVoiceLength(int len) {
        this.voice_length = len;
    }

    public String getVoicePath() {
        return voice_path;
    }

    public void setVoicePath(String url) {
        this.voice_path = url;
    }

    public int getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(int count) {
        this.comment_count = count;
    }

    public int getForwardCount() {
        return forward_count;
    }

    public void setForwardCount(int forwardCount) {
        this.forward_count = forwardCount;
    }

    public int getLikeCount() {
        return like_count;
    }

    public void setLikeStateCount(int likeCount) {
        this.like_count = likeCount;
    }

    public int getPlayCount() {
        return play_count;
    }

    public void setPlayCount(int playCount) {
        this.play_count = playCount;
    }

    public String getC_nickname() {
        return c_nickname;
    }

    public void setC_nickname(String c_nickname) {
        this.c_nickname = c_nickname;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public long getComment_type() {
        return comment_type;
    }

    public void setComment_type(long comment_type) {
        this.comment_type = comment_type;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public long getComment_length() {
        return comment_length;
    }

    public void setComment_length(long comment_length) {
        this.comment_length = comment_length;
    }

    public int getIs_commenter() {
        return is_commenter;
    }

    public void setIs_commenter(int is_commenter) {
        this.is_commenter = is_commenter;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public List<CommentReply> getReplayList() {
        return replayList;
    }

    public void setReplayList(List<CommentReply> replayList) {
        this.replayList = replayList;
    }

    public long getReplayCount() {
        return replayCount;
    }

    public void setReplayCount(long replayCount) {
        this.replayCount = replayCount;
    }

    public int getSelectReplaySx() {
        return selectReplaySx;
    }

    public void setSelectReplaySx(int selectReplaySx) {
        this.selectReplaySx = selectReplaySx;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getVoicePic() {
        return voicePic;
    }

    public void setVoicePic(List<String> voicePic) {
        this.voicePic = voicePic;
    }

    /**
     * Maps each response entry, in order, to a new Comment, so the result has one element per
     * entry and an empty input gives an empty list. data must be non-null, since its size is read
     * at once. The instance's own fields are not used.
     */
    public LinkedList<Comment> getCommentList(List<CommentListResp.ObjComment> data, boolean useHotCommentPic) {

        LinkedList<Comment> commList = new LinkedList<Comment>();
        for (int i = 0; i < data.size(); i++) {
            Comment comInfo = new Comment();
            comInfo.setUserId(data.get(i).userId);
            comInfo.setNickname(data.get(i).nickname);
            comInfo.setAvatar(BasicUtil.getPictureAddress(data.get(i).avatar));
            comInfo.setLevel(data.get(i).level);
            comInfo.setComment_type(data.get(i).commentType);
            // Type 0 is kept as text. Any other type is treated as a picture, so for type 1 the
            // comment is passed through getPictureAddress to become a full address.
            if (data.get(i).commentType == 0) {
                comInfo.setComment_content(data.get(i).comment);
            } else {
                comInfo.setComment_content(BasicUtil.getPictureAddress(data.get(i).comment));
            }

            // Runs after the type branch, so a null or empty comment of any type ends up as the
            // fixed text 转发声音 instead of a blank or a picture address.
            if (data.get(i).comment == null || data.get(i).comment.length() == 0) {
                comInfo.setComment_content("转发声音");
            }
            comInfo.setComment_length(data.get(i).commentLength);
            // commentTime is formatted to a display string here, so the bean keeps no raw
            // timestamp for this comment.
            comInfo.setComment_time(TimeUtils.showDataAndTime(data.get(i).commentTime));

            if (data.get(i).commenterState) {
                comInfo.setIs_commenter(1);
            } else {
                comInfo.setIs_commenter(0);
            }

            comInfo.setComment_id(data.get(i).commentId);

            // replyList stays null when objCommentReply is missing. That skips the whole reply
            // block below and leaves replayList null and replayCount 0.
            List<CommentListResp.ObjReply> replyList = null;
            if (data.get(i).objCommentReply != null) {
                replyList = data.get(i).objCommentReply.objReply;
                comInfo.setReplayCount(data.get(i).objCommentReply.totalCount);
            }

            // A non-null but empty reply list is treated like a missing one: no hot marker is set
            // and no replayList is created.
            if (replyList != null && !replyList.isEmpty()) {
                if (useHotCommentPic) {
                    comInfo.setHotState(1);
                }
                ArrayList<CommentReply> reList = new ArrayList<CommentReply>();
                for (int j = 0; j < replyList.size(); j++) {
                    CommentReply re = new CommentReply();
                    re.setReply_id(replyList.get(j).replyId);
                    re.setComment_id(replyList.get(j).commentId);
                    re.setFrom_uid(replyList.get(j).fromUserId);
                    // Both avatars go through getPictureAddress, while the reply content is copied
                    // unchanged whatever its type.
                    re.setFrom_user_avatar(BasicUtil.getPictureAddress(replyList.get(j).fromAvatar));
                    re.setFrom_user_nickname(replyList.get(j).fromNickname);
                    re.setFrom_user_level(replyList.get(j).fromLevel);
                    re.setTo_uid(replyList.get(j).toUserId);
                    re.setTo_user_avatar(BasicUtil.getPictureAddress(replyList.get(j).toAvatar));
                    re.setTo_user_level(replyList.get(j).toLevel);
                    re.setTo_user_nickname(replyList.get(j).toNickname);
                    re.setType(replyList.get(j).replyType);
                    re.setContent(replyList.get(j).replyContent);
                    re.setReply_length(replyList.get(j).replyLength);
                    re.setReply_time(TimeUtils.showDataAndTime(replyList.get(j).replyTime));
                    re.setLast_reply_id(replyList.get(j).lastReplyId);
                    re.setIs_replier(replyList.get(j).replierState);
                    reList.add(re);
                }
                comInfo.setReplayList(reList);
            }
            commList.add(comInfo);
        }
        return commList;
    }


}
