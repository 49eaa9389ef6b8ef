/*
 * Carries a keyword search for albums as an immutable Wire protobuf message. User id, page, page
 * size and keywords are REQUIRED, and the last-request timestamp is the only optional field.
 * Unlike the album list request, page and page size come before lastReqTime in both tag order and
 * constructor order. The Builder collects values, build() checks the required four, and equals and
 * hashCode use all five fields in that same order.
 */
package Jjd.messagePush.vo.album.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 专辑搜索
 */
public final class SearchAlbumReq extends Message {
    private static final long serialVersionUID = 0L;
    /**
     * 用户id
     */
    public static final Long DEFAULT_USERID = 0L;
    /**
     * 页码
     */
    public static final Integer DEFAULT_PAGE = 0;
    /**
     * 页面大小
     */
    public static final Integer DEFAULT_PAGESIZE = 0;
    /**
     * 每次请求最后一条的时间戳
     */
    public static final Long DEFAULT_LASTREQTIME = 0L;
    /**
     * 搜索关键词
     */
    public static final String DEFAULT_KEYWORDS = "";
    /**
     * 用户id
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 1)
    public final Long userId;
    /**
     * 页码
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 2)
    public final Integer page;
    /**
     * 页面大小
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 3)
    public final Integer pageSize;
    /**
     * 每次请求最后一条的时间戳
     */
    @ProtoField(type = INT64, tag = 4)
    public final Long lastReqTime;
    /**
     * 搜索关键词
     */
    @ProtoField(label = REQUIRED, type = STRING, tag = 5)
    public final String keywords;

    /**
     * This public path does no required-field check. Its argument order is userId, page, pageSize,
     * lastReqTime, keywords, so code written against AlbumListReq's order would misplace
     * lastReqTime.
     */
    public SearchAlbumReq(Long userId, Integer page, Integer pageSize, Long lastReqTime, String keywords) {
        this.userId = userId;
        this.page = page;
        this.pageSize = pageSize;
        this.lastReqTime = lastReqTime;
        this.keywords = keywords;
    }

    private SearchAlbumReq(Builder builder) {
        this(builder.userId, builder.page, builder.pageSize, builder.lastReqTime, builder.keywords);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SearchAlbumReq)) return false;
        SearchAlbumReq other = (SearchAlbumReq) o;
        // Keywords are compared with String.equals, so case and surrounding spaces matter. A null
        // field matches only null.
        return equals(userId, other.userId)
                && equals(page, other.page)
                && equals(pageSize, other.pageSize)
                && equals(lastReqTime, other.lastReqTime)
                && equals(keywords, other.keywords);
    }

    @Override
    public int hashCode() {
        // For userId 5, page 1, pageSize 10, lastReqTime null and keywords "" the fold gives 5,
        // 186, 6892, 255004, 9435148. A null field and an empty keyword both add 0.
        int result = hashCode;
        if (result == 0) {
            result = userId != null ? userId.hashCode() : 0;
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (pageSize != null ? pageSize.hashCode() : 0);
            result = result * 37 + (lastReqTime != null ? lastReqTime.hashCode() : 0);
            result = result * 37 + (keywords != null ? keywords.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SearchAlbumReq> {
        public Long userId;
        public Integer page;
        public Integer pageSize;
        public Long lastReqTime;
        public String keywords;

        public Builder() {
        }

        /**
         * Copies the five values of an existing search so it can be changed and rebuilt. A null
         * message leaves every field null.
         */
        public Builder(SearchAlbumReq message) {
            super(message);
            if (message == null) return;
            this.userId = message.userId;
            this.page = message.page;
            this.pageSize = message.pageSize;
            this.lastReqTime = message.lastReqTime;
            this.keywords = message.keywords;
        }

        public Builder userId(Long userId) {
            this.userId = userId;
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

        /**
         * This may stay null, because lastReqTime is not REQUIRED and build() still succeeds
         * without it.
         */
        public Builder lastReqTime(Long lastReqTime) {
            this.lastReqTime = lastReqTime;
            return this;
        }

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        @Override
        public SearchAlbumReq build() {
            // Fails when userId, page, pageSize or keywords is null. Empty keywords pass, because
            // only presence is checked.
            checkRequiredFields();
            return new SearchAlbumReq(this);
        }
    }
}
