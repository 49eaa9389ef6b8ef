/*
 * Carries a paged request for the voice items of one album as an immutable Wire protobuf message.
 * Five fields are REQUIRED: user id, album id, last-request timestamp, page and page size. Two
 * optional strings name the sort field and the sort rule. The Builder collects values, and build()
 * checks only the five required ones before the private constructor copies them. equals and
 * hashCode cover all seven fields in tag order.
 */
package Jjd.messagePush.vo.album.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 获取专辑语音列表
 */
public final class AlbumVoiceListReq extends Message {

    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_USERID = 0L;
    public static final Long DEFAULT_ALBUMID = 0L;
    public static final Long DEFAULT_LASTREQTIME = 0L;
    public static final Integer DEFAULT_PAGE = 0;
    public static final Integer DEFAULT_PAGESIZE = 0;
    /**
     * These are empty-string defaults for the two optional sort strings. Nothing here substitutes
     * them, so an unset sort field stays null.
     */
    public static final String DEFAULT_ORDERBY = "";
    public static final String DEFAULT_ORDER = "";

    /**
     * 用户id
     */
    @ProtoField(tag = 1, type = INT64, label = REQUIRED)
    public final Long userId;

    /**
     * 专辑ID
     */
    @ProtoField(tag = 2, type = INT64, label = REQUIRED)
    public final Long albumId;

    /**
     * 每次请求最后一条的时间戳
     */
    @ProtoField(tag = 3, type = INT64, label = REQUIRED)
    public final Long lastReqTime;

    /**
     * 页码
     */
    @ProtoField(tag = 4, type = INT32, label = REQUIRED)
    public final Integer page;

    /**
     * 页面大小
     */
    @ProtoField(tag = 5, type = INT32, label = REQUIRED)
    public final Integer pageSize;

    /**
     * 排序字段
     */
    @ProtoField(tag = 6, type = STRING)
    public final String orderBy;

    /**
     * 排序规则
     */
    @ProtoField(tag = 7, type = STRING)
    public final String order;

    /**
     * The public constructor does no required-field check. Its parameters follow tag order, and
     * three of them are Long, so swapping userId, albumId or lastReqTime still compiles but mixes
     * the values.
     */
    public AlbumVoiceListReq(Long userId, Long albumId, Long lastReqTime, Integer page, Integer pageSize, String orderBy, String order) {
        this.userId = userId;
        this.albumId = albumId;
        this.lastReqTime = lastReqTime;
        this.page = page;
        this.pageSize = pageSize;
        this.orderBy = orderBy;
        this.order = order;
    }

    private AlbumVoiceListReq(Builder builder) {
        this(builder.userId, builder.albumId, builder.lastReqTime, builder.page, builder.pageSize, builder.orderBy, builder.order);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AlbumVoiceListReq)) return false;
        AlbumVoiceListReq other = (AlbumVoiceListReq) o;
        // Every field, including both sort strings, must match, with null matching only null. A
        // request with order null and one with order "" are unequal, even though both add 0 to the
        // hash, which hashCode allows.
        return equals(userId, other.userId)
                && equals(albumId, other.albumId)
                && equals(lastReqTime, other.lastReqTime)
                && equals(page, other.page)
                && equals(pageSize, other.pageSize)
                && equals(orderBy, other.orderBy)
                && equals(order, other.order);
    }

    @Override
    public int hashCode() {
        // Folds the seven fields with multiplier 37, wrapping on overflow. A message whose fields
        // are all null, or whose fold lands on 0, hashes to 0. Because 0 marks the cache as empty,
        // that value is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = userId != null ? userId.hashCode() : 0;
            result = result * 37 + (albumId != null ? albumId.hashCode() : 0);
            result = result * 37 + (lastReqTime != null ? lastReqTime.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (pageSize != null ? pageSize.hashCode() : 0);
            result = result * 37 + (orderBy != null ? orderBy.hashCode() : 0);
            result = result * 37 + (order != null ? order.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AlbumVoiceListReq> {

        public Long userId;
        public Long albumId;
        public Long lastReqTime;
        public Integer page;
        public Integer pageSize;
        public String orderBy;
        public String order;

        public Builder() {
        }

        /**
         * Copies all seven values from an existing request so it can be edited and rebuilt. A null
         * message leaves every field null.
         */
        public Builder(AlbumVoiceListReq message) {
            super(message);
            if (message == null) return;
            this.userId = message.userId;
            this.albumId = message.albumId;
            this.lastReqTime = message.lastReqTime;
            this.page = message.page;
            this.pageSize = message.pageSize;
            this.orderBy = message.orderBy;
            this.order = message.order;
        }

        /**
         * 用户id
         */
        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 专辑ID
         */
        public Builder albumId(Long albumId) {
            this.albumId = albumId;
            return this;
        }

        /**
         * 每次请求最后一条的时间戳
         */
        public Builder lastReqTime(Long lastReqTime) {
            this.lastReqTime = lastReqTime;
            return this;
        }

        /**
         * 页码
         */
        public Builder page(Integer page) {
            this.page = page;
            return this;
        }

        /**
         * 页面大小
         */
        public Builder pageSize(Integer pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * 排序字段
         */
        public Builder orderBy(String orderBy) {
            // Accepts any string, empty included, since nothing here checks it against known field
            // names.
            this.orderBy = orderBy;
            return this;
        }

        /**
         * 排序规则
         */
        public Builder order(String order) {
            // Accepts any string, as with orderBy, with no check on its value here.
            this.order = order;
            return this;
        }

        @Override
        public AlbumVoiceListReq build() {
            // Fails only when one of the five REQUIRED fields is null. orderBy and order may stay
            // null and still build.
            checkRequiredFields();
            return new AlbumVoiceListReq(this);
        }
    }
}
