/*
 * Defines the wire reply to a comment deletion: a required status code and the required voice and
 * comment ids, plus an optional Err detail, an optional text message and an optional Result. Each
 * message type here follows the same pattern. Callers set public Builder fields, and build checks
 * any required fields before passing the builder to a private constructor. Equality compares
 * fields null-safely, and the hash is computed lazily and cached. Err needs both its code and text
 * before it can be built, while Result carries no fields.
 */
package Jjd.messagePush.vo.voice.resp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 删除评论
 */
public final class DeleteCommentResp extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_CODE = 0;

    public static final String DEFAULT_MSG = "";

    public static final Long DEFAULT_VOICEID = 0L;

    public static final Long DEFAULT_COMMENTID = 0L;

    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer code;

    /**
     * Optional, unlike code, so a reply may hold null here and readers must handle that.
     */
    @ProtoField(tag = 2)
    public final Err err;

    @ProtoField(tag = 3, type = STRING)
    public final String msg;

    @ProtoField(tag = 4)
    public final Result result;

    @ProtoField(tag = 5, type = INT64, label = REQUIRED)
    public final Long voiceId;

    @ProtoField(tag = 6, type = INT64, label = REQUIRED)
    public final Long commentId;

    public DeleteCommentResp(Integer code, Err err, String msg, Result result, Long voiceId, Long commentId) {
        this.code = code;
        this.err = err;
        this.msg = msg;
        this.result = result;
        this.voiceId = voiceId;
        this.commentId = commentId;
    }

    /**
     * After the public constructor copies the six fields, setBuilder passes the builder to the
     * Message base.
     */
    private DeleteCommentResp(Builder builder) {
        this(builder.code, builder.err, builder.msg, builder.result, builder.voiceId, builder.commentId);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DeleteCommentResp)) return false;
        DeleteCommentResp o = (DeleteCommentResp)other;
        // Compares all six fields with the base class's null-safe helper, so two replies with the
        // same code but different ids are not equal.
        return equals(code, o.code)
                && equals(err, o.err)
                && equals(msg, o.msg)
                && equals(result, o.result)
                && equals(voiceId, o.voiceId)
                && equals(commentId, o.commentId);
    }

    @Override
    public int hashCode() {
        // Zero marks the cache as empty. The local name result hides the field result, which is
        // why the Result field is read through this. For example, code 0 with everything else null
        // hashes to 0, so that hash is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = code != null ? code.hashCode() : 0;
            result = result * 37 + (err != null ? err.hashCode() : 0);
            result = result * 37 + (msg != null ? msg.hashCode() : 0);
            result = result * 37 + (this.result != null ? this.result.hashCode() : 0);
            result = result * 37 + (voiceId != null ? voiceId.hashCode() : 0);
            result = result * 37 + (commentId != null ? commentId.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Error detail nested in the reply; unlike the outer message, both its code and its msg are
     * REQUIRED.
     */
    public static final class Err extends Message {

        private static final long serialVersionUID = 0L;

        public static final Integer DEFAULT_CODE = 0;

        public static final String DEFAULT_MSG = "";

        @ProtoField(tag = 1, type = INT32, label = REQUIRED)
        public final Integer code;

        @ProtoField(tag = 2, type = STRING, label = REQUIRED)
        public final String msg;

        public Err(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        private Err(Builder builder) {
            this(builder.code, builder.msg);
            setBuilder(builder);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Err)) return false;
            Err o = (Err)other;
            return equals(code, o.code)
                    && equals(msg, o.msg);
        }

        @Override
        public int hashCode() {
            // Uses the same lazy caching as the outer hash; code 5 with msg null gives 5*37+0 =
            // 185.
            int result = hashCode;
            if (result == 0) {
                result = code != null ? code.hashCode() : 0;
                result = result * 37 + (msg != null ? msg.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        public static final class Builder extends Message.Builder<Err> {

            public Integer code;

            public String msg;

            public Builder() {
            }

            public Builder(Err message) {
                super(message);
                if (message == null) {
                    return;
                }
                code = message.code;
                msg = message.msg;
            }

            public Builder code(Integer code) {
                this.code = code;
                return this;
            }

            public Builder msg(String msg) {
                this.msg = msg;
                return this;
            }

            @Override
            public Err build() {
                // Fails when code or msg is unset, so build cannot return an Err missing either
                // value.
                checkRequiredFields();
                return new Err(this);
            }
        }
    }

    /**
     * Has no fields, so any two Result instances are equal and all hash to zero. Replies differ
     * here only by whether they hold a Result or null.
     */
    public static final class Result extends Message {

        private static final long serialVersionUID = 0L;

        public Result() {
        }

        private Result(Builder builder) {
            setBuilder(builder);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Result)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        public static final class Builder extends Message.Builder<Result> {

            public Builder() {
            }

            public Builder(Result message) {
                super(message);
            }

            @Override
            public Result build() {
                // With no required fields, this builder skips checkRequiredFields, unlike the
                // other builders here.
                return new Result(this);
            }
        }
    }

    public static final class Builder extends Message.Builder<DeleteCommentResp> {

        public Integer code;

        public Err err;

        public String msg;

        public Result result;

        public Long voiceId;

        public Long commentId;

        public Builder() {
        }

        /**
         * Copies all six fields from an existing reply so a variant can be built; a null message
         * leaves them all null.
         */
        public Builder(DeleteCommentResp message) {
            super(message);
            if (message == null) {
                return;
            }
            code = message.code;
            err = message.err;
            msg = message.msg;
            result = message.result;
            voiceId = message.voiceId;
            commentId = message.commentId;
        }

        public Builder code(Integer code) {
            this.code = code;
            return this;
        }

        public Builder err(Err err) {
            this.err = err;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder result(Result result) {
            this.result = result;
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
        public DeleteCommentResp build() {
            // code, voiceId and commentId are REQUIRED and checked here; err, msg and result may
            // stay null.
            checkRequiredFields();
            return new DeleteCommentResp(this);
        }
    }
}
