package com.melrorio.galvivan.utils;

import com.galvivan.util.PasswordEncoder;

/**
 * The sign of a request: the MD5 its "key=value" pieces get, as the program's PasswordEncoder
 * makes it.
 */
public class SignUtil {

	public static String sign(String... params) {
		return PasswordEncoder.sign(params);
	}

	public static String createSign(String[] params) {
		return sign(params);
	}
}
