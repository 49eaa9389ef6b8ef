// Part of the backend stand-in (see StandInServer): one voice as the stand-in keeps it.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * A voice as the app released it (AppReleaseVoiceReq) with what the listening requests added to it.
 * A draft synced by the app comes without a name and stays private (publicState false) until the
 * app publishes it; lists for other users show public voices only. Owner's nickname and avatar are
 * read from Backend.users when answering.
 */
public class Voice {

    public final long voiceId;
    /** The owner. */
    public final long userId;
    public String voiceName;
    public String voiceDesc;
    /** The URL the HTTP upload returned for the voice file. */
    public String voicePath;
    /** The URLs the HTTP upload returned for the pictures. */
    public final List<String> voicePic = new ArrayList<String>();
    /** Seconds. */
    public long voiceLength;
    /** 0 for a voice released from the app (1 album voice, 2 live). */
    public long voiceType;
    public long groupId;
    public long activityId;
    /** Seconds. */
    public long releaseTime;
    public boolean publicState;
    public long playCount;
    public long forwardCount;
    /** The users who liked it, newest first; likeCount is its size. */
    public final List<Long> likeUserIds = new ArrayList<Long>();
    /** Newest first; commentCount is its size. */
    public final List<Comment> comments = new ArrayList<Comment>();
    /** When it last changed, for the incremental lists (VoiceJobs.touch). */
    long updateStamp;

    Voice(long voiceId, long userId) {
        this.voiceId = voiceId;
        this.userId = userId;
    }

    /** A text (type 0) or voice (type 1, comment holds the file URL) comment. */
    public static class Comment {
        public final long commentId;
        public final long voiceId;
        public final long userId;
        public long commentType;
        public String comment;
        public long commentLength;
        /** Seconds. */
        public long commentTime;
        /** Oldest first. */
        public final List<Reply> replies = new ArrayList<Reply>();

        Comment(long commentId, long voiceId, long userId) {
            this.commentId = commentId;
            this.voiceId = voiceId;
            this.userId = userId;
        }
    }

    /** A reply under a comment, to the commenter or to another reply's author. */
    public static class Reply {
        public final long replyId;
        public final long commentId;
        public final long fromUserId;
        public long toUserId;
        /** The reply this one answers (0: the comment itself). */
        public long lastReplyId;
        public long replyType;
        public String replyContent;
        public long replyLength;
        /** Seconds. */
        public long replyTime;

        Reply(long replyId, long commentId, long fromUserId) {
            this.replyId = replyId;
            this.commentId = commentId;
            this.fromUserId = fromUserId;
        }
    }
}
