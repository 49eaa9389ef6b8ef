/*
 * Push message naming a live stream and its paused state, stored as an INT64 Long rather than a
 * boolean. Builder.build() checks both REQUIRED fields before the private constructor runs, while
 * the public constructor takes its arguments unchecked.
 */
package Jjd.messagePush.vo.live.push;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 推送直播中断
 * 
 */
public final class LivePausedPush extends Message {

	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_LIVEID = 0L;
	public static final Long DEFAULT_ISPAUSED = 0L;

	/**
	 * 直播ID
	 */
	@ProtoField(tag = 1, label = REQUIRED, type = INT64)
	public final Long liveId;
	
	/**
	 * 直播是否暂停
	 */
    @ProtoField(tag = 2, label = REQUIRED, type = INT64)
    public final Long isPaused;

	public LivePausedPush(Long liveId, Long isPaused) {
		this.liveId = liveId;
		this.isPaused = isPaused;
	}

	private LivePausedPush(Builder builder) {
		this(builder.liveId, builder.isPaused);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof LivePausedPush))
			return false;
		LivePausedPush o = (LivePausedPush) other;
		return equals(liveId, o.liveId) && equals(isPaused, o.isPaused);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Worked example: liveId 5 and isPaused 1 give 5, then 5*37+1 = 186, which is cached
			// in the inherited hashCode field.
			result = liveId != null ? liveId.hashCode() : 0;
			result = result * 37 + (isPaused != null ? isPaused.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<LivePausedPush> {

		public Long liveId;
		public Long isPaused;

		public Builder() {
		}

		/**
		 * Copies both fields from an existing message so one can be changed before building again.
		 * A null message leaves both unset.
		 */
		public Builder(LivePausedPush message) {
			super(message);
			if (message == null)
				return;
			this.liveId = message.liveId;
			this.isPaused = message.isPaused;

		}

		public Builder liveId(Long liveId) {
			this.liveId = liveId;
			return this;
		}

		public Builder isPaused(Long isPaused) {
			this.isPaused = isPaused;
			return this;
		}

		@Override
		public LivePausedPush build() {
			checkRequiredFields();
			return new LivePausedPush(this);
		}
	}

}
