/*
 * Carries a device serial number with the bound user's ID, account and password, plus two optional
 * 4G flags, as a Wire protobuf message. Instances come either from the public constructor or from
 * Builder. Builder's build() checks the four REQUIRED fields and then calls the private
 * constructor. The fields are final, so to change one you go through new Builder(existing), the
 * setters and build() again. equals and hashCode both cover all six fields, and hashCode caches
 * its result in the inherited hashCode field.
 */
package Jjd.messagePush.vo.hardware.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 硬件WIFI信息上报
 */
public final class HwWifiToAppReq extends Message {
	public static final String DEFAULT_ACCOUNT = "";
	public static final String DEFAULT_PASSWORD = "";
	public static final String DEFAULT_SERIALNUM = "";
	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_USERID = 0L;
	public static final Boolean DEFAULT_HAS4G = false;
	public static final Boolean DEFAULT_IS4G = false;
	// 硬件序列号
	@ProtoField(tag = 1, label = REQUIRED, type = STRING)
	public final String serialNum;

	// 绑定用户ID
	@ProtoField(tag = 2, label = REQUIRED, type = INT64)
	public final Long userId;

	// 用户账号
	@ProtoField(tag = 3, label = REQUIRED, type = STRING)
	public final String account;

	// 用户密码
	@ProtoField(tag = 4, label = REQUIRED, type = STRING)
	public final String password;

	// 是否有4G网络，true-有，false-没有
	@ProtoField(tag = 5, type = BOOL)
	public final Boolean has4G;

	// 当前是否是4G网络，true-是，false-不是
	@ProtoField(tag = 6, type = BOOL)
	public final Boolean is4G;

	/**
	 * Assigns each argument as given. Unlike build(), this path runs no checkRequiredFields, so
	 * serialNum, userId, account or password can end up null here.
	 */
	public HwWifiToAppReq(String serialNum, Long userId, String account, String password, Boolean has4G, Boolean is4G) {
		this.serialNum = serialNum;
		this.userId = userId;
		this.account = account;
		this.password = password;
		this.has4G = has4G;
		this.is4G = is4G;
	}

	private HwWifiToAppReq(Builder builder) {
		this(builder.serialNum, builder.userId, builder.account, builder.password, builder.has4G, builder.is4G);
		// Java requires the this(...) call to come first, so the builder reaches the base class
		// through setBuilder only after all six fields are assigned.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof HwWifiToAppReq))
			return false;
		HwWifiToAppReq o = (HwWifiToAppReq) other;
		return equals(serialNum, o.serialNum) && equals(userId, o.userId) && equals(account, o.account)
				&& equals(password, o.password) && equals(has4G, o.has4G) && equals(is4G, o.is4G);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field holds 0 until computed. If the mix itself yields 0 it is
		// recomputed on every call; for example, with all six fields null every step gives 0*37+0
		// = 0.
		int result = hashCode;
		if (result == 0) {
			result = serialNum != null ? serialNum.hashCode() : 0;
			result = result * 37 + (userId != null ? userId.hashCode() : 0);
			result = result * 37 + (account != null ? account.hashCode() : 0);
			result = result * 37 + (password != null ? password.hashCode() : 0);
			result = result * 37 + (has4G != null ? has4G.hashCode() : 0);
			result = result * 37 + (is4G != null ? is4G.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<HwWifiToAppReq> {

		public String serialNum;
		public Long userId;
		public String account;
		public String password;
		public Boolean has4G;
		public Boolean is4G;

		public Builder() {
		}

		/**
		 * Starts from an existing message so single fields can be changed and a new message built.
		 * A null message returns early and leaves every field null.
		 */
		public Builder(HwWifiToAppReq message) {
			super(message);
			if (message == null)
				return;
			this.serialNum = message.serialNum;
			this.userId = message.userId;
			this.account = message.account;
			this.password = message.password;
			this.has4G = message.has4G;
			this.is4G = message.is4G;
		}

		public Builder serialNum(String serialNum) {
			this.serialNum = serialNum;
			return this;
		}

		public Builder userId(Long userId) {
			this.userId = userId;
			return this;
		}

		public Builder account(String account) {
			this.account = account;
			return this;
		}

		public Builder password(String password) {
			this.password = password;
			return this;
		}

		public Builder has4G(Boolean has4G) {
			this.has4G = has4G;
			return this;
		}

		public Builder is4G(Boolean is4G) {
			this.is4G = is4G;
			return this;
		}

		@Override
		public HwWifiToAppReq build() {
			// Checks serialNum, userId, account and password, the fields labelled REQUIRED, before
			// construction; has4G and is4G may stay unset.
			checkRequiredFields();
			return new HwWifiToAppReq(this);
		}
	}

}
