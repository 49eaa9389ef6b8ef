/*
 * Carries a paged request for the albums of a viewed user, made by a requesting user, as an
 * immutable Wire protobuf message. It has five REQUIRED fields: two 64-bit user ids, a 64-bit
 * timestamp of the last item from the previous request, and 32-bit page and page size. The Builder
 * gathers values, and build() checks them all before the private constructor copies them. equals
 * and hashCode use the same five fields in tag order.
 */
package Jjd.messagePush.vo.album.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 获取专辑列表
 */
public final class AlbumListReq extends Message {
    private static final long serialVersionUID = 0L;
    /**
     * 用户id
     */
    public static final Long DEFAULT_USERID = 0L;
    /**
     * 查看用户id
     */
    public static final Long DEFAULT_OTHERUSERID = 0L;
    /**
     * 每次请求最后一条的时间戳
     */
    public static final Long DEFAULT_LASTREQTIME = 0L;
    /**
     * 页码
     */
    public static final Integer DEFAULT_PAGE = 0;
    /**
     * 页面大小
     */
    public static final Integer DEFAULT_PAGESIZE = 0;
    /**
     * 用户id
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 1)
    public final Long userId;
    /**
     * 查看用户id
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 2)
    public final Long otherUserId;
    /**
     * 每次请求最后一条的时间戳
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 3)
    public final Long lastReqTime;
    /**
     * 页码
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 4)
    public final Integer page;
    /**
     * 页面大小
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 5)
    public final Integer pageSize;

    /**
     * This public path skips the required-field check, so any field may be null here, and the
     * DEFAULT_ constants above are not applied in its place.
     */
    public AlbumListReq(Long userId, Long otherUserId, Long lastReqTime, Integer page, Integer pageSize) {
        this.userId = userId;
        this.otherUserId = otherUserId;
        this.lastReqTime = lastReqTime;
        this.page = page;
        this.pageSize = pageSize;
    }

    private AlbumListReq(Builder builder) {
        this(builder.userId, builder.otherUserId, builder.lastReqTime, builder.page, builder.pageSize);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AlbumListReq)) return false;
        AlbumListReq other = (AlbumListReq) o;
        // Returns false at the first field that differs. Under the inherited two-argument helper,
        // null matches only null.
        return equals(userId, other.userId)
                && equals(otherUserId, other.otherUserId)
                && equals(lastReqTime, other.lastReqTime)
                && equals(page, other.page)
                && equals(pageSize, other.pageSize);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash folds the fields in tag order with multiplier 37, wrapping on int overflow. For
        // userId 1, otherUserId 2, lastReqTime 0, page 1 and pageSize 20 the steps are 1, 39,
        // 1443, 53392, 1975524. A result of 0 is never kept, so it is recomputed on each call.
        if (result == 0) {
            result = userId != null ? userId.hashCode() : 0;
            result = result * 37 + (otherUserId != null ? otherUserId.hashCode() : 0);
            result = result * 37 + (lastReqTime != null ? lastReqTime.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (pageSize != null ? pageSize.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AlbumListReq> {
        public Long userId;
        public Long otherUserId;
        public Long lastReqTime;
        public Integer page;
        public Integer pageSize;

        public Builder() {
        }

        /**
         * Copies a message's five values so one can be changed and rebuilt. A null message leaves
         * every field null.
         */
        public Builder(AlbumListReq message) {
            super(message);
            if (message == null) return;
            this.userId = message.userId;
            this.otherUserId = message.otherUserId;
            this.lastReqTime = message.lastReqTime;
            this.page = message.page;
            this.pageSize = message.pageSize;
        }

        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder otherUserId(Long otherUserId) {
            this.otherUserId = otherUserId;
            return this;
        }

        /**
         * Sets the timestamp of the last item from the previous request, per the field's own
         * comment, alongside page and page size.
         */
        public Builder lastReqTime(Long lastReqTime) {
            this.lastReqTime = lastReqTime;
            return this;
        }

        public Builder page(Integer page) {
            this.page = page;
            return this;
        }

        public Builder pageSize(Integer pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        @Override
        public AlbumListReq build() {
            // Fails if any of the five fields is null, since all are REQUIRED. A page or page size
            // of 0 passes, because only presence is checked, not range.
            checkRequiredFields();
            return new AlbumListReq(this);
        }
    }
}
