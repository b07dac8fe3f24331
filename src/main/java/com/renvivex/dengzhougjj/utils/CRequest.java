/*
 * Delegates to StringUtil.URLRequest, so its parsing rules apply unchanged.
 */
package com.renvivex.dengzhougjj.utils;

import java.util.Map;

/**
 * URL 参数解析
 */
public class CRequest {

	public static Map<String, String> URLRequest(String url) {
		return StringUtil.URLRequest(url);
	}
}
