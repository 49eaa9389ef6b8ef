/*
 * Requests album details for a user, carrying required user and album IDs plus an optional entry
 * type and device code. Values arrive either through the public constructor, which accepts
 * anything, or through Builder. Builder's build() checks userId and albumId before calling the
 * private constructor, which also hands the builder to the base class. equals and hashCode cover
 * the same four fields in tag order.
 */
package Jjd.messagePush.vo.payservice.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 专辑详情请求
 * 
 */
public final class AlbumDetailReq extends Message {
	public static final String DEFAULT_VISITORCODE = "";
	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_USERID = 0L;
	public static final Long DEFAULT_ALBUMID = 0L;
	public static final Long DEFAULT_ENTRYTYPE = 0L;

	/**
	 * 用户ID
	 */
	@ProtoField(tag = 1, label = REQUIRED, type = INT64)
	public final Long userId;

	/**
	 * 专辑ID
	 */
	@ProtoField(tag = 2, label = REQUIRED, type = INT64)
	public final Long albumId;

	/**
	 * 入口类型
	 */
	@ProtoField(tag = 3, type = INT64)
	public final Long entryType;

	/**
	 * 设备号
	 */
	@ProtoField(tag = 4, type = STRING)
	public final String visitorCode;

	/**
	 * Performs no checks. entryType and visitorCode may be null, and so may the required IDs when
	 * this constructor is called directly.
	 */
	public AlbumDetailReq(Long userId, Long albumId, Long entryType, String visitorCode) {
		this.userId = userId;
		this.albumId = albumId;
		this.entryType = entryType;
		this.visitorCode = visitorCode;
	}

	private AlbumDetailReq(Builder builder) {
		this(builder.userId, builder.albumId, builder.entryType, builder.visitorCode);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AlbumDetailReq))
			return false;
		AlbumDetailReq o = (AlbumDetailReq) other;
		return equals(userId, o.userId) && equals(albumId, o.albumId) && equals(entryType, o.entryType)
				&& equals(visitorCode, o.visitorCode);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Worked example: userId 1, albumId 2 and the other two null give 1, then 1*37+2 = 39,
			// 39*37+0 = 1443 and 1443*37+0 = 53391. A null field adds 0 at its step.
			result = userId != null ? userId.hashCode() : 0;
			result = result * 37 + (albumId != null ? albumId.hashCode() : 0);
			result = result * 37 + (entryType != null ? entryType.hashCode() : 0);
			result = result * 37 + (visitorCode != null ? visitorCode.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AlbumDetailReq> {

		public Long userId;

		public Long albumId;

		public Long entryType;

		public String visitorCode;

		public Builder() {
		}

		/**
		 * Fills from an existing message for copy-and-modify. With null it returns early and
		 * leaves all four fields null.
		 */
		public Builder(AlbumDetailReq message) {
			super(message);
			if (message == null)
				return;
			this.userId = message.userId;
			this.albumId = message.albumId;
			this.entryType = message.entryType;
			this.visitorCode = message.visitorCode;
		}

		public Builder userId(Long userId) {
			this.userId = userId;
			return this;
		}

		public Builder albumId(Long albumId) {
			this.albumId = albumId;
			return this;
		}

		public Builder entryType(Long entryType) {
			this.entryType = entryType;
			return this;
		}

		public Builder visitorCode(String visitorCode) {
			this.visitorCode = visitorCode;
			return this;
		}

		@Override
		public AlbumDetailReq build() {
			// Checks userId and albumId, the two REQUIRED fields, before any message is
			// constructed.
			checkRequiredFields();
			return new AlbumDetailReq(this);
		}
	}

}
