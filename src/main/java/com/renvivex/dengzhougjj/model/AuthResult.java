/*
 * Splits the result string on & and each pair at its first =, keeping only the auth_code and
 * user_id values and skipping pairs without =. A null map or a missing result leaves both fields
 * null. With removeBrackets, auth_code="ab"&user_id=7 gives authCode ab and userId 7.
 */
package com.renvivex.dengzhougjj.model;

import java.util.Map;

/**
 * 支付宝授权结果：result 为 key=value 以 &amp; 连接的串，值可能带引号
 */
public class AuthResult {

	private String authCode;
	private String userId;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null || rawResult.get("result") == null) {
			return;
		}
		for (String pair : rawResult.get("result").split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			// Without the length check, a value that is a single quote would match both ends and
			// substring(1, 0) would throw.
			if (removeBrackets && value.length() > 1 && value.startsWith("\"")
					&& value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			if ("auth_code".equals(key)) {
				authCode = value;
			} else if ("user_id".equals(key)) {
				userId = value;
			}
		}
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getUserId() {
		return userId;
	}
}
