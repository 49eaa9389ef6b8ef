/*
 * Represents a request for one album's information as an immutable Wire protobuf message holding a
 * user id and an album id, both REQUIRED 64-bit fields. Callers fill a Builder and call build(),
 * which checks the required fields before the private constructor copies the values. equals and
 * hashCode then compare and hash those same two values.
 */
package Jjd.messagePush.vo.album.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 获取专辑信息
 */
public final class AlbumInfoReq extends Message {

    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_USERID = 0L;
    public static final Long DEFAULT_ALBUMID = 0L;

    /**
     * 用户id
     */
    @ProtoField(tag = 1, type = INT64, label = REQUIRED)
    public final Long userId;

    /**
     * 专辑id
     */
    @ProtoField(tag = 2, type = INT64, label = REQUIRED)
    public final Long albumId;

    /**
     * This public path skips the required-field check, so either id may be null here.
     */
    public AlbumInfoReq(Long userId, Long albumId) {
        this.userId = userId;
        this.albumId = albumId;
    }

    private AlbumInfoReq(Builder builder) {
        this(builder.userId, builder.albumId);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AlbumInfoReq)) return false;
        AlbumInfoReq other = (AlbumInfoReq) o;
        return equals(userId, other.userId)
                && equals(albumId, other.albumId);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field, with 0 meaning not yet computed. For userId 1
        // and albumId 2 it is 1 * 37 + 2 = 39.
        int result = hashCode;
        if (result == 0) {
            result = userId != null ? userId.hashCode() : 0;
            result = result * 37 + (albumId != null ? albumId.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AlbumInfoReq> {

        public Long userId;
        public Long albumId;

        public Builder() {
        }

        public Builder(AlbumInfoReq message) {
            super(message);
            if (message == null) return;
            this.userId = message.userId;
            this.albumId = message.albumId;
        }

        /**
         * 用户id
         */
        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 专辑id
         */
        public Builder albumId(Long albumId) {
            this.albumId = albumId;
            return this;
        }

        @Override
        public AlbumInfoReq build() {
            // Rejects the builder while userId or albumId is still null, so a message made by
            // build() always carries both ids.
            checkRequiredFields();
            return new AlbumInfoReq(this);
        }
    }
}
