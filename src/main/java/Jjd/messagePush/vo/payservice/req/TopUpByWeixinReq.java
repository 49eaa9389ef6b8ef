/*
 * Wraps a top-up request made of a user ID, an amount and a loginType as an immutable Wire
 * protobuf message. Builder setters fill public fields, and build() checks that all three fields,
 * each REQUIRED, are set before the private constructor copies them. The public constructor takes
 * values directly with no such check. equals and a cached hashCode use the same three fields.
 */
package Jjd.messagePush.vo.payservice.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 微信充值请求
 */
public final class TopUpByWeixinReq extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_USERID = 0L;
	public static final Long DEFAULT_AMOUNT = 0L;
	public static final Long DEFAULT_LOGINTYPE = 0L;

	// 用户id
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long userId;

	// 充值金额
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long amount;

	// loginType
	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long loginType;

	public TopUpByWeixinReq(Long userId, Long amount, Long loginType) {
		super();
		this.userId = userId;
		this.amount = amount;
		this.loginType = loginType;
	}

	private TopUpByWeixinReq(Builder builder) {
		// Routes through the public constructor first, because the this(...) call must precede
		// setBuilder.
		this(builder.userId, builder.amount, builder.loginType);
		setBuilder(builder);
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<TopUpByWeixinReq> {

		public Long userId;
		public Long amount;
		public Long loginType;

		public Builder() {
			super();
		}

		/**
		 * Seeds the builder from an existing message for copy-and-modify. A null message gives an
		 * empty builder.
		 */
		public Builder(TopUpByWeixinReq message) {
			super(message);
			if (message == null)
				return;
			this.userId = message.userId;
			this.amount = message.amount;
			this.loginType = message.loginType;
		}

		/**
		 * 用户ID
		 */
		public Builder userId(Long userId) {
			this.userId = userId;
			return this;
		}

		/**
		 * 充值金额
		 */
		public Builder amount(Long amount) {
			this.amount = amount;
			return this;
		}

		/**
		 * loginType
		 */
		public Builder loginType(Long loginType) {
			this.loginType = loginType;
			return this;
		}

		@Override
		public TopUpByWeixinReq build() {
			// Fails the build when userId, amount or loginType is still null.
			checkRequiredFields();
			return new TopUpByWeixinReq(this);
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof TopUpByWeixinReq)) {
			return false;
		}
		TopUpByWeixinReq paramReq = (TopUpByWeixinReq) obj;
		// Null-safe comparison of each field, so two messages that both lack amount still count as
		// equal.
		return equals(userId, paramReq.userId) && equals(amount, paramReq.amount)
				&& equals(loginType, paramReq.loginType);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// With userId 1, amount 2 and loginType 3, the result starts at 1, then becomes 1·37+2
			// = 39, then 39·37+3 = 1446, which is stored in the inherited cache field.
			result = userId != null ? userId.hashCode() : 0;
			result = result * 37 + (amount != null ? amount.hashCode() : 0);
			result = result * 37 + (loginType != null ? loginType.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

}
