/*
 * Callback base that HttpUtil calls, with onSuccess for a parsed JSON response and onError for a
 * failed request.
 */
package com.renvivex.dengzhougjj.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public abstract class VolleyInterface {

	/**
	 * These are static, so every new instance overwrites the single pair shared by all instances.
	 */
	public static Response.Listener<JSONObject> mListener;
	public static Response.ErrorListener mErrorListener;

	public VolleyInterface(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		mListener = listener;
		mErrorListener = errorListener;
	}

	public abstract void onSuccess(JSONObject json);

	public abstract void onError(VolleyError error);
}
