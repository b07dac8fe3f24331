/*
 * Provides a null-or-empty check and a query-string splitter.
 */
package com.renvivex.dengzhougjj.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * URL 中的参数（参数值未解码）
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return params;
		}
		// Splits at & and each pair at its first =. A pair without = maps to an empty value, and
		// later duplicate keys replace earlier ones. For example, a?x=1&y&x=2 gives x=2 and an
		// empty y.
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				params.put(pair, "");
			} else {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}
}
