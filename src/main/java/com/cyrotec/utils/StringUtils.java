package com.cyrotec.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * true for null and for a string of length 0.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
