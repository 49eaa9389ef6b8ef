/*
 * Describes one download event: its message type and, for errors only, a hint text.
 */
package com.galvivan.bean;

public class DownLoadCase {
	public static enum DownLoadMessageType {
		STATE_UPDATA, COMPLETE_AUDIO, PROGRESS_UPDATA, ERROR
	}

	private DownLoadMessageType type;
	private String errorHint;

	public String getErrorHint() {
		return errorHint;
	}

	public void setErrorHint(String errorHint) {
		this.errorHint = errorHint;
	}

	public DownLoadMessageType getMessageType() {
		return type;
	}

	/**
	 * Any type other than ERROR wipes the hint, so set the type first and the hint after it.
	 */
	public void setMessageType(DownLoadMessageType type) {
		this.type = type;
		if (type != DownLoadMessageType.ERROR) {
			setErrorHint(null);
		}
	}
}
