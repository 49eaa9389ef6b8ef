/*
 * Defines the wire request to delete one comment on a voice, identified by user, voice and comment
 * ids. Callers fill a Builder and call build, which checks the required ids and then hands the
 * builder to the private constructor. Equality and hashing compare all three ids.
 */
package Jjd.messagePush.vo.voice.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 删除评论
 */
public final class DeleteCommentReq extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_USERID = 0L;

    public static final Long DEFAULT_VOICEID = 0L;

    public static final Long DEFAULT_COMMENTID = 0L;

    @ProtoField(tag = 1, type = INT64, label = REQUIRED)
    public final Long userId;

    @ProtoField(tag = 2, type = INT64, label = REQUIRED)
    public final Long voiceId;

    @ProtoField(tag = 3, type = INT64, label = REQUIRED)
    public final Long commentId;

    public DeleteCommentReq(Long userId, Long voiceId, Long commentId) {
        this.userId = userId;
        this.voiceId = voiceId;
        this.commentId = commentId;
    }

    /**
     * The public constructor copies the three ids, then setBuilder passes the builder to the
     * Message base, so build goes through this path rather than the public constructor.
     */
    private DeleteCommentReq(Builder builder) {
        this(builder.userId, builder.voiceId, builder.commentId);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DeleteCommentReq)) return false;
        DeleteCommentReq o = (DeleteCommentReq)other;
        return equals(userId, o.userId)
                && equals(voiceId, o.voiceId)
                && equals(commentId, o.commentId);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the hash, with zero meaning not yet computed. For
        // ids 1, 2 and 3 the hash is (1*37+2)*37+3 = 1446. A true hash of zero is recomputed on
        // every call.
        int result = hashCode;
        if (result == 0) {
            result = userId != null ? userId.hashCode() : 0;
            result = result * 37 + (voiceId != null ? voiceId.hashCode() : 0);
            result = result * 37 + (commentId != null ? commentId.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DeleteCommentReq> {

        public Long userId;

        public Long voiceId;

        public Long commentId;

        public Builder() {
        }

        /**
         * Copies an existing request's ids so one can be changed before rebuilding; a null message
         * leaves every field null.
         */
        public Builder(DeleteCommentReq message) {
            super(message);
            if (message == null) {
                return;
            }
            userId = message.userId;
            voiceId = message.voiceId;
            commentId = message.commentId;
        }

        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder voiceId(Long voiceId) {
            this.voiceId = voiceId;
            return this;
        }

        public Builder commentId(Long commentId) {
            this.commentId = commentId;
            return this;
        }

        @Override
        public DeleteCommentReq build() {
            // All three ids are REQUIRED, so building with any of them unset fails here.
            checkRequiredFields();
            return new DeleteCommentReq(this);
        }
    }
}
