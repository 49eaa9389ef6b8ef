/*
 * Stores a connected transceiver's name and state as two strings, filled either by the
 * two-argument constructor or by the setters after the no-argument constructor, which leaves both
 * null.
 */
package com.galvivan.bean;

/**
 * 连接对讲机的本地数据保存类
 */

public class LocalTransceiver {

	private String mTransceivername;

	private String mTransceiverstate;

	public LocalTransceiver() {

	}

	public LocalTransceiver(String mTransceivername, String mTransceiverstate) {
		this.mTransceivername = mTransceivername;
		this.mTransceiverstate = mTransceiverstate;
	}

	public String getmTransceivername() {
		return mTransceivername;
	}

	public void setmTransceivername(String mTransceivername) {
		this.mTransceivername = mTransceivername;
	}

	public String getmTransceiverstate() {
		return mTransceiverstate;
	}

	public void setmTransceiverstate(String mTransceiverstate) {
		this.mTransceiverstate = mTransceiverstate;
	}

}
