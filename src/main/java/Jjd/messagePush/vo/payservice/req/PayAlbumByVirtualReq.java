/*
 * Request message holding a user ID and login type, three REPEATED ID lists for albums, voices and
 * promotions, and an optional device code. Builder collects values through chainable setters that
 * pass each list through checkForNulls. Its build() checks the REQUIRED userId and loginType
 * before the private constructor runs. Both constructors route the three lists through
 * immutableCopyOf, while userId, loginType and visitorCode are stored as given. equals and
 * hashCode compare and mix all six fields in tag order.
 */
package Jjd.messagePush.vo.payservice.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 虚拟支付购买专辑
 */
public final class PayAlbumByVirtualReq extends Message {
	public static final String DEFAULT_VISITORCODE = "";
	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_USERID = 0L;
	/**
	 * The list defaults are Collections.emptyList(), a shared immutable empty list.
	 */
	public static final List<Long> DEFAULT_ALBUMIDLIST = Collections.emptyList();
	public static final List<Long> DEFAULT_VOICEIDLIST = Collections.emptyList();
	public static final Long DEFAULT_LOGINTYPE = 0L;
	public static final List<Long> DEFAULT_PROMOIDLIST = Collections.emptyList();

	/**
	 * 用户ID
	 */
	@ProtoField(tag = 1, label = REQUIRED, type = INT64)
	public final Long userId;

	/**
	 * 购买的专辑ID列表
	 */
	@ProtoField(tag = 2, label = REPEATED, type = INT64)
	public final List<Long> albumIdList;

	/**
	 * 购买的语音ID列表
	 */
	@ProtoField(tag = 3, label = REPEATED, type = INT64)
	public final List<Long> voiceIdList;

	/**
	 * 登录类型
	 */
	@ProtoField(tag = 4, label = REQUIRED, type = INT64)
	public final Long loginType;

	/**
	 * 促销ID列表
	 */
	@ProtoField(tag = 5, label = REPEATED, type = INT64)
	public final List<Long> promoIdList;

	/**
	 * 设备号
	 */
	@ProtoField(tag = 6, type = STRING)
	public final String visitorCode;

	/**
	 * Unlike build(), this constructor runs no REQUIRED-field check.
	 */
	public PayAlbumByVirtualReq(Long userId, List<Long> albumIdList, List<Long> voiceIdList, Long loginType,
			List<Long> promoIdList, String visitorCode) {
		this.userId = userId;
		this.albumIdList = immutableCopyOf(albumIdList);
		this.voiceIdList = immutableCopyOf(voiceIdList);
		this.loginType = loginType;
		this.promoIdList = immutableCopyOf(promoIdList);
		this.visitorCode = visitorCode;
	}

	private PayAlbumByVirtualReq(Builder builder) {
		this(builder.userId, builder.albumIdList, builder.voiceIdList, builder.loginType, builder.promoIdList,
				builder.visitorCode);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof PayAlbumByVirtualReq))
			return false;
		PayAlbumByVirtualReq o = (PayAlbumByVirtualReq) other;
		return equals(userId, o.userId) && equals(albumIdList, o.albumIdList) && equals(voiceIdList, o.voiceIdList)
				&& equals(loginType, o.loginType) && equals(promoIdList, o.promoIdList)
				&& equals(visitorCode, o.visitorCode);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = userId != null ? userId.hashCode() : 0;
			// A null list adds 1 rather than 0. Since an empty List also hashes to 1 under the
			// List contract, null and empty lists contribute the same amount. Worked example:
			// userId 1, loginType 2, with all lists and visitorCode null, gives 1, 38, 1407,
			// 52061, 1926258 and finally 71271546.
			result = result * 37 + (albumIdList != null ? albumIdList.hashCode() : 1);
			result = result * 37 + (voiceIdList != null ? voiceIdList.hashCode() : 1);
			result = result * 37 + (loginType != null ? loginType.hashCode() : 0);
			result = result * 37 + (promoIdList != null ? promoIdList.hashCode() : 1);
			result = result * 37 + (visitorCode != null ? visitorCode.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<PayAlbumByVirtualReq> {

		public Long userId;
		public List<Long> albumIdList;
		public List<Long> voiceIdList;
		public Long loginType;
		public List<Long> promoIdList;
		public String visitorCode;

		public Builder() {
		}

		/**
		 * Uses copyOf for the three lists but plain assignment for the scalars. A null message
		 * returns early with everything unset.
		 */
		public Builder(PayAlbumByVirtualReq message) {
			super(message);
			if (message == null)
				return;
			this.userId = message.userId;
			this.albumIdList = copyOf(message.albumIdList);
			this.voiceIdList = copyOf(message.voiceIdList);
			this.loginType = message.loginType;
			this.promoIdList = copyOf(message.promoIdList);
			this.visitorCode = message.visitorCode;
		}

		public Builder userId(Long userId) {
			this.userId = userId;
			return this;
		}

		/**
		 * Setters return this so calls chain, e.g. new
		 * Builder().userId(1L).loginType(2L).albumIdList(ids).build().
		 */
		public Builder albumIdList(List<Long> albumIdList) {
			this.albumIdList = checkForNulls(albumIdList);
			return this;
		}

		public Builder voiceIdList(List<Long> voiceIdList) {
			this.voiceIdList = checkForNulls(voiceIdList);
			return this;
		}

		public Builder loginType(Long loginType) {
			this.loginType = loginType;
			return this;
		}

		public Builder promoIdList(List<Long> promoIdList) {
			this.promoIdList = checkForNulls(promoIdList);
			return this;
		}

		public Builder visitorCode(String visitorCode) {
			this.visitorCode = visitorCode;
			return this;
		}

		@Override
		public PayAlbumByVirtualReq build() {
			// userId and loginType are the REQUIRED fields checked here; the three lists and
			// visitorCode may be left unset.
			checkRequiredFields();
			return new PayAlbumByVirtualReq(this);
		}
	}

}
