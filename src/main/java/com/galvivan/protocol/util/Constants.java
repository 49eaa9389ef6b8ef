/*
 * Holds the fixed values the protocol code shares: a login UUID, terminal-type codes,
 * account-source codes, message-type codes, login result codes and update-request flags.
 */
package com.galvivan.protocol.util;

import java.util.UUID;

public class Constants {

	public static final UUID loginUid = UUID
			.fromString("57d99d89-caab-482a-a0e9-a0a803eed3ba");
	/**
	 * Each terminal code sets exactly one bit: 0x100, 0x200, 0x400, 0x800 or 0x1000.
	 */
	public static final short TERMINAL_IOS = 0x200;
	public static final short TERMINAL_WEB = 0x100;
	public static final short TERMINAL_UBUNTU = 0x1000;

	public static final short TERMINAL_WINDOWS_PHONE = 0x0800;
	/**
	 * Each source code sets one separate low bit, from 0x01 to 0x20.
	 */
	public static final short FROM_USERNAME = 0x04;
	public static final short FROM_QQ = 0x10;
	public static final short FROM_WEIXIN = 0x20;
	public static final short FROM_WEIBO = 0x08;
	public static final short FROM_EMAIL = 0x01;
	public static final short FROM_PHONE_NUMBER = 0x02;

	/**
	 * The message types differ only in the high nibble, and their low four bits are zero.
	 */
	public static final int MSG_TYPE_LOGIN = 0xA0;
	public static final int MSG_TYPE_OGG = 0xC0;
	public static final int MSG_TYPE_JSON = 0xF0;
	public static final int MSG_TYPE_PROTOBUF = 0xE0;
	public static final int MSG_TYPE_MP3 = 0xB0;
	public static final int MSG_TYPE_PIC = 0xD0;
	public static final int TERMINAL_ANDROID = 0x400;

	/**
	 * The result codes are separate single bits.
	 */
	public static final int SUCCESS = 0x80;
	public static final int ILLEGAL_USERNAME = 0x10;
	public static final int ILLEGAL_PASSWORD = 0x20;
	public static final int IS_IN_BLACK_LIST = 0x40;

	public static final byte UPDATE_REQUEST = 0x01;
	public static final byte UPDATE_NO_REQUEST = 0x02;

}
