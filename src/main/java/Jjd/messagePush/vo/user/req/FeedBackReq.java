/*
 * Holds a feedback submission (a user ID, the message text and an optional contact) as an
 * immutable Wire protobuf message. The Builder collects values, and build() checks the REQUIRED
 * userId and content before the private constructor copies them through the public one. contact
 * may stay null. equals and a lazily cached hashCode compare and mix the three fields.
 */
package Jjd.messagePush.vo.user.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 反馈信息
 */
public final class FeedBackReq extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_USERID = 0L;
	public static final String DEFAULT_CONTENT = "";
	public static final String DEFAULT_CONTACT = "";

	// 留言人id
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long userId;

	// 留言内容
	@ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
	public final String content;

	// 联系方式
	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String contact;

	/**
	 * No validation happens here: content and contact may both be null, because only build()
	 * enforces the required fields.
	 */
	public FeedBackReq(Long userId, String content, String contact) {
		super();
		this.userId = userId;
		this.content = content;
		this.contact = contact;
	}

	private FeedBackReq(Builder builder) {
		this(builder.userId, builder.content, builder.contact);
		setBuilder(builder);
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<FeedBackReq> {

		public Long userId;
		public String content;
		public String contact;

		public Builder() {
			super();
		}

		/**
		 * Copies an existing message's fields so they can be edited and rebuilt. A null message
		 * yields an empty builder.
		 */
		public Builder(FeedBackReq message) {
			super(message);
			if (message == null)
				return;
			this.userId = message.userId;
			this.content = message.content;
			this.contact = message.contact;
		}

		/**
		 * 留言人id
		 */
		public Builder userId(Long userId) {
			this.userId = userId;
			return this;
		}

		/**
		 * 留言内容
		 */
		public Builder content(String content) {
			this.content = content;
			return this;
		}

		/**
		 * 联系方式
		 */
		public Builder contact(String contact) {
			this.contact = contact;
			return this;
		}

		@Override
		public FeedBackReq build() {
			// Rejects a builder whose userId or content is null. Only null counts as unset, so any
			// non-null content string passes.
			checkRequiredFields();
			return new FeedBackReq(this);
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof FeedBackReq)) {
			return false;
		}
		FeedBackReq paramReq = (FeedBackReq) obj;
		// Null-safe comparison of each field, so a null contact on both sides matches.
		return equals(userId, paramReq.userId) && equals(content, paramReq.content) && equals(contact, paramReq.contact);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For userId 5, content "a" (hash 97) and a null contact, the result is 5, then
			// 5·37+97 = 282, then 282·37+0 = 10434.
			result = userId != null ? userId.hashCode() : 0;
			result = result * 37 + (content != null ? content.hashCode() : 0);
			result = result * 37 + (contact != null ? contact.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

}
