package com.galvivan.protocol.bean;

import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.util.Constants;

/**
 * One request frame to the server: type code, sequence number, the sender's 36-character uid and
 * the encoded request message.
 */
public class MessageBean {

	private int type;
	private int sn;
	private String uid;
	private byte[] message;

	/**
	 * The uid is the one the server gave at sign-in, or the pre-login uid before that.
	 */
	public MessageBean() {
		uid = (IoHandler.uuid != null ? IoHandler.uuid : Constants.loginUid).toString();
	}

	public MessageBean(int type, byte[] message) {
		this();
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}
}
