/*
 * Describes one player event as a message type, a play position and an error hint.
 */
package com.galvivan.bean;

public class MediaPlayerCase {
	
	/**
	 * MediaPlayer的状态监视类，如状态改变，播放进度改变
	 */
	
	public enum MediaPlayMessageType {
		STATE_UPDATA, PROGRESS_UPDATA, BUFFER_UPDATA, ERROR
	};

	private MediaPlayMessageType messageType;
	private int playPosition;
	private String errorHint;

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	public String getErrorHint() {
		return errorHint;
	}

	public void setErrorHint(String errorHint) {
		this.errorHint = errorHint;
	}

	public MediaPlayMessageType getMessageType() {
		return messageType;
	}

	/**
	 * Any type other than ERROR clears errorHint, so set the type first and the hint after. For
	 * example, setErrorHint("x") followed by setMessageType(STATE_UPDATA) leaves the hint null,
	 * while setting ERROR keeps whatever hint is already there.
	 */
	public void setMessageType(MediaPlayMessageType messageType) {
		this.messageType = messageType;
		if (messageType != MediaPlayMessageType.ERROR) {
			setErrorHint(null);
		}
	}

}
