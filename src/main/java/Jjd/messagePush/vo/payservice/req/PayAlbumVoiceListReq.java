/*
 * Carries a request for one page of voice items in a paid album as an immutable Wire protobuf
 * message. Callers fill the Builder's public fields or chained setters, then call build(), which
 * checks the fields annotated REQUIRED and passes the builder to the private constructor. The
 * public constructor takes values directly and skips that check. Every field except visitorCode is
 * REQUIRED, so a build without userId, lastReqTime, page, pageSize, albumId or orderBy fails.
 * equals and a lazily cached hashCode cover all seven fields in tag order.
 */
package Jjd.messagePush.vo.payservice.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 *付费专辑语音列表请求
 */
public final class PayAlbumVoiceListReq extends Message {
	
	private static final long serialVersionUID = 0L;

	public static final String DEFAULT_VISITORCODE = "";
	
	public static final Long DEFAULT_USERID = 0L;
	public static final Long DEFAULT_LASTREQTIME = 0L;
	public static final Integer DEFAULT_PAGE = 0;
	public static final Integer DEFAULT_PAGESIZE = 0;
	public static final Long DEFAULT_ALBUMID = 0L;
	public static final Long DEFAULT_ORDERBY = 0L;
	//请求者ID
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long userId;
	//最后请求时间
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long lastReqTime;
	//分页
	@ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer page;
	//每页条数
	@ProtoField(tag = 4, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer pageSize;
	//专辑id
	@ProtoField(tag = 5, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long albumId;
	//排序
	@ProtoField(tag = 6, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long orderBy;
	//游客标记
	@ProtoField(tag = 7, type = Datatype.STRING)
	public final String visitorCode;

	/**
	 * Stores the arguments as given. No required-field check runs here and no DEFAULT_ constant
	 * replaces a null, so a message made this way can hold nulls that build() would reject.
	 */
	public PayAlbumVoiceListReq(Long userId, Long lastReqTime, Integer page, Integer pageSize, Long albumId, Long orderBy,
			String visitorCode) {
		super();
		this.userId = userId;
		this.lastReqTime = lastReqTime;
		this.page = page;
		this.pageSize = pageSize;
		this.albumId = albumId;
		this.orderBy = orderBy;
		this.visitorCode = visitorCode;
	}

	private PayAlbumVoiceListReq(Builder builder) {
		// Delegating to the public constructor keeps a single assignment path. setBuilder has to
		// follow because the this(...) call must come first in a constructor.
		this(builder.userId, builder.lastReqTime, builder.page,builder.pageSize,builder.albumId,builder.orderBy,builder.visitorCode);
		setBuilder(builder);
	}
	
	public static final class Builder extends com.squareup.wire.Message.Builder<PayAlbumVoiceListReq>{

		public Long userId;
		public Long lastReqTime;
		public Integer page;
		public Integer pageSize;
		public Long albumId;
		public Long orderBy;
		public String visitorCode;

		public Builder() {
			super();
		}
		
		/**
		 * Copies every field from an existing message so a caller can change a few of them and
		 * build a new one. A null message leaves all fields null.
		 */
		public Builder(PayAlbumVoiceListReq message) {
            super(message);
            if (message == null) return;
            this.userId = message.userId;
            this.lastReqTime = message.lastReqTime;
            this.page = message.page;
            this.pageSize = message.pageSize;
            this.albumId = message.albumId;
            this.orderBy = message.orderBy;
            this.visitorCode = message.visitorCode;
        }

		/**
		 *请求者ID
		 */
		public Builder userId(Long userId) {
			this.userId = userId;
			return this;
		}
		
		/**
		 * 最后请求时间
		 */
		public Builder lastReqTime(Long lastReqTime) {
			this.lastReqTime = lastReqTime;
			return this;
		}
		
		/**
		 * 分页
		 */
		public Builder page(Integer page) {
			this.page = page;
			return this;
		}
		
		/**
		 * 每页条数
		 */
		public Builder pageSize(Integer pageSize) {
			this.pageSize = pageSize;
			return this;
		}
		
		/**
		 * 专辑id
		 */
		public Builder albumId(Long albumId) {
			this.albumId = albumId;
			return this;
		}
		
		/**
		 * 排序
		 */
		public Builder orderBy(Long orderBy) {
			this.orderBy = orderBy;
			return this;
		}
		
		/**
		 * 游客标记
		 */
		public Builder visitorCode(String visitorCode) {
			this.visitorCode = visitorCode;
			return this;
		}

		@Override
		public PayAlbumVoiceListReq build() {
			// Runs before construction, so a builder that is missing any REQUIRED field (every
			// field but visitorCode) never yields a message.
			checkRequiredFields();
			return new PayAlbumVoiceListReq(this);
		}
		
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof PayAlbumVoiceListReq)) {
			return false;
		}
		PayAlbumVoiceListReq paramReq = (PayAlbumVoiceListReq)obj;
		// Compares all seven fields with the null-safe equals helper inherited from Message, so
		// two nulls in the same field count as equal.
		return equals(userId, paramReq.userId)
				&& equals(lastReqTime, paramReq.lastReqTime)
				&& equals(page, paramReq.page)
				&& equals(pageSize, paramReq.pageSize)
				&& equals(albumId, paramReq.albumId)
				&& equals(orderBy, paramReq.orderBy)
				&& equals(visitorCode, paramReq.visitorCode);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field is a cache in which 0 means not yet computed. A field
		// combination whose real hash is 0 is therefore recomputed on every call, but it still
		// gives the same value.
		int result = hashCode;
		if (result == 0) {
			// Each step multiplies by 37 and adds the next field's hash, with null counting as 0.
			// For userId 1 and the other six fields null, the six steps give 37⁶ = 2565726409,
			// which wraps in int arithmetic to -1729240887.
			result = userId != null ? userId.hashCode() : 0;
			result = result * 37 + (lastReqTime != null ? lastReqTime.hashCode() : 0);
			result = result * 37 + (page != null ? page.hashCode() : 0);
			result = result * 37 + (pageSize != null ? pageSize.hashCode() : 0);
			result = result * 37 + (albumId != null ? albumId.hashCode() : 0);
			result = result * 37 + (orderBy != null ? orderBy.hashCode() : 0);
			result = result * 37 + (visitorCode != null ? visitorCode.hashCode() : 0);
			hashCode = result;
        }
        return result;
	}
	
}
