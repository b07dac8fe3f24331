/*
 * Builds request URLs and queues Volley JSON requests on the application-wide queue, passing each
 * response or error to a VolleyInterface. doGet and doPost both go through add and differ only in
 * method and body.
 */
package com.renvivex.dengzhougjj.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvivex.dengzhougjj.MyApplication;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求（Volley）
 */
public class HttpUtil {

	/** 拼接请求参数（参数值由调用方编码） */
	public static String getPath(String url, Map<String, String> params) {
		StringBuilder builder = new StringBuilder(url);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The first pair gets ? unless the URL already has one. For example, a.do with x=1 and
			// y=2 becomes a.do?x=1&y=2, and a.do?k=v becomes a.do?k=v&x=1&y=2. HashMap iteration
			// order decides the order of the pairs.
			builder.append(builder.indexOf("?") < 0 ? "?" : "&");
			builder.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return builder.toString();
	}

	public static void doGet(String url, String tag, VolleyInterface callback) {
		add(Request.Method.GET, url, tag, null, callback);
	}

	public static void doPost(String url, String tag, Map<String, String> params,
			VolleyInterface callback) {
		// Here the params become the JSON request body, not URL parameters.
		add(Request.Method.POST, url, tag,
				params == null ? null : new JSONObject(params), callback);
	}

	/** 接口返回是否成功 */
	public static boolean isBoolean(JSONObject json) {
		// A missing success key reads as false. Under optBoolean's coercion, the string "true"
		// also counts as true.
		return json.optBoolean("success");
	}

	private static void add(int method, String url, String tag, JSONObject body,
			final VolleyInterface callback) {
		// GET requests pass a null body. Volley's own listeners are adapted to the single callback
		// object, so callers implement only onSuccess and onError.
		JsonObjectRequest request = new JsonObjectRequest(method, url, body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						callback.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(error);
					}
				});
		request.setTag(tag);
		MyApplication.getHttpQueues().add(request);
	}
}
