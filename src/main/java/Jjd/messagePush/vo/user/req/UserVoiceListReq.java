/*
 * Describes a request for one page of a user's voice list, as seen by a logged-in user and
 * filtered by a request type, as an immutable Wire protobuf message. userId, lastReqTime,
 * loginUserId and requestType are REQUIRED, while page and pageSize are optional and may stay null
 * after build(). Values flow from the Builder's setters through build(), which checks the required
 * fields, into the private constructor. The public constructor takes values without that check.
 * equals and a cached hashCode cover all six fields.
 */
package Jjd.messagePush.vo.user.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 用户语音列表请求
 */
public final class UserVoiceListReq extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Long DEFAULT_USERID = 0L;
	public static final Long DEFAULT_LASTREQTIME = 0L;
	public static final Integer DEFAULT_PAGE = 0;
	public static final Integer DEFAULT_PAGESIZE = 0;
	public static final Long DEFAULT_LOGINUSERID = 0L;
	public static final Long DEFAULT_REQUESTTYPE = 0L;
	//用户id
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long userId;
	//最后请求时间
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long lastReqTime;
	//页码
	@ProtoField(tag = 3, type = Datatype.INT32)
	public final Integer page;
	//每页条数
	@ProtoField(tag = 4, type = Datatype.INT32)
	public final Integer pageSize;
	//当前登录用户
	@ProtoField(tag = 5, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long loginUserId;
	//请求类型
	@ProtoField(tag = 6, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long requestType;
	
	/**
	 * Assigns the arguments unchanged. Nothing here fills in the DEFAULT_ values or checks
	 * required fields, so nulls are kept.
	 */
	public UserVoiceListReq(Long userId, Long lastReqTime, Integer page, Integer pageSize, Long loginUserId,
			Long requestType) {
		super();
		this.userId = userId;
		this.lastReqTime = lastReqTime;
		this.page = page;
		this.pageSize = pageSize;
		this.loginUserId = loginUserId;
		this.requestType = requestType;
	}
	private UserVoiceListReq(Builder builder) {
		// Builder fields map to constructor parameters by position, in tag order, so a new field
		// needs the same slot in both. setBuilder follows because this(...) must come first.
		this(builder.userId,builder.lastReqTime,builder.page,builder.pageSize,builder.loginUserId,builder.requestType);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof UserVoiceListReq)) {
			return false;
		}
		UserVoiceListReq paramReq = (UserVoiceListReq)obj;
		// The optional page and pageSize are compared too, so a null page differs from page 0.
		return equals(userId, paramReq.userId)
				&& equals(lastReqTime, paramReq.lastReqTime)
				&& equals(page, paramReq.page)
				&& equals(pageSize, paramReq.pageSize)
				&& equals(loginUserId, paramReq.loginUserId)
				&& equals(requestType, paramReq.requestType);
	}

	@Override
	public int hashCode() {
		// The result is cached in the inherited hashCode field, where 0 means not yet computed.
		int result = hashCode;
		if (result == 0) {
			// Follows the multiply-by-37-and-add scheme. With only userId 1 set and the rest null,
			// the five further steps give 37⁵ = 69343957.
			result = userId != null ? userId.hashCode() : 0;
			result = result * 37 + (lastReqTime != null ? lastReqTime.hashCode() : 0);
			result = result * 37 + (page != null ? page.hashCode() : 0);
			result = result * 37 + (pageSize != null ? pageSize.hashCode() : 0);
			result = result * 37 + (loginUserId != null ? loginUserId.hashCode() : 0);
			result = result * 37 + (requestType != null ? requestType.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends com.squareup.wire.Message.Builder<UserVoiceListReq>{
		
		public Long userId;
		public Long lastReqTime;
		public Integer page;
		public Integer pageSize;
		public Long loginUserId;
		public Long requestType;
		
		public Builder() {
			super();
		}
		/**
		 * Fills the builder from an existing message for copy-and-change. A null message leaves
		 * every field null.
		 */
		public Builder(UserVoiceListReq message) {
			super(message);
			if(message==null)return;
			this.userId = message.userId;
			this.lastReqTime = message.lastReqTime;
			this.page = message.page;
			this.pageSize = message.pageSize;
			this.loginUserId = message.loginUserId;
			this.requestType = message.requestType;
		}
		 /**
         * 用户id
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
         * 页号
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
         * 当前登录用户
         */
		public Builder loginUserId(Long loginUserId) {
			this.loginUserId = loginUserId;
			return this;
		}
		/**
		 * 请求类型
		 */
		public Builder requestType(Long requestType) {
			this.requestType = requestType;
			return this;
		}
		@Override
		public UserVoiceListReq build() {
			// Throws before construction if userId, lastReqTime, loginUserId or requestType is
			// null. page and pageSize are not checked.
			checkRequiredFields();
            return new UserVoiceListReq(this);
		}
		
		
	}
}
