/*
 * Request message carrying a user ID, three REPEATED ID lists for albums, voices and promotions,
 * and a login type, with no device code. loginType is optional here, so build() checks only userId
 * before calling the private constructor. Builder setters pass each list through checkForNulls.
 * Both constructors route the lists through immutableCopyOf. equals and hashCode cover all five
 * fields in tag order, and the hash is cached in the inherited hashCode field.
 */
package Jjd.messagePush.vo.payservice.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 微信购买专辑
 * 
 */
public final class PayAlbumByWeixinReq extends Message {
	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_USERID = 0L;
	public static final List<Long> DEFAULT_ALBUMIDLIST = Collections.emptyList();
	public static final List<Long> DEFAULT_VOICEIDLIST = Collections.emptyList();
	public static final Long DEFAULT_LOGINTYPE = 0L;
	public static final List<Long> DEFAULT_PROMOIDLIST = Collections.emptyList();
	// 用户ID
	@ProtoField(tag = 1, label = REQUIRED, type = INT64)
	public final Long userId;

	// 专辑ID列表
	@ProtoField(tag = 2, label = REPEATED, type = INT64)
	public final List<Long> albumIdList;

	// 语音ID列表
	@ProtoField(tag = 3, label = REPEATED, type = INT64)
	public final List<Long> voiceIdList;

	// 登录类型
	@ProtoField(tag = 4, type = INT64)
	public final Long loginType;

	// 促销活动ID列表
	@ProtoField(tag = 5, label = REPEATED, type = INT64)
	public final List<Long> promoIdList;

	/**
	 * The lists go through immutableCopyOf while userId and loginType are stored as given. No
	 * required-field check happens on this path.
	 */
	public PayAlbumByWeixinReq(Long userId, List<Long> albumIdList, List<Long> voiceIdList, Long loginType,
			List<Long> promoIdList) {
		this.userId = userId;
		this.albumIdList = immutableCopyOf(albumIdList);
		this.voiceIdList = immutableCopyOf(voiceIdList);
		this.loginType = loginType;
		this.promoIdList = immutableCopyOf(promoIdList);
	}

	private PayAlbumByWeixinReq(Builder builder) {
		this(builder.userId, builder.albumIdList, builder.voiceIdList, builder.loginType, builder.promoIdList);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof PayAlbumByWeixinReq))
			return false;
		PayAlbumByWeixinReq o = (PayAlbumByWeixinReq) other;
		return equals(userId, o.userId) && equals(albumIdList, o.albumIdList) && equals(voiceIdList, o.voiceIdList)
				&& equals(loginType, o.loginType) && equals(promoIdList, o.promoIdList);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = userId != null ? userId.hashCode() : 0;
			// Worked example: userId 3, albumIdList [5] (List hash 31*1+5 = 36) and the other
			// fields null give 3, then 3*37+36 = 147, 147*37+1 = 5440, 5440*37+0 = 201280 and
			// 201280*37+1 = 7447361. Null lists add 1, the same as an empty list's hash.
			result = result * 37 + (albumIdList != null ? albumIdList.hashCode() : 1);
			result = result * 37 + (voiceIdList != null ? voiceIdList.hashCode() : 1);
			result = result * 37 + (loginType != null ? loginType.hashCode() : 0);
			result = result * 37 + (promoIdList != null ? promoIdList.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<PayAlbumByWeixinReq> {

		public Long userId;
		public List<Long> albumIdList;
		public List<Long> voiceIdList;
		public Long loginType;
		public List<Long> promoIdList;

		public Builder() {
		}

		/**
		 * Copy constructor for modify-and-rebuild: lists are set via copyOf and scalars directly.
		 * A null message leaves all five fields unset.
		 */
		public Builder(PayAlbumByWeixinReq message) {
			super(message);
			if (message == null)
				return;
			this.userId = message.userId;
			this.albumIdList = copyOf(message.albumIdList);
			this.voiceIdList = copyOf(message.voiceIdList);
			this.loginType = message.loginType;
			this.promoIdList = copyOf(message.promoIdList);
		}

		public Builder userId(Long userId) {
			this.userId = userId;
			return this;
		}

		public Builder albumIdList(List<Long> albumIdList) {
			this.albumIdList = checkForNulls(albumIdList);
			return this;
		}

		public Builder voiceIdList(List<Long> voiceIdList) {
			this.voiceIdList = checkForNulls(voiceIdList);
			return this;
		}

		/**
		 * loginType is not REQUIRED in this message, so leaving it unset does not stop build().
		 */
		public Builder loginType(Long loginType) {
			this.loginType = loginType;
			return this;
		}

		public Builder promoIdList(List<Long> promoIdList) {
			this.promoIdList = checkForNulls(promoIdList);
			return this;
		}

		@Override
		public PayAlbumByWeixinReq build() {
			// Only userId is labelled REQUIRED here, so it is the only field this check concerns.
			checkRequiredFields();
			return new PayAlbumByWeixinReq(this);
		}
	}

}
