/*
 * Provides static helpers for the protocol code: a status string, big-endian number decoding from
 * byte arrays, and a formatted local timestamp.
 */
package com.galvivan.protocol.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageUtils {

	public static final String charset = "UTF-8";

	public MessageUtils() {
	}

	/**
	 * Values are inserted as given, so getMsgState("hi", 3, "ok") returns
	 * {msg:'hi',msgType:3,status:'ok'}.
	 */
	public static String getMsgState(String msg, int msgType, String status) {
		return String.format(
				"{msg:'%1$s',msgType:%2$d,status:'%3$s'}", msg, msgType, status);
	}

	/**
	 * Reads two bytes with the first byte as most significant, so {0x01, 0x02} gives 0x0102 (258);
	 * offset + 2 must not exceed data.length.
	 */
	public static short recoverNetworkBytesOrderShort(byte[] data, int offset) {// 高位在前
		short address = 0;
		for (int i = offset; i < offset + 2; i++) {
			address <<= 8;
			// Masking with 0xFF stops a negative byte from sign-extending over the bits already
			// collected.
			address |= (data[i] & 0x00FF);
		}
		return address;
	}

	/**
	 * Same big-endian read over four bytes; offset + 4 must be within the array.
	 */
	public static int recoverNetworkBytesOrderInt(byte[] data, int offset) {// 高位在前
		int address = 0;
		for (int i = offset; i < offset + 4; i++) {
			address <<= 8;
			address |= (data[i] & 0x00FF);
		}
		return address;
	}

	/**
	 * Same big-endian read over eight bytes; offset + 8 must be within the array.
	 */
	public static long recoverNetworkBytesOrderLong(byte[] data, int offset) {// 高位在前
		long address = 0;
		for (int i = offset; i < offset + 8; i++) {
			address <<= 8;
			address |= (data[i] & 0x00FF);
		}
		return address;
	}

	public static String getCurrentTime() {
		// Each call creates its own formatter and uses the default time zone and locale.
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		return dateFormater.format(cal.getTime());
	}
}
