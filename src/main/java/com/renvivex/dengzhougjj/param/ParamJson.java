/*
 * Parses the extras once. Text that is not valid JSON becomes an empty object, so every getString
 * on it returns an empty string.
 */
package com.renvivex.dengzhougjj.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送附加字段（JSON）
 */
public class ParamJson {

	private JSONObject json;

	public ParamJson(String extras) {
		try {
			json = new JSONObject(extras);
		} catch (JSONException e) {
			json = new JSONObject();
		}
	}

	/** 没有该字段时返回空串 */
	public String getString(String key) {
		return json.optString(key, "");
	}
}
